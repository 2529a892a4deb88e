/*
 * Shows score cards with course logo, title, play date and the selected total score on the detail
 * button, and forwards detail and delete taps to the OnClickListener the screen registers.
 * setListItems keeps the given list without notifying, so the caller notifies; removeItem drops
 * one row and renumbers the rest. Holders scroll their item view back to zero on every bind and
 * when the row is tapped.
 */
package co.draleria.apps.voya.Activity.Score;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.PICASSO;
import co.draleria.apps.voya.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterScoreList extends RecyclerView.Adapter<AdapterScoreList.ViewHolderScoreList> {
    private List<ScoreCard> listItems = new ArrayList<>();

    /**
     * Null until setOnClickListener runs; taps are ignored while it is null.
     */
    private OnClickListener listener;

    public interface OnClickListener {
        void onShowScoreDetail(ScoreCard scoreCard);
        /**
         * Receives the row's position and this adapter so the handler can remove the row once
         * removal succeeds.
         */
        void onRemoveScore(ScoreCard scoreCard, int position, AdapterScoreList adapterScoreList);
    }

    @NonNull
    @Override
    public ViewHolderScoreList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycleitem_score_list, parent, false);
        return new ViewHolderScoreList(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderScoreList holder, int position) {
        ScoreCard scoreCard = listItems.get(position);

        holder.bindData(scoreCard);

        // This replaces the listener bindData set on btShowDetail, so a detail tap only calls
        // onShowScoreDetail.
        holder.btShowDetail.setOnClickListener(view -> {
            if (listener != null) {
                listener.onShowScoreDetail(scoreCard);
            }
        });

        holder.btDeleteData.setOnClickListener(view -> {
            if (listener != null) {
                // position is captured at bind time; removeItem's range notification rebinds the
                // following rows so their captured positions move down with them.
                listener.onRemoveScore(scoreCard, position, this);
            }
        });
    }

    public void removeItem(int position) {
        listItems.remove(position);

        notifyItemRemoved(position);
        // Removing row 2 of 5 leaves 4 rows; the removal is animated and rows from 2 on are
        // rebound so their click handlers capture the new positions.
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public void clearListItems() {
        listItems.clear();
        notifyDataSetChanged();
    }

    public void setListItems(List<ScoreCard> listScoreCard) {
        // The list is kept by reference, not copied, and nothing is notified; ActivityScoreList
        // calls notifyDataSetChanged right after.
        listItems = listScoreCard;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    protected static class ViewHolderScoreList extends RecyclerView.ViewHolder {
        public static final String TAG = "ViewHolderScoreList";

        ImageView ivLogo;
        TextView tvTitleCourse;
        TextView tvPlayDate;
        Button btShowDetail;
        Button btDeleteData;

        public ViewHolderScoreList(@NonNull View itemView) {
            super(itemView);

            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvTitleCourse = itemView.findViewById(R.id.tvTitleCourse);
            tvPlayDate = itemView.findViewById(R.id.tvPlayDate);
            btShowDetail = itemView.findViewById(R.id.btShowDetail);
            btDeleteData = itemView.findViewById(R.id.btDeleteData);
        }

        public void bindData(ScoreCard scoreCard) {
            // Reset first because a recycled view may still be scrolled from a swipe on the card
            // it showed before.
            resetViewPosition();

            PICASSO.getCourseLogo(ivLogo, scoreCard.gcID);
            tvTitleCourse.setText(scoreCard.gcTitle);
            tvPlayDate.setText(scoreCard.startTime);

            btShowDetail.setText(String.valueOf(scoreCard.getSelectedTotalScore()));

            // Tapping the row itself also scrolls it back.
            itemView.setOnClickListener(view -> resetViewPosition());
            btShowDetail.setOnClickListener(view -> resetViewPosition());
        }

        // Undo any horizontal swipe offset left on the recycled item view.
        public void resetViewPosition() {
            int scrollX = itemView.getScrollX();
            if (scrollX != 0) {
                itemView.scrollTo(0, 0);
            }
        }
    }
}
