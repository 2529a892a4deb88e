/*
 * A TabLayout that gives every added tab a view inflated from a custom layout, sizes its label
 * from a textSize attribute string, and switches label colour and font between medium and bold as
 * tabs are selected. Each constructor calls super and then init, which resolves the activity,
 * stores the size string and registers the selection listener. addTab depends on both stored
 * values, so init must run before any tab is added. The listener and applySelectedStyle rely on
 * each tab carrying the custom view that addTab attaches.
 */
package kr.co.cyvevia.sdk.offerwall.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.tabs.TabLayout;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Constants;

/**
 * Custom Design For TabLayout Management
 * */
public class CustomTabLayout extends TabLayout {

    /** Context */
    public Activity activity;
    /**
     * Without attributes or without textSize, init sets TabLayout's default tab text size in
     * pixels.
     */
    public String tabTextSize;

    /**
     *
     * @param context Context
     * @param attrs AttributeSet
     * **/
    public final void init(Context context, AttributeSet attrs) {
        // A themed wrapper around the activity is unwrapped to the activity itself.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        activity = (Activity) context;

        // 속성 설정
        if (attrs != null) {
            TypedArray tabTextAttr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTabLayout);
            // The raw attribute string is kept rather than a resolved dimension so that addTab can
            // read its unit suffix.
            tabTextSize = tabTextAttr.getString(R.styleable.CustomTabLayout_android_textSize);
        }
        // Also covers attrs that lack textSize, since getString then returns null; the fallback
        // carries a "px" suffix so addTab parses it the same way.
        if (tabTextSize == null) {
            tabTextSize = getResources().getDimension(R.dimen.design_tab_text_size) + "px";
        }

        // 탭 선택 시 스타일 적용
        this.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Selection and reselection both apply the bold style.
                applySelectedStyle(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                View v = tab.getCustomView();
                TextView tabTextView = v.findViewById(R.id.tvTabText);
                // Unselected tabs go back to the same colour and medium font that addTab sets at
                // first.
                tabTextView.setTextColor(ContextCompat.getColor(v.getContext(),R.color.pc_tab_text));
                tabTextView.setTypeface(ResourcesCompat.getFont(
                        getContext(), R.font.spoqa_hansans_neo_medium));
            }

            @Override
            public void onTabReselected(Tab tab) {
                applySelectedStyle(tab);
            }
        });
    }

    /**
     * 선택 탭 스타일 적용
     * @param tab 선택 탭
     * */
    public final void applySelectedStyle(Tab tab) {
        // Uses the custom view that addTab attached, which contains tvTabText.
        View v = tab.getCustomView();
        TextView tabTextView = v.findViewById(R.id.tvTabText);
        tabTextView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.pc_primary_dark));
        tabTextView.setTypeface(ResourcesCompat.getFont(
                getContext(), R.font.spoqa_hansans_neo_bold));
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        // The text is read from the tab before setCustomView replaces its display, and is copied
        // into tvTabText.
        String tabText = tab.getText().toString();

        // This needs an Activity for the inflater, so init unwraps the constructor context to its
        // activity and fails for a context that wraps none.
        View v = activity.getLayoutInflater().inflate(R.layout.pointclick_custom_tab, null);

        int defaultValue = Constants.defaultValue;

        int unit = TypedValue.COMPLEX_UNIT_PX;
        // The suffix must follow at least one character: "14sp" gives lastIndexOf("sp") = 2, so
        // SP. A string with no known suffix stays PX.
        if (tabTextSize.lastIndexOf("dp") > 0
                || tabTextSize.lastIndexOf("dip") > 0) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
        } else if (tabTextSize.lastIndexOf("sp") > 0) {
            unit = TypedValue.COMPLEX_UNIT_SP;
        } else if (tabTextSize.lastIndexOf("pt") > 0) {
            unit = TypedValue.COMPLEX_UNIT_PT;
        }

        float size = 0.0F;
        try {
            // Strips every character except digits, '.', '?' and '!', so "14sp" becomes "14" and
            // parses as 14.0. If parsing throws, size stays 0.
            size = Float.parseFloat(tabTextSize.replaceAll("[^0-9?!\\.]", ""));
        } catch (Exception e) { }

        TextView tabTextView = v.findViewById(R.id.tvTabText);

        tabTextView.setText(tabText);
        tabTextView.setTextSize(unit, size);
        tabTextView.setTextColor(ContextCompat.getColor(v.getContext(),R.color.pc_tab_text));
        tabTextView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.spoqa_hansans_neo_medium));

        // The custom view is attached before super.addTab because adding with setSelected true
        // fires onTabSelected, and that callback needs this view.
        tab.setCustomView(v);
        super.addTab(tab, position, setSelected);
    }

    public CustomTabLayout(Context context) {
        super(context);
        // init runs after super so that getContext and getResources are available.
        init(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
