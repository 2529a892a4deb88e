package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.ui.adapters.ActionMoreTabAdapter;

/** The "more" screen: the join history and the inquiry form, one tab each. */
public class ActionMoreActivity extends AppCompatActivity {
    public TextView tvHistoryDateLimit;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages read Common.moreActivity when they are constructed.
        Common.moreActivity = this;
        setContentView(R.layout.activity_action_more);

        tvHistoryDateLimit = findViewById(R.id.tv_history_date_limit);
        viewPager = findViewById(R.id.vp_action_more);
        tabLayout = findViewById(R.id.tl_action_more);

        // Two pages, one for each tab added below; the counts must stay equal.
        ActionMoreTabAdapter adapter = new ActionMoreTabAdapter(getSupportFragmentManager(), 2);
        viewPager.setAdapter(adapter);
        // Swiping moves the tab selection; tab taps move the page through ActionMoreTabListener.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Added before the tabs, so selecting the first tab also sets its notice.
        tabLayout.addOnTabSelectedListener(new ActionMoreTabListener(this, adapter));
        // Tab order must match the adapter's page order: join history first, inquiry form second.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.str_tab_show_join_history)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.str_tab_register_qna)));
    }
}
