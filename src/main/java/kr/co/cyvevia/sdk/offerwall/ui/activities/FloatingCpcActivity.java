/*
 * A floating ad screen that shows one randomly chosen CPC ad in a sliding-up panel, with a button
 * to open the offerwall. onCreate reads placement settings from the Intent and closes at once if
 * there is no network. Otherwise it binds the views, styles the reward button, wires the click and
 * panel listeners, initialises Common and requests the ad list through PointClickViewModel. The
 * chosen ad is put into FloatingCPCModel's LiveData, whose observer fills the views, stores adKey
 * for the click handlers and reports a view hit. Clicking the ad sends a join check and opens the
 * returned landing URL, and dragging the panel down to collapsed closes the activity.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.PointClickAd;
import kr.co.cyvevia.sdk.offerwall.core.consts.BUTTON_TEMPLATE;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_ACTION_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_OS_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.REQUEST_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.RESPONSE_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;
import kr.co.cyvevia.sdk.offerwall.core.models.FloatingCPCModel;
import kr.co.cyvevia.sdk.offerwall.core.models.PointClickViewModel;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

public class FloatingCpcActivity extends AppCompatActivity {

    /**
     * Holds the selected ad as LiveData, and its observer drives showAdItem, so setting a value
     * here is what puts an ad on screen.
     */
    public FloatingCPCModel floatingModel;
    /**
     * Performs the ad list, join-check and view-hit requests, each answered through a LiveData
     * observed with this activity as owner.
     */
    public PointClickViewModel viewModel;

    public SlidingUpPanelLayout slidingPanel;

    public ConstraintLayout backLayout;
    public RoundedImageView bannerImage;
    public RoundedImageView iconImage;
    public Button pointButton;
    public TextView titleView;
    public Button offerwallButton;

    /**
     * Stays null until showAdItem runs, and the click listener ignores taps while it is null.
     */
    public String adKey;           // 광고 adKey
    public String mainTitle;       // 오퍼월 타이틀
    public String placementUid;    // 앱별 배치아이디
    public String pickerUid;

    public int buttonTemplate;     // 버튼 템플릿

    public boolean isTest;         // 테스트 여부

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_cpc);

        //--------------------------------------------------------------------------------------------//
        // Intent Data Load
        placementUid = getIntent().getStringExtra("placement_uid");
        pickerUid = getIntent().getStringExtra("picker_uid");
        mainTitle = getIntent().getStringExtra("main_title");
        buttonTemplate = getIntent().getIntExtra("btn_template", 0);
        isTest = getIntent().getBooleanExtra("is_test", false);

        if (mainTitle == null) {
            mainTitle = "";
        }

        //--------------------------------------------------------------------------------------------//
        // NETWORK CONNECTION CHECK
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            finish();
            Toast.makeText(this, "네트워크에 연결할 수 없습니다. 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
            // Returning here matters because the views and view models below are never set up, so
            // nothing after this point may run on a finished activity.
            return;
        }

        // View Model 생성
        floatingModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(FloatingCPCModel.class);
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(PointClickViewModel.class);

        // Layout Add
        slidingPanel = findViewById(R.id.main_frame);
        backLayout = findViewById(R.id.back_layout);
        bannerImage = findViewById(R.id.riv_ad_main_banner);
        iconImage = findViewById(R.id.riv_ad_icon);
        pointButton = findViewById(R.id.btn_ad_point);
        titleView = findViewById(R.id.tv_ad_title);
        offerwallButton = findViewById(R.id.btn_show_offerwall);

        // The extra defaults to 0 when absent, and 0 or any value not matched here falls to the
        // primary style.
        switch (buttonTemplate) {
            case BUTTON_TEMPLATE.FLOATING_BTN_PINK:
                pointButton.setBackgroundResource(R.drawable.round_button_pink);
                break;

            case BUTTON_TEMPLATE.FLOATING_BTN_ORANGE:
                pointButton.setBackgroundResource(R.drawable.round_button_orange);
                break;

            case BUTTON_TEMPLATE.FLOATING_BTN_LIGHT_GREEN:
                pointButton.setBackgroundResource(R.drawable.round_button_light_green);
                break;

            case BUTTON_TEMPLATE.FLOATING_BTN_PURPLE:
                pointButton.setBackgroundResource(R.drawable.round_button_purple);
                break;

            default:
                pointButton.setBackgroundResource(R.drawable.round_button_primary);
        }

        // Must come after the findViewById calls above, since every listener is attached to one of
        // those views.
        setupClickListeners();

        // Called before loadAdList, whose requests read the app version, GAID and local IP from
        // Common.
        Common.init(this, isTest);

        // AdItem Load
        loadAdList();
    }


    public final void setupClickListeners() {
        // 광고 참여하기
        View.OnClickListener clickListener = (v) -> {
            // Reads the field at click time rather than capturing it when the listener is built,
            // so the same listener works once showAdItem later sets the key.
            String adKey = this.adKey;
            if (adKey != null) {
                joinAd(adKey);
            }
        };
        bannerImage.setOnClickListener(clickListener);
        pointButton.setOnClickListener(clickListener);

        // 뒤로가기
        backLayout.setOnClickListener((v) -> {
            hidePanel();
        });

        // 오퍼월 보기
        offerwallButton.setOnClickListener((v) -> {
            PointClickAd.showOfferwall(this, mainTitle, BUTTON_TEMPLATE.OFFERWALL_BTN_PRIMARY);
            hidePanel();
        });

        // 슬라이딩 패널
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                PointLog.logDebug("prevState[" + previousState.name() + "], newState[" + newState + "]");
                // Only a drag that ends collapsed closes the activity, so the user swiping the
                // panel down dismisses it.
                if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    finish();
                }
            }
        });
    }

    public void joinAd(String adKey) {
        try {

            // The request kind is derived from the ad kind, OS kind and action together, here a
            // CPC join check on Android.
            REQUEST_KIND requestKind = REQUEST_KIND.getRequestKind(PARAM_AD_KIND.CPC, PARAM_OS_KIND.AOS, PARAM_ACTION_KIND.CHECK_ACTION);
            viewModel.checkAdJoin(requestKind, Common.getAppVersionName(),
                    placementUid,
                    adKey,
                    Common.getGaid(),
                    pickerUid,
                    Common.getLocalIpAddress(),
                    "AUTO").observe(this, (response) -> {

                // A result code with no known kind is dropped, and any kind other than SUCCESS_200
                // gets no handling here.
                RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(response.getResultCode());
                if (responseKind == null) return;
                switch (responseKind) {
                    case SUCCESS_200:
                        PointLog.logDebug("success to process : market_url=" + response.getLandingUrl());
                        // A blank landing URL leaves the panel open and launches nothing.
                        if (!response.getLandingUrl().trim().equals("")) {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getLandingUrl()));
                            // Opens the URL with whatever app handles ACTION_VIEW, in a new task
                            // separate from this activity.
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(browserIntent);
                            // Collapses the panel after launching so the floating ad is out of the
                            // way when the user returns.
                            hidePanel();
                        }
                        break;
                }
            });
        } catch (Exception e) {
            PointLog.logError("Fail to showAdJoinPage. Exception=" + Log.getStackTraceString(e));
        }
    }

    // AD 상품 리스트 불러오기
    public final void loadAdList() {

        try {
            // Registered before the list request so that the setValue below reaches showAdItem.
            floatingModel.getAdItem().observe(this, (adItem) -> {
                showAdItem(adItem);
            });

            viewModel.getAdList(REQUEST_KIND.BASIC_GET_LIST_ANY_CPC, Common.getAppVersionName(),
                    placementUid, Common.getGaid(), pickerUid,
                    Common.getLocalIpAddress()).observe(this, (response) -> {

                PointLog.logDebug("Floating CPC AD List :: " + response);

                RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(response.getResultCode());
                if (responseKind == null) return;
                switch (responseKind) {
                    case SUCCESS_200:
                        // Only ads with a non-empty list image are eligible, because that image
                        // fills the banner view.
                        if (response.getAdList() != null && !response.getAdList().isEmpty()) {
                            List<AdItem> items = new ArrayList<>();
                            for (AdItem item : response.getAdList()) {
                                if (item.getCreativeListImg() != null
                                        && !item.getCreativeListImg().isEmpty()) {
                                    items.add(item);
                                }
                            }

                            if (items.size() > 0) {
                                Random rd = new Random();
                                // nextInt is bounded by the filtered count, so with 3 eligible ads
                                // the index is 0, 1 or 2.
                                int selectIndex = rd.nextInt(items.size());
                                floatingModel.getAdItem().setValue(items.get(selectIndex));
                                PointLog.logDebug("Floating CPC Ad List Size : " + items.size());
                                PointLog.logDebug("Floating CPC Ad selectIndex : " + selectIndex);
                                // Returning skips the finish call below; every other path through
                                // SUCCESS_200 and every other response kind ends the activity.
                                return;
                            } else {
                                PointLog.logDebug("Floating CPC Ad List Size 0 ??? ");
                            }
                        }
                }
                // 표시할 광고가 없으면 종료
                finish();
            });

        } catch (Exception e) {
            PointLog.logError("Fail to Floating CPC AD. Exception=" + e.getMessage());
            // A failure while starting the requests also closes the activity, since there would be
            // nothing to show.
            finish();
        }
    }

    /**
     * Runs on every value posted to the ad LiveData, which loadAdList sets once per successful
     * list response.
     */
    private void showAdItem(AdItem item) {
        PointLog.logDebug("Floating CPC Ad Name : " + item.getAdName());
        PointLog.logDebug("Floating CPC Ad Icon : " + item.getCreativeIcon());
        PointLog.logDebug("Floating CPC List Image : " + item.getCreativeListImg());
        PointLog.logDebug("Floating CPC Reward : " + item.getRewardView());
        PointLog.logDebug("Floating CPC Status : " + item.getRewardStatus());

        // 광고이미지 데이터 바인딩
        Picasso.get().load(item.getCreativeListImg()).into(bannerImage);
        // 광고아이콘 데이터 바인딩
        Picasso.get().load(item.getCreativeIcon()).into(iconImage);
        // 광고명 설정
        titleView.setText(item.getAdName());
        // 광고리워드 설정
        pointButton.setText("+ " + item.getRewardView() + " " + item.getRewardUnit() + " 받기");

        // Setting the key is what makes banner and button clicks start joinAd.
        adKey = item.getAdKey();

        // 일정주기 타이머
        final Timer timer = new Timer();
        // PanelAnchorTask first runs after 500 ms and then every 5 s, and it is handed the timer
        // so it can reach the same schedule.
        timer.schedule(new PanelAnchorTask(this, timer), 500, 5000);

        // Called after the ad LiveData has its value, which recordViewHits reads for the ad key.
        recordViewHits();
    }

    /**
     * Creates a fresh Timer on each call, so repeated calls each schedule their own collapse.
     */
    public final void hidePanel() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's thread may not touch the views, so the panel is collapsed on the
                // main thread.
                runOnUiThread(() -> slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
                // Cancelling inside the first run makes the 5 s period irrelevant, so the collapse
                // happens once, 500 ms after the call.
                timer.cancel();
            }
        },500, 5000);
    }

    public final void recordViewHits() {
        // View Hit Event Send
        try {
            // Depends on the ad LiveData already holding a value, as it does when called from
            // showAdItem; a null value throws and ends up in the catch below.
            String adKey = floatingModel.getAdItem().getValue().getAdKey();
            viewModel.countViewHits(REQUEST_KIND.BASIC_COUNT_VIEW_HITS, Common.getAppVersionName(),
                    placementUid, adKey, Common.getGaid(), pickerUid,
                    Common.getLocalIpAddress()).observe(this, (response) -> {

                RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(response.getResultCode());
                if (responseKind == null) return;

                // Success is logged as info, and any other known kind is logged as an error with
                // the raw result code and message.
                switch (responseKind) {
                    case SUCCESS_200:
                        PointLog.logInfo(responseKind.getCountViewHitsResponseUIMessage());
                        break;

                    default:
                        PointLog.logError(responseKind.getCountViewHitsResponseUIMessage() + " 에러코드:" + response.getResultCode() + "\n에러메시지:" + response.getResultMessage());
                }
            });
        } catch (Exception e) {
            PointLog.logError("Fail to requestViewHits. Exception=" + Log.getStackTraceString(e));
        }
    }
}
