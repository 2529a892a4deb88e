/*
 * Asks for location access, plus notification posting on API 33 and later. It picks one of three
 * dialog texts from what the platform and stored settings say about earlier answers.
 * checkPermissions tests the permissions, sets reqCode and shows the fragment; onCreateDialog then
 * reads reqCode to fill the layout through one of the show methods. Two of the texts send the
 * platform permission request through the activity, while the third opens the app's system
 * settings page. Declining stores a never-ask flag that stops later prompts.
 */
package co.draleria.apps.voya.Dialog;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Firebase.FCMHelper;
import co.draleria.apps.voya.Helpers.Constants;
import co.draleria.apps.voya.R;

public class DialogPermission extends AppCompatDialogFragment
{
    public static final String TAG = "PermissionDialog";

    /**
     * Fixed at construction by API level and used both for checking and for requesting.
     */
    private final String[] reqPermissions;
    private final int
        REQ_INIT = 0,
        REQ_RATIONALE = 1,
        REQ_REPEAT = 2;
    /**
     * Must be set before the dialog is created, since onCreateDialog reads it only once.
     */
    int reqCode = REQ_INIT;

    /**
     * Used for inflation, permission checks and requests. The no-argument constructor leaves it
     * null, so showing the dialog needs an instance built with an activity.
     */
    private AppCompatActivity activity;
    private Button btAccept, btDecline;
    private TextView tvContents;

    public DialogPermission()
    {
        this(null);
    }

    public DialogPermission(AppCompatActivity activity)
    {
        super();
        this.activity = activity;

        if(Build.VERSION.SDK_INT >= 33) reqPermissions = new String[] {
            ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION,
            POST_NOTIFICATIONS
        };
        else
        {
            reqPermissions = new String[] {
                ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION
            };
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, restore) without its activity; the new activity asks
        // again with its own dialog, so this one is closed.
        if(savedInstanceState != null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Builds with the stored activity, not the one the fragment is attached to.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater li = activity.getLayoutInflater();
        @SuppressLint("InflateParams") View v = li.inflate(R.layout.dialog_permission, null);
        builder.setView(v);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btAccept = v.findViewById(R.id.btAccept);
        btDecline = v.findViewById(R.id.btDecline);
        tvContents = v.findViewById(R.id.tvBody);

        // Example: REQ_REPEAT fills the layout with the settings text and its two buttons.
        switch (reqCode)
        {
            case REQ_RATIONALE: showReqPermissionsRationale(); break;
            case REQ_REPEAT: showReqPermissionsRepeat(); break;
            case REQ_INIT: default: showReqPermissionsInit(); break;
        }

        return dialog;
    }

    /*--------------------------------- Public Methods ----------------------------------*/

    public boolean checkPermissions()
    {
        LocalSettings localSettings = LocalSettings.getInstance(activity);

        boolean hasPermissions = false;
        // hasPermissions ends true only when every permission is granted. The loop stops at the
        // first denied one, leaving it false; for example, fine granted and coarse denied gives
        // false after two checks.
        for(String reqPermission : reqPermissions)
        {
            hasPermissions = ContextCompat.checkSelfPermission(activity, reqPermission)
                == PackageManager.PERMISSION_GRANTED;

            if(!hasPermissions) break;
        }

        // The dialog is only shown when something is missing and the user has not declined it
        // before.
        if(!hasPermissions && !localSettings.getNeverAskPermission())
        {
            for(String reqPermission : reqPermissions)
            {
                // The platform returns true for a permission denied once without blocking further
                // requests, which gives REQ_RATIONALE and records the denial. False with a
                // recorded denial means requests are blocked, which gives REQ_REPEAT. The loop
                // stops at the first permission matching either case. If none matches, reqCode
                // keeps its value, REQ_INIT on a new instance.
                if(activity.shouldShowRequestPermissionRationale(reqPermission))
                {
                    reqCode = REQ_RATIONALE;
                    localSettings.setPermissionDenied(true);
                    break;
                }
                else if(localSettings.getPermissionDenied())
                {
                    reqCode = REQ_REPEAT;
                    break;
                }
            }
            // Shown only after reqCode is set, so onCreateDialog builds the matching text.
            show(activity.getSupportFragmentManager(), TAG);
        }
        // Runs on every call, whether or not permissions are granted or the dialog is shown.
        FCMHelper.subscribeToTopics(getContext());

        // Reflects the state at call time; the user's answer to a request arrives later through
        // the activity.
        return hasPermissions;
    }

    /*--------------------------------- Private Methods ---------------------------------*/

    void showReqPermissionsInit()
    {
        tvContents.setText(R.string.permission_description_init);
        btAccept.setText(R.string.permission_btAccept_init);
        // The first request offers no decline choice.
        btDecline.setVisibility(View.GONE);

        btAccept.setOnClickListener((View v) -> {
            // The result is delivered to the activity under Constants.REQUEST_CODE_PERMISSION.
            ActivityCompat.requestPermissions(activity, reqPermissions, Constants.REQUEST_CODE_PERMISSION);
            dismiss();
        });
    }

    void showReqPermissionsRationale()
    {
        tvContents.setText(R.string.permission_description_rationale);
        btAccept.setText(R.string.permission_btAccept_rationale);
        btDecline.setText(R.string.permission_btDecline);
        btDecline.setVisibility(View.VISIBLE);

        btAccept.setOnClickListener((View v) -> {
            ActivityCompat.requestPermissions(activity, reqPermissions, Constants.REQUEST_CODE_PERMISSION);
            dismiss();
        });
        btDecline.setOnClickListener((View v) -> {
            // Stops checkPermissions from showing this dialog again; the permissions themselves
            // stay denied.
            LocalSettings.getInstance(activity).setNeverAskPermission(true);
            dismiss();
        });
    }

    //user selected "Not Ask Again"
    void showReqPermissionsRepeat()
    {
        tvContents.setText(R.string.permission_description_repeat);
        btAccept.setText(R.string.permission_btAccept_repeat);
        btDecline.setText(R.string.permission_btDecline);
        btDecline.setVisibility(View.VISIBLE);

        btAccept.setOnClickListener((View v) -> {
            //show the app's Detail Settings
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Starts the settings screen in a new task
            activity.startActivity(intent);

            dismiss();
        });
        btDecline.setOnClickListener((View v) -> {
            LocalSettings.getInstance(activity).setNeverAskPermission(true);
            dismiss();
        });
    }
}
