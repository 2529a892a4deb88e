package co.draleria.apps.voya.Activity.Score.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import co.draleria.apps.voya.HTTP.Objects.ScoreCard.ScoreHole;
import co.draleria.apps.voya.R;

/**
 * Edits the shot and putt counts of one hole in place; the caller sees the changes through the
 * shared object.
 */
public class DialogScoreEdit extends AppCompatDialogFragment {

    //region [Listeners]

    /** 조작을 위한 Listener */
    private View.OnClickListener dismissListener;

    //endregion


    //region [Fields]

    /** Caption Message */
    private TextView tvScoreShotCount, tvScorePuttCount;

    /** Control Object */
    private ImageButton btScoreShotMinus, btScoreShotPlus;
    private ImageButton btScorePuttMinus, btScorePuttPlus;
    private Button btDismiss;

    /** 스코어카드 원본 */
    private ScoreHole scoreHole;

    /**
     * Upper limit for both shots and putts.
     */
    private final static int MAX_SHOT = 30;

    //endregion


    //region [AppCompatDialogFragment Override]

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Re-created by the system (e.g. on rotation) without the hole it edits: closed at once
        if (scoreHole == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        final Activity activity = requireActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_score_edit, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.tvScoreShotCount = dialogView.findViewById(R.id.tvScoreShotCount);
        this.tvScorePuttCount = dialogView.findViewById(R.id.tvScorePuttCount);

        this.btScoreShotMinus = dialogView.findViewById(R.id.btScoreShotMinus);
        this.btScoreShotPlus = dialogView.findViewById(R.id.btScoreShotPlus);
        this.btScorePuttMinus = dialogView.findViewById(R.id.btScorePuttMinus);
        this.btScorePuttPlus = dialogView.findViewById(R.id.btScorePuttPlus);
        this.btDismiss = dialogView.findViewById(R.id.btDismiss);

        // setData must be called before the dialog is shown, because binding reads scoreHole
        // directly.
        bindContents();

        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The back key closes the dialog like the dismiss button, so the caller redraws and saves
        if (dismissListener != null) dismissListener.onClick(btDismiss);
    }

    //endregion


    //region [Bind]

    void bindContents() {
        tvScoreShotCount.setText(String.valueOf(scoreHole.shot));
        tvScorePuttCount.setText(String.valueOf(scoreHole.putt));

        this.btScoreShotMinus.setOnClickListener(v -> modifyShot(-1));
        this.btScoreShotPlus.setOnClickListener(v -> modifyShot(1));
        this.btScorePuttMinus.setOnClickListener(v -> modifyPutt(-1));
        this.btScorePuttPlus.setOnClickListener(v -> modifyPutt(1));

        // Without a dismiss listener the dismiss button does nothing, and the only way to close
        // the dialog is from code.
        if (dismissListener != null) {
            this.btDismiss.setOnClickListener(dismissListener);
        }
    }

    void modifyShot(int amount) {
        // Changes go straight to the held hole; the dismiss button or the back key then lets the
        // caller redraw and save them.
        scoreHole.shot += amount;

        // 최소 및 최대값
        scoreHole.shot = Math.min(Math.max(scoreHole.shot, 0), MAX_SHOT);

        tvScoreShotCount.setText(String.valueOf(scoreHole.shot));
    }

    void modifyPutt(int amount) {
        scoreHole.putt += amount;

        // 최소 및 최대값
        scoreHole.putt = Math.min(Math.max(scoreHole.putt, 0), MAX_SHOT);

        tvScorePuttCount.setText(String.valueOf(scoreHole.putt));
    }

    public static final String TAG = "DialogScoreEdit";

    //endregion


    //region [Public Methods]

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    public void setData(ScoreHole scoreHole) {
        this.scoreHole = scoreHole;
    }

    public void setDismissListener(View.OnClickListener listener) {
        this.dismissListener = listener;
    }

    //endregion

}
