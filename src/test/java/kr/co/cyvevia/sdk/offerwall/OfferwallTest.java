/*
 * Drives the offerwall SDK in this JVM against OfferwallAdServer through TestServer: the privacy
 * consent dialog, the display mode chosen from media info, the list tabs and pages, ad detail
 * joins, the more screen's history and inquiry form, the WebView offerwall and its JS bridge, the
 * package receiver and the floating CPC panel. setUp clears the static state the SDK keeps in
 * Common and Picasso's singleton, since each test has a new application. Robolectric only records
 * the activities the SDK starts, so started() takes the recorded intent and the test builds that
 * activity itself. await() runs the main looper until the server's answers have been handled.
 * Results are read back from the server's static collections (joins, inquiries, viewHits).
 */
package kr.co.cyvevia.sdk.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import co.draleria.apps.voya.TestServer;
import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.PointClickAd;
import kr.co.cyvevia.sdk.offerwall.core.connections.PlatformTrustManager;
import kr.co.cyvevia.sdk.offerwall.core.consts.BUTTON_TEMPLATE;
import kr.co.cyvevia.sdk.offerwall.core.consts.OFFERWALL_DISPLAY_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;
import kr.co.cyvevia.sdk.offerwall.core.events.PackageReceiver;
import kr.co.cyvevia.sdk.offerwall.core.models.UserInfo;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.ui.activities.ActionMoreActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.AdItemDetailActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.FinishQnARegisterActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.FloatingCpcActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallMainActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallWebViewActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickSplashActivity;
import kr.co.cyvevia.sdk.offerwall.ui.adapters.AdItemListAdapter;
import kr.co.cyvevia.sdk.offerwall.ui.dialogs.PrivacyPolicyDialog;
import kr.co.cyvevia.sdk.offerwall.ui.fragments.CommonAdListFragment;
import kr.co.cyvevia.sdk.offerwall.ui.fragments.RegisterQnAFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OfferwallAdServer;

/**
 * The offerwall module as the home screen's point button joins it (PointClickAd.init with the placeholder app key and
 * the user id, PackageReceiver registered on the application context, PointClickAd.showOfferwall), against the
 * ad-server stand-in (stubs/java/stubserver/OfferwallAdServer.java). Each test uses its own user id, since the
 * stand-in keeps joins per picker_uid for the life of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfferwallTest {
    /**
     * Used as the placement uid; for it the server's media info selects card mode, and the web
     * offerwall's URL carries it as placement_uid.
     */
    private static final String KEY = "YOUR_POINTCLICK_APP_KEY";
    /**
     * Each test gets a new instance of this class and so reads its own application here.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Plain activity in place of the app's screen: its shadow records the intents the SDK starts
     * from it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Reuses the server if it already runs, so the port is bound once for all of this class's
        // tests.
        TestServer.start();
        // The open database belongs to the previous test's application, whose files are already
        // deleted.
        if (Common.database != null) Common.database.close(); // the last test's files are gone
        Common.database = null;
        // The SDK's references to activities of an earlier test would otherwise reach views of a
        // destroyed application; tests below read Common.webViewActivity as the activity they just
        // opened.
        Common.mainActivity = null;
        Common.moreActivity = null;
        Common.splashActivity = null;
        Common.webViewActivity = null;
        Common.itemDetailActivity = null;
        // Picasso keeps a static instance built on the previous test's context; clearing it
        // through reflection lets the next use build a new one.
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null); // the last test's application is gone
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // as the app's start creates it
        // setup() takes the activity to resumed, so the SDK can start activities from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @AfterClass
    public static void stopServer() {
        // The server keeps its data for the JVM's life; it is stopped only after all of this
        // class's tests.
        TestServer.stop();
    }

    /** What the home screen's initOfferWall() and point button do. */
    private PointClickOfferwallMainActivity openOfferwall(String placement, String user) throws InterruptedException {
        // init must come before showOfferwall, which reads the placement and user it stores.
        PointClickAd.init(placement, user);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Each call registers one more receiver on the application context, so a test that opens
        // the offerwall twice has two.
        app.registerReceiver(new PackageReceiver(), filter);
        PointClickAd.showOfferwall(host, "포인트");
        // showOfferwall only records the start intent; the activity is built from that intent and
        // taken through setup().
        return Robolectric.buildActivity(PointClickOfferwallMainActivity.class, started(host, PointClickOfferwallMainActivity.class)).setup().get();
    }

    private SharedPreferences prefs() {
        // The SDK's preference file; agree() and the consent checks read and write it directly.
        return app.getSharedPreferences("pointclick", Context.MODE_PRIVATE);
    }

    private void agree() {
        // commit() writes synchronously, so the flag is set before the offerwall opens and reads
        // it.
        prefs().edit().putBoolean(app.getString(R.string.str_privacy_policy_agree), true).commit();
    }

    /**
     * Polls the condition on the test thread, running the main looper's due work between polls;
     * the 20 ms sleeps let the HTTP client's threads post their answers. Fails after 10 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Once the condition holds, the looper's clock moves 1.5 s so delayed posts, such as
        // animation frames, also run before the test reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // layout passes and count-up animations
    }

    /** The next started activity of that class; the ones started before it are skipped. */
    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        // Intents with no component, such as an implicit ACTION_VIEW, never match here.
        return started(from, i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    /** Waits for the next started activity the test accepts; the ones started before it are skipped. */
    private static Intent started(Activity from, java.util.function.Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // getNextStartedActivity takes each intent off the activity's queue, so an intent
            // skipped here can no longer be found by a later call.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                // The assignment stores the match and, i being non-null, makes the condition true.
                if (wanted.test(i)) return (found[0] = i) != null;
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the activity's fragment of that class (and ad kind); list pages appear once media info answered. */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls, PARAM_AD_KIND kind) throws InterruptedException {
        Object[] found = new Object[1];
        await(() -> {
            // The loop does not stop at a match, so the last matching fragment in the manager's
            // list is the one returned.
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // A non-null kind casts the fragment to CommonAdListFragment, so a kind may be
                // given only when cls is that class or a subclass of it.
                if (cls.isInstance(f) && (kind == null || ((CommonAdListFragment) f).adKind == kind)) found[0] = f;
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    private static int rows(CommonAdListFragment f) {
        // Gives -1 until the fragment has an adapter, which tells a list not loaded yet from a
        // loaded empty one (0).
        return f.adapter == null ? -1 : f.adapter.getItemCount();
    }

    private static Map<String, JsonObject> joins(String user) {
        // The server's joins for this user, keyed by ad key; computeIfAbsent adds an empty map for
        // a user with none, so callers never get null.
        return OfferwallAdServer.joins.computeIfAbsent(user, k -> new java.util.LinkedHashMap<>());
    }

    private static String get(String path) throws Exception {
        // Calls the server directly, bypassing the app, to set up joins before a screen opens or
        // to fetch a page.
        return new String(new URL("http://localhost:" + TestServer.PORT + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void screenshot(Activity a, String name) throws Exception {
        // Only the activity's own window is drawn; dialogs have windows of their own and do not
        // appear in the picture.
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screenshots/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void privacyConsentDeclineThenAgree() throws Exception {
        openOfferwall(KEY, "consent-user");
        // The consent dialog opens with the offerwall when nothing is stored yet, since this test
        // never called agree().
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof PrivacyPolicyDialog && asked.isShowing());
        asked.findViewById(R.id.btn_privacy_policy_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of true makes this pass only if false was stored, so declining writes the
        // flag rather than leaving it out.
        assertFalse(prefs().getBoolean(app.getString(R.string.str_privacy_policy_agree), true));
        Dialog limited = ShadowDialog.getLatestDialog(); // declining shows the limits, with no second "no"
        // A different dialog object shows that declining opened a second dialog instead of
        // changing the first.
        assertNotSame(asked, limited);
        assertEquals(app.getString(R.string.str_limit_authorized), ((TextView) limited.findViewById(R.id.tv_privacy_policy_contents)).getText().toString());
        assertEquals(View.GONE, limited.findViewById(R.id.btn_privacy_policy_cancel).getVisibility());
        limited.findViewById(R.id.btn_privacy_policy_confirm).performClick();
        // Confirming the limits notice does not turn declining into consent.
        assertFalse(prefs().getBoolean(app.getString(R.string.str_privacy_policy_agree), true));

        // Nothing agreed yet, so opening again asks again with a new dialog.
        openOfferwall(KEY, "consent-user"); // asked again next time; agreeing is kept
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(limited, again);
        again.findViewById(R.id.btn_privacy_policy_confirm).performClick();
        // The default of false makes this pass only if true was stored.
        assertTrue(prefs().getBoolean(app.getString(R.string.str_privacy_policy_agree), false));
        assertFalse(again.isShowing());
        openOfferwall(KEY, "consent-user");
        // The latest dialog is still the one answered above: once consent is stored, opening the
        // offerwall creates no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void mediaInfoChoosesCardOrInterstitialAndTheSplash() throws Exception {
        agree();
        PointClickOfferwallMainActivity card = openOfferwall(KEY, "media-user");
        // The display type is set only after the media info answer has been handled.
        await(() -> card.offerwallDisplayType != null);
        assertEquals(OFFERWALL_DISPLAY_KIND.CARD_MODE, card.offerwallDisplayType);
        assertEquals(View.VISIBLE, card.rlTabArea.getVisibility());
        // Three tabs, all, participation and shopping; the tabs test below selects tabs 1 and 2.
        assertEquals(3, card.tlAdType.getTabCount());
        PointClickSplashActivity splash = Robolectric.buildActivity(PointClickSplashActivity.class,
                started(card, PointClickSplashActivity.class)).setup().get();
        splash.tvDoNotShowToday.performClick(); // not again today
        // The stored value is today's date formatted as yyyyMMdd, the form the check below
        // compares against.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()),
                prefs().getString(app.getString(R.string.str_property_today_date), null));
        PointClickOfferwallMainActivity sameDay = openOfferwall(KEY, "media-user");
        await(() -> sameDay.offerwallDisplayType != null);
        // On the same day with that date stored, no splash is started from the new offerwall.
        assertNull(shadowOf(sameDay).getNextStartedActivity());

        PointClickOfferwallMainActivity full = openOfferwall("placement-interstitial", "media-user");
        // For this placement the server answers interstitial mode, and the pager gets one page per
        // ad of the five.
        await(() -> full.interstitialAdapter != null && full.interstitialAdapter.getCount() == 5);
        assertEquals(View.VISIBLE, full.rlFullscreenArea.getVisibility());
        assertEquals(View.GONE, full.rlTabArea.getVisibility());
    }

    @Test
    public void interstitialPagesTakeTheirScrollListenersAlong() throws Exception {
        agree();
        PointClickOfferwallMainActivity full = openOfferwall("placement-interstitial", "pages-user");
        await(() -> full.interstitialAdapter != null && full.interstitialAdapter.getCount() == 5);
        androidx.viewpager.widget.ViewPager pager = full.vpAdListInterstitial;
        // Jumping to the last page without animation takes the first pages out of the pager's kept
        // range, so they are torn down, and going back to 0 builds them again.
        pager.setCurrentItem(4, false); // the first pages go, and come again on the way back
        pager.setCurrentItem(0, false);
        // ViewPager keeps its page change listeners in a private list, read here through
        // reflection.
        java.lang.reflect.Field listeners = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        // One listener for each page view the pager holds: torn-down pages removed their listeners
        // and rebuilt ones added just one each.
        assertEquals(pager.getChildCount(), ((java.util.List<?>) listeners.get(pager)).size());
    }

    @Test
    public void splashClosesOnDoNotShowTodayAndStopsCountingOnceLeft() throws Exception {
        // No init runs in this test, so the context and prefs the splash reads are set by hand.
        Common.context = app;
        Common.prefs = prefs();
        // Robolectric plays an endless animator only twice, run out by visible() or an idle: here the count still runs
        PointClickSplashActivity splash = Robolectric.buildActivity(PointClickSplashActivity.class).create().start().resume().get();
        splash.tvDoNotShowToday.performClick();
        // Clicking "do not show today" finishes the splash right away.
        assertTrue(splash.isFinishing());
        ActivityController<PointClickSplashActivity> left = Robolectric.buildActivity(PointClickSplashActivity.class).create().start().resume();
        // The second splash is left with the back key and then torn down while its count-up can
        // still be running.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Moving the clock 100 ms runs any frame still scheduled; the test fails if such a frame
        // throws on the destroyed activity's views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // no count frame reaches the unbound views
    }

    @Test
    public void unknownPlacementFallsBackToTheRequestedDisplay() throws Exception {
        agree();
        PointClickAd.init("placement-unknown", "fallback-user");
        // The display kind asked for here is what the offerwall falls back to when media info
        // fails.
        PointClickAd.showOfferwall(host, "포인트", OFFERWALL_DISPLAY_KIND.BANNER_MODE);
        PointClickOfferwallMainActivity main = Robolectric.buildActivity(PointClickOfferwallMainActivity.class,
                started(host, PointClickOfferwallMainActivity.class)).setup().get();
        await(() -> main.offerwallDisplayType != null); // the server answers 400 for this placement
        assertEquals(OFFERWALL_DISPLAY_KIND.BANNER_MODE, main.offerwallDisplayType);
        CommonAdListFragment all = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.ALL);
        // Five rows: the ad list loads even after the media info request fails.
        await(() -> rows(all) == 5);
        // The list's adapter takes the same fallback kind as the activity.
        assertEquals(OFFERWALL_DISPLAY_KIND.BANNER_MODE, all.adapter.displayKind);
    }

    @Test
    public void unknownPlacementWithNoRequestedDisplayShowsCards() throws Exception {
        agree();
        PointClickAd.init("placement-unknown", "no-display-user");
        // Built by hand with only the placement and user extras, so the intent names no display
        // kind.
        Intent intent = new Intent(app, PointClickOfferwallMainActivity.class)
                .putExtra("placement_uid", "placement-unknown").putExtra("picker_uid", "no-display-user");
        PointClickOfferwallMainActivity main = Robolectric.buildActivity(PointClickOfferwallMainActivity.class, intent).setup().get();
        await(() -> main.offerwallDisplayType != null); // the server answers 400 and the intent names no display
        // With the media info failed and no kind requested, the offerwall uses card mode.
        assertEquals(OFFERWALL_DISPLAY_KIND.CARD_MODE, main.offerwallDisplayType);
        CommonAdListFragment all = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.ALL);
        await(() -> rows(all) == 5);
    }

    @Test
    public void cardModeTakesTheActivitysOwnListResultWithoutAnInterstitialPager() throws Exception {
        agree();
        PointClickOfferwallMainActivity main = openOfferwall(KEY, "card-list-user");
        CommonAdListFragment all = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.ALL);
        await(() -> rows(all) == 5);
        // Clearing the total makes the wait below prove that updateAdItemListView fills it again
        // from the list's result.
        main.tvTotalAvailableRewardPointValue.setText("");
        main.updateAdItemListView(PARAM_AD_KIND.ALL);
        // 4,010, the same total the tabs test reads from the five listed ads.
        await(() -> "4,010".equals(main.tvTotalAvailableRewardPointValue.getText().toString()));
        // Card mode never creates the interstitial pager's adapter.
        assertNull(main.interstitialAdapter);
    }

    @Test
    public void displayKindLookupsAnswerForTheKindGiven() {
        Common.context = app;
        // Banner mode's number is 2.
        assertEquals(2, OFFERWALL_DISPLAY_KIND.getKindNum(OFFERWALL_DISPLAY_KIND.BANNER_MODE));
        assertEquals("CARD", OFFERWALL_DISPLAY_KIND.getDescription(OFFERWALL_DISPLAY_KIND.CARD_MODE));
        // The UI message is the Korean label for card mode, where the description is the plain
        // code "CARD".
        assertEquals("카드형", OFFERWALL_DISPLAY_KIND.getUIMessage(OFFERWALL_DISPLAY_KIND.CARD_MODE));
    }

    @Test
    public void trustManagerRefusesAChainItCannotVerify() {
        // An empty chain cannot be verified; any exception type passes.
        assertThrows(Exception.class, () -> new PlatformTrustManager().checkServerTrusted(new X509Certificate[0], "RSA"));
    }

    @Test
    public void tabsListTheAdsOfTheirKindAndPullToRefreshReloads() throws Exception {
        agree();
        PointClickOfferwallMainActivity main = openOfferwall(KEY, "tabs-user");
        CommonAdListFragment all = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.ALL);
        await(() -> rows(all) == 5);
        assertEquals("4,010", main.tvTotalAvailableRewardPointValue.getText().toString()); // 300+1200+500+2000+10
        assertEquals("P", main.tvTotalAvailableRewardPointUnit.getText().toString());
        // Taken after await(), so the counted-up total and the laid-out list are in the picture.
        screenshot(main, "offerwall_main");

        AdItemListAdapter before = all.adapter;
        // SwipeRefreshLayout keeps its refresh listener in a private field; calling it directly is
        // what a pull does, without a touch gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(all.swprlRefreshOfferwallAdList)).onRefresh();
        // A refresh replaces the adapter with a new one instead of refilling the old.
        assertNotSame(before, all.adapter);
        await(() -> rows(all) == 5);
        // The refresh indicator is turned off once the reload has finished.
        assertFalse(all.swprlRefreshOfferwallAdList.isRefreshing());

        main.tlAdType.getTabAt(1).select(); // participation: every kind but shopping
        CommonAdListFragment participate = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.PARTICIPATE);
        // Four rows: the five ads minus the one shopping ad.
        await(() -> rows(participate) == 4);
        main.tlAdType.getTabAt(2).select();
        CommonAdListFragment shopping = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.SHOPPING);
        await(() -> rows(shopping) == 1);
        // The one shopping row is the ad of type CPS.
        assertEquals("CPS", shopping.adapter.items.get(0).getAdType());
    }

    @Test
    public void reloadingAListAddsNoObserverToTheActivity() throws Exception {
        agree();
        PointClickOfferwallMainActivity main = openOfferwall(KEY, "observer-user");
        CommonAdListFragment all = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.ALL);
        await(() -> rows(all) == 5);
        // The activity's lifecycle observers are counted before the reload.
        int observers = ((androidx.lifecycle.LifecycleRegistry) main.getLifecycle()).getObserverCount();
        all.reloadAdList(all.displayKind, all.adKind); // what onStart and pull-to-refresh do
        await(() -> rows(all) == 5);
        // Unchanged after the reload, so reloadAdList registers no new observer on the activity
        // each time it runs.
        assertEquals(observers, ((androidx.lifecycle.LifecycleRegistry) main.getLifecycle()).getObserverCount());
    }

    @Test
    public void tabLayoutMadeInCodeOnAThemedContextTakesATab() {
        // Made in code, not inflated, on a context themed with the app's theme, the case under
        // test.
        kr.co.cyvevia.sdk.offerwall.ui.widget.CustomTabLayout tabs = new kr.co.cyvevia.sdk.offerwall.ui.widget.CustomTabLayout(
                new android.view.ContextThemeWrapper(host, R.style.Theme_Yardage));
        tabs.addTab(tabs.newTab().setText("전체"));
        // Each tab carries a custom view with its own text view for the title.
        TextView text = tabs.getTabAt(0).getCustomView().findViewById(R.id.tvTabText);
        assertEquals("전체", text.getText().toString());
        // The tab text takes the design tab text size, compared in pixels within 0.01.
        assertEquals(app.getResources().getDimension(R.dimen.design_tab_text_size), text.getTextSize(), 0.01f);
    }

    @Test
    public void adDetailJoinOpensTheLandingPageAndShowsTheJoinedState() throws Exception {
        agree();
        PointClickOfferwallMainActivity main = openOfferwall(KEY, "join-user");
        CommonAdListFragment all = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.ALL);
        await(() -> rows(all) == 5);
        int at = 0;
        while (!all.adapter.items.get(at).getAdKey().equals("pc1005")) at++;
        all.recyclerView.scrollToPosition(at);
        // The scroll is laid out on a later pass; without this the holder below could be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder row = all.recyclerView.findViewHolderForAdapterPosition(at);
        // Clicking the row starts the detail activity from the offerwall.
        row.itemView.performClick();
        ActivityController<AdItemDetailActivity> controller = Robolectric.buildActivity(AdItemDetailActivity.class,
                started(main, AdItemDetailActivity.class)).setup();
        AdItemDetailActivity detail = controller.get();
        assertEquals("가을 골프웨어 기획전 보기", ((TextView) detail.findViewById(R.id.tv_ad_title)).getText().toString());
        // Before joining, the button shows the join label.
        assertEquals(app.getString(R.string.str_join_ad), detail.btnJoinAd.getText().toString());

        detail.btnJoinAd.performClick();
        // Joining opens the ad's landing page as an ACTION_VIEW intent on the server's landing
        // URL.
        Intent landing = started(main, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("http://localhost:18080/v2/landing?ad_key=pc1005", landing.getDataString());
        assertEquals(app.getString(R.string.str_joined_ad), detail.btnJoinAd.getText().toString());
        // While the join waits for confirmation, the button shows the joined label and stays
        // disabled.
        assertFalse(detail.btnJoinAd.isEnabled());

        // Restart and resume, as when the user comes back from the browser; resuming confirms the
        // join with the server.
        controller.pause().stop().restart().start().resume(); // back from the landing page: the join is confirmed
        // The join is stored in the local database only after the server's confirmation has been
        // handled.
        await(() -> Common.database.exists("pc1005", "")); // recorded locally once the server confirmed it
        // The server now marks pc1003's sibling, pc1005, as rewarded for this user.
        assertEquals("REWARD", joins("join-user").get("pc1005").get("reward_status").getAsString());
    }

    @Test
    public void joiningARewardedAdAgainIsRefusedAndResetsTheButton() throws Exception {
        agree();
        get("/offerwall/confirm?ad_key=pc1003&picker_uid=again-user");
        PointClickOfferwallMainActivity main = openOfferwall(KEY, "again-user");
        CommonAdListFragment all = fragment(main, CommonAdListFragment.class, PARAM_AD_KIND.ALL);
        await(() -> rows(all) == 5);
        // The detail screen gets the listed item itself as its extra, as a row click would pass
        // it.
        Intent open = new Intent(app, AdItemDetailActivity.class).putExtra("selected_ad_item",
                all.adapter.items.stream().filter(i -> i.getAdKey().equals("pc1003")).findFirst().get());
        AdItemDetailActivity detail = Robolectric.buildActivity(AdItemDetailActivity.class, open).setup().get();
        // The reward check against the server sets rewarded and disables the button.
        await(() -> detail.rewarded); // the reward check shows it joined
        assertFalse(detail.btnJoinAd.isEnabled());
        // joinAd() is called directly, since the button is disabled.
        detail.joinAd();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server refuses a second join, and its message is shown as-is in an alert.
        assertEquals("이미 참여한 광고입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal the button is enabled again.
        assertTrue(detail.btnJoinAd.isEnabled());
    }

    @Test
    public void moreScreenShowsRewardedHistoryAndSendsAValidInquiry() throws Exception {
        agree();
        get("/offerwall/check?ad_key=pc1001&picker_uid=more-user"); // joined, not rewarded yet
        get("/offerwall/confirm?ad_key=pc1003&picker_uid=more-user");
        PointClickOfferwallMainActivity main = openOfferwall(KEY, "more-user");
        main.btnMoveToMore.performClick();
        ActionMoreActivity more = Robolectric.buildActivity(ActionMoreActivity.class, started(main, ActionMoreActivity.class)).setup().get();
        CommonAdListFragment history = fragment(more, CommonAdListFragment.class, PARAM_AD_KIND.ALL);
        // The history lists rewarded ads only, so one row, pc1003.
        await(() -> rows(history) == 1);
        assertEquals("pc1003", history.adapter.items.get(0).getAdKey());
        assertEquals(app.getString(R.string.str_history_date_limit), more.tvHistoryDateLimit.getText().toString());

        more.tabLayout.getTabAt(1).select();
        // The label under the tabs changes with the selected tab.
        assertEquals(app.getString(R.string.str_ask_question_limit), more.tvHistoryDateLimit.getText().toString());
        RegisterQnAFragment form = fragment(more, RegisterQnAFragment.class, null);
        await(() -> form.adapter.getCount() == 4); // the prompt, "other", and the two joined ads
        // Sent with nothing chosen, the form first reports the missing ad choice.
        form.btnRegisterQna.performClick();
        assertEquals(View.VISIBLE, form.tvCheckSpinner.getVisibility());
        // Index 3 on the list of prompt, other, pc1001, pc1003 is pc1003, the key the inquiry
        // carries below.
        form.qnaAdListSpinner.setSelection(3);
        form.btnRegisterQna.performClick();
        assertEquals(View.VISIBLE, form.tvCheckInputQuestions.getVisibility());
        form.etInputQuestions.setText("적립이 되지 않았습니다.");
        // Each field filled in makes the check move on to the next empty field: name, email,
        // contact number.
        assertMessage(form.tvCheckInputName, R.string.str_check_input_name);
        form.etInputName.setText("홍길동1");
        assertMessage(form.tvCheckInputEmailAddress, R.string.str_check_input_email_address);
        form.etInputEmailAddress.setText("golfer@");
        assertMessage(form.tvCheckInputContactNumber, R.string.str_check_input_contact_number);
        form.etInputContactNumber.setText("1234");
        // With all fields filled, the name containing a digit, the email with no domain and the
        // four-digit number are each reported as invalid, in that order, as each earlier one is
        // corrected.
        assertMessage(form.tvCheckInputName, R.string.str_check_input_valid_name);
        form.etInputName.setText("홍길동");
        assertMessage(form.tvCheckInputEmailAddress, R.string.str_check_input_valid_email_address);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screenshot(more, "offerwall_inquiry_form");
        form.etInputEmailAddress.setText("golfer@example.com");
        assertMessage(form.tvCheckInputContactNumber, R.string.str_check_input_valid_contact_number);
        form.etInputContactNumber.setText("010-1234-5678");
        assertEquals(View.GONE, form.tvCheckInputContactNumber.getVisibility());

        // Inquiries the server already holds; the new one will sit at this index.
        int sent = OfferwallAdServer.inquiries.size();
        // All fields valid but the privacy box unchecked: an alert asks for consent and nothing is
        // sent.
        form.btnRegisterQna.performClick(); // consent missing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.str_check_agree_privacy_policy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        form.checkBoxQnaAgreePrivacyPolicy.setChecked(true);
        form.btnRegisterQna.performClick();
        Intent result = started(more, FinishQnARegisterActivity.class);
        // Sending starts the result screen and finishes the more screen.
        assertTrue(more.isFinishing());
        Map<String, String> inquiry = OfferwallAdServer.inquiries.get(sent);
        assertEquals("pc1003 홍길동 golfer@example.com 010-1234-5678 적립이 되지 않았습니다.", inquiry.get("ad_key") + " "
                + inquiry.get("name") + " " + inquiry.get("email") + " " + inquiry.get("phone") + " " + inquiry.get("message"));
        // device_ifa is the id AdvertisingIdClient gives in this JVM, the same the SDK read when
        // sending.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), inquiry.get("device_ifa")); // the device's id
        FinishQnARegisterActivity finish = Robolectric.buildActivity(FinishQnARegisterActivity.class, result).setup().get();
        // The receipt number is the inquiry's position counted from 1: with no earlier inquiries,
        // sent is 0 and the number shown is 1.
        assertEquals("문의가 접수되었습니다. (접수 번호 " + (sent + 1) + ")",
                ((TextView) finish.findViewById(R.id.tv_result_message)).getText().toString());
        finish.findViewById(R.id.btn_close).performClick();
        assertTrue(finish.isFinishing());
    }

    @Test
    public void inquiryFormTakesAnEmailWithCapitals() throws Exception {
        agree();
        PointClickOfferwallMainActivity main = openOfferwall(KEY, "email-user");
        main.btnMoveToMore.performClick();
        ActionMoreActivity more = Robolectric.buildActivity(ActionMoreActivity.class, started(main, ActionMoreActivity.class)).setup().get();
        more.tabLayout.getTabAt(1).select();
        RegisterQnAFragment form = fragment(more, RegisterQnAFragment.class, null);
        // Index 1 is the "other" choice, which needs no joined ad.
        form.qnaAdListSpinner.setSelection(1); // other inquiry
        form.etInputQuestions.setText("적립이 되지 않았습니다.");
        form.etInputName.setText("홍길동");
        form.etInputContactNumber.setText("010-1234-5678");
        form.etInputEmailAddress.setText("Golfer@Example.com"); // as the keyboard capitalises it
        assertEquals(View.GONE, form.tvCheckInputEmailAddress.getVisibility());
        // -1 is the form's code for no input error.
        assertEquals(-1, form.getInputErrorCode());
    }

    @Test
    public void userPhoneNumberTakesDashesAndMayBeLeftOut() {
        // Eleven digits are split 3-4-4 with dashes.
        assertEquals("010-1234-5678", new UserInfo.UserInfoBuilder("u").setPhoneNumber("01012345678").build().getPhoneNumberDash());
        // With no phone number set, the dashed form is null rather than an empty string.
        assertNull(new UserInfo.UserInfoBuilder("u").build().getPhoneNumberDash());
    }

    private void assertMessage(TextView check, int message) {
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals(app.getString(message), check.getText().toString());
    }

    /** The WebView offerwall with the JS bridge its page calls, and what the bridge does for a CPI ad. */
    private PointClickOfferwallWebViewActivity.JsBridge openWebOfferwall(String user) throws Exception {
        PointClickAd.init(KEY, user);
        // The button template selects the WebView offerwall; the green template shows up below as
        // point_color=green.
        PointClickAd.showOfferwall(host, "포인트", BUTTON_TEMPLATE.OFFERWALL_BTN_GRREN);
        PointClickOfferwallWebViewActivity web = Robolectric.buildActivity(PointClickOfferwallWebViewActivity.class,
                started(host, PointClickOfferwallWebViewActivity.class)).setup().get();
        // The page URL carries the placement, the user and the button color.
        assertEquals("http://localhost:18080/v2/front?placement_uid=" + KEY + "&picker_uid=" + user + "&point_color=green",
                shadowOf(web.webView).getLastLoadedUrl());
        // The bridge the page calls is registered on the WebView under the name Android.
        return (PointClickOfferwallWebViewActivity.JsBridge) shadowOf(web.webView).getJavascriptInterface("Android");
    }

    @Test
    public void webViewOfferwallLoadsItsPageAndTheBridgeConfirmsAnInstalledApp() throws Exception {
        PointClickOfferwallWebViewActivity.JsBridge bridge = openWebOfferwall("web-user");
        String page = get("/v2/front?placement_uid=" + KEY + "&picker_uid=web-user&point_color=green");
        // The page served to the WebView calls these two bridge methods.
        assertTrue(page.contains("Android.getSdkInfo()") && page.contains("Android.checkAppInstall(pkg, type, key)"));
        JsonObject info = JsonParser.parseString(bridge.getSdkInfo()).getAsJsonObject();
        // getSdkInfo answers JSON with the user passed to init and the title passed to
        // showOfferwall.
        assertEquals("web-user 포인트", info.get("picker_uid").getAsString() + " " + info.get("title").getAsString());

        bridge.checkAppInstall("com.example.golfscore", "CPI", "pc1001"); // not installed yet: remembered
        // The app is not installed yet, so its package is recorded locally to be confirmed later.
        assertTrue(Common.database.existsPackage("com.example.golfscore"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.golfscore";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Installing through the package manager's shadow makes the next check find the app.
        shadowOf(app.getPackageManager()).installPackage(installed);
        bridge.checkAppInstall("com.example.golfscore", "CPI", "pc1001"); // installed: the join is confirmed
        // The record is deleted once the server has confirmed the join.
        await(() -> !Common.database.existsPackage("com.example.golfscore"));
        assertEquals("REWARD", joins("web-user").get("pc1001").get("reward_status").getAsString());
    }

    @Test
    public void webViewRefusesAPageWithABrokenCertificate() throws Exception {
        openWebOfferwall("web-ssl-user");
        // The opened web offerwall activity, as the SDK stores it in Common.
        PointClickOfferwallWebViewActivity web = Common.webViewActivity;
        java.util.List<String> answers = new java.util.ArrayList<>();
        // Called directly with a handler that records its answers; the SslError argument is null.
        shadowOf(web.webView).getWebViewClient().onReceivedSslError(web.webView, new android.webkit.SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        }, null);
        // The alert's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the positive button, the handler was only cancelled and never told to
        // proceed.
        assertEquals(java.util.List.of("cancel"), answers);
    }

    @Test
    public void webViewConfirmDismissedWithBackCancelsAndPopupsOrUnknownLinksDoNotCrash() throws Exception {
        PointClickOfferwallWebViewActivity.JsBridge bridge = openWebOfferwall("web-page-user");
        PointClickOfferwallWebViewActivity web = Common.webViewActivity;
        android.webkit.WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        // A new WebView with progress reported, as a window.open popup would bring before it has a
        // URL.
        chrome.onProgressChanged(new android.webkit.WebView(web), 10); // a window.open popup with no URL yet
        // A JsResult whose receiver does nothing; the shadow records whether it was confirmed or
        // cancelled.
        android.webkit.JsResult answer = new android.webkit.JsResult(r -> { });
        chrome.onJsConfirm(web.webView, web.loadedUrl, "참여하시겠습니까?", answer);
        // Cancelling the alert is what the back key does.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back key
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(answer).wasCancelled());
        // From here an activity start that no installed app can take throws, as on a device.
        shadowOf(web.getApplication()).checkActivities(true);
        bridge.open("golfscore://course/1"); // no installed app opens it
        // The unknown scheme neither throws nor closes the offerwall.
        assertFalse(web.isFinishing());
    }

    @Test
    public void packageReceiverConfirmsARecordedInstallAndForgetsARemoval() throws Exception {
        agree();
        // Only openOfferwall registers the package receiver; the web offerwall below does not.
        openOfferwall(KEY, "receiver-user"); // registers the receiver as the host does
        PointClickOfferwallWebViewActivity.JsBridge bridge = openWebOfferwall("receiver-user");
        bridge.checkAppInstall("com.example.golfscore", "CPI", "pc1001");
        // Two packages recorded, both not installed yet.
        bridge.checkAppInstall("com.example.puttinggame", "CPE", "pc1002");
        // The package scheme of the URI matches the receiver's filter.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.golfscore")));
        await(() -> joins("receiver-user").containsKey("pc1001"));
        assertEquals("REWARD", joins("receiver-user").get("pc1001").get("reward_status").getAsString());
        await(() -> !Common.database.existsPackage("com.example.golfscore"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.puttinggame"))
                .putExtra(Intent.EXTRA_REPLACING, true)); // an update keeps the record
        shadowOf(Looper.getMainLooper()).idle();
        // The record for the updated package is still there.
        assertTrue(Common.database.existsPackage("com.example.puttinggame"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.puttinggame")));
        shadowOf(Looper.getMainLooper()).idle();
        // A plain removal deletes the record.
        assertFalse(Common.database.existsPackage("com.example.puttinggame"));
    }

    @Test
    public void floatingCpcPanelShowsACpcAdCountsTheViewAndJoins() throws Exception {
        PointClickAd.init(KEY, "cpc-user");
        PointClickAd.showFloatingCPC(host, "포인트");
        FloatingCpcActivity panel = Robolectric.buildActivity(FloatingCpcActivity.class,
                started(host, FloatingCpcActivity.class)).setup().get();
        // Starts false; compareAndSet(false, ...) can only turn it true, so one change off the
        // main thread keeps it true.
        AtomicBoolean offMain = new AtomicBoolean();
        panel.slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View v, SlidingUpPanelLayout.PanelState from, SlidingUpPanelLayout.PanelState to) {
                offMain.compareAndSet(false, Looper.myLooper() != Looper.getMainLooper());
            }
        });
        // adKey is set once the panel has chosen its CPC ad from the server's list.
        await(() -> panel.adKey != null);
        // pc1005 is the CPC ad that has a list image.
        assertEquals("pc1005", panel.adKey); // the only CPC ad with a list image
        assertEquals("+ 10 P 받기", panel.pointButton.getText().toString());
        // The server records each view as the ad key and user joined by a space.
        await(() -> OfferwallAdServer.viewHits.contains("pc1005 cpc-user"));

        panel.pointButton.performClick();
        // The point button opens the ad's landing page.
        assertEquals("http://localhost:18080/v2/landing?ad_key=pc1005",
                started(panel, i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        panel.offerwallButton.performClick();
        assertEquals(BUTTON_TEMPLATE.OFFERWALL_BTN_PRIMARY,
                started(panel, PointClickOfferwallWebViewActivity.class).getIntExtra("btn_template", -1));
        // Opening the offerwall folds the panel away and finishes it.
        await(panel::isFinishing); // the panel folds away and closes
        assertFalse(offMain.get()); // and its state changed on the main thread only
    }
}
