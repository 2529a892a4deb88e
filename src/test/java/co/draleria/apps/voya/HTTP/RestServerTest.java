/*
 * Runs the app's REST, PICASSO and GCLoader code over real HTTP against a StubServer that is
 * started once for the class on the port of URL_HTTPBase. The calls are asynchronous, so await
 * turns each callback into a return value by draining the main looper until a non-null value
 * arrives or 20 seconds pass. The tests cover nation and course lists, nearby courses, a posted
 * pin returning from the server, an archive loaded into the GCWrapper singleton, downloads that
 * fail, course lookup under an Arabic locale, GCIndex ordering, saving and removing a score, and
 * an ad with its image. Some tests add their own handlers to the shared server and remove them
 * again in finally.
 */
package co.draleria.apps.voya.HTTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;

import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.Objects.GCIndex;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.HTTP.Listeners.OnResponseBodyListener;
import co.draleria.apps.voya.HTTP.Objects.Ad;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.HTTP.Objects.GpsPin;
import co.draleria.apps.voya.HTTP.Objects.Nation;
import co.draleria.apps.voya.HTTP.Objects.NearbyPinLocations;
import co.draleria.apps.voya.HTTP.Objects.Pin;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Drives the app's own REST, PICASSO and GCLoader calls against the stand-in server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class RestServerTest {
    /**
     * Shared by all tests in the class; the failure test uses it to read the real archive and to
     * add handlers.
     */
    private static StubServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = co.draleria.apps.voya.TestServer.start(); // the port of URL_HTTPBase, once it is free
    }

    @AfterClass
    public static void stopServer() {
        co.draleria.apps.voya.TestServer.stop();
    }

    /** Runs the call and loops the main looper until its listener has delivered a value. */
    private static <T> T await(Consumer<Consumer<T>> call) throws InterruptedException {
        // Because null means no answer yet, every call passed to await has to deliver a non-null
        // value.
        AtomicReference<T> ref = new AtomicReference<>();
        call.accept(ref::set);
        // A 20-second deadline; if nothing arrives, the assert below fails with a message instead
        // of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the server", ref.get());
        return ref.get();
    }

    private OnResponseBodyListener onBody(Consumer<String> done) {
        // Turns completion into the string "done" so await sees a non-null value; failures are
        // ignored, so a failed request only shows up as await's timeout.
        return new OnResponseBodyListener() {
            @Override public void onComplete(ResponseBody body, Headers headers) { done.accept("done"); }
            @Override public void onProgress(int progress, boolean finished) { }
            @Override public void onFailure() { }
        };
    }

    @Test
    public void nationsCoursesAndNearby() throws Exception {
        List<Nation> nations = await(done -> REST.getNationList(ctx, done::accept));
        // Nation codes, in the order the server lists them: 82 and 84.
        assertEquals("[82, 84]", nations.stream().map(n -> n.code).collect(Collectors.toList()).toString());

        List<Course> domestic = await(done -> REST.getCourseList(ctx, 82, done::accept));
        // Nation 82 has the courses 81 and 85; nation 84 has a single course.
        assertEquals("[81, 85]", domestic.stream().map(c -> c.gcID).collect(Collectors.toList()).toString());
        List<Course> overseas = await(done -> REST.getCourseList(ctx, 84, done::accept));
        assertEquals(1, overseas.size());
        assertEquals(84, overseas.get(0).nationID);

        // This point lies near course 81 and no other course, while 35.0, 127.0 lies near none.
        List<Course> near = await(done -> REST.getNearGcByLocation(ctx, 37.401, 127.105, done::accept));
        assertEquals(81, near.get(0).gcID);
        assertEquals(1, near.size());
        List<Course> none = await(done -> REST.getNearGcByLocation(ctx, 35.0, 127.0, done::accept));
        assertTrue(none.isEmpty());
    }

    @Test
    public void archiveLoadsIntoGCWrapperWithPins() throws Exception {
        // a pin posted for hole 5 comes back from GetAllPins and is placed on that hole
        GpsPin posted = new GpsPin();
        // holeID 4 is the fifth hole, since hole indexes start at 0.
        posted.gcID = 81; posted.ctID = 0; posted.holeID = 4; posted.lat = 37.40108; posted.lon = 127.10992;
        REST.postGpsPin(ctx, posted);
        // Tries up to 51 times, sleeping 50 ms after each miss, and fails once i reaches 50
        // without the posted pin appearing.
        for (int i = 0; ; i++) { // the post is fire-and-forget: ask until the server has it
            List<NearbyPinLocations> pins = await(done -> REST.getNearbyPinLocations(ctx, 81, done::accept));
            // A pin only counts if it has the posted latitude and hole index 4.
            if (pins.stream().anyMatch(p -> p.lat == posted.lat && p.idxHole == 4)) break;
            assertTrue("posted pin not returned", i < 50);
            Thread.sleep(50);
        }

        GCLoader loader = new GCLoader(ctx, 81);
        // Deleting the stored club data forces run to download the archive again instead of
        // reusing files from an earlier test.
        loader.delete();
        // The load-complete listener hands back the club id, 81, once the archive has been loaded
        // into GCWrapper.
        int gcId = await(done -> {
            loader.setOnLoadCompleteListener(done::accept);
            loader.run(ctx, true);
        });
        assertEquals(81, gcId);
        GCWrapper gc = GCWrapper.getInstance();
        // Course index 0 of club 81 has nine holes.
        assertEquals(9, gc.getHoleCount(0));
        GCWrapper.Current hole1 = gc.getCurrent(0, 0);
        Pin tee = hole1.getPin(PinType.TEE);
        assertNotNull(tee);
        assertNotNull(hole1.getPin(PinType.GREENLEFT));
        assertTrue(hole1.hasDetailedGreenData());
        // The first corner of the hole's geo corners takes the TOPLEFT pin's latitude exactly,
        // hence a delta of 0.
        assertEquals(hole1.getPin(PinType.TOPLEFT).vLatitude, hole1.getHoleGeoCorners()[0][0].getLatitude(), 0);
        Bitmap image = hole1.getHoleImage();
        // The hole image decodes at 200 by 300 pixels.
        assertEquals(200, image.getWidth());
        assertEquals(300, image.getHeight());

        // pins of the day: each hole's greens, plus the posted one on hole 5
        Location green3 = gc.getCurrent(0, 2).getPin(PinType.GREENRIGHT).getLocation();
        // The right green pin of the third hole, index 2, has to resolve to that same hole.
        GCIndex at = gc.getNearestHoleIndex(green3);
        assertEquals(2, at.idxHole);
        Location spot = new Location("test");
        spot.setLatitude(posted.lat);
        spot.setLongitude(posted.lon);
        // The pin posted at the start of the test has to resolve to hole index 4.
        assertEquals(4, gc.getNearestHoleIndex(spot).idxHole);

        // heights come from 81.sqlite: 3 m at the centre of hole 1's green
        Location l = hole1.getPin(PinType.GREENLEFT).getLocation(), r = hole1.getPin(PinType.GREENRIGHT).getLocation();
        // Uses the midpoint between the left and right green pins as the centre of the green,
        // allowing a tolerance of 1e-3.
        assertEquals(3.0f, gc.getHeight((l.getLatitude() + r.getLatitude()) / 2, (l.getLongitude() + r.getLongitude()) / 2), 1e-3);
    }

    /** Downloads the club afresh and returns how its load ended: ABORTED, or FINISH. */
    private GCLoader.ProgressState load(int gcID) throws InterruptedException {
        // Every call uses a new loader on a freshly deleted club, so no earlier file can turn a
        // failed download into a success.
        GCLoader loader = new GCLoader(ctx, gcID);
        loader.delete();
        return await(done -> {
            // Progress states in between are ignored; the first ABORTED or FINISH ends the wait.
            loader.setOnLoadListener((state, percent) -> {
                if (state == GCLoader.ProgressState.ABORTED || state == GCLoader.ProgressState.FINISH) done.accept(state);
            });
            loader.run(ctx, true);
        });
    }

    @Test
    public void failedDownloadsEndAbortedAndLeaveNoData() throws Exception {
        assertEquals(GCLoader.ProgressState.ABORTED, load(999)); // the server has no such club

        byte[] zip;
        // Fetches the real archive of club 81 so the handlers below can serve altered copies of
        // it.
        try (InputStream in = new URL("http://localhost:" + server.port() + "/archive/81/archive.zip").openStream()) {
            zip = in.readAllBytes();
        }
        byte[] damaged = zip.clone();
        // Flips bits of the byte at offset 50; the comment next to it says which part of the
        // archive that byte falls in.
        damaged[50] ^= 0x55; // a byte of data.json's compressed data
        // the archive arrives cut in half; one arrives with a damaged byte; the connection drops after the
        // archive's bytes, before the length the server announced
        server.addHandler("/archive/997/", ex -> { ex.sendResponseHeaders(200, zip.length / 2); ex.getResponseBody().write(zip, 0, zip.length / 2); });
        server.addHandler("/archive/996/", ex -> { ex.sendResponseHeaders(200, zip.length); ex.getResponseBody().write(damaged); });
        // The header announces 100 bytes more than are sent, so the stream ends before the
        // promised length.
        server.addHandler("/archive/998/", ex -> { ex.sendResponseHeaders(200, zip.length + 100); ex.getResponseBody().write(zip); });
        try {
            for (int id : new int[]{997, 996, 998}) {
                assertEquals(GCLoader.ProgressState.ABORTED, load(id));
                // After an abort, no directory for the club may remain under files/gc.
                assertFalse(new File(ctx.getFilesDir(), "gc/" + id).exists());
            }
        } finally {
            // Removes the extra handlers even when an assert fails, so later tests see the server
            // as it was started.
            for (String path : new String[]{"/archive/997/", "/archive/996/", "/archive/998/"}) server.http().removeContext(path);
        }
    }

    @Test
    public void courseDatabaseIsFoundUnderArabicDigits() throws Exception {
        Locale before = Locale.getDefault();
        // With an Arabic default locale, locale-sensitive number formatting can produce non-ASCII
        // digits, so a file name built that way would no longer match the club's database file.
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals(GCLoader.ProgressState.FINISH, load(81));
        } finally {
            // Restores the locale in finally so other tests run under their usual default.
            Locale.setDefault(before);
        }
        GCWrapper.Current hole1 = GCWrapper.getInstance().getCurrent(0, 0);
        Location l = hole1.getPin(PinType.GREENLEFT).getLocation(), r = hole1.getPin(PinType.GREENRIGHT).getLocation();
        // A height of 3 m at the green centre shows that the database was found and opened under
        // the Arabic locale.
        assertEquals(3.0f, GCWrapper.getInstance().getHeight((l.getLatitude() + r.getLatitude()) / 2, (l.getLongitude() + r.getLongitude()) / 2), 1e-3);
    }

    @Test
    public void holesAtTheSameDistanceSortAsEqual() {
        GCIndex a = new GCIndex(), b = new GCIndex();
        // Two indexes at exactly the same distance have to compare as 0 in both directions.
        a.nearHoleDistance = b.nearHoleDistance = 12.5f;
        assertEquals(0, a.compareTo(b));
        assertEquals(0, b.compareTo(a));
    }

    @Test
    public void scoreSavedListedAndRemoved() throws Exception {
        ScoreCard card = new ScoreCard();
        card.userID = "tester";
        card.gcID = 81;
        card.gcTitle = "Stub Valley";
        // The explicit type argument picks String for await, since the lambda alone does not fix
        // T.
        RestServerTest.<String>await(done -> REST.editScore(ctx, card, onBody(done)));

        List<ScoreCard> list = await(done -> REST.getScoreList(ctx, "tester", 1, done::accept));
        assertEquals(1, list.size());
        assertEquals("Stub Valley", list.get(0).gcTitle);
        String id = list.get(0).scoreID;
        // A real id has to come back, not the value "empty".
        assertNotEquals("empty", id);

        RestServerTest.<String>await(done -> REST.removeScore(ctx, "tester", id, onBody(done)));
        // Giving the lambda parameter a type fixes T as List<ScoreCard> so isEmpty can be called
        // on the result.
        assertTrue(await((Consumer<List<ScoreCard>> done) -> REST.getScoreList(ctx, "tester", 1, done::accept)).isEmpty());
    }

    @Test
    public void adWithItsImage() throws Exception {
        Ad ad = await(done -> REST.getAdEntrance(ctx, done::accept));
        // The entrance ad from the server has type 60.
        assertEquals(60, ad.adType);
        AtomicReference<Bitmap> bmp = new AtomicReference<>();
        // Picasso's blocking get is not allowed on the main thread, so the image is loaded on a
        // worker thread.
        Thread t = new Thread(() -> {
            try { bmp.set(PICASSO.getPicasso(ctx).load(ad.imgUrl).get()); } catch (Exception e) { throw new RuntimeException(e); }
        });
        t.start();
        // Waits up to 20 seconds; if the load failed or timed out, bmp stays null and the assert
        // below fails.
        t.join(20000);
        assertEquals(300, bmp.get().getWidth());
    }
}
