/*
 * Robolectric tests of LibraryActivity covering the issue grid, delete mode, local search, and
 * pausing and resuming a queued download. Before each test, issues 2002 and 2003 are downloaded
 * and the library is opened. list then waits until a RecyclerView holds and lays out a given
 * number of items, and card finds a view inside one issue's card by its stable item id. Downloads
 * start through DownloadManager with an Executor that decides when the download body runs.
 * Runnable::run runs it at once on the calling thread, while a list's add holds it until the test
 * runs it.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.testutil.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/** The library of issues downloaded from the server stand-in: listing, deleting and local search. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * The pause test replaces this activity with one opened after its own queued download.
     */
    private LibraryActivity mLibrary;

    private static void download(int catalog) {
        // Running inline means the issue is already downloaded when this returns, which is why the
        // delete test can assume 2002 is ready.
        download(catalog, Runnable::run);
    }

    /** Starts the issue's download; the executor is the download thread it waits for. */
    private static void download(int catalog, Executor executor) {
        DownloadManager manager = new DownloadManager();
        // startDownload must accept the item, otherwise there is no download info for the next
        // line to start.
        assertTrue(manager.startDownload(new ProvisionalKt.ProvisionalItem("velrotor", catalog, 2L,
                "Velrotor Weekend", "", true, null, 1, Collections.emptyList(), null), true, true));
        manager.getDownloadInfo("velrotor", catalog).startDownloadIfReady(executor, null);
    }

    @Before
    public void openTheLibraryWithTwoIssues() {
        download(2002);
        download(2003);
        mLibrary = Robolectric.setupActivity(LibraryActivity.class);
    }

    private RecyclerView list(int id, int items) {
        // Both the adapter count and the laid-out child count must match, so the rows are bound
        // and on screen and not just known to the adapter.
        ScreenTestSupport.await(() -> {
            RecyclerView list = mLibrary.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == items
                    && list.getChildCount() == items;
        });
        // Looked up again, because the await lambda cannot return the view it found.
        return mLibrary.findViewById(id);
    }

    /** The card's view of the issue (a card is bound anew when its first page arrives). */
    private static View card(RecyclerView grid, int catalog, int id) {
        // The test assumes stable ids of catalog * 31 plus the hash of the publication name; for
        // 2001 that is 62031 plus the hash. Returns null while the card is unbound or off screen.
        RecyclerView.ViewHolder holder = grid.findViewHolderForItemId(catalog * 31 + "velrotor".hashCode());
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    private static int icon(RecyclerView grid, int catalog) {
        View button = card(grid, catalog, R.id.library_toggle_download);
        // Gives 0 for a missing card, so a polling comparison just fails and tries again instead
        // of throwing.
        return button == null ? 0 : shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the download's status, then lets the tap's own update land before reading the icon. */
    private static void awaitStatusAndIcon(RecyclerView grid, int status, int icon) throws InterruptedException {
        // A fresh DownloadManager is asked each time; the test relies on it seeing the same
        // download state as the one the tap changed.
        ScreenTestSupport.await(() -> new DownloadManager().getDownloadInfo("velrotor", 2001).mStatus == status);
        // Ten rounds of a 30 ms sleep followed by a main looper idle, about 300 ms in all, let
        // updates posted after the status change reach the card before its icon is read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(icon, icon(grid, 2001));
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void pauseAndResumeOfAQueuedDownloadShowItsStateAndTheIssueCompletes() throws InterruptedException {
        List<Runnable> queued = new ArrayList<>();
        // The download body for 2001 is held in the list and not run, so the issue stays in
        // progress and its card shows the pause icon.
        download(2001, queued::add);
        mLibrary = Robolectric.setupActivity(LibraryActivity.class);
        RecyclerView grid = list(R.id.library_recycler_view, 3);
        ScreenTestSupport.await(() -> icon(grid, 2001) == R.drawable.ic_pause_white_24dp);

        // The first tap pauses the download, and the card must then show the download icon.
        card(grid, 2001, R.id.library_toggle_download).performClick();
        awaitStatusAndIcon(grid, DownloadInfo.STATUS_PAUSED, R.drawable.ic_file_download_white_24dp);
        // The held download body runs only now, while the download is paused.
        queued.get(0).run();

        // The second tap resumes the download, which goes back to pending and shows the pause icon
        // again.
        card(grid, 2001, R.id.library_toggle_download).performClick();
        awaitStatusAndIcon(grid, DownloadInfo.STATUS_PENDING, R.drawable.ic_pause_white_24dp);
        // Robolectric records started services but does not run them, so the test builds the
        // recorded DownloadService and delivers its start command by hand.
        Robolectric.buildService(DownloadService.class, shadowOf(mLibrary.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Done once the issue's first page is ready and the card has hidden its progress
        // container.
        ScreenTestSupport.await(() -> DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2001).isCatalogReady("2001-1")
                && card(grid, 2001, R.id.library_download_progress_container).getVisibility() == View.GONE);
    }

    @Test
    public void listsBothIssuesAndDeletesTheSelectedOne() {
        RecyclerView grid = list(R.id.library_recycler_view, 2);
        // A long press on the first card's overlay enters delete mode with that card selected; the
        // later checks show it to be 2003.
        grid.getChildAt(0).findViewById(R.id.library_feedback_overlay).performLongClick();
        assertEquals(LibraryActivity.StateOfLibrary.DELETING, mLibrary.getStateOfLibrary());

        mLibrary.findViewById(R.id.library_delete_icon).performClick();
        ScreenTestSupport.await(() -> mLibrary.getStateOfLibrary() == LibraryActivity.StateOfLibrary.NORMAL
                && DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2003) == null);
        // One issue is left, and 2002 is still fully present.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2002).isCatalogReady("2002-1"));
    }

    @Test
    public void localSearchFindsAWordAndSaysWhenNothingMatches() {
        list(R.id.library_recycler_view, 2);
        SearchView search = mLibrary.findViewById(R.id.search_button_library);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The search view is expanded and its search button tapped before any query is typed.
        search.onActionViewExpanded();
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();

        search.setQuery("sourdough", false);
        // The test expects exactly one local hit for this word among the downloaded issues.
        RecyclerView hits = list(R.id.library_search_recycler_view, 1);
        // The empty-state layout stays hidden while there are hits.
        assertEquals(View.GONE, mLibrary.findViewById(R.id.search_empty_state_layout).getVisibility());

        search.setQuery("volcano", false);
        // The same results list is reused, and its count must drop to zero for a word that matches
        // nothing.
        ScreenTestSupport.await(() -> hits.getAdapter().getItemCount() == 0);
        TextView empty = mLibrary.findViewById(R.id.no_search_items_text);
        assertEquals(mLibrary.getString(R.string.search_no_results), empty.getText().toString());
    }

    @Test
    public void theSearchKeepsWorkingInANewViewAndEndsWhenLeftBeforeItsHits() {
        list(R.id.library_recycler_view, 2);
        SearchView search = mLibrary.findViewById(R.id.search_button_library);
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        FragmentManager fragments = mLibrary.getSupportFragmentManager();
        fragments.executePendingTransactions();
        Fragment searchFragment = fragments.findFragmentById(R.id.library_fragment_placeholder);
        // Detaching destroys the fragment's view but keeps the fragment. Reattaching gives it a
        // new view, and the query after that must still fill the new results list.
        fragments.beginTransaction().detach(searchFragment).commitNow(); // its view goes, the search stays
        fragments.beginTransaction().attach(searchFragment).commitNow();
        search.setQuery("sourdough", false);
        list(R.id.library_search_recycler_view, 1);

        search.setQuery("harbour", false);
        mLibrary.onBackPressed(); // before the hits arrive
        // Leaving must stop the pending search: the progress bar has to go away and the grid must
        // come back with both issues.
        ScreenTestSupport.await(() -> mLibrary.findViewById(R.id.library_progress_bar).getVisibility() == View.GONE);
        list(R.id.library_recycler_view, 2);
    }
}
