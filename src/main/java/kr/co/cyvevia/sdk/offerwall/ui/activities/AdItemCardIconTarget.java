/*
 * Receives a Picasso image load for the ad detail screen. It redraws the loaded bitmap as a card,
 * using the ad's card template kind and the screen size, then shows it in the activity's icon
 * view. Load failures are only logged.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

/**
 * Picasso keeps only a weak reference to a Target, so the caller must keep this object reachable
 * until the load finishes.
 */
public class AdItemCardIconTarget implements Target {
    public final AdItemDetailActivity activity;

    public AdItemCardIconTarget(final AdItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The card drawing depends on the screen size that Common reports, so the same icon may
        // come out at different sizes on different devices.
        final Bitmap cardBitmap = Common.createCardBitmap(activity.adItem.getCardTemplateKind(), bitmap, Common.getScreenSize(Common.context));
        activity.ivAdIcon.setImageBitmap(cardBitmap);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        PointLog.logException("error=" + e.getMessage(), e);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
