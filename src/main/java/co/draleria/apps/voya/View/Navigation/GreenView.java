/*
 * A NavigationView whose constructors chain to the three-argument one, which runs the
 * NavigationView setup, scales the image with FIT_CENTER so it fits inside the view with its
 * aspect ratio kept, and sets navType to NavType.GREEN.
 */
package co.draleria.apps.voya.View.Navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GreenView extends NavigationView {

    public GreenView(Context context) {
        this(context, null);
    }

    public GreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.navType = NavType.GREEN;
    }

}
