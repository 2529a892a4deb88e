/*
 * Connects CommonAdListFragment's four view fields to views in its inflated layout and clears them
 * again. The constructor looks each view up by id and casts it to the field's type. unbind nulls
 * the same fields and the stored target.
 */
package kr.co.cyvevia.sdk.offerwall.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kr.co.cyvevia.sdk.R;

public class CommonAdListFragment_ViewBinding implements Unbinder {
  public CommonAdListFragment target;

  @UiThread
  public CommonAdListFragment_ViewBinding(CommonAdListFragment target, View source) {
    this.target = target;

    // The quoted field name goes into the error raised when a required view is missing or has the
    // wrong type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_offerwall_ad_list, "field 'recyclerView'", RecyclerView.class);
    target.tvErrorMessage = Utils.findRequiredViewAsType(source, R.id.tv_error_message, "field 'tvErrorMessage'", TextView.class);
    target.swprlRefreshOfferwallAdList = Utils.findRequiredViewAsType(source, R.id.swprl_refresh_offerwall_ad_list, "field 'swprlRefreshOfferwallAdList'", SwipeRefreshLayout.class);
    target.fabBackToTop = Utils.findRequiredViewAsType(source, R.id.fab_back_to_top, "field 'fabBackToTop'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonAdListFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvErrorMessage = null;
    target.swprlRefreshOfferwallAdList = null;
    target.fabBackToTop = null;
  }
}
