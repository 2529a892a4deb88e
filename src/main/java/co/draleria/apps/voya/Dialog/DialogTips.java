/*
 * Shows one of two pictures for the current entry of a GCIndex, a pro tip or a green contour, in a
 * full-screen dialog anchored to the bottom. The constructor chooses the index and which picture
 * opens first. onCreateDialog inflates the views and bindContents fills them. A radio group
 * switches between the two pictures, and either the dismiss button or a tap on the picture closes
 * the dialog. The index is kept only in a field, and onDestroy drops it.
 */
package co.draleria.apps.voya.Dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.Data.Objects.GCIndex;
import co.draleria.apps.voya.R;

public class DialogTips extends AppCompatDialogFragment {

    public static final String TAG = "DialogTips";

    private ImageView ivTipImage;
    private TextView tvTitle;
    private Button btDismiss;
    private Button btShowProTip;
    private Button btShowContour;

    private RadioGroup rgSelectTips;

    /**
     * Set only through the constructor; bindContents calls getCurrent() on it, so it must be
     * non-null when the dialog is built.
     */
    private GCIndex selectedIndex;
    /**
     * True opens on the pro tip and false on the contour; the radio listener updates it when the
     * user switches.
     */
    private boolean isShowProTip;

    public DialogTips()
    {
        // The fragment framework needs a no-argument constructor; this one carries no index.
        this(null, false);
    }

    public DialogTips(GCIndex selectedIndex, boolean isShowProTip)
    {
        this.selectedIndex = selectedIndex;
        this.isShowProTip = isShowProTip;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, restore) without the course index: closed instead.
        if (savedInstanceState != null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        AlertDialog.Builder box = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_tips, null);
        box.setView(view);
        AlertDialog dialog = box.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(false);

        tvTitle = view.findViewById(R.id.tvTitle);
        ivTipImage = view.findViewById(R.id.ivTipImage);
        btDismiss = view.findViewById(R.id.btDismiss);
        rgSelectTips = view.findViewById(R.id.rgSelectTips);
        btShowProTip = view.findViewById(R.id.btMemo);
        btShowContour = view.findViewById(R.id.btShowContour);

        this.bindContents();
        return dialog;
    }
    void bindContents() {

        // Both bitmaps are read once and captured by the radio listener below, so later changes to
        // the index's current entry do not reach an open dialog.
        Bitmap b_protip, b_contour;
        b_protip = this.selectedIndex.getCurrent().getProTipImage();
        b_contour = this.selectedIndex.getCurrent().getGreenImage();

        // An option whose picture is missing is disabled, so the user can't switch to an empty
        // image. The first picture can still be null if isShowProTip points at a missing one.
        btShowProTip.setEnabled(b_protip!=null);
        btShowContour.setEnabled(b_contour!=null);

        if(this.isShowProTip) {
            tvTitle.setText(getString(R.string.tips_pro_tip));
            ivTipImage.setImageBitmap(this.selectedIndex.getCurrent().getProTipImage());
        } else {
            tvTitle.setText(getString(R.string.tips_contour));
            ivTipImage.setImageBitmap(this.selectedIndex.getCurrent().getGreenImage());
        }
        // Checked before the listener is attached, so this first selection does not run the
        // switching code.
        rgSelectTips.check(this.isShowProTip?R.id.btMemo : R.id.btShowContour);
        // the radio buttons switch between the two pictures
        rgSelectTips.setOnCheckedChangeListener((group, checkedId) -> {
            isShowProTip = checkedId == R.id.btMemo;
            tvTitle.setText(getString(isShowProTip ? R.string.tips_pro_tip : R.string.tips_contour));
            ivTipImage.setImageBitmap(isShowProTip ? b_protip : b_contour);
        });

        btDismiss.setOnClickListener((v)->{
            dismiss();
        });

        // Tapping the picture closes the dialog too, the same as the dismiss button.
        ivTipImage.setOnClickListener((v) -> {
            dismiss();
        });
    }

    @Override
    public void onResume() {
        // Stretches the window to fill the screen on every resume. The dialog window exists by now
        // because onCreateDialog has already run.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.onResume();
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), DialogTips.TAG);
    }

    @Override
    public void onDestroy() {
        // Drops the reference so the destroyed fragment no longer holds the index.
        selectedIndex = null;
        super.onDestroy();
    }
}
