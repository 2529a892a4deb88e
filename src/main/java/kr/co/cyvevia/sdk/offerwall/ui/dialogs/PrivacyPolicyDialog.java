/*
 * Shows the privacy-policy prompt over the offerwall main activity and stores the user's answer in
 * shared preferences. Normally, confirm stores agreement and cancel stores refusal, then asks the
 * activity to show the prompt again. When limitAuthorized is true, the body text is replaced by a
 * limited-authorization notice, cancel is hidden, and confirm only closes the dialog.
 */
package kr.co.cyvevia.sdk.offerwall.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallMainActivity;

public class PrivacyPolicyDialog extends Dialog {
    public final PointClickOfferwallMainActivity activity;
    public final PrivacyPolicyDialog dialog;
    public final boolean limitAuthorized;

    public PrivacyPolicyDialog(Context context, boolean limitAuthorized) {
        super(context);
        // The context must be a PointClickOfferwallMainActivity or this cast throws
        // ClassCastException; the cancel path needs that activity.
        this.activity = (PointClickOfferwallMainActivity) context;
        this.dialog = this;
        this.limitAuthorized = limitAuthorized;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_privacy_policy_info_popup);

        // UI EvenListener
        Button btnConfirm = findViewById(R.id.btn_privacy_policy_confirm);
        Button btnCancel = findViewById(R.id.btn_privacy_policy_cancel);
        btnConfirm.setOnClickListener(this::onConfirmClick);

        if (limitAuthorized) {
            TextView tvContent = findViewById(R.id.tv_privacy_policy_contents);
            tvContent.setText(getContext().getResources().getString(R.string.str_limit_authorized));
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setOnClickListener(this::onCancelClick);
        }
    }

    private void onConfirmClick(View view) {
        // In limited-authorization mode nothing is written, so the stored agreement flag keeps
        // whatever value it had.
        if (!limitAuthorized) {
            @SuppressLint("CommitPrefEdits")
            SharedPreferences.Editor editor = Common.prefs.edit();
            editor.putBoolean(Common.context.getResources().getString(R.string.str_privacy_policy_agree), true);
            editor.commit();
        }
        dialog.dismiss();
    }

    private void onCancelClick(View view) {
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor editor = Common.prefs.edit();
        editor.putBoolean(Common.context.getResources().getString(R.string.str_privacy_policy_agree), false);
        editor.commit();
        dialog.dismiss();
        // commit() writes synchronously, so the false value is already stored when the activity is
        // asked to show the prompt again.
        activity.showPrivacyPolicyIfNotAgreed(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
