/*
 * Supplies the pages of a two-tab pager: position 0 is an ad list fragment in history mode
 * covering every ad kind, position 1 is a fragment for registering a question, and any other
 * position yields null.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;

import kr.co.cyvevia.sdk.R2;
import kr.co.cyvevia.sdk.offerwall.core.consts.OFFERWALL_DISPLAY_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.ui.fragments.CommonAdListFragment;
import kr.co.cyvevia.sdk.offerwall.ui.fragments.RegisterQnAFragment;

public class ActionMoreTabAdapter extends FragmentStatePagerAdapter {

    @BindView(R2.id.tv_history_date_limit)
    public TextView tvHistoryDateLimit;

    // Tab count
    public final int pageCount;

    public ActionMoreTabAdapter(FragmentManager fm, int pageCount) {
        super(fm, pageCount);
        // getCount reports this caller-supplied value as is, so the pager asks getItem for
        // positions 0 to pageCount - 1, and only 0 and 1 produce a fragment.
        this.pageCount = pageCount;
    }
    @Override
    public int getCount() {
        return pageCount;
    }
    @Override
    public Fragment getItem(int pagePos) {
        // Each call builds a fresh fragment, because a state pager adapter calls getItem only when
        // it has no saved fragment for that position.
        switch (pagePos) {
            case 0:
                return CommonAdListFragment.newInstance(OFFERWALL_DISPLAY_KIND.HISTORY_MODE,
                        PARAM_AD_KIND.ALL);
            case 1:
                return new RegisterQnAFragment();
            default:
                return null;
        }
    }
}
