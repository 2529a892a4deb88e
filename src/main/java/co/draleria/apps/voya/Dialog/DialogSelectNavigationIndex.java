/*
 * Lets the user pick a course and a hole number in two linked lists. Both lists read and write one
 * shared GCIndex passed in with a listener. The course adapter holds the hole adapter as its
 * child, and an adapter with no child acts as the hole list. Tapping a course stores its position,
 * resets the hole to the first one and rebinds the hole list; tapping a hole stores its position.
 * Accept reports both indexes to the listener, and onDestroy clears the shared references.
 */
package co.draleria.apps.voya.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Data.Objects.GCIndex;
import co.draleria.apps.voya.R;

public class DialogSelectNavigationIndex extends AppCompatDialogFragment
{
    public static final String TAG = "DialogSelectNavigationIndex";

    private OnSelectCourseListener onSelectCourseListener;
    /**
     * Shared with both adapters, which change its idxCourse and idxHole on each tap. The caller's
     * object therefore holds the latest choice even if the dialog is declined.
     */
    private GCIndex selectedIndex;

    private AdapterSelector adapterCourseSelector, adapterHoleSelector;

    //region UI Elements
    private TextView tvTitle, tvBody;
    private Button btAccept, btDecline;
    private RecyclerView rvCourseList, rvHoleList;
    //endregion

    /*------------------------------------ Public Methods -----------------------------------*/

    public DialogSelectNavigationIndex(GCIndex selectedIndex, OnSelectCourseListener onSelectCourseListener)
    {
        // The index is kept as given, not copied.
        this.selectedIndex = selectedIndex;
        this.onSelectCourseListener = onSelectCourseListener;
    }

    /**
     * Leaves the index and listener null, but bind needs a non-null index.
     */
    public DialogSelectNavigationIndex()
    {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, restore) without the index and listener: closed
        // instead.
        if(savedInstanceState != null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FragmentActivity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.dialog_select_course, null);
        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvTitle = v.findViewById(R.id.tvTitle);
        tvBody = v.findViewById(R.id.tvBody);
        // This dialog uses no body text.
        tvBody.setVisibility(View.GONE);

        btAccept = v.findViewById(R.id.btAccept);
        btDecline = v.findViewById(R.id.btDecline);

        rvCourseList = v.findViewById(R.id.rvCourseList);
        rvHoleList = v.findViewById(R.id.rvHoleList);

        bind();
        return dialog;
    }

    public void show(AppCompatActivity activity)
    {
        show(activity.getSupportFragmentManager(), TAG);
    }

    /*------------------------------------- Private Methods --------------------------------*/

    private void bind()
    {
        FragmentActivity activity = requireActivity();
        // The heading comes from the current item of the shared index.
        String title = selectedIndex.getCurrent().getGcTitle();

        //START by initializing the UI elements
        tvTitle.setText(title);

        rvCourseList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rvHoleList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        adapterCourseSelector = new AdapterSelector();
        adapterHoleSelector = new AdapterSelector();
        adapterCourseSelector.setSelectedIndex(selectedIndex);
        // Having a child is what makes this adapter list courses; the hole adapter gets none.
        adapterCourseSelector.setChildAdapter(adapterHoleSelector);
        // Both adapters get the same object, so the hole reset from a course tap is seen by the
        // hole list.
        adapterHoleSelector.setSelectedIndex(selectedIndex);

        rvCourseList.setAdapter(adapterCourseSelector);
        rvHoleList.setAdapter(adapterHoleSelector);

        //Set button listeners
        btAccept.setOnClickListener(view -> {
            if(onSelectCourseListener != null)
                onSelectCourseListener.onSelect(selectedIndex.idxCourse, selectedIndex.idxHole);
            dismiss();
        });

        // Declining reports nothing, but earlier taps stay written in the shared index.
        btDecline.setOnClickListener(view -> dismiss());
    }

    @Override
    public void onDestroy()
    {
        // Drops references to the shared index and listener so the adapters and dialog do not hold
        // them after destruction.
        // A re-created dialog, closed in onCreate, has no adapters.
        if(adapterCourseSelector != null)
        {
            adapterCourseSelector.setSelectedIndex(null);
            adapterHoleSelector.setSelectedIndex(null);
        }

        onSelectCourseListener = null;
        selectedIndex = null;

        super.onDestroy();
    }

    /*------------------------------------ Inner Classes ----------------------------------*/

    public interface OnSelectCourseListener
    {
        void onSelect(int idxCourse, int idxHole);
    }

    /**
     * Holds the text view of one row, which shows either a course title or a hole number.
     */
    private static class ViewHolderSelector extends RecyclerView.ViewHolder
    {
        //region UI Elements
        TextView tvBody;
        //endregion

        public ViewHolderSelector(@NonNull View itemView)
        {
            super(itemView);
            tvBody = itemView.findViewById(R.id.tvBody);
        }

        public void bind(String body)
        {
            tvBody.setText(body);
        }
    }

    /**
     * One adapter type serves both lists; a null childAdapter marks the hole list.
     */
    private static class AdapterSelector extends RecyclerView.Adapter<ViewHolderSelector>
    {
        private GCIndex selectedIndex;
        private AdapterSelector childAdapter;

        @NonNull
        @Override
        public ViewHolderSelector onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.recycleitem_dialog_select_course, parent, false);
            return new ViewHolderSelector(v);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull ViewHolderSelector holder, int position)
        {
            holder.bind(getBody(position));
            // Marks the row matching the stored index as selected.
            holder.itemView.setSelected(isSelected(position));
            holder.itemView.setOnClickListener(v -> {
                //noinspection ConstantConditions
                int previouslySelected;
                // Hole list: only the hole changes.
                if(childAdapter == null)
                {
                    previouslySelected = selectedIndex.idxHole;
                    selectedIndex.idxHole = position;
                }
                else
                {
                    previouslySelected = selectedIndex.idxCourse;
                    selectedIndex.idxCourse = position;
                    // A new course resets the hole to the first one. The whole hole list is then
                    // rebound, so its rows and count are re-read from the index.
                    selectedIndex.idxHole = 0;
                    childAdapter.notifyDataSetChanged();
                }

                // Redraws the tapped row and the previously selected row so only the new one is
                // marked; tapping the same row just redraws it twice. Example: with idxCourse 0,
                // tapping course 2 sets idxCourse to 2 and idxHole to 0, then refreshes rows 2 and
                // 0.
                notifyItemChanged(position);
                notifyItemChanged(previouslySelected);
            });
        }

        private String getBody(int position)
        {
            // Holes are labelled from 1, so position 0 shows "1".
            if(childAdapter == null) return String.valueOf(position + 1);
            else return selectedIndex.getCurrent().getCourses().get(position).title;
        }

        private boolean isSelected(int position)
        {
            if(childAdapter == null) return position == selectedIndex.idxHole;
            else return position == selectedIndex.idxCourse;
        }

        @Override
        public int getItemCount()
        {
            //noinspection NullableProblems,ConstantConditions
            if(childAdapter == null) return selectedIndex.getCurrent().getHoleCount();
            else return selectedIndex.getCurrent().getCourses().size();
        }

        public void setChildAdapter(AdapterSelector childAdapter)
        {
            this.childAdapter = childAdapter;
        }

        /**
         * onDestroy passes null here to release the shared index; the adapter must not be bound
         * after that.
         */
        public void setSelectedIndex(GCIndex selectedIndex)
        {
            this.selectedIndex = selectedIndex;
        }
    }
}
