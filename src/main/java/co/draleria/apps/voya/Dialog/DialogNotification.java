/*
 * Shows a customizable message dialog. Setters store its title, body, button texts, visibility
 * flags, start icon, dark style and auto-dismiss timing, but nothing reaches the screen until the
 * dialog is built. So the setters must be called before show. onCreateDialog inflates the layout,
 * looks up the views and hands them to bindContents, which copies every stored value onto them. A
 * button tap reports to the stored OnApplyListener and then dismisses. show adds the fragment
 * under TAG and, when auto-dismiss is on, schedules the removal itself.
 */
package co.draleria.apps.voya.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.content.res.AppCompatResources;

import co.draleria.apps.voya.Helpers.ViewHelper;
import co.draleria.apps.voya.R;

public class DialogNotification extends AppCompatDialogFragment
{
    public static final String TAG = "NotificationDialog";

    /**
     * Texts left null keep whatever the inflated layout already shows, because bindContents only
     * sets the non-null ones.
     */
    String dialogTitle, body, btAcceptTitle, btDeclineTitle;
    boolean isBlackBG = false;
    boolean isVisibleTitle = true, isVisibleBtAccept = true, isVisibleBtDecline = true;
    boolean isAutoDismiss = false;
    long dismissDelay = 0;
    /**
     * Drawable resource placed at the start of the body text; 0 means no icon.
     */
    int resIDLeft = 0;

    private TextView tvTitle, tvBody;
    private Button btAccept, btDecline;
    private Space spaceButtons;
    private LinearLayout layoutButtons, layoutBG;

    OnApplyListener onApplyListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, restore) without the texts and listener set before
        // show: closed instead.
        if(savedInstanceState != null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity activity = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater li = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View v = li.inflate(R.layout.dialog_notification, null);
        builder.setView(v);

        AlertDialog dialog = builder.create();
        // A tap outside the dialog does not close it; subclasses may change this after calling
        // super.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvTitle = v.findViewById(R.id.tvTitle);
        tvBody = v.findViewById(R.id.tvBody);

        btAccept = v.findViewById(R.id.btAccept);
        btDecline = v.findViewById(R.id.btDecline);

        spaceButtons = v.findViewById(R.id.spacerButtons);
        layoutButtons = v.findViewById(R.id.layoutButtons);
        layoutBG = v.findViewById(R.id.layoutBG);

        // All views must be looked up before this call, since bindContents writes to each of them.
        bindContents();
        return dialog;
    }

    /*------------------------------------ Public Methods -------------------------------------*/

    public void show(AppCompatActivity activity)
    {
        // Committing the fragment throws IllegalStateException in some cases, for example after
        // the activity has saved its state. The exception is printed and the dialog is not shown.
        try
        {
            show(activity.getSupportFragmentManager(), TAG);
            if(isAutoDismiss)
                new Handler().postDelayed(() -> { if(isAdded()) dismissAllowingStateLoss(); }, dismissDelay);
        }
        catch(IllegalStateException e) { e.printStackTrace(); }
    }

    /**
     * Takes effect only at the next show call, which is where both values are read.
     */
    public void setAutoDismiss(boolean isApplied, long dismissDelay)
    {
        this.isAutoDismiss = isApplied;
        this.dismissDelay = dismissDelay;
    }

    /**
     * Only sets the flag; bindContents applies the dark background and white body text.
     */
    public void setBackgroundBlack() { this.isBlackBG = true; }

    public void setButtonTitles(String btAcceptTitle, String btDeclineTitle)
    {
        this.btAcceptTitle = btAcceptTitle;
        this.btDeclineTitle = btDeclineTitle;
    }

    public void setContents(String dialogTitle, String body)
    {
        this.dialogTitle = dialogTitle;
        this.body = body;
    }

    public void setDrawableStart(int resIDLeft)
    {
        this.resIDLeft = resIDLeft;
    }

    public void setOnButtonListener(OnApplyListener onApplyListener) {this.onApplyListener = onApplyListener;}

    /**
     * All three parts default to visible.
     */
    public void setVisibility(boolean isVisibleTitle, boolean isVisibleBtAccept, boolean isVisibleBtDecline)
    {
        this.isVisibleTitle = isVisibleTitle;
        this.isVisibleBtAccept = isVisibleBtAccept;
        this.isVisibleBtDecline = isVisibleBtDecline;
    }

    /*------------------------------------- Private Methods -------------------------------------*/

    void bindContents()
    {
        // GONE rather than INVISIBLE, so hidden parts take no space.
        tvTitle.setVisibility(isVisibleTitle ? View.VISIBLE : View.GONE);
        btAccept.setVisibility(isVisibleBtAccept ? View.VISIBLE : View.GONE);
        btDecline.setVisibility(isVisibleBtDecline ? View.VISIBLE : View.GONE);

        // The spacer only separates two buttons, and the whole button row is dropped when both are
        // hidden. Example: accept visible and decline hidden keeps the row with just the accept
        // button and no spacer.
        spaceButtons.setVisibility((isVisibleBtDecline && isVisibleBtAccept) ? View.VISIBLE : View.GONE);
        layoutButtons.setVisibility((isVisibleBtAccept || isVisibleBtDecline) ? View.VISIBLE : View.GONE);

        if(resIDLeft != 0)
        {
            // A relative start drawable puts the icon on the left in left-to-right layouts and on
            // the right in right-to-left ones, with 3 dp between icon and text.
            tvBody.setCompoundDrawablesRelativeWithIntrinsicBounds(resIDLeft, 0, 0, 0);
            tvBody.setCompoundDrawablePadding(ViewHelper.dpToPx(requireContext(), 3));
        }

        if(dialogTitle != null) tvTitle.setText(dialogTitle);
        if(body != null) tvBody.setText(body);
        if(btAcceptTitle != null) btAccept.setText(btAcceptTitle);
        if(btDeclineTitle != null) btDecline.setText(btDeclineTitle);

        // The listener runs before dismiss; with no listener the tap just closes the dialog.
        btAccept.setOnClickListener(v -> {
            if(onApplyListener != null) onApplyListener.onPositive();
            dismiss();
        });
        btDecline.setOnClickListener(v -> {
            if(onApplyListener != null) onApplyListener.onNegative();
            dismiss();
        });

        if(isBlackBG)
        {
            // Only the container background and the body colour change; the title and buttons keep
            // their layout styles.
            layoutBG.setBackground(AppCompatResources.getDrawable(requireActivity(), R.drawable.bg_rect_rounded_25_black));
            tvBody.setTextColor(Color.WHITE);
        }
    }

    /*------------------------------- Interface Listeners -------------------------------*/

    public interface OnApplyListener
    {
        /**
         * Called when the accept button is tapped, just before the dialog closes.
         */
        void onPositive();
        /**
         * Called when decline is tapped; DialogNotifyLogIn also calls it directly when its initial
         * prompt is suppressed.
         */
        void onNegative();
    }
}
