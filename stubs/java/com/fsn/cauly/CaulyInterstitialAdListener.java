// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

public interface CaulyInterstitialAdListener {
    void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargeableAd);
    void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int errorCode, String errorMsg);
    void onClosedInterstitialAd(CaulyInterstitialAd ad);
    void onLeaveInterstitialAd(CaulyInterstitialAd ad);
}
