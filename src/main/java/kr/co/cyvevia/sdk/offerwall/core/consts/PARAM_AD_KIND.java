/*
 * Describes the ad categories used for list tabs and request parameters. Each category has an id,
 * a name string, a prefix string held in actionKindResId, and a tab position. Reverse lookups by
 * prefix, id, name or tab position scan values() and return ALL, not DEFAULT, on a miss. Three
 * helpers build comma-joined lists of category names for the all, participate and shopping tabs.
 * All strings come from Common.context at call time.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import static kr.co.cyvevia.sdk.offerwall.core.consts.Const.COMMA;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

/**
 * tabPosition is the tab index: ALL is 0 and CPSNS is 8, while DEFAULT is -1 so no tab selects it.
 * Note that the actionKindResId field holds a string resource id, not a PARAM_ACTION_KIND.
 */
public enum PARAM_AD_KIND {
    /**
     * DEFAULT, ALL, PARTICIPATE and SHOPPING share the empty-string resource as their prefix, so a
     * prefix lookup with that text stops at DEFAULT, the first in order.
     */
    DEFAULT(0, R.string.str_empty_string, R.string.str_empty_string, -1),
    ALL(1, R.string.str_tab_all_ad_list, R.string.str_empty_string, 0),
    PARTICIPATE(2, R.string.str_tab_participate_ad_list, R.string.str_empty_string, 1),
    SHOPPING(3, R.string.str_tab_shopping_ad_list, R.string.str_empty_string, 2),
    CPE(4, R.string.str_tab_cpe_ad_list, R.string.str_cpe_prefix, 3),
    CPI(5, R.string.str_tab_cpi_ad_list, R.string.str_cpi_prefix, 4),
    CPA(6, R.string.str_tab_cpa_ad_list, R.string.str_cpa_prefix, 5),
    CPS(7, R.string.str_tab_cps_ad_list, R.string.str_cps_prefix, 6),
    CPC(8, R.string.str_tab_cpc_ad_list, R.string.str_cpc_prefix, 7),
    CPSNS(9, R.string.str_tab_cpsns_ad_list, R.string.str_cpsns_prefix, 8);

    private final int id;
    private final int kindNameResId;
    private final int actionKindResId;
    private final int tabPosition;

    PARAM_AD_KIND(int id, int kindNameResId, int actionKindResId, int tabPosition) {
        this.id = id;
        this.kindNameResId = kindNameResId;
        this.actionKindResId = actionKindResId;
        this.tabPosition = tabPosition;
    }

    /**
     * For example, the text of str_cpe_prefix gives CPE, and an unknown or null string gives ALL.
     */
    public static PARAM_AD_KIND getAdKindByActionKind(String actionKindName) {
        for (PARAM_AD_KIND adKind : PARAM_AD_KIND.values()) {
            if (adKind.getActionKind().equals(actionKindName)) {
                return adKind;
            }
        }

        return ALL;
    }

    /**
     * For example, id 5 gives CPI, and id 10 gives ALL.
     */
    public static PARAM_AD_KIND getAdKindById(int id) {
        for (PARAM_AD_KIND adKind : PARAM_AD_KIND.values()) {
            if (adKind.getId() == id) {
                return adKind;
            }
        }

        return ALL;
    }

    /**
     * Matches against each tab name string, and falls back to ALL.
     */
    public static PARAM_AD_KIND getAdKindByKindName(String name) {
        for (PARAM_AD_KIND adKind : PARAM_AD_KIND.values()) {
            if (adKind.getKindName().equals(name)) {
                return adKind;
            }
        }

        return ALL;
    }

    /**
     * For example, position 3 gives CPE. Position -1 matches DEFAULT's stored value and returns
     * DEFAULT, and 9 gives ALL.
     */
    public static PARAM_AD_KIND getAdKindByTabPosition(int position) {
        for (PARAM_AD_KIND adKind : PARAM_AD_KIND.values()) {
            if (adKind.getTabPosition() == position) {
                return adKind;
            }
        }

        return ALL;
    }

    /**
     * Joins six names in the fixed order CPI, CPE, CPA, CPSNS, CPC, CPS, giving six names
     * separated by five COMMAs with no spaces.
     */
    public static String getAllAdType() {
        for (PARAM_AD_KIND adKind : PARAM_AD_KIND.values()) {
            if (adKind == ALL) {
                return CPI.getKindName() + COMMA + CPE.getKindName() + COMMA + CPA.getKindName() + COMMA + CPSNS.getKindName() + COMMA + CPC.getKindName() + COMMA + CPS.getKindName();
            }
        }

        return "";
    }

    /**
     * Same order as getAllAdType but with CPS left out, giving five names and four commas.
     */
    public static String getParticipateAdType() {
        for (PARAM_AD_KIND adKind : PARAM_AD_KIND.values()) {
            if (adKind == PARTICIPATE) {
                return CPI.getKindName() + COMMA + CPE.getKindName() + COMMA + CPA.getKindName() + COMMA + CPSNS.getKindName() + COMMA + CPC.getKindName();
            }
        }

        return "";
    }

    /**
     * A single name, CPS, with no separator.
     */
    public static String getShoppingAdType() {
        for (PARAM_AD_KIND adKind : PARAM_AD_KIND.values()) {
            if (adKind == SHOPPING) {
                return CPS.getKindName();
            }
        }

        return "";
    }

    public String getKindName() {
        return Common.context.getResources().getString(this.kindNameResId);
    }

    public int getId() {
        return id;
    }

    /**
     * Despite the method name, this returns the prefix string, for example the text of
     * str_cpi_prefix for CPI.
     */
    public String getActionKind() {
        return Common.context.getResources().getString(this.actionKindResId);
    }

    public int getTabPosition() {
        return tabPosition;
    }
}
