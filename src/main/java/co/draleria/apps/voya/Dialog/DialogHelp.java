/*
 * Shows the help layout in a dialog with a transparent background, placed at the bottom of the
 * window. Only its dismiss button closes it, because outside touches are ignored. onResume
 * stretches the window to fill the screen each time the fragment resumes.
 */
package co.draleria.apps.voya.Dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.CheckableCompatImageButton;

public class DialogHelp extends AppCompatDialogFragment {
    /**
     * The tag differs from the class name, so any lookup of this fragment by tag must use this
     * value.
     */
    public static final String TAG = "DialogTips";
    private CheckableCompatImageButton btDismiss;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = getLayoutInflater().inflate(R.layout.dialog_help, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(false);

        btDismiss = view.findViewById(R.id.btDismiss);
        bindContents();

        return dialog;
    }

    /**
     * Depends on btDismiss having been found in onCreateDialog, so it must only be called after
     * that.
     */
    void bindContents() {
        btDismiss.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onResume() {
        // By onResume, onCreateDialog has run, so getDialog() and its window exist and can be
        // resized to match the parent in both directions.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setLayout(width, height);

        super.onResume();
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }
}
