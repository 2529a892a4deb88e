/*
 * Robolectric tests of ActivityCourseList against the local server that TestServer starts once for
 * the class. They cover the domestic list (nation 82, opened without extras), an overseas one
 * (84), the cached domestic list kept in LocalSettings, and the area, search and downloaded
 * filters. They also cover swipe-to-delete, each row's extra and start buttons, and nearby-course
 * detection from a GPS location. Singletons are reset before each test. Most checks poll with
 * waitFor, since the list, downloads and dialogs arrive from background work, and dialogs are
 * found by tag with the TestServer dialog and text helpers.
 */
package co.draleria.apps.voya.Activity.CourseList;

import static co.draleria.apps.voya.TestServer.dialog;
import static co.draleria.apps.voya.TestServer.text;
import static co.draleria.apps.voya.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Activity.CourseNavigation.ActivityCourseNavigation;
import co.draleria.apps.voya.Activity.CourseNavigation.ActivitySimpleNavigation;
import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Dialog.DialogDownloadArchive;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.Helpers.GPS;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.TestServer;
import co.draleria.apps.voya.View.EmptyQuerySearchView;

import com.fsn.cauly.CaulyAdView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives a working Canvas and Bitmap, which the swipe test needs to draw the
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseListTest {
    /**
     * One server serves the whole class; each test only resets the singletons.
     */
    @BeforeClass public static void up() throws Exception { TestServer.start(); }
    @AfterClass public static void down() { TestServer.stop(); }
    @Before public void reset() throws Exception { TestServer.resetSingletons(); }

    /**
     * Nation 82 is opened with no extras, so the screen's own default is used. Any other nation
     * passes its id and title, as in open(84, title).
     */
    private static ActivityCourseList open(int nationID, String nationTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCourseList.class);
        if (nationID != 82) intent.putExtra("NationID", nationID).putExtra("NationTitle", nationTitle);
        // setup() brings the screen to resumed; the list is filled later by the server's answer.
        return Robolectric.buildActivity(ActivityCourseList.class, intent).setup().get();
    }

    private static RecyclerView rows(ActivityCourseList a) { return a.findViewById(R.id.rvCourseList); }

    /**
     * Indexes visible child views, not adapter positions, so it only works for rows that are laid
     * out.
     */
    private static String title(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.tvTitleCourse)).getText().toString();
    }

    /**
     * Downloads a course archive outside the screen by running GCLoader with true and waiting
     * until its listener reports the same id. The one-element array lets the lambda store the
     * result, and 0 means not yet done.
     */
    private static void download(int gcID) {
        GCLoader loader = new GCLoader(RuntimeEnvironment.getApplication(), gcID);
        int[] done = {0};
        loader.setOnLoadCompleteListener(id -> done[0] = id);
        loader.run(RuntimeEnvironment.getApplication(), true);
        waitFor(() -> done[0] == gcID);
    }

    /** Taps the dialog's accept button once the dialog with this tag shows this title. */
    private static void accept(ActivityCourseList a, String tag, int titleRes) {
        // Waits for the title as well as the tag because one tagged dialog changes its text, for
        // example from the Wi-Fi warning to the update alert.
        waitFor(() -> dialog(a, tag) != null && text(dialog(a, tag), R.id.tvTitle).equals(a.getString(titleRes)));
        dialog(a, tag).findViewById(R.id.btAccept).performClick();
    }

    @Test
    public void domesticListCachedFilteredBySearchAreaAndDownloaded() {
        ActivityCourseList a = open(82, null);
        RecyclerView rv = rows(a);
        // The server answers nation 82 with two rows.
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("국내 골프장", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        // The ad container is a RelativeLayout whose first child is the ad view.
        assertTrue(a.findViewById(R.id.caulyAdContainer) instanceof RelativeLayout);
        assertTrue(((RelativeLayout) a.findViewById(R.id.caulyAdContainer)).getChildAt(0) instanceof CaulyAdView);

        Spinner area = a.findViewById(R.id.spSelectArea);
        assertEquals(View.VISIBLE, area.getVisibility());
        // There are three area entries; index 2 selects the third, which leaves one course.
        assertEquals("[전국, 강원, 경기]", a.listAreaStrings.toString());
        area.setSelection(2);
        waitFor(() -> rv.getChildCount() == 1 && title(rv, 0).equals("스텁밸리 CC"));
        // The area is reset before searching so only the query filters the rows. Clearing the
        // query afterwards likewise leaves only the downloaded filter.
        area.setSelection(0);
        EmptyQuerySearchView search = a.findViewById(R.id.svCourseList);
        search.setQuery("레이크", false);
        waitFor(() -> rv.getChildCount() == 1 && title(rv, 0).equals("스텁레이크 GC"));
        search.setQuery("", false);
        // Nothing has been downloaded, so the downloaded list is empty and the background shows
        // its no-downloads title.
        a.findViewById(R.id.btShowDownloadedCourseList).performClick();
        TextView empty = a.findViewById(R.id.notificationBG).findViewById(R.id.tvTitle);
        waitFor(() -> rv.getChildCount() == 0 && empty.getText().toString().equals(a.getString(R.string.course_list_bg_no_downloaded_contents_title)));

        // the domestic list was cached: the next screen shows it before the server answers
        assertEquals(2, LocalSettings.getInstance(a).getCachedCourseList().size());
        // The new screen's adapter already has two items right after setup, without waiting for
        // the server.
        assertEquals(2, rows(open(82, null)).getAdapter().getItemCount());
    }

    /** Caches a domestic list whose courses carry these titles. */
    private static void cache(String... titles) {
        // Every cached course gets id 81 and the same area, so the entries differ only by title.
        List<Course> list = new ArrayList<>();
        for (String title : titles) {
            Course course = new Course();
            course.gcID = 81;
            course.title = title;
            course.areaString = "경기";
            list.add(course);
        }
        LocalSettings.getInstance(RuntimeEnvironment.getApplication()).setCachedCourseList(list);
    }

    @Test
    public void serverListReplacesACachedListOfTheSameLength() {
        // The cache has two entries, like the server's list, yet the server's titles must replace
        // them, so a list is not kept just because its length matches.
        cache("옛 CC", "옛 GC");
        RecyclerView rv = rows(open(82, null)); // the cache is shown first, then the server's list
        waitFor(() -> rv.getChildCount() == 2 && title(rv, 0).equals("스텁밸리 CC") && title(rv, 1).equals("스텁레이크 GC"));
    }

    @Test
    public void overseasListShowsThoughTheCachedDomesticListHasItsLength() {
        // The cached domestic list has one entry, the same length as the overseas answer, and the
        // overseas course must still show.
        cache("옛 CC");
        RecyclerView rv = rows(open(84, "베트남"));
        waitFor(() -> rv.getChildCount() == 1 && title(rv, 0).equals("Stub Saigon Golf Club"));
    }

    @Test
    public void swipeRevealsDeleteWhichRemovesTheDownloadedData() {
        // With course 81 downloaded first, the screen opens on the downloaded list, which has one
        // row.
        download(81);
        ActivityCourseList a = open(82, null);
        RecyclerView rv = rows(a);
        waitFor(() -> rv.getChildCount() == 1); // the downloaded list opens first
        View row = rv.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px from the list's right edge at the middle of the row. Ten moves of
        // 20 px at 16 ms steps carry it 200 px to the left in 160 ms.
        float y = row.getY() + row.getHeight() / 2f, x = rv.getWidth() - 20;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        // Drawing the list lets it apply the swiped row's offset before the row's scroll position
        // is checked.
        rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue("row slides to show the delete button", row.getScrollX() > 0);

        row.findViewById(R.id.btDeleteData).performClick();
        // Deleting asks for confirmation. Once it is accepted, the row goes and the course's
        // data.json is removed from the files directory.
        accept(a, DialogNotification.TAG, R.string.delete_GCArchive_title);
        waitFor(() -> rv.getChildCount() == 0);
        assertFalse(new File(a.getFilesDir(), "gc/81/data.json").exists());
    }

    @Test
    public void extraButtonOpensReviewWhenLoggedInOrTheOverseasCourseOnAMap() {
        ActivityCourseList a = open(82, null);
        RecyclerView rv = rows(a);
        waitFor(() -> rv.getChildCount() == 2);
        // The first tap on the extra button asks for login. Accepting that and storing a user id
        // lets the second tap open the review DialogWeb.
        rv.getChildAt(0).findViewById(R.id.btExtra).performClick(); // not logged in: the login request
        accept(a, DialogNotification.TAG, R.string.network_log_in_title);
        LocalSettings.getInstance(a).setUserID("golfer");
        waitFor(() -> dialog(a, DialogNotification.TAG) == null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        rv.getChildAt(0).findViewById(R.id.btExtra).performClick();
        waitFor(() -> dialog(a, DialogWeb.TAG) != null);

        ActivityCourseList overseas = open(84, "베트남");
        // The overseas title carries the overseas prefix, and the area spinner is hidden.
        assertEquals("해외 베트남", ((TextView) overseas.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, overseas.findViewById(R.id.spSelectArea).getVisibility());
        RecyclerView orv = rows(overseas);
        waitFor(() -> orv.getChildCount() == 1);
        // For an overseas course the extra button opens a geo: URI at the course's coordinates
        // with zoom 16.
        orv.getChildAt(0).findViewById(R.id.btExtra).performClick();
        waitFor(() -> shadowOf(overseas).peekNextStartedActivity() != null);
        Intent map = shadowOf(overseas).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:10.7998203,106.6998171?z=16", map.getData().toString());
    }

    @Test
    public void startDownloadsThenOpensNavigationEachTime() throws Exception {
        ActivityCourseList a = open(84, "베트남");
        RecyclerView rv = rows(a);
        waitFor(() -> rv.getChildCount() == 1 && title(rv, 0).equals("Stub Saigon Golf Club"));
        // Saves a screenshot of the overseas list through TestServer before the start flow.
        TestServer.screenshot(a.getWindow().getDecorView(), "course_list_overseas");

        // not on Wi-Fi: the warning first; then the archive is downloaded, extracted and loaded
        rv.getChildAt(0).findViewById(R.id.btStart).performClick();
        // Not on Wi-Fi, the Wi-Fi warning comes first. Accepting it downloads, extracts and loads
        // the archive; the overseas course then opens in ActivitySimpleNavigation and the download
        // dialog closes.
        accept(a, DialogDownloadArchive.TAG, R.string.network_no_wifi_title);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ActivitySimpleNavigation.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialog(a, DialogDownloadArchive.TAG));
        File json = new File(a.getFilesDir(), "gc/201/data.json");
        assertTrue(json.exists());

        // a newer version on the server: the update offer; declined, then accepted
        LocalSettings.getInstance(a).setGcDateVer(201, 0);
        rv.getChildAt(0).findViewById(R.id.btStart).performClick();
        accept(a, DialogDownloadArchive.TAG, R.string.network_no_wifi_title);
        waitFor(() -> text(dialog(a, DialogDownloadArchive.TAG), R.id.tvTitle).equals(a.getString(R.string.network_update_alert_title)));
        // Declining the update opens nothing and closes the dialog.
        dialog(a, DialogDownloadArchive.TAG).findViewById(R.id.btDecline).performClick();
        waitFor(() -> dialog(a, DialogDownloadArchive.TAG) == null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        rv.getChildAt(0).findViewById(R.id.btStart).performClick();
        accept(a, DialogDownloadArchive.TAG, R.string.network_no_wifi_title);
        // Accepting both dialogs downloads the archive again and stores the server's version, 1.
        accept(a, DialogDownloadArchive.TAG, R.string.network_update_alert_title);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(1, LocalSettings.getInstance(a).getGcDateVer(201));
        // Takes the started intent off the queue so the next peek sees only the third start.
        shadowOf(a).getNextStartedActivity();

        // up to date and on the device: opens without downloading again
        long written = json.lastModified();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        rv.getChildAt(0).findViewById(R.id.btStart).performClick();
        accept(a, DialogDownloadArchive.TAG, R.string.network_no_wifi_title);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(written, json.lastModified());
    }

    @Test
    public void downloadDialogShowingWhenTheScreenRotatesCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCourseList.class).putExtra("NationID", 84).putExtra("NationTitle", "베트남");
        ActivityController<ActivityCourseList> screen = Robolectric.buildActivity(ActivityCourseList.class, intent).setup();
        waitFor(() -> rows(screen.get()).getChildCount() == 1);
        rows(screen.get()).getChildAt(0).findViewById(R.id.btStart).performClick();
        waitFor(() -> dialog(screen.get(), DialogDownloadArchive.TAG) != null);
        // Recreating the screen while the download dialog shows leaves no fragment with its tag
        // once the list is back.
        screen.recreate();
        waitFor(() -> rows(screen.get()).getChildCount() == 1);
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(DialogDownloadArchive.TAG));
    }

    @Test
    public void gpsFixInACourseOffersItThenDownloadsAndOpensIt() throws Exception {
        ActivityCourseList a = open(82, null);
        // The server matches this location to course 81, whose data file the test checks at the
        // end.
        Location here = new Location("fused");
        here.setLatitude(37.401);
        here.setLongitude(127.105);
        // GPS keeps its LocationCallback private, so the test reads it by reflection and calls
        // onLocationResult as the location provider would.
        java.lang.reflect.Field f = GPS.class.getDeclaredField("locationCallback");
        f.setAccessible(true);
        ((LocationCallback) f.get(GPS.getInstance(a))).onLocationResult(LocationResult.create(Collections.singletonList(here)));

        // The nearby-course prompt is accepted, then the Wi-Fi warning, after which the domestic
        // course opens in ActivityCourseNavigation.
        accept(a, DialogNotification.TAG, R.string.detect_near_gc_title);
        Dialog prompt = dialog(a, DialogNotification.TAG);
        accept(a, DialogDownloadArchive.TAG, R.string.network_no_wifi_title);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ActivityCourseNavigation.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(a.getFilesDir(), "gc/81/data.json").exists());
    }

    @Test
    public void nearbyAnswerArrivingAfterTheScreenPausedIsDropped() throws Exception {
        // Built without extras, so the screen opens the domestic list.
        org.robolectric.android.controller.ActivityController<ActivityCourseList> c = Robolectric.buildActivity(ActivityCourseList.class).setup();
        Location here = new Location("fused");
        here.setLatitude(37.401);
        here.setLongitude(127.105);
        java.lang.reflect.Field f = GPS.class.getDeclaredField("locationCallback"), searched = GPS.class.getDeclaredField("lastSearchingLocation");
        f.setAccessible(true);
        searched.setAccessible(true);
        GPS gps = GPS.getInstance(c.get());
        ((LocationCallback) f.get(gps)).onLocationResult(LocationResult.create(Collections.singletonList(here)));
        c.pause(); // clears the detection listener while the nearby request is on its way

        // Waits until GPS's lastSearchingLocation is set, the test's sign that the nearby search
        // ran. Its answer must then show no prompt on the paused screen.
        waitFor(() -> { try { return searched.get(gps) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        assertNull(dialog(c.get(), DialogNotification.TAG));
    }
}
