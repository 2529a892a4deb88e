/*
 * Lists the server actions the SDK can request. Each action has an index and a string resource
 * that names it. Lookups by index or by name scan values() and fall back to DEFAULT_ACTION. Names
 * are read through Common.context at each call.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

public enum PARAM_ACTION_KIND {
    /**
     * Indices run from 0 to 12 in declaration order, and DEFAULT_ACTION is the result of every
     * miss.
     */
    DEFAULT_ACTION(0, R.string.str_empty_string),
    GET_LIST_ACTION(1, R.string.str_get_ad_list),
    CHECK_ACTION(2, R.string.str_check_ad),
    CONFIRM_ACTION(3, R.string.str_confirm_ad),

    GET_RUNCOM_AD_LIST_ACTION(4, R.string.str_runcom_get_ad_list),
    GET_RUNCOM_AD_CHECK_ACTION(5, R.string.str_runcom_ad_check),
    GET_RUNCOM_AD_CONFIRM_ACTION(6, R.string.str_runcom_ad_confirm),

    HISTORY_ACTION(7, R.string.str_history_page),

    AVAILABLE_QNA_ACTION(8, R.string.str_available_qna_list_page),
    REGISTER_QNA_ACITON(9, R.string.str_qna_page),

    CHECK_IF_REWARDED_ACTION(10, R.string.str_check_if_rewarded_page),
    COUNT_VIEW_HITS_ACTION(11, R.string.str_count_view_hits_page),

    GET_MEDIA_INFO_ACTION(12, R.string.str_get_media_info_page);

    private final int idx;
    private final int actionNameResId;

    PARAM_ACTION_KIND(int idx, int actionNameResId) {
        this.idx = idx;
        this.actionNameResId = actionNameResId;
    }

    /**
     * For example, 7 gives HISTORY_ACTION, and 13 gives DEFAULT_ACTION.
     */
    public static PARAM_ACTION_KIND getActionKind(int idx) {
        for (PARAM_ACTION_KIND actionKind : PARAM_ACTION_KIND.values()) {
            if (actionKind.getIdx() == idx) {
                return actionKind;
            }
        }

        return DEFAULT_ACTION;
    }

    /**
     * Compares the resource text exactly. A null name matches no entry and returns DEFAULT_ACTION.
     */
    public static PARAM_ACTION_KIND getActionKind(String name) {
        for (PARAM_ACTION_KIND actionKind : PARAM_ACTION_KIND.values()) {
            if (actionKind.getActionName().equals(name)) {
                return actionKind;
            }
        }

        return DEFAULT_ACTION;
    }

    public String getActionName() {
        return Common.context.getResources().getString(this.actionNameResId);
    }

    public int getIdx() {
        return idx;
    }

}
