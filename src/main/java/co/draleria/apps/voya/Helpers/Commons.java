package co.draleria.apps.voya.Helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import co.draleria.apps.voya.R;

public class Commons {
    /** Starts the app anew from its launcher screen, so that settings read at start (the locale) apply. */
    public static void restartApplication(Activity activity) {
        // Precondition: the package declares a launcher activity, else this intent is null.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK with NEW_TASK drops every screen of the task, so each screen is rebuilt
        // through attachBaseContext with the new locale.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Ends the caller and the activities below it in the task that share its affinity.
        activity.finishAffinity();
    }

    /** Sets the launcher icon's badge count (0 clears it) through the launchers' badge broadcast. */
    public static void updateIconBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher component there is no class name to report, so no broadcast is sent.
        if (launch == null || launch.getComponent() == null)
            return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        // Launchers that do not listen for this action ignore it; no result comes back.
        context.sendBroadcast(intent);
    }

    /** A height difference below zero (downhill) is blue, anything else red, as the navigation view draws it. */
    public static int getHeightColor(Context context, float heightDiff) {
        return context.getColor(heightDiff < 0 ? R.color.blue_cola : R.color.vermillion);
    }

    /**
     * True only when the process named like the package is IMPORTANCE_FOREGROUND. A null process
     * list or no matching entry gives false.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName()))
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }
}
