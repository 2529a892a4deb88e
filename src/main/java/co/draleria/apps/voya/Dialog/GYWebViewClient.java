package co.draleria.apps.voya.Dialog;

import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

/**
 * The WebViewClient of DialogWeb's page: pages open inside the dialog's own WebView.
 */
public class GYWebViewClient extends WebViewClient {
    FragmentActivity activity;
    DialogWeb dialogWeb;

    /**
     * Both references are only stored. Having any WebViewClient keeps link loads inside the
     * WebView.
     */
    public GYWebViewClient(FragmentActivity activity, DialogWeb dialogWeb) {
        this.activity = activity;
        this.dialogWeb = dialogWeb;
    }
}
