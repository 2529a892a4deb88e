/*
 * A NavigationView whose constructors all chain to the three-argument one, which runs the
 * NavigationView setup and then sets the inherited navType to NavType.COURSE.
 */
package co.draleria.apps.voya.View.Navigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class CourseView extends NavigationView {

    public CourseView(Context context) {
        this(context, null);
    }

    public CourseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.navType = NavType.COURSE;
    }

}
