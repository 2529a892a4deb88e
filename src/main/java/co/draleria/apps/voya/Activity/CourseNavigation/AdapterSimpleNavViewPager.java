/*
 * Feeds a pager with navigation pages for one course's holes. setData stores the course index,
 * asks the GCWrapper singleton for that course's hole count and refreshes. getItemCount reports
 * Integer.MAX_VALUE so the pager never runs out, and each bound position is reduced to a hole
 * index that the holder passes to its SimpleNavigationView.
 */
package co.draleria.apps.voya.Activity.CourseNavigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.Navigation.SimpleNavigationView;

public class AdapterSimpleNavViewPager extends RecyclerView.Adapter<AdapterSimpleNavViewPager.NavViewHolder> {
    int idxCourse = 0;
    /**
     * Stays zero until setData runs, and binding takes the position modulo this value, so setData
     * must be called before any page is bound.
     */
    int holeCount = 0;

    @NonNull
    @Override
    public NavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.viewpageritem_navigation_simple, parent, false);
        return new NavViewHolder(view);
    }

    /**
     * With 18 holes, position 20 binds hole 2 and position 36 binds hole 0.
     */
    @Override
    public void onBindViewHolder(@NonNull NavViewHolder holder, int position) {
        // The pager is endless; positions wrap around the holes of the course.
        holder.bind(idxCourse, position % holeCount);
    }

    public void setData(int idxCourse) {
        this.idxCourse = idxCourse;
        this.holeCount = GCWrapper.getInstance().getHoleCount(idxCourse);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    static class NavViewHolder extends RecyclerView.ViewHolder {
        SimpleNavigationView navigationView;

        public NavViewHolder(@NonNull View itemView) {
            super(itemView);
            navigationView = itemView.findViewById(R.id.layoutNav);
        }

        public void bind(int idxCourse, int idxHole) {
            navigationView.setIndex(idxCourse, idxHole);
        }
    }
}
