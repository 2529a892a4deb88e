// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    private final String appCode;
    private String bannerHeight = "Fixed";
    private int width = 320, height = 50;

    public CaulyAdInfoBuilder(String appCode) { this.appCode = appCode; }

    public CaulyAdInfoBuilder bannerHeight(String bannerHeight) { this.bannerHeight = bannerHeight; return this; }

    public CaulyAdInfoBuilder setBannerSize(int width, int height) { this.width = width; this.height = height; return this; }

    public CaulyAdInfo build() { return new CaulyAdInfo(appCode, bannerHeight, width, height); }
}
