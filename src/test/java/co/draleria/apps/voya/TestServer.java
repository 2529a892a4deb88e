package co.draleria.apps.voya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Helpers.GPS;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in server (stubs/) on the port the app's resources name, shared by the test classes of one JVM: start()
 * reuses the running one. While another process holds the port (another build on this machine), start() waits for it.
 * Also small helpers for tests that drive the app's screens against it.
 */
public final class TestServer {
    /**
     * Must match the port in the app's base URL, or the app's calls miss the server.
     */
    public static final int PORT = 18080;
    private static final String RUNNING = "voya.test.stubserver";
    private static StubServer server;

    static {
        // Retrofit takes the platform it runs on from this property: as on a phone, its callbacks then
        // arrive on the main looper (on a plain JVM they would run on OkHttp's threads).
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static synchronized StubServer start() throws Exception {
        // Waits up to 3 minutes for another process to free the port.
        long end = System.currentTimeMillis() + 180_000;
        // Robolectric loads this class once per sandbox: a server left running by another sandbox's copy is
        // found through the system properties (shared by all class loaders) and stopped first.
        Object running = System.getProperties().get(RUNNING);
        // An identity check, because the stored object may come from another class loader. It is
        // also true when this copy has no server but another sandbox's copy does.
        if (running != server) {
            // Called by reflection, because a StubServer from another class loader can't be cast
            // to this one's.
            if (running != null) running.getClass().getMethod("stop").invoke(running);
            server = null;
        }
        while (server == null) {
            try {
                server = StubServer.start(PORT, new File("stubs/data"));
                // Published so the next sandbox's copy of this class can find the server and stop
                // it.
                System.getProperties().put(RUNNING, server);
            } catch (BindException busy) {
                // Only BindException is retried; any other start failure propagates at once.
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(500);
            }
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
        // Cleared so a later start() doesn't try to stop a server that is already stopped.
        System.getProperties().remove(RUNNING);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (server answers arrive from OkHttp threads). */
    public static void waitFor(BooleanSupplier done) {
        // 20 s of wall time. Each pass also moves the looper clock 50 ms, so delayed posts fire.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Singletons that would carry one test's application, settings or course into the next. */
    public static void resetSingletons() throws Exception {
        // Each class needs a static field named exactly "instance"; otherwise getDeclaredField
        // throws.
        for (Class<?> c : new Class<?>[]{LocalSettings.class, GPS.class, SoundLoader.class, GCWrapper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The shown dialog fragment with this tag, or null. */
    public static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Also null when the fragment exists but its dialog was never made or was dismissed.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
    }

    /** Draws the view (a window's decor view) into target/screenshots/<name>.png. */
    public static void screenshot(android.view.View view, String name) throws Exception {
        // Without this idle, a text or visibility change made just before could be drawn with the
        // old layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the last changes lay out
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static String text(Dialog dialog, int id) {
        // Throws if the id isn't found or the view isn't a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
