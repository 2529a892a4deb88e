/*
 * Robolectric tests that drive the settings screen by clicking its views, then check what changes
 * elsewhere: the sound loader, the stored tee, the addresses loaded into DialogWeb, the notice
 * shown when no watch is paired, and a PNG render of the screen. Before each test, openSettings
 * clears the LocalSettings singleton, binds the wear pairing service and builds a resumed
 * activity. Every interaction is followed by idle, which drains the main looper so fragment
 * transactions and posted work finish before the asserts run. Dialogs are then found by tag
 * through the activity's fragment manager. rotatedWith swaps in a recreated activity so dialogs
 * can be checked after a configuration change.
 */
package co.draleria.apps.voya.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogTeebox;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.Wear.ServicePairingWearDevice;

/**
 * Fixes the screen at 360 by 720 dp with xhdpi density, a factor of 2, so layouts and the
 * screenshot's 720-pixel width are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SettingsTest {
    /**
     * This is reassigned by rotatedWith, so click and dialog always act on the activity that was
     * set most recently.
     */
    private ActivitySettings activity;

    @Before
    public void openSettings() {
        // Clears the static so the next getInstance call does not return the instance an earlier
        // test left behind, along with its switch and tee values.
        ReflectionHelpers.setStaticField(LocalSettings.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        // Creates the pairing service and registers its binder, so the activity's bind to this
        // component receives this service instance.
        ServicePairingWearDevice service = Robolectric.buildService(ServicePairingWearDevice.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServicePairingWearDevice.class), service.onBind(null));
        // setup takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        idle();
    }

    /**
     * Runs ten rounds of draining the main looper with a 20 ms sleep after each, giving background
     * threads about 200 ms to post their results back.
     */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) {}
        }
    }

    /**
     * performClick runs the listener synchronously, but a dialog it shows only attaches once the
     * looper has been drained.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The cast is unchecked and returns null when nothing is registered under the tag, which the
     * tests use to assert that a dialog was dismissed.
     */
    private <T extends DialogFragment> T dialog(String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void voiceSwitchesDecideWhetherSoundLoaderSpeaks() {
        // Clears the SoundLoader singleton so getInstance builds one against this test's activity.
        ReflectionHelpers.setStaticField(SoundLoader.class, "instance", null);
        SoundLoader sound = SoundLoader.getInstance(activity);
        // Reaches through the loader's private soundPool to its shadow's record of played sounds;
        // the asserts below read this same list after each play.
        List<?> played = ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(sound, "soundPool")), "playedSounds");
        // These first clicks flip both voice switches from their starting state; after that,
        // neither play call may start a sound.
        click(R.id.swVoiceDistance);
        click(R.id.swVoiceMenu);
        sound.playDistanceNotify(135, false);
        sound.playGPSNotify();
        assertTrue(played.isEmpty());
        assertFalse(sound.getIsPlaying());

        // Clicking again flips both switches back, so each play call below adds exactly one entry
        // to played.
        click(R.id.swVoiceDistance);
        click(R.id.swVoiceMenu);
        sound.playDistanceNotify(135, false);
        assertEquals(1, played.size());
        assertTrue(sound.getIsPlaying()); // 100, 30, 5 and the unit follow the prefix
        sound.playGPSNotify();
        assertEquals(2, played.size());
    }

    @Test
    public void teeChosenInDialogShowsAndIsTheTeeNavigationReads() {
        // The label starts at the white tee before any choice is made.
        TextView tvTeebox = activity.findViewById(R.id.tvTeebox);
        assertEquals(activity.getString(R.string.tee_white), tvTeebox.getText().toString());
        click(R.id.btSetTeebox);
        DialogTeebox teebox = dialog(DialogTeebox.TAG);
        View v = teebox.getDialog().findViewById(R.id.tvTeeRed);
        // The red option has to be tapped before Accept, otherwise Accept confirms the tee that
        // was already selected.
        v.performClick();
        teebox.getDialog().findViewById(R.id.btAccept).performClick();
        idle();
        assertEquals(activity.getString(R.string.tee_red), tvTeebox.getText().toString());
        // NavigationView places the tee pin by this setting
        assertEquals(PinType.TEE_RED.toInt(), LocalSettings.getInstance(activity).getTeebox());
        // Accept also dismisses the dialog, so nothing is left under its tag.
        assertNull(dialog(DialogTeebox.TAG));
    }

    /** Settings with the dialog of this button open, after the screen rotated. */
    private <T extends DialogFragment> T rotatedWith(int button, String tag) {
        // Builds a fresh activity rather than reusing the one from openSettings, so only this
        // screen is recreated.
        ActivityController<ActivitySettings> screen = Robolectric.buildActivity(ActivitySettings.class).setup();
        activity = screen.get();
        click(button);
        // recreate destroys the activity and builds a new one, which restores the open dialog
        // fragment; the old instance is dead, so activity is read again.
        screen.recreate();
        activity = screen.get();
        idle();
        return dialog(tag);
    }

    @Test
    public void teeChosenAfterTheScreenRotatedIsShown() {
        DialogTeebox teebox = rotatedWith(R.id.btSetTeebox, DialogTeebox.TAG);
        teebox.getDialog().findViewById(R.id.tvTeeRed).performClick();
        teebox.getDialog().findViewById(R.id.btAccept).performClick();
        idle();
        assertEquals(activity.getString(R.string.tee_red), ((TextView) activity.findViewById(R.id.tvTeebox)).getText().toString());
    }

    @Test
    public void infoAndHelpButtonsOpenTheirPagesInDialogWeb() {
        // Buttons and expected addresses are paired by index; the last two are URL_HTTPBase with a
        // fixed path appended.
        int[] buttons = {R.id.btAppInfo, R.id.btManual, R.id.btPrivacy, R.id.btTerms};
        String base = activity.getString(R.string.URL_HTTPBase);
        String[] urls = {activity.getString(R.string.URL_AppInfo), activity.getString(R.string.URL_Manual),
                base + "web/privacy", base + "web/terms"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            DialogWeb web = dialog(DialogWeb.TAG);
            assertEquals(urls[i], shadowOf(web.webView).getLastLoadedUrl());
            // Dismissing and idling before the next click makes the next lookup by the same tag
            // find the new dialog, not the one before it.
            web.dismiss();
            idle();
        }
    }

    @Test
    public void pageShowingWhenTheScreenRotatesKeepsItsAddressAndTakesAChosenFile() {
        DialogWeb web = rotatedWith(R.id.btManual, DialogWeb.TAG);
        assertEquals(activity.getString(R.string.URL_Manual), shadowOf(web.webView).getLastLoadedUrl());
        // No assert follows; the test passes as long as the restored dialog handles a result with
        // request code 0 and an empty Intent without throwing.
        web.onActivityResult(0, Activity.RESULT_OK, new Intent()); // the file chooser opened before the rotation
    }

    @Test
    public void closedPagesLeaveNoListenerOnTheScreen() {
        // Reads the global layout listeners on the content view's first child before any page is
        // opened.
        ViewTreeObserver observer = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver();
        Object before = ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners");
        // The private field can still be null if no listener has been added yet, and that case
        // counts as zero.
        int listeners = before == null ? 0 : ReflectionHelpers.<Integer>callInstanceMethod(before, "size");
        click(R.id.btManual);
        dialog(DialogWeb.TAG).dismiss();
        idle();
        assertEquals(listeners, (int) ReflectionHelpers.<Integer>callInstanceMethod(ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners"), "size"));
    }

    @Test
    public void windowOpenedByThePageGetsItsOwnUnloadedWebView() {
        click(R.id.btManual);
        DialogWeb web = dialog(DialogWeb.TAG);
        // a link tapped earlier is still the hit test result when the page's script opens a window
        shadowOf(web.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://localhost:18080/web/old"));
        WebView.WebViewTransport transport = web.webView.new WebViewTransport();
        // Calls onCreateWindow with isDialog and isUserGesture both false, passing a Message that
        // carries the transport the client fills in.
        shadowOf(web.webView).getWebChromeClient().onCreateWindow(web.webView, false, false, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        assertNotNull(transport.getWebView());
        // The new window must not have loaded the anchor address from the hit test result.
        assertNull(shadowOf(transport.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void watchAppButtonWithoutWatchSaysNoDevice() {
        click(R.id.btWearDevicesApp);
        DialogNotification notice = dialog(DialogNotification.TAG);
        TextView body = notice.getDialog().findViewById(R.id.tvBody);
        // With no watch paired, the button shows a notice instead of opening anything, and its
        // body is the no-devices text.
        assertEquals(activity.getString(R.string.simple_notification_no_wear_devices), body.getText().toString());
    }

    @Test
    public void nfcTestScreenOpens() {
        ActivityNfcTest nfc = Robolectric.buildActivity(ActivityNfcTest.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, nfc.getLifecycle().getCurrentState());
        // The content frame holds exactly one child, the inflated layout.
        assertEquals(1, ((android.view.ViewGroup) nfc.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view after layout, fixed by the Config
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File out = new File("target/screenshots/settings.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        assertTrue(out.length() > 0);
    }
}
