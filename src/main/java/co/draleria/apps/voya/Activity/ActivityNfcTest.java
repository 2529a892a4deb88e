package co.draleria.apps.voya.Activity;

import android.os.Bundle;

import co.draleria.apps.voya.R;

/**
 * Test screen opened by the home screen's NFC test button.
 */
public class ActivityNfcTest extends WrappedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; this screen holds no state or listeners of its own.
        setContentView(R.layout.activity_nfc_test);
    }
}
