/*
 * Reuses DialogWeb unchanged and adds constructors that choose the starting URL and, optionally, a
 * different layout.
 */
package co.draleria.apps.voya.Dialog;

import android.widget.Button;

public class DialogWebHoleMemo extends DialogWeb {
    Button btMyMemo;
    Button btOtherMemo;

    public DialogWebHoleMemo() {
        super();
    }

    public DialogWebHoleMemo(String url) {
        super(url);
    }

    public DialogWebHoleMemo(String url, int layout)
    {
        // The implicit super() has already set the default URL and an empty button map; these
        // lines replace the URL and layout.
        this.url = url;
        this.resLayout = layout;
    }


}
