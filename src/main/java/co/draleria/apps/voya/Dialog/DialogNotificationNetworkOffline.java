/*
 * Factory for the offline-network notification. It fills the title, body and both button texts
 * from string resources and attaches the caller's listener. The dialog is returned unshown.
 */
package co.draleria.apps.voya.Dialog;

import android.content.Context;

import co.draleria.apps.voya.R;

public class DialogNotificationNetworkOffline extends DialogNotification
{
    public static DialogNotificationNetworkOffline make(Context context, OnApplyListener onApplyListener)
    {
        DialogNotificationNetworkOffline dialog = new DialogNotificationNetworkOffline();

        dialog.setVisibility(false, true, true);
        String title = context.getString(R.string.network_offline_title);

        String body = context.getString(R.string.network_offline_body_no_data);
        String btAcceptTitle = context.getString(R.string.network_offline_btAccept_no_data);
        String btDeclineTitle = context.getString(R.string.network_offline_btDecline);

        // This later call replaces the one above, so the title and accept button are shown and the
        // decline button is hidden.
        dialog.setVisibility(true, true, false);
        dialog.setButtonTitles(btAcceptTitle, btDeclineTitle);
        dialog.setContents(title, body);
        dialog.setOnButtonListener(onApplyListener);

        return dialog;
    }
}
