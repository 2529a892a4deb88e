package co.draleria.apps.voya.Helpers;

import android.app.Activity;

/** Kept by the home screen; Back itself is handled by the screen's exit popup. */
public class BackPressCloseManager {
    private final Activity activity;

    /**
     * Holds the activity strongly, so it must not outlive that screen.
     */
    public BackPressCloseManager(Activity activity) {
        this.activity = activity;
    }
}
