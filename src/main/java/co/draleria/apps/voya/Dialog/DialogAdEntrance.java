/*
 * Shows a dialog with a transparent background that loads the entrance ad into its AdView and
 * offers two ways to close it. The never-ask button stores the current time, formatted by
 * DateTime, as the never-ask notice in LocalSettings. show(AppCompatActivity) reads that time
 * back. It adds the fragment only when the stored text fails to parse or lies 24 or more whole
 * hours in the past, so pressing never-ask hides the dialog for about a day.
 */
package co.draleria.apps.voya.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Helpers.DateTime;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.AdView;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DialogAdEntrance extends AppCompatDialogFragment {
    public static final String TAG = "DialogAdEntrance";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(co.draleria.apps.voya.R.layout.dialog_ad_entrance, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((AdView)view.findViewById(R.id.adView)).getAdEntrance();
        view.findViewById(R.id.btNeverAsk).setOnClickListener(v -> {
            Date current = new Date();
            String currentString = DateTime.getDateFormat().format(current);
            // The time is stored as text, and checkNeverAskAgain parses it back with the same
            // DateTime format, so the two formats must stay the same.
            LocalSettings.getInstance(this.getContext()).setNeverAskNotice(currentString);
            dismiss();
        });
        view.findViewById(R.id.btDismiss).setOnClickListener(v -> dismiss());

        return dialog;
    }

    /**
     * Use this overload rather than the inherited show(FragmentManager, String), because only this
     * one applies the 24-hour suppression.
     */
    public void show(AppCompatActivity activity) {
        if (!checkNeverAskAgain()) {
            show(activity.getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Returns true while the stored never-ask time is under 24 hours old. toHours truncates, so 23
     * h 59 min counts as 23 and still suppresses the dialog, while exactly 24 h shows it again. If
     * the text fails to parse, the exception is printed and the result is false, so the dialog is
     * shown.
     */
    boolean checkNeverAskAgain() {
        String neverAsk = LocalSettings.getInstance(this.getContext()).getNeverAskNotice();
        Date neverAskDate = null;
        try {
            neverAskDate = DateTime.getDateFormat().parse(neverAsk);
            Date current = new Date();
            long diffInMillies = current.getTime() - neverAskDate.getTime();
            long duration = TimeUnit.MILLISECONDS.toHours(diffInMillies);
            return (duration < 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
