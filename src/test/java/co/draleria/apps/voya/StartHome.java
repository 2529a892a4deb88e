package co.draleria.apps.voya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.draleria.apps.voya.Activity.ActivityMain;
import co.draleria.apps.voya.Wear.ServicePairingWearDevice;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The start command (tools/start.sh): brings up the stand-in server, starts the app's process as a fresh install
 * (no permission granted yet) and launches ActivityMain as the launcher would, lets its start-up run, prints what
 * it logs and writes a picture of the screen (with the dialogs on it) to target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHome {
    @Test
    public void start() throws Exception {
        StubServer server = TestServer.start();
        startProcess();

        Context app = RuntimeEnvironment.getApplication();
        // The launcher's intent, so ActivityMain gets the action and category it would get on a
        // device.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        // A wall-clock limit, not a count of passes. Each pass also moves the looper clock 100 ms,
        // so delayed posts fire too.
        long end = System.currentTimeMillis() + 3000; // the start-up's server calls and callbacks
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Log priorities run from VERBOSE = 2 to ASSERT = 7, so type - 2 indexes "VDIWEA". For
        // example, WARN = 5 gives index 3, which is 'W'.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) // the app's log, without the verbose level
            if (l.type > Log.VERBOSE) System.out.println("VDIWEA".charAt(l.type - 2) + "/" + l.tag + ": " + l.msg
                    + (l.throwable == null ? "" : " (" + l.throwable + ")"));
        System.out.println("Server recorded: " + server.logs);
        System.out.println("Screenshot: " + screenshot(activity, "home").getAbsolutePath());
        // The activity is finished before the server stops, so its last calls still find the
        // server.
        activity.finish();
        TestServer.stop();
    }

    /**
     * What the system does for the app's process: runs the manifest's content providers at start (Firebase's
     * init provider) and answers bindService for the app's own bound service with that service's binder.
     */
    public static void startProcess() {
        // Runs the provider's onCreate, as process start does before any activity.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "co.draleria.apps.voya.firebaseinitprovider");
        Application app = RuntimeEnvironment.getApplication();
        ServicePairingWearDevice service = Robolectric.buildService(ServicePairingWearDevice.class).create().get();
        // The binder is taken once here; every bindService for this component gets this same
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePairingWearDevice.class), service.onBind(null));
    }

    /** Draws the activity's window and each dialog shown over it (dimmed behind, at its gravity) into a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Takes the size of the laid-out decor view. Before layout it would be 0 × 0, and
        // createBitmap refuses a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Only FragmentActivity dialogs are drawn; dialogs shown outside a DialogFragment are left
        // out.
        if (activity instanceof FragmentActivity)
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (d == null || !d.isShowing()) continue;
                WindowManager.LayoutParams lp = d.getWindow().getAttributes();
                // The dim alpha scales with dimAmount: 0.6 gives 153 of 255.
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                View v = d.getWindow().getDecorView();
                // Only the vertical gravity is honoured. Anything other than TOP or BOTTOM is
                // centred.
                int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int top = vertical == Gravity.BOTTOM ? root.getHeight() - v.getHeight()
                        : vertical == Gravity.TOP ? 0 : (root.getHeight() - v.getHeight()) / 2;
                canvas.save();
                // Always centred across. A 600 px dialog on a 720 px window starts at x = 60.
                canvas.translate((root.getWidth() - v.getWidth()) / 2f, top);
                v.draw(canvas);
                canvas.restore();
            }
        // A relative path, so the file lands under the working directory the tests run from.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
