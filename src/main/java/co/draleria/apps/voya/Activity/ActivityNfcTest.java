package co.draleria.apps.voya.Activity;

import androidx.appcompat.app.AppCompatActivity;

/** TEMP shell so ActivityMain compiles; the real screen comes from its own issue. */
public class ActivityNfcTest extends AppCompatActivity {
}
