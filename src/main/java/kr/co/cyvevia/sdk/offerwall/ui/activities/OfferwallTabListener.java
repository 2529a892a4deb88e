/*
 * Keeps the offerwall's ad-list ViewPager in step with its tabs. Selecting a tab jumps the pager
 * to that tab's index and refreshes the pager adapter.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import com.google.android.material.tabs.TabLayout;

public class OfferwallTabListener implements TabLayout.OnTabSelectedListener {
    public final PointClickOfferwallMainActivity activity;

    public OfferwallTabListener(final PointClickOfferwallMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        // The tab position is used directly as the page index, so the tab order must match the
        // page order.
        activity.vpAdList.setCurrentItem(tab.getPosition());
        activity.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
    }
}
