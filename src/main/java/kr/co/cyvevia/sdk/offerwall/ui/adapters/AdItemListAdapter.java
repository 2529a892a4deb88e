/*
 * Binds ad items to list rows whose layout and extra content depend on displayKind.
 * getItemViewType passes the mode's numeric id to onCreateViewHolder, and the holder turns it back
 * into a mode to decide which extra views to look up. onBindViewHolder fills the shared text,
 * stores the item on the holder for its click handler, and loads images per mode through Picasso
 * targets. displayKind must be set before the first layout pass, since every callback switches on
 * or reads it.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.consts.JOIN_CONDITION_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.OFFERWALL_DISPLAY_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

// when create adapter displaying ad items
public class AdItemListAdapter extends RecyclerView.Adapter {
    /**
     * Rows are only ever appended, through addItem, which notifies each insertion.
     */
    public final List<AdItem> items = new ArrayList<>();
    public OFFERWALL_DISPLAY_KIND displayKind;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Card layout is the fallback for any mode not listed below.
        int layoutId = R.layout.view_offerwall_card_type;
        switch (displayKind) {
            case CARD_MODE:
                layoutId = R.layout.view_offerwall_card_type;
                break;
            case BANNER_MODE:
                layoutId = R.layout.view_offerwall_banner_type;
                break;
            case HISTORY_MODE:
                layoutId = R.layout.view_offerwall_history_type;
                break;
            default:
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        // viewType is displayKind's layout mode id, which the holder uses to find its
        // mode-specific views.
        return new AdItemListViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        AdItemListViewHolder viewHolder = (AdItemListViewHolder) holder;
        AdItem item = items.get(pos);

        String adItemName = item.getAdName();
        // long titles are cut to 25 characters
        if (adItemName.length() > 25) {
            // A 30-character name, for example, keeps its first 25 characters followed by the
            // str_dot3 string; names of 25 characters or fewer are shown whole.
            adItemName = adItemName.substring(0, 25) + Common.context.getString(R.string.str_dot3);
        }
        viewHolder.tvAdTitle.setText(adItemName);
        // The join condition text is looked up from the ad's sub type.
        String joinCondition = JOIN_CONDITION_KIND.getJoinCondition(item.getAdTypeSub()).getJoinCondition();
        viewHolder.tvJoinAdCondition.setText(joinCondition);

        String profit = String.valueOf(item.getRewardView());
        // The reward's string form must parse as a long, and this runs before the try block, so a
        // parse failure is not caught there; 12345 shows as "12,345".
        viewHolder.tvJoinProfit.setText(viewHolder.profitFormat.format(Long.parseLong(profit)));

        String unit = String.valueOf(item.getRewardUnit());
        viewHolder.tvAdProfitUnit.setText(unit);

        // assign ad data model to view holder
        viewHolder.adItem = item;

        // Any failure while loading images or filling mode-specific views is logged and the row
        // keeps whatever it already shows.
        try {
            // kind of ItemView
            switch (displayKind) {
                case CARD_MODE:
                    Target target;
                    RequestCreator requestCreator;
                    String creativeListImg = item.getCreativeListImg();
                    // Card images fall back in order: the list image as is, else the icon scaled
                    // to 90 by 90 and composed into a card, else the item's basic card template
                    // bitmap.
                    if (creativeListImg != null && !creativeListImg.isEmpty()) {
                        requestCreator = Picasso.get().load(item.getCreativeListImg());
                        target = new CardListImageTarget(this, viewHolder);
                        requestCreator.into(target);
                    } else {
                        String creativeIcon = item.getCreativeIcon();
                        if (creativeIcon != null && !creativeIcon.isEmpty()) {
                            requestCreator = Picasso.get().load(item.getCreativeIcon()).resize(90, 90);
                            target = new CardIconTarget(this, viewHolder, item);
                            requestCreator.into(target);
                        } else {
                            if (viewHolder.ivAdIcon != null) {
                                viewHolder.ivAdIcon.setImageBitmap(item.getCardTemplateKind().getBasicCardTemplate());
                            }
                        }
                    }

                    String adSubName = item.getAdSubName();
                    viewHolder.tvAdSubName.setText(adSubName);

                    break;
                case BANNER_MODE:
                    // Banner rows always request the icon at 90 by 90, with no check for an empty
                    // address.
                    Picasso.get().
                            load(item.getCreativeIcon()).
                            resize(90, 90).
                            into(new BannerIconTarget(this, viewHolder));
                    break;
                case HISTORY_MODE:
                    // Exactly one of the two status labels is visible: finished for rewarded
                    // items, in progress otherwise.
                    if (item.isRewarded()) {
                        viewHolder.tvCheckJoinAdInProgress.setVisibility(View.GONE);
                        viewHolder.tvCheckJoinAdFinish.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvCheckJoinAdFinish.setVisibility(View.GONE);
                        viewHolder.tvCheckJoinAdInProgress.setVisibility(View.VISIBLE);
                    }

                    String checkDate = item.getCheckDate();
                    viewHolder.tvJoinAdDate.setText(checkDate);

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            PointLog.logException("error=" + e.getMessage(), e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, so all holders in one adapter share one layout.
        return displayKind.getLayoutModeId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With isSetDistinct false, an item whose ad key equals one already present is dropped, found
     * by a linear scan; with true, the item is always appended.
     */
    public void addItem(AdItem item, boolean isSetDistinct) {
        if (!isSetDistinct) {
            for (AdItem element : items) {
                if (element.getAdKey().equals(item.getAdKey())) {
                    return;
                }
            }
        }

        items.add(item);
        // The new item is the last element, so its index is size - 1.
        notifyItemInserted(items.size() - 1);
    }
}
