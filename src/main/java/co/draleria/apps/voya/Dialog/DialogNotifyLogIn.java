/*
 * Static helpers that present login prompts through DialogNotification. Each requires the passed
 * Context to be an AppCompatActivity, since it is cast for show. showInitialRequest asks at most
 * once per stored setting, while showInUseRequest opens a web login page on accept.
 */
package co.draleria.apps.voya.Dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.R;

public class DialogNotifyLogIn
{
    public static void showInitialRequest(Context context, DialogNotification.OnApplyListener onApplyListener)
    {
        // When the stored flag is already set, no dialog appears and onNegative is called at once,
        // so the listener must not be null.
        if(LocalSettings.getInstance(context).getNeverAskLogIn())
        {
            onApplyListener.onNegative();
            return;
        }

        // The flag is stored before the user answers, so the initial prompt does not come back
        // whichever button is chosen.
        LocalSettings.getInstance(context).setNeverAskLogIn(true);
        DialogNotification dialog = new DialogNotification();

        dialog.setVisibility(false, true, true);
        String title = context.getString(R.string.network_log_in_title);
        String body = context.getString(R.string.network_log_in_body_init);
        String btAcceptTitle = context.getString(R.string.network_log_in_btAccept);
        String btDeclineTitle = context.getString(R.string.network_log_in_btDecline_never_ask);

        dialog.setVisibility(true, true, true);
        dialog.setButtonTitles(btAcceptTitle, btDeclineTitle);
        dialog.setContents(title, body);
        dialog.setOnButtonListener(onApplyListener);

        dialog.show((AppCompatActivity) context);
    }

    public static void showInUseRequest(Context context, String redirectionUrl)
    {
        DialogNotification dialog = new DialogNotification();

        dialog.setVisibility(false, true, true);
        String title = context.getString(R.string.network_log_in_title);
        String body = context.getString(R.string.network_log_in_body_use);
        String btAcceptTitle = context.getString(R.string.network_log_in_btAccept);
        String btDeclineTitle = context.getString(R.string.network_log_in_btDecline_not_use);

        dialog.setVisibility(true, true, true);
        dialog.setButtonTitles(btAcceptTitle, btDeclineTitle);
        dialog.setContents(title, body);
        dialog.setOnButtonListener(new DialogNotification.OnApplyListener() {
            @Override
            public void onPositive()
            {
                // A non-empty target is added as a query parameter; for example "abc" gives the
                // login URL followed by "?url=abc". An empty target leaves the plain login URL,
                // and redirectionUrl must not be null.
                String redirection = !redirectionUrl.equals("") ? "?url=" + redirectionUrl : "";
                String url = context.getString(R.string.URL_LogIn) + redirection;
                new DialogWeb(url).show((AppCompatActivity) context);
            }
            // Declining does nothing beyond the dismiss that DialogNotification performs after
            // every button.
            @Override public void onNegative() {}
        });

        dialog.show((AppCompatActivity) context);
    }

    public static void showInUseRequest(Context context)
    {
        // Opens the plain login page with no redirection target.
        showInUseRequest(context, "");
    }
}
