// Stand-in for the Cauly ad SDK (com.fsn.cauly), which is not served: only the members the app calls.
// No ad service exists here, so every request ends in the listener's failure callback.
package com.fsn.cauly;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner slot: it asks for an ad when attached and on reload, and stays empty. */
public class CaulyAdView extends FrameLayout {
    private CaulyAdInfo adInfo;
    private CaulyAdViewListener listener;

    public CaulyAdView(Context context) { super(context); }

    /**
     * The info is stored but never read here, unlike Cauly, whose ad requests use it.
     */
    public void setAdInfo(CaulyAdInfo adInfo) { this.adInfo = adInfo; }

    public void setAdViewListener(CaulyAdViewListener listener) { this.listener = listener; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reload();
    }

    public void reload() {
        Logger.log("banner requested: no ad available");
        post(() -> {
            if (listener != null) listener.onFailedToReceiveAd(this, CaulyInterstitialAd.NO_FILLED_AD, "No filled AD");
        });
    }
}
