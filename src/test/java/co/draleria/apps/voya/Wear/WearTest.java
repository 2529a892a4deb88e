/*
 * Tests the phone's link to a watch: WearDeviceBinder binding to ServicePairingWearDevice, the
 * wear test screen, and ServiceDataLayerListener turning a watch's start message into an activity
 * start. Before each test, serveBinder creates the real service and registers its binder, so
 * Robolectric's bindService delivers it. The tests then drive the main looper with idle() and read
 * the service's log through logged(). No watch node and no Play services data layer exist in this
 * JVM, so the tests check the failure lines the service logs rather than any data sent to a watch.
 */
package co.draleria.apps.voya.Wear;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import co.draleria.apps.voya.Activity.ActivityMain;
import co.draleria.apps.voya.R;

import com.google.android.gms.wearable.MessageEvent;

@RunWith(RobolectricTestRunner.class)
public class WearTest {
    /**
     * Created anew before each test by serveBinder; its binder is the one every bind in that test
     * receives.
     */
    private ServicePairingWearDevice service;

    /** Robolectric hands bindService the binder of the real service, created as the system would. */
    @Before
    public void serveBinder() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before onBind is asked for its binder, the order
        // the system keeps.
        service = Robolectric.buildService(ServicePairingWearDevice.class).create().get();
        // Matched by component name, so a bindService call naming ServicePairingWearDevice gets
        // this binder in its connection callback.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServicePairingWearDevice.class), service.onBind(null));
    }

    /**
     * Twenty rounds of running the main looper with 20 ms sleeps between them, about 400 ms in
     * all, so that work posted to the main looper from other threads has time to arrive and run.
     * idle() runs only what is already due, so the looper's clock does not move.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) {}
        }
    }

    /**
     * Prefix match over the entries logged under the service's tag in the current test, so a line
     * logged at any earlier step still counts.
     */
    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag(ServicePairingWearDevice.TAG).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void pairingServiceBindsThroughWearDeviceBinder() {
        WearDeviceBinder binder = new WearDeviceBinder(RuntimeEnvironment.getApplication());
        // Binding is asynchronous: the connection callback runs only once idle() drains the main
        // looper.
        binder.bind();
        idle();
        // connected: the service searched for watches (none here), and calls now reach the service
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(binder.getDeviceList().isEmpty());
        // With no watch found, the request goes through the binder to the service, which logs that
        // no node can take it.
        binder.startWearActivity();
        assertTrue(logged("There is no responsible node."));
        binder.unbind();
        // An empty list after unbind() shows the binder handed its connection back to the system.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void unbindReleasesTheBindingBeforeTheConnectionAndOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        WearDeviceBinder binder = new WearDeviceBinder(app);
        binder.bind();
        // Unbinding before the connection callback runs must still release the binding, or the
        // connection would stay registered.
        binder.unbind(); // paused before the connection callback ran
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        binder.bind();
        idle();
        binder.unbind();
        // From here every unbindService call throws IllegalArgumentException, so the test fails if
        // the second unbind() below calls it again.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as on a device: no longer registered
        binder.unbind(); // a second lifecycle callback
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void wearTestScreenOpensWithListAndButtons() {
        // setup() runs the activity through create, start, resume and becoming visible.
        ActivityController<ActivityWearTest> c = Robolectric.buildActivity(ActivityWearTest.class).setup();
        ActivityWearTest a = c.get();
        idle();
        RecyclerView rv = a.findViewById(R.id.rvWearDevices);
        // No watch answers the search, so the list adapter stays empty.
        assertEquals(0, rv.getAdapter().getItemCount());
        a.findViewById(R.id.btStart).performClick();
        a.findViewById(R.id.btSendData).performClick();
        // The clicks post work to the service; idle() lets it run and log before the checks.
        idle();
        // no watch here: start finds no node, the yardage DataItem fails without Play services' data layer
        assertTrue(logged("There is no responsible node."));
        assertTrue(logged("Sending yardage request failed"));
        // Tears the activity down so its binding is released before the next test.
        c.pause().stop().destroy();
    }

    @Test
    public void watchStartMessageReachesTheListenerAndOpensTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The listener reads this path resource, so the test builds the event from the same
        // string.
        String path = app.getString(R.string.path_start_app_activity);
        // the manifest's filters hand the data layer's events for the paths the listener reads to it
        Intent event = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://node" + path));
        // Exactly one service in the manifest matches the message action with this path.
        assertEquals(1, app.getPackageManager().queryIntentServices(event, 0).size());
        event.setData(Uri.parse("wear://node/other"));
        // No match for another path shows the filter is narrowed by path, not only by action and
        // scheme.
        assertEquals(0, app.getPackageManager().queryIntentServices(event, 0).size());

        // The listener is created without a bind; its callback is called directly with a hand-made
        // event, as Play services would deliver it.
        ServiceDataLayerListener listener = Robolectric.buildService(ServiceDataLayerListener.class).create().get();
        listener.onMessageReceived(new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return new byte[0]; }
            public String getSourceNodeId() { return "watch"; }
        });
        // The start is recorded on the application's shadow, since the service starts the activity
        // from its own context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
    }
}
