/*
 * Hosts a web page in a dialog fragment that fills the screen, with a bar of back, forward, reload
 * and close buttons and a title that follows the page. onCreateDialog restores the URL, layout and
 * extra-button map after a re-creation, then inflates the layout and finds the views. It also
 * installs the back-key and keyboard handlers and calls bindContents, which wires the buttons,
 * configures the WebView and loads url. A WebChromeClient turns page pop-ups into a separate
 * full-screen Dialog, page alert and confirm calls into native dialogs, and file inputs into an
 * activity request answered in onActivityResult. onSaveInstanceState and onCreateDialog share
 * three bundle keys, and onDestroy removes the keyboard listener and notifies the
 * OnDismissListener.
 */
package co.draleria.apps.voya.Dialog;

import static android.app.Activity.RESULT_OK;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.R;

import java.util.HashMap;

public class DialogWeb extends AppCompatDialogFragment {
    /**
     * Layout inflated in onCreateDialog. A replacement must contain every view id looked up there
     * and in bindContents, and it is saved across re-creation.
     */
    public int resLayout = R.layout.dialog_web;

    public static final String TAG = "DialogWeb";
    private TextView tvTitle;
    /**
     * Root of the inflated layout; the extra buttons in additionalBindMap are looked up under it.
     */
    public View parentView;

    private View layoutNav;
    private ImageButton btNavBack;
    private ImageButton btNavForward;
    private ImageButton btNavRefresh;
    private ImageButton btNavClose;

    /**
     * Maps a view id in the layout to a URL: clicking that view loads the URL and highlights the
     * view. Fill it before the dialog is built, because bindContents reads it only once.
     */
    public HashMap<Integer, String> additionalBindMap;

    /**
     * Holds the latest pop-up's Dialog so the main page's close-window callback can dismiss it;
     * each new pop-up replaces it.
     */
    Dialog dialog = null;
    public GYWebView webView;
    GYWebView windowWebview;

    private OnDismissListener onDismissListener;
    String url;

    Animation animButton;
    /**
     * Callback for the file-chooser request in progress, or null when none is pending; at most one
     * is kept.
     */
    ValueCallback mFilePathCallback;
    /**
     * Kept so onDestroy can remove it from the activity's view tree.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Request code given to startActivityForResult and matched again in onActivityResult.
     */
    static final int FILECHOOSER_NORMAL_REQ_CODE = 0;

    public DialogWeb()
    {
        // Default page when no URL is given. On a system re-creation onCreateDialog overwrites it
        // from the saved state.
        url = "https://webapp.example/";
        additionalBindMap = new HashMap<>();
    }

    public DialogWeb(String url)
    {
        this.url = url;
        additionalBindMap = new HashMap<>();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        // Reads the same three keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            // Re-created by the system (rotation, restore): the page and buttons saved below.
            url = savedInstanceState.getString("url");
            resLayout = savedInstanceState.getInt("resLayout");
            additionalBindMap = (HashMap<Integer, String>) savedInstanceState.getSerializable("additionalBindMap");
        }
        AlertDialog.Builder box = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        parentView = inflater.inflate(resLayout, null);
        box.setView(parentView);
        // Bounce played on each navigation button when it is tapped.
        animButton = AnimationUtils.loadAnimation(requireContext(), R.anim.bounce_button);
        AlertDialog alertDialog = box.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.setCanceledOnTouchOutside(false);

        tvTitle = parentView.findViewById(R.id.tvTitle);

        webView = parentView.findViewById(R.id.webView);
        layoutNav = parentView.findViewById(R.id.layoutNav);
        btNavBack = parentView.findViewById(R.id.btNavBack);
        btNavForward = parentView.findViewById(R.id.btNavForward);
        btNavRefresh = parentView.findViewById(R.id.btNavRefresh);
        btNavClose = parentView.findViewById(R.id.btNavClose);

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the release of the back key, so one press steps back one page, or
                // closes the dialog at the first page. Returning true consumes every key event, so
                // back never closes the dialog directly.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP)
                    pressBackWebNav();
                return true;
            }
        });

        setKeyboardVisibilityListener(new OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // INVISIBLE hides the navigation bar while the keyboard is up but keeps its space
                // in the layout.
                layoutNav.setVisibility(visible?View.INVISIBLE:View.VISIBLE);
            }
        });

        this.bindContents();
        return alertDialog;
    }

    void bindContents() {

        // Tapping the title works like the back key.
        tvTitle.setOnClickListener((v)->{
            v.startAnimation(animButton);
            pressBackWebNav();
        });

        btNavBack.setOnClickListener((v)->{
            v.startAnimation(animButton);
            if(webView.canGoBack()) webView.goBack();
        });

        btNavForward.setOnClickListener((v)->{
            v.startAnimation(animButton);
            if(webView.canGoForward()) webView.goForward();
        });

        btNavRefresh.setOnClickListener((v)->{
            v.startAnimation(animButton);
            webView.reload();
        });

        btNavClose.setOnClickListener((v) -> {
            v.startAnimation(animButton);
            dismiss();
        });

        // Each mapped view gets a listener that loads its URL in this dialog's WebView and
        // recolours all the mapped buttons.
        additionalBindMap.forEach((key,value)->{
            parentView.findViewById(key).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWebView().loadUrl(value);
                    setButtonStyleBySelection(key);
                }
            });
        });

        // Page scripts reach GYJSInterface under the name android_app; the interface also gets
        // this dialog and the WebView.
        webView.addJavascriptInterface(new GYJSInterface(getContext(), this, webView), "android_app");
        webView.setWebViewClient(new GYWebViewClient(getActivity(), this));

        // 자바스크립트 사용 여부 선택
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onCloseWindow(WebView window)
            {
                super.onCloseWindow(window);
                // Closing the main window also closes any pop-up Dialog still referenced by the
                // field.
                if(dialog != null) dialog.dismiss();
                if (windowWebview != null) windowWebview.destroy();
                if (window != null) window.destroy();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                // The pop-up gets its own WebView with scripts and nested windows enabled, shown
                // in a new Dialog sized to fill the screen.
                WebView newWebView = new WebView(getActivity());
                WebSettings webSettings = newWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportMultipleWindows(true);

                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true); //컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정
                webSettings.setUseWideViewPort(true); //wide viewport 설정
                webSettings.setSupportZoom(false); //줌 설정 여부
                webSettings.setBuiltInZoomControls(false); //줌 확대/축소 버튼 여부
                webSettings.setDisplayZoomControls(false);

                // The field now refers to this pop-up, so a later onCloseWindow from the main page
                // dismisses it.
                dialog = new Dialog(getActivity());
                dialog.setContentView(newWebView);

                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                dialog.getWindow().setAttributes(params);
                // When the page in the pop-up closes itself, its Dialog is dismissed and its
                // WebView destroyed.
                newWebView.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onCloseWindow(WebView window){
                        if(dialog != null) dialog.dismiss();
                        if (newWebView != null) newWebView.destroy();
                        if (window != null) window.destroy();
                    }
                });

                // If the pop-up Dialog is closed any other way, such as by back, its WebView is
                // still destroyed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (newWebView != null) newWebView.destroy();
                    }
                });

                dialog.show();

                // The page's new window loads into newWebView through the transport; WebView
                // refuses a popup view that has already been navigated.
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
                webViewTransport.setWebView(newWebView); resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title bar follows the page title on each load.
                tvTitle.setText(title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // result.confirm() must be called or the page's script stays blocked on the alert.
                // Because the dialog can't be cancelled, OK is the only way out.
                new android.app.AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                /* return true를 리턴해주지 않으면 크롬의 기본 alert 창이 표시됨 */
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Yes confirms and No cancels, which the page sees as confirm() returning true or
                // false. The dialog can't be cancelled, so one of the two always answers.
                new android.app.AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton("네", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("아니오", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                /* return true를 리턴해주지 않으면 크롬의 기본 alert 창이 표시됨 */
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A request that is still pending gets null before the new one replaces it, so the
                // page's earlier input is not left waiting.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                // Built from the page's file input, such as its accepted types.
                Intent intent = fileChooserParams.createIntent();
                try{
                    startActivityForResult(intent, FILECHOOSER_NORMAL_REQ_CODE);
                }catch(ActivityNotFoundException e){
                    // No app can handle the intent, so the request is dropped; returning false
                    // means this callback will not be answered.
                    mFilePathCallback = null;
                    Toast.makeText(getContext(),"Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        });

        // Keeps text at 100% whatever the system font-size setting is.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLoadWithOverviewMode(true); //컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정
        webView.getSettings().setUseWideViewPort(true); //wide viewport 설정
        webView.getSettings().setSupportZoom(false); //줌 설정 여부
        webView.getSettings().setBuiltInZoomControls(false); //줌 확대/축소 버튼 여부
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setAllowContentAccess(true);
        // Every load goes to the network rather than the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Loaded last, after all clients and settings are in place.
        webView.loadUrl(url);
    }

    /**
     * Steps back in the page history; when there is no history, closes the dialog.
     */
    void pressBackWebNav()
    {
        if(webView.canGoBack()) webView.goBack();
        else dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case FILECHOOSER_NORMAL_REQ_CODE:
                // Only a successful pick passes URIs to the page, while a cancel or failure
                // answers with null. Either way the callback is cleared so the next chooser can
                // start.
                if (resultCode == RESULT_OK && mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    mFilePathCallback = null;
                } else {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        // Stretches the window to fill the screen on every resume, after onCreateDialog has built
        // it.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.onResume();
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), DialogWeb.TAG);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateDialog after a system re-creation; the
        // OnDismissListener is not saved.
        outState.putString("url", url);
        outState.putInt("resLayout", resLayout);
        outState.putSerializable("additionalBindMap", additionalBindMap);
    }

    @Override
    public void onDestroy() {
        // Runs whenever the fragment is destroyed, including a re-creation by the system, not only
        // when the user closes it.
        if(onDismissListener!=null)
            onDismissListener.onDismiss();
        // The keyboard listener sits on the activity's view, which outlives this dialog.
        if (keyboardLayoutListener != null)
            ((ViewGroup) requireActivity().findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        super.onDestroy();
    }

    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // The activity's content view, whose visible frame shrinks when the soft keyboard opens.
        final View parentView = ((ViewGroup) requireActivity().findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private final int defaultKeyboardHeightDP = 100;
            // The threshold comes to 148 dp in all.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + 48;

            private final Rect rect = new Rect();

            // Starts false, so the keyboard is assumed closed until a layout pass shows otherwise.
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                // Converts the threshold to pixels for the screen density; at 3 px per dp, 148 dp
                // is 444 px.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        EstimatedKeyboardDP,
                        parentView.getResources().getDisplayMetrics());

                // rect will be populated with the coordinates of the view area that is still visible.
                parentView.getWindowVisibleDisplayFrame(rect);

                // Height lost to the visible frame. For example, a 2400 px root with a frame from
                // 80 to 1600 gives 2400 − 1520 = 880, which is at least 444, so the keyboard
                // counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Fires the callback only when the state changes, because layout passes repeat
                // often with the same state.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    /**
     * Colours the mapped button whose id is selectedId fulvous and every other mapped button light
     * grey. Every mapped id must be an AppCompatButton in the layout.
     */
    void setButtonStyleBySelection(int selectedId)
    {
        additionalBindMap.forEach((key, value)->{
            AppCompatButton button = parentView.findViewById(key);
            if(button.getId() == selectedId)
                button.setTextColor(getContext().getColor(R.color.fulvous));
            else
                button.setTextColor(getContext().getColor(android.support.wearable.R.color.light_grey));
        });
    }

    public GYWebView getWebView()
    {
        return webView;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
    public interface OnDismissListener {
        void onDismiss();
    }


}
