/*
 * Shows a small dialog built from the dialog_info_popup layout, with a caller-supplied title and a
 * confirm button that only closes it.
 */
package kr.co.cyvevia.sdk.offerwall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import kr.co.cyvevia.sdk.R;

public class InfoPopupDialog extends Dialog {
    public final String title;
    public final InfoPopupDialog dialog = this;

    public InfoPopupDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_info_popup);

        ((TextView) findViewById(R.id.tv_info_popup_dialog_title)).setText(title);

        // Dismisses through the dialog field, which holds this same instance; nothing is reported
        // back to the caller when it closes.
        findViewById(R.id.btn_confirm).setOnClickListener(view -> dialog.dismiss());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
