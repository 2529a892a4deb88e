/*
 * Binds the course rows of ActivityCourseList: a logo, title and area, a start button that shows
 * whether offline data exists or an update is due, an extra button, and a delete button. The
 * adapter holds whatever list setListItems gives it, uncopied and without notifying, so callers
 * notify afterwards. Button clicks go to the listeners stored on each GCListItem, and the row's
 * buttons are disabled for 300 ms to absorb repeated taps.
 */
package co.draleria.apps.voya.Activity.CourseList;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.Objects.GCListItem;
import co.draleria.apps.voya.HTTP.PICASSO;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.CheckableCompatImageButton;

import java.util.ArrayList;
import java.util.List;

public class AdapterCourseList extends RecyclerView.Adapter<AdapterCourseList.ViewHolderCourseList> {
    private List<GCListItem> listItems = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolderCourseList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleitem_course_list, parent, false);
        return new ViewHolderCourseList(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderCourseList holder, int position) {
        GCListItem item = listItems.get(position);
        holder.bindData(item);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public void clearListItems() {
        // Empties the held list in place, which after setListItems is the caller's list, then
        // redraws everything.
        listItems.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // position must be a current adapter position; only that row is animated out.
        listItems.remove(position);
        notifyItemRemoved(position);
    }

    public void setListItems(List<GCListItem> listItems) {
        // Keeps the given list by reference and does not notify.
        this.listItems = listItems;
    }

    protected static class ViewHolderCourseList extends RecyclerView.ViewHolder {
        public static final String TAG = "ViewHolderCourseList";

        ImageView ivLogo;
        TextView tvTitleCourse;
        TextView tvTitleArea;
        CheckableCompatImageButton btStart;
        CheckableCompatImageButton btExtra;
        Button btDeleteData;

        public ViewHolderCourseList(@NonNull View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvTitleCourse = itemView.findViewById(R.id.tvTitleCourse);
            tvTitleArea = itemView.findViewById(R.id.tvTitleArea);
            btStart = itemView.findViewById(R.id.btStart);
            btExtra = itemView.findViewById(R.id.btExtra);
            btDeleteData = itemView.findViewById(R.id.btDeleteData);
        }

        public void bindData(GCListItem item) {
            // A recycled holder may still be scrolled or disabled from another item, so each bind
            // resets the scroll and enables the buttons again.
            resetViewPosition();
            int gcID = item.getGcID();
            PICASSO.getCourseLogo(ivLogo, gcID);
            tvTitleCourse.setText(item.getTitle());
            tvTitleArea.setText(item.getAreaString());
            boolean existsOfflineData = item.getLoader().getAvailability();
            // The 3D start icon is used when the item has xyz data, and the button is checked when
            // offline data exists.
            int btStartImage = item.getHasXyz() ? R.drawable.ic_course_start_3d : R.drawable.ic_course_start;
            btStart.setImageResource(btStartImage);
            btStart.setChecked(existsOfflineData);
            // A stored version lower than the item's version switches the icon to update: stored 3
            // and item 5 show update, while stored 5 keeps the start icon.
            if (LocalSettings.getInstance(itemView.getContext()).getGcDateVer(gcID) < item.getVer()) {
                btStartImage = R.drawable.ic_course_update;
            }
            btStart.setScaleType(ImageView.ScaleType.FIT_CENTER);
            btStart.setImageResource(btStartImage);

            // nationID 82 shows the write icon, matching the review action; other nations show the
            // map pin for the location action.
            int btExtraDrawable = item.getNationID() == 82 ? R.drawable.ic_course_write_gray : R.drawable.ic_course_mappin_gray;
            btExtra.setBackground(AppCompatResources.getDrawable(itemView.getContext(), btExtraDrawable));

            itemView.setOnClickListener(view -> { resetViewPosition(); });

            setEnableButtons(true);
            btStart.setOnClickListener(view -> {
                resetViewPosition();
                setEnableButtons(false);
                item.getOnShowDialogDownloadArchiveListener().onShow(item);
                new Handler().postDelayed(() -> {
                    setEnableButtons(true);
                }, 300);
            });
            btExtra.setOnClickListener(view -> {
                resetViewPosition();
                setEnableButtons(false);
                item.getOnRunExtraListener().onRun(item);
                new Handler().postDelayed(() -> {
                    setEnableButtons(true);
                }, 300);
            });
            btDeleteData.setOnClickListener(view -> {
                setEnableButtons(false);
                // Passes the holder's current adapter position, so confirming removes the row
                // where it now sits.
                item.getOnShowDialogDeleteArchiveListener().onShow(getAbsoluteAdapterPosition(), item);
                new Handler().postDelayed(() -> {setEnableButtons(true);}, 300);
            });
        }

        void resetViewPosition() {
            // Returns a horizontally scrolled row to offset zero.
            if (itemView.getScrollX() != 0) itemView.scrollTo(0, 0);
        }

        void setEnableButtons(Boolean enable) {
            btDeleteData.setEnabled(enable);
            btExtra.setEnabled(enable);
            btStart.setEnabled(enable);
        }
    }
}
