/*
 * Handles package install and removal broadcasts. On an install it looks up the stored partner
 * record for the installed package. For a CPI record it sends a join-confirmation request through
 * the offerwall web view activity, using the record's picker uid and ad id. For a CPE record it
 * shows a toast and launches the installed app. Each removal intent is appended to a shared static
 * list, and a removal that is not part of a replacement also deletes the stored package record.
 * Exceptions raised inside the handling are caught and only logged.
 */
package kr.co.cyvevia.sdk.offerwall.core.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_ACTION_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_OS_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.REQUEST_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.PartnerInfo;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallWebViewActivity;

public class PackageReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance appends to the same list. It grows by one entry for each
     * removal broadcast, including removals that are part of an update.
     */
    public static List<Intent> receivedIntentList = new ArrayList<Intent>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI has the form "package:com.example.app", so its scheme-specific part is the
        // bare package name, "com.example.app".
        String package_name = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        try {
            PointLog.logDebug(this.getClass().getSimpleName() + " :: onReceive : intent=" + intent + ", package_name=" + package_name + ", action=" + action);
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // A null record means the installed app has no stored partner entry, so the
                // broadcast is ignored.
                PartnerInfo item = Common.database.getPartnerInfo(package_name);
                if(null==item) {
                    return;
                }

                PointLog.logDebug(this.getClass().getSimpleName() + " :: onReceive : intent=" + intent + ", package_name=" + package_name + ", action=" + action
                    + ", item=" + item + ", item.action_type=" + item.actionType);
                // The action type is matched case-insensitively. A type that is neither CPI nor
                // CPE falls through both branches and does nothing.
                if(item.actionType.equalsIgnoreCase(PARAM_AD_KIND.CPI.getActionKind())) {
                    PointClickOfferwallWebViewActivity.requestConfirmAdJoin(context, REQUEST_KIND.getRequestKind(PARAM_AD_KIND.CPI, PARAM_OS_KIND.AOS, PARAM_ACTION_KIND.CONFIRM_ACTION), item.pickerUid, item.adId);
                } else if(item.actionType.equalsIgnoreCase(PARAM_AD_KIND.CPE.getActionKind())){
                    Toast.makeText(context, context.getString(R.string.allready_app_installed_start3sec), Toast.LENGTH_SHORT).show();
                    // The launch intent is resolved from the record's own package name, not from
                    // the broadcast URI.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(item.packageName);
                    context.startActivity(launchIntent);
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                receivedIntentList.add(intent);

                // A removal that is part of an update (EXTRA_REPLACING) keeps the record for the
                // install event that follows.
                if(!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && Common.database.existsPackage(package_name)) {
                    PointLog.logDebug(this.getClass().getSimpleName() + " :: onReceive : intent=" + intent + ", package_name=" + package_name + ", action=" + action);
                    // Reached only when the package has a stored record, so a removal of an
                    // unknown package leaves the database untouched.
                    Common.database.deletePackage(package_name);
                }
            }

        } catch (Exception exception) {
            // Any exception from the lookup, the request or the app launch ends here. The intent
            // fields are logged and nothing is rethrown to the system.
            PointLog.logDebug(this.getClass().getSimpleName() + " :: onReceive : intent=" + intent + ", package_name=" + package_name + ", action=" + action);
        }
    }
}
