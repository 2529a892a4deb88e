package co.draleria.apps.voya.Activity.CourseNavigation;

import androidx.appcompat.app.AppCompatActivity;

/** TEMP shell so ActivityMain compiles; the real screen comes from its own issue. */
public class ActivityVideoPlayer extends AppCompatActivity {
}
