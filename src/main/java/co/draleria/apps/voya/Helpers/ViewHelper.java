/*
 * Two view helpers: one converts dp to pixels using the display density, the other enables or
 * disables a view together with its whole subtree.
 */
package co.draleria.apps.voya.Helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewHelper {
    public static int dpToPx(Context context, int dp) {
        // Rounds rather than truncates; for example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setEnableViewRecursively(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setEnableViewRecursively(group.getChildAt(i), enabled);
        }
    }
}
