/*
 * Shows a Picasso-loaded bitmap as-is in the ad detail activity's icon view. Load failures do
 * nothing, so the view keeps its previous image.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso references Targets weakly, so the creator must hold on to this object until loading
 * ends.
 */
public class AdItemIconTarget implements Target {
    public final AdItemDetailActivity activity;

    public AdItemIconTarget(final AdItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        activity.ivAdIcon.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
