package co.draleria.apps.voya.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.R;

/**
 * Base of the app's screens: shows each screen in the language stored by the home screen's locale toggle,
 * and, while a screen is in front, opens in DialogWeb the URL of a tapped push notice
 * (GYFirebaseMessagingService's broadcast: action default_notification_channel_id, extra "url")
 * if it is a page of the app's own server.
 */
public class WrappedActivity extends AppCompatActivity {
    /**
     * Runs before onCreate, so every string and layout of the screen resolves in the stored
     * locale. A locale change reaches only screens created afterwards.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = new Locale(LocalSettings.getInstance(base).getLocale());
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    private final BroadcastReceiver urlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            // Only reaches the screen in front, since the receiver is registered in onResume and
            // removed in onPause.
            if (isOwnWebLink(url)) new DialogWeb(url).show(WrappedActivity.this);
        }
    };

    /** Whether a push notice's web link may open: an http(s) page of the app's own server (String_Domain). */
    protected boolean isOwnWebLink(String url) {
        // A null url parses to a Uri with no scheme, so it is refused.
        Uri uri = Uri.parse(url == null ? "" : url);
        String domain = getString(R.string.String_Domain);
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null
                && (uri.getHost().equals(domain) || uri.getHost().endsWith("." + domain));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(getString(R.string.default_notification_channel_id));
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(urlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(urlReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Pairs with onResume's registration; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(urlReceiver);
        super.onPause();
    }
}
