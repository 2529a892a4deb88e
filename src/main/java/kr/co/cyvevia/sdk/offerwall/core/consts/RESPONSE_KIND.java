/*
 * Turns a numeric server response code into the user-facing message for whichever request produced
 * it. Each constant holds one string resource per request type, and the matching getter resolves
 * it through Common.context when called. Callers first find the constant with
 * getResponseKindByResponseCode, then call the getter for their request. A code that is not listed
 * yields null, so that result must be checked before any getter is called.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

/**
 * The constructor arguments after the code follow a fixed order: ad list, check, confirm, join ad
 * history, QnA available ads, register QnA, reward check, count view hits, media info. Adding a
 * request type means adding a resource in that slot for every constant.
 */
public enum RESPONSE_KIND {
    SUCCESS_200(200,
            R.string.str_ad_list_code_200,
            R.string.str_check_code_200,
            R.string.str_confirm_code_200,
            R.string.str_join_ad_history_code_200,
            R.string.str_get_qna_available_ads_code_200,
            R.string.str_register_qna_code_200,
            R.string.str_reward_check_code_200,
            R.string.str_count_view_hits_code_200,
            R.string.str_get_media_info_code_200
    ),
    ERROR_400(400,
            R.string.str_ad_list_code_400,
            R.string.str_check_code_400,
            R.string.str_confirm_code_400,
            R.string.str_join_ad_history_code_400,
            R.string.str_get_qna_available_ads_code_400,
            R.string.str_register_qna_code_400,
            R.string.str_reward_check_code_400,
            R.string.str_count_view_hits_code_400,
            R.string.str_get_media_info_code_400
    ),
    /**
     * A 403 shows the same message whatever the request, so every slot repeats one resource.
     */
    ERROR_403(403,
            R.string.str_code_403,
            R.string.str_code_403,
            R.string.str_code_403,
            R.string.str_code_403,
            R.string.str_code_403,
            R.string.str_code_403,
            R.string.str_code_403,
            R.string.str_code_403,
            R.string.str_code_403
    ),
    /**
     * For 404 only the confirm request has its own message; every other slot uses the shared
     * empty-code resource.
     */
    ERROR_404(404,
            R.string.str_empty_code_404,
            R.string.str_empty_code_404,
            R.string.str_confirm_code_404,
            R.string.str_empty_code_404,
            R.string.str_empty_code_404,
            R.string.str_empty_code_404,
            R.string.str_empty_code_404,
            R.string.str_empty_code_404,
            R.string.str_empty_code_404
    ),
    /**
     * The 450, 458 and 460 rows differ only in the check slot; the other slots use that code's
     * empty resource.
     */
    ERROR_450(450,
            R.string.str_empty_code_450,
            R.string.str_check_code_450,
            R.string.str_empty_code_450,
            R.string.str_empty_code_450,
            R.string.str_empty_code_450,
            R.string.str_empty_code_450,
            R.string.str_empty_code_450,
            R.string.str_empty_code_450,
            R.string.str_empty_code_450
    ),
    /**
     * A 451 uses the check message in all nine slots, so every request type shows the text of the
     * check request.
     */
    ERROR_451(451,
            R.string.str_check_code_451,
            R.string.str_check_code_451,
            R.string.str_check_code_451,
            R.string.str_check_code_451,
            R.string.str_check_code_451,
            R.string.str_check_code_451,
            R.string.str_check_code_451,
            R.string.str_check_code_451,
            R.string.str_check_code_451
    ),
    ERROR_458(458,
            R.string.str_empty_code_458,
            R.string.str_check_code_458,
            R.string.str_empty_code_458,
            R.string.str_empty_code_458,
            R.string.str_empty_code_458,
            R.string.str_empty_code_458,
            R.string.str_empty_code_458,
            R.string.str_empty_code_458,
            R.string.str_empty_code_458
    ),
    ERROR_460(460,
            R.string.str_empty_code_460,
            R.string.str_check_code_460,
            R.string.str_empty_code_460,
            R.string.str_empty_code_460,
            R.string.str_empty_code_460,
            R.string.str_empty_code_460,
            R.string.str_empty_code_460,
            R.string.str_empty_code_460,
            R.string.str_empty_code_460
    ),
    /**
     * The 500 and 999 rows each repeat one shared resource across all request types.
     */
    ERROR_500(500,
            R.string.str_code_500,
            R.string.str_code_500,
            R.string.str_code_500,
            R.string.str_code_500,
            R.string.str_code_500,
            R.string.str_code_500,
            R.string.str_code_500,
            R.string.str_code_500,
            R.string.str_code_500
    ),
    ERROR_999(999,
            R.string.str_code_999,
            R.string.str_code_999,
            R.string.str_code_999,
            R.string.str_code_999,
            R.string.str_code_999,
            R.string.str_code_999,
            R.string.str_code_999,
            R.string.str_code_999,
            R.string.str_code_999
    )
    ;
    /**
     * This is the server code that getResponseKindByResponseCode matches. It is unique among the
     * constants, so the linear search can stop at the first hit.
     */
    private final int code;
    /**
     * Each field below holds an Android string resource id, not the text. The getters turn it into
     * a string only when they are called, so the locale in effect at that moment decides the
     * language.
     */
    private final int adListResponseMessageResId;
    private final int checkResponseMessageResId;
    private final int confirmResponseMessageResId;
    private final int joinAdHistoryListResponseMessageResId;
    private final int getQnaAvailableAdsResponseMessageResId;
    private final int registerQnaResponseMessageResId;
    private final int rewardCheckResponseMessageResId;
    private final int countViewHitsResponseMessageResId;
    private final int getMediaInfoResponseMessageResId;

    /**
     * Each of these getters reads Common.context, so the context must be set before any of them is
     * called. The result for a given constant and request comes from the table above. For example,
     * ERROR_404.getConfirmResponseUIMessage uses the confirm 404 resource, while
     * ERROR_404.getAdListResponseUIMessage uses the empty-code one.
     */
    public String getAdListResponseUIMessage() {
        return Common.context.getResources().getString(adListResponseMessageResId);
    }

    public String getCheckResponseUIMessage() {
        return Common.context.getResources().getString(checkResponseMessageResId);
    }

    public String getConfirmResponseUIMessage() {
        return Common.context.getResources().getString(confirmResponseMessageResId);
    }

    public String getCountViewHitsResponseUIMessage() {
        return Common.context.getResources().getString(countViewHitsResponseMessageResId);
    }

    public String getJoinAdHistoryListResponseUIMessage() {
        return Common.context.getResources().getString(joinAdHistoryListResponseMessageResId);
    }

    public String getMediaInfoResponseUIMessage() {
        return Common.context.getResources().getString(getMediaInfoResponseMessageResId);
    }

    public String getQnaAvailableAdsResponseUIMessage() {
        return Common.context.getResources().getString(getQnaAvailableAdsResponseMessageResId);
    }

    public String getRegisterQnaResponseUIMessage() {
        return Common.context.getResources().getString(registerQnaResponseMessageResId);
    }

    public String getRewardCheckResponseUIMessage() {
        return Common.context.getResources().getString(rewardCheckResponseMessageResId);
    }

    /**
     * Enum constructors are private by language rule, so these ten constants are fixed when the
     * class loads and their fields never change.
     */
    RESPONSE_KIND(int code,
                  int adListResponseMessageResId,
                  int checkResponseMessageResId,
                  int confirmResponseMessageResId,
                  int joinAdHistoryListResponseMessageResId,
                  int getQnaAvailableAdsResponseMessageResId,
                  int registerQnaResponseMessageResId,
                  int rewardCheckResponseMessageResId,
                  int countViewHitsResponseMessageResId,
                  int getMediaInfoResponseMessageResId
    ) {
        this.code = code;
        this.adListResponseMessageResId = adListResponseMessageResId;
        this.checkResponseMessageResId = checkResponseMessageResId;
        this.confirmResponseMessageResId = confirmResponseMessageResId;
        this.joinAdHistoryListResponseMessageResId = joinAdHistoryListResponseMessageResId;
        this.getQnaAvailableAdsResponseMessageResId = getQnaAvailableAdsResponseMessageResId;
        this.registerQnaResponseMessageResId = registerQnaResponseMessageResId;
        this.rewardCheckResponseMessageResId = rewardCheckResponseMessageResId;
        this.countViewHitsResponseMessageResId = countViewHitsResponseMessageResId;
        this.getMediaInfoResponseMessageResId = getMediaInfoResponseMessageResId;
    }

    /**
     * Scans the constants in declaration order and returns the one whose code equals the argument;
     * for example, 458 gives ERROR_458.
     */
    public static RESPONSE_KIND getResponseKindByResponseCode(int code) {
        for (RESPONSE_KIND type : RESPONSE_KIND.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // Codes with no constant, such as 401 or 201, return null instead of a fallback, unlike
        // the other kind lookups.
        return null;
    }

    public int getCode() {
        return code;
    }
}
