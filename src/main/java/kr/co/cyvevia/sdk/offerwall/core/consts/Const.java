/*
 * Holds the constants shared across the SDK: a log tag, a default network timeout,
 * single-character separators, the JSON field names exchanged with the web server, and the extra
 * names used to pass values between screens in intents. Nothing here is computed. Code on both
 * sides reads and writes these exact strings, so changing a value, as opposed to a constant's
 * name, changes the key that is sent or looked up.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

public class Const {

    /**
     * Tag passed to Android logging so the SDK's log lines can be filtered together.
     */
    public static final String LOG_TAG = "POINTCLICK-SDK";

    /**
     * The unit is seconds, so an API that takes milliseconds needs 10 * 1000 = 10000.
     */
    public static final int DEFAULT_TIMEOUT_SEC = 10;

    //표준 문자 상수들
    public static final String ACTION_BAR_MAIN_TITLE = "main_title";
    public static final String EMPTY_STR = "";
    /**
     * AMPERSAND, EQUAL and QUESTION_MARK can assemble a query string; for example, QUESTION_MARK +
     * JSON_KEY_PAGE + EQUAL + "1" gives "?page=1", and each further pair is prefixed with
     * AMPERSAND.
     */
    public static final String AMPERSAND = "&";
    public static final String EQUAL = "=";
    public static final String COLON = ":";
    public static final String NEXT_LINE = "\n";
    /**
     * Separator used by PARAM_AD_KIND to join ad type names, with no space added around it.
     */
    public static final String COMMA = ",";
    public static final String QUESTION_MARK = "?";
    public static final String BLANK = " ";

    //웹서버와 통신을 위한 문자열 키 상수들
    public static final String JSON_KEY_PAGE = "page";
    public static final String JSON_KEY_ACTION = "action";
    public static final String JSON_KEY_MESSAGE = "message";

    /**
     * Result code and result message are read as a pair from a server response.
     */
    public static final String JSON_KEY_RESULT_CODE = "result_code";
    public static final String JSON_KEY_RESULT_MESSAGE = "result_message";

    public static final String JSON_KEY_AD_TYPE = "ad_type";
    public static final String JSON_KEY_AD_COUNT = "ad_count";
    public static final String JSON_KEY_AD_KEY = "ad_key";
    public static final String JSON_KEY_AD_NAME = "ad_name";
    public static final String JSON_KEY_CREATIVE_ICON = "creative_icon";
    public static final String JSON_KEY_DATE_START = "date_start";
    public static final String JSON_KEY_DATE_END = "date_end";
    public static final String JSON_KEY_INSTALL_CHECKER = "install_checker";
    public static final String JSON_KEY_REWARD_UNIT = "reward_unit";
    public static final String JSON_KEY_REWARD_VIEW = "reward_view";
    public static final String JSON_KEY_TARGET_AGE = "target_age";
    public static final String JSON_KEY_TARGET_GENDER = "target_gender";
    public static final String JSON_KEY_TARGET_MARRIED = "target_married";
    public static final String JSON_KEY_TARGET_CARRIER = "target_carrier";
    public static final String JSON_KEY_LANDING_URL = "landing_url";

    /**
     * The constant's name differs from its value, so the key actually sent and read is "version".
     */
    public static final String JSON_KEY_SERVER_API_VERSION = "version";

    /**
     * Check date and placement uid keys, kept next to the version key in the request fields.
     */
    public static final String JSON_KEY_CHECK_DATE = "check_date";
    public static final String JSON_KEY_PLACEMENT_UID = "placement_uid";

    public static final String JSON_KEY_AD_TYPE_SUB = "ad_type_sub";

    //소재 (이미지)
    public static final String JSON_KEY_CREATIVE_LIST_IMG = "creative_list_img";
    public static final String JSON_KEY_CREATIVE_FRONT_IMG = "creative_front_img";
    public static final String JSON_KEY_CREATIVE_DETAIL_IMG = "creative_detail_img";

    /**
     * Postback type key; the four keys after it carry reward status, picker ip and uid, and
     * participation.
     */
    public static final String JSON_KEY_POSTBACK_TYPE = "postback_type";

    public static final String JSON_KEY_REWARD_STATUS = "reward_status";
    public static final String JSON_KEY_PICKER_IP = "picker_ip";
    public static final String JSON_KEY_PICKER_UID = "picker_uid";
    public static final String JSON_KEY_AD_PARTICIPATION = "ad_participation";

    public static final String JSON_KEY_AD_CURRENCY = "ad_currency";
    public static final String JSON_KEY_AD_PROFIT = "ad_profit";
    public static final String JSON_KEY_AD_SUB_NAME = "ad_sub_name";
    public static final String JSON_KEY_AD_DESCRIPTION = "ad_description";
    public static final String JSON_KEY_AD_LIST = "ad_list";

    /**
     * Transaction key field, kept apart from the ad detail keys above.
     */
    public static final String JSON_KEY_TRANSACTION_KEY = "transaction_key";

    public static final String JSON_KEY_OS_TYPE = "os_type";
    /**
     * Device advertising identifier key, sent together with os_type.
     */
    public static final String JSON_KEY_DEVICE_IFA = "device_ifa";

    public static final String JSON_KEY_EMAIL = "email";
    public static final String JSON_KEY_PHONE = "phone";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_MEDIA = "media";

    /**
     * These two values are camelCase, unlike the snake_case keys above, so they must be matched
     * exactly as written.
     */
    public static final String JSON_KEY_MEDIA_OFFERWALL_TYPE = "mediaOfferwallType";
    public static final String JSON_KEY_MEDIA_SPLASH_SCREEN = "mediaSplashScreen";

    //인텐트 전달 파라미터용
    public static final String OFFERWALL_DISPLAY_TYPE = "offerwall_display_type";
    /**
     * Intent extra name for the button template setting.
     */
    public static final String BTN_TEMPLATE = "btn_template";

    /**
     * Also camelCase, unlike the other intent extra names around it.
     */
    public static final String INTENT_PARAM_RESPONSE_RESULT_MESSAGE = "responseResultMessage";
    /**
     * Flags passed between screens, such as test mode and whether the ad-type tabs or the splash
     * screen are visible.
     */
    public static final String IS_TEST = "is_test";
    public static final String IS_AD_TYPE_TAB_VISIBLE = "is_ad_type_tab_visible";
    public static final String IS_SPLASH_SCREEN_VISIBLE = "is_splash_screen_visible";

    /**
     * Intent extra name under which the chosen ad item is passed.
     */
    public static final String SELECTED_AD_ITEM = "selected_ad_item";

    public static final String EMPTY = "";
}
