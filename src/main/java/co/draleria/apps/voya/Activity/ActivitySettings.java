/*
 * Settings screen that keeps each switch tied to a stored LocalSettings flag, shows and edits the
 * tee box, checks connected watches for the watch app, and opens the info pages in web dialogs. A
 * switch writes its flag as soon as it changes, and the notification switch also subscribes to or
 * unsubscribes from the FCM topics. The WearDeviceBinder is bound in onResume and unbound in
 * onPause, so checkWearApp reads its device list only while the screen is in the foreground.
 */
package co.draleria.apps.voya.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.Dialog.DialogTeebox;
import co.draleria.apps.voya.Dialog.DialogWearAppDownload;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.Firebase.FCMHelper;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.Wear.WearDevice;
import co.draleria.apps.voya.Wear.WearDeviceBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Settings opened by the home screen: voice guidance, notices, tee box, watch app, info and help pages.
 */
public class ActivitySettings extends WrappedActivity {
    private LocalSettings localSettings;
    private WearDeviceBinder wearDeviceBinder;
    private TextView tvTeebox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        localSettings = LocalSettings.getInstance(this);
        // Created once here, but it is only bound while the screen is resumed.
        wearDeviceBinder = new WearDeviceBinder(this);

        SwitchCompat swVoiceDistance = findViewById(R.id.swVoiceDistance);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it straight back.
        swVoiceDistance.setChecked(localSettings.getUseVoiceGuidanceDistance());
        swVoiceDistance.setOnCheckedChangeListener((v, checked) -> localSettings.setUseVoiceGuidanceDistance(checked));

        SwitchCompat swVoiceMenu = findViewById(R.id.swVoiceMenu);
        swVoiceMenu.setChecked(localSettings.getUseVoiceGuidanceMenu());
        swVoiceMenu.setOnCheckedChangeListener((v, checked) -> localSettings.setUseVoiceGuidanceMenu(checked));

        SwitchCompat swNotification = findViewById(R.id.swNotification);
        swNotification.setChecked(localSettings.getReceiveFirebaseNotification());
        swNotification.setOnCheckedChangeListener((v, checked) -> {
            localSettings.setReceiveFirebaseNotification(checked);
            // The stored flag is written first, then the topic subscription is brought in line
            // with the switch.
            if (checked) FCMHelper.subscribeToTopics(this);
            else FCMHelper.unsubscribeToTopics(this);
        });

        tvTeebox = findViewById(R.id.tvTeebox);
        setTeeboxString();
        findViewById(R.id.btSetTeebox).setOnClickListener(view -> new DialogTeebox().show(this));

        findViewById(R.id.btWearDevicesApp).setOnClickListener(view -> checkWearApp());

        findViewById(R.id.btAppInfo).setOnClickListener(view -> new DialogWeb(getString(R.string.URL_AppInfo)).show(this));
        findViewById(R.id.btManual).setOnClickListener(view -> new DialogWeb(getString(R.string.URL_Manual)).show(this));
        // The path is appended to the base string with no separator of its own, so the base is
        // expected to end with one.
        findViewById(R.id.btPrivacy).setOnClickListener(view -> new DialogWeb(getString(R.string.URL_HTTPBase) + "web/privacy").show(this));
        findViewById(R.id.btTerms).setOnClickListener(view -> new DialogWeb(getString(R.string.URL_HTTPBase) + "web/terms").show(this));

        TextView tvVersion = findViewById(R.id.tvVersion);
        try {
            // If the package lookup throws, the version label keeps whatever the layout gave it.
            tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        wearDeviceBinder.bind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wearDeviceBinder.unbind();
    }

    /** Shows the stored tee box; DialogTeebox calls it after saving a new one. */
    public void setTeeboxString() {
        int teebox = localSettings.getTeebox();
        // White is the fallback: it covers TEE_WHITE and any stored value that matches none of the
        // four checks below.
        int res = R.string.tee_white;
        if (teebox == PinType.TEE_BLACK.toInt()) res = R.string.tee_black;
        else if (teebox == PinType.TEE_BLUE.toInt()) res = R.string.tee_blue;
        else if (teebox == PinType.TEE_YELLOW.toInt()) res = R.string.tee_yellow;
        else if (teebox == PinType.TEE_RED.toInt()) res = R.string.tee_red;
        tvTeebox.setText(res);
    }

    /** The home screen's wear check on demand: offers the watch app when no connected watch has it. */
    private void checkWearApp() {
        List<WearDevice> deviceList = wearDeviceBinder.getDeviceList();
        // With no watches in the list, the user gets a notice and no download dialog.
        if (deviceList.isEmpty()) {
            DialogSimpleNotification.make(getString(R.string.simple_notification_no_wear_devices), 3000, Gravity.CENTER).show(this);
            return;
        }
        List<WearDevice> downloadTargets = new ArrayList<>();
        for (WearDevice device : deviceList)
            if (!device.isAppInstalled()) downloadTargets.add(device);
        // The download is offered only when no watch has the app: with 3 watches and 2 lacking it,
        // 2 != 3, so the "no install needed" notice shows instead.
        if (downloadTargets.size() != deviceList.size()) {
            DialogSimpleNotification.make(getString(R.string.simple_notification_not_need_install), 3000, Gravity.CENTER).show(this);
            return;
        }
        DialogWearAppDownload dialogWearAppDownload = new DialogWearAppDownload();
        dialogWearAppDownload.setOnApplyListener(new DialogWearAppDownload.OnApplyListener() {
            @Override
            public void onPositive() {
                // URL_PlayStore is a format string, and the app's package name fills its
                // placeholder.
                Uri uri = Uri.parse(String.format(getString(R.string.URL_PlayStore), getString(R.string.package_name)));
                Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(uri);
                // Only the first target watch's ID is used, so with several watches lacking the
                // app the store opens on just one of them.
                new RemoteActivityHelper(ActivitySettings.this, Executors.newSingleThreadExecutor())
                        .startRemoteActivity(intent, downloadTargets.get(0).getID());
                DialogSimpleNotification.make(getString(R.string.simple_notification_open_wear_store), 3000, Gravity.CENTER)
                        .show(ActivitySettings.this);
            }

            @Override
            public void onNegative() {}
        });
        dialogWearAppDownload.show(this);
    }
}
