/*
 * Builds the offerwall's API requests and hands them to a shared repository, returning the
 * LiveData through which each reply arrives. Every public method follows the same path. It checks
 * the REQUEST_KIND and asks the static Common.apiService for a Single carrying that kind's page
 * name, its action name and the caller's fields. It then passes that Single with a fresh
 * MutableLiveData to ApiRepository, and the repository's return value becomes the result. A kind
 * that doesn't belong to the method builds no Single, so the caller gets a LiveData this code
 * never sets, and exceptions are logged through PointLog instead of being thrown.
 */
package kr.co.cyvevia.sdk.offerwall.core.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.Single;

import kr.co.cyvevia.sdk.offerwall.core.connections.ApiService;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.REQUEST_KIND;
import kr.co.cyvevia.sdk.offerwall.core.repositories.ApiRepository;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

import retrofit2.Response;

/**
 * 포인트클릭 정보 전달을 위한 Model ViewModel:View를 전송.
 * 포인트클릭 API 요청을 repository를 통해 주고 받음.
 */
public class PointClickViewModel extends ViewModel {
    /**
     * Repository obtained from ApiRepository.getInstance() when the view model is created, and
     * every request method sends its Single through it. The field is public and not final, so
     * other code can replace it, and later calls will then use the replacement.
     */
    public ApiRepository pointClickAdInfoRepo = ApiRepository.getInstance();

    /**
     * checkAdJoin을 요청.
     */
    public LiveData<JsonResult> checkAdJoin(REQUEST_KIND requestKind,
                                              String version, String placementUid, String adKey,
                                              String deviceIfa, String pickerUid,
                                              String pickerIp, String postbackType)
    {
        // Fresh holder for this call only. If no request is built, or an exception is thrown
        // before fetch returns, this empty instance is what the caller observes.
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        // The request goes ahead when either argument is non-null, but the branch below also
        // requires a non-null requestKind. A call with a null requestKind and a set placementUid
        // therefore builds no request either.
        if (requestKind != null || placementUid != null) {
            try {
                // Read from shared static state on each call. If it hasn't been set, the call
                // below throws NullPointerException, which the catch block logs.
                ApiService apiService = Common.apiService;
                Single<Response<JsonResult>> single = null;
                // Only the six BASIC_CHECK_AOS_* kinds are served here, and any other kind leaves
                // single null. For BASIC_CHECK_AOS_CPI, that kind's page name and action name lead
                // the arguments, followed by the caller's values in parameter order.
                if (requestKind != null && (requestKind.equals(REQUEST_KIND.BASIC_CHECK_AOS_CPI)
                        || requestKind.equals(REQUEST_KIND.BASIC_CHECK_AOS_CPE)
                        || requestKind.equals(REQUEST_KIND.BASIC_CHECK_AOS_CPA)
                        || requestKind.equals(REQUEST_KIND.BASIC_CHECK_AOS_CPS)
                        || requestKind.equals(REQUEST_KIND.BASIC_CHECK_AOS_CPC)
                        || requestKind.equals(REQUEST_KIND.BASIC_CHECK_AOS_CPSNS))) {
                    // If getPageKind() or getActionKind() returns null for the kind, the chained
                    // call throws NullPointerException, which is caught and logged below.
                    single = apiService.checkAdJoin(
                            requestKind.getPageKind().getPageName(),
                            requestKind.getActionKind().getActionName(),
                            version, placementUid, adKey,
                            deviceIfa, pickerUid,
                            pickerIp, postbackType);
                }
                if (single != null) {
                    // fetch may return a different LiveData from the one passed in, so its
                    // returned instance replaces data before it is handed back.
                    data = pointClickAdInfoRepo.fetch(single, data);
                }
            } catch (Exception e) {
                // Because the exception is logged rather than rethrown, the caller can't tell a
                // failed build from a request whose reply is still pending.
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        // When both requestKind and placementUid are null, this returns the untouched holder
        // created at the top of the method.
        return data;
    }

    /**
     * checkIfRewarded를 요청.
     */
    public LiveData<JsonResult> checkIfRewarded(REQUEST_KIND requestKind,
                                             String version,
                                             String placementUid,
                                             String pickerUid,
                                             String deviceIfa,
                                             String adKey) {
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        if (requestKind != null || placementUid != null) {
            try {
                ApiService apiService = Common.apiService;
                Single<Response<JsonResult>> single = null;
                // Only BASIC_CHECK_IF_REWARDED is accepted. pickerUid is sent before deviceIfa
                // here, the reverse of their order in checkAdJoin, so arguments must be matched by
                // name and not by position.
                if (requestKind != null && requestKind.equals(REQUEST_KIND.BASIC_CHECK_IF_REWARDED)) {
                    single = apiService.checkIfRewarded(
                            requestKind.getPageKind().getPageName(),
                            requestKind.getActionKind().getActionName(),
                            version,
                            placementUid,
                            pickerUid,
                            deviceIfa,
                            adKey);
                }
                if (single != null) {
                    // Unlike the other methods, this one goes through fetchWithRetry and passes
                    // the values 3 and 2 to the repository, which decides how they are used.
                    data = pointClickAdInfoRepo.fetchWithRetry(single, data, 3, 2);
                }
            } catch (Exception e) {
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * confirmAdJoin을 요청.
     */
    public LiveData<JsonResult> confirmAdJoin(REQUEST_KIND requestKind,
                                              String version, String placementUid,
                                              String adKey,
                                              String deviceIfa,
                                              String pickerUid, String pickerIp) {
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        if (requestKind != null || placementUid != null) {
            try {
                ApiService apiService = Common.apiService;
                Single<Response<JsonResult>> single = null;
                // Mirrors checkAdJoin but uses the six BASIC_CONFIRM_AOS_* kinds and has no
                // postbackType. A check kind passed here builds no request.
                if (requestKind != null && (requestKind.equals(REQUEST_KIND.BASIC_CONFIRM_AOS_CPI)
                        || requestKind.equals(REQUEST_KIND.BASIC_CONFIRM_AOS_CPE)
                        || requestKind.equals(REQUEST_KIND.BASIC_CONFIRM_AOS_CPA)
                        || requestKind.equals(REQUEST_KIND.BASIC_CONFIRM_AOS_CPS)
                        || requestKind.equals(REQUEST_KIND.BASIC_CONFIRM_AOS_CPC)
                        || requestKind.equals(REQUEST_KIND.BASIC_CONFIRM_AOS_CPSNS))) {
                    single = apiService.confirmAdJoin(
                            requestKind.getPageKind().getPageName(),
                            requestKind.getActionKind().getActionName(),
                            version, placementUid,
                            adKey,
                            deviceIfa,
                            pickerUid, pickerIp);
                }
                if (single != null) {
                    data = pointClickAdInfoRepo.fetch(single, data);
                }
            } catch (Exception e) {
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * countViewHits을 요청.
     */
    public LiveData<JsonResult> countViewHits(REQUEST_KIND requestKind,
                                              String transactionKey, String placementUid,
                                              String adKey,
                                              String deviceIfa, String pickerUid,
                                              String pickerIp) {
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        if (requestKind != null || placementUid != null) {
            try {
                ApiService apiService = Common.apiService;
                Single<Response<JsonResult>> single = null;
                // Only BASIC_COUNT_VIEW_HITS is accepted. The values are passed through as
                // strings without any parsing here.
                if (requestKind != null && requestKind.equals(REQUEST_KIND.BASIC_COUNT_VIEW_HITS)) {
                    // transactionKey fills the slot where the other methods send version.
                    single = apiService.countViewHits(
                            requestKind.getPageKind().getPageName(),
                            requestKind.getActionKind().getActionName(),
                            transactionKey, placementUid,
                            adKey,
                            deviceIfa, pickerUid,
                            pickerIp);
                }
                if (single != null) {
                    data = pointClickAdInfoRepo.fetch(single, data);
                }
            } catch (Exception e) {
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * getAdList를 요청.
     */
    public LiveData<JsonResult> getAdList(REQUEST_KIND requestKind,
                                          String version, String placementUid,
                                          String deviceIfa, String pickerUid,
                                          String pickerIp) {
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        if (requestKind != null || placementUid != null) {
            try {
                ApiService apiService = Common.apiService;
                // Stays null when requestKind is null or when the switch reaches its default case.
                Single<Response<JsonResult>> single = null;
                // The branches differ only in which fields are filled. Three of them pass os kind
                // and ad kind, and one calls getAdListAll. Fields that a branch doesn't use are
                // sent as empty strings, and deviceIfa and pickerIp are never forwarded.
                if (requestKind != null) {
                    // 요청 종류에 따라 OS 종류와 광고 종류 파라미터를 채움
                    switch (requestKind) {
                        // Kinds not tied to an OS send an empty OS field followed by their own ad
                        // kind name. For example, BASIC_GET_LIST_ANY_CPA sends "" and then the
                        // name its getAdKind() returns.
                        case BASIC_GET_LIST_ANY_ALL:
                        case BASIC_GET_LIST_ANY_CPA:
                        case BASIC_GET_LIST_ANY_CPE:
                        case BASIC_GET_LIST_ANY_CPI:
                        case BASIC_GET_LIST_ANY_CPS:
                        case BASIC_GET_LIST_ANY_CPC:
                        case BASIC_GET_LIST_ANY_CPSNS:
                            single = apiService.getAdList(
                                    requestKind.getPageKind().getPageName(),
                                    requestKind.getActionKind().getActionName(),
                                    version, placementUid,
                                    "", requestKind.getAdKind().getKindName(),
                                    "", pickerUid, "");
                            break;
                        // Participation lists are filtered by OS only, and the ad kind field is
                        // sent empty.
                        case BASIC_GET_LIST_ANY_PARTICIPATE:
                        case BASIC_GET_LIST_AOS_PARTICIPATE:
                        case BASIC_GET_LIST_IOS_PARTICIPATE:
                            single = apiService.getAdList(
                                    requestKind.getPageKind().getPageName(),
                                    requestKind.getActionKind().getActionName(),
                                    version, placementUid,
                                    requestKind.getOsKind().getTypeName(), "",
                                    "", pickerUid, "");
                            break;
                        // Shopping lists send the OS name with the ad type taken from
                        // PARAM_AD_KIND.getShoppingAdType() rather than from the request kind.
                        case BASIC_GET_LIST_ANY_SHOPPING:
                        case BASIC_GET_LIST_AOS_SHOPPING:
                        case BASIC_GET_LIST_IOS_SHOPPING:
                            single = apiService.getAdList(
                                    requestKind.getPageKind().getPageName(),
                                    requestKind.getActionKind().getActionName(),
                                    version, placementUid,
                                    requestKind.getOsKind().getTypeName(), PARAM_AD_KIND.getShoppingAdType(),
                                    "", pickerUid, "");
                            break;
                        case BASIC_GET_LIST_AOS_ALL:
                        case BASIC_GET_LIST_IOS_ALL:
                            // AOS_ALL and IOS_ALL go to a separate endpoint, getAdListAll. Its
                            // third argument is the literal "1.0" rather than version.
                            single = apiService.getAdListAll(
                                    requestKind.getPageKind().getPageName(),
                                    requestKind.getActionKind().getActionName(),
                                    "1.0", placementUid,
                                    requestKind.getOsKind().getTypeName(), "",
                                    pickerUid, "");
                            break;
                        // Kinds tied to both an OS and an ad kind fill both fields. For instance,
                        // BASIC_GET_LIST_IOS_CPI sends its OS type name and then its ad kind name,
                        // with empty strings around pickerUid.
                        case BASIC_GET_LIST_AOS_CPA:
                        case BASIC_GET_LIST_AOS_CPE:
                        case BASIC_GET_LIST_AOS_CPI:
                        case BASIC_GET_LIST_AOS_CPS:
                        case BASIC_GET_LIST_AOS_CPC:
                        case BASIC_GET_LIST_AOS_CPSNS:
                        case BASIC_GET_LIST_IOS_CPA:
                        case BASIC_GET_LIST_IOS_CPE:
                        case BASIC_GET_LIST_IOS_CPI:
                        case BASIC_GET_LIST_IOS_CPS:
                        case BASIC_GET_LIST_IOS_CPC:
                        case BASIC_GET_LIST_IOS_CPSNS:
                            single = apiService.getAdList(
                                    requestKind.getPageKind().getPageName(),
                                    requestKind.getActionKind().getActionName(),
                                    version, placementUid,
                                    requestKind.getOsKind().getTypeName(), requestKind.getAdKind().getKindName(),
                                    "", pickerUid, "");
                            break;
                        // Any kind not listed above, including every kind that isn't a list kind,
                        // lands here and no request is made.
                        default:
                            single = null;
                            break;
                    }
                }
                // Every branch shares this one hand-off, so a new case only has to set single and
                // break. A missing break would fall through into the next case and overwrite
                // single.
                if (single != null) {
                    data = pointClickAdInfoRepo.fetch(single, data);
                }
            } catch (Exception e) {
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * getAvailableQnAList를 요청.
     */
    public LiveData<JsonResult> getAvailableQnAList(REQUEST_KIND requestKind,
                                                    String version, String placementUid,
                                                    String pickerUid, String deviceIfa) {
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        if (requestKind != null || placementUid != null) {
            try {
                ApiService apiService = Common.apiService;
                Single<Response<JsonResult>> single = null;
                if (requestKind != null && requestKind.equals(REQUEST_KIND.BASIC_AVAILABLE_QNA_LIST)) {
                    // The first and last fields are sent as empty strings. version and deviceIfa
                    // are accepted by this method but not forwarded.
                    single = apiService.getAvailableQnAList(
                            requestKind.getPageKind().getPageName(),
                            requestKind.getActionKind().getActionName(),
                            "", placementUid,
                            pickerUid, "");
                }
                if (single != null) {
                    data = pointClickAdInfoRepo.fetch(single, data);
                }
            } catch (Exception e) {
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * getMediaInfo를 요청.
     */
    public LiveData<JsonResult> getMediaInfo(REQUEST_KIND requestKind, String version, String placementUid) {
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        if (requestKind != null || placementUid != null) {
            try {
                ApiService apiService = Common.apiService;
                Single<Response<JsonResult>> single = null;
                // Only BASIC_GET_MEDIA_INFO is accepted, and only version and placementUid are
                // forwarded.
                if (requestKind != null && requestKind.equals(REQUEST_KIND.BASIC_GET_MEDIA_INFO)) {
                    single = apiService.getMediaInfo(
                            requestKind.getPageKind().getPageName(),
                            requestKind.getActionKind().getActionName(),
                            version, placementUid);
                }
                if (single != null) {
                    data = pointClickAdInfoRepo.fetch(single, data);
                }
            } catch (Exception e) {
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * registerQnA를 요청.
     */
    public LiveData<JsonResult> registerQnA(REQUEST_KIND requestKind,
                                            String version, String placementUid, String pickerUid,
                                            String deviceIfa, String adKey,
                                            String email, String phone, String name,
                                            String message) {
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        if (requestKind != null || placementUid != null) {
            try {
                ApiService apiService = Common.apiService;
                Single<Response<JsonResult>> single = null;
                // Every QnA field is forwarded as given, in parameter order, and nothing is
                // checked or trimmed here before sending.
                if (requestKind != null && requestKind.equals(REQUEST_KIND.BASIC_REGISTER_QNA)) {
                    single = apiService.registerQnA(
                            requestKind.getPageKind().getPageName(),
                            requestKind.getActionKind().getActionName(),
                            version, placementUid, pickerUid,
                            deviceIfa, adKey,
                            email, phone, name,
                            message);
                }
                if (single != null) {
                    data = pointClickAdInfoRepo.fetch(single, data);
                }
            } catch (Exception e) {
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * getJoinHistoryList를 요청.
     */
    public LiveData<JsonResult> getJoinHistoryList(REQUEST_KIND requestKind,
                                                   String version, String placementUid,
                                                   String pickerUid, String deviceIfa) {
        MutableLiveData<JsonResult> data = new MutableLiveData<>();
        if (requestKind != null || placementUid != null) {
            try {
                ApiService apiService = Common.apiService;
                Single<Response<JsonResult>> single = null;
                // Only placementUid and pickerUid are forwarded. version and deviceIfa are replaced
                // by empty strings.
                if (requestKind != null && requestKind.equals(REQUEST_KIND.BASIC_HISTORY_LIST)) {
                    single = apiService.getJoinHistoryList(
                            requestKind.getPageKind().getPageName(),
                            requestKind.getActionKind().getActionName(),
                            "", placementUid,
                            pickerUid, "");
                }
                if (single != null) {
                    data = pointClickAdInfoRepo.fetch(single, data);
                }
            } catch (Exception e) {
                PointLog.error("error=" + e.getMessage(), e);
            }
        }
        return data;
    }
}
