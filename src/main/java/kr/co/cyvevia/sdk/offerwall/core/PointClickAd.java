package kr.co.cyvevia.sdk.offerwall.core;

import android.app.Activity;
import android.content.Intent;

import kr.co.cyvevia.sdk.offerwall.core.consts.BUTTON_TEMPLATE;
import kr.co.cyvevia.sdk.offerwall.core.consts.OFFERWALL_DISPLAY_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.UserInfo;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;
import kr.co.cyvevia.sdk.offerwall.ui.activities.FloatingCpcActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallMainActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallWebViewActivity;

/**
 * Static holder for the ids and test flag set by init(); every show method reads these fields, so
 * init() must run first in the process.
 */
public class PointClickAd {
    /**
     * Null until init() succeeds; the show methods throw while it is still null.
     */
    private static String placementUid;
    private static String pickerUid;
    /**
     * Never read in this class; it is only exposed through getUserInfo and setUserInfo, and the
     * show methods run without it.
     */
    private static UserInfo user = null;
    private static boolean isTest = false;

    private PointClickAd() {
    }


    /**pickerUid 값과 placementUid 값 유효성 검사
     *
     * @param pickerUid  파라미터 필수 체크(사전에 init 반영된 pickerUid 값 파라미터로 가지고 옴)
     * @param placementUid 파라미터 필수 체크(사전에 init 반영된 placementUid 값 파라미터로 가지고 옴)
     * @param isRegister init 호출 시, true로 세팅됨
     */
    private static void checkInputValidation(String pickerUid, String placementUid, boolean isRegister) {
        // One buffer builds one message; each branch throws right after appending, so the text
        // never mixes two failures.
        StringBuffer sb = new StringBuffer();

        // Checks run in a fixed order: pickerUid null, then empty, then placementUid null, then
        // empty. Only the first failure is reported.
        if (pickerUid == null) {
            sb.append("picker uid value is required. ");
            // isRegister picks the hint: true from init() asks for registration, and false from a
            // show method asks for init() first.
            if (isRegister) {
                sb.append("To register picker uid, please contact with contact@sdk-vendor.example.");
            } else {
                sb.append("init() method should be called first.");
            }

            PointLog.logError(sb.toString());
            // A null pickerUid is the only case that throws NullPointerException; every other
            // failure throws UnsupportedOperationException.
            throw new NullPointerException(sb.toString());
        }

        if (pickerUid.isEmpty()) {
            sb.append("picker uid value should not be empty. ");
            if (isRegister) {
                sb.append("To register picker uid, please contact with contact@sdk-vendor.example.");
            } else {
                sb.append("init() method should be called first.");
            }

            PointLog.logError(sb.toString());
            throw new UnsupportedOperationException(sb.toString());
        }

        if (placementUid == null) {
            // This message has no trailing space, so the hint is joined to it directly, unlike the
            // pickerUid messages.
            sb.append("placementUid value is required.");
            if (isRegister) {
                sb.append("To register placementUid, please contact with contact@sdk-vendor.example.");
            } else {
                sb.append("init() method should be called first.");
            }

            PointLog.logError(sb.toString());
            throw new UnsupportedOperationException(sb.toString());
        }

        if (placementUid.isEmpty()) {
            sb.append("placementUid value should not be empty.");
            if (isRegister) {
                sb.append("To register placementUid, please contact with contact@sdk-vendor.example.");
            } else {
                sb.append("init() method should be called first.");
            }

            PointLog.logError(sb.toString());
            throw new UnsupportedOperationException(sb.toString());
        }
    }//end private void checkInputValidation()


    /**
     * activity 유효성 검사
     * @param activity
     */
    private static void checkInputValidation(Activity activity) {
        // A null activity fails here, before the ids are checked, so this message wins when both
        // are missing.
        if (activity == null) {
            PointLog.logError("Activity object is required.");
            throw new UnsupportedOperationException("Activity object is required.");
        }
    }//end private void checkInputValidation()


    /**init
     * PointClickAd 기본 사용을 위해 해당 메소드 호출 필요
     * @param placementUid 광고 전환 발생시킬 광고 수신 매체 식별자
     * @param pickerUid 광고 전환 발생시킬 사용자 식별자
     */
    public static void init(String placementUid, String pickerUid) {
        // The two-argument form always runs in non-test mode.
        init(placementUid, pickerUid, false);//placementUid, pickerUid, isTest 반영
    }


    /**init
     * PointClickAd 기본 사용을 위해 해당 메소드 호출 필요
     * @param placementUid 광고 전환 발생시킬 광고 수신 매체 식별자
     * @param pickerUid 광고 전환 발생시킬 사용자 식별자
     * @param isTest 테스트 여부
     */
    public static void init(String placementUid, String pickerUid, boolean isTest) {
        // Validation runs before any assignment, so a failed init() leaves the earlier values in
        // place.
        checkInputValidation(pickerUid, placementUid, true);//checkInputValidation
        PointClickAd.placementUid = placementUid;
        PointClickAd.pickerUid = pickerUid;
        // All three fields are replaced together and are read by every later show call.
        PointClickAd.isTest = isTest;
    }//end init


    /**user 정보를 반환
     * @return 사용자 정보
     */
    public static UserInfo getUserInfo() {
        return user;
    }//end getUserInfo

    /**user 정보 반영.
     * @param userInfo 사용자 정보
     */
    public static void setUserInfo(UserInfo userInfo) {
        user = userInfo;
    }//end setUserInfo

    /**
     * 플로팅 CPC 노출
     * @param activity
     * @param title  중앙 상단 타이틀명
     */
    public static void showFloatingCPC(Activity activity, String title) {
        showFloatingCPC(activity, title, BUTTON_TEMPLATE.FLOATING_BTN_PRIMARY);
    }//end showFloatingCPC


    /**
     * 플로팅 CPC 노출
     * @param activity
     * @param title 중앙 타이틀명
     * @param btnTemplate 버튼 템플릿
     */
    public static void showFloatingCPC(Activity activity, String title, int btnTemplate) {
        // The activity is checked before the ids, because the intent needs it as its context.
        checkInputValidation(activity);//checkInputValidation

        //checkInputValidation
        checkInputValidation(pickerUid, placementUid, false);//values valid check. user를 받아오지 않아도 처리 가능

        // This opens the FloatingCpcActivity, not an offerwall screen.
        startFloatingCpcActivity(activity,
                title,
                btnTemplate,
                true//splash
        );
    }



    /**
     * pickerUid, placementUid 값이 없을 시에는 예외 발생
     * 오퍼월 호출
     * @param activity
     */
    public static void showOfferwall(Activity activity) {
        checkInputValidation(activity);//checkInputValidation

        //checkInputValidation
        checkInputValidation(pickerUid, placementUid, false);//values valid check. user를 받아오지 않아도 처리 가능

        // Defaults used here: title "PointClick", card mode, splash shown and type tab shown.
        startMainActivity(activity,
                "PointClick",
                OFFERWALL_DISPLAY_KIND.CARD_MODE,
                true,//splash
                true//ad type tab
        );
    }


    /**
     * pickerUid, placementUid 값이 없을 시에는 예외 발생
     * 오퍼월 호출
     * @param activity
     * @param mainTitle 중앙 상단 타이틀명
     */
    public static void showOfferwall(Activity activity, String mainTitle) {
        checkInputValidation(activity);//checkInputValidation

        //checkInputValidation
        checkInputValidation(pickerUid, placementUid, false);//pickerUid, placementUid valid check. user를 받아오지 않아도 처리 가능

        startMainActivity(activity,
                mainTitle,
                OFFERWALL_DISPLAY_KIND.CARD_MODE,
                true,//splash
                true//ad type tab
        );
    }//end showOfferwall


    /**
     * 오퍼월 호출
     * @param activity
     * @param mainTitle 중앙 상단 타이틀명
     * @param btnTemplate 버튼 템플릿
     */
    public static void showOfferwall(Activity activity, String mainTitle, int btnTemplate) {
        checkInputValidation(activity);//checkInputValidation

        //checkInputValidation
        checkInputValidation(pickerUid, placementUid, false);//pickerUid, placementUid valid check. user를 받아오지 않아도 처리 가능

        // Only the overloads that take btnTemplate open the WebView activity; the rest open the
        // native main activity.
        startWebViewActivity(activity,
                mainTitle,
                btnTemplate,
                OFFERWALL_DISPLAY_KIND.CARD_MODE,
                true,//splash
                true//ad type tab
        );
    }//end showOfferwall


    /**
     * pickerUid, placementUid 값이 없을 시에는 예외 발생
     * 오퍼월 호출
     * @param activity
     * @param mainTitle 중앙 상단 타이틀명
     * @param offerwallDisplayTypeKind OFFERWALL_DISPLAY_KIND type으로 전달
     */
    public static void showOfferwall(Activity activity, String mainTitle, OFFERWALL_DISPLAY_KIND offerwallDisplayTypeKind) {
        checkInputValidation(activity);//checkInputValidation

        //checkInputValidation
        checkInputValidation(pickerUid, placementUid, false);//pickerUid, placementUid valid check. user를 받아오지 않아도 처리 가능

        startMainActivity(activity,
                mainTitle,
                offerwallDisplayTypeKind,
                true,//splash
                true//ad type tab
        );
    }//end showOfferwall


    /**오퍼월 호출
     * @param activity
     * @param mainTitle 중앙 상단 타이틀명
     * @param offerwallDisplayTypeKind OFFERWALL_DISPLAY_KIND 타입 반영
     * @param isSplashScreenVisible 오퍼월 최초 호출 시 splash 노출 여부 값 전달. true: 노출, fasle: 노출 x
     */
    public static void showOfferwall(Activity activity, String mainTitle, OFFERWALL_DISPLAY_KIND offerwallDisplayTypeKind, boolean isSplashScreenVisible) {
        checkInputValidation(activity);//checkInputValidation

        //checkInputValidation
        checkInputValidation(pickerUid, placementUid, false);//pickerUid, placementUid valid check. user를 받아오지 않아도 처리 가능

        startMainActivity(activity,
                mainTitle,
                offerwallDisplayTypeKind,
                isSplashScreenVisible,
                true//ad type tab
        );
    }//end showOfferwall


    /**오퍼월 호출
     * @param activity
     * @param mainTitle 중앙 상단 타이틀명
     * @param offerwallDisplayTypeKind OFFERWALL_DISPLAY_KIND 타입 반영
     * @param isSplashScreenVisible 오퍼월 최초 호출 시 splash 노출 여부 값 전달. true: 노출, fasle: 노출 x
     * @param isAdTypeTabVisible Tab 메뉴 노출 여부 값 전달. true: 노출, false: 노출 x
     */
    public static void showOfferwall(Activity activity,
                                     String mainTitle,
                                     OFFERWALL_DISPLAY_KIND offerwallDisplayTypeKind,
                                     boolean isSplashScreenVisible,
                                     boolean isAdTypeTabVisible) {
        checkInputValidation(activity);//checkInputValidation

        //checkInputValidation
        checkInputValidation(pickerUid, placementUid, false);//pickerUid, placementUid valid check. user를 받아오지 않아도 처리 가능

        startMainActivity(activity,
                mainTitle,
                offerwallDisplayTypeKind,
                isSplashScreenVisible,
                isAdTypeTabVisible
        );
    }//end showOfferwall




    /**오퍼월 메인 화면 실행
     * @param activity
     * @param mainTitle
     * @param offerwallDisplayTypeKind
     * @param isSplashScreenVisible
     * @param isAdTypeTabVisible
     */
    private static void startMainActivity(Activity activity,//activity
                                               String mainTitle,//title
                                               OFFERWALL_DISPLAY_KIND offerwallDisplayTypeKind,//offerwall display kind type
                                               boolean isSplashScreenVisible,//splash
                                               boolean isAdTypeTabVisible) {//ad type tab
        // The extra keys must match the keys the receiving activity reads; renaming one here makes
        // that value arrive missing.
        Intent intent = new Intent(activity, PointClickOfferwallMainActivity.class);//offerwall native

        //placementUid, mainTitle, pickerUid, isTest, offerwallDisplayTypeKind, isSplashScreenVisible(splash), isAdTypeTabVisible(tab)
        intent.putExtra("placement_uid", placementUid);
        intent.putExtra("main_title",  mainTitle);
        intent.putExtra("picker_uid", pickerUid);
        // isTest is whatever the last init() stored, or false if init() was never called.
        intent.putExtra("is_test", isTest);
        intent.putExtra("offerwall_display_type", offerwallDisplayTypeKind);
        intent.putExtra("is_splash_screen_visible", isSplashScreenVisible);
        intent.putExtra("is_ad_type_tab_visible", isAdTypeTabVisible);
        // This is a plain startActivity, so no result comes back to the caller.
        activity.startActivity(intent);
    }//end


    /**오퍼월 웹뷰 화면 실행
     * @param activity
     * @param mainTitle
     * @param btnTemplate  btn_template 템플릿에 대한 int 값
     * @param offerwallDisplayTypeKind offerwall display kind type
     * @param isSplashScreenVisible  splash
     * @param isAdTypeTabVisible  ad type tab
     */
    private static void startWebViewActivity(Activity activity,//activity
                                               String mainTitle,//title
                                               int btnTemplate,
                                               OFFERWALL_DISPLAY_KIND offerwallDisplayTypeKind,//offerwall display kind type
                                               boolean isSplashScreenVisible,//splash
                                               boolean isAdTypeTabVisible) {//ad type tab

        // Carries the same extras as the native launch, plus btn_template.
        Intent intent = new Intent(activity, PointClickOfferwallWebViewActivity.class);//offerwall webview

        //placementUid, mainTitle, pickerUid, isTest, btnTemplate, offerwallDisplayTypeKind, isSplashScreenVisible(splash), isAdTypeTabVisible(tab)
        intent.putExtra("placement_uid", placementUid);
        intent.putExtra("main_title",  mainTitle);
        intent.putExtra("picker_uid", pickerUid);
        intent.putExtra("is_test", isTest);
        intent.putExtra("btn_template", btnTemplate);
        intent.putExtra("offerwall_display_type", offerwallDisplayTypeKind);
        intent.putExtra("is_splash_screen_visible", isSplashScreenVisible);
        intent.putExtra("is_ad_type_tab_visible", isAdTypeTabVisible);
        activity.startActivity(intent);
    }//end


    /**플로팅 CPC 화면 실행
     * @param activity
     * @param mainTitle
     * @param btnTemplate  int
     * @param isSplashScreenVisible
     */
    private static void startFloatingCpcActivity(Activity activity,//activity
                                               String mainTitle,//title
                                               int btnTemplate,//button template
                                               boolean isSplashScreenVisible) {//splash

        Intent intent = new Intent(activity, FloatingCpcActivity.class);//floating cpc

        //placementUid, mainTitle, pickerUid, btnTemplate, isTest, card mode, isSplashScreenVisible(splash), tab
        intent.putExtra("placement_uid", placementUid);
        intent.putExtra("main_title",  mainTitle);
        intent.putExtra("picker_uid", pickerUid);
        intent.putExtra("btn_template", btnTemplate);
        intent.putExtra("is_test", isTest);
        // Floating CPC always sends card mode and a visible tab, whatever the caller wants.
        intent.putExtra("offerwall_display_type", OFFERWALL_DISPLAY_KIND.CARD_MODE);//default, card mode
        intent.putExtra("is_splash_screen_visible", isSplashScreenVisible);
        intent.putExtra("is_ad_type_tab_visible", true);
        activity.startActivity(intent);
    }//end
}
