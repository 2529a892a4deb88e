/*
 * Robolectric test of the nation list against the stub server. It waits for the rows the server
 * sends, checks the second row's names and thumbnail, taps its start button and reads the intent
 * that was started. It then follows the list banner from its view log, through a tap, to its click
 * log and the web dialog.
 */
package co.draleria.apps.voya.Activity.NationList;

import static co.draleria.apps.voya.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Activity.CourseList.ActivityCourseList;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.TestServer;
import co.draleria.apps.voya.View.AdView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NationListTest {
    private static StubServer server;

    @BeforeClass public static void up() throws Exception { server = TestServer.start(); }
    @AfterClass public static void down() { TestServer.stop(); }
    /**
     * Clearing the logs before each test means the waits below only match requests made by this
     * test.
     */
    @Before public void reset() throws Exception { TestServer.resetSingletons(); server.logs.clear(); }

    @Test
    public void nationsOpenTheirCourseListAndTheBannerLogsViewAndClick() {
        ActivityNationList activity = Robolectric.buildActivity(ActivityNationList.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvNationList);
        // The stub data gives two rows; the second is the one checked and tapped.
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("Vietnam", ((TextView) rv.getChildAt(1).findViewById(R.id.tvTitleNationEn)).getText().toString());
        assertEquals("베트남", ((TextView) rv.getChildAt(1).findViewById(R.id.tvTitleNationKr)).getText().toString());
        ImageView thumb = rv.getChildAt(1).findViewById(R.id.ivThumb);
        waitFor(() -> thumb.getDrawable() != null); // the nation thumbnail from URL_NationThumbnails

        rv.getChildAt(1).findViewById(R.id.btNationStart).performClick();
        // Robolectric records a started activity instead of opening it; this takes the intent the
        // start button sent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCourseList.class.getName(), next.getComponent().getClassName());
        // A default of 0 makes a missing NationID fail the check.
        assertEquals(84, next.getIntExtra("NationID", 0));
        assertEquals("베트남", next.getStringExtra("NationTitle"));

        // the list banner: its image, the view log, then a tap logs the click and opens the ad's link
        AdView adView = activity.findViewById(R.id.adView);
        waitFor(() -> server.logs.stream().anyMatch(l -> l.startsWith("banner_view {ad_id=3")));
        waitFor(() -> adView.getDrawable() != null);
        adView.performClick();
        waitFor(() -> server.logs.stream().anyMatch(l -> l.startsWith("banner_click {ad_id=3")));
        // The link is shown as a DialogWeb fragment found by its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(DialogWeb.TAG) != null);
    }
}
