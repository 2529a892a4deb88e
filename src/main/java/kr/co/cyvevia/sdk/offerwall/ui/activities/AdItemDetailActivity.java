/*
 * onCreate reads the ad from the intent, fills in the title, description and reward, loads an
 * image through Picasso and asks the view model whether the ad was already rewarded. Together,
 * joined and rewarded decide whether returning to the screen sends a join confirmation. Placement
 * and picker ids come from Common.mainActivity, so that screen must already be set.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DecimalFormat;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_ACTION_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_OS_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.REQUEST_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;
import kr.co.cyvevia.sdk.offerwall.core.models.PointClickViewModel;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

/**
 * One ad (extra "selected_ad_item") and its join: the join button asks the server for the landing page
 * (PointClickOfferwallMainActivity.showAdJoinPage), and coming back from it reports the join
 * (showAdJoinConfirmed). An ad the server already rewarded opens in the joined state.
 */
public class AdItemDetailActivity extends AppCompatActivity {
    public AdItem adItem;
    public ImageView ivAdIcon;
    public Button btnJoinAd;
    /**
     * True from the join tap or a rewarded answer onward; it drives the button's text and enabled
     * state.
     */
    public boolean joined;
    /**
     * Set only by a rewarded check answer. Once set, it stops onRestart from sending
     * confirmations.
     */
    public boolean rewarded;
    /** Picasso keeps its targets weakly. */
    public Target iconTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_item_detail);
        Common.itemDetailActivity = this;

        adItem = (AdItem) getIntent().getSerializableExtra("selected_ad_item");
        ivAdIcon = findViewById(R.id.iv_ad_icon);
        btnJoinAd = findViewById(R.id.btn_join_ad);
        ((TextView) findViewById(R.id.tv_ad_title)).setText(adItem.getAdName());
        ((TextView) findViewById(R.id.tv_ad_description)).setText(adItem.getAdDescription());
        ((TextView) findViewById(R.id.tv_join_ad_profit)).setText(
                new DecimalFormat("#,###").format(Long.parseLong(adItem.getRewardView())) + " " + adItem.getRewardUnit());

        // The detail image as it is, else the icon drawn into the ad's card template.
        String detailImg = adItem.getCreativeDetailImg();
        String icon = adItem.getCreativeIcon();
        // The detail image is preferred. The icon, fetched at 90x90, is used only without a detail
        // image; with neither, the image view stays as laid out.
        if (detailImg != null && !detailImg.isEmpty()) {
            iconTarget = new AdItemIconTarget(this);
            Picasso.get().load(detailImg).into(iconTarget);
        } else if (icon != null && !icon.isEmpty()) {
            iconTarget = new AdItemCardIconTarget(this);
            Picasso.get().load(icon).resize(90, 90).into(iconTarget);
        }

        // The screen starts in the unjoined state until the server's reward check, which may
        // switch it.
        setJoinedState(false);
        btnJoinAd.setOnClickListener(v -> joinAd());

        new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(PointClickViewModel.class)
                .checkIfRewarded(REQUEST_KIND.BASIC_CHECK_IF_REWARDED, Common.getAppVersion(),
                        Common.mainActivity.placementUid, Common.mainActivity.pickerUid, Common.getGaid(), adItem.getAdKey())
                .observe(this, result -> {
                    // Only a 200 answer saying the ad is rewarded changes the state; any other
                    // answer leaves the button as it is.
                    if (result.getResultCode() == 200 && result.isRewarded()) {
                        rewarded = true;
                        setJoinedState(true);
                    }
                });
    }

    public void joinAd() {
        // The button is disabled before the request goes out, so a second tap cannot start another
        // join.
        setJoinedState(true);
        Common.mainActivity.showAdJoinPage(this, this, requestKind(PARAM_ACTION_KIND.CHECK_ACTION),
                Common.mainActivity.pickerUid, adItem.getAdKey());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back from the landing page of a join that is not rewarded yet.
        if (joined && !rewarded) {
            // This runs on every return from a stopped state while the ad is joined and not
            // rewarded, so leaving and coming back sends the confirmation again.
            PointClickOfferwallMainActivity.showAdJoinConfirmed(this, requestKind(PARAM_ACTION_KIND.CONFIRM_ACTION),
                    Common.mainActivity.pickerUid, adItem.getAdKey());
        }
    }

    public void setJoinedState(boolean joined) {
        this.joined = joined;
        btnJoinAd.setText(joined ? R.string.str_joined_ad : R.string.str_join_ad);
        btnJoinAd.setEnabled(!joined);
    }

    private REQUEST_KIND requestKind(PARAM_ACTION_KIND action) {
        // Combines the ad's type name, Android as the OS and the action: CHECK_ACTION when
        // joining, CONFIRM_ACTION when confirming.
        return REQUEST_KIND.getRequestKind(PARAM_AD_KIND.getAdKindByKindName(adItem.getAdType()), PARAM_OS_KIND.AOS, action);
    }
}
