/*
 * Names the page kinds a request can come from, pairing a numeric index with a string resource for
 * the page name. getPageName resolves that resource through Common.context when it is called, so
 * the lookup by name needs the context to be set and the lookup by index does not.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

public enum PARAM_PAGE_KIND {
    DEFAULT_PAGE(0, R.string.str_empty_string),
    OFFERWALL_PAGE(1, R.string.str_offerwall_page),
    API_PAGE(2, R.string.str_api_page),
    VIDEO_PAGE(3, R.string.str_video_page),
    ;
    private final int idx;
    private final int pageNameResId;

    public String getPageName() {
        return Common.context.getResources().getString(pageNameResId);
    }

    PARAM_PAGE_KIND(int idx, int pageNameResId) {
        this.idx = idx;
        this.pageNameResId = pageNameResId;
    }

    public static PARAM_PAGE_KIND getPageKind(int idx) {
        for (PARAM_PAGE_KIND type : PARAM_PAGE_KIND.values()) {
            if (type.getIdx() == idx) {
                return type;
            }
        }
        // Unlike the OS and domain kinds, an unmatched index here falls back to the neutral
        // DEFAULT_PAGE; for example, getPageKind(5) gives DEFAULT_PAGE.
        return PARAM_PAGE_KIND.DEFAULT_PAGE;
    }

    public static PARAM_PAGE_KIND getPageKind(String pageName) {
        for (PARAM_PAGE_KIND type : PARAM_PAGE_KIND.values()) {
            if (type.getPageName().equals(pageName)) {
                return type;
            }
        }
        return PARAM_PAGE_KIND.DEFAULT_PAGE;
    }

    public int getIdx() {
        return idx;
    }
}
