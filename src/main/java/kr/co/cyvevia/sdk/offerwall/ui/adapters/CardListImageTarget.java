/*
 * Receives a card list image from Picasso and shows it as is in the holder's icon view, with no
 * composition. A failed load is only logged.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

public class CardListImageTarget implements Target {
    public final AdItemListViewHolder holder;

    public CardListImageTarget(AdItemListAdapter adapter, AdItemListViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // The icon view may be absent from the layout, in which case the bitmap is dropped.
        if (holder.ivAdIcon != null) {
            holder.ivAdIcon.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        PointLog.logException("error=" + e.getMessage(), e);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // nothing
    }
}
