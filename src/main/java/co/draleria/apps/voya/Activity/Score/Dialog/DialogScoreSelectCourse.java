/*
 * Lets the user choose which course title is recorded for one slot of a score card, or clear that
 * slot. The caller passes the card and the slot index through setData and a dismiss callback
 * through setDismissListener, then calls show. onCreateDialog inflates the layout, and bind fills
 * a vertical list whose first row is the ignore entry, followed by the card's course titles.
 * Tapping a row writes straight into scoreCard.selectedCourseTitles at that slot and redraws the
 * list, so the choice is held in the card itself rather than returned.
 */
package co.draleria.apps.voya.Activity.Score.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.R;

import java.util.List;

public class DialogScoreSelectCourse extends AppCompatDialogFragment {
    public static final String TAG = "DialogScoreSelectCourse";

    private RecyclerView rvScorecardCourseList;
    private Button btDismiss;
    private AdapterCourseSelector adapterSelector;

    private View.OnClickListener dismissListener;

    private ScoreCard scoreCard;
    /**
     * Index into scoreCard.selectedCourseTitles for the slot being edited. It also prefixes the
     * stored value, so slot 2 with title West is stored as 2West.
     */
    private int selectedCourse;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Re-created by the system (e.g. on rotation) without its score card: closed at once
        if (scoreCard == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        FragmentActivity activity = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_scorecard_course_select, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Taps outside the dialog are ignored, but the back key still cancels it and goes through
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        // Clears the window background so that only the inflated layout's own drawing shows around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btDismiss = view.findViewById(R.id.btDismiss);
        rvScorecardCourseList = view.findViewById(R.id.rvScorecardCourseList);

        bind();

        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The back key closes the dialog like the dismiss button, so the caller redraws and saves
        if (dismissListener != null) dismissListener.onClick(btDismiss);
    }

    private void bind() {
        Activity activity = requireActivity();

        rvScorecardCourseList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        String itemIgnoreCourse = activity.getString(R.string.score_course_select_ignore);
        List<String> courseTitles = scoreCard.getCourseTitles();
        // The ignore entry takes position 0, so list position n holds course title n-1, and the
        // adapter treats position 0 as clearing the slot.
        courseTitles.add(0, itemIgnoreCourse);
        adapterSelector = new AdapterCourseSelector(courseTitles);
        rvScorecardCourseList.setAdapter(adapterSelector);

        // The listener is read only here, so setDismissListener has to be called before the dialog
        // is created for the button to receive it. onCancel, by contrast, reads the field at
        // cancel time.
        if (dismissListener != null)
            btDismiss.setOnClickListener(dismissListener);
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Must be called before show, since onCreateDialog closes the dialog when scoreCard is still
     * null.
     */
    public void setData(ScoreCard scoreCard, int selectedCourse) {
        this.scoreCard = scoreCard;
        this.selectedCourse = selectedCourse;
    }

    public void setDismissListener(View.OnClickListener listener) {
        this.dismissListener = listener;
    }

    private static class ViewHolderCourseSelector extends RecyclerView.ViewHolder{
        TextView tvBody;

        public ViewHolderCourseSelector(@NonNull View itemView) {
            super(itemView);
            tvBody = itemView.findViewById(R.id.tvBody);
        }

        public void bind(String body) {
            tvBody.setText(body);
        }
    }

    private class AdapterCourseSelector extends RecyclerView.Adapter<ViewHolderCourseSelector> {
        private final List<String> courseTitles;

        public AdapterCourseSelector(List<String> titles) {
            this.courseTitles = titles;
        }

        @NonNull
        @Override
        public ViewHolderCourseSelector onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.recycleitem_dialog_select_course, parent,false);

            return new ViewHolderCourseSelector(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderCourseSelector holder, int pos) {
            String course = courseTitles.get(pos);
            holder.bind(course);

            // The slot is read on each bind, so a row reflects the card's current value.
            String titleSelected = scoreCard.selectedCourseTitles[selectedCourse];
            // && binds before ||. The ignore row is marked when the slot is null or empty, and any
            // row is marked when its slot-prefixed title matches. For example, slot 1 with title
            // East matches a stored 1East.
            if ((titleSelected == null || titleSelected.isEmpty()) && pos == 0 ||
                    (selectedCourse + course).equals(titleSelected)) {
                holder.tvBody.setSelected(true);
            } else {
                holder.tvBody.setSelected(false);
            }

            holder.itemView.setOnClickListener(v -> {
                // the first item clears the selection
                scoreCard.selectedCourseTitles[selectedCourse] = pos == 0? "" : (selectedCourse + course);
                // Rebinds every row, so the previous mark is cleared and only the row matching the
                // new value is marked.
                adapterSelector.notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return courseTitles.size();
        }

    }
}
