package co.draleria.apps.voya.Activity;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import co.draleria.apps.voya.Data.LocalSettings;

/**
 * Base of the app's screens: shows each screen in the language stored by the home screen's locale toggle.
 */
public class WrappedActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = new Locale(LocalSettings.getInstance(base).getLocale());
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }
}
