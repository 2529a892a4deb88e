/*
 * Links the splash activity's three TextView fields to their views by resource ID, in the form
 * ButterKnife expects for an Unbinder. The constructor fills the fields, and unbind clears them
 * along with its own target reference.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.co.cyvevia.sdk.R;

public class PointClickSplashActivity_ViewBinding implements Unbinder {
  public PointClickSplashActivity target;

  public PointClickSplashActivity_ViewBinding(PointClickSplashActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing from the layout or the view is of the
    // wrong type; the quoted field name appears in that error.
    target.tvTotalAvailableRewardPointValue = Utils.findRequiredViewAsType(source, R.id.tv_total_available_reward_point_value, "field 'tvTotalAvailableRewardPointValue'", TextView.class);
    target.tvTotalAvailableRewardPointUnit = Utils.findRequiredViewAsType(source, R.id.tv_total_available_reward_point_unit, "field 'tvTotalAvailableRewardPointUnit'", TextView.class);
    target.tvDoNotShowToday = Utils.findRequiredViewAsType(source, R.id.tv_do_not_show_today, "field 'tvDoNotShowToday'", TextView.class);
  }

  @Override
  public void unbind() {
    PointClickSplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call hits the check above and
    // throws.
    this.target = null;

    target.tvTotalAvailableRewardPointValue = null;
    target.tvTotalAvailableRewardPointUnit = null;
    target.tvDoNotShowToday = null;
  }
}
