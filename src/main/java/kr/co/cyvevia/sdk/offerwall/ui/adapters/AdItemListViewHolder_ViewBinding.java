/*
 * Sets and clears the holder's annotated views. The icon is looked up as optional, so it is null
 * when the layout lacks it. The title, profit, unit and condition views are required, and a
 * missing one throws during construction. unbind nulls all five fields.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.co.cyvevia.sdk.R;

public class AdItemListViewHolder_ViewBinding implements Unbinder {
  public AdItemListViewHolder target;

  public AdItemListViewHolder_ViewBinding(AdItemListViewHolder target, View source) {
    this.target = target;

    // An optional lookup leaves ivAdIcon null rather than throwing, which is why the image targets
    // check it before use.
    target.ivAdIcon = Utils.findOptionalViewAsType(source, R.id.iv_ad_icon, "field 'ivAdIcon'", ImageView.class);
    target.tvAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'tvAdTitle'", TextView.class);
    target.tvJoinProfit = Utils.findRequiredViewAsType(source, R.id.tv_join_ad_profit, "field 'tvJoinProfit'", TextView.class);
    target.tvAdProfitUnit = Utils.findRequiredViewAsType(source, R.id.tv_join_ad_profit_unit, "field 'tvAdProfitUnit'", TextView.class);
    target.tvJoinAdCondition = Utils.findRequiredViewAsType(source, R.id.tv_join_ad_condition, "field 'tvJoinAdCondition'", TextView.class);
  }

  @Override
  public void unbind() {
    AdItemListViewHolder target = this.target;
    // target is nulled on the first unbind, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAdIcon = null;
    target.tvAdTitle = null;
    target.tvJoinProfit = null;
    target.tvAdProfitUnit = null;
    target.tvJoinAdCondition = null;
  }
}
