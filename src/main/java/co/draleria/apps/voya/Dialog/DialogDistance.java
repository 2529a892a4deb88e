/*
 * Pops up a shot distance readout, either a carry or a distance with correction and height
 * difference, plays a matching sound through SoundLoader, and closes itself after seven seconds.
 * The values arrive through the constructor, with Float.MIN_VALUE marking a missing distance or
 * height difference. show schedules the auto-close on a Handler that onDestroy clears. onCreate
 * dismisses any instance rebuilt from saved state, since such an instance has neither the values
 * nor the timer. getUnitString renders each value in metres or yards according to LocalSettings.
 */
package co.draleria.apps.voya.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Helpers.Commons;
import co.draleria.apps.voya.Helpers.Maths;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.AdView;

import java.util.Locale;

public class DialogDistance extends AppCompatDialogFragment {
    public static final String TAG = "DialogDistance";

    private TextView tvTitleCorrection;
    private TextView tvDistance;
    private TextView tvHeightDiff;
    private TextView tvCorrection;
    private LinearLayout layoutHeight;
    /**
     * When true, the ad, the height row and the distance text are skipped, and the sound plays in
     * carry mode.
     */
    private final boolean isCarry;
    private Handler handler;

    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one. It marks distance
     * and heightDiff as absent; correction has no such marker and is always shown.
     */
    private float distance;
    private float heightDiff;
    private float correction;

    /**
     * This no-argument form, used when the system re-creates the fragment, means no distance, no
     * height and zero correction.
     */
    public DialogDistance() {
        this(false, Float.MIN_VALUE, Float.MIN_VALUE, 0);
    }

    public DialogDistance(boolean isCarry, float distance, float heightDiff, float correction) {
        this.isCarry = isCarry;
        this.distance = distance;
        this.heightDiff = heightDiff;
        this.correction = correction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, restore) without the values or the timer of show:
        // closed instead.
        if (savedInstanceState != null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_distance, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvTitleCorrection = view.findViewById(R.id.tvTitleCorrection);
        tvDistance = view.findViewById(R.id.tvDistance);
        tvHeightDiff = view.findViewById(R.id.tvHeightDiff);
        tvCorrection = view.findViewById(R.id.tvCorrection);
        layoutHeight = view.findViewById(R.id.layoutHeight);
        if (!isCarry) {
            ((AdView) view.findViewById(R.id.adView)).getAdDistancePopup();
        }

        bindContents();

        return dialog;
    }

    /**
     * Title precedence: carry wins, then a present distance gives the correction title, otherwise
     * the oversea title is used. It fills the text views found in onCreateDialog, so it must run
     * after they are assigned. It returns early when the fragment has no activity.
     */
    void bindContents() {
        Activity activity = getActivity();
        if (activity == null) return;

        SoundLoader soundLoader = SoundLoader.getInstance(activity);
        String title = getString(R.string.distance_title_distance_oversea);

        if (isCarry) {
            title = getString(R.string.distance_title_carry);
        }
        else if (distance != Float.MIN_VALUE) {
            title = getString(R.string.distance_title_correction);
        }
        tvTitleCorrection.setText(title);

        boolean hasHeightDiff = false;
        if (!isCarry) {
            if (heightDiff != Float.MIN_VALUE) {
                hasHeightDiff = true;
            }
        }

        // The height row shows only for a non-carry readout with a height difference. Its text is
        // still set below, so an absent height formats (int)Float.MIN_VALUE, which is 0, into the
        // hidden row.
        layoutHeight.setVisibility(hasHeightDiff ? View.VISIBLE : View.GONE);

        String correctionString = getUnitString(correction, false);
        tvCorrection.setText(correctionString);

        if (!isCarry) {
            String heightDiffString = getUnitString(heightDiff, true);
            tvHeightDiff.setText(heightDiffString);
            tvHeightDiff.setTextColor(Commons.getHeightColor(getContext(), heightDiff));

            String distanceString = getUnitString(distance, false);
            tvDistance.setText(distanceString);

            // The correction is truncated toward zero before the sound is chosen; for example,
            // 12.9 plays as 12 and -3.7 as -3.
            soundLoader.playDistanceNotify((int)correction, false);
        }
        else {
            soundLoader.playDistanceNotify((int)correction, true);
        }
    }

    public void show(AppCompatActivity activity) {
        try {
            show(activity.getSupportFragmentManager(), TAG);
            // The timer is created only after show succeeds. When it fires after 7000 ms it calls
            // dismissAllowingStateLoss, because the activity may have saved its state by then.
            handler = new Handler();
            handler.postDelayed(()-> dismissAllowingStateLoss(), 7000);
        }
        catch (IllegalStateException exp) {
            exp.printStackTrace();
            this.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // handler is set only in show(AppCompatActivity); a re-created dialog has none.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    /**
     * Truncates to whole units; for example, 149.7 m shows as "149m". For yards the conversion
     * happens before truncation. With checkSign, non-zero values carry an explicit sign such as
     * "+5m" or "-3yd", while zero stays "0m". Returns an empty string when the fragment is
     * detached.
     */
    private String getUnitString(float value, boolean checkSign) {
        FragmentActivity activity = getActivity();
        if (activity == null) return "";

        String formatString = "%d%s";
        if (checkSign && (int)value != 0) formatString = "%+d%s";

        String ret;
        // 100 is the meter setting; anything else is shown in yards
        if (LocalSettings.getInstance(activity).getDistanceUnit() == LocalSettings.METER) {
            ret = String.format(Locale.getDefault(), formatString, (int)value, "m");
        }
        else {
            ret = String.format(Locale.getDefault(), formatString, (int)Maths.meterToYard(value), "yd");
        }
        return ret;
    }
}
