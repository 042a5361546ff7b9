package com.velrotor.reader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.ScreenTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class ArchiveSearchActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static final String[] DAILY = {"velrotor/1"};

    @Test
    public void searchListsTheArticlesHoldingTheWords() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchiveSearchActivity.class)
                .putExtra(ArchiveSearchActivity.QUERY, "harbour")
                .putExtra(ArchiveSearchActivity.TITLES, DAILY);
        ArchiveSearchActivity activity = Robolectric.buildActivity(ArchiveSearchActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.archive_recycler_view);

        ScreenTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void dateIntervalRunsFromTheFirstToTheLastIssue() {
        Pair<String, String> dates = new ArchiveSearchActivity.GetDatesFromTitles(DAILY).doInBackground();

        LocalDate today = LocalDate.now(ZoneId.of("Europe/Copenhagen"));
        assertEquals(today.minusDays(5).toString(), dates.first);
        assertEquals(today.toString(), dates.second);
    }
}
