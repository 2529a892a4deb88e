/*
 * Robolectric tests that drive the simple course navigation screen against a stub HTTP server,
 * mostly on sample course 201. That course is loaded into GCWrapper, the activity is built, and
 * the tests tap its controls and check texts, dialogs and timers. The server starts once per class
 * and TestServer.resetSingletons runs before each test, so every test loads or builds its own
 * course first. GPS fixes are faked by calling the location callback held privately in GPS. Timers
 * are driven by advancing the main looper's clock, and the last test reads SoundLoader's private
 * queue to check the order of voice clips.
 */
package co.draleria.apps.voya.Activity.CourseNavigation;

import static co.draleria.apps.voya.TestServer.dialog;
import static co.draleria.apps.voya.TestServer.text;
import static co.draleria.apps.voya.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Dialog.DialogDistance;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogSelectNavigationIndex;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.Helpers.GPS;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.TestServer;
import co.draleria.apps.voya.View.Navigation.SimpleNavigationView;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleNavigationTest {
    /**
     * Shared by every test in the class; its logs list the requests the screen sent, and the
     * distance-dialog check searches them.
     */
    private static StubServer server;

    /**
     * The stub server is started once for the class and stopped after its last test, so all tests
     * talk to the same running server.
     */
    @BeforeClass public static void up() throws Exception { server = TestServer.start(); }
    @AfterClass public static void down() { TestServer.stop(); }
    @Before public void reset() throws Exception { TestServer.resetSingletons(); }

    /** The sample overseas course (201, 9 holes) downloaded and loaded into GCWrapper as the course list does. */
    private static void loadOverseasCourse() {
        // Fetches course 201 from the stub server through the app's own loader, so GCWrapper is
        // filled the way the course list fills it.
        GCLoader loader = new GCLoader(RuntimeEnvironment.getApplication(), 201);
        // A one-element array lets the listener lambda set the flag, since a captured local must
        // be effectively final.
        boolean[] done = {false};
        loader.setOnLoadCompleteListener(id -> done[0] = true);
        loader.run(RuntimeEnvironment.getApplication(), true);
        // Loading finishes asynchronously; without this wait the activity would be built before
        // GCWrapper held the course.
        waitFor(() -> done[0]);
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String shown(ActivitySimpleNavigation a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Advances the paused main looper's clock by the given milliseconds and runs each message due
     * by then, which is how the screen's timers fire here without real waiting.
     */
    private static void idle(int ms) { Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static int shownHole(ActivitySimpleNavigation a) {
        // The navigation view may still be null right after setup, so this polls before reading
        // the zero-based hole index.
        waitFor(() -> a.getNavigationView() != null);
        return a.getNavigationView().getIdxHole();
    }

    /** Picks a hole in DialogSelectNavigationIndex, opened from the course title panel. */
    private static void pickHole(ActivitySimpleNavigation a, int idxHole) {
        a.findViewById(R.id.layoutCourseTitle).performClick();
        waitFor(() -> dialog(a, DialogSelectNavigationIndex.TAG) != null);
        RecyclerView holes = dialog(a, DialogSelectNavigationIndex.TAG).findViewById(R.id.rvHoleList);
        // getChildAt counts laid-out rows from the first visible one, so this waits for the row at
        // idxHole, which must be on screen.
        waitFor(() -> holes.getChildCount() > idxHole);
        holes.getChildAt(idxHole).performClick();
        // The tapped row only takes effect once the accept button is tapped.
        dialog(a, DialogSelectNavigationIndex.TAG).findViewById(R.id.btAccept).performClick();
        // Half a second of looper time lets the screen switch to the new hole before callers read
        // it.
        idle(500);
    }

    private static void deliver(ActivitySimpleNavigation a, Location location) throws Exception {
        // GPS keeps its LocationCallback in a private field; reading it by reflection lets the
        // test call it as the location client would.
        Field f = GPS.class.getDeclaredField("locationCallback");
        f.setAccessible(true);
        LocationCallback callback = (LocationCallback) f.get(GPS.getInstance(a));
        // Availability comes first, using whichever of the two LocationAvailability constants
        // answers true to isLocationAvailable. A result holding just the given location follows.
        callback.onLocationAvailability(LocationAvailability.zza.isLocationAvailable() ? LocationAvailability.zza : LocationAvailability.zzb);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    /**
     * One pass over the 9-hole course's screen, where each step starts from the state the last one
     * left: units, cup offset and green side are put back before the GPS, dialog, lock, help,
     * menu, hole and end-of-round steps.
     */
    @Test
    public void holesDistancesControlsAndEndOfRound() throws Exception {
        loadOverseasCourse();
        GCWrapper.Current hole1 = GCWrapper.getInstance().getCurrent(0, 0);
        // Expected distances come from the course's own pins, so the checks hold for any
        // coordinates in the stub data. The screen shows the float truncated to an int, e.g. 300.7
        // m as "300m".
        float teeToLeft = hole1.getPin(PinType.TEE).getLocation().distanceTo(hole1.getPin(PinType.GREENLEFT).getLocation());
        float teeToRight = hole1.getPin(PinType.TEE).getLocation().distanceTo(hole1.getPin(PinType.GREENRIGHT).getLocation());
        ActivitySimpleNavigation a = Robolectric.buildActivity(ActivitySimpleNavigation.class).setup().get();
        assertEquals(0, shownHole(a));
        assertEquals("1번 홀", shown(a, R.id.tvHoleNum));
        assertEquals("4", shown(a, R.id.tvPar));
        assertEquals("Stub Saigon Golf Club", shown(a, R.id.tvGcTitle));
        // At the tee, with the middle offset and the left green, both distance texts show the
        // tee-to-left-green distance.
        assertEquals((int) teeToLeft + "m", shown(a, R.id.tvDistance));
        assertEquals((int) teeToLeft + "m", shown(a, R.id.tvDistanceCenter));
        TestServer.screenshot(a.getWindow().getDecorView(), "simple_navigation_overseas");

        a.findViewById(R.id.layoutDistanceInfo).performClick(); // m -> yd -> m
        // Yards are metres times 1.09361, truncated: 300.7 m gives 328.85, shown as "328yd".
        assertEquals((int) (teeToLeft * 1.09361) + "yd", shown(a, R.id.tvDistance));
        a.findViewById(R.id.layoutDistanceInfo).performClick();
        a.findViewById(R.id.btHoleOffsetChange).performClick(); // middle -> front: the cup offset of 10 m
        // Front adds 10 m before truncation, so 300.7 m becomes "310m".
        assertEquals((int) (teeToLeft + 10) + "m", shown(a, R.id.tvDistance));
        // The offset cycles through three settings, so two more taps end back at the middle.
        a.findViewById(R.id.btHoleOffsetChange).performClick();
        a.findViewById(R.id.btHoleOffsetChange).performClick(); // back to the middle
        a.findViewById(R.id.btChangeGreen).performClick(); // left -> right green
        assertEquals((int) teeToRight + "m", shown(a, R.id.tvDistance));
        // Back to the left green, so later distances are measured to GREENLEFT.
        a.findViewById(R.id.btChangeGreen).performClick();

        // No Play services here, so the start-up location settings check failed and the view went to the tee.
        // The device then delivers a fix on the fairway (IP1); GPS goes tee -> GPS in two taps (the code's order).
        Location ip1 = hole1.getPin(PinType.IP1).getLocation();
        deliver(a, ip1);
        // A fix alone does not show the GPS distance panel while the screen follows the tee.
        assertEquals(View.GONE, a.findViewById(R.id.layoutGpsDistance).getVisibility());
        a.btGPS.performClick();
        waitFor(() -> dialog(a, DialogNotification.TAG) != null);
        assertEquals(a.getString(R.string.simple_notification_not_GPS_distance), text(dialog(a, DialogNotification.TAG), R.id.tvBody));
        // After the first tap the stored follow setting is still TEE.
        assertEquals(PinType.TEE, LocalSettings.getInstance(a).getDefaultFollow());
        // Lets the first notice's timer close it before the next tap opens another.
        idle(2500);
        a.btGPS.performClick();
        waitFor(() -> dialog(a, DialogNotification.TAG) != null);
        assertEquals(a.getString(R.string.simple_notification_use_GPS_distance), text(dialog(a, DialogNotification.TAG), R.id.tvBody));
        assertTrue(a.btGPS.isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutGpsDistance).getVisibility());
        // The GPS distance is measured from the delivered fix at IP1 to the left green.
        assertEquals((int) ip1.distanceTo(hole1.getPin(PinType.GREENLEFT).getLocation()) + "m", shown(a, R.id.tvGpsDistance));
        idle(2500);

        // DialogDistance with its ad slot (the distance popup ad logs its view with the course)
        server.logs.clear();
        a.findViewById(R.id.btShowDistance).performClick();
        waitFor(() -> dialog(a, DialogDistance.TAG) != null);
        Dialog distance = dialog(a, DialogDistance.TAG);
        assertEquals(a.getString(R.string.distance_title_distance_oversea), text(distance, R.id.tvTitleCorrection));
        assertEquals((int) teeToLeft + "m", text(distance, R.id.tvCorrection));
        assertEquals(View.GONE, distance.findViewById(R.id.layoutHeight).getVisibility());
        // The ad's view shows up as a run_remain request carrying gc_id=201.
        waitFor(() -> server.logs.stream().anyMatch(l -> l.startsWith("run_remain") && l.contains("gc_id=201")));
        // The dialog closes itself on a timer; 7.5 s of looper time is past it.
        idle(7500);
        assertEquals(null, dialog(a, DialogDistance.TAG));

        a.findViewById(R.id.btTouchLock).performClick(); // lock; two taps in a row unlock
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutTouchLock).getVisibility());
        a.findViewById(R.id.layoutReleaseLock).performClick();
        a.findViewById(R.id.layoutReleaseLock).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layoutTouchLock).getVisibility());
        a.findViewById(R.id.btHelp).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.includedHelp).getVisibility());
        a.findViewById(R.id.btDismissHelp).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.includedHelp).getVisibility());
        a.findViewById(R.id.toggleMenu).performClick(); // hide the menus
        idle(200);
        // A negative X translation means the left menu has slid out past the left edge; the 200 ms
        // idle lets that move run.
        assertTrue(a.findViewById(R.id.layoutMenuLeft).getTranslationX() < 0);

        pickHole(a, 2);
        assertEquals(2, shownHole(a));
        assertEquals("3번 홀", shown(a, R.id.tvHoleNum));

        a.onBackPressed(); // asks to end the round
        waitFor(() -> dialog(a, DialogNotification.TAG) != null
                && text(dialog(a, DialogNotification.TAG), R.id.tvTitle).equals(a.getString(R.string.stopRound_title)));
        // Only the confirmation with the end-round title is accepted, and accepting it finishes
        // the activity.
        dialog(a, DialogNotification.TAG).findViewById(R.id.btAccept).performClick();
        assertTrue(a.isFinishing());
    }

    /** The overseas course's screen with a GPS notice (closing after 2 s) and the distance dialog (after 7 s) showing. */
    private static ActivityController<ActivitySimpleNavigation> withTimedDialogs() {
        loadOverseasCourse();
        ActivityController<ActivitySimpleNavigation> screen = Robolectric.buildActivity(ActivitySimpleNavigation.class).setup();
        ActivitySimpleNavigation a = screen.get();
        // With no fix, tapping GPS shows the timed notice; the distance button then opens the
        // timed dialog over it.
        a.btGPS.performClick();
        a.findViewById(R.id.btShowDistance).performClick();
        waitFor(() -> dialog(a, DialogNotification.TAG) != null && dialog(a, DialogDistance.TAG) != null);
        // The controller is returned rather than the activity so the tests can pause, stop, save
        // and destroy the screen.
        return screen;
    }

    @Test
    public void timedDialogsCloseWhileTheAppIsInTheBackground() {
        ActivityController<ActivitySimpleNavigation> screen = withTimedDialogs();
        // Pausing and stopping puts the screen in the background; 7.5 s of looper time then passes
        // both timers while it is stopped.
        screen.pause().stop();
        idle(7500);
        screen.start().resume();
        assertNull(dialog(screen.get(), DialogNotification.TAG));
        assertNull(dialog(screen.get(), DialogDistance.TAG));
    }

    @Test
    public void dialogsShowingWhenTheScreenIsRestoredClose() {
        ActivityController<ActivitySimpleNavigation> screen = withTimedDialogs();
        // The end-round question and the hole picker join the two timed dialogs, so four are
        // showing when the state is saved.
        screen.get().onBackPressed(); // asks to end the round
        screen.get().findViewById(R.id.layoutCourseTitle).performClick();
        waitFor(() -> dialog(screen.get(), DialogSelectNavigationIndex.TAG) != null);
        android.os.Bundle state = new android.os.Bundle();
        // The saved bundle carries the fragment state of the showing dialogs; the screen is then
        // destroyed.
        screen.pause().stop().saveInstanceState(state).destroy();
        loadOverseasCourse(); // loaded again, as after a process restore
        // setup(state) rebuilds the activity from that bundle, so saved fragments come back with
        // it.
        ActivitySimpleNavigation a = Robolectric.buildActivity(ActivitySimpleNavigation.class).setup(state).get();
        idle(7500); // past the timers of the dialogs shown before
        // No dialog fragment of any kind may remain, timed or not.
        assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
    }

    @Test
    public void aRotatedScreenKeepsItsCourse() {
        loadOverseasCourse();
        ActivityController<ActivitySimpleNavigation> screen = Robolectric.buildActivity(ActivitySimpleNavigation.class).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does.
        screen.recreate();
        assertEquals("1번 홀", shown(screen.get(), R.id.tvHoleNum));
        // finish() first makes the destroy a real close rather than a configuration change, and
        // only then is GCWrapper's instance expected to be null.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertNull(GCWrapper.getInstance()); // released once the screen closes
    }

    @Test
    public void onASixHoleCourseThePickedHoleIsShown() throws Exception {
        // The stub course file is read from a path relative to the working directory, so the test
        // must run where stubs/ sits.
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/courses/201/data.json")), "UTF-8");
        // A text replace turns the course into a six-hole one; constructing GCWrapper here makes
        // it the instance the screen reads, as the next check shows.
        new GCWrapper(Course.fromJson(json.replace("\"hole_count\":9", "\"hole_count\":6")), new ArrayList<>(), new HashSet<>(), "none");
        assertEquals(6, GCWrapper.getInstance().getHoleCount(0));
        ActivitySimpleNavigation a = Robolectric.buildActivity(ActivitySimpleNavigation.class).setup().get();
        assertEquals(0, shownHole(a));
        pickHole(a, 4);
        assertEquals(4, shownHole(a));
        pickHole(a, 0);
        assertEquals(0, shownHole(a));
        assertEquals("1번 홀", shown(a, R.id.tvHoleNum));
    }

    @Test
    public void aHoleWithoutGreenPinsStillOpens() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/courses/201/data.json")), "UTF-8");
        // hole 1 without its left (9) and right (10) green pins
        json = json.replaceAll("\\{[^{}]*\"hole_code\":\"GC201A01\",\"pin_type\":(9|10),[^{}]*\\},", "");
        // The pattern above removes each brace-free JSON object for hole GC201A01 with pin type 9
        // or 10, together with the comma after it, so the array stays valid.
        new GCWrapper(Course.fromJson(json), new ArrayList<>(), new HashSet<>(), "none");
        assertEquals(null, GCWrapper.getInstance().getCurrent(0, 0).getPin(PinType.GREENLEFT));
        ActivitySimpleNavigation a = Robolectric.buildActivity(ActivitySimpleNavigation.class).setup().get();
        assertEquals(0, shownHole(a));
        assertEquals("1번 홀", shown(a, R.id.tvHoleNum));
        // The second hole keeps its pins, so its tee-to-left-green distance shows once it is
        // picked.
        pickHole(a, 1);
        GCWrapper.Current hole2 = GCWrapper.getInstance().getCurrent(0, 1);
        assertEquals((int) hole2.getPin(PinType.TEE).getLocation().distanceTo(hole2.getPin(PinType.GREENLEFT).getLocation()) + "m",
                shown(a, R.id.tvDistance));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void voiceCuesOfADistancePlayInOrder() throws Exception {
        // The queue and clip maps are private; reflection reads them so the test can compare the
        // exact clip objects queued.
        SoundLoader sounds = SoundLoader.getInstance(RuntimeEnvironment.getApplication());
        Field q = SoundLoader.class.getDeclaredField("playQueue"), n = SoundLoader.class.getDeclaredField("mapNumbers"),
                v = SoundLoader.class.getDeclaredField("mapVoices");
        q.setAccessible(true); n.setAccessible(true); v.setAccessible(true);
        Queue<Object> queue = (Queue<Object>) q.get(sounds);
        Map<Integer, Object> numbers = (Map<Integer, Object>) n.get(sounds);
        Map<String, Object> voices = (Map<String, Object>) v.get(sounds);
        // 10 + 9 + 9 + 1 number clips make the 29.
        assertEquals(29, numbers.size()); // 0-9, 10-90, 100-900, 1000
        assertEquals(23, voices.size());

        // 135 is spoken as hundreds, tens and units, 100, 30 and 5, then the metre unit; these
        // four wait in the queue.
        sounds.playDistanceNotify(135, false); // "middle of the green" is playing; then 100, 30, 5, metres
        List<Object> expected = new ArrayList<>(List.of(numbers.get(100), numbers.get(30), numbers.get(5), voices.get("vo_dist_unit_meter")));
        while (!expected.isEmpty()) {
            assertEquals(expected.size(), queue.size());
            // assertSame checks each entry is the very clip object from the maps, read head first
            // from a copy of the queue.
            for (int i = 0; i < expected.size(); i++) assertSame(expected.get(i), new ArrayList<>(queue).get(i));
            // 150 ms times 1.2 is 180 ms, so each idle moves exactly one clip off the queue, which
            // the size check at the loop's top confirms.
            idle(180); // each clip (150 ms) hands over to the next after 1.2 x its length
            expected.remove(0);
        }
        assertTrue(queue.isEmpty());
    }
}
