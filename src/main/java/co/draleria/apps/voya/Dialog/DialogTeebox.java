/*
 * Lets the user pick one of five tee colours in a dialog and saves the choice to LocalSettings.
 * onCreateDialog inflates the layout, loads the stored tee value into curTeebox and hands off to
 * bind. bind wires the five tee labels to one shared click listener and sets up the two buttons.
 * Each tap parses the tapped label's tag into curTeebox and recolours the labels. Accept writes
 * curTeebox back, asks the hosting ActivitySettings to refresh its tee text and closes. The host
 * must be an ActivitySettings, because both show and onCreateDialog cast the activity to it.
 */
package co.draleria.apps.voya.Dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.Activity.ActivitySettings;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.R;

public class DialogTeebox extends AppCompatDialogFragment {

	public static final String TAG = "DialogTeeboxIndex";

	private TextView tvTitle;

	private TextView tvTeeBlack;
	private TextView tvTeeBlue;
	private TextView tvTeeRed;
	private TextView tvTeeWhite;
	private TextView tvTeeYellow;

	private Button btAccept;
	private Button btDecline;

	/**
	 * Only a starting value: onCreateDialog replaces it with the stored setting before any label
	 * is coloured.
	 */
	private int curTeebox = PinType.TEE_WHITE.toInt();

	ActivitySettings activitySettings;

	public void show(AppCompatActivity activity) {
		activitySettings = (ActivitySettings)activity;
		show(activity.getSupportFragmentManager(), DialogTeebox.TAG);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		FragmentActivity activity = requireActivity();
		// Set here too, since a dialog re-created by the system has not been through show.
		activitySettings = (ActivitySettings) activity;
		AlertDialog.Builder box = new AlertDialog.Builder(activity);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_teebox, null);
		box.setView(view);

		// 설정값으로 초기화
		curTeebox = LocalSettings.getInstance(requireContext()).getTeebox();

		AlertDialog dialog = box.create();
		// Outside touches don't close the dialog, so the pick ends only through the two buttons or
		// the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		tvTitle = view.findViewById(R.id.tvTitle);

		tvTeeBlack = view.findViewById(R.id.tvTeeBlack);
		tvTeeBlue = view.findViewById(R.id.tvTeeBlue);
		tvTeeWhite = view.findViewById(R.id.tvTeeWhite);
		tvTeeYellow = view.findViewById(R.id.tvTeeYellow);
		tvTeeRed = view.findViewById(R.id.tvTeeRed);

		btAccept = view.findViewById(R.id.btAccept);
		btDecline = view.findViewById(R.id.btDecline);

		bind();
		return dialog;
	}

	private void bind() {

		requireActivity();
		String title = getString(R.string.teebox_setting_title);
		tvTitle.setText(title);

		tvTeeBlack.setOnClickListener(onClickListener);
		tvTeeBlue.setOnClickListener(onClickListener);
		tvTeeWhite.setOnClickListener(onClickListener);
		tvTeeYellow.setOnClickListener(onClickListener);
		tvTeeRed.setOnClickListener(onClickListener);

		// Colours the labels once so the stored value is highlighted as soon as the dialog opens.
		setTeeboxColor();

		btAccept.setOnClickListener((view) -> {
			// The value is stored before setTeeboxString is called, so the activity is notified
			// only after LocalSettings holds the new value.
			LocalSettings.getInstance(requireContext()).setTeebox(curTeebox);
			activitySettings.setTeeboxString();
			dismiss();
		});

		btDecline.setOnClickListener((view -> {
			// Decline drops the unsaved pick by reloading the stored value; nothing is written.
			curTeebox = LocalSettings.getInstance(requireContext()).getTeebox();
			dismiss();
		}));
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each label's tag carries its tee value as a decimal string, and only a value equal
			// to some PinType.toInt() gets highlighted.
			String teebox = (String) v.getTag();
			// A tag that does not parse as an int throws here, which skips the recolour and leaves
			// curTeebox as it was.
			try {
				curTeebox = Integer.parseInt(teebox);

				setTeeboxColor();

			} catch (NumberFormatException e) {
			}
			Log.d(TAG, "onClick: " + curTeebox);
		}
	};

	/**
	 * Highlights the label whose PinType value equals curTeebox and paints the other four black;
	 * if curTeebox matches none, all five stay black.
	 */
	void setTeeboxColor() {
		int highlightColor = getContext().getColor(R.color.fulvous);

		tvTeeBlack.setTextColor((curTeebox == PinType.TEE_BLACK.toInt())?highlightColor:Color.BLACK);
		tvTeeBlue.setTextColor((curTeebox == PinType.TEE_BLUE.toInt())?highlightColor:Color.BLACK);
		tvTeeWhite.setTextColor((curTeebox == PinType.TEE_WHITE.toInt())?highlightColor:Color.BLACK);
		tvTeeYellow.setTextColor((curTeebox == PinType.TEE_YELLOW.toInt())?highlightColor:Color.BLACK);
		tvTeeRed.setTextColor((curTeebox == PinType.TEE_RED.toInt())?highlightColor:Color.BLACK);
	}

}
