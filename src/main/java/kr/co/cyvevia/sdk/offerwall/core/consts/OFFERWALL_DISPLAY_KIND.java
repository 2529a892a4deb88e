/*
 * Enumerates offerwall layout modes. Each mode carries a numeric layout id, a description string
 * resource (the *_eng entries) and a UI message string resource (the *_kor entries), read through
 * Common.context. The static helpers convert between a kind, its id, its description and its UI
 * message. Reverse lookups scan values() and return DEFAULT on a miss. The forward helpers map a
 * null kind to DEFAULT's values.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

public enum OFFERWALL_DISPLAY_KIND {
    /**
     * DEFAULT uses -1 as its sentinel and the real modes use 1 to 4. No mode has id 0, so an id of
     * 0 resolves to DEFAULT.
     */
    DEFAULT(-1, R.string.str_default_mode_eng, R.string.str_default_mode_kor),
    CARD_MODE(1, R.string.str_card_mode_eng, R.string.str_card_mode_kor),
    BANNER_MODE(2, R.string.str_banner_mode_eng, R.string.str_banner_mode_kor),
    INTERSTITIAL_MODE(3, R.string.str_interstitial_mode_eng, R.string.str_interstitial_mode_kor),
    HISTORY_MODE(4, R.string.str_history_mode_eng, R.string.str_history_mode_kor);

    /**
     * The number stored and compared by getKindNum and getOfferwallLayoutModeKindByKindNum.
     */
    private final int layoutModeId;
    private final int kindDescResId;
    private final int uiMsgResId;

    OFFERWALL_DISPLAY_KIND(int layoutModeId, int kindDescResId, int uiMsgResId) {
        this.layoutModeId = layoutModeId;
        this.kindDescResId = kindDescResId;
        this.uiMsgResId = uiMsgResId;
    }

    /**
     * values()[0] is DEFAULT, so the first branch returns DEFAULT's description. Any other kind
     * returns its own; null returns DEFAULT's.
     */
    public static String getDescription(OFFERWALL_DISPLAY_KIND kindId) {
        if (DEFAULT.values().length > 0 && DEFAULT.values()[0].equals(kindId)) {
            return DEFAULT.values()[0].getKindDesc();
        }

        return kindId != null ? kindId.getKindDesc() : DEFAULT.getKindDesc();
    }

    /**
     * DEFAULT and null give -1; any other kind gives its own id.
     */
    public static int getKindNum(OFFERWALL_DISPLAY_KIND kindId) {
        if (DEFAULT.values().length > 0 && DEFAULT.values()[0].equals(kindId)) {
            return DEFAULT.values()[0].getLayoutModeId();
        }

        return kindId != null ? kindId.getLayoutModeId() : DEFAULT.getLayoutModeId();
    }

    /**
     * Compares the resource text exactly. A null description equals no entry and gives DEFAULT.
     * For example, the text of str_banner_mode_eng gives BANNER_MODE.
     */
    public static OFFERWALL_DISPLAY_KIND getOfferwallLayoutDisplayKindByDescription(String description) {
        for (OFFERWALL_DISPLAY_KIND layoutKind : OFFERWALL_DISPLAY_KIND.values()) {
            if (layoutKind.getKindDesc().equals(description)) {
                return layoutKind;
            }
        }

        return DEFAULT;
    }

    /**
     * Matches against the *_kor text instead of the *_eng description. An unmatched string falls
     * back to DEFAULT.
     */
    public static OFFERWALL_DISPLAY_KIND getOfferwallLayoutDisplayKindByUiMsg(String uiMsg) {
        for (OFFERWALL_DISPLAY_KIND display_kind : OFFERWALL_DISPLAY_KIND.values()) {
            if (display_kind.getUiMsg().equals(uiMsg)) {
                return display_kind;
            }
        }
        return DEFAULT;
    }

    /**
     * For example, 3 gives INTERSTITIAL_MODE, and 0 or 5 matches nothing and gives DEFAULT; -1
     * matches DEFAULT directly.
     */
    public static OFFERWALL_DISPLAY_KIND getOfferwallLayoutModeKindByKindNum(int layoutModeKindId) {
        for (OFFERWALL_DISPLAY_KIND layoutKind : OFFERWALL_DISPLAY_KIND.values()) {
            if (layoutKind.getLayoutModeId() == layoutModeKindId) {
                return layoutKind;
            }
        }

        return DEFAULT;
    }

    /**
     * As in getDescription, each kind gives its own UI message and null gives DEFAULT's.
     */
    public static String getUIMessage(OFFERWALL_DISPLAY_KIND display_kind) {
        if (DEFAULT.values().length > 0 && DEFAULT.values()[0].equals(display_kind)) {
            return DEFAULT.values()[0].getUiMsg();
        }

        return display_kind != null ? display_kind.getUiMsg() : DEFAULT.getUiMsg();
    }

    public int getLayoutModeId() {
        return layoutModeId;
    }

    /**
     * Resolved on each call, so Common.context must already be set.
     */
    public String getKindDesc() {
        return Common.context.getResources().getString(this.kindDescResId);
    }

    public String getUiMsg() {
        return Common.context.getResources().getString(this.uiMsgResId);
    }

}
