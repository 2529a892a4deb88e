/*
 * Lays out one golf course half as a row of nine hole cells, each showing hole number, par, score,
 * putts and shots. Every cell is one ninth of the parent's width. Cells past the end of the list
 * are hidden. Tapping a cell hands its hole to the listener, which is expected to open an edit
 * screen, and marks the cell as selected. Each cell holds two copies of the same text, a base
 * layout and a selected layout; selection only switches which one shows.
 */
package co.draleria.apps.voya.Activity.Score.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard.ScoreHole;
import co.draleria.apps.voya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Always reports nine cells, whatever the list holds, so a half always fills the row. Cells whose
 * position has no hole are hidden rather than left out.
 */
public class AdapterScoreDetail extends RecyclerView.Adapter<AdapterScoreDetail.ViewHolderScoreDetail> {

    //region [Listeners]

    public interface ShowEditScoreListener {
        /** {@link ViewHolderScoreDetail.itemView}의 OnClick Event가 발생하면 {@link AdapterScoreDetail#onBindViewHolder}에서 호출해준다. */
        void onShow(ScoreHole scoreHole);
    }

    //endregion


    //region [Fields]

    final private ShowEditScoreListener listener;
    /**
     * Starts empty so that binding before setListItems hides all nine cells instead of failing on
     * a null list.
     */
    private List<ScoreHole> holeScores = new ArrayList<>();

    //endregion


    //region [Constructor]

    public AdapterScoreDetail(ShowEditScoreListener listener) {
        this.listener = listener;
    }

    //endregion


    //region [RecyclerView.Adapter Implements]

    @NonNull
    @Override
    public ViewHolderScoreDetail onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleitem_hole_score, parent, false);
        // Sets the width before the holder exists so nine cells fill the row exactly; for example,
        // a 900 px parent gives 100 px cells.
        view.getLayoutParams().width = parent.getWidth() / 9;

        return new ViewHolderScoreDetail(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderScoreDetail holder, int position) {
        // A list of 5 holes leaves positions 5 to 8 hidden, because getItemCount stays at 9.
        if (position >= holeScores.size()) {
            holder.setVisibility(false);
        } else {
            // Shows the base layout before setSelected, because setSelected only reveals the
            // selected layout while the base one is visible.
            holder.setVisibility(true);

            final ScoreHole hole = holeScores.get(position);
            holder.bindData(hole);
            // Recycled holders may carry the selected look from another hole, so each bind starts
            // unselected.
            holder.setSelected(false);

            // Captures this bind's hole, so a recycled view reports the hole it now shows, not the
            // one it showed before.
            holder.itemView.setOnClickListener(v -> {

                if (listener != null) {
                    listener.onShow(hole);
                }

                // Runs after the listener, so the cell shows as selected while the edit screen is
                // open; the next bind clears it again.
                holder.setSelected(true);

            });
        }
    }

    @Override
    public int getItemCount() {
        return 9;
    }

    //endregion


    //region [Public Methods]

    public void setListItems(ScoreCard.ScoreCourse course, List<ScoreHole> holeScores) {
        // Keeps the list object itself, which later binds read from. Cells already on screen keep
        // their old text until they are bound again.
        this.holeScores = holeScores;
    }

    //endregion


    //region [RecyclerView.ViewHolder]

    protected static class ViewHolderScoreDetail extends RecyclerView.ViewHolder {
        LinearLayout layoutBase;
        TextView tvHoleNum;
        TextView tvPar;
        TextView tvScore;
        TextView tvPutt;
        TextView tvShot;

        LinearLayout layoutSelected;
        TextView tvHoleNumSelected;
        TextView tvParSelected;
        TextView tvScoreSelected;
        TextView tvPuttSelected;
        TextView tvShotSelected;


        public ViewHolderScoreDetail(View v) {
            super(v);

            layoutBase = v.findViewById(R.id.layoutBase);
            tvHoleNum = v.findViewById(R.id.tvHoleNum);
            tvPar = v.findViewById(R.id.tvPar);
            tvScore = v.findViewById(R.id.tvScore);
            tvPutt = v.findViewById(R.id.tvPutt);
            tvShot = v.findViewById(R.id.tvShot);

            layoutSelected = v.findViewById(R.id.layoutSelected);
            tvHoleNumSelected = v.findViewById(R.id.tvHoleNumSelected);
            tvParSelected = v.findViewById(R.id.tvParSelected);
            tvScoreSelected = v.findViewById(R.id.tvScoreSelected);
            tvPuttSelected = v.findViewById(R.id.tvPuttSelected);
            tvShotSelected = v.findViewById(R.id.tvShotSelected);


            // Starts with the selected layout hidden; isSelected is false, so the base layout's
            // state doesn't matter here.
            setSelected(false);
        }

        public void bindData(ScoreHole hole) {
            // Hole indices start at zero, so index 0 is shown as "1".
            tvHoleNum.setText(String.valueOf(hole.holeIndex + 1));
            tvPar.setText(String.valueOf(hole.par));
            tvScore.setText(String.valueOf(hole.getScore()));
            tvPutt.setText(String.valueOf(hole.putt));
            tvShot.setText(String.valueOf(hole.shot));

            // Writes the same values into the selected layout, so switching between the two
            // layouts never shows different numbers.
            tvHoleNumSelected.setText(String.valueOf(hole.holeIndex + 1));
            tvParSelected.setText(String.valueOf(hole.par));
            tvScoreSelected.setText(String.valueOf(hole.getScore()));
            tvPuttSelected.setText(String.valueOf(hole.putt));
            tvShotSelected.setText(String.valueOf(hole.shot));
        }

        public void setSelected(Boolean isSelected) {
            // The selected layout appears only when asked for and while the base layout is
            // visible. A hidden cell therefore never shows as selected.
            layoutSelected.setVisibility(isSelected && layoutBase.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        public void setVisibility(Boolean isVisible) {
            layoutBase.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        public static final String TAG = "ViewHolderScoreDetail";
    }

    //endregion

}
