/*
 * Puts a bitmap loaded by Picasso into the ad detail screen's icon view unchanged, with no card
 * template applied. Failed loads and placeholders are ignored, so the view keeps whatever it
 * already showed.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso holds Targets weakly, so this object must stay referenced elsewhere until its load
 * completes.
 */
public class AdItemIconBitmapTarget implements Target {
    public final AdItemDetailActivity activity;

    public AdItemIconBitmapTarget(final AdItemDetailActivity activity) {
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
