/*
 * Shows ad names in a spinner, using one layout for the closed spinner and another for the
 * drop-down list, with each reusing a recycled view when one is given. The list is held by
 * reference, and a null list counts as empty.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;

public class AdItemSpinnerAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<AdItem> items;

    public AdItemSpinnerAdapter(Context context, List<AdItem> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so no position is valid to request.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change when the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is and only its text is replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_widget_combobox_spinner_normal, parent, false);
        }

        if (items != null) {
            String string = items.get(position).getAdName();

            TextView tv = convertView.findViewById(R.id.spinnerText);
            tv.setText(string);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_widget_combobox_spinner_dropdown, parent, false);
        }

        // Unlike getView there is no null check here; it relies on getCount being zero when the
        // list is null.
        String string = items.get(position).getAdName();

        TextView tv = convertView.findViewById(R.id.spinnerText);
        tv.setText(string);

        return convertView;
    }
}
