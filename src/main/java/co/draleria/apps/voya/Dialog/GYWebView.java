/*
 * A web view that sends the locally stored token as a request header named token with each page
 * loaded through loadUrl(String). When no token is stored, it does a plain load.
 */
package co.draleria.apps.voya.Dialog;

import android.content.Context;
import android.util.AttributeSet;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.View.InputFocusableWebView;

import java.util.HashMap;
import java.util.Map;

public class GYWebView extends InputFocusableWebView {
    public GYWebView(Context context) {
        super(context);
    }

    public GYWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GYWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(String url) {

        String token = LocalSettings.getInstance(getContext()).getToken();

        // With an empty stored token no header is sent; the two-argument load is used only when
        // there is a value to send.
        if (token.equals("")) {
            super.loadUrl(url);
        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            super.loadUrl(url, headers);
        }
    }
}
