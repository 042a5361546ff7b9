/*
 * Opens ArchiveSearchActivity with a query and the single title in DAILY, waits for its
 * RecyclerView of hits, and checks the results. The checks cover hit counts, paging on scroll,
 * recovery from a failed page, overlapping queries answered out of order, the sign-in route for a
 * hit, the date range from the titles and the picked dates. search builds the screen through a
 * controller kept in mController, so a later step can recreate it or reach its views. listOf polls
 * until rows are laid out. Paging is driven by scrolling far past the end. Background work is
 * either polled for, or caught as AsyncTask runnables in a list and run by hand in a chosen order.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.ScreenTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ArchiveSearchActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The titles extra as customer/number strings; every test searches this one daily title.
     */
    private static final String[] DAILY = {"velrotor/1"};

    /**
     * Kept so a test can recreate the activity or read its views after search returns.
     */
    private ActivityController<ArchiveSearchActivity> mController;

    private RecyclerView search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchiveSearchActivity.class)
                .putExtra(ArchiveSearchActivity.QUERY, query)
                .putExtra(ArchiveSearchActivity.TITLES, DAILY);
        mController = Robolectric.buildActivity(ArchiveSearchActivity.class, intent).setup();
        return listOf(mController.get());
    }

    private static RecyclerView listOf(ArchiveSearchActivity activity) {
        RecyclerView list = activity.findViewById(R.id.archive_recycler_view);
        // Waits for an adapter and at least one laid-out child, so callers can click children at
        // once.
        ScreenTestSupport.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void searchListsTheArticlesHoldingTheWords() {
        assertEquals(5, search("harbour").getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        search("the"); // all 13 articles of the daily, 10 a page
        RecyclerView list = listOf(mController.recreate().get()); // a rotation keeps the hits and the paging
        // Before any scrolling, only the first page of 10 hits is in the adapter.
        assertEquals(10, list.getAdapter().getItemCount());

        // A scroll of 100000 pixels passes the end of any page, which triggers the load of the
        // next page.
        list.scrollBy(0, 100_000);
        ScreenTestSupport.await(() -> list.getAdapter().getItemCount() > 11); // the 3 hits of page two
        list.scrollBy(0, 100_000); // the end: the loading row goes

        // 10 hits from page one plus 3 from page two give exactly 13 rows, with no loading row
        // left.
        assertEquals(13, list.getAdapter().getItemCount());
        // Position 12, the last hit, comes from page two; its holder may exist only after another
        // layout pass.
        ScreenTestSupport.await(() -> list.findViewHolderForAdapterPosition(12) != null);
        list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.archive_search_cardview).performClick();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        ScreenTestSupport.await(() -> application.peekNextStartedActivity() != null);
        assertEquals("the", ((SearchResultSet) application.getNextStartedActivity()
                .getSerializableExtra("com.velrotor.reader.search_result_set")).getQuery()); // a hit of page two keeps the words
    }

    @Test
    public void aFailedPageIsAskedForAgainAndALatePageOfAnEarlierQueryIsDropped() {
        RecyclerView list = search("the");
        ServerRule.pointAppAt("http://127.0.0.1:1"); // no server: page two fails
        list.scrollBy(0, 100_000);
        // The failure shows as a dialog; waiting for it ensures the failed request is over before
        // the server URL is restored.
        ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        ServerRule.pointAppAt(server.getUrl());
        // Scrolling up and then down again crosses the end once more, which is what makes the
        // screen ask for the page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100_000); // the next scroll asks again
        ScreenTestSupport.await(() -> list.getAdapter().getItemCount() > 11);

        // A fresh screen for the race part, so the retried page above plays no role.
        RecyclerView hits = search("the");
        List<Runnable> tasks = new ArrayList<>();
        // From here, AsyncTasks queue their work in tasks instead of running it. Index 0 is then
        // page two of "the" and index 1 the "harbour" search, and the test runs them in reverse.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            hits.scrollBy(0, 100_000); // page two of "the" waits
            ((SearchView) mController.get().findViewById(R.id.archive_search_view)).setQuery("harbour", true);
            tasks.get(1).run(); // "harbour" answers first
            shadowOf(Looper.getMainLooper()).idle();
            tasks.get(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            // Five is harbour's hit count; the stale page two of "the", run last, must neither be
            // appended nor replace it.
            assertEquals(5, hits.getAdapter().getItemCount());
        } finally {
            // Restores the default executor even when the test fails, so other tests run tasks
            // normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void aHitOfAnIssueNotDownloadedMeetsTheSignInCheck() {
        RecyclerView list = search("harbour");
        // The first harbour hit is in catalog 1004, which this test has not downloaded, so the
        // click leads to LoginBuyActivity carrying that issue.
        list.getChildAt(0).findViewById(R.id.archive_search_cardview).performClick();

        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        ScreenTestSupport.await(() -> application.peekNextStartedActivity() != null);
        Intent login = application.getNextStartedActivity();
        assertEquals(LoginBuyActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1004, ((ProvisionalKt.ProvisionalItem) login.getSerializableExtra(LoginBuyActivity.EXTRA_PROVISIONAL)).getCatalog());
    }

    @Test
    public void dateIntervalRunsFromTheFirstToTheLastIssue() {
        // doInBackground is called directly on the test thread, so no executor or looper is
        // involved.
        Pair<String, String> dates = new ArchiveSearchActivity.GetDatesFromTitles(DAILY).doInBackground();

        // Dates are computed in Copenhagen time; the expected range runs from five days before
        // today there to today.
        LocalDate today = LocalDate.now(ZoneId.of("Europe/Copenhagen"));
        assertEquals(today.minusDays(5).toString(), dates.first);
        assertEquals(today.toString(), dates.second);
    }

    @Test
    public void pickedDatesAreTheDaysShownOnADeviceOutsideCopenhagen() {
        // Switching the device zone to UTC lets the device's day differ from the Copenhagen day;
        // the finally block restores the old zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchiveSearchActivity.class)
                    .putExtra(ArchiveSearchActivity.TITLES, DAILY);
            ArchiveSearchActivity activity = Robolectric.buildActivity(ArchiveSearchActivity.class, intent).setup().get();
            activity.findViewById(R.id.archive_search_calendar_button).performClick();
            TextView from = activity.findViewById(R.id.archive_date_from);
            // The spinner going away marks the end of the date-range load, after which the fields
            // and their pickers can be used.
            ScreenTestSupport.await(() -> activity.findViewById(R.id.archive_search_popup_spinner).getVisibility() == View.GONE);

            // The first issue's day as the end, then as the start: both ends of the range may be that day.
            LocalDate first = LocalDate.now(ZoneId.of("Europe/Copenhagen")).minusDays(5);
            pick(activity.findViewById(R.id.archive_date_to), first);
            pick(from, first);

            // The fields show two-digit day and month with dots, then the four-digit year, e.g.
            // day 7 of month 3 starts as 07.03.
            String shown = first.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
            assertEquals(shown, from.getText().toString());
            assertEquals(shown, ((TextView) activity.findViewById(R.id.archive_date_to)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Opens the field's DatePickerDialog, sets the day and confirms; the month is zero-based, so
     * March is 2. Idling the main looper lets the confirm handling update the field before the
     * caller reads it.
     */
    private static void pick(TextView field, LocalDate day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
