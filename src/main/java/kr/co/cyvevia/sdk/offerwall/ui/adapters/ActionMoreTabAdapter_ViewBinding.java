/*
 * Fills and clears the adapter's single bound text view. The constructor looks up
 * tv_history_date_limit in the source view and throws if it is missing or of another type. unbind
 * nulls the field.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.co.cyvevia.sdk.R;

public class ActionMoreTabAdapter_ViewBinding implements Unbinder {
  public ActionMoreTabAdapter target;

  public ActionMoreTabAdapter_ViewBinding(ActionMoreTabAdapter target, View source) {
    this.target = target;

    target.tvHistoryDateLimit = Utils.findRequiredViewAsType(source, R.id.tv_history_date_limit, "field 'tvHistoryDateLimit'", TextView.class);
  }

  @Override
  public void unbind() {
    ActionMoreTabAdapter target = this.target;
    // Because target is nulled on the first unbind, a second call throws, so each binding can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHistoryDateLimit = null;
  }
}
