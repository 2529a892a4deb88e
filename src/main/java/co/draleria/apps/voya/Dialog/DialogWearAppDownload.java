/*
 * Asks a yes/no question in a dialog with Accept and Decline buttons and reports the answer to an
 * optional OnApplyListener. The caller sets the listener and calls show. Each button first
 * notifies the listener, if there is one, and then closes the dialog.
 */
package co.draleria.apps.voya.Dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.R;

public class DialogWearAppDownload extends AppCompatDialogFragment {

	public static final String TAG = "DialogWearAppDownload";
	private Button btAccept;
	private Button btDecline;
	private OnApplyListener listener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the system (rotation, restore) without the listener: closed instead.
		if (savedInstanceState != null) dismiss();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		FragmentActivity activity = requireActivity();
		AlertDialog.Builder box = new AlertDialog.Builder(activity);
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_wear_app_download, null);
		box.setView(view);

		AlertDialog dlg = box.create();
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Outside touches don't close it. A close by the back key goes through neither button, so
		// the listener is told nothing.
		dlg.setCanceledOnTouchOutside(false);
		btAccept = view.findViewById(R.id.btAccept);
		btDecline = view.findViewById(R.id.btDecline);
		bindContents();
		return dlg;
	}

	void bindContents() {
		btAccept.setOnClickListener((v)->{
			if(listener != null){
				listener.onPositive();
			}
			dismiss();
		});

		btDecline.setOnClickListener((v)->{
			if(listener != null){
				listener.onNegative();
			}
			dismiss();
		});
	}

	public void show(AppCompatActivity activity) {
		show(activity.getSupportFragmentManager(), DialogWearAppDownload.TAG);
	}

	/**
	 * Set it before the user can press a button; with no listener, both buttons only close the
	 * dialog.
	 */
	public void setOnApplyListener(OnApplyListener listener) {
		this.listener = listener;
	}

	public interface OnApplyListener{
		void onPositive();
		void onNegative();
	}
}
