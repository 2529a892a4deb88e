/*
 * Holds the views of one ad row and opens the ad detail screen when the row is clicked. Shared
 * views are bound by annotation, and the layout mode id from the adapter picks which extra views
 * are looked up by id. Views a mode does not look up stay null, and the adapter touches them only
 * in the matching mode. The click handler reads adItem, which the adapter sets on every bind.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.R2;
import kr.co.cyvevia.sdk.offerwall.core.consts.OFFERWALL_DISPLAY_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.ui.activities.AdItemDetailActivity;

public class AdItemListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Looked up only in card mode.
     */
    public TextView tvAdSubName;

    // ad icon image
    @BindView(R2.id.iv_ad_icon)
    public ImageView ivAdIcon;

    // ad title
    @BindView(R2.id.tv_ad_title)
    public TextView tvAdTitle;

    // join condition depend on ad type sub
    @BindView(R2.id.tv_join_ad_condition)
    public TextView tvJoinAdCondition;

    // ad profit amount
    @BindView(R2.id.tv_join_ad_profit)
    public TextView tvJoinProfit;

    // ad profit unit
    @BindView(R2.id.tv_join_ad_profit_unit)
    public TextView tvAdProfitUnit;

    // join ad date in history
    public TextView tvJoinAdDate;

    // whether ad join succeed
    public TextView tvCheckJoinAdFinish;

    // whether ad join in progress
    public TextView tvCheckJoinAdInProgress;

    // is item display kind history mode
    public boolean isHistoryMode;

    public AdItem adItem;
    /**
     * Groups thousands with no decimals, so 1234567 formats as "1,234,567" with the default
     * locale's separator.
     */
    public final DecimalFormat profitFormat = new DecimalFormat("#,###");

    public AdItemListViewHolder(final View itemView, int layoutMode) {
        super(itemView);
        // Binding runs first so the annotated fields are set before the mode-specific lookups.
        ButterKnife.bind(this, itemView);

        // The id is converted back to the mode the adapter used when it chose the layout.
        OFFERWALL_DISPLAY_KIND mode = OFFERWALL_DISPLAY_KIND.getOfferwallLayoutModeKindByKindNum(
                layoutMode);
        switch (mode) {
            case BANNER_MODE:
            case INTERSTITIAL_MODE:
                RelativeLayout llJoinAdButtonArea = itemView.findViewById(R.id.rl_join_ad_button_area);

                isHistoryMode = false;

                break;
            case CARD_MODE:
                tvAdSubName = itemView.findViewById(R.id.tv_ad_subName);

                RelativeLayout linearLayout = itemView.findViewById(R.id.rl_join_ad_button_area);

                isHistoryMode = false;

                break;
            case HISTORY_MODE:
                tvCheckJoinAdInProgress = itemView.findViewById(R.id.tv_check_join_ad_inprogress);
                tvCheckJoinAdFinish = itemView.findViewById(R.id.tv_check_join_ad_finish);
                tvJoinAdDate = itemView.findViewById(R.id.tv_join_ad_date);

                // History rows are the only ones that do not open the detail screen on click.
                isHistoryMode = true;

                break;
            default:
                break;
        }

        // The listener is set once per holder; the item it opens is read from adItem at click
        // time.
        itemView.setOnClickListener(this::openAdDetail);
    }

    private void openAdDetail(View view) {
        if (!isHistoryMode) {
            Context context = view.getContext();
            // The screen opens only when the required activities exist and checkDoubleClick(false)
            // returns false.
            if (Common.hasRequiredActivities(context)
                    && !Common.mainActivity.checkDoubleClick(false)) {
                Intent intent = new Intent();
                intent.setClassName(context, AdItemDetailActivity.class.getName());
                // This putExtra overload requires AdItem to be Parcelable or Serializable.
                intent.putExtra("selected_ad_item", adItem);
                context.startActivity(intent);
            }
        }
    }
}
