/*
 * Tests for GYFirebaseMessagingService.onMessageReceived, fed with messages whose msg data field
 * holds a JSON notice of title, content, pkg and img. The shadow NotificationManager shows whether
 * a notice was posted, along with its channel, texts and style. The saved Intent behind each
 * notice's PendingIntent shows where a tap leads, depending on pkg and on whether the app's
 * process is in the foreground. The last two tests send the foreground broadcast to a live
 * ActivitySettings: it should open DialogWeb for the app's own web address and nothing for another
 * host. setUp clears the LocalSettings singleton and binds the wear pairing service, the same way
 * the settings tests do.
 */
package co.draleria.apps.voya.Firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import co.draleria.apps.voya.Activity.ActivityMain;
import co.draleria.apps.voya.Activity.ActivitySettings;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.TestServer;
import co.draleria.apps.voya.Wear.ServicePairingWearDevice;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GYFirebaseMessagingService service;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(LocalSettings.class, "instance", null);
        service = Robolectric.buildService(GYFirebaseMessagingService.class).create().get();
        ServicePairingWearDevice pairing = Robolectric.buildService(ServicePairingWearDevice.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServicePairingWearDevice.class), pairing.onBind(null));
    }

    /**
     * Same looper-draining loop as in SettingsTest: ten rounds, each followed by a 20 ms sleep.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) {}
        }
    }

    /** What FCM's server hands the service for a notice sent to the app's topic. */
    private static RemoteMessage push(String pkg, String img) {
        // The builder's argument is the message's destination, and pkg and img are spliced into
        // the JSON text just as given.
        return new RemoteMessage.Builder("notice_android")
                .addData("msg", "{\"title\":\"Notice\",\"content\":\"Body\",\"pkg\":\"" + pkg + "\",\"img\":\"" + img + "\"}").build();
    }

    /**
     * An empty img means a plain notice without a picture.
     */
    private static RemoteMessage push(String pkg) {
        return push(pkg, "");
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one notice that a push leaves. */
    private Notification receive(String pkg) {
        // Cancelling first means the count below sees only the notice from this push, so a tap
        // intent from an earlier push cannot be picked up by mistake.
        manager().cancelAll();
        service.onMessageReceived(push(pkg));
        assertEquals(1, shadowOf(manager()).size());
        return shadowOf(manager()).getAllNotifications().get(0);
    }

    private Intent tap(String pkg) {
        // Returns the Intent saved inside the notice's content PendingIntent, which is the one a
        // tap would fire.
        return shadowOf(receive(pkg).contentIntent).getSavedIntent();
    }

    @Test
    public void notificationSwitchDecidesWhetherAPushShows() {
        // what the process start does on a phone: the manifest's provider initialises Firebase for FCMHelper
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The first click turns notifications off, so the push below must post nothing.
        settings.findViewById(R.id.swNotification).performClick();
        idle();
        service.onMessageReceived(push(""));
        assertEquals(0, shadowOf(manager()).size());

        // The second click turns them back on, and receive then asserts that exactly one notice
        // appears.
        settings.findViewById(R.id.swNotification).performClick();
        idle();
        Notification n = receive("");
        assertEquals("GolfYardage", n.getChannelId());
        assertEquals("Notice", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tapIntentFollowsPkg() {
        // web link while the app is not in front: the home screen, which opens the url
        // (first: a later short-pkg notice shares its PendingIntent, whose flags stay those of the first)
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        // A cached importance makes the app's process count as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The test later changes importance on this same process object, which is already in the
        // list handed to setProcesses.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Intent home = tap("http://localhost:18080/web/notice");
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
        assertEquals("http://localhost:18080/web/notice", home.getStringExtra("url"));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // web link while the app is in front: the broadcast that the screen in front receives
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Intent broadcast = tap("http://localhost:18080/web/notice");
        // The broadcast's action is the default notification channel id string, which is the
        // action the foreground screen listens for.
        assertEquals(app.getString(R.string.default_notification_channel_id), broadcast.getAction());
        assertEquals("http://localhost:18080/web/notice", broadcast.getStringExtra("url"));
        // short pkg: the home screen
        assertEquals(ActivityMain.class.getName(), tap("").getComponent().getClassName());
        // an installed package is launched, another one is looked up in the store
        assertEquals(app.getPackageName(), tap(app.getPackageName()).getComponent().getPackageName());
        Intent store = tap("com.example.partner");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.partner", store.getDataString());
    }

    @Test
    public void pictureNoticeShowsTheImageAndAFixedLine() throws Exception {
        // Starts the local server so the image address below can be downloaded while the notice is
        // being built.
        TestServer.start();
        service.onMessageReceived(push("", "http://localhost:18080/img/nation/82.png"));
        Notification n = shadowOf(manager()).getAllNotifications().get(0);
        // With an image, the notice uses BigPictureStyle; the fixed notification_content_text
        // becomes the main line and the pushed content moves to the summary.
        assertEquals(NotificationCompat.BigPictureStyle.class.getName(), n.extras.getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE));
        assertEquals(app.getString(R.string.notification_content_text), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void foregroundBroadcastOpensTheUrlInDialogWebOnTheScreenInFront() throws Exception {
        // This activity is the screen in front that has to receive the broadcast.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        idle();
        // Firing the content PendingIntent sends the broadcast it holds, and the activity built
        // above has to open DialogWeb for the address.
        receive("http://localhost:18080/web/notice").contentIntent.send();
        idle();
        DialogWeb web = (DialogWeb) settings.getSupportFragmentManager().findFragmentByTag(DialogWeb.TAG);
        assertEquals("http://localhost:18080/web/notice", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void foregroundBroadcastOfAnotherSitesUrlOpensNothing() throws Exception {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        idle();
        // Sends the broadcast directly, using an address on another host; the screen must ignore
        // it and open no DialogWeb.
        app.sendBroadcast(new Intent(app.getString(R.string.default_notification_channel_id)).putExtra("url", "https://pages.example/notice"));
        idle();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(DialogWeb.TAG));
    }
}
