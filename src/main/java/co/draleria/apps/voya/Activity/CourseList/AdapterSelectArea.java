/*
 * Feeds the area spinner from a list of strings owned by the caller. The list is read live, so
 * changes show after notifyDataSetChanged. The closed spinner inflates spinner_select_area and the
 * drop-down inflates spinner_select_area_item, both filling spinnerText.
 */
package co.draleria.apps.voya.Activity.CourseList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.draleria.apps.voya.R;

import java.util.List;

public class AdapterSelectArea extends BaseAdapter {
    List<String> data;
    LayoutInflater inflter;

    public AdapterSelectArea(Context context, List<String> areaStrings) {
        this.data = areaStrings;
        this.inflter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, since area strings carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles a given view and inflates a new one only when none is passed.
        if (convertView == null) {
            convertView = inflter.inflate(R.layout.spinner_select_area, parent, false);
        }
        String string = data.get(position);
        TextView tv = convertView.findViewById(R.id.spinnerText);
        tv.setText(string);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflter.inflate(R.layout.spinner_select_area_item, parent, false);
        }
        String string = data.get(position);
        TextView tv = convertView.findViewById(R.id.spinnerText);
        tv.setText(string);
        return convertView;
    }
}
