package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.consts.OFFERWALL_DISPLAY_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.REQUEST_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.RESPONSE_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;
import kr.co.cyvevia.sdk.offerwall.core.models.JsonResult;
import kr.co.cyvevia.sdk.offerwall.core.models.PointClickViewModel;
import kr.co.cyvevia.sdk.offerwall.core.repositories.ApiRepository;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;
import kr.co.cyvevia.sdk.offerwall.ui.adapters.AdKindPagerAdapter;
import kr.co.cyvevia.sdk.offerwall.ui.adapters.InterstitialPagerAdapter;
import kr.co.cyvevia.sdk.offerwall.ui.dialogs.InfoPopupDialog;
import kr.co.cyvevia.sdk.offerwall.ui.dialogs.PrivacyPolicyDialog;

public class PointClickOfferwallMainActivity extends AppCompatActivity {

    /* Intent로 전달받은 변수들 */
    public String placementUid; // placement_uid에 대한 변수: 서비스 구분UID
    public String pickerUid; // picker_uid 대한 변수: 응모 필수파라미터 충성 유저 구분 UID
    public boolean test; // is_test 대한 변수:테스트 서비스 여부
    public boolean adTypeTabVisible; // is_ad_type_tab_visible 대한 변수:[전체][CPE][CPA]

    public String mainTitle; // main_title에 대한 변수:타이틀의 문자열
    public boolean splashScreenEnabled; // mediaSplashScreen에 대한 변수: 스플래시 화면 표시 여부

    public static boolean debuggable = true;
    /** Offerwall 화면에 보여질 광고 리스트에 대한 Layout Display Type */
    public OFFERWALL_DISPLAY_KIND offerwallDisplayType;

    /* Offerwall Main Activity에서 BindView로 처리하는 변수를 정의함*/
    public Unbinder unbinder;
    @BindView(R.id.tlAdType) public TabLayout tlAdType;
    @BindView(R.id.vpAdList) public ViewPager vpAdList;

    @BindView(R.id.vpAdListInterstitial) public ViewPager vpAdListInterstitial;
    @BindView(R.id.toolbarActionMainTitle) public Toolbar toolbarActionMainTitle;
    @BindView(R.id.tvActionBarMainTitle) public TextView tvActionBarMainTitle;
    @BindView(R.id.tvTotalAvailableRewardPointValue) public TextView tvTotalAvailableRewardPointValue;
    @BindView(R.id.tvTotalAvailableRewardPointUnit) public TextView tvTotalAvailableRewardPointUnit;
    @BindView(R.id.tvErrorMessage) public TextView tvErrorMessage;
    @BindView(R.id.rlTabArea) public RelativeLayout rlTabArea;
    @BindView(R.id.rlFullscreenArea) public RelativeLayout rlFullscreenArea;
    @BindView(R.id.btnMoveToMore) public ImageButton btnMoveToMore;

    /* CARD_TYPE, BANNER_TYPE에서 사용하는 PagerAdapter, InterstitialType에서 사용하는 PagerAdapter는 각각 설정함*/
    public AdKindPagerAdapter pagerAdapter;
    public InterstitialPagerAdapter interstitialAdapter;

    /* 리워드 포인트 계산용 객체*/
    public final DecimalFormat decimalFormat = new DecimalFormat("#,###"); // 콤마를 붙여주기 위한 객체

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointclick_offerwall_main);

        // Main Activity 처리를 위한 정보를 Intent로부터 받아온다.
        this.placementUid = getIntent().getStringExtra("placement_uid"); // placement_uid
        this.pickerUid = getIntent().getStringExtra("picker_uid"); // picker_uid
        this.test = getIntent().getBooleanExtra("is_test", false); // is_test
        this.mainTitle = getIntent().getStringExtra("main_title"); // main_title
        this.adTypeTabVisible = getIntent().getBooleanExtra("is_ad_type_tab_visible", true); // is_ad_type_tab_visible

        if(mainTitle == null) {
            mainTitle = "";
        }

        PointLog.logInfo(this.getClass().getName() + ":placement_uid=" + placementUid +
                                                ", picker_uid=" + pickerUid +
                                                ", main_title=" + mainTitle +
                                                ", is_ad_type_tab_visible=" + adTypeTabVisible);

        // Common must be initialised before showPrivacyPolicyIfNotAgreed, which reads Common.prefs
        // and Common.context.
        Common.init(this, this.test); // Common 객체가 이제 생성되었으므로, 여기서 Context 등의 공용변수를 set해줄 수 있다.
        // Static helpers such as showAdJoinConfirmed and updateAdItemListView reach this activity
        // through this field.
        Common.mainActivity = this; // 현 액티비티를 Common 클래스에서 공용으로 활용할 수 있도록, Activity 변수를 static 으로 관리한다.

        // Set debuggable when target apk was build for Debugging...
        debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Views are bound here, so no bound view may be touched before this line.
        this.unbinder = ButterKnife.bind(this);

        // With onlyView false, the dialog is opened for agreement rather than for viewing only. It
        // is posted to the UI thread, so it appears after onCreate returns.
        showPrivacyPolicyIfNotAgreed(false); // 개인정보 이용이 체크되어 있지 않다면, 보여준다
        this.tvActionBarMainTitle.setText(mainTitle); // mainTitle 을 설정한다.

        // 아래의 콜을 수행하지 않으면 Toolbar 설정이 되지 않는다..
        setSupportActionBar(toolbarActionMainTitle); // actionbar Toolbar setting

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        }

        setupMoreButton(); // 더보기 버튼을 설정한다

        // 매체정보 요청 Request: 매체의 정보를 가져오기 위한 용도로, 현재로는 offerwall display type을 가져올 때 필수적으로 작업이 이뤄져야 한다
        requestOfferwallDisplayType();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PointLog.logInfo("PointClick Offerwall service finished.");

        // 추가적으로, rxjava 에서 등록된 Observer 객체를 destroy 시켜줘야 한다.
        CompositeDisposable disposables = ApiRepository.getInstance().compositeDisposables;
        if(disposables != null && !disposables.isDisposed()) {
            // This stops events from being delivered to this activity after it has been destroyed.
            disposables.clear();  // do not send event after activity has been destroyed + clears all subscription
            PointLog.logInfo("All of Observer objects subscribed were disposed successfully.");
        }

        if(unbinder != null) {
            unbinder.unbind();
            PointLog.logInfo("ButterKnife unbinded successfully.");
        }
    }

    /**
     * 서버와 통신하여, 매체에 대한 정보를 가져와서, 스플래시 표시 여부와 offerwall display type을 set한다.
     */
    public final void requestOfferwallDisplayType() {
        try {
            // NewInstanceFactory keyed on this activity returns the same view model for every
            // request made while the activity lives.
            PointClickViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(PointClickViewModel.class);

            viewModel.getMediaInfo(REQUEST_KIND.BASIC_GET_MEDIA_INFO
                    , Common.getAppVersion()
                    , placementUid
            ).observe(this, responseResult -> {
                RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(responseResult.getResultCode());
                if(responseKind != null) {
                    switch (responseKind) {
                        case SUCCESS_200:
                            PointLog.logInfo(responseKind.getMediaInfoResponseUIMessage());

                            // A missing or non-"true" value parses as false, which turns the
                            // splash off.
                            this.splashScreenEnabled = Boolean.parseBoolean(responseResult.getMediaInfo().get("mediaSplashScreen") );
                            this.offerwallDisplayType = OFFERWALL_DISPLAY_KIND.getOfferwallLayoutDisplayKindByDescription(responseResult.getMediaInfo().get("mediaOfferwallType") );

                            showSplashIfDayChanged();
                            applyDisplayKind(offerwallDisplayType);
                            PointLog.logInfo(this.getClass().getName() + ":offerwall_display_type=" + offerwallDisplayType.getUiMsg());
                            break;

                        default:
                            PointLog.logError(responseKind.getMediaInfoResponseUIMessage() + " 에러코드:"+ responseResult.getResultCode() + "\n에러메시지:" + responseResult.getResultMessage());

                            // 오류가 발생한 경우, Offerwall Display Type 은 서버로부터 받지말고, Intent 로부터 받도록 하면 된다.
                            this.offerwallDisplayType = (OFFERWALL_DISPLAY_KIND) getIntent().getSerializableExtra("offerwall_display_type");
                            if (this.offerwallDisplayType == null) {
                                this.offerwallDisplayType = OFFERWALL_DISPLAY_KIND.DEFAULT;
                            }

                            showSplashIfDayChanged();
                            applyDisplayKind(offerwallDisplayType);
                            PointLog.logInfo(this.getClass().getName() + ":offerwall_display_type=" + offerwallDisplayType.getUiMsg());
                            break;
                    }
                }
            });
        } catch(Exception e) {
            PointLog.logError("Fail to requestOfferwallDisplayTypeToServer. Exception=" + Log.getStackTraceString(e));

            // 예외가 발생한 경우 Banner Mode 로 표시한다.
            this.offerwallDisplayType = OFFERWALL_DISPLAY_KIND.BANNER_MODE;
            showSplashIfDayChanged();
            applyDisplayKind(offerwallDisplayType);
        }
    }

    /* 사용자가 체크박스 처리를 하지 않았을 경우, 체크박스 팝업 다이얼로그를 보여주는 메소드. 다이얼로그를 보여준 경우 true를 반환한다 */
    public boolean showPrivacyPolicyIfNotAgreed(boolean onlyView) {
        // Returns true when the dialog has been scheduled, not when it has been shown. It returns
        // false once agreement is stored.
        if(Common.prefs.getBoolean(Common.context.getResources().getString(R.string.str_privacy_policy_agree), false) == false) {
            runOnUiThread(()-> {
                final Dialog privacyPolicyDialog = new PrivacyPolicyDialog(this, onlyView);
                privacyPolicyDialog.setCanceledOnTouchOutside(true);
                privacyPolicyDialog.setCancelable(true);
                privacyPolicyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                privacyPolicyDialog.show();
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offerdwall Display Type 을 적용하는 메소드
     */
    public final void applyDisplayKind(OFFERWALL_DISPLAY_KIND offerwallDisplayType) {
        switch(offerwallDisplayType) {
            case CARD_MODE:
            case BANNER_MODE:
                setupTabs();
                break;
            // In interstitial mode the tab area is hidden. The list is requested before the
            // adapter is attached, and the result arrives later through LiveData to fill the
            // adapter's items.
            case INTERSTITIAL_MODE:
                // Full screen type 으로 설정한다
                rlTabArea.setVisibility(View.GONE);
                rlFullscreenArea.setVisibility(View.VISIBLE);
                interstitialAdapter = new InterstitialPagerAdapter(this, vpAdListInterstitial);
                interstitialAdapter.items.clear();
                updateAdItemListView(PARAM_AD_KIND.ALL);
                vpAdListInterstitial.setAdapter(interstitialAdapter);
                break;
            // Any other kind falls back to card mode, and the field is updated so later code sees
            // the value actually used.
            default:
                this.offerwallDisplayType = OFFERWALL_DISPLAY_KIND.CARD_MODE;
                setupTabs();
                break;
        }
    }

    /**
     * Offerdwall Layout Type 을 세팅한다.
     * 레이아웃에 대한 세팅은 1. tab area 로 제공되는 Card 모드 방식(전체/CPE/CPA), 2.Interstitial로 제공되는 Full screen 방식
     */
    public final void setupTabs() {
        rlFullscreenArea.setVisibility(View.GONE);
        rlTabArea.setVisibility(View.VISIBLE);

        TabLayout.Tab tabMain = tlAdType.newTab().setText(PARAM_AD_KIND.ALL.getKindName()); // 전체 정보 탭
        tlAdType.addTab(tabMain);

        // With the type tabs turned off, a second "all" tab is still added and the strip is
        // hidden, so the pager adapter gets a count of 2 rather than 1.
        if(adTypeTabVisible) { // CPE, CPA 광고 정보 탭
            TabLayout.Tab tabParticipate = tlAdType.newTab().setText(PARAM_AD_KIND.PARTICIPATE.getKindName());
            TabLayout.Tab tabShopping = tlAdType.newTab().setText(PARAM_AD_KIND.SHOPPING.getKindName());

            tlAdType.addTab(tabParticipate);
            tlAdType.addTab(tabShopping);
            tlAdType.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tlAdType.addTab(tlAdType.newTab().setText(PARAM_AD_KIND.ALL.getKindName()));
            tlAdType.setVisibility(View.GONE);
        }

        // The adapter gets the tab count, so pages and tabs stay in step.
        pagerAdapter = new AdKindPagerAdapter(getSupportFragmentManager(), tlAdType.getTabCount(), offerwallDisplayType);
        vpAdList.setAdapter(pagerAdapter);
        // Paging updates the selected tab, and the tab listener below updates the page, which
        // keeps the two in sync both ways.
        vpAdList.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tlAdType));

        tlAdType.addOnTabSelectedListener(new OfferwallTabListener(this));
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu: this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);


        /* 도움말 정보 아이콘 설정 처리 */
        MenuItem menuItem0 = menu.getItem(0);
        // The information item is assumed to be the first item in the main menu.
        setupInformationMenuItem(menuItem0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button.
        int id = item.getItemId();
        // Up in the action bar closes the screen, the same as back.
        switch(id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 스플래시 설정에 따라, 접속한 날이 오늘이 아니면 스플래시 화면을 디스플레이 해준다.
     * 접속 날짜를 비교하기 위해, 마지막 접속한 일자를 SharedPreferences 로부터 가져와서 비교한다.
     */

    public final void showSplashIfDayChanged() { // Show splash screen if user visit once/day

        // When the media info turned splash off, or it was never set because the request failed,
        // this returns before reading any preference.
        if(!splashScreenEnabled) {
            return;
        }

        long accessTime = System.currentTimeMillis();
        // Pattern "yyyyMMdd" gives the whole date, for example "20261205" on 5 December 2026.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(accessTime);
        String todayDate = simpleDateFormat.format(date);

        // SharedPreferences 에 저장되어 있던 마지막 접속한 일자를 가져와서, 오늘 접속한 날과 비교한다.
        String savedDate = Common.prefs.getString(Common.context.getResources().getString(R.string.str_property_today_date), "0");
        int savedDateInt = Integer.parseInt(savedDate);
        int todayDateInt = Integer.parseInt(todayDate);

        // Any nonzero difference opens the splash. This method only reads the saved date and never
        // writes it.
        if(todayDateInt - savedDateInt != 0) { // 날짜가 다른 경우, 스플래시 액티비티를 보여준다. 같은 날 접속했다면 보여주지 않는다
            Intent splashIntent = new Intent(this, PointClickSplashActivity.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(splashIntent);
        }
    }


    /**
     * 광고 참여완료 확인 요청의 결과를 처리한다.
     * 이 과정은 실제로 사용자가 광고를 참여 후 돌아왔을 때, 이것을 서버로 전송해주기 위한 UI 및 로직 함수이다.
     */

    public static void handleAdJoinConfirmResult(String adKey, PointClickOfferwallMainActivity mainActivity, Context context, JsonResult confirmResult) {
        RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(confirmResult.getResultCode());

        if (responseKind != null) {
            switch (responseKind) {
                case SUCCESS_200:
                    PointLog.logDebug("success to process");

                    // 참여 완료된 광고를 로컬 DB에 기록한다
                    Common.database.insertJoinedAd(adKey);
                    break;
                case ERROR_999:
                    break;
                default:
                    mainActivity.showDialogMessage(context, responseKind.getConfirmResponseUIMessage());
                    PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + confirmResult.getResultCode() + "\n에러메시지:" + confirmResult.getResultMessage());
                    break;
            }
        }
    }

    /**
     * 광고 리스트 요청의 결과를 처리한다.
     */

    private void handleAdListResult(PARAM_AD_KIND paramAdKind, JsonResult listResult) {

        // A result code that maps to no known response kind is dropped without any message.
        RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(listResult.getResultCode());

        if (responseKind != null) {
            switch (responseKind) {
                case SUCCESS_200:
                        // 총 가능한 적립 포인트 값을 계산하는 용도로, 광고의 가능적립금 값을 총 합하여 표시해준다.
                    int sum = 0;
                    String unit = "";

                    // 받아온 광고가 있는 경우, 아직 없는 광고만 어댑터에 추가한다
                    if (listResult.getAdList() != null && !listResult.getAdList().isEmpty()) {

                        // 참여 가능한 광고가 존재하는 경우, 에러메시지가 존재한다면, 이를 안보이게 처리한다.
                        tvErrorMessage.setVisibility(View.GONE);

                        for(int i = 0; i < listResult.getAdList().size(); i++) {
                            // The unit is always taken from the first ad, so a single unit label
                            // is shown for the whole sum.
                            unit = listResult.getAdList().get(0).getRewardUnit();

                            AdItem adItem = listResult.getAdList().get(i);
                            boolean alreadyAdded = false;
                            // Ads are de-duplicated by ad key against what the interstitial
                            // adapter already holds, so repeated list results never add the same
                            // ad twice. In card or banner mode no interstitial adapter exists.
                            if(interstitialAdapter != null) {
                                Iterator<AdItem> iterator = interstitialAdapter.items.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().getAdKey().equals(adItem.getAdKey())) {
                                        alreadyAdded = true;
                                        break;
                                    }
                                }
                                if (!alreadyAdded) {
                                    interstitialAdapter.items.add(adItem);
                                }
                            }

                            // 적립 포인트 합계는 전체에 대한 데이터일 때만 계산한다
                            if(paramAdKind.equals(PARAM_AD_KIND.ALL)) {
                                // Each reward is parsed as a double and truncated toward zero
                                // before it is added, so "12.7" adds 12 and "3" adds 3. Rewards
                                // from other tabs are never summed.
                                sum += (int) Double.parseDouble(listResult.getAdList().get(i).getRewardView());
                            }
                        }
                    } else { // 받아온 데이터가 없다면, 어댑터의 광고를 비우고 오류 메시지를 보여준다
                        if(interstitialAdapter != null) {
                            // The null check is needed because in card or banner mode no
                            // interstitial adapter exists.
                            interstitialAdapter.items.clear();
                        }

                        String noAdListMessage = Common.context.getResources().getString(R.string.str_no_show_ad_list);
                        tvErrorMessage.setText(noAdListMessage);
                        tvErrorMessage.setVisibility(View.VISIBLE);
                    }

                    // The adapter is notified after both branches, so an empty result also
                    // refreshes the pager to show no items.
                    if(interstitialAdapter != null) {
                        interstitialAdapter.notifyDataSetChanged();
                    }

                    // 총 가능한 적립 포인트 표시
                    if(paramAdKind.equals(PARAM_AD_KIND.ALL)) { // 총 사용가능한 리워드 포인트에 대한 데이터는, "전체" 탭일 때만 보여준다
                        // The total is shown only for the "all" request, so a partial tab never
                        // overwrites the grand total.
                        animateRewardPoints(sum, unit);
                    }

                    PointLog.logDebug("sum : " + sum);

                    break;
                // ERROR_999 is ignored without a dialog or a log entry, here and in the other
                // result handlers.
                case ERROR_999:
                    break;
                default:
                    // 에러가 발생한 경우, 얼럿이 출력되도록 처리한다.
                    showDialogMessage(this, responseKind.getAdListResponseUIMessage());
                    PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + listResult.getResultCode() + "\n에러메시지:" + listResult.getResultMessage());
                    break;
            }
        }
    }

    /* 광고 참여 완료 상태를 서버로 업데이트 수행하도록 만든 메소드 */
    public static void showAdJoinConfirmed(Context activity, REQUEST_KIND requestKind, String pickerUid, String adKey) {
        // The static path uses the registered main activity as the view model owner and lifecycle
        // owner, so the confirmation callback stops once that activity is destroyed.
        PointClickOfferwallMainActivity mainActivity = Common.mainActivity;
        try {
            PointClickViewModel viewModel = new ViewModelProvider(mainActivity, new ViewModelProvider.NewInstanceFactory()).get(PointClickViewModel.class);
            viewModel.confirmAdJoin(requestKind
                    , Common.getAppVersion() // app version
                    , mainActivity.placementUid
                    , adKey
                    , Common.getGaid()
                    , pickerUid
                    , Common.getLocalIpAddress()).observe(mainActivity, (JsonResult confirmResult)-> {
                handleAdJoinConfirmResult(adKey, mainActivity, activity, confirmResult);
            });
        } catch(Exception e) {
            PointLog.logError("Fail to showAdJoinConfirmed. Exception=" + Log.getStackTraceString(e));
        }
    }

    /* 광고 참여 상태를 서버에 요청 처리하고, 이에 대한 결과를 처리하도록 만들어진 메소드 */
    public void showAdJoinPage(Context activity, LifecycleOwner lifecycleOwner, REQUEST_KIND requestKind, String pickerUid, String adKey) {
        try {
            PointClickViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(PointClickViewModel.class);
            viewModel.checkAdJoin(requestKind
                            , Common.getAppVersion()
                            , placementUid
                            , adKey
                            , Common.getGaid()
                            , pickerUid
                            , Common.getLocalIpAddress()
                            , "AUTO").observe(lifecycleOwner, (JsonResult checkAdJoinResult)-> {
                RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(checkAdJoinResult.getResultCode());
                if(responseKind != null) {
                    switch(responseKind) {
                        case SUCCESS_200:
                            PointLog.logDebug("success to process : market_url=" + checkAdJoinResult.getLandingUrl());

                            // 랜딩 URL로 이동해준다
                            if (checkAdJoinResult.getLandingUrl().trim().equals("") == false) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(checkAdJoinResult.getLandingUrl()));
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(browserIntent);
                            }
                            break;
                        case ERROR_999:
                            break;
                        case ERROR_450:

                            // On ERROR_450 the detail screen is moved back to the not-joined state
                            // before the message is shown.
                            if (activity instanceof AdItemDetailActivity) {
                                ((AdItemDetailActivity)activity).setJoinedState(false);
                            }

                            // A non-empty server message takes priority. Only the default-message
                            // branch logs an error.
                            if(checkAdJoinResult.getResultMessage() != null && checkAdJoinResult.getResultMessage().equals("") == false) {
                                showDialogMessage(activity, checkAdJoinResult.getResultMessage());
                            } else {
                                showDialogMessage(activity, responseKind.getCheckResponseUIMessage());
                                PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + checkAdJoinResult.getResultCode() + "\n에러메시지:" + checkAdJoinResult.getResultMessage());
                            }
                            break;
                        default:

                            if(checkAdJoinResult.getResultMessage() != null && checkAdJoinResult.getResultMessage().equals("") == false) {
                                showDialogMessage(activity, checkAdJoinResult.getResultMessage());
                            } else {
                                showDialogMessage(activity, responseKind.getCheckResponseUIMessage());
                                PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + checkAdJoinResult.getResultCode() + "\n에러메시지:" + checkAdJoinResult.getResultMessage());
                            }
                            break;
                    }
                } else {
                    // An unknown response code shows a dialog only when the server sent a message.
                    if(checkAdJoinResult.getResultMessage() != null && checkAdJoinResult.getResultMessage().equals("") == false) {
                        showDialogMessage(activity, checkAdJoinResult.getResultMessage());
                        PointLog.logError(checkAdJoinResult.getResultMessage() + " 에러코드:" + checkAdJoinResult.getResultCode() + "\n에러메시지:" + checkAdJoinResult.getResultMessage());
                    }
                }
            });
        } catch(Exception e) {
            PointLog.logError("Fail to showAdJoinPage. Exception=" + Log.getStackTraceString(e));
        }
    }

    /* 광고 리스트를 업데이트 처리하는 메소드 */
    public void updateAdItemListView(PARAM_AD_KIND paramAdKind) {
        try {
            REQUEST_KIND requestKind = null;
            // Each ad kind maps to its own list request.
            switch(paramAdKind) {
                case ALL:requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_ALL; break;
                case PARTICIPATE:requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_PARTICIPATE; break;
                case SHOPPING:requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_SHOPPING; break;
                case CPI:requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_CPI; break;
                case CPE:requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_CPE; break;
                case CPA:requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_CPA; break;
            }

            PointClickViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(
                    PointClickViewModel.class);
            viewModel.getAdList(requestKind
                            , Common.getAppVersion()
                            , Common.mainActivity.placementUid
                            , Common.getGaid()
                            , Common.mainActivity.pickerUid
                            , Common.getLocalIpAddress()).observe(this, (JsonResult listResult)-> {
                handleAdListResult(paramAdKind, listResult);
            });
        } catch(Exception e) {
            PointLog.logError("Fail to updateAdItemListView. Exception=" + Log.getStackTraceString(e));
        }
    }

    /**
     *  새로 불러온 리워드 기준으로 숫자를 반환하는 처리를 하도록 만들어진 메소드이다. 자연스러운 효과를 제공하기 위해
     *  0 부터 숫자를 카운팅하는 작업을 의미한다. 가능한 적립 포인트를 계산하는 메소드이다.
     **/

    public void animateRewardPoints(long rewardPoint, String rewardUnit) {

        // The splash screen, if it is open, gets the final total at once, without the animation.
        if(Common.splashActivity != null) {
            Common.splashActivity.updateRewardPoint(rewardPoint, rewardUnit);
        }

        // The animation counts from 0 up to the reward over 1000 ms. Float values are truncated to
        // long on each frame, so the last frame shows the exact total only when it fits a float
        // exactly.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, rewardPoint).setDuration(1000);
        valueAnimator.addUpdateListener((ValueAnimator animation)-> {
            long animatedCountValue = (long) ((float) animation.getAnimatedValue());
            // The view may already be unbound after onDestroy while the animation is still
            // running, so the text is set only while it is bound.
            if(tvTotalAvailableRewardPointValue != null) {
                tvTotalAvailableRewardPointValue.setText(decimalFormat.format(animatedCountValue));
                tvTotalAvailableRewardPointUnit.setText(rewardUnit);
            }
        });
        valueAnimator.start();
    }

    /* 팝업 다이얼로그를 보여주기 위한 메소드. 적어도 Main Activity 까지 context를 타고왔을 때는 이 메소드를 사용하도록 만든다 */
    public void showDialogMessage(Context activity, String dialogMessage) {
        runOnUiThread(() -> {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog));
                // The dialog cannot be dismissed except with the confirm button, which only closes
                // it.
                builder.setCancelable(false);
                builder.setMessage(dialogMessage);
                builder.setPositiveButton("확인", (DialogInterface dialog, int which)-> {
                });
                builder.show();
            } catch(Exception e) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PointClickOfferwallMainActivity.this, android.R.style.Theme_DeviceDefault_Dialog));
                    builder.setCancelable(false);
                    builder.setMessage(dialogMessage);
                    builder.setPositiveButton("확인", (DialogInterface dialog, int which)-> {
                    });
                    builder.show();
                } catch(Exception ex) {
                    if(Common.itemDetailActivity != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Common.itemDetailActivity, android.R.style.Theme_DeviceDefault_Dialog));
                        builder.setCancelable(false);
                        builder.setMessage(dialogMessage);
                        builder.setPositiveButton("확인", (DialogInterface dialog, int which)-> {
                        });
                        builder.show();
                    }
                }
            }
        });
    }

    /* Information 메뉴 아이템을 설정하는 메소드 */
    public final void setupInformationMenuItem(MenuItem informationItem) {
        informationItem.setOnMenuItemClickListener((MenuItem item) -> {
            String infoMessage = getApplicationContext().getResources().getString(R.string.str_action_information);
            showInformationDialog(infoMessage);
            return true;
        });
    }

    /* 도움말 정보 팝업 다이얼로그를 보여주기 위한 메소드 */
    public final void showInformationDialog(String informationMessage) {
        runOnUiThread(() -> {
            final Dialog infoPopupDialog = new InfoPopupDialog(this, informationMessage);
            infoPopupDialog.setCanceledOnTouchOutside(true);
            infoPopupDialog.setCancelable(true);
            infoPopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            infoPopupDialog.show();
        });
    }

    // 더보기 버튼 처리하는 메소드
    public final void setupMoreButton() {
        btnMoveToMore.setOnClickListener((View view) -> {
            Intent intent = new Intent();
            // The more screen is started by class name against the application context.
            intent.setClassName(getApplicationContext(), ActionMoreActivity.class.getName());
            startActivity(intent);
        });
    }

    /* True for a tap that opens an ad's detail within 1 s of the last accepted one (the tap is ignored); list rows pass false, interstitial pages true */
    public long lastAdClickTime = 0;

    public boolean checkDoubleClick(boolean isInterstitial) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (lastAdClickTime != 0 && now - lastAdClickTime < 1000) {
            return true;
        }
        lastAdClickTime = now;
        return false;
    }
}
