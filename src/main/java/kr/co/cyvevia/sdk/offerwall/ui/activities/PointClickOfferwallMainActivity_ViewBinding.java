/*
 * Looks up each view that the offerwall main activity uses by its layout id and assigns it to the
 * matching field of that activity, then clears those fields again on unbind. The constructor needs
 * a root view that already contains every listed id. unbind may run only once per binding, because
 * the first call nulls target and a second call throws.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import kr.co.cyvevia.sdk.R;

public class PointClickOfferwallMainActivity_ViewBinding implements Unbinder {
    /**
     * Held so that unbind knows which activity's fields to clear; a null value marks the bindings
     * as already cleared.
     */
    public PointClickOfferwallMainActivity target;

    public PointClickOfferwallMainActivity_ViewBinding(PointClickOfferwallMainActivity target, View source) {
        this.target = target;

        // Each lookup throws, with the quoted field name in its message, if the id is absent or
        // the view is not of the given class, so a missing view fails construction instead of
        // leaving a null field.
        target.tvActionBarMainTitle = Utils.findRequiredViewAsType(source, R.id.tv_action_bar_main_title, "field 'tvActionBarMainTitle'", TextView.class);
        target.toolbarActionMainTitle = Utils.findRequiredViewAsType(source, R.id.tb_action_bar_main_title, "field 'toolbarActionMainTitle'", Toolbar.class);
        target.tvTotalAvailableRewardPointValue = Utils.findRequiredViewAsType(source, R.id.tv_total_available_reward_point_value, "field 'tvTotalAvailableRewardPointValue'", TextView.class);
        target.tvTotalAvailableRewardPointUnit = Utils.findRequiredViewAsType(source, R.id.tv_total_available_reward_point_unit, "field 'tvTotalAvailableRewardPointUnit'", TextView.class);
        target.btnMoveToMore = Utils.findRequiredViewAsType(source, R.id.btn_move_to_more, "field 'btnMoveToMore'", ImageButton.class);
        target.vpAdList = Utils.findRequiredViewAsType(source, R.id.vp_ad_list, "field 'vpAdList'", ViewPager.class);
        target.tlAdType = Utils.findRequiredViewAsType(source, R.id.tl_ad_type, "field 'tlAdType'", TabLayout.class);
        target.rlFullscreenArea = Utils.findRequiredViewAsType(source, R.id.rl_fullscreen_area, "field 'rlFullscreenArea'", RelativeLayout.class);
        target.rlTabArea = Utils.findRequiredViewAsType(source, R.id.rl_tab_area, "field 'rlTabArea'", RelativeLayout.class);
        target.vpAdListInterstitial = Utils.findRequiredViewAsType(source, R.id.vp_ad_list_interstitial, "field 'vpAdListInterstitial'", ViewPager.class);
        target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'tvErrorMessage'", TextView.class);
    }

    @Override
    public void unbind() {
        // The activity is copied to a local before target is nulled, so the fields below can still
        // be reached while any repeat call hits the exception.
        PointClickOfferwallMainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field lets the views be released even if the activity object outlives its
        // layout.
        target.tvActionBarMainTitle = null;
        target.toolbarActionMainTitle = null;
        target.tvTotalAvailableRewardPointValue = null;
        target.tvTotalAvailableRewardPointUnit = null;
        target.btnMoveToMore = null;
        target.vpAdList = null;
        target.tlAdType = null;
        target.rlFullscreenArea = null;
        target.rlTabArea = null;
        target.vpAdListInterstitial = null;
        target.tvErrorMessage = null;
    }
}
