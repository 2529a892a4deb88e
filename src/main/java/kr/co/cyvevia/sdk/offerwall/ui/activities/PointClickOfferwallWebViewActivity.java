/*
 * Shows the offerwall as a web page inside a WebView and connects that page to native code.
 * onCreate reads the intent extras, builds the front URL from them, and loads it only when a
 * network is connected; it then records itself in Common.webViewActivity, which the static confirm
 * path needs. Page scripts call JsBridge. checkAppInstall stores a pending row in Common.database
 * while the advertised app is missing. Once the app is installed and the row exists, it sends a
 * confirm request whose result handleConfirmResult applies. The chrome and view clients turn page
 * popups, alerts, confirms, links and SSL errors into native dialogs or external intents.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.net.URISyntaxException;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.consts.BUTTON_TEMPLATE;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_ACTION_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_OS_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.REQUEST_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.RESPONSE_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.JsonResult;
import kr.co.cyvevia.sdk.offerwall.core.models.PointClickViewModel;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

public class PointClickOfferwallWebViewActivity extends AppCompatActivity {
    /**
     * All of these fields are filled in onCreate from the launching intent and are later read by
     * the bridge methods and by requestConfirmAdJoin.
     */
    public String placementUid;
    public String pickerUid;
    public boolean isTest;
    public String mainTitle;
    public boolean isAdTypeTabVisible;
    public int btnTemplate;
    public WebView webView;
    /**
     * The front URL built in onCreate; the chrome client compares page URLs against it to decide
     * when to clear history.
     */
    public String loadedUrl;

    /**
     * Maps the confirm response code to a RESPONSE_KIND, and does nothing if the code has no kind.
     * Success deletes the pending row for ad_key, so a later checkAppInstall for the same ad finds
     * no row and shows the already-installed message instead of confirming again. Code 999 is
     * ignored silently, and every other kind shows a dialog and logs the code and message.
     */
    public static void handleConfirmResult(String ad_key, PointClickOfferwallWebViewActivity activity, Context context, JsonResult jsonResult) {
        RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(jsonResult.getResultCode());
        if (responseKind == null) {
            return;
        }

        switch (responseKind) {
            case ERROR_999:
                break;
            case SUCCESS_200:
                PointLog.logDebug(":: onReceive CPI showAdJoinConfirmed go ::: success 200 getResultCode ::: " + jsonResult.getResultCode());
                PointLog.logDebug("showWebAdJoinConfirmed success to process ..SUCCESS_200");
                Common.database.deleteContent(ad_key);
                break;
            default:
                activity.showErrorDialog(context, responseKind.getConfirmResponseUIMessage());
                PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + jsonResult.getResultCode() + "\n" + "에러메시지:" + jsonResult.getResultMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_click_offerwall_web_view);
        webView = this.findViewById(R.id.offerwallWebView);
        webView.setVisibility(View.VISIBLE);
        // Together with the wide viewport and overview mode set below, this lets the page start
        // zoomed out to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true); // 로컬스토리지 사용여부
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    // 화면이 자동으로 꺼지지 않게
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER); // 웹뷰에서 자동 화면전환 지원을 하도록

        // Page scripts reach the JsBridge methods through the global name "Android"; renaming it
        // breaks every call from the web page.
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.setWebChromeClient(new PointClickChromeClient());
        webView.setWebViewClient(new PointClickWebViewClient(getApplicationContext()));

        // Missing extras read as null strings, false for is_test, true for tab visibility and 0
        // for btn_template.
        placementUid = getIntent().getStringExtra("placement_uid");
        pickerUid = getIntent().getStringExtra("picker_uid");
        isTest = getIntent().getBooleanExtra("is_test", false);
        mainTitle = getIntent().getStringExtra("main_title");
        isAdTypeTabVisible = getIntent().getBooleanExtra("is_ad_type_tab_visible", true);
        btnTemplate = getIntent().getIntExtra("btn_template", 0);

        // check if contain null
        if (mainTitle == null) {
            mainTitle = "";
        }

        PointLog.logInfo(this.getClass().getName() + ":placement_uid=" + placementUid
                + ", picker_uid=" + pickerUid + ", main_title=" + mainTitle + ", is_ad_type_tab_visible=" + isAdTypeTabVisible);

        //init Common
        Common.init(this, isTest);

        //버튼 템플릿에 따른 포인트 문자열 처리
        String btnTemplateString = "";
        // The template picks the point_color query value. A value that matches no case, including
        // the default 0 unless a constant equals it, becomes "blue".
        switch (btnTemplate) {
            case BUTTON_TEMPLATE.OFFERWALL_BTN_GRREN:
                btnTemplateString = "green";
                break;
            case BUTTON_TEMPLATE.OFFERWALL_BTN_PURPLE:
                btnTemplateString = "purple";
                break;
            case BUTTON_TEMPLATE.OFFERWALL_BTN_RED:
                btnTemplateString = "red";
                break;
            case BUTTON_TEMPLATE.OFFERWALL_BTN_YELLOW:
                btnTemplateString = "yellow";
                break;
            default:
                btnTemplateString = "blue";
                break;
        }

        StringBuilder urlBuilder = new StringBuilder();

        // Test mode uses the plain http prefix with the test host, otherwise the https prefix with
        // the production host.
        if (isTest) {
            urlBuilder.append(getResources().getString(R.string.str_http_prefix));
            urlBuilder.append(getResources().getString(R.string.str_server_test_url));
        } else if (!isTest) {
            urlBuilder.append(getResources().getString(R.string.str_https_prefix));
            urlBuilder.append(getResources().getString(R.string.str_server_base_url));
        }

        // The values are appended without URL encoding. For example, placement "p1", picker "u9"
        // and the red template give host +
        // "/v2/front?placement_uid=p1&picker_uid=u9&point_color=red"; a null uid appears as
        // "null".
        urlBuilder.append("/v2/front")
                .append("?placement_uid=").append(placementUid)
                .append("&picker_uid=").append(pickerUid)
                .append("&point_color=").append(btnTemplateString);

        loadedUrl = urlBuilder.toString();

        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which this check
        // treats as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            isNetworkAvailable = true;
        }

        // Common.webViewActivity is set only when the page is loaded. Without a network it keeps
        // its earlier value, and requestConfirmAdJoin depends on it.
        if (isNetworkAvailable) {
            webView.loadUrl(loadedUrl);
            Common.webViewActivity = this;
            PointLog.logDebug("PointClickOfferwallWebViewActivity load url : " + webView.getUrl());
        } else {
            finish();
            // The toast is still shown after finish because it is queued independently of this
            // activity's window.
            Toast.makeText(PointClickOfferwallWebViewActivity.this, "네트워크에 연결할 수 없습니다. 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Since history is cleared whenever the front URL
        // loads, back on the front page closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the activity stored in Common.webViewActivity as both the ViewModel store and the
     * lifecycle owner. get returns the same PointClickViewModel for that activity on every call,
     * and the observer forwards each emitted result to handleConfirmResult. Any exception while
     * building or calling it is only logged.
     */
    public static void requestConfirmAdJoin(final Context context, REQUEST_KIND requestKind, String pickerUid, String ad_key) {
        final PointClickOfferwallWebViewActivity activity = Common.webViewActivity;
        try {
            ViewModelProvider viewModelProvider = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory());
            viewModelProvider.get(PointClickViewModel.class).confirmAdJoin(requestKind, Common.getAppVersion(), activity.placementUid, ad_key, Common.getGaid(), pickerUid, Common.getLocalIpAddress()).observe(activity, jsonResult -> PointClickOfferwallWebViewActivity.handleConfirmResult(ad_key, activity, context, jsonResult));
        } catch (Exception e) {
            PointLog.logError("Fail to showAdJoinConfirmed. Exception=" + Log.getStackTraceString(e));
        }
    }

    /**
     * Posted to the UI thread because callers include JsBridge methods running on a WebView
     * thread. It tries the given context, then this activity, then Common.activityContext; if all
     * three fail, nothing is shown. The dialog can't be cancelled, and its button only dismisses
     * it.
     */
    public final void showErrorDialog(Context context, String message) {
        runOnUiThread(() -> {
            try {
                AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog));
                dlg.setCancelable(false);
                dlg.setMessage(message);
                dlg.setPositiveButton("확인", (dialog, which) -> {
                });
                dlg.show();
            } catch (Exception ignored) {
                try {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
                    dlg.setCancelable(false);
                    dlg.setMessage(message);
                    dlg.setPositiveButton("확인", (dialog, which) -> {
                    });
                    dlg.show();
                } catch (Exception ignored2) {
                    if (Common.activityContext != null) {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(Common.activityContext, android.R.style.Theme_DeviceDefault_Dialog));
                        dlg.setCancelable(false);
                        dlg.setMessage(message);
                        dlg.setPositiveButton("확인", (dialog, which) -> {
                        });
                        dlg.show();
                    }
                }
            }
        });
    }


    public class PointClickChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Once a page whose URL contains the front URL is loading, earlier history is dropped
            // so back can't return past the offerwall front page.
            if (view.getUrl() != null && view.getUrl().contains(loadedUrl)) {
                webView.clearHistory();
            }
        }

        /**
         * 추가 웹 창을 생성한다.
         *
         * @param view              메시지를 보내는 웹 보기
         * @param isDialog          dialog 속성이 설정되어 있으면 true
         * @param isUserGesture     사용자 제스처로 트리거 된 경우에는 true
         * @param resultMsg         새 창을 나타내는 전송 대상
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Serves window.open from the page. A fresh WebView inside a native Dialog becomes the
            // new window, and handing it through WebViewTransport and sendToTarget completes the
            // open for the caller.
            WebView newWebView = new WebView(view.getContext());

            /**
             * win.open 에서 호출하려면 아래기능이 필요
             */
            WebSettings settings = newWebView.getSettings();
            // Scripts in the popup can themselves open further windows, which come back to
            // onCreateWindow.
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);

            final Dialog popupDialog = new Dialog(view.getContext());
            popupDialog.setContentView(newWebView);
            popupDialog.show();
            popupDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back steps through the popup's own history first and only then destroys its
                    // WebView and closes the dialog. Returning true keeps back from reaching the
                    // activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (newWebView.canGoBack()) {
                            newWebView.goBack();
                        } else {
                            newWebView.setVisibility(View.GONE);
                            newWebView.destroy();
                            dialog.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });

            newWebView.setWebViewClient(new PointClickWebViewClient(view.getContext()));
            // The popup gets its own onCloseWindow so that window.close from the popup's script
            // also dismisses the hosting dialog.
            newWebView.setWebChromeClient(new PointClickChromeClient() {
                @Override
                public void onCloseWindow(WebView window) {
                    popupDialog.dismiss();
                    window.destroy();
                }
            });

            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        /**
         * 현재 창을 닫히게 한다.
         * @param window    닫힐 창을 나타내는 WebView
         */
        @Override
        public void onCloseWindow(WebView window) {
            // Handles window.close for windows served by this client by hiding and destroying the
            // given WebView.
            window.setVisibility(View.GONE);
            window.destroy();
            super.onCloseWindow(window);
        }

        /**
         * alert 창을 표시한다.
         * @param view      이 이벤트의 원인이 된 WebView
         * @param url       JavaScript context의 URL
         * @param message   표시할 메세지
         * @param result    요청 응답을 알리기 위한 JsResult 오브젝트
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView the alert is handled natively. The script stays
            // blocked until result.confirm runs, and because the dialog can't be cancelled, OK is
            // the only way out.
            new AlertDialog.Builder(view.getContext())
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        /**
         * confirm 창을 표시하기 위해 호출된다.
         * @param view      이 이벤트의 원인이 된 WebView
         * @param url       JavaScript context의 URL
         * @param message   표시할 메세지
         * @param result    사용자의 선택을 알려주기 위해 JsResult으로 전송 할 콜백 (OK / CANCEL)
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK makes the script's confirm() return true. Cancel, or dismissing the dialog, calls
            // result.cancel, so confirm() returns false.
            new AlertDialog.Builder(view.getContext())
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(dialog -> result.cancel())
                    .create()
                    .show();
            return true;
        }
    }

    public class PointClickWebViewClient extends WebViewClient {
        public PointClickWebViewClient(Context context) {
        }

        /**
         * ssl 오류 시 사용자에게 알리고 페이지 로드를 취소한다.
         */
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(PointClickOfferwallWebViewActivity.this);
                String message = "이 사이트의 보안 인증서는 신뢰하는 보안 인증서가 아닙니다.";
                builder.setMessage(message);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 웹페이지 내부 링크를 누를 시 호출
         * intent:// 및 market:// 이외의 url은 외부 앱에서 연다.
         *
         * @return boolean overriding 하겠다면 true, 하지 않겠다면 false
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if ((request.getUrl().toString() != null && request.getUrl().toString().startsWith("intent://"))
                    || (request.getUrl().toString() != null && request.getUrl().toString().startsWith("market://"))) {
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }


    /**
     * Bridge methods are called on a WebView background thread, so view work and finish are posted
     * to the UI thread through webView.post.
     */
    public class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public String getSdkInfo() {

            try {
                // Built by plain formatting, so the values are inserted as-is. With picker "u9"
                // and an empty title, the result looks like {"picker_uid":"u9", "adid":"…",
                // "ip":"…", "title":""}. On an exception the page receives null.
                String param = String.format(
                        "{\"picker_uid\":\"%s\", \"adid\":\"%s\", \"ip\":\"%s\", \"title\":\"%s\"}"
                        , pickerUid
                        , Common.getGaid()
                        , Common.getLocalIpAddress()
                        , mainTitle
                );

                PointLog.logDebug("---------getSdkInfo success");

                return param;
            } catch (Exception e2) {
                e2.printStackTrace();
                PointLog.logDebug("---------getDeviceinfo send data Error : " + e2.toString());
                return null;
            }
        }

        @JavascriptInterface
        public void checkAppInstall(String package_name, String adType, String ad_key) {
            try {
                PointLog.logDebug("---------checkAppInstall call ok" + "      adType : " + adType);

                PointLog.logDebug("---------checkAppInstall call ok" + "      packageName : " + package_name);

                //애드타입 구분
                PARAM_AD_KIND adKind = PARAM_AD_KIND.getAdKindByKindName(adType);
                String actionType = adKind.getActionKind();
                REQUEST_KIND requestKind = REQUEST_KIND.getRequestKind(adKind, PARAM_OS_KIND.AOS, PARAM_ACTION_KIND.CONFIRM_ACTION);

                //패키지명으로 앱설치 체크
                PackageManager pm = Common.context.getPackageManager();

                try {
                    // getApplicationInfo throws when the package is not installed, so reaching the
                    // line after this try means the app is present.
                    pm.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
                } catch (Exception e) {

                    // Not installed: a pending row is recorded once per ad_key and action type.
                    // Repeat calls before installation add nothing.
                    if (!Common.database.exists(ad_key, actionType)) {
                        Common.database.insertContent(placementUid, pickerUid, ad_key, package_name, actionType);
                    }
                    return;
                }

                // Installed but with no pending row means the app was there before the user
                // joined, so the page gets a message instead of a confirm.
                if (!Common.database.exists(ad_key, actionType)) {
                    showErrorDialog(PointClickOfferwallWebViewActivity.this, Common.webViewActivity.getString(R.string.allready_app_installed_rejoin));
                    return;
                }
                // Installed with a pending row: the confirm request is posted to the UI thread,
                // because creating the ViewModel and observing its result must happen there.
                webView.post(() -> PointClickOfferwallWebViewActivity.requestConfirmAdJoin(PointClickOfferwallWebViewActivity.this, requestKind, pickerUid, ad_key));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @JavascriptInterface
        public void closePopup() {
            // Lets the page close itself: it goes back one history entry if there is one,
            // otherwise it closes the activity.
            webView.post(() -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void closePopupImmediately() {
            // Closes the activity right away, whatever history the WebView holds.
            webView.post(() -> finish());
        }


        // 입력한 url 및 intent:// scheme을 처리한다.
        @JavascriptInterface
        public void open(String url) {
            try {
                // URI_INTENT_SCHEME accepts both intent: URIs and plain URLs. A malformed URI or
                // no matching app is only printed.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // 웹 페이지가 앱 내부 화면을 직접 지정하지 못하도록 한다
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the category and data alone to pick
                // the target, so only activities that accept browsable intents can match.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
