/*
 * Static constants shared across the app: a margin, two negative float sentinel results, circle
 * counts and spacings, string keys for passing values, a permission request code and distance
 * thresholds. Two of them are sentinels, and their values are only meaningful to the code that
 * compares against them.
 */
package co.draleria.apps.voya.Helpers;

public class Constants
{
    public static final int MARGIN_CHECK_INBOUND = 50;
    public static final float RESULT_CARRY_SET_STARTING = -10001f;
    public static final float RESULT_CARRY_NOT_INBOUND = -10000f;
    public static final int GREEN_DISTANCE_CIRCLE_COUNT = 12;
    public static final int GREEN_UNIT_CIRCLE_DISTANCE = 5;

    public static final int COURSE_UNIT_CIRCLE_DISTANCE = 50;
    public static final int COURSE_DISTANCE_CIRCLE_COUNT = 12;

    /**
     * The string keys are plain identifiers, so the code that stores a value and the code that
     * reads it must use the same constant.
     */
    public static final String KEY_URL_WEB_VIEW = "WebUrl";
    public static final String KEY_NATION_ID = "NationID";
    public static final String KEY_NATION_TITLE = "NationTitle";

    public static final String KEY_SCORE_DETAIL = "ScoreDetail";
    public static final int DISTANCE_NEARBY_HOLE = 30;

    public static final int REQUEST_CODE_PERMISSION = 888;
    public static final int DISTANCE_ENABLE_DETECTING_HOLE = 5000;
}
