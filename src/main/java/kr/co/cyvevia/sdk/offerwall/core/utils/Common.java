/*
 * init fills static references from the calling screen: the application context, the screen
 * itself, the "pointclick" preferences, one database helper reused across calls, and an ApiService
 * for the chosen server. The other helpers read package data, network interfaces, the display and
 * the manifest through that stored context or one passed in. The advertising id arrives later from
 * a background thread, so getGaid gives "" until then, or if reading fails.
 */
package kr.co.cyvevia.sdk.offerwall.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.connections.ApiClientFactory;
import kr.co.cyvevia.sdk.offerwall.core.connections.ApiService;
import kr.co.cyvevia.sdk.offerwall.core.consts.CARD_TEMPLATE_KIND;
import kr.co.cyvevia.sdk.offerwall.core.db.PartnerDbHelper;
import kr.co.cyvevia.sdk.offerwall.ui.activities.ActionMoreActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.AdItemDetailActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.FinishQnARegisterActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallMainActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallWebViewActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickSplashActivity;

/** The module's shared state, set by init() from each entry screen, and its device helpers. */
public class Common {
    public static Context context;
    public static Context activityContext;
    public static SharedPreferences prefs;
    public static PartnerDbHelper database;
    public static ApiService apiService;

    /**
     * Screens store themselves here when created, as AdItemDetailActivity and ActionMoreActivity
     * do, so other screens can reach them.
     */
    public static PointClickOfferwallMainActivity mainActivity;
    public static ActionMoreActivity moreActivity;
    public static AdItemDetailActivity itemDetailActivity;
    public static PointClickSplashActivity splashActivity;
    public static PointClickOfferwallWebViewActivity webViewActivity;

    /**
     * Written by init's background thread. It starts as "", so getGaid has an answer before that
     * thread finishes.
     */
    private static String gaid = "";

    /** The server is str_server_test_url over http in test mode, else str_server_base_url over https. */
    public static void init(Activity activity, boolean isTest) {
        // Long-lived helpers such as the database get the application context, while the screen is
        // kept separately in activityContext.
        context = activity.getApplicationContext();
        activityContext = activity;
        prefs = context.getSharedPreferences("pointclick", Context.MODE_PRIVATE);
        // The helper is created only once. Later init calls keep it, while every other field is
        // replaced.
        if (database == null) {
            database = new PartnerDbHelper(context);
        }
        try {
            String host = context.getString(isTest ? R.string.str_server_test_url : R.string.str_server_base_url);
            // Retrofit base URLs must end in "/", hence the appended slash. A failure is only
            // logged and leaves apiService as it was, which is null on the first call.
            apiService = ApiClientFactory.createApi(host + "/", !isTest);
        } catch (Exception e) {
            PointLog.logException("createApi: " + e.getMessage(), e);
        }
        // The advertising id may not be read on the main thread; getGaid() answers from this copy.
        new Thread(() -> {
            try {
                gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                PointLog.logDebug("no advertising id: " + e);
            }
        }).start();
    }

    public static String getAppVersion() {
        try {
            // versionCode becomes a string, so 42 becomes "42". The result is "" if the package
            // lookup fails or init has not set context yet.
            return String.valueOf(packageInfo(0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName() {
        try {
            return packageInfo(0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The advertising id read may yield null, which is returned as "".
     */
    public static String getGaid() {
        return gaid == null ? "" : gaid;
    }

    /** The first IPv4 address of this device that is not a loopback one, or "". */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are scanned in the order the system lists them. IPv6
            // addresses are skipped, so a device with only IPv6 addresses gets "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            PointLog.logDebug("getLocalIpAddress: " + e);
        }
        return "";
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /** The kind's card template scaled to the screen width, with the icon drawn in its middle. */
    public static Bitmap createCardBitmap(CARD_TEMPLATE_KIND kind, Bitmap icon, Point screenSize) {
        Bitmap template = kind.getBasicCardTemplate();
        int width = screenSize.x;
        // Multiplying before dividing keeps the template's aspect ratio in integers; a 600x200
        // template on a 1080 px screen gives 1080x360.
        int height = width * template.getHeight() / template.getWidth();
        // copy yields a mutable ARGB_8888 bitmap, which a Canvas needs in order to draw into it.
        Bitmap card = Bitmap.createScaledBitmap(template, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // Centers the icon. An icon larger than the card gets negative offsets and is clipped.
        new Canvas(card).drawBitmap(icon, (width - icon.getWidth()) / 2f, (height - icon.getHeight()) / 2f, null);
        return card;
    }

    /** Whether the host app's manifest declares the screens the offerwall opens; logs the missing ones. */
    public static boolean hasRequiredActivities(Context context) {
        List<String> missing = new ArrayList<>();
        // All five screens start out as missing; each activity the manifest declares is removed,
        // so only undeclared names remain.
        for (Class<?> c : new Class<?>[]{PointClickOfferwallMainActivity.class, PointClickSplashActivity.class,
                ActionMoreActivity.class, AdItemDetailActivity.class, FinishQnARegisterActivity.class}) {
            missing.add(c.getName());
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo a : info.activities) {
                    // Matching is by exact fully qualified class name.
                    missing.remove(a.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            PointLog.logException("hasRequiredActivities: " + e.getMessage(), e);
            return false;
        }
        if (!missing.isEmpty()) {
            PointLog.logError("Activities missing from the manifest: " + missing);
        }
        return missing.isEmpty();
    }

    private static PackageInfo packageInfo(int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }
}
