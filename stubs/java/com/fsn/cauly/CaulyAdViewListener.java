// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

public interface CaulyAdViewListener {
    void onReceiveAd(CaulyAdView adView, boolean isChargeableAd);
    void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg);
    void onShowLandingScreen(CaulyAdView adView);
    void onCloseLandingScreen(CaulyAdView adView);
}
