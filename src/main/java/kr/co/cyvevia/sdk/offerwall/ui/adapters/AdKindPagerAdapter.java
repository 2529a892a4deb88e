/*
 * Gives one ad list fragment per tab, all in the same display mode. Each tab position is mapped to
 * an ad kind, so the tabs differ only in the kind of ads they list. Fragments are created on
 * demand and their state is saved and restored by the state pager base class.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import kr.co.cyvevia.sdk.offerwall.core.consts.OFFERWALL_DISPLAY_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.ui.fragments.CommonAdListFragment;

public class AdKindPagerAdapter extends FragmentStatePagerAdapter {
    // Tab count
    public final int pageCount;
    public final OFFERWALL_DISPLAY_KIND displayKind;

    public AdKindPagerAdapter(FragmentManager fm, int pageCount, OFFERWALL_DISPLAY_KIND displayKind) {
        // The behaviour the pages have always had with two or more tabs; the page count is kept for getCount.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.pageCount = pageCount;
        this.displayKind = displayKind;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int pagePos) {
        // The tab position alone decides the ad kind, so tab order must match the mapping in
        // getAdKindByTabPosition.
        PARAM_AD_KIND adKind = PARAM_AD_KIND.getAdKindByTabPosition(pagePos);
        return CommonAdListFragment.newInstance(displayKind, adKind);
    }
}
