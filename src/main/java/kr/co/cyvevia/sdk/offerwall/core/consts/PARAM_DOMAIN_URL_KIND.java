/*
 * Names the server domains the SDK can talk to, pairing a numeric index with a string resource
 * that holds the base URL. getUrl reads that resource through Common.context on every call, so the
 * context must be set before any URL is read or a lookup by URL runs.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

public enum PARAM_DOMAIN_URL_KIND {
    NONE(0, R.string.str_empty_string),
    BASIC(1,R.string.str_server_base_url),
    RUNCOM(2,R.string.str_server_base_url),
    VIDEO(3,R.string.str_server_base_url),
    CONTROLLER(4,R.string.str_controller_server_base_url),
    TEST(999,R.string.str_server_test_url),
    ;

    private final int idx;
    private final int urlResId;

    public String getUrl() { return Common.context.getResources().getString(urlResId); }

    PARAM_DOMAIN_URL_KIND(int idx, int urlResId) {
        this.idx = idx;
        this.urlResId = urlResId;
    }

    public static PARAM_DOMAIN_URL_KIND getDomainUrlKind(int idx) {
        for (PARAM_DOMAIN_URL_KIND type : PARAM_DOMAIN_URL_KIND.values()) {
            if (type.getIdx() == idx) {
                return type;
            }
        }
        return PARAM_DOMAIN_URL_KIND.BASIC;
    }

    public static PARAM_DOMAIN_URL_KIND getDomainUrlKind(String url) {
        for (PARAM_DOMAIN_URL_KIND type : PARAM_DOMAIN_URL_KIND.values()) {
            // BASIC, RUNCOM and VIDEO share one URL resource, so a match on it always returns
            // BASIC, the first one declared.
            if (type.getUrl().equals(url)) {
                return type;
            }
        }
        return PARAM_DOMAIN_URL_KIND.BASIC;
    }

    public int getIdx() {
        return idx;
    }
}
