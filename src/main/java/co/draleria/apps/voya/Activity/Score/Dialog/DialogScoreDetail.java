/*
 * Shows a stored score card in full screen: course title, start time, selected total, its
 * normalized value, and the front and back halves. The halves open the same course selection and
 * hole edit dialogs as the add screen. After any change, updateScores redraws the totals and both
 * halves, and saveScore sends the card through REST.editScore. The card goes into the saved state
 * as JSON and is read back in onCreateDialog if the field is empty. Tapping the title closes the
 * dialog.
 */
package co.draleria.apps.voya.Activity.Score.Dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.ViewCourseScores;

public class DialogScoreDetail extends AppCompatDialogFragment {

    //region [Fields]

    /** Title */
    private TextView tvTitle;

    /** Caption Message */
    private TextView tvGcTitle;
    private TextView tvStartTime;

    /** View */
    private TextView tvSelectedTotalScore;
    private TextView tvSelectedNormalizeScore;


    /** Score View */
    private ViewCourseScores scoresFront;
    private ViewCourseScores scoresBack;

    /**
     * Must be set before the dialog is shown; a dialog re-created by the system (e.g. on rotation)
     * takes it back from its saved state.
     */
    public ScoreCard scoreCard;

    /**
     * Reads the scoreCard field when called, not when created, so it also sees a card restored
     * from saved state.
     */
    ViewCourseScores.ShowDialogListener showDialogSelectCourseListener = course -> {
        // 코스선택 Dialog
        final DialogScoreSelectCourse dialog = new DialogScoreSelectCourse();
        dialog.setData(scoreCard, course);
        dialog.setDismissListener(v -> {
            dialog.dismiss();
            updateScores();
            saveScore();
        });
        dialog.show((AppCompatActivity) requireActivity());
    };

    /**
     * The edit dialog changes the hole directly. Closing it redraws the totals and halves, then
     * saves the card.
     */
    AdapterScoreDetail.ShowEditScoreListener showEditScoreListener = hole -> {
        // 스코어 수정 Dialog
        final DialogScoreEdit dialog = new DialogScoreEdit();
        dialog.setData(hole);
        dialog.setDismissListener(v -> {
            dialog.dismiss();
            updateScores();
            saveScore();
        });
        dialog.show((AppCompatActivity) requireActivity());
    };



    //endregion


    //region [AppCompatDialogFragment Override]

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Restores the card only when no card was set and there is saved state. It reads the JSON
        // stored under the same key that onSaveInstanceState writes.
        if (scoreCard == null && savedInstanceState != null)
            scoreCard = ScoreCard.fromJson(savedInstanceState.getString("scoreCard"));

        final FragmentActivity activity = requireActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_score_detail, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // Taps outside the dialog don't close it; tapping the title does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // 타이틀을 누르면 닫기
        tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(v -> dismiss());

        tvGcTitle = dialogView.findViewById(R.id.tvGcTitle);
        tvStartTime = dialogView.findViewById(R.id.tvStartTime);
        tvSelectedTotalScore  = dialogView.findViewById(R.id.tvSelectedTotalScore);
        tvSelectedNormalizeScore = dialogView.findViewById(R.id.tvSelectedNormalizeScore);

        tvGcTitle.setText(this.scoreCard.gcTitle);
        // The start time is shown as the card's stored string, with no date formatting.
        tvStartTime.setText(this.scoreCard.startTime);

        scoresFront = dialogView.findViewById(R.id.scoresFront);
        scoresBack = dialogView.findViewById(R.id.scoresBack);
        // Runs after every view is found, since bind and updateScores use all of them.
        bind();

        return dialog;
    }

    @Override
    public void onResume() {
        // Sizes the window in onResume, after the dialog's window exists, so the dialog fills the
        // screen.
        final Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the card as JSON under "scoreCard", the key onCreateDialog reads back after the
        // system re-creates the dialog.
        outState.putString("scoreCard", scoreCard.toJson());
    }

    //endregion


    //region [Public Methods]

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    //endregion


    //region [ScoreView Methods]

    private void bind() {
        // Score View 초기화
        scoresFront.bind(scoreCard, 0, showDialogSelectCourseListener, showEditScoreListener);
        // The front half gets 0 and the back half gets 1; both share the same two listeners.
        scoresBack.bind(scoreCard, 1, showDialogSelectCourseListener, showEditScoreListener);
        updateScores();
    }

    void updateScores() {
        tvSelectedTotalScore.setText(String.valueOf(scoreCard.getSelectedTotalScore()));

        int selectedNormalizeScore = scoreCard.getSelectedNormalizeScore();
        // Only values above zero get a plus sign: 3 shows "(+3)", 0 shows "(0)", -2 shows "(-2)".
        String format = selectedNormalizeScore > 0 ? "(+%d)" : "(%d)";
        tvSelectedNormalizeScore.setText(String.format(format, selectedNormalizeScore));

        // Redraws both halves after the totals, so everything shows the same card state.
        scoresFront.updateScores();
        scoresBack.updateScores();
    }

    void saveScore() {
        // Sends the whole card after each change made in the course or hole dialogs.
        REST.editScore(requireActivity(), scoreCard, null);
    }

    //endregion



    public static final String TAG = "DialogScoreDetail";

}
