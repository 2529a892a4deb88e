/*
 * Names the device platform a request targets, pairing a numeric index with a string resource for
 * its type name, which is read through Common.context on each call. Both getOsType lookups scan
 * the constants in declaration order.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

public enum PARAM_OS_KIND {
    DEFAULT(0, R.string.str_empty_string),
    AOS(1, R.string.str_os_type_aos),
    IOS(2, R.string.str_os_type_ios),
    ANY(3, R.string.str_os_type_any),
    ;

    private final int idx;
    private final int typeNameResId;

    public String getTypeName() { return Common.context.getResources().getString(typeNameResId); }

    PARAM_OS_KIND(int idx, int typeNameResId) {
        this.idx = idx;
        this.typeNameResId = typeNameResId;
    }

    public static PARAM_OS_KIND getOsType(int idx) {
        for (PARAM_OS_KIND type : PARAM_OS_KIND.values()) {
            if (type.getIdx() == idx) {
                return type;
            }
        }
        // An unknown index falls back to AOS rather than DEFAULT; for example, getOsType(7)
        // returns AOS.
        return PARAM_OS_KIND.AOS;
    }

    public static PARAM_OS_KIND getOsType(String typeName) {
        for (PARAM_OS_KIND type : PARAM_OS_KIND.values()) {
            if (type.getTypeName().equals(typeName)) {
                return type;
            }
        }
        return PARAM_OS_KIND.AOS;
    }

    public int getIdx() {
        return idx;
    }
}
