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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The stand-in server (stubs/) for tests, started once on URL_HTTPBase's port, and small waiting helpers. */
public final class TestServer {
    private static StubServer server;

    static {
        // Retrofit takes the platform it runs on from this property: as on a phone, its callbacks then
        // arrive on the main looper (on a plain JVM they would run on OkHttp's threads).
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** Other test runs on this machine use the same port: waits (up to 5 min) until it is free. */
    public static StubServer start() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = StubServer.start(18080, new File("stubs/data"));
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(500);
            }
        }
        return server;
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (server answers arrive from OkHttp threads). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Singletons that would carry one test's application, settings or course into the next. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{LocalSettings.class, GPS.class, SoundLoader.class, GCWrapper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The shown dialog fragment with this tag, or null. */
    public static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
    }

    /** Draws the view (a window's decor view) into target/screenshots/<name>.png. */
    public static void screenshot(android.view.View view, String name) throws Exception {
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
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
