/*
 * Receives an ad icon from Picasso and shows it composed into a card image. The card is built from
 * the item's template kind, the downloaded icon and the screen size. A failed load is only logged.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

public class CardIconTarget implements Target {
    public final AdItemListViewHolder holder;
    public final AdItem item;

    public CardIconTarget(AdItemListAdapter adapter, AdItemListViewHolder holder, AdItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // Nothing is built when the layout has no icon view.
        if (holder.ivAdIcon != null) {
            Point size = Common.getScreenSize(Common.context);
            // The template comes from the item captured at request time, not from the holder's
            // current item.
            Bitmap image = Common.createCardBitmap(item.getCardTemplateKind(), bitmap, size);

            holder.ivAdIcon.setImageBitmap(image);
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
