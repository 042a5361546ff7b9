/*
 * Checks two video screens under Robolectric against the local test server. The overview screen
 * must list the served playlist and mark only its own drawer entry. The player dialog, when closed
 * with Back, must hand its playback position and playing state back as the activity result.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.velrotor.reader.R;
import com.velrotor.reader.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoutubeOverviewActivityTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    @Test
    public void listsThePlaylist() {
        YoutubeOverviewActivity activity = Robolectric.setupActivity(YoutubeOverviewActivity.class);
        RecyclerView list = activity.findViewById(R.id.youtube_player_recycler_view);

        // The list gets its adapter only once the playlist has loaded in the background, so the
        // test waits for it before counting; three is the number of entries the server's playlist
        // is expected to hold.
        ScreenTestSupport.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // The drawer marks this screen's own item.
        ViewGroup drawer = activity.findViewById(R.id.navdrawer_items_list);
        List<String> selected = new ArrayList<>();
        // Collects the title of every selected drawer row, so the assertion also fails if any row
        // other than "Video" is marked.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (drawer.getChildAt(i).isSelected()) {
                selected.add(((TextView) drawer.getChildAt(i).findViewById(R.id.navdrawer_item_title)).getText().toString());
            }
        }
        assertEquals(List.of("Video"), selected);
    }

    @Test
    public void playerDialogReturnsItsPosition() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), YoutubeDialogActivity.class)
                .putExtra(YoutubeDialogActivity.YOUTUBE_VIDEO_ID_DIALOG, "vid-regatta")
                .putExtra(YoutubeDialogActivity.YOUTUBE_TIMESTAMP_DIALOG, 5000);
        YoutubeDialogActivity activity = Robolectric.buildActivity(YoutubeDialogActivity.class, intent).setup().get();
        // Advances the main looper's clock by three seconds; starting from 5000 ms, the position
        // expected back is 5000 + 3000 = 8000 ms, with the video still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(8000, result.getIntExtra(YoutubeDialogActivity.YOUTUBE_TIMESTAMP_DIALOG, 0));
        assertTrue(result.getBooleanExtra(YoutubeDialogActivity.YOUTUBE_VIDEO_PLAYING_STATE, false));
    }
}
