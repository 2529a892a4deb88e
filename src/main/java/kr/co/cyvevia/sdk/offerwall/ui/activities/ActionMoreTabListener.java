/*
 * Lets tab selection drive both the page shown and a limit notice on the screen. For the
 * join-history and question tabs, the notice text and its alignment are swapped; any other tab
 * leaves the notice as it is. The ViewPager is then moved to the tab's position and the adapter is
 * refreshed.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.view.Gravity;

import com.google.android.material.tabs.TabLayout;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.ui.adapters.ActionMoreTabAdapter;

public class ActionMoreTabListener implements TabLayout.OnTabSelectedListener {
    public final ActionMoreActivity  activity;
    public final ActionMoreTabAdapter     adapter;

    public ActionMoreTabListener(final ActionMoreActivity activity,
                                 final ActionMoreTabAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {

        // update the limit notice for the selected tab
        if (tab.getText().equals(activity.getResources().getString(R.string.str_tab_show_join_history))) {
            activity.tvHistoryDateLimit.setText(activity.getResources().getString(R.string.str_history_date_limit));
            activity.tvHistoryDateLimit.setGravity(Gravity.CENTER);
        }
        else if (tab.getText().equals(activity.getResources().getString(R.string.str_tab_register_qna))) {
            activity.tvHistoryDateLimit.setText(activity.getResources().getString(R.string.str_ask_question_limit));
            activity.tvHistoryDateLimit.setGravity(Gravity.LEFT);
        }

        // Tab positions must line up one-to-one with the pager's pages, because the tab index is
        // used directly as the page index.
        activity.viewPager.setCurrentItem(tab.getPosition());
        // Notifying the adapter after the page switch makes the pager rebuild its pages for the
        // newly selected tab.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {

    }
}
