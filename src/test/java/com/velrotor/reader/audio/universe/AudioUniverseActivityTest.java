/*
 * Checks that the audio universe screen fills its list with two rows while a ServerRule is active,
 * and that tapping the first row starts the podcast overview screen. The list loads
 * asynchronously, so the test waits on the adapter. It then lays the list out so a row view exists
 * to click, and reads the started intent from the application shadow.
 */
package com.velrotor.reader.audio.universe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.ScreenTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioUniverseActivityTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    @Test
    public void listsThePodcastsOfTheConfigAndOpensOneOverview() {
        AudioUniverseActivity activity = Robolectric.setupActivity(AudioUniverseActivity.class);
        RecyclerView list = activity.findViewById(R.id.audio_universe_list);

        // Waits for the first load before counting, so the assertion of two rows does not race an
        // empty adapter.
        ScreenTestSupport.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());

        // Without a measure and layout pass in a 1080 by 1920 frame, the RecyclerView creates no
        // child views and getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // Peeking waits without consuming the intent, so getNextStartedActivity can still take it
        // below.
        ScreenTestSupport.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PodcastOverviewActivity.class.getName(), next.getComponent().getClassName());
    }
}
