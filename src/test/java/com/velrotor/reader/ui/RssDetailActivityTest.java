/*
 * Robolectric tests of RssDetailActivity, fed a list of FullRSS items built by item. The tests
 * open the item chosen by guid, check read marks, text size, sharing through a picked app, and
 * that opening is tracked once. Sharing resolves against a mail activity registered in the shadow
 * package manager, and tracking is checked by counting LogTracker lines in Robolectric's captured
 * log.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.tracking.LogTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.view.HackyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssDetailActivityTest {

    private static FullRSS item(String guid) {
        // Title and link are built from the guid, so guid b gives the title Title b and a link
        // ending in /b. There is no image, and the size is 0 by 0.
        return new FullRSS(guid, "Title " + guid, "<p>Text</p>", "http://127.0.0.1/" + guid, "Local", "2024-05-01 09:00",
                null, new FullRSS.ImageSize(0, 0));
    }

    @Test
    public void opensTheChosenItemChangesTheTextSizeAndShares() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        // Registers a mail activity that accepts plain-text sends, so the share list has an app
        // that clickOnItem(0) can pick.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, filter);
        ArrayList<FullRSS> items = new ArrayList<>(List.of(item("a"), item("b"), item("c")));
        Intent intent = new Intent(context, RssDetailActivity.class)
                .putExtra(RssDetailActivity.EXTRA_RSS_LIST, items).putExtra(RssDetailActivity.EXTRA_GUID, "b");

        RssDetailActivity activity = Robolectric.buildActivity(RssDetailActivity.class, intent).setup().get();

        HackyViewPager pager = activity.findViewById(R.id.rss_pager);
        // Guid b sits at index 1, so the pager opens there; b is marked read and a is not.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(items.get(1).isRead());
        assertFalse(items.get(0).isRead());

        activity.findViewById(R.id.rss_bigger_text).performClick();
        WebView page = (WebView) ((RegisteringFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(1).getView();
        // One bigger-text tap sets the page's WebView zoom to 110, up from the WebSettings default
        // of 100.
        assertEquals(110, page.getSettings().getTextZoom());

        activity.findViewById(R.id.rss_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        // The shared text is the title, a newline, then the link.
        assertEquals("Title b\nhttp://127.0.0.1/b", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openingTheFirstItemIsTrackedOnce() {
        AppPrefs.Companion.instance().setTrackingEnabled(true);
        // Tracking is enabled before the trackers are set up, so the log tracker records events
        // while the activity opens.
        TrackingUtilities.INSTANCE.setupTrackers(ApplicationProvider.getApplicationContext());
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), RssDetailActivity.class)
                .putExtra(RssDetailActivity.EXTRA_RSS_LIST, new ArrayList<>(List.of(item("a"), item("b"))));

        Robolectric.buildActivity(RssDetailActivity.class, intent).setup();
        // Cleared right after setup, so trackers from this test do not reach later ones; the lines
        // already logged stay readable.
        TrackingUtilities.INSTANCE.clear();

        // Exactly one rss_open line must appear, even though the list holds two items.
        assertEquals(1, ShadowLog.getLogsForTag(LogTracker.TAG).stream().filter(l -> l.msg.startsWith("rss_open")).count());
    }
}
