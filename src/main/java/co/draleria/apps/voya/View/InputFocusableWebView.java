package co.draleria.apps.voya.View;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that takes keyboard input when it sits in a dialog: it reports itself as a text editor,
 * so the dialog's window lets the soft keyboard open for the page's input fields.
 */
public class InputFocusableWebView extends WebView {
    public InputFocusableWebView(Context context) {
        super(context);
    }

    /**
     * The constructor that layout inflation calls.
     */
    public InputFocusableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputFocusableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true in every state, not only while a page field has focus.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }
}
