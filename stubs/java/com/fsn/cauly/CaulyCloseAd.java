// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The ad shown on leaving the app; it never loads here, so the app shows its own exit popup. */
public class CaulyCloseAd {
    private CaulyAdInfo adInfo;
    private CaulyCloseAdListener listener;

    public void setAdInfo(CaulyAdInfo adInfo) { this.adInfo = adInfo; }

    public void setCloseAdListener(CaulyCloseAdListener listener) { this.listener = listener; }

    /** Loads the close ad for the resumed screen; the answer is "no ad". */
    public void resume(Activity activity) {
        Logger.log("close ad requested: no ad available");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onFailedToReceiveCloseAd(this, CaulyInterstitialAd.NO_FILLED_AD, "No filled AD");
        });
    }

    public boolean isModuleLoaded() { return false; }

    /**
     * This does nothing here, unlike Cauly, which shows the loaded close ad.
     */
    public void show(Activity activity) {}
}
