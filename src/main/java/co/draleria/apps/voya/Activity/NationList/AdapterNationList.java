/*
 * Shows one row per nation. Holders receive the activity when created, and binding loads a
 * thumbnail by nation code, sets the English and Korean titles and arms a start button that
 * bounces and opens the course list for that nation. setList keeps the caller's list object as it
 * is and does not notify, so the caller redraws afterwards.
 */
package co.draleria.apps.voya.Activity.NationList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Activity.CourseList.ActivityCourseList;
import co.draleria.apps.voya.HTTP.Objects.Nation;
import co.draleria.apps.voya.HTTP.PICASSO;
import co.draleria.apps.voya.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterNationList extends RecyclerView.Adapter<AdapterNationList.ViewHolderNationList> {
    /**
     * Set by the owning screen before the adapter is attached; holders fall back to the tapped
     * view's context when it is null.
     */
    public AppCompatActivity activity;
    List<Nation> listNation = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolderNationList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycleitem_nation_list, parent, false);

        ViewHolderNationList holder = new ViewHolderNationList(view);
        // Copied into each holder only at creation, so changing activity later does not reach
        // holders that already exist.
        holder.activity = this.activity;

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderNationList holder, int position) {
        Nation nation = listNation.get(position);
        holder.bindData(nation);
    }

    @Override
    public int getItemCount() {
        return listNation.size();
    }

    public void clearListItems() {
        listNation.clear();
        notifyDataSetChanged();
    }

    /**
     * No notification happens here; ActivityNationList calls notifyDataSetChanged right after.
     */
    public void setList(List<Nation> nationList) {
        this.listNation = nationList;
    }

    protected static class ViewHolderNationList extends RecyclerView.ViewHolder {
        public AppCompatActivity activity;
        ImageView ivThumb;
        TextView tvTitleNationEn;
        TextView tvTitleNationKr;
        Button btNationStart;

        public ViewHolderNationList(@NonNull View itemView) {
            super(itemView);

            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvTitleNationEn = itemView.findViewById(R.id.tvTitleNationEn);
            tvTitleNationKr = itemView.findViewById(R.id.tvTitleNationKr);
            btNationStart = itemView.findViewById(R.id.btNationStart);
        }

        public void bindData(Nation nation) {
            // The same code keys the thumbnail here and the NationID extra passed to the course
            // list.
            int code = nation.code;
            PICASSO.getNationThumbnail(ivThumb, code);

            tvTitleNationEn.setText(nation.titleEn);
            tvTitleNationKr.setText(nation.titleKr);
            // A fresh listener is set on every bind, so a recycled row opens the nation it
            // currently shows.
            btNationStart.setOnClickListener(view -> {
                Context context = activity;
                if (activity == null) context = view.getContext();

                Animation buttonAnim = AnimationUtils.loadAnimation(context, R.anim.bounce_button);
                view.startAnimation(buttonAnim);

                // Go To Course List.
                Intent intent = new Intent(context, ActivityCourseList.class);
                // The course list gets the nation code under NationID and the Korean title under
                // NationTitle.
                intent.putExtra("NationID", nation.code);
                intent.putExtra("NationTitle", nation.titleKr);

                context.startActivity(intent);
            });
        }
    }
}
