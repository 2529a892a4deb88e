// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
    /** The error code answered when no ad is available. */
    public static final int NO_FILLED_AD = 200;

    private CaulyAdInfo adInfo;
    private CaulyInterstitialAdListener listener;

    /**
     * The info is stored but never read here, unlike Cauly, whose ad requests use it.
     */
    public void setAdInfo(CaulyAdInfo adInfo) { this.adInfo = adInfo; }

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) { this.listener = listener; }

    /** Asks for an ad; the answer (always "no ad" here) comes later on the main thread. */
    public void requestInterstitialAd(Activity activity) {
        Logger.log("interstitial requested: no ad available");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onFailedToReceiveInterstitialAd(this, NO_FILLED_AD, "No filled AD");
        });
    }

    /** Nothing was received, so there is nothing to show. */
    public void show() {}

    public void cancel() {}
}
