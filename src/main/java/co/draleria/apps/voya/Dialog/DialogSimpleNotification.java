/*
 * A compact, dark, message-only notification built by two kinds of factory. The timed form closes
 * itself after the given delay, leaves the screen undimmed and can be dismissed by an outside tap.
 * The persistent form dims the screen and does not close on an outside tap. Both hide the title
 * and buttons and place the window using the given Gravity value.
 */
package co.draleria.apps.voya.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

public class DialogSimpleNotification extends DialogNotification
{
    private int gravity = Gravity.CENTER;
    private boolean isDim = false, isCanceledOnTouchOutside = true;

    public static DialogSimpleNotification make(String body, long dismissDelay, int gravity)
    {
        return make(body, dismissDelay, gravity, 0);
    }

    public static DialogSimpleNotification make(String body, long dismissDelay, int gravity, int DrawableStart)
    {
        DialogSimpleNotification dialog = new DialogSimpleNotification();
        dialog.gravity = gravity;

        dialog.setVisibility(false, false, false);
        dialog.setContents("", body);
        dialog.setAutoDismiss(true, dismissDelay);
        dialog.setBackgroundBlack();
        // A value of 0 adds no icon, which is what the three-argument form passes.
        dialog.setDrawableStart(DrawableStart);

        return dialog;
    }

    public static DialogSimpleNotification make(String body, int gravity)
    {
        DialogSimpleNotification dialog = new DialogSimpleNotification();
        dialog.gravity = gravity;
        dialog.isDim = true;
        dialog.isCanceledOnTouchOutside = false;

        dialog.setVisibility(false, false, false);
        dialog.setContents("", body);
        dialog.setBackgroundBlack();

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(!isDim) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Replaces the outside-tap setting made by the parent, which runs first.
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.getWindow().setGravity(gravity);

        return dialog;
    }
}
