// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

/** The ad settings built by CaulyAdInfoBuilder. */
public class CaulyAdInfo {
    final String appCode;
    final String bannerHeight;
    final int bannerWidth, bannerHeightDp;

    CaulyAdInfo(String appCode, String bannerHeight, int bannerWidth, int bannerHeightDp) {
        this.appCode = appCode;
        this.bannerHeight = bannerHeight;
        this.bannerWidth = bannerWidth;
        this.bannerHeightDp = bannerHeightDp;
    }
}
