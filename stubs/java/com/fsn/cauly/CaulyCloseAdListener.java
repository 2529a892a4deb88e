// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

public interface CaulyCloseAdListener {
    void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargeableAd);
    void onShowedCloseAd(CaulyCloseAd ad, boolean isChargeableAd);
    void onLeftClicked(CaulyCloseAd ad);
    void onRightClicked(CaulyCloseAd ad);
    void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errorCode, String errorMsg);
    void onLeaveCloseAd(CaulyCloseAd ad);
}
