/*
 * Robolectric tests that start ActivityMain from the package's launch intent and check what the
 * home screen does. They cover the permission dialog on a fresh install and the start-up sequence
 * after the grant (login prompt, watch check, GPS). They also cover the home buttons and the
 * screens or web pages they open, a push notice's url extra, the locale toggle, Back, and the Play
 * Core update check. Before each test the singletons are reset, TestServer starts the local
 * server, StartHome.startProcess runs and the activity is launched; after each test the current
 * controller is destroyed. A test that relaunches replaces the controller and activity fields, so
 * the helpers always act on the latest screen.
 */
package co.draleria.apps.voya.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.draleria.apps.voya.Activity.CourseList.ActivityCourseList;
import co.draleria.apps.voya.Activity.CourseNavigation.ActivityCourseNavigation;
import co.draleria.apps.voya.Activity.CourseNavigation.ActivityVideoPlayer;
import co.draleria.apps.voya.Activity.NationList.ActivityNationList;
import co.draleria.apps.voya.Activity.Score.ActivityScoreList;
import co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreAdd;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogPermission;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.Dialog.DialogWearAppDownload;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.Dialog.GYJSInterface;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.StartHome;
import co.draleria.apps.voya.TestServer;
import co.draleria.apps.voya.Wear.ActivityWearTest;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** The home screen as the app starts it: permission, start-up tasks, its buttons, language, Back and the update check. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * Application context used to build the launch intent, to grant the package's permissions and
     * as the base for relaunch intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by launch(Intent) every time it runs, so close() always tears down the most recent
     * activity. A test that relaunches must first close or destroy the old one itself.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @Before
    public void launch() throws Exception {
        // The order is fixed: singletons reset, then the server, then the process start-up the app
        // runs on launch, and only then the activity, so the screen starts on fresh state with the
        // server already answering.
        TestServer.resetSingletons();
        // Kept so tests can read the request log the server records.
        server = TestServer.start();
        StartHome.startProcess();
        activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the whole class, although start is called before every test.
        TestServer.stop();
    }

    private ActivityMain launch(Intent intent) {
        // setup() takes the activity through create, start and resume. idle() then lets the work
        // it posted or began in the background run.
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        idle();
        return controller.get();
    }

    @After
    public void close() {
        // Closes whatever the controller holds at the end of the test, which is the last screen
        // launched.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Five rounds of 50 ms of main-looper time, 250 ms in all. Each round is followed by 10 ms
        // of real time so background threads can post their results before the next round.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // An interrupted sleep fails the test rather than being swallowed.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The shown dialog fragment of exactly this class, or null. */
    private <T extends DialogFragment> T shown(Class<T> type) {
        // Matches by exact class, so a subclass instance is never returned for its parent type.
        // Fragments whose dialog is missing or not showing are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getClass() == type && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return type.cast(f);
        return null;
    }

    private void click(DialogFragment dialog, int id) {
        // Clicks the view inside the fragment's own dialog window, then idles so the click's
        // effects, and any dialog it opens, are in place before the next assertion.
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String url(DialogWeb web) {
        // Reads, through the Robolectric shadow, the last URL the WebView was asked to load; this
        // is null when nothing has been loaded.
        return shadowOf(web.getWebView()).getLastLoadedUrl();
    }

    private static boolean logged(String tag, String start) {
        // True when any message logged under the tag starts with the prefix, as collected by
        // ShadowLog from the app's Log calls.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /** Fresh install: the permission dialog asks; the system's grant starts the start-up tasks. */
    private void grantPermissions() {
        // The dialog must be showing with the first-launch body text. Its accept button is what
        // triggers the system permission request.
        DialogPermission permission = shown(DialogPermission.class);
        assertNotNull(permission);
        assertEquals(activity.getString(R.string.permission_description_init),
                ((TextView) permission.getDialog().findViewById(R.id.tvBody)).getText().toString());
        click(permission, R.id.btAccept);
        // The permissions the activity asked for are read back so that exactly those are granted
        // to the application, and the request code must be 888.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(888, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length]; // PERMISSION_GRANTED is 0
        // Robolectric delivers no permission result on its own, so the callback is invoked by hand
        // with one result per requested permission. The grant above comes first, so any later
        // permission check by the app also passes.
        activity.onRequestPermissionsResult(888, asked, granted);
    }

    private DialogNotification loginPrompt() {
        // The prompt appears only after start-up work that the grant began, so it is polled for
        // rather than expected at once.
        TestServer.waitFor(() -> shown(DialogNotification.class) != null);
        DialogNotification prompt = shown(DialogNotification.class);
        assertEquals(activity.getString(R.string.network_log_in_body_init),
                ((TextView) prompt.getDialog().findViewById(R.id.tvBody)).getText().toString());
        return prompt;
    }

    /**
     * Accepting the login prompt opens the login page in a DialogWeb and records that the prompt
     * must not be shown again.
     */
    @Test
    public void permissionGrantStartsTheLoginPromptWhoseYesOpensTheLoginPage() {
        grantPermissions();
        TestServer.waitFor(() -> shown(DialogSimpleNotification.class) != null); // "preparing the app" notice
        click(loginPrompt(), R.id.btAccept);
        DialogWeb web = shown(DialogWeb.class);
        assertEquals(activity.getString(R.string.URL_LogIn), url(web));
        assertTrue(LocalSettings.getInstance(activity).getNeverAskLogIn()); // asked once only
    }

    @Test
    public void permissionDialogShowingWhenTheScreenRotatesAsksOnce() {
        // Recreating the activity while the permission dialog shows must leave exactly one
        // DialogPermission; showing it again on recreation would leave two.
        controller.recreate();
        activity = controller.get();
        idle();
        assertNotNull(shown(DialogPermission.class));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogPermission).count());
    }

    @Test
    public void startUpChecksTheWatchThenStartsGps() {
        grantPermissions();
        // Declining lets the start-up sequence go on to the watch and GPS steps.
        click(loginPrompt(), R.id.btDecline);
        // The wear check polls the paired watches for 3 s and finds none; then the notice closes and GPS starts.
        TestServer.waitFor(() -> logged("GPS", "GPS Setting"));
        // The wear service logged its failed node request. With no watch found, the prompt to
        // download the watch app stays hidden.
        assertTrue(logged("ServicePairingWearDevice", "Node request failed"));
        assertNull(shown(DialogWearAppDownload.class));
        // The preparing notice closes only after these start-up steps have ended.
        TestServer.waitFor(() -> shown(DialogSimpleNotification.class) == null);
        assertTrue(logged("GPS", "GPS Setting Failed")); // no Play services location here
    }

    @Test
    public void appLoginIsLoggedOnTheServer() {
        // Passes once the server has logged an app_login request made during launch; the wait
        // itself is the check.
        TestServer.waitFor(() -> server.logs.stream().anyMatch(l -> l.startsWith("app_login")));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        // Each row pairs a home button id with the activity it must start. getNextStartedActivity
        // removes the intent it returns, so each pass of the loop sees only the start caused by
        // its own click.
        Object[][] targets = {{R.id.btCourseList, ActivityCourseList.class}, {R.id.btNationList, ActivityNationList.class},
                {R.id.btSettings, ActivitySettings.class}, {R.id.btVideoTest, ActivityVideoPlayer.class},
                {R.id.btWearTest, ActivityWearTest.class}, {R.id.btNfcTest, ActivityNfcTest.class}};
        for (Object[] t : targets) {
            click((Integer) t[0]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) t[1]).getName(), next.getComponent().getClassName());
        }
        // The web buttons open a DialogWeb instead of an activity. Each one is dismissed before
        // the next click so that shown() finds the new dialog and not the old one.
        click(R.id.btShop);
        assertEquals(activity.getString(R.string.URL_Shop), url(shown(DialogWeb.class)));
        shown(DialogWeb.class).dismiss();
        click(R.id.btCommunity);
        assertEquals(activity.getString(R.string.URL_Commnunity), url(shown(DialogWeb.class)));
        shown(DialogWeb.class).dismiss();
        click(R.id.btWebViewTest);
        assertEquals("https://webapp.example/", url(shown(DialogWeb.class)));
    }

    @Test
    public void aPushNoticesUrlOpensOnceAndOnlyForTheAppsOwnServer() {
        Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Closes the screen launched in @Before first, so the relaunch with the url extra is the
        // only live screen and @After closes it.
        close();
        activity = launch(new Intent(home).putExtra("url", "http://localhost:18080/web/notice"));
        // A url on the app's own server host opens in a DialogWeb at launch.
        assertEquals("http://localhost:18080/web/notice", url(shown(DialogWeb.class)));
        shown(DialogWeb.class).dismiss();
        // Pausing and resuming must not open the same url again, so the extra is acted on only
        // once.
        controller.pause().resume(); // back from another screen: not opened again
        idle();
        assertNull(shown(DialogWeb.class));

        close();
        // A url on any other host opens nothing.
        activity = launch(new Intent(home).putExtra("url", "https://pages.example/notice"));
        assertNull(shown(DialogWeb.class));
    }

    @Test
    public void golfVideoOpensItsPageOnceTheAdvertisingIdIsRead() throws Exception {
        click(R.id.btGolfVideo);
        // The page opens only after the advertising id has been read, which happens off the main
        // thread, so the dialog is polled for.
        TestServer.waitFor(() -> shown(DialogWeb.class) != null);
        assertEquals("https://www.toktoktok.ai/golfyardage", url(shown(DialogWeb.class)));
        // The logged id is compared with a second read from AdvertisingIdClient made here, so both
        // reads must return the same id.
        assertTrue(logged("AdId", "Advertising ID: " + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()));
    }

    @Test
    public void testButtonsLoadCourse81IntoNavigationAndScoreCard() {
        // The navigation test button loads a course first, so the start is awaited with peek,
        // which leaves the intent queued, before the intent is taken and checked.
        click(R.id.btNav);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityCourseNavigation.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The voice test button ends in the score add dialog.
        click(R.id.btVoiceTest);
        TestServer.waitFor(() -> shown(DialogScoreAdd.class) != null);
    }

    @Test
    public void loginGatedButtonsAskForLoginUntilTheWebLoginStoresAnId() {
        // Without a stored user id the score list does not open. A login request dialog with the
        // use-time body shows instead.
        click(R.id.btShowScoreList);
        assertNull(shadowOf(activity).getNextStartedActivity());
        DialogNotification request = shown(DialogNotification.class);
        assertEquals(activity.getString(R.string.network_log_in_body_use),
                ((TextView) request.getDialog().findViewById(R.id.tvBody)).getText().toString());
        request.dismiss();
        click(R.id.btReview);
        // Accepting the login request from the review button opens the login page, with the review
        // board as its return path.
        click(shown(DialogNotification.class), R.id.btAccept);
        DialogWeb login = shown(DialogWeb.class);
        assertEquals(activity.getString(R.string.URL_LogIn) + "?url=/bbs/board.php?bo_table=roundepi", url(login));

        // The login page calls the page bridge with the id typed in.
        ((GYJSInterface) shadowOf(login.getWebView()).getJavascriptInterface("android_app")).setUserId("golfer");
        // Once the page bridge has stored the id, closing the login page lets the same buttons
        // work.
        login.dismiss();
        TestServer.waitFor(() -> shown(DialogWeb.class) == null);

        click(R.id.btReview);
        // Now that the user is logged in, review opens the all-reviews page, and memo opens the
        // user's own memos with the stored id appended to the URL.
        assertEquals(activity.getString(R.string.URL_Review_All), url(shown(DialogWeb.class)));
        shown(DialogWeb.class).dismiss();
        click(R.id.btMemo);
        assertEquals(activity.getString(R.string.URL_Memo_Mine) + "golfer", url(shown(DialogWeb.class)));
        shown(DialogWeb.class).dismiss();
        click(R.id.btShowScoreList);
        assertEquals(ActivityScoreList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btPoint);
        // The point button starts an activity from another package; it is checked only by its
        // class name prefix.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().startsWith("kr.co.cyvevia.sdk.offerwall"));
    }

    @Test
    public void firstSignInOnTheSitesPageReloadsIt() {
        // The test page is replaced by another page before the bridge reports a sign-in. The
        // WebView must then be reloaded exactly once.
        click(R.id.btWebViewTest);
        DialogWeb web = shown(DialogWeb.class);
        web.getWebView().loadUrl("https://course-site.example/");
        ((GYJSInterface) shadowOf(web.getWebView()).getJavascriptInterface("android_app")).setUserId("golfer");
        idle();
        assertEquals(1, shadowOf(web.getWebView()).getReloadInvocations());
    }

    private DialogNotification toggleLocale() {
        // Toggling the locale asks first, in a DialogNotification titled with locale_title.
        click(R.id.toggleLocale);
        DialogNotification dialog = shown(DialogNotification.class);
        assertEquals(activity.getString(R.string.locale_title),
                ((TextView) dialog.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void localeYesRestartsInEnglish() {
        // The course list button's label in the default locale, compared before and after the
        // switch.
        assertEquals("국내 골프장", ((Button) activity.findViewById(R.id.btCourseList)).getText().toString());
        click(toggleLocale(), R.id.btAccept);
        // Accepting finishes the activity and starts a restart intent. The test destroys the old
        // screen and launches a new one from that intent.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        // Destroyed here because launch() replaces the controller, after which @After can only
        // reach the new screen.
        controller.pause().stop().destroy();
        activity = launch(restart);
        assertEquals("Domestic courses", ((Button) activity.findViewById(R.id.btCourseList)).getText().toString());
        // The relaunched screen shows the other language's label and has the toggle checked, so
        // the choice was stored.
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleLocale)).isChecked());
    }

    @Test
    public void localeNoRevertsTheToggleAndTheSetting() {
        // Declining unchecks the toggle again, leaves the stored locale at ko and keeps the
        // activity open.
        click(toggleLocale(), R.id.btDecline);
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggleLocale)).isChecked());
        assertEquals("ko", LocalSettings.getInstance(activity).getLocale());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backShowsTheExitPopupSinceNoCloseAdLoads() {
        shown(DialogPermission.class).dismiss();
        // The key event goes straight to onKeyDown. With no close ad loaded, the activity shows
        // its exit AlertDialog instead.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("종료 하시겠습니까?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // Confirming the exit finishes the activity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog updateOffer() {
        // Scans every dialog shown so far for one still showing whose message matches the update
        // question, and returns it or null. Dialogs without a message view are skipped.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (message != null && message.getText().toString().equals("앱을 최신 버전으로 업데이트하시겠습니까?")) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void updateCheckRunsThroughPlayCore() throws Exception {
        // The real check: Play Core finds no Play Store here and fails, so no update is offered.
        TestServer.waitFor(() -> logged("PlayCore", "UID")); // "... AppUpdateService : onError(-9)": no Play Store
        // The failed check leaves no update offer on screen.
        assertNull(updateOffer());

        // With an update available (Play Core's own fake manager), the offer's "update" starts the flexible flow.
        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        // The fake manager reports an available update with version code 2 that allows the
        // flexible flow.
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        // The activity's private appUpdateManager is replaced with the fake, and its private
        // checkForUpdate is then invoked. This makes the check run against the fake instead of the
        // real manager.
        Field field = ActivityMain.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        field.set(activity, (AppUpdateManager) fake);
        Method check = ActivityMain.class.getDeclaredMethod("checkForUpdate");
        check.setAccessible(true);
        check.invoke(activity);
        TestServer.waitFor(() -> updateOffer() != null);
        // Pressing the offer's positive button starts the update through the fake.
        updateOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The fake shows its confirmation dialog and reports a flexible update in progress, which
        // is how the flexible flow begins.
        assertTrue(fake.isConfirmationDialogVisible());
        assertEquals(Integer.valueOf(AppUpdateType.FLEXIBLE), fake.getTypeForUpdateInProgress());
    }
}
