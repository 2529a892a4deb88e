/*
 * Robolectric tests of ActivityCourseNavigation on course 81, which each test loads from the local
 * server with GCLoader before building the screen. Two further tests reach the screen from the
 * course list and from the home screen. Before each test the singletons are reset and a
 * RecordingWatchService is registered as the binder for ServicePairingWearDevice, so the
 * activity's bindService reaches a real service that records each yardage it sends. Location
 * updates go in through GPS's private callback. Voice clips, the carry button's blink thread and
 * the ad audio player are checked through private fields and Robolectric shadows, idle() runs due
 * main-looper work, and await() polls for results from other threads.
 */
package co.draleria.apps.voya.Activity.CourseNavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Dialog.DialogDistance;
import co.draleria.apps.voya.Dialog.DialogHelp;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogTips;
import co.draleria.apps.voya.Dialog.DialogWebHoleMemo;
import co.draleria.apps.voya.Enums.HolecupOffset;
import co.draleria.apps.voya.Enums.NavMode;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.HTTP.Objects.NearbyPinLocations;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.Helpers.GPS;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.TestServer;
import co.draleria.apps.voya.View.Navigation.NavigationView;
import co.draleria.apps.voya.View.Navigation.PinView;
import co.draleria.apps.voya.Wear.ServicePairingWearDevice;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** ActivityCourseNavigation on the sample domestic course 81, served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseNavigationTest {
    /**
     * Static because the server starts once per class; the carry test reads its request log.
     */
    private static StubServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityCourseNavigation activity;
    /**
     * A new service for each test, registered in setUp.
     */
    private RecordingWatchService watch;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestServer.resetSingletons();
        // bindService gets the binder of the pairing service, created as the system would
        watch = Robolectric.buildService(RecordingWatchService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, ServicePairingWearDevice.class), watch.onBind(null));
    }

    /** The real pairing service, remembering the yardage it is asked to send to the watch. */
    public static class RecordingWatchService extends ServicePairingWearDevice {
        /**
         * Each array passed to sendMessage, in call order, so the last entry is the newest
         * yardage.
         */
        final List<String[]> sent = new ArrayList<>();

        @Override
        public void sendMessage(String[] yardageData) {
            sent.add(yardageData);
            // Still calls the real send, so the service behaves as it does in the app.
            super.sendMessage(yardageData);
        }
    }

    // ------------------------------------------------------------------ helpers
    private static void idle() {
        // Runs only tasks already due and does not advance the clock, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until the supplier returns something other than null or Boolean.FALSE, idling and
     * sleeping 20 ms between tries, and returns that value. This makes it work both for conditions
     * and for results such as an Intent. After 15 s of wall time it fails with "timed out".
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T v;
        while ((v = value.get()) == null || Boolean.FALSE.equals(v)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        return v;
    }

    /** Loads course 81 as the home screen's navigation test button does, then opens the screen. */
    private void open() throws Exception {
        // The loader runs with false and reports the loaded id to the listener. await waits for
        // that id, so the course is in GCWrapper before the screen is built without extras.
        AtomicReference<Integer> loaded = new AtomicReference<>();
        GCLoader loader = new GCLoader(ctx, 81);
        loader.setOnLoadCompleteListener(loaded::set);
        loader.run(ctx, false);
        await(loaded::get);
        activity = Robolectric.buildActivity(ActivityCourseNavigation.class).setup().get();
        // Idles twice, since work run by the first idle can post more.
        idle();
        idle();
    }

    private NavigationView nav() {
        return activity.getNavigationView();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the first fragment of the type or a subtype, in manager order, whether or not its
     * dialog is showing.
     */
    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The body of the newest DialogNotification (or DialogSimpleNotification) shown. */
    private String lastNotice() {
        // Walks the fragments from the newest, so when several notices exist the one added last is
        // read.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (fragments.get(i) instanceof DialogNotification)
                return ((TextView) ((DialogFragment) fragments.get(i)).getDialog().findViewById(R.id.tvBody)).getText().toString();
        return null;
    }

    /** GPS available, then one fix, handed to GPS's own location callback as the device would. */
    private void fix(double lat, double lon) throws Exception {
        // GPS is a singleton that keeps its callback private; the test calls that callback as the
        // location provider would.
        Field f = GPS.class.getDeclaredField("locationCallback");
        f.setAccessible(true);
        LocationCallback callback = (LocationCallback) f.get(GPS.getInstance(ctx));
        // Scans LocationAvailability's public static constants for one that reports location
        // available, and passes it before the location so GPS treats the source as working.
        for (Field a : LocationAvailability.class.getFields())
            if (a.getType() == LocationAvailability.class && ((LocationAvailability) a.get(null)).isLocationAvailable())
                callback.onLocationAvailability((LocationAvailability) a.get(null));
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        idle();
    }

    /**
     * Plain Location used only to compute expected distances in assertions.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    // hole 1 of course 81: tee 37.4002246/127.1009046, left green 37.4018415/127.1008368
    private static final double FAIRWAY_LAT = 37.4010, ON_GREEN_LAT = 37.4018, HOLE1_LON = 127.1009;

    // ------------------------------------------------------------------ jobs
    @Test
    public void opensOnHoleOneWithPinsAndDistance() throws Exception {
        // The screen opens on hole 1 with par 4 and at least eight pins on the hole page.
        open();
        assertEquals(activity.getString(R.string.nav_info_title_hole, 1), text(R.id.tvHoleNum).getText().toString());
        assertEquals("4", text(R.id.tvPar).getText().toString());
        ViewGroup page = (ViewGroup) nav().getParent();
        int pins = 0;
        for (int i = 0; i < page.getChildCount(); i++) if (page.getChildAt(i) instanceof PinView) pins++;
        assertTrue("pins on the hole image: " + pins, pins >= 8);
        // tee to cup on hole 1 is about 180 m; the panel shows the height-corrected distance
        float teeToCup = nav().getTee().getPositionGeo().distanceTo(nav().getHoleCup().getPositionGeo());
        // Tee to cup must be within 5 m of 180, measured on the geo positions.
        assertEquals(180, teeToCup, 5);
        assertTrue(text(R.id.tvDistanceCorrection).getText().toString().endsWith("m"));
    }

    /**
     * The qualifiers set 360 x 640 dp at xxhdpi, three pixels per dp, so the screenshot is 1080 x
     * 1920 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenshotOfAHole() throws Exception {
        open();
        activity.findViewById(R.id.btApproach).performClick(); // the IP line with its distances
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: layout after the texts changed
        View decor = activity.getWindow().getDecorView();
        // A bitmap the size of the decor view is drawn and written as a PNG under
        // target/screenshots; the test checks only that the file is not empty.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/course_navigation.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }

    @Test
    public void swipingMovesHoleByHole() throws Exception {
        open();
        // A drag of minus the pager's height moves up one page, to the next hole. Hole indexes
        // start at 0 while titles start at 1.
        int height = activity.findViewById(R.id.viewPager).getHeight();
        swipe(-height);
        assertEquals(1, nav().getIdxHole());
        assertEquals(activity.getString(R.string.nav_info_title_hole, 2), text(R.id.tvHoleNum).getText().toString());
        swipe(height);
        // The first swipe back returns to index 0, and the second wraps round to index 8, hole 9.
        swipe(height); // before hole 1 comes hole 9
        assertEquals(8, nav().getIdxHole());
        assertEquals(activity.getString(R.string.nav_info_title_hole, 9), text(R.id.tvHoleNum).getText().toString());
    }

    @Test
    public void aPageReboundToAHoleWithoutGreenDataDropsTheLastHolesGreen() throws Exception {
        open();
        // Hole 1's page has its childView before the change.
        assertNotNull(nav().childView);
        // Removes the GREEN_TOPLEFT pins from course 0, index 1, which is hole 2, in the loaded
        // data.
        GCWrapper.getInstance().getCurrent(0, 1).getPins().removeIf(p -> p.getPinType() == PinType.GREEN_TOPLEFT);
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(R.id.viewPager);
        int position = pager.getCurrentItem();
        // hole 1's page holder bound to hole 2, as the pager does when it recycles a page
        ((AdapterNavViewPager) pager.getAdapter()).onBindViewHolder((AdapterNavViewPager.NavViewHolder)
                ((androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position), position + 1);
        // After hole 1's holder is bound to the next position, as the pager does when it reuses a
        // page, the view is on hole 2. Its childView is gone rather than left over from hole 1.
        assertEquals(1, nav().getIdxHole());
        assertNull(nav().childView);
    }

    private void swipe(int dy) {
        // Fakes the drag in ten equal steps, each followed by 16 ms of looper time as a frame,
        // then gives the pager 2 s to settle. For example, a pager 1200 px high is dragged in ten
        // steps of 120 px.
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(R.id.viewPager);
        pager.beginFakeDrag();
        for (int i = 1; i <= 10; i++) {
            pager.fakeDragBy(dy / 10f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void holeCupOffsetCyclesAndIsKept() throws Exception {
        open();
        // The cup's y on the hole bitmap before the change; a larger y after FRONT means the cup
        // moved towards the tee.
        double cupY = nav().getHoleCup().getPositionBitmap().y;
        // Each press moves the offset one step: first to FRONT, which is stored in LocalSettings,
        // then to BACK.
        click(R.id.btHoleOffsetChange);
        assertEquals(HolecupOffset.FRONT, nav().getHoleCupOffset());
        assertEquals(HolecupOffset.FRONT, LocalSettings.getInstance(ctx).getHoleCupOffset());
        assertTrue("the cup moves towards the tee", nav().getHoleCup().getPositionBitmap().y > cupY);
        click(R.id.btHoleOffsetChange);
        assertEquals(HolecupOffset.BACK, nav().getHoleCupOffset());
    }

    @Test
    public void changeGreenSwitchesToTheRightGreen() throws Exception {
        open();
        // The screen starts on the left green. The button switches to the right one, stores it as
        // the default green, shows its notice and puts the cup within 1 m of hole 1's right green
        // pin.
        assertEquals(PinType.GREENLEFT, nav().getGreenDirection());
        click(R.id.btChangeGreen);
        assertEquals(PinType.GREENRIGHT, nav().getGreenDirection());
        assertEquals(PinType.GREENRIGHT, LocalSettings.getInstance(ctx).getDefaultGreen());
        assertEquals(activity.getString(R.string.simple_notification_right_green), lastNotice());
        Location right = GCWrapper.getInstance().getCurrent(0, 0).getPin(PinType.GREENRIGHT).getLocation();
        assertTrue(nav().getHoleCup().getPositionGeo().distanceTo(right) < 1);
    }

    @Test
    public void aHoleWithoutGreenPinsStillOpens() throws Exception {
        open();
        GCWrapper.getInstance().getCurrent(0, 1).getPins()
                .removeIf(p -> p.getPinType() == PinType.GREENLEFT || p.getPinType() == PinType.GREENRIGHT);
        // Both green pins of hole 2 were removed before swiping to it. The screen still moves
        // there and has no hole cup.
        swipe(-activity.findViewById(R.id.viewPager).getHeight());
        assertEquals(1, nav().getIdxHole());
        assertEquals(activity.getString(R.string.nav_info_title_hole, 2), text(R.id.tvHoleNum).getText().toString());
        assertNull(nav().getHoleCup());
    }

    /** GPS is off when the screen opens here (no Play services), so distances follow the tee until the GPS button. */
    private void gpsFollowOn(double lat, double lon) throws Exception {
        // The first location arrives while distances follow the tee and does not change that.
        // After the GPS button a second location is sent, so the distances are computed from it.
        fix(lat, lon);
        assertEquals(PinType.TEE, nav().getFollowMode());
        click(R.id.btGPS);
        assertEquals(PinType.GPS, nav().getFollowMode());
        fix(lat, lon);
    }

    @Test
    public void gpsButtonSwitchesDistancesBetweenPlayerAndTee() throws Exception {
        open();
        // The tee-based distance is kept so it can be compared after switching back.
        String fromTee = text(R.id.tvDistance).getText().toString();
        gpsFollowOn(FAIRWAY_LAT, HOLE1_LON);
        assertEquals(activity.getString(R.string.simple_notification_use_GPS), lastNotice());
        assertEquals(PinType.GPS, LocalSettings.getInstance(ctx).getDefaultFollow());
        // The location is on hole 1, so the player is inbound and the GPS marker shows.
        assertTrue(nav().getIsInboundGps());
        assertEquals(View.VISIBLE, nav().getGps().getVisibility());
        float expected = at(FAIRWAY_LAT, HOLE1_LON).distanceTo(nav().getHoleCup().getPositionGeo());
        // The panel's distance, with its "m" stripped, must be within 2 m of the location's
        // distance to the cup.
        assertEquals(expected, Float.parseFloat(text(R.id.tvDistance).getText().toString().replace("m", "")), 2);

        click(R.id.btGPS); // GPS follow -> tee
        assertEquals(PinType.TEE, nav().getFollowMode());
        assertEquals(PinType.TEE, LocalSettings.getInstance(ctx).getDefaultFollow());
        assertEquals(activity.getString(R.string.simple_notification_not_GPS), lastNotice());
        // Back on the tee, the distance shows the same text as before GPS was used.
        assertEquals(fromTee, text(R.id.tvDistance).getText().toString());
    }

    @Test
    public void navModesShowTheirPins() throws Exception {
        open();
        // Distance mode checks its button and shows the landing pin. Approach mode hides that pin
        // and shows IP1, and course mode hides IP1.
        click(R.id.btDistanceMode);
        assertEquals(NavMode.DISTANCE, nav().getNavMode());
        assertTrue(((android.widget.Checkable) activity.findViewById(R.id.btDistanceMode)).isChecked());
        PinView landing = findPin(PinType.LANDING);
        assertEquals(View.VISIBLE, landing.getVisibility());
        click(R.id.btApproach);
        assertEquals(NavMode.APPROACH, nav().getNavMode());
        assertEquals(View.GONE, landing.getVisibility());
        assertEquals(View.VISIBLE, findPin(PinType.IP1).getVisibility());
        click(R.id.btCourseMode);
        assertEquals(NavMode.VIEW, nav().getNavMode());
        assertEquals(View.GONE, findPin(PinType.IP1).getVisibility());
    }

    /**
     * Returns the first PinView of the type on the hole page, or null when there is none.
     */
    private PinView findPin(PinType type) {
        ViewGroup page = (ViewGroup) nav().getParent();
        for (int i = 0; i < page.getChildCount(); i++)
            if (page.getChildAt(i) instanceof PinView && ((PinView) page.getChildAt(i)).getPinType() == type)
                return (PinView) page.getChildAt(i);
        return null;
    }

    @Test
    public void carryMeasuresFromTheMarkerAndLogsIt() throws Exception {
        open();
        click(R.id.btShowCarry); // no GPS on the hole yet
        assertEquals(activity.getString(R.string.simple_notification_carry_not_inbound), lastNotice());
        // The location near the tee puts the player on hole 1, so the next press starts measuring.
        gpsFollowOn(37.4004, HOLE1_LON);
        click(R.id.btShowCarry);
        assertEquals(activity.getString(R.string.simple_notification_carry_start), lastNotice());
        // A latitude step of 0.0010 degree is about 111 m, so the carry shown must be 111 m within
        // 8 m.
        fix(37.4014, HOLE1_LON); // about 110 m further
        // Reading the log size before the press lets the wait find only a run_carry entry added by
        // this carry.
        int logs = server.logs.size();
        click(R.id.btShowCarry);
        DialogDistance carry = dialog(DialogDistance.class);
        assertNotNull(carry);
        String shown = ((TextView) carry.getDialog().findViewById(R.id.tvCorrection)).getText().toString();
        assertEquals(111, Integer.parseInt(shown.replace("m", "")), 8);
        await(() -> server.logs.size() > logs && server.logs.get(server.logs.size() - 1).startsWith("run_carry"));
    }

    @Test
    public void carryButtonBlinksOnTheUiThreadAndItsThreadEnds() throws Exception {
        open();
        gpsFollowOn(37.4004, HOLE1_LON);
        // threadBlink is the button's private blink thread.
        co.draleria.apps.voya.View.CheckableCompatImageButton carry = activity.findViewById(R.id.btShowCarry);
        Field thread = co.draleria.apps.voya.View.CheckableCompatImageButton.class.getDeclaredField("threadBlink");
        thread.setAccessible(true);
        boolean before = carry.isChecked();
        click(R.id.btShowCarry); // the carry starts: the button blinks
        // The thread started by the press. The checked state read next must stay the same over 400
        // ms of real time, because only the UI thread may toggle it.
        Thread blink = (Thread) thread.get(carry);
        boolean shown = carry.isChecked();
        for (int i = 0; i < 8; i++) { // the blink thread only times it; the toggles wait for the UI thread
            Thread.sleep(50);
            assertEquals(shown, carry.isChecked());
        }
        click(R.id.btShowCarry); // measured: the blink stops
        // Measuring restores the checked state the button had before and lets the blink thread end
        // within 2 s.
        assertEquals(before, carry.isChecked());
        blink.join(2000);
        assertEquals(false, blink.isAlive());

        click(R.id.btShowCarry); // a new carry blinks; detaching the button stops it, attaching restarts it
        ViewGroup parent = (ViewGroup) carry.getParent();
        int index = parent.indexOfChild(carry);
        parent.removeView(carry);
        // Read after removal, so this is the thread that ran while the view was attached. It must
        // end once the view is detached, and attaching again must start a new one.
        blink = (Thread) thread.get(carry);
        blink.join(2000);
        assertEquals(false, blink.isAlive());
        parent.addView(carry, index);
        assertTrue(((Thread) thread.get(carry)).isAlive());
    }

    @Test
    public void holeCupToGpsOnlyOnTheGreenAndSharesThePin() throws Exception {
        open();
        // Without a location the button is refused as invalid; with a fairway location it is
        // refused as not on the green.
        click(R.id.btHoleCupToGps);
        assertEquals(activity.getString(R.string.simple_notification_pin_to_GPS_invalid), lastNotice());
        fix(FAIRWAY_LAT, HOLE1_LON);
        click(R.id.btHoleCupToGps);
        assertEquals(activity.getString(R.string.simple_notification_pin_to_GPS_not_on_green), lastNotice());
        fix(ON_GREEN_LAT, HOLE1_LON);
        click(R.id.btHoleCupToGps);
        // On the green the cup moves to within 1 m of the player's location.
        assertTrue(nav().getHoleCup().getPositionGeo().distanceTo(at(ON_GREEN_LAT, HOLE1_LON)) < 1);
        // Asks the server for course 81's nearby pins until one has the green latitude on hole
        // index 0, giving up after 50 tries 50 ms apart.
        for (int i = 0; ; i++) { // the post is fire-and-forget: ask the server until it has the pin
            AtomicReference<List<NearbyPinLocations>> pins = new AtomicReference<>();
            REST.getNearbyPinLocations(ctx, 81, pins::set);
            // await returns the list once the callback has set it.
            if (await(pins::get).stream().anyMatch(p -> p.lat == ON_GREEN_LAT && p.idxHole == 0)) break;
            assertTrue("posted pin not on the server", i < 50);
            Thread.sleep(50);
        }
    }

    @Test
    public void nearAnotherHoleAsksAndMovesThere() throws Exception {
        open();
        // Course 0, index 2 is hole 3. A location on its left green while on hole 1 asks whether
        // to move, naming course A and hole 3, and accepting moves to index 2.
        Location green3 = GCWrapper.getInstance().getCurrent(0, 2).getPin(PinType.GREENLEFT).getLocation();
        fix(green3.getLatitude(), green3.getLongitude());
        String body = activity.getString(R.string.detect_near_hole_body);
        assertEquals(String.format(body, "A", 3), lastNotice());
        ((DialogFragment) dialog(DialogNotification.class)).getDialog().findViewById(R.id.btAccept).performClick();
        idle();
        assertEquals(activity.getString(R.string.nav_info_title_hole, 3), text(R.id.tvHoleNum).getText().toString());
        assertEquals(2, nav().getIdxHole());
    }

    @Test
    public void tipsShowProTipAndSwitchToContour() throws Exception {
        open();
        // The contour button opens DialogTips on the pro tip. The dialog's own contour button
        // switches its title and shows hole 1's green image.
        click(R.id.btShowContour);
        DialogTips tips = dialog(DialogTips.class);
        TextView title = tips.getDialog().findViewById(R.id.tvTitle);
        assertEquals(activity.getString(R.string.tips_pro_tip), title.getText().toString());
        tips.getDialog().findViewById(R.id.btShowContour).performClick();
        assertEquals(activity.getString(R.string.tips_contour), title.getText().toString());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) tips.getDialog().findViewById(R.id.ivTipImage)).getDrawable()).getBitmap();
        assertEquals(GCWrapper.getInstance().getCurrent(0, 0).getGreenImage(), shown);
    }

    @Test
    public void tipsShowingWhenTheScreenIsRestoredClose() throws Exception {
        open();
        // A second screen over the one open() built. activity now points to it, so the click opens
        // the tips there.
        ActivityController<ActivityCourseNavigation> screen = Robolectric.buildActivity(ActivityCourseNavigation.class).setup();
        activity = screen.get();
        click(R.id.btShowContour);
        android.os.Bundle state = new android.os.Bundle();
        // The state is saved while the tips show and the screen is destroyed. After the course is
        // loaded again, a screen restored from that state must not bring the tips back.
        screen.pause().stop().saveInstanceState(state).destroy();
        open(); // loaded again, as after a process restore
        activity = Robolectric.buildActivity(ActivityCourseNavigation.class).setup(state).get();
        idle();
        assertNull(dialog(DialogTips.class));
    }

    @Test
    public void holeMemoNeedsLoginThenOpensTheHolesMemos() throws Exception {
        open();
        // Without a user id the memo button shows the login request instead of the memo dialog.
        click(R.id.btMemo);
        assertNull(dialog(DialogWebHoleMemo.class));
        assertEquals(activity.getString(R.string.network_log_in_body_use), lastNotice());

        LocalSettings.getInstance(ctx).setUserID("golfer");
        // With an id, the memo page is loaded with the user, course 81, course index 0 and hole 1
        // in its query. The other-memos button loads the others page with the same query.
        click(R.id.btMemo);
        DialogWebHoleMemo memo = dialog(DialogWebHoleMemo.class);
        assertEquals("http://localhost:18080/web/memo/hole?user_id=golfer&gc_id=81&ct_id=0&hole_no=1", shadowOf(memo.webView).getLastLoadedUrl());
        memo.parentView.findViewById(R.id.btOtherMemo).performClick();
        idle();
        assertEquals("http://localhost:18080/web/memo/others?user_id=golfer&gc_id=81&ct_id=0&hole_no=1", shadowOf(memo.webView).getLastLoadedUrl());
    }

    @Test
    public void scoreCardIsAddedThenContinued() throws Exception {
        open();
        // A user id that is new on every run, so the server has no card for it today.
        LocalSettings.getInstance(ctx).setUserID("scorer-" + System.nanoTime());
        // With no card today, a new one is added on the server and the add dialog opens. The
        // second press finds today's card and asks whether to continue it.
        click(R.id.btShowScoreCard); // nothing today: a new card is added on the server and opened
        co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreAdd add =
                await(() -> dialog(co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreAdd.class));
        add.dismiss();
        idle();
        click(R.id.btShowScoreCard); // today's card exists: asked whether to continue it
        await(() -> activity.getString(R.string.score_alert_exist_body).equals(lastNotice()));
    }

    @Test
    public void videoButtonPlaysTheHolesVideo() throws Exception {
        open();
        // The video button starts ActivityVideoPlayer with the hole's video URL. The player hands
        // that URI to its VideoView, and its close button finishes it.
        click(R.id.btShow3DVideo);
        Intent started = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(ActivityVideoPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost:18080/video/81/A01.mp4", started.getStringExtra("URL"));

        ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, started).setup().get();
        android.widget.VideoView video = player.findViewById(R.id.videoView);
        assertEquals(started.getStringExtra("URL"), shadowOf(video).getVideoURIString());
        player.findViewById(R.id.ivClose).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void helpOverlayAndFullHelp() throws Exception {
        open();
        // A click shows the help overlay and its dismiss button hides it; a long click opens the
        // full DialogHelp.
        click(R.id.btHelp);
        View help = activity.findViewById(R.id.includedHelp);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.findViewById(R.id.btDismissHelp).performClick();
        assertEquals(View.GONE, help.getVisibility());
        activity.findViewById(R.id.btHelp).performLongClick();
        idle();
        assertNotNull(dialog(DialogHelp.class));
    }

    @Test
    public void touchLockNeedsADoubleTapToRelease() throws Exception {
        open();
        // The lock overlay stays after one tap on its release area and goes after the second.
        click(R.id.btTouchLock);
        View lock = activity.findViewById(R.id.layoutTouchLock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        activity.findViewById(R.id.layoutReleaseLock).performClick();
        assertEquals(View.VISIBLE, lock.getVisibility());
        activity.findViewById(R.id.layoutReleaseLock).performClick();
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void yardageGoesToThePairedWatchAndTheWatchCanAskForIt() throws Exception {
        open();
        gpsFollowOn(37.4004, HOLE1_LON);
        // the watch's own position (its yardage request) moves the distance like a GPS fix
        Location onFairway = at(FAIRWAY_LAT, HOLE1_LON);
        // The watch's location listener is fed a fairway location, as the watch would send it.
        GCWrapper.getInstance().onWearLocationListener.onChanged(onFairway);
        idle();
        // The newest array sent to the watch holds the course title first and the panel's
        // corrected distance text second. That distance must be within 5 m of the location's
        // distance to the cup.
        String[] last = watch.sent.get(watch.sent.size() - 1);
        assertEquals("스텁밸리 CC", last[0]);
        assertEquals(text(R.id.tvDistanceCorrection).getText().toString(), last[1]);
        float expected = onFairway.distanceTo(nav().getHoleCup().getPositionGeo());
        assertEquals(expected, Float.parseFloat(last[1].replace("m", "")), 5);
        // the watch's "pin to my position" request takes the same path as the button
        GCWrapper.getInstance().onRequestPinToGpsListener.onRequest();
        idle();
        // A fairway location is not on the green, so the watch's request ends in the same notice
        // the button gives.
        assertEquals(activity.getString(R.string.simple_notification_pin_to_GPS_not_on_green), lastNotice());
    }

    /** Gives each voice clip its own SoundPool id, so that the clips played can be told apart; returns id -> clip name. */
    @SuppressWarnings("unchecked")
    private static java.util.Map<Integer, String> nameTheClips(SoundLoader sounds) throws Exception {
        // The map values are clip objects with a private soundID. Each gets 1000 plus the number
        // of clips named so far, in map order, so the first clip gets 1000 and the next 1001, and
        // names records each id with its clip key.
        Field voices = SoundLoader.class.getDeclaredField("mapVoices");
        voices.setAccessible(true);
        java.util.Map<Integer, String> names = new java.util.HashMap<>();
        for (java.util.Map.Entry<String, Object> clip : ((java.util.Map<String, Object>) voices.get(sounds)).entrySet()) {
            Field id = clip.getValue().getClass().getDeclaredField("soundID");
            id.setAccessible(true);
            // names.size() is read before the put, so both lines use the same id.
            id.setInt(clip.getValue(), 1000 + names.size());
            names.put(1000 + names.size(), clip.getKey());
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void menuControlsSpeakTheirVoiceCues() throws Exception {
        open();
        SoundLoader sounds = SoundLoader.getInstance(ctx);
        java.util.Map<Integer, String> names = nameTheClips(sounds);
        // Five menu controls are pressed in order. The played list is read from ShadowSoundPool's
        // private playedSounds and turned back into clip names.
        for (int id : new int[]{R.id.btApproach, R.id.btDistanceMode, R.id.btHoleOffsetChange, R.id.btChangeGreen, R.id.btShowContour})
            click(id);
        Field pool = SoundLoader.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        Object shadow = org.robolectric.shadow.api.Shadow.extract(pool.get(sounds));
        Field played = shadow.getClass().getDeclaredField("playedSounds");
        played.setAccessible(true);
        List<String> cues = new ArrayList<>();
        for (org.robolectric.shadows.ShadowSoundPool.Playback p : (List<org.robolectric.shadows.ShadowSoundPool.Playback>) played.get(shadow))
            cues.add(names.get(p.soundId));
        assertEquals(List.of("vo_menu_approach", "vo_menu_targetdistance", "vo_selected_pin_front", "vo_selected_green_right", "vo_menu_protip"), cues);

        // With the menu voice setting off, another press adds nothing, so the count stays at 5.
        LocalSettings.getInstance(ctx).setUseVoiceGuidanceMenu(false); // the settings switch silences them
        click(R.id.btApproach);
        assertEquals(5, ((List<?>) played.get(shadow)).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDistanceAskedForDuringAnotherPlaysAfterIt() throws Exception {
        // No screen is opened; SoundLoader is driven directly.
        SoundLoader sounds = SoundLoader.getInstance(ctx);
        java.util.Map<Integer, String> names = nameTheClips(sounds);
        Field pool = SoundLoader.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        Object shadow = org.robolectric.shadow.api.Shadow.extract(pool.get(sounds));
        Field played = shadow.getClass().getDeclaredField("playedSounds");
        played.setAccessible(true);
        List<org.robolectric.shadows.ShadowSoundPool.Playback> clips = (List<org.robolectric.shadows.ShadowSoundPool.Playback>) played.get(shadow);

        sounds.playDistanceNotify(150, false);
        sounds.playDistanceNotify(150, false);
        assertEquals(1, clips.size()); // the second waits for the first: prefix, 100, 50, unit
        // After 3 s of looper time both requests have played, 8 clips in all. Index 4 is the
        // second request's first clip, and nothing is still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(8, clips.size());
        assertEquals("vo_dist_pre_gmiddle", names.get(clips.get(4).soundId));
        assertFalse(sounds.getIsPlaying());
    }

    @Test
    public void opensFromTheDomesticCourseList() throws Exception {
        // Built without extras, so the domestic list opens; its rows are polled while the clock
        // advances 20 ms at a time.
        co.draleria.apps.voya.Activity.CourseList.ActivityCourseList list =
                Robolectric.buildActivity(co.draleria.apps.voya.Activity.CourseList.ActivityCourseList.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.rvCourseList);
        await(() -> { // nation 82: courses 81 and 85, laid out in a frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows.getChildCount() == 2;
        });
        // Starts the first row's course.
        rows.getChildAt(0).findViewById(R.id.btStart).performClick();
        // not on Wi-Fi here: accept the warning, then the archive downloads and loads
        await(() -> list.getString(R.string.network_no_wifi_title).equals(noticeTitle(list)));
        ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag(co.draleria.apps.voya.Dialog.DialogDownloadArchive.TAG))
                .getDialog().findViewById(R.id.btAccept).performClick();
        // Each poll advances the clock 100 ms, so the 1 s wait before opening passes after about
        // ten polls.
        Intent started = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list waits 1 s before opening
            return shadowOf(list).getNextStartedActivity();
        });
        assertEquals(ActivityCourseNavigation.class.getName(), started.getComponent().getClassName());
        // The navigation screen built from that intent shows the course title and hole 1.
        activity = Robolectric.buildActivity(ActivityCourseNavigation.class, started).setup().get();
        idle();
        assertEquals("스텁밸리 CC", text(R.id.tvGcTitle).getText().toString());
        assertEquals(activity.getString(R.string.nav_info_title_hole, 1), text(R.id.tvHoleNum).getText().toString());
    }

    private static String noticeTitle(androidx.fragment.app.FragmentActivity a) {
        // Null while no fragment has the tag or its dialog is not created yet, which keeps await
        // polling.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(co.draleria.apps.voya.Dialog.DialogDownloadArchive.TAG);
        return f == null || f.getDialog() == null ? null : ((TextView) f.getDialog().findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void pickerMovesToTheChosenHole() throws Exception {
        open();
        // The course title opens the hole picker. Its fourth row, index 3, is chosen and accepted,
        // so the screen moves to hole 4.
        click(R.id.layoutCourseTitle);
        co.draleria.apps.voya.Dialog.DialogSelectNavigationIndex picker = dialog(co.draleria.apps.voya.Dialog.DialogSelectNavigationIndex.class);
        androidx.recyclerview.widget.RecyclerView holes = picker.getDialog().findViewById(R.id.rvHoleList);
        await(() -> holes.getChildCount() > 3);
        holes.getChildAt(3).performClick();
        picker.getDialog().findViewById(R.id.btAccept).performClick();
        // Idles twice, since the move after the accept can post further work.
        idle();
        idle();
        assertEquals(3, nav().getIdxHole());
        assertEquals(activity.getString(R.string.nav_info_title_hole, 4), text(R.id.tvHoleNum).getText().toString());
    }

    @Test
    public void distancePanelSwitchesUnitsAndTheDistanceButtonShowsIt() throws Exception {
        open();
        // The panel's metre text is what the distance dialog must show.
        String metres = text(R.id.tvDistanceCorrection).getText().toString();
        click(R.id.btShowDistance);
        DialogDistance shown = dialog(DialogDistance.class);
        assertEquals(metres, ((TextView) shown.getDialog().findViewById(R.id.tvCorrection)).getText().toString());
        shown.dismiss();
        // Tapping the panel stores unit 200 and switches the text to yards, at about 1.0936 yd per
        // metre within 2. For example, 180 m shows as about 197 yd.
        click(R.id.layoutDistanceInfo);
        assertEquals(200, LocalSettings.getInstance(ctx).getDistanceUnit());
        String yards = text(R.id.tvDistanceCorrection).getText().toString();
        assertTrue(yards, yards.endsWith("yd"));
        assertEquals(Integer.parseInt(metres.replace("m", "")) * 1.0936, Integer.parseInt(yards.replace("yd", "")), 2);
    }

    @Test
    public void adAudioPlaysToItsEndBeforeThePlayerIsReleased() throws Exception {
        open();
        // An AdView added to the hole page is handed an ad of type 20 with an audio URL through
        // its private showAd.
        co.draleria.apps.voya.View.AdView adView = new co.draleria.apps.voya.View.AdView(activity);
        ((ViewGroup) nav().getParent()).addView(adView);
        co.draleria.apps.voya.HTTP.Objects.Ad ad = new co.draleria.apps.voya.HTTP.Objects.Ad();
        ad.adType = 20;
        ad.audioUrl = "http://localhost:18080/audio/ad.mp3";
        java.lang.reflect.Method showAd = adView.getClass().getDeclaredMethod("showAd", ad.getClass());
        showAd.setAccessible(true);
        showAd.invoke(adView, ad);
        Field player = adView.getClass().getDeclaredField("mediaPlayer"), thread = adView.getClass().getDeclaredField("threadPlaySound");
        player.setAccessible(true);
        thread.setAccessible(true);
        // The player and its thread are private fields read by reflection. The player is STARTED
        // once the thread ends and reaches END after 200 ms more of clock, so it is released only
        // after the clip has played.
        org.robolectric.shadows.ShadowMediaPlayer audio = shadowOf((android.media.MediaPlayer) player.get(adView));
        ((Thread) thread.get(adView)).join(5000); // prepared, waited a second, started
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, audio.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the 150 ms clip ends
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, audio.getState());
    }

    @Test
    public void opensFromTheHomeScreensNavigationButton() throws Exception {
        // Runs the process start-up before the home screen is built, as the app's launch would.
        co.draleria.apps.voya.StartHome.startProcess();
        co.draleria.apps.voya.Activity.ActivityMain home =
                Robolectric.buildActivity(co.draleria.apps.voya.Activity.ActivityMain.class).setup().get();
        idle();
        home.findViewById(R.id.btNav).performClick(); // loads course 81, then opens the screen a second later
        Intent started = await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(home).getNextStartedActivity();
        });
        assertEquals(ActivityCourseNavigation.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(ActivityCourseNavigation.class, started).setup().get();
        idle();
        // The screen shows course 81's title, the first course index has nine holes, and a cup is
        // placed.
        assertEquals("스텁밸리 CC", text(R.id.tvGcTitle).getText().toString());
        assertEquals(9, GCWrapper.getInstance().getHoleCount(0));
        assertNotNull(nav().getHoleCup());
    }
}
