package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.testutil.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The library of issues downloaded from the server stand-in: listing, deleting and local search. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    private LibraryActivity mLibrary;

    private static void download(int catalog) {
        DownloadManager manager = new DownloadManager();
        assertTrue(manager.startDownload(new ProvisionalKt.ProvisionalItem("velrotor", catalog, 2L,
                "Velrotor Weekend", "", true, null, 1, Collections.emptyList(), null), true, true));
        manager.getDownloadInfo("velrotor", catalog).startDownloadIfReady(Runnable::run, null);
    }

    @Before
    public void openTheLibraryWithTwoIssues() {
        download(2002);
        download(2003);
        mLibrary = Robolectric.setupActivity(LibraryActivity.class);
    }

    private RecyclerView list(int id, int items) {
        ScreenTestSupport.await(() -> {
            RecyclerView list = mLibrary.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == items
                    && list.getChildCount() == items;
        });
        return mLibrary.findViewById(id);
    }

    @Test
    public void listsBothIssuesAndDeletesTheSelectedOne() {
        RecyclerView grid = list(R.id.library_recycler_view, 2);
        grid.getChildAt(0).findViewById(R.id.library_feedback_overlay).performLongClick();
        assertEquals(LibraryActivity.StateOfLibrary.DELETING, mLibrary.getStateOfLibrary());

        mLibrary.findViewById(R.id.library_delete_icon).performClick();
        ScreenTestSupport.await(() -> mLibrary.getStateOfLibrary() == LibraryActivity.StateOfLibrary.NORMAL
                && DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2003) == null);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2002).isCatalogReady("2002-1"));
    }

    @Test
    public void localSearchFindsAWordAndSaysWhenNothingMatches() {
        list(R.id.library_recycler_view, 2);
        SearchView search = mLibrary.findViewById(R.id.search_button_library);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.onActionViewExpanded();
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();

        search.setQuery("sourdough", false);
        RecyclerView hits = list(R.id.library_search_recycler_view, 1);
        assertEquals(View.GONE, mLibrary.findViewById(R.id.search_empty_state_layout).getVisibility());

        search.setQuery("volcano", false);
        ScreenTestSupport.await(() -> hits.getAdapter().getItemCount() == 0);
        TextView empty = mLibrary.findViewById(R.id.no_search_items_text);
        assertEquals(mLibrary.getString(R.string.search_no_results), empty.getText().toString());
    }
}
