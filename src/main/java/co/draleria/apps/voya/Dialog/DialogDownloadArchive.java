/*
 * Takes a course archive download through up to three screens in one dialog: a no-Wi-Fi warning,
 * an update alert when the version stored for the course is older than the item's, and a progress
 * view that runs the item's GCLoader. onCreateDialog picks the first screen from the Wi-Fi state.
 * Accepting the warning leads to the version check, and accepting the update deletes the old data
 * and starts the download. On FINISH, the item's version is saved to LocalSettings, so the next
 * check goes straight to downloading. Destroying the dialog aborts the loader.
 */
package co.draleria.apps.voya.Dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.Objects.GCListItem;
import co.draleria.apps.voya.Helpers.NetworkState;
import co.draleria.apps.voya.R;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

public class DialogDownloadArchive extends AppCompatDialogFragment {
    public static final String TAG = "DialogDownloadArchive";

    private TextView tvTitle;
    private TextView tvBody;
    private Button btAccept;
    private Button btDecline;

    private Space spaceButtons;
    private RoundCornerProgressBar progressBar;

    private String dialogTitle;
    private String body;
    private String btAcceptTitle;
    private String btDeclineTitle;

    /**
     * The course whose loader this dialog drives. It is null only after the no-argument
     * constructor, and onCreate dismisses such restored instances.
     */
    private GCListItem gcListItem;

    public DialogDownloadArchive() {
        this(null);
    }

    public DialogDownloadArchive(GCListItem gcListItem) {
        super();

        this.gcListItem = gcListItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, restore) without the course item: closed instead.
        if (savedInstanceState != null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = getLayoutInflater().inflate(co.draleria.apps.voya.R.layout.dialog_progress, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Outside touches do not close it, because closing destroys the fragment and onDestroy
        // aborts the loader.
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvTitle = view.findViewById(R.id.tvTitle);
        tvBody = view.findViewById(R.id.tvBody);
        btAccept = view.findViewById(R.id.btAccept);
        btDecline = view.findViewById(R.id.btDecline);
        spaceButtons = view.findViewById(R.id.spacerButtons);
        progressBar = view.findViewById(R.id.progressBar);

        // On Wi-Fi the warning is skipped and the version check runs at once; otherwise the
        // warning's accept button leads to the same check.
        if (NetworkState.isWifiConnected(activity)) {
            checkDataValidity();
        } else {
            bindWarning();
        }

        return dialog;
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Compares the version stored for this course ID with the item's version. For example, stored
     * 3 and item 5 shows the update alert, while stored 5 and item 5 goes straight to downloading.
     */
    private void checkDataValidity() {
        FragmentActivity activity = requireActivity();

        if (LocalSettings.getInstance(activity).getGcDateVer(gcListItem.getGcID()) < this.gcListItem.getVer()) {
            bindUpdateAlert();
        }
        else {
            bindDownload();
        }
    }

    private void bindWarning() {
        this.dialogTitle = getString(R.string.network_no_wifi_title);
        this.body = getString(R.string.network_no_wifi_body);
        this.btAcceptTitle = getString(R.string.network_no_wifi_btAccept);
        this.btDeclineTitle = getString(R.string.network_no_wifi_btDecline);

        // title, contents
        tvTitle.setText(this.dialogTitle);
        tvBody.setText(this.body);

        // buttons
        btAccept.setText(this.btAcceptTitle);
        btDecline.setText(this.btDeclineTitle);
        // Accepting continues without Wi-Fi rather than waiting for it.
        btAccept.setOnClickListener(v -> checkDataValidity());
        btDecline.setOnClickListener(v -> dismiss());
        btAccept.setEnabled(true);
        btDecline.setEnabled(true);

        tvTitle.setVisibility(View.VISIBLE);
        btAccept.setVisibility(View.VISIBLE);
        btDecline.setVisibility(View.VISIBLE);
        spaceButtons.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void bindUpdateAlert() {
        this.dialogTitle = getString(R.string.network_update_alert_title);
        this.body = getString(R.string.network_update_alert_body);
        this.btAcceptTitle = getString(R.string.network_update_alert_btAccept);
        this.btDeclineTitle = getString(R.string.network_update_alert_data_btDecline);

        // title, contents
        tvTitle.setText(this.dialogTitle);
        tvBody.setText(this.body);

        // buttons
        btAccept.setText(this.btAcceptTitle);
        btDecline.setText(this.btDeclineTitle);
        btAccept.setOnClickListener(v -> {
            // The existing archive is deleted before the download restarts, so the new data does
            // not mix with the old.
            this.gcListItem.getLoader().delete();
            bindDownload();
        });
        btDecline.setOnClickListener(v -> {
            dismiss();
        });
        btAccept.setEnabled(true);
        btDecline.setEnabled(true);

        tvTitle.setVisibility(View.VISIBLE);
        btAccept.setVisibility(View.VISIBLE);
        btDecline.setVisibility(View.VISIBLE);
        spaceButtons.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Starts the loader every time it runs and hides the accept button. The progress listener is
     * attached before run so that the earliest states reach it.
     */
    private void bindDownload() {
        this.dialogTitle = this.gcListItem.getTitle() + " " + getString(R.string.network_download_GCArchive_title);
        this.body = getString(R.string.network_download_GCArchive_body_progress);
        this.btDeclineTitle = getString(R.string.network_download_GCArchive_btDecline);

        // title, contents
        tvTitle.setText(this.dialogTitle);
        btDecline.setText(this.btDeclineTitle);
        tvBody.setText(this.body);

        // The bar runs from 0 to 100 and takes percent as given, but only during WRITING and
        // EXTRACTING; DOWNLOADING only changes the step label.
        progressBar.setMax(100f);
        progressBar.setProgress(0);

        btDecline.setOnClickListener(v -> dismiss());
        btAccept.setEnabled(false);
        btDecline.setEnabled(true);

        this.gcListItem.getLoader().setOnLoadListener(onLoadProgressListener);
        this.gcListItem.getLoader().run(requireActivity(), false);

        tvTitle.setVisibility(View.VISIBLE);
        btAccept.setVisibility(View.GONE);
        btDecline.setVisibility(View.VISIBLE);
        spaceButtons.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Drops callbacks that arrive after the fragment has left its activity, where getString and
     * requireActivity would throw. body is rebuilt from the base text on each call, so the
     * suffixes never pile up; for example, WRITING at 40 shows the base text plus " (2 / 3)" with
     * the bar at 40.
     */
    GCLoader.OnLoadProgressListener onLoadProgressListener = (state, percent)-> {
        if (isAdded() == false) return;

        body = getString(R.string.network_download_GCArchive_body_progress);

        switch (state) {
            case DOWNLOADING: body += " (1 / 3)"; break;
            case WRITING: body += " (2 / 3)"; progressBar.setProgress(percent); break;
            case EXTRACTING: body += " (3 / 3)"; progressBar.setProgress(percent); break;
            case GET_VIDEO_URL: body += "(4)"; break;
            case FINISH:
                // Once finished, decline is disabled and the dialog stays open; closing it is left
                // to other code, such as the load-complete step in DialogDetectNearby, which
                // dismisses all dialog fragments.
                btDecline.setEnabled(false);
                // Saving the item's version makes checkDataValidity pick bindDownload for this
                // course next time instead of the update alert.
                LocalSettings.getInstance(requireActivity()).setGcDateVer(this.gcListItem.getGcID(), this.gcListItem.getVer());
                body = getString(R.string.network_download_GCArchive_body_finish);
                break;
            default:
                break;
        }

        tvBody.setText(body);
    };

    @Override
    public void onDestroy() {
        // Stops the loader's work whenever the dialog is destroyed, including on decline; its
        // listeners stay, so the row's load-complete listener still opens navigation next time.
        // A re-created dialog has no item.
        if (this.gcListItem != null) this.gcListItem.getLoader().abort();
        // Cleared so that the item and its loader are not held after the fragment is destroyed.
        this.gcListItem = null;

        super.onDestroy();
    }
}
