/*
 * Tests the score screens against the stub server under Robolectric, on a fixed 360x720 dp xhdpi
 * screen. Each test takes a fresh user id and seeds cards by posting their JSON straight to the
 * server's edit endpoint. It then opens ActivityScoreList through the controller kept in ctrl and
 * drives taps, swipes and dialogs. Results are checked on the views and against the cards read
 * back from the server page by page. Server replies arrive off the main thread, so waitFor polls
 * with a timeout while stepping the paused main looper, and most taps are followed by idle() so
 * the rows and dialogs they cause exist before they are read.
 */
package co.draleria.apps.voya.Activity.Score;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreAdd;
import co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreDetail;
import co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreEdit;
import co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreSelectCourse;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.TestServer;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The score screens against the stub server: list, search, detail, edit, course choice, add and remove. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreCardsTest {
    /**
     * Set per test; both the screen, through LocalSettings, and serverCards use it.
     */
    private String user;
    /**
     * Set by openList and used by tests that pause, resume or recreate the screen.
     */
    private ActivityController<ActivityScoreList> ctrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for every test in the class; the per-test user id keeps their cards apart.
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestServer.resetSingletons();
        user = "golfer" + System.nanoTime(); // the server keeps every user's cards while it runs
        // The screen reads this id when it asks the server for the list.
        LocalSettings.getInstance(RuntimeEnvironment.getApplication()).setUserID(user);
    }

    // ---------------------------------------------------------------------------------- jobs

    @Test
    public void listIsPagedAsItScrollsNewestFirst() throws Exception {
        // Twelve cards saved in shuffled order. Each title uses the day, and the date is one day
        // later, so "Club 10" plays on 2024-06-11.
        for (int day : new int[]{5, 11, 0, 8, 2, 10, 7, 1, 4, 9, 3, 6})
            seed(card("Club " + day, String.format("2024-06-%02d 08:00:00", day + 1), "0A", null));
        ActivityScoreList a = openList(10); // page 1 holds the ten cards saved last
        // The last ten saved are days 0, 8, 2, 10, 7, 1, 4, 9, 3 and 6; the latest of them is day
        // 10, dated 06-11. Club 11, dated 06-12, was saved second, so it waits on page 2.
        assertEquals("2024-06-11 08:00:00", a.listScore.get(0).startTime);

        // Scrolling to the last row of page 1 makes the screen fetch page 2.
        a.rvScoreList.scrollToPosition(9);
        waitFor("page 2", () -> a.adapterScoreList.getItemCount() == 12);
        List<String> times = a.listScore.stream().map(c -> c.startTime).collect(Collectors.toList());
        List<String> newestFirst = new ArrayList<>(times);
        newestFirst.sort(Comparator.reverseOrder());
        // The yyyy-MM-dd HH:mm:ss text sorts alphabetically in time order, so a reverse string
        // sort gives newest first.
        assertEquals(newestFirst, times);
        a.rvScoreList.scrollToPosition(0);
        idle();
        assertEquals("Club 11", text(row(a, 0), R.id.tvTitleCourse));
        assertEquals("2024-06-12 08:00:00", text(row(a, 0), R.id.tvPlayDate));
        // Only the front half is set, so 9 holes each one over a par of 36 give 45.
        assertEquals("45", text(row(a, 0), R.id.btShowDetail));
        TestServer.screenshot(a.getWindow().getDecorView(), "score_list");
    }

    @Test
    public void searchFiltersByCourseTitle() throws Exception {
        seed(card("Lake Hills", "2024-05-01 09:00:00", "0A", null));
        seed(card("Pine Valley", "2024-05-02 09:00:00", "0A", null));
        seed(card("Lakeside", "2024-05-03 09:00:00", "0A", null));
        ActivityScoreList a = openList(3);
        // "LAKE" matches "Lake Hills" and "Lakeside" but not "Pine Valley", so the filter ignores
        // case and matches part of the title; the newest match is listed first.
        a.searchView.setQuery("LAKE", false);
        waitFor("filter", () -> a.adapterScoreList.getItemCount() == 2);
        assertEquals("Lakeside", text(row(a, 0), R.id.tvTitleCourse));
        a.searchView.setQuery("nowhere", false);
        waitFor("no result", () -> a.adapterScoreList.getItemCount() == 0);
        // An empty search result shows the search notice in notificationBG, not the no-scores one.
        assertEquals(a.getString(R.string.course_list_bg_no_search_result_title), text(a.notificationBG, R.id.tvTitle));
    }

    @Test
    public void swipeAndConfirmRemovesTheCardFromServerAndList() throws Exception {
        seed(card("Keep", "2024-04-01 08:00:00", "0A", null));
        seed(card("Remove", "2024-04-02 08:00:00", "0A", null));
        ActivityScoreList a = openList(2);
        View item = row(a, 0);
        swipeLeft(a.rvScoreList, item);
        // The row stops open at 80 dp; at xhdpi, density 2, that is 160 px of scroll.
        assertEquals(Math.round(80 * a.getResources().getDisplayMetrics().density), item.getScrollX());

        item.findViewById(R.id.btDeleteData).performClick();
        idle();
        DialogNotification confirm = notification(a);
        // Row 0 is the newest card, "Remove", and the question names its start time.
        assertTrue(text(confirm.getDialog(), R.id.tvBody).contains("2024-04-02 08:00:00"));
        confirm.getDialog().findViewById(R.id.btAccept).performClick();
        waitFor("row removed", () -> a.adapterScoreList.getItemCount() == 1);
        assertEquals("Keep", text(row(a, 0), R.id.tvTitleCourse));
        // Only "Keep" is left on the server, checked apart from the list.
        assertEquals(Arrays.asList("Keep"), titles(serverCards()));

        a.searchView.setQuery("Remove", false); // the removed card is gone from the search too
        // The wait is on the notice text, since the item count alone cannot tell the search
        // finished.
        waitFor("no result", () -> a.getString(R.string.course_list_bg_no_search_result_title).equals(text(a.notificationBG, R.id.tvTitle)));
        assertEquals(0, a.adapterScoreList.getItemCount());
        a.searchView.setQuery("", false);
        waitFor("search cleared", () -> a.adapterScoreList.getItemCount() == 1);
        assertEquals("Keep", text(row(a, 0), R.id.tvTitleCourse));

        swipeLeft(a.rvScoreList, row(a, 0)); // removing the last card leaves the list's own no-scores text
        row(a, 0).findViewById(R.id.btDeleteData).performClick();
        idle();
        notification(a).getDialog().findViewById(R.id.btAccept).performClick();
        waitFor("last row removed", () -> a.adapterScoreList.getItemCount() == 0);
        // An empty list without a search shows the no-scores text instead of the search notice.
        assertEquals(a.getString(R.string.score_list_bg_no_scores_title), text(a.notificationBG, R.id.tvTitle));
        assertTrue(serverCards().isEmpty());
    }

    @Test
    public void aRowSwipedWhileAnotherSlidesBackKeepsItsOwnOffset() throws Exception {
        seed(card("One", "2024-04-01 08:00:00", "0A", null));
        seed(card("Two", "2024-04-02 08:00:00", "0A", null));
        ActivityScoreList a = openList(2);
        View first = row(a, 0), second = row(a, 1);
        swipeLeft(a.rvScoreList, first);
        drag(a.rvScoreList, first, 60); // pushed part way closed and let go: it slides back from there
        drag(a.rvScoreList, second, -60); // meanwhile the next row is pulled part way open and let go
        // Dragging 60 px left opens the second row by about 60 px; the 20 px tolerance allows for
        // touch slop, and a value near the first row's offset would fail.
        assertEquals(60, second.getScrollX(), 20);
    }

    /** Drags the row sideways by touch and lets go, drawing the list after each step; its animation is not run. */
    private static void drag(RecyclerView list, View item, int by) {
        // ItemTouchHelper applies the moves as the list is drawn, so each step draws into this
        // off-screen bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // Touches start mid-width, at the row's vertical centre.
        float x = list.getWidth() * 0.5f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            // Six steps of by/6 each, 10 ms apart: by = 60 moves 10 px per step.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + by * i / 6f, y, 0));
            list.draw(canvas);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x + by, y, 0));
        // The final draw applies the release position; no idle follows, so the settle animation
        // stays where it began.
        list.draw(canvas);
    }

    @Test
    public void removeAllEmptiesTheServerAndTheReloadedListSaysSo() throws Exception {
        for (int i = 1; i <= 3; i++) seed(card("Club " + i, "2024-03-0" + i + " 08:00:00", "0A", null));
        ActivityScoreList a = openList(3);
        // The remove-all button empties the user's cards on the server, which the wait below
        // checks directly.
        a.findViewById(R.id.btRemoveAll).performClick();
        waitFor("server emptied", () -> serverCards().isEmpty());

        // Pausing and resuming makes the screen load the list again from the server.
        ctrl.pause().resume();
        waitFor("no-scores notice", () -> a.getString(R.string.score_list_bg_no_scores_title).equals(text(a.notificationBG, R.id.tvTitle)));
        assertEquals(0, a.adapterScoreList.getItemCount());
    }

    @Test
    public void detailOpensFromTheListAndItsEditsAreSavedAndReloaded() throws Exception {
        seed(card("Stub Valley", "2024-06-01 07:10:00", "0A", "1A"));
        ActivityScoreList a = openList(1);
        Dialog detail = openDetail(a);
        assertEquals("Stub Valley", text(detail, R.id.tvGcTitle));
        assertEquals("2024-06-01 07:10:00", text(detail, R.id.tvStartTime));
        // Both halves are set: 45 + 45 = 90, which is 18 over a par of 72.
        assertEquals("90", text(detail, R.id.tvSelectedTotalScore));
        assertEquals("(+18)", text(detail, R.id.tvSelectedNormalizeScore));

        // In the back half, index 2 is the third hole.
        Dialog edit = openEdit(a, detail, R.id.scoresBack, 2); // hole 3, par 3: 2 shots + 2 putts
        edit.findViewById(R.id.btScoreShotMinus).performClick();
        edit.findViewById(R.id.btScorePuttMinus).performClick();
        edit.findViewById(R.id.btDismiss).performClick();
        idle();
        // One shot and one putt fewer take 90 to 88.
        assertEquals("88", text(detail, R.id.tvSelectedTotalScore));
        // Hole 3 now has 1 shot and 1 putt, shown as 2.
        assertEquals("2", text(holeCell(detail, R.id.scoresBack, 2), R.id.tvScore));
        // The back half's card key is "1A", and the saved shot count there is now 1.
        waitFor("saved", () -> serverCards().get(0).courseScores.get("1A").holeScores.get(2).shot == 1);
        TestServer.screenshot(detail.getWindow().getDecorView(), "score_detail");

        detail.findViewById(R.id.tvTitle).performClick(); // the title closes the detail
        ctrl.pause().resume();
        waitFor("reloaded", () -> a.adapterScoreList.getItemCount() == 1);
        idle();
        // After the reload the row's total shows the saved 88.
        assertEquals("88", text(row(a, 0), R.id.btShowDetail));
    }

    @Test
    public void editClosedWithTheBackKeyIsRedrawnAndSavedToo() throws Exception {
        seed(card("Stub Valley", "2024-06-01 07:10:00", "0A", null));
        ActivityScoreList a = openList(1);
        Dialog detail = openDetail(a);
        Dialog edit = openEdit(a, detail, R.id.scoresFront, 0); // hole 1, par 4: 3 shots + 2 putts
        edit.findViewById(R.id.btScoreShotPlus).performClick();
        // The back key closes the edit just as the dismiss button does.
        edit.onBackPressed();
        idle();
        // One more shot on the front half's only set half: 45 + 1 = 46.
        assertEquals("46", text(detail, R.id.tvSelectedTotalScore));
        waitFor("saved", () -> serverCards().get(0).courseScores.get("0A").holeScores.get(0).shot == 4);
    }

    @Test
    public void detailKeepsItsCardWhenTheScreenIsRecreatedAndTheDialogsThatCannotAreClosed() throws Exception {
        seed(card("Stub Valley", "2024-06-01 07:10:00", "0A", null));
        ActivityScoreList a = openList(1);
        Dialog detail = openDetail(a);
        openEdit(a, detail, R.id.scoresFront, 0);
        openCourseChoice(a, detail.findViewById(R.id.scoresBack));
        // A new add dialog is shown directly so three dialogs sit over the detail.
        new DialogScoreAdd(card("Stub Valley", "2024-06-02 07:10:00", "0A", null), false, null).show(a);
        idle();
        // recreate() destroys and rebuilds the activity as a rotation does.
        ctrl.recreate(); // e.g. a rotation
        idle();
        androidx.fragment.app.FragmentManager fm = ctrl.get().getSupportFragmentManager();
        assertEquals("Stub Valley", text(((DialogFragment) fm.findFragmentByTag(DialogScoreDetail.TAG)).getDialog(), R.id.tvGcTitle));
        // The restored detail still holds the same card, whose front half totals 45.
        assertEquals("45", text(((DialogFragment) fm.findFragmentByTag(DialogScoreDetail.TAG)).getDialog(), R.id.tvSelectedTotalScore));
        assertNull(fm.findFragmentByTag(DialogScoreEdit.TAG));
        assertNull(fm.findFragmentByTag(DialogScoreSelectCourse.TAG));
        assertNull(fm.findFragmentByTag(DialogScoreAdd.TAG));
    }

    @Test
    public void editKeepsShotsAndPuttsWithinZeroToThirty() throws Exception {
        seed(card("Stub Valley", "2024-06-01 07:10:00", "0A", null));
        ActivityScoreList a = openList(1);
        Dialog edit = openEdit(a, openDetail(a), R.id.scoresFront, 0); // hole 1, par 4: 3 shots + 2 putts
        // Hole 1 starts at 3 shots, so five taps stop at 0; 2 putts plus 35 taps would be 37 but
        // stop at 30.
        for (int i = 0; i < 5; i++) edit.findViewById(R.id.btScoreShotMinus).performClick();
        for (int i = 0; i < 35; i++) edit.findViewById(R.id.btScorePuttPlus).performClick();
        assertEquals("0", text(edit, R.id.tvScoreShotCount));
        assertEquals("30", text(edit, R.id.tvScorePuttCount));
        edit.findViewById(R.id.btDismiss).performClick();
        waitFor("saved", () -> serverCards().get(0).courseScores.get("0A").holeScores.get(0).putt == 30);
        // The lower bound is saved too: 0 shots.
        assertEquals(0, serverCards().get(0).courseScores.get("0A").holeScores.get(0).shot);
    }

    @Test
    public void courseChoiceSetsAHalfToACourseTypeOrIgnoresIt() throws Exception {
        seed(card("Stub Valley", "2024-06-01 07:10:00", "0A", null));
        ActivityScoreList a = openList(1);
        Dialog detail = openDetail(a);
        View back = detail.findViewById(R.id.scoresBack);
        // A back half of null shows the ignore text and hides its hole scores.
        assertEquals(a.getString(R.string.score_course_select_ignore), text(back, R.id.tvCourseTitle));
        assertEquals(View.GONE, back.findViewById(R.id.layoutHoleScores).getVisibility());

        RecyclerView choices = openCourseChoice(a, back);
        // Row 0 is the ignore choice and starts selected because the half has none; row 1 is
        // course type "A".
        assertTrue(choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvBody).isSelected());
        assertEquals("A", text(choices.findViewHolderForAdapterPosition(1).itemView, R.id.tvBody));
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        dismissCourseChoice(a);
        assertEquals("A", text(back, R.id.tvCourseTitle));
        assertEquals(View.VISIBLE, back.findViewById(R.id.layoutHoleScores).getVisibility());
        // Choosing "A" brings the back half into the total: 45 + 45 = 90.
        assertEquals("90", text(detail, R.id.tvSelectedTotalScore));
        // The back slot of the card on the server now reads "1A".
        waitFor("back half saved", () -> "1A".equals(serverCards().get(0).selectedCourseTitles[1]));

        openCourseChoice(a, back).findViewHolderForAdapterPosition(0).itemView.performClick();
        dismissCourseChoice(a);
        // Choosing ignore drops the back half again, and its slot is saved as an empty string.
        assertEquals("45", text(detail, R.id.tvSelectedTotalScore));
        waitFor("back half ignored", () -> "".equals(serverCards().get(0).selectedCourseTitles[1]));

        openCourseChoice(a, back).findViewHolderForAdapterPosition(1).itemView.performClick();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogScoreSelectCourse.TAG)).getDialog().onBackPressed();
        idle(); // the back key closes it like its button: redrawn and saved
        assertEquals("90", text(detail, R.id.tvSelectedTotalScore));
        waitFor("back half saved again", () -> "1A".equals(serverCards().get(0).selectedCourseTitles[1]));
    }

    @Test
    public void addDialogSavesANewCardAtThePickedDateAndTimeThatTheListThenHolds() throws Exception {
        ActivityScoreList a = openList(0);
        ScoreCard card = new ScoreCard(a, course81()); // as the home screen's test button makes it
        AtomicReference<Boolean> added = new AtomicReference<>();
        // With true the dialog shows the overwrite notice at once and asks to confirm on add; the
        // false case in the next test does neither. The callback records what it is given.
        new DialogScoreAdd(card, true, added::set).show(a);
        idle();
        DialogScoreAdd add = (DialogScoreAdd) a.getSupportFragmentManager().findFragmentByTag(DialogScoreAdd.TAG);
        Dialog dialog = add.getDialog();
        assertEquals(course81().title, text(dialog, R.id.tvGcTitle));
        assertEquals(a.getString(R.string.simple_notification_score_overwritten), text(simpleNotification(a), R.id.tvBody));

        dialog.findViewById(R.id.tvPlayDate).performClick();
        // ShadowDialog.getLatestDialog returns the picker just opened by the tap.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2024, Calendar.MAY, 4);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.findViewById(R.id.tvPlayTime).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(13, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2024.05.04", text(dialog, R.id.tvPlayDate));
        // 13:05 is shown on a 12-hour clock as the PM word and "1:05".
        assertEquals(a.getString(R.string.score_add_pm) + " 1:05", text(dialog, R.id.tvPlayTime));
        // The pickers set no seconds, so only the date, hour and minute are checked.
        assertTrue(card.startTime, card.startTime.startsWith("2024-05-04 13:05:"));

        dialog.findViewById(R.id.tvAddScore).performClick(); // asks to confirm the overwrite
        idle();
        notification(a).getDialog().findViewById(R.id.btAccept).performClick();
        idle();
        // After the confirmation the callback receives TRUE.
        assertEquals(Boolean.TRUE, added.get());
        // The dialog is either being removed or already has no Dialog, so both count as closed.
        assertTrue(add.isRemoving() || add.getDialog() == null);

        ctrl.pause().resume();
        // The reloaded list must hold the new card of course 81 at the picked time.
        waitFor("listed", () -> a.listScore.stream().anyMatch(c -> c.gcID == 81 && c.startTime.equals(card.startTime)));
    }

    @Test
    public void addDialogOfANewCardClosesWithoutTheOverwriteQuestion() throws Exception {
        ActivityScoreList a = openList(0);
        AtomicReference<Boolean> added = new AtomicReference<>();
        new DialogScoreAdd(new ScoreCard(a, course81()), false, added::set).show(a);
        idle();
        DialogScoreAdd add = (DialogScoreAdd) a.getSupportFragmentManager().findFragmentByTag(DialogScoreAdd.TAG);
        add.getDialog().findViewById(R.id.tvAddScore).performClick();
        idle();
        assertNull(notification(a));
        // Without the overwrite flag the callback receives FALSE.
        assertEquals(Boolean.FALSE, added.get());
        assertTrue(add.isRemoving() || add.getDialog() == null);
    }

    @Test
    public void startTimeRoundTripsThroughTheServerAndOrdersTheList() throws Exception {
        Date played = new GregorianCalendar(2024, Calendar.MARCH, 2, 14, 5, 30).getTime();
        ScoreCard timed = card("Timed", "0", "0A", null);
        timed.setStartTime(played);
        ScoreCard untimed = card("Untimed", "0", "0A", null); // a start time that is no date reads as the epoch
        // REST.editScore sends asynchronously, hence the wait for both cards below.
        REST.editScore(RuntimeEnvironment.getApplication(), untimed, null);
        REST.editScore(RuntimeEnvironment.getApplication(), timed, null);
        waitFor("saved", () -> serverCards().size() == 2);

        ActivityScoreList a = openList(2);
        assertEquals(Arrays.asList("Timed", "Untimed"), titles(a.listScore));
        // The start time comes back as yyyy-MM-dd HH:mm:ss text, seconds included, and parses back
        // to the same Date.
        assertEquals("2024-03-02 14:05:30", a.listScore.get(0).startTime);
        assertEquals(played, a.listScore.get(0).getStartTime());
        // Untimed's "0" reads back as the epoch and sorts last.
        assertEquals(new Date(0), a.listScore.get(1).getStartTime());
    }

    // ------------------------------------------------------------------------------- helpers

    /** A card of course 81 (one 9-hole type "A", par 36) with every hole of each half one over par. */
    private ScoreCard card(String title, String startTime, String front, String back) throws IOException {
        // A new Course is parsed on each call, so setting its title does not touch other cards.
        Course course = course81();
        course.title = title;
        ScoreCard card = new ScoreCard(RuntimeEnvironment.getApplication(), course);
        card.startTime = startTime;
        // Front and back course keys; a null back means that half is ignored.
        card.selectedCourseTitles = new String[]{front, back};
        for (ScoreCard.ScoreCourse half : card.courseScores.values())
            for (ScoreCard.ScoreHole hole : half.holeScores) { hole.shot = hole.par - 1; hole.putt = 2; }
        return card;
    }

    private static Course course81() throws IOException {
        // Read from a path relative to the working directory.
        return Course.fromJson(new String(Files.readAllBytes(Paths.get("stubs/data/courses/81/data.json")), UTF_8));
    }

    private static String url(int res) {
        // The base URL and the endpoint path both come from string resources.
        return RuntimeEnvironment.getApplication().getString(R.string.URL_HTTPBase) + RuntimeEnvironment.getApplication().getString(res);
    }

    private static String read(HttpURLConnection c) throws IOException {
        // Reading the body waits for the reply and completes the request; try-with-resources
        // closes the stream.
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), UTF_8); }
    }

    private void seed(ScoreCard card) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url(R.string.URL_Score_Edit)).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the JSON body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(card.toJson().getBytes(UTF_8));
        // Reading the reply makes seeding finish before the test goes on, unlike the asynchronous
        // REST calls.
        read(c);
    }

    /** Every card the server holds for the user, page by page. */
    private List<ScoreCard> serverCards() throws IOException {
        List<ScoreCard> all = new ArrayList<>();
        // Pages start at 1 and are fetched until one comes back as an empty array.
        for (int page = 1; ; page++) {
            String q = "?user_id=" + user + "&page=" + page;
            ScoreCard[] cards = new Gson().fromJson(read((HttpURLConnection) new URL(url(R.string.URL_Score_List) + q).openConnection()), ScoreCard[].class);
            if (cards.length == 0) return all;
            all.addAll(Arrays.asList(cards));
        }
    }

    private static List<String> titles(List<ScoreCard> cards) {
        return cards.stream().map(c -> c.gcTitle).collect(Collectors.toList());
    }

    private static void idle() {
        // 20 ms of looper time, enough to run posted work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time; when it passes, the assert fails with the awaited name.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            // The real sleep gives the server and HTTP threads time to answer while the main
            // looper is paused.
            Thread.sleep(20);
        }
        // The extra idle lets views lay out what arrived before callers read them.
        idle(); // lets the views lay out what arrived
    }

    private ActivityScoreList openList(int cards) throws Exception {
        ctrl = Robolectric.buildActivity(ActivityScoreList.class).setup();
        ActivityScoreList a = ctrl.get();
        // With no cards there are no rows to count, so the no-scores notice is the signal.
        if (cards == 0) waitFor("empty list", () -> a.getString(R.string.score_list_bg_no_scores_title).equals(text(a.notificationBG, R.id.tvTitle)));
        else waitFor("list of " + cards, () -> a.adapterScoreList.getItemCount() == cards);
        idle();
        return a;
    }

    private static View row(ActivityScoreList a, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // idle or wait first.
        return a.rvScoreList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // Dialogs go through TestServer.text; the overload is chosen by the argument type.
        return TestServer.text(dialog, id);
    }

    private static Dialog openDetail(ActivityScoreList a) {
        row(a, 0).findViewById(R.id.btShowDetail).performClick();
        idle();
        // Returns the Dialog inside the fragment that the tap opened.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogScoreDetail.TAG)).getDialog();
    }

    private static View holeCell(Dialog detail, int half, int hole) {
        // half picks the front or back panel; hole is the zero-based adapter position in it.
        RecyclerView holes = detail.findViewById(half).findViewById(R.id.rvHoleScores);
        return holes.findViewHolderForAdapterPosition(hole).itemView;
    }

    private static Dialog openEdit(ActivityScoreList a, Dialog detail, int half, int hole) {
        holeCell(detail, half, hole).performClick();
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogScoreEdit.TAG)).getDialog();
    }

    private static RecyclerView openCourseChoice(ActivityScoreList a, View half) {
        half.findViewById(R.id.tvCourseTitle).performClick();
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogScoreSelectCourse.TAG))
                .getDialog().findViewById(R.id.rvScorecardCourseList);
    }

    private static void dismissCourseChoice(ActivityScoreList a) {
        // The idle first lets the choice tap be handled before dismissing.
        idle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(DialogScoreSelectCourse.TAG))
                .getDialog().findViewById(R.id.btDismiss).performClick();
        idle();
    }

    /** The newest confirmation (not a simple notice) on screen. */
    private static DialogNotification notification(ActivityScoreList a) {
        DialogNotification found = null;
        // The loop keeps the last match, so the newest confirmation wins; DialogSimpleNotification
        // instances are skipped.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogNotification && !(f instanceof DialogSimpleNotification)) found = (DialogNotification) f;
        return found;
    }

    private static Dialog simpleNotification(ActivityScoreList a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogSimpleNotification) return ((DialogFragment) f).getDialog();
        // Fails the test at once when the notice is absent.
        throw new AssertionError("no simple notification");
    }

    /** Drags the row left by touch; ItemTouchHelper moves it while the list is drawn. */
    private static void swipeLeft(RecyclerView list, View item) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // Starts at 80% of the width and moves ten steps of 40 px, 400 px left in all, far enough
        // for the row to open fully.
        float x = list.getWidth() * 0.8f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
            list.draw(canvas);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        list.draw(canvas);
        // Unlike drag, this idles afterwards so the swipe settles at its open offset.
        idle();
    }
}
