/*
 * Error and exception lines are always written. Debug and info lines check a static flag of
 * PointClickOfferwallMainActivity at each call, so they follow the flag's current value.
 */
package kr.co.cyvevia.sdk.offerwall.core.utils;

import android.util.Log;

import kr.co.cyvevia.sdk.offerwall.core.consts.Const;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallMainActivity;

/** The module's log, under Const.LOG_TAG; debug and info lines only while the host app is debuggable. */
public class PointLog {
    public static void logDebug(String message) {
        // String.valueOf writes a null message as the text "null".
        if (PointClickOfferwallMainActivity.debuggable) Log.d(Const.LOG_TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        if (PointClickOfferwallMainActivity.debuggable) Log.i(Const.LOG_TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(Const.LOG_TAG, String.valueOf(message));
    }

    public static void logException(String message, Throwable e) {
        Log.e(Const.LOG_TAG, String.valueOf(message), e);
    }

    /**
     * A plain alias of logException.
     */
    public static void error(String message, Exception e) {
        logException(message, e);
    }
}
