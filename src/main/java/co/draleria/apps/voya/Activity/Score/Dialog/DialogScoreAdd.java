/*
 * Shows a score card being added: course title, play date and time, and the front and back halves
 * of its scores. Every change is sent to the server at once through REST.editScore. This covers
 * course choice, hole edits and date and time picks. The add button itself saves nothing; it tells
 * the listener whether an overwrite was confirmed and closes the dialog. The constructor's card
 * and flag must be set before onCreateDialog, which builds the views and then calls bind. bind
 * wires the buttons, the two score halves and the date and time pickers.
 */
package co.draleria.apps.voya.Activity.Score.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.ViewCourseScores;

import java.util.Calendar;
import java.util.Date;

public class DialogScoreAdd extends AppCompatDialogFragment {

    //region [Listeners]

    public interface OnAddScoreListener {
        /**
         * 성공적으로 수행이 완료되면 이 함수가 호출됩니다.
         * */
        void onAddScore(Boolean scoreOverwritten);
    }

    /** 조작을 위한 Listener */
    final private OnAddScoreListener listener;

    //endregion


    //region [Fields]

    /** 닫기 버튼 */
    private ImageView ivClose;

    /** Caption Message */
    private TextView tvGcTitle;
    /**
     * These show the card's start time, formatted by updateDateTimeTextView; tapping them opens
     * the pickers.
     */
    private TextView tvPlayDate;
    private TextView tvPlayTime;

    /** 기록 추가 버튼 */
    private TextView tvAddScore;
    /**
     * With showOverwriteAlert the add button asks for overwrite confirmation and reports true on
     * accept; declining leaves the dialog open. Without it, it reports false and closes.
     */
    View.OnClickListener listenerBtAddScore = v -> {
        if (!DialogScoreAdd.this.showOverwriteAlert) {
            if (DialogScoreAdd.this.listener != null) DialogScoreAdd.this.listener.onAddScore(false);
            dismiss();
            return;
        }

        // Builds a new confirmation dialog on each tap, with both buttons visible and texts from
        // resources.
        DialogNotification dialogNotification = new DialogNotification();
        String title = getString(R.string.score_add_alert_overwrite_title);
        String body = getString(R.string.score_add_alert_overwrite_body);
        String btAccept = getString(R.string.score_add_alert_overwrite_btAccept);
        String btDecline = getString(R.string.score_add_alert_overwrite_btDecline);
        dialogNotification.setContents(title, body);
        dialogNotification.setButtonTitles(btAccept, btDecline);
        dialogNotification.setVisibility(true, true, true);
        dialogNotification.setOnButtonListener(new DialogNotification.OnApplyListener() {
            @Override
            public void onPositive() {

                //Callback
                if (listener != null) listener.onAddScore(true);

                // Closes this add dialog only once the listener has been told about the confirmed
                // overwrite.
                DialogScoreAdd.this.dismiss();

            }

            @Override
            public void onNegative() {

            }
        });
        // Shown through the activity's fragment manager, so it sits above this dialog, which stays
        // open beneath it.
        dialogNotification.show((AppCompatActivity)requireActivity());
    };

    /** Score View */
    private ViewCourseScores scoresFront;
    private ViewCourseScores scoresBack;

    /** 이미 기록이 존재할 경우 덮어쓴다는 문구를 출력할 것인지 여부 */
    private final Boolean showOverwriteAlert;

    //endregion


    //region [Date Picker, Time Picker Field]

    private final Calendar calendar;
    /**
     * Cached parts of calendar, refreshed by updateDateTimeTextView. They seed the pickers, and
     * the time picker uses them to keep the chosen date.
     */
    private int year, month, day;
    private int hour, minute;
    private String AMPM;

    //endregion


    //region [ScoreCard Field]
    /** 스코어카드 원본 */
    private final ScoreCard scoreCard;

    //endregion


    //region [Constructor]

    /** For the system's re-creation (e.g. on rotation): without its score card it closes at once. */
    public DialogScoreAdd() {
        this(null, false, null);
    }

    public DialogScoreAdd(ScoreCard scoreCard, Boolean showOverwriteAlert, OnAddScoreListener listener) {
        // Each dialog gets its own Calendar, so changes made in the pickers don't touch any other
        // instance.
        this.calendar = Calendar.getInstance();

        this.scoreCard = scoreCard;
        this.listener = listener;
        this.showOverwriteAlert = showOverwriteAlert;
    }

    //endregion


    //region [AppCompatDialogFragment Override]

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // bind reads the card, so without one the dialog closes. A plain dialog is still returned
        // because this method must return a non-null Dialog.
        if (scoreCard == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        final FragmentActivity activity = requireActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_score_add, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // Taps outside the dialog don't close it; the close icon and the add button do.
        dialog.setCanceledOnTouchOutside(false);
        // Makes the window background transparent, so only the inflated layout draws the dialog's
        // look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // View 초기화
        ivClose = dialogView.findViewById(R.id.ivClose);
        tvGcTitle = dialogView.findViewById(R.id.tvGcTitle);
        tvPlayDate = dialogView.findViewById(R.id.tvPlayDate);
        tvPlayTime = dialogView.findViewById(R.id.tvPlayTime);
        tvAddScore = dialogView.findViewById(R.id.tvAddScore);

        scoresFront = dialogView.findViewById(R.id.scoresFront);
        scoresBack = dialogView.findViewById(R.id.scoresBack);
        // Runs after every findViewById above, since bind uses all these fields.
        bind();

        return dialog;
    }

    @Override
    public void onResume() {
        // Sizes the window in onResume, once the dialog's window exists, so the dialog fills the
        // screen.
        final Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.onResume();

        // Runs on every resume, so the two-second notice at the bottom shows again whenever the
        // dialog comes back to the front.
        if (showOverwriteAlert) {
            DialogSimpleNotification
                    .make(getString(R.string.simple_notification_score_overwritten), 2000, Gravity.BOTTOM)
                    .show((AppCompatActivity)requireActivity());
        }
    }

    //endregion


    //region [Bind]

    private void bind() {
        // 닫기, 제목, 기록 추가 버튼
        ivClose.setOnClickListener(v -> dismiss());
        tvGcTitle.setText(scoreCard.gcTitle);
        tvAddScore.setOnClickListener(listenerBtAddScore);

        // Score View 초기화
        final ViewCourseScores.ShowDialogListener showDialogListener = course -> {
            // 코스선택 Dialog
            final DialogScoreSelectCourse dialog = new DialogScoreSelectCourse();
            dialog.setData(scoreCard, course);
            dialog.setDismissListener(v -> {
                dialog.dismiss();
                updateScores();
                saveScore();
            });
            dialog.show((AppCompatActivity)requireActivity());
        };

        // DialogScoreEdit changes the passed hole object in place. So this dismiss step redraws
        // the halves first and then saves the card.
        final AdapterScoreDetail.ShowEditScoreListener showEditScoreListener = hole -> {
            // 스코어 수정 Dialog
            final DialogScoreEdit dialog = new DialogScoreEdit();
            dialog.setData(hole);
            dialog.setDismissListener(v -> {
                dialog.dismiss();
                updateScores();
                saveScore();
            });
            dialog.show((AppCompatActivity)requireActivity());
        };

        // Binds the front view with 0 and the back view with 1. Both share the same two listeners.
        scoresFront.bind(scoreCard, 0, showDialogListener, showEditScoreListener);
        scoresBack.bind(scoreCard, 1, showDialogListener, showEditScoreListener);
        // Draws the scores only after both halves are bound.
        updateScores();

        // 시간 설정 버튼 bind
        setPlayDateTime();
    }

    void setPlayDateTime() {
        // 날짜 설정
        final Date date = scoreCard.getStartTime();
        calendar.setTime(date);
        // Must run before the pickers are built, because it fills the year, month, day, hour and
        // minute fields that seed them; otherwise they would start at zero.
        updateDateTimeTextView();

        // 액티비티
        final FragmentActivity currentActivity = requireActivity();

        // Date Picker
        final DatePickerDialog datePickerDialog = new DatePickerDialog(currentActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // Changes only the date, so the time of day already in calendar is kept.
                calendar.set(year, month, dayOfMonth);
                updateDateTimeTextView();
                // Every date pick is saved to the server at once.
                saveDateTime();
            }
        }, year, month, day);
        tvPlayDate.setOnClickListener(v -> {
            datePickerDialog.show();
        });

        // Time Picker
        final TimePickerDialog timePickerDialog = new TimePickerDialog(currentActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Takes the date from the cached fields, which hold any date picked earlier, so
                // picking a time keeps that date.
                calendar.set(year, month, day, hourOfDay, minute);
                updateDateTimeTextView();
                saveDateTime();
            }
        }, hour, minute, false);
        tvPlayTime.setOnClickListener(v -> {
            timePickerDialog.show();
        });
    }

    void updateDateTimeTextView() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The am or pm text comes from resources, based on Calendar.AM_PM.
        AMPM = calendar.get(Calendar.AM_PM) == Calendar.AM ? getString(R.string.score_add_am) : getString(R.string.score_add_pm);

        // Calendar months start at zero, so month 0, day 7 prints as ".01.07" after the year.
        tvPlayDate.setText(String.format("%d.%02d.%02d", year, month + 1, day));
        // Hours above 12 are reduced by 12: hour 15, minute 5 prints as the pm text followed by
        // "3:05".
        tvPlayTime.setText(String.format("%s %d:%02d", AMPM, hour > 12 ? hour - 12 : hour, minute));
    }

    void saveDateTime() {
        // Writes the picked time into the card before saving, since saveScore sends the card as it
        // is.
        scoreCard.setStartTime(calendar.getTime());
        saveScore();
    }

    //endregion


    //region [Constants]

    public static final String TAG = "DialogScoreAdd";

    //endregion


    //region [Public Methods]

    public void show(AppCompatActivity activity) {
        // Uses TAG so the fragment manager can find this dialog by name.
        show(activity.getSupportFragmentManager(), TAG);
    }

    //endregion



    //region [ScoreView Methods]

    void updateScores() {
        // Only redraws the halves; the card is saved separately by saveScore.
        scoresFront.updateScores();
        scoresBack.updateScores();
    }

    void saveScore() {
        // Sends the whole card, not just the changed field, after every edit.
        REST.editScore(requireActivity(), scoreCard, null);
    }

    //endregion
}
