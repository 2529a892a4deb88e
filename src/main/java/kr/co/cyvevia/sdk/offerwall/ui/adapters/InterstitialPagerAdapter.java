/*
 * Builds interstitial ad pages as plain views for a ViewPager: each page shows the ad's front
 * image, title, sub name, and page counter, and opens the detail screen when clicked.
 * instantiateItem also registers a page change listener per page and stores it in the page's tag,
 * and destroyItem reads that tag to unregister it. The two methods must stay paired, or listeners
 * accumulate on the pager.
 */
package kr.co.cyvevia.sdk.offerwall.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;
import kr.co.cyvevia.sdk.offerwall.ui.activities.AdItemDetailActivity;

public class InterstitialPagerAdapter extends PagerAdapter {

    public final Context context;

    public final List<AdItem> items = new ArrayList<>();
    /**
     * Listeners are added to and removed from this pager, so it must be the one that hosts this
     * adapter.
     */
    public final ViewPager viewPager;

    public InterstitialPagerAdapter(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity of the view
        // is the test.
        return view.equals(o);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.view_offerwall_interstitial_type,
                    container, false);

            final ImageView ivAdIcon = view.findViewById(R.id.iv_ad_icon);
            final TextView tvAdTitle = view.findViewById(R.id.tv_ad_title);
            final TextView tvAdSubName = view.findViewById(R.id.tv_ad_subName);
            final TextView tvCurrentPageNum = view.findViewById(R.id.tv_current_page_num);
            TextView tvTotalPageNum = view.findViewById(R.id.tv_total_page_num);
            // The total is the list size at creation time and is not refreshed if the list changes
            // later.
            tvTotalPageNum.setText(String.valueOf(items.size()));

            // Without a front image the icon view keeps its layout default.
            if (items.get(position).getCreativeFrontImg() != null &&
                    !items.get(position).getCreativeFrontImg().isEmpty()) {
                Picasso.get().
                        load(items.get(position).getCreativeFrontImg()).
                        into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                ivAdIcon.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                PointLog.logException("error=" + e.getMessage(), e);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                // Picasso holds the target weakly, so the image view keeps it
                                // until the image arrives.
                                ivAdIcon.setTag(this);
                            }
                        });
            }

            // The title joins the ad name, key and type with single spaces.
            tvAdTitle.setText(items.get(position).getAdName() + " " + items.get(position).getAdKey() + " " + items.get(position).getAdType());
            tvAdSubName.setText(items.get(position).getAdSubName());

            RelativeLayout rlInterstitial = view.findViewById(R.id.rl_interstitial);
            rlInterstitial.setOnClickListener(view1 -> {
                // Unlike the list rows, these pages pass true to checkDoubleClick.
                if (Common.hasRequiredActivities(context)
                        && !Common.mainActivity.checkDoubleClick(true)) {
                    Intent intent = new Intent();
                    intent.setClassName(context, AdItemDetailActivity.class.getName());
                    // position is captured when the page is created, so the click opens the item
                    // that was at that index then.
                    intent.putExtra("selected_ad_item", items.get(position));
                    context.startActivity(intent);
                }
            });

            // Each created page adds a listener, kept as the page's tag and removed in destroyItem.
            // Every such listener writes scroll position + 1 into its own page's counter, so
            // position 0 shows "1".
            ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int selectedPosition) {
                    // nothing
                }

                @Override
                public void onPageScrolled(int scrollPosition, float positionOffset, int positionOffsetPixels) {
                    PointLog.logDebug("position:" + scrollPosition);

                    tvCurrentPageNum.setText(String.valueOf(scrollPosition + 1));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // nothing
                }
            };
            // The page root's tag holds the listener, while the image view's tag holds the image
            // target, so the two tags do not clash.
            view.setTag(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);

            container.addView(view, 0);
        } catch (Exception e) {
            // On failure the error is logged, and the partly built view, or null if inflation
            // failed, is still returned.
            PointLog.logException("error=" + e.getMessage(), e);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        // The listener is looked up from the tag set in instantiateItem, so each destroyed page
        // unregisters exactly the listener it added.
        viewPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) ((View) view).getTag());
    }
}
