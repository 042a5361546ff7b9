/*
 * Robolectric tests of RssActivity covering one tab per feed category, an offline view built from
 * items stored on the device, the empty state when no feed can be loaded, and tapping an item
 * while not signed in. tabsOf waits for the pager adapter and returns its page titles in order.
 * awaitSavedFeed runs after each test and waits for the AsyncTask queue, so a save started by one
 * test has finished before the next begins.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.testutil.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    /** Waits for the feed's save, queued on the same serial executor, so it cannot land in the next test's storage. */
    @After
    public void awaitSavedFeed() throws InterruptedException {
        // AsyncTask.execute uses the serial executor, so the countdown runs only after every task
        // queued before it. The test fails if that takes longer than 20 seconds.
        CountDownLatch saved = new CountDownLatch(1);
        AsyncTask.execute(saved::countDown);
        assertTrue(saved.await(20, TimeUnit.SECONDS));
    }

    private static List<String> tabsOf(RssActivity activity) {
        ViewPager pager = activity.findViewById(R.id.rss_view_pager);
        // The adapter is set only after the feed has loaded, so its titles are read once it
        // exists.
        ScreenTestSupport.await(() -> pager.getAdapter() != null);
        PagerAdapter adapter = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    @Test
    public void showsATabPerCategoryOfTheFeed() {
        RssActivity activity = Robolectric.setupActivity(RssActivity.class);

        // With a network, the tabs follow the feed's own category order.
        assertEquals(List.of("Breaking", "Local"), tabsOf(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliding_tabs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // The first card's image must end up as a decoded bitmap.
        ScreenTestSupport.await(() -> ((ImageView) activity.findViewById(R.id.rss_card_image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void offlineShowsOnlyTheItemsStoredOnTheDevice() throws Exception {
        // Opening once fetches the feed and stores its items; the wait below lasts until every
        // item has a local file.
        tabsOf(Robolectric.setupActivity(RssActivity.class));
        List<FullRSS> items = FullRSS.getFullRSSItems().getFullRSSItems();
        ScreenTestSupport.await(() -> items.stream().allMatch(i -> Storage.getInstance().doesFileExists(i.getLocalName())));
        for (FullRSS item : items) {
            // Removes the stored files of Breaking items that have an image, so those items lose
            // part of their local copy.
            if ("Breaking".equals(item.getCategory()) && item.getImage() != null) {
                assertTrue(Storage.getInstance().getFile(item.getLocalName()).delete());
            }
        }
        ConnectivityManager manager = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next activity takes the offline path. The test then expects
        // Local before Breaking, the reverse of the online order.
        shadowOf(manager).setActiveNetworkInfo(null);

        assertEquals(List.of("Local", "Breaking"), tabsOf(Robolectric.setupActivity(RssActivity.class)));
    }

    @Test
    public void showsTheEmptyStateWhenThereIsNoFeed() {
        // Points the server base URL preference at a local address the test expects to fail.
        // commit writes it at once, so the activity reads the new value.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putString("server_base_url", "http://127.0.0.1:1").commit();
        RssActivity activity = Robolectric.setupActivity(RssActivity.class);

        // The empty state is checked only after loading has ended and the progress bar is hidden.
        ScreenTestSupport.await(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rss_empty_state_layout).getVisibility());
    }

    @Test
    public void tappingAnItemMeetsTheRefusedSignInCheck() {
        RssActivity activity = Robolectric.setupActivity(RssActivity.class);
        tabsOf(activity);
        View card = activity.findViewById(R.id.rss_card_headline);
        // Climbs from the headline up to the RecyclerView's direct child, which is the item view
        // that takes the click.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();

        ScreenTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.you_are_not_logged_in), shadowOf(refused).getMessage().toString());
        // The negative button is the path that must open the login screen; idling runs the start
        // it posts.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginBuyActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the tapped item's guid and marks the request as coming from the
        // feed.
        assertEquals("rss-1", login.getStringExtra("extra_rss_guid"));
        assertEquals("rss", login.getStringExtra("loginbuy.alternative_input_key"));
    }
}
