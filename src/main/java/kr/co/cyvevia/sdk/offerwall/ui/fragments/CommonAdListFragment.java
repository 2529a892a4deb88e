/*
 * Displays one list of offerwall ads, or the join history, in a RecyclerView with pull-to-refresh,
 * a back-to-top button and scroll position kept across pauses. newInstance stores the display kind
 * and ad kind as arguments, onCreate reads them back, and onCreateView binds the views. Every
 * onStart and every refresh runs reloadAdList, which rebuilds the layout manager and adapter and
 * then calls requestAdList. That method asks the activity-shared view model for data and routes
 * each result to handleAdListResponse or handleHistoryResponse, which fill the adapter. onPause
 * saves the scroll position that a successful ad-list load restores.
 */
package kr.co.cyvevia.sdk.offerwall.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.consts.OFFERWALL_DISPLAY_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.REQUEST_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.RESPONSE_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.JsonResult;
import kr.co.cyvevia.sdk.offerwall.core.models.PointClickViewModel;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;
import kr.co.cyvevia.sdk.offerwall.ui.activities.ActionMoreActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallMainActivity;
import kr.co.cyvevia.sdk.offerwall.ui.adapters.AdItemListAdapter;

public class CommonAdListFragment extends Fragment {
    /**
     * Both activities are read from Common when the fragment object is built, so
     * Common.mainActivity must already be set by then; the request and response code uses it with
     * no null check.
     */
    public final PointClickOfferwallMainActivity mainActivity = Common.mainActivity;
    public final ActionMoreActivity actionMoreActivity = Common.moreActivity;

    // ButterKnife
    public Unbinder unbinder;

    @BindView(R.id.rv_offerwall_ad_list)
    public RecyclerView recyclerView;

    @BindView(R.id.tv_error_message)
    public TextView tvErrorMessage;

    @BindView(R.id.swprl_refresh_offerwall_ad_list)
    public SwipeRefreshLayout swprlRefreshOfferwallAdList;

    /**
     * Replaced by a new instance on every reload, together with adapter; both stay null until the
     * first onStart.
     */
    public GridLayoutManager layoutManager;
    public AdItemListAdapter adapter;

    public OFFERWALL_DISPLAY_KIND displayKind; // 광고 보여주는 UI 형태
    public PARAM_AD_KIND adKind; // 참여 가능, 쇼핑 등 광고 구분

    // ui
    public int firstVisiblePosition, scrollOffset;

    @BindView(R.id.fab_back_to_top)
    public FloatingActionButton fabBackToTop;

    public CommonAdListFragment() {
    }

    public static CommonAdListFragment newInstance(OFFERWALL_DISPLAY_KIND displayKind, PARAM_AD_KIND adKind) {
        CommonAdListFragment fragment = new CommonAdListFragment();
        // The capacity 2 matches the two arguments put below, and the keys must match those read
        // back in onCreate.
        Bundle args = new Bundle(2); // update when add more arguments
        args.putSerializable("OFFERWALL_DISPLAY_KIND", displayKind);
        args.putSerializable("PARAM_AD_KIND", adKind);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each step is null-checked because this can run before the first reload, when nothing has
     * been created yet.
     */
    public void clearAdList() {
        if (layoutManager != null) {
            layoutManager.removeAllViews();
        }
        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }
        if (adapter != null) {
            // The count is taken before the items are cleared.
            int removedCount = adapter.items.size();
            adapter.items.clear();
            adapter.notifyItemRangeRemoved(0, removedCount);
        }
    }

    /**
     * Always starts from an empty list and a fresh one-column GridLayoutManager and adapter, so
     * items from earlier responses are dropped, not merged. The displayKind argument goes only to
     * the adapter; requestAdList picks its request from the displayKind field.
     */
    public void reloadAdList(OFFERWALL_DISPLAY_KIND displayKind, PARAM_AD_KIND adKind) {
        clearAdList();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AdItemListAdapter();
        adapter.displayKind = displayKind;
        recyclerView.setAdapter(adapter);

        recyclerView.setNestedScrollingEnabled(false);

        requestAdList(adKind);
    }

    /**
     * Card and banner modes share one mapping from ad kind to request kind. History mode ignores
     * adKind and always requests BASIC_HISTORY_LIST. Any other display kind sends no request. A
     * null displayKind makes the switch throw NullPointerException, which the catch below logs.
     */
    public void requestAdList(PARAM_AD_KIND adKind) {
        try {
            REQUEST_KIND requestKind;
            switch (displayKind) {
                case CARD_MODE:
                case BANNER_MODE:
                    switch (adKind) {
                        case ALL:
                            requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_ALL;
                            break;
                        case PARTICIPATE:
                            requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_PARTICIPATE;
                            break;
                        case SHOPPING:
                            requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_SHOPPING;
                            break;
                        case CPI:
                            requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_CPI;
                            break;
                        case CPE:
                            requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_CPE;
                            break;
                        case CPA:
                            requestKind = REQUEST_KIND.BASIC_GET_LIST_AOS_CPA;
                            break;
                        default:
                            requestKind = null;
                            break;
                    }

                    // The view model is obtained with the main activity as owner, so every
                    // fragment of that activity shares one PointClickViewModel instance.
                    new ViewModelProvider(mainActivity, new ViewModelProvider.NewInstanceFactory())
                            .get(PointClickViewModel.class)
                            .getAdList(
                                    requestKind,
                                    Common.getAppVersion(),
                                    mainActivity.placementUid,
                                    Common.getGaid(),
                                    mainActivity.pickerUid,
                                    Common.getLocalIpAddress()
                            )
                            .observe(getViewLifecycleOwner(), jsonResult -> handleAdListResponse(adKind, jsonResult));
                    // Results are observed with this fragment's view as lifecycle owner, so each
                    // reload's observer is removed with the view it fills.
                    break;
                case HISTORY_MODE:
                    new ViewModelProvider(mainActivity, new ViewModelProvider.NewInstanceFactory())
                            .get(PointClickViewModel.class)
                            .getJoinHistoryList(REQUEST_KIND.BASIC_HISTORY_LIST, Common.getAppVersion(), mainActivity.placementUid, mainActivity.pickerUid, Common.getGaid())
                            .observe(getViewLifecycleOwner(), jsonResult -> handleHistoryResponse(jsonResult));
                    break;
            }
        } catch (Exception ex) {
            PointLog.logError("Fail to updateAdItemListView. Exception=" + Log.getStackTraceString(ex));
        }
    }

    /**
     * 광고 리스트 응답 처리
     */
    private void handleAdListResponse(PARAM_AD_KIND adKind, JsonResult jsonResult) {
        // A result code with no matching RESPONSE_KIND gives null, and then nothing is shown or
        // logged.
        RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(jsonResult.getResultCode());
        long sum = 0;
        String rewardUnit = "";

        try {
            if (responseKind != null) {
                switch (responseKind) {
                    case SUCCESS_200: // Success
                        if (jsonResult.getAdList() != null && !jsonResult.getAdList().isEmpty()) {
                            tvErrorMessage.setVisibility(View.GONE);
                            for (int i = 0; i < jsonResult.getAdList().size(); i++) {
                                if (i == 0) {
                                    // The reward unit comes from the first ad only; units on later
                                    // ads are not read.
                                    rewardUnit = jsonResult.getAdList().get(0).getRewardUnit(); // 리워드 단위
                                }
                                // Each ad is given its list position and the PARAM_AD_KIND looked
                                // up from its ad type name before it is handed to the adapter.
                                jsonResult.getAdList().get(i).setCardTemplateKind(i, PARAM_AD_KIND.getAdKindByKindName(jsonResult.getAdList().get(i).getAdType()));
                                adapter.addItem(jsonResult.getAdList().get(i), false);
                                if (adKind.equals(PARAM_AD_KIND.ALL)) {
                                    // Each reward string is parsed as a double and truncated
                                    // toward zero, so rewards "150.9" and "20" add 150 + 20 = 170.
                                    // A non-numeric value throws NumberFormatException, which the
                                    // outer catch logs; ads added so far stay in the list and the
                                    // sum is not animated.
                                    sum += (int) Double.parseDouble(jsonResult.getAdList().get(i).getRewardView());
                                }
                            }
                        } else {
                            // A missing or empty list clears the display and shows the no-ads
                            // message; for ALL the sum of 0 is still passed to the activity below.
                            clearAdList();
                            tvErrorMessage.setText(Common.context.getResources().getString(R.string.str_no_show_ad_list));
                            tvErrorMessage.setVisibility(View.VISIBLE);
                        }

                        if (adKind.equals(PARAM_AD_KIND.ALL)) {
                            mainActivity.animateRewardPoints(sum, rewardUnit);
                        }
                        PointLog.logDebug("sum : " + sum);

                        // 이전 스크롤 위치 복원
                        layoutManager.scrollToPositionWithOffset(firstVisiblePosition, scrollOffset);

                        break;
                    case ERROR_999:
                        break;
                    default:
                        // Every other known code shows that code's ad-list message in a dialog and
                        // logs its reward-check message with the raw code and server message.
                        mainActivity.showDialogMessage(mainActivity, responseKind.getAdListResponseUIMessage());
                        PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + jsonResult.getResultCode() + "\n" + "에러메시지:" + jsonResult.getResultMessage());
                        break;
                }
            }
        } catch (Exception ex) {
            PointLog.logError("Unknown Error. Exception=" + Log.getStackTraceString(ex));
        }
    }

    /**
     * History 요청에 대한 응답 핸들링
     */
    private void handleHistoryResponse(JsonResult jsonResult) {
        RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(jsonResult.getResultCode());

        // Unlike the ad-list handler, this has no try/catch, so an exception from the adapter or
        // views is not caught here.
        if (responseKind != null) {
            switch (responseKind) {
                case SUCCESS_200: // Success
                    if (jsonResult.getAdList() != null && !jsonResult.getAdList().isEmpty()) {
                        tvErrorMessage.setVisibility(View.GONE);
                        // Unrewarded entries are skipped, so the no-history message appears only
                        // when the response list itself is null or empty, not when every entry is
                        // filtered out.
                        for (int i = 0; i < jsonResult.getAdList().size(); i++) {
                            if (jsonResult.getAdList().get(i).isRewarded()) { // 적립된 내역인 경우에만 보여준다.
                                adapter.addItem(jsonResult.getAdList().get(i), true);
                            }
                        }
                    } else {
                        clearAdList();
                        tvErrorMessage.setText(Common.context.getResources().getString(R.string.str_no_show_history_list));
                        tvErrorMessage.setVisibility(View.VISIBLE);
                    }
                    break;
                case ERROR_999:
                    break;
                default:
                    // The dialog is shown on actionMoreActivity, taken from Common.moreActivity
                    // when the fragment was built.
                    mainActivity.showDialogMessage(actionMoreActivity, responseKind.getJoinAdHistoryListResponseUIMessage());
                    PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + jsonResult.getResultCode() + "\n" + "에러메시지:" + jsonResult.getResultMessage());
                    break;
            }
        }
    }

    /*
        Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, as when the no-arg constructor is used directly, displayKind and
        // adKind stay null.
        if (getArguments() != null) {
            displayKind = (OFFERWALL_DISPLAY_KIND) getArguments().getSerializable("OFFERWALL_DISPLAY_KIND");
            adKind = (PARAM_AD_KIND) getArguments().getSerializable("PARAM_AD_KIND");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_ad_list, container, false);

        // Butterknife
        unbinder = ButterKnife.bind(this, view);

        // The spinner stops as soon as reloadAdList returns, while the request it started is still
        // pending.
        swprlRefreshOfferwallAdList.setOnRefreshListener(() -> {
            reloadAdList(displayKind, adKind); // onStart 함수 참고
            swprlRefreshOfferwallAdList.setRefreshing(false);
        });

        setupFabBackToTop();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so returning to the fragment always fetches the
        // list again.
        reloadAdList(displayKind, adKind);
    }

    @Override
    public void onPause() {
        super.onPause();

        // layoutManager is null until the first reload; the saved fields then keep their earlier
        // values, which start at 0 so the first load shows the top.
        if (layoutManager != null) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = recyclerView.getChildAt(0);
            // The offset is the first child's top minus the list's top padding. A child at top 40
            // with padding 16 gives 24, and a child scrolled partly off at top -30 with padding 0
            // gives -30. scrollToPositionWithOffset reapplies this offset after the next
            // successful load.
            scrollOffset = firstVisibleView != null ? firstVisibleView.getTop() - recyclerView.getPaddingTop() : 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbinder is set in onCreateView, so it is null if the view was never created.
        if (unbinder != null) {
            unbinder.unbind();
            PointLog.logInfo("ButterKnife unbinded successfully.");
        }
    }

    public final void setupFabBackToTop() {
        fabBackToTop.setOnClickListener(view -> {
            PointLog.logDebug("fabUp button clicked.");
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        });
    }
}
