/*
 * Lists the conditions a user must meet to earn an ad reward. Each condition has a numeric index,
 * a key string resource (the *_eng entries) and a user-facing message string resource. Lookups by
 * index or by key scan values() in declaration order and return DEFAULT when nothing matches. Both
 * strings are read through Common.context at each call, so the context must be set before getKey,
 * getJoinCondition() or the String lookup runs, and key matching follows whatever the current
 * resources hold.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

public enum JOIN_CONDITION_KIND {
    /**
     * DEFAULT uses the same empty-string resource for both key and message, and it is the result
     * of every failed lookup.
     */
    DEFAULT(0, R.string.str_empty_string, R.string.str_empty_string),
    /**
     * Indices run from 0 to 26 without gaps, in declaration order, but the lookups compare idx and
     * never rely on ordinal().
     */
    INSTALL(1, R.string.str_join_condition_install_eng, R.string.str_join_condition_install),
    EXECUTE(2, R.string.str_join_condition_execute_eng, R.string.str_join_condition_execute),
    CONVERSION(3, R.string.str_join_condition_conversion_eng, R.string.str_join_condition_conversion),
    REGISTRATION(4, R.string.str_join_condition_registration_eng, R.string.str_join_condition_registration),
    EVENT_ACTION(5, R.string.str_join_condition_event_action_eng, R.string.str_join_condition_event_action),
    SUBSCRIPTION(6, R.string.str_join_condition_subscription_eng, R.string.str_join_condition_subscription),
    LOGIN(7, R.string.str_join_condition_login_eng, R.string.str_join_condition_login),
    RESERVATION(8, R.string.str_join_condition_reservation_eng, R.string.str_join_condition_reservation),
    CREATE(9, R.string.str_join_condition_create_eng, R.string.str_join_condition_create),
    TUTORIAL(10, R.string.str_join_condition_tutorial_eng, R.string.str_join_condition_tutorial),
    LEVEL(11, R.string.str_join_condition_level_eng, R.string.str_join_condition_level),

    /**
     * Purchase conditions are split into a first purchase, a repeat purchase and a cost threshold,
     * with indices 12 to 14.
     */
    PURCHASE_FIRST(12, R.string.str_join_condition_purchase_first_eng, R.string.str_join_condition_purchase_first),
    PURCHASE_REPEAT(13, R.string.str_join_condition_purchase_repeat_eng, R.string.str_join_condition_purchase_repeat),
    PURCHASE_COST(14, R.string.str_join_condition_purchase_cost_eng, R.string.str_join_condition_purchase_cost),

    CONVERSION_SNS(15, R.string.str_join_condition_conversion_sns_eng, R.string.str_join_condition_conversion_sns),

    /**
     * Channel-specific conditions for named platforms take indices 16 to 21.
     */
    YOUTUBE(16, R.string.str_join_condition_youtube_eng, R.string.str_join_condition_youtube),
    NAVER_TV(17, R.string.str_join_condition_naver_tv_eng, R.string.str_join_condition_naver_tv),
    NAVER_STORE(18, R.string.str_join_condition_naver_store_eng, R.string.str_join_condition_naver_store),
    KAKAO(19, R.string.str_join_condition_kakao_eng, R.string.str_join_condition_kakao),
    INSTAGRAM(20, R.string.str_join_condition_instagram_eng, R.string.str_join_condition_instagram),
    FACEBOOK(21, R.string.str_join_condition_facebook_eng, R.string.str_join_condition_facebook),

    PURCHASE_ITEM(22, R.string.str_join_condition_purchase_item_eng, R.string.str_join_condition_purchase_item),
    CLICK(23, R.string.str_join_condition_click_eng, R.string.str_join_condition_click),
    ATTEND(24, R.string.str_join_condition_attend_eng, R.string.str_join_condition_attend),
    VIEW_VIDEO(25, R.string.str_join_condition_view_video_eng, R.string.str_join_condition_view_video),
    INVITATION(26, R.string.str_join_condition_invitation_eng, R.string.str_join_condition_invitation);

    private final int idx;
    private final int keyResId;
    private final int uiMessageResId;

    JOIN_CONDITION_KIND(int idx, int keyResId, int uiMessageResId) {
        this.idx = idx;
        this.keyResId = keyResId;
        this.uiMessageResId = uiMessageResId;
    }

    /**
     * For example, 14 gives PURCHASE_COST, while 27 or -1 matches nothing and gives DEFAULT.
     */
    public static JOIN_CONDITION_KIND getJoinCondition(int idx) {
        for (JOIN_CONDITION_KIND joinConditionKind : JOIN_CONDITION_KIND.values()) {
            if (joinConditionKind.getIdx() == idx) {
                return joinConditionKind;
            }
        }

        return DEFAULT;
    }

    /**
     * Reads one resource string per entry until a match is found. A null key equals no entry and
     * gives DEFAULT. Because DEFAULT is scanned first, any key that equals DEFAULT's string
     * resolves to DEFAULT.
     */
    public static JOIN_CONDITION_KIND getJoinCondition(String key) {
        for (JOIN_CONDITION_KIND joinConditionKind : JOIN_CONDITION_KIND.values()) {
            if (joinConditionKind.getKey().equals(key)) {
                return joinConditionKind;
            }
        }

        return DEFAULT;
    }

    /**
     * Returns the text of the *_eng resource. This is the value the String overload compares
     * against.
     */
    public String getKey() {
        return Common.context.getResources().getString(this.keyResId);
    }

    /**
     * Unlike the static overloads, this instance method takes no argument and returns the
     * user-facing message string.
     */
    public String getJoinCondition() {
        return Common.context.getResources().getString(this.uiMessageResId);
    }

    public int getIdx() {
        return idx;
    }

}
