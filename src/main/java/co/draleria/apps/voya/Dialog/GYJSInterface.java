/*
 * Exposes two methods that page scripts in the app's web view can call through Android's
 * JavaScript bridge. One stores the user ID in local settings and, when no valid ID existed
 * before, reloads the site's root page on the UI thread. The other shows a long toast.
 */
package co.draleria.apps.voya.Dialog;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import co.draleria.apps.voya.Data.LocalSettings;

public class GYJSInterface {
    public static final String TAG = "GYJSInterface";

    Context context;
    DialogWeb dialogWeb;
    GYWebView webView;

    public GYJSInterface(Context context, DialogWeb dialogWeb, GYWebView webView) {
        this.context = context;
        this.dialogWeb = dialogWeb;
        this.webView = webView;
    }

    @JavascriptInterface
    public boolean setUserId(String userId) {

        // This check runs before setUserID, so it sees the settings as they were before this call.
        boolean valid = LocalSettings.getInstance(context).validateUserID();

        LocalSettings.getInstance(context).setUserID(userId);

        if (!valid) {
            // After the first sign-in the site's page is reloaded, so it shows the signed-in state.
            dialogWeb.getActivity().runOnUiThread(() -> { if ("https://course-site.example/".equals(webView.getUrl())) webView.reload(); });
        }

        // The result only reports whether an ID was passed; a null ID is still stored above and
        // returns false.
        return (userId != null);
    }

    @JavascriptInterface
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
