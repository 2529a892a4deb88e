/*
 * Feeds the course pager with an effectively endless list of hole pages for one course. The item
 * count is the largest multiple of the hole count that fits in an int, so position modulo the hole
 * count maps every page to a hole. Each holder draws the hole image and, when detailed green data
 * exists, links and draws a green view.
 */
package co.draleria.apps.voya.Activity.CourseNavigation;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.Navigation.NavigationView;

public class AdapterNavViewPager  extends RecyclerView.Adapter<AdapterNavViewPager.NavViewHolder> {

    int idxCourse = 0;
    int holeCount = 0; //해당 코스 홀 개수
    /**
     * Set after the first bind for courses under 9 holes, so that bind's shift is applied only
     * once.
     */
    boolean isInit = false;


    @NonNull
    @Override
    public NavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpageritem_navigation, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NavViewHolder holder, int position) {
        // Example with 18 holes: position 1073741796 + 3 gives idxHole 3.
        int idxHole = position % holeCount;

        // Example with 6 holes: the first bind shifts by 9 - 6 = 3, so an index of 2 becomes -1,
        // which the clamp below turns into 0.
        if(holeCount < 9 && !isInit) {
            //홀 개수 9 미만일 때 첫 바인딩에서 인덱스 보정
            idxHole = idxHole - (9-holeCount);
            isInit = true;
        }

        if(idxHole < 0) idxHole = 0; //혹시 음수되어버릴수도 있어서

        holder.bind(idxCourse, idxHole);
    }

    @Override
    public int getItemCount() {
        //해당 코스의 홀 개수가 0 일 경우 Integer.MAX_VALUE 반환
        if(holeCount == 0) return Integer.MAX_VALUE;

        //홀 개수의 배수가 되도록 아이템 개수 반환
        return Integer.MAX_VALUE - Integer.MAX_VALUE%holeCount;
    }

    /**
     * Refreshes every page because the hole count, and with it both the item count and the
     * position mapping, change with the course.
     */
    public void setData(int idxCourse) {
        this.idxCourse = idxCourse;
        holeCount = GCWrapper.getInstance().getHoleCount(idxCourse);
        notifyDataSetChanged();
    }


    static class NavViewHolder extends RecyclerView.ViewHolder {

        NavigationView courseView, greenView;

        public NavViewHolder(@NonNull View itemView) {
            super(itemView);
            courseView = itemView.findViewById(R.id.ivCourse);
            greenView = itemView.findViewById(R.id.ivGreen);
        }

        public void bind(int idxCourse, int idxHole) {
            GCWrapper.Current current = GCWrapper.getInstance().getCurrent(idxCourse, idxHole);
            if(current == null) return;

            Bitmap imgCourse = current.getHoleImage();

            //Draw hole view
            courseView.setIndex(idxCourse, idxHole);
            courseView.setImageBitmap(imgCourse);

            //Draw green view
            if(current.hasDetailedGreenData()) {
                // The two views are linked both ways only when detailed green data exists.
                courseView.childView = greenView; //부모뷰에 자식뷰 Assign
                greenView.parentView = courseView;
                Bitmap imgGreen = current.getGreenImage();
                greenView.setIndex(idxCourse, idxHole);
                greenView.setImageBitmap(imgGreen);
            } else {
                // No green for this hole: a recycled holder drops the last hole's link and green
                courseView.childView = null;
                greenView.setIndex(idxCourse, idxHole);
                greenView.setImageBitmap(null);
            }
        }
    }
}
