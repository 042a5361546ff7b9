/*
 * Drives the app from its launcher or a deep-link intent through AppStart.launch and then
 * AppStart.follow, and checks which screen is reached and what it shows or starts next. Content
 * loads from the ServerRule server in the background, so later checks either poll with
 * ScreenTestSupport.await or read the next started intent from Robolectric's shadows. Network loss
 * is made by clearing the shadow ConnectivityManager's active network. This happens either before
 * launch, or after the kiosk is up together with a CONNECTIVITY_ACTION broadcast. The private
 * helpers find a showing dialog by its title, a drawer row by its title text, and a started intent
 * only when it targets the expected screen.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.layout.NavDrawerItemLayout;
import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.ScreenTestSupport;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit applies this rule around every test, so each test runs against the content ServerRule
     * serves.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        // The Robolectric application gives access to system services, string resources,
        // broadcasts and its shadow's queue of started activities.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherReachesTheKioskWithTheServersIssues() {
        AppStart.launch(AppStart.launcherIntent());
        Activity kiosk = AppStart.follow();
        assertTrue(kiosk instanceof KioskActivity);
        ViewPager pager = kiosk.findViewById(R.id.kiosk_view_pager);
        // The adapter may be set before its list is filled, so the wait covers both a missing
        // adapter and an empty list before index 0 is read.
        ScreenTestSupport.await(() -> pager.getAdapter() instanceof KioskFragmentAdapter
                && !((KioskFragmentAdapter) pager.getAdapter()).getProvisionals().isEmpty());
        // The test expects customer velrotor with catalog 1004 at index 0 of the provisional list.
        ProvisionalKt.ProvisionalItem newest = ((KioskFragmentAdapter) pager.getAdapter()).getProvisionals().get(0);
        assertEquals("velrotor", newest.getCustomer());
        assertEquals(1004, newest.getCatalog());
    }

    @Test
    public void withoutNetworkTheLauncherReachesTheLibraryWithItsMessage() {
        // A null active network makes the app see no connection before anything starts, so the
        // launcher route ends in the library instead of the kiosk.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppStart.launch(AppStart.launcherIntent());
        Activity library = AppStart.follow();
        assertTrue(library instanceof LibraryActivity);
        // AppStart.texts gathers the texts the library shows; the no_network string must be among
        // them.
        assertTrue(AppStart.texts(library).contains(app.getString(R.string.no_network)));
    }

    @Test
    public void losingTheNetworkOnTheKioskGoesToTheLibrary() {
        AppStart.launch(AppStart.launcherIntent());
        Activity kiosk = AppStart.follow();
        // The kiosk is already running, so changing the network alone does not reach it; the
        // CONNECTIVITY_ACTION broadcast is what lets it react.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The kiosk finishes itself and hands the message to the library as an intent extra rather
        // than showing it.
        ScreenTestSupport.await(kiosk::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.no_network), next.getStringExtra(LibraryActivity.INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY));
    }

    @Test
    public void drawerItemOpensItsScreenAndTheCurrentOneIsMarked() {
        AppStart.launch(AppStart.launcherIntent());
        Activity kiosk = AppStart.follow();
        // The drawer marks the row of the current screen as selected.
        assertTrue(drawerItem(kiosk, "Kiosk").isSelected());

        drawerItem(kiosk, "Library").performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the drawer item id, so the library can mark its own row.
        assertEquals("nav_drawer_item_library", next.getStringExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID));
    }

    @Test
    public void deepLinkToTheSearchOpensTheArchiveSearch() {
        // A search link first lands on the kiosk, which then starts the archive search.
        AppStart.launch(deepLink("search"));
        assertTrue(AppStart.follow() instanceof KioskActivity);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ArchiveSearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deepLinkToAnIssueOffersAutoDownloadOnceThenStopsAtTheLoginCheck() {
        // The path names title velrotor/1, publication 1003 and page 2; the login intent must
        // carry catalog 1003 and page 2.
        AppStart.launch(deepLink("titles/velrotor/1/publications/1003/pages/2"));
        Activity kiosk = AppStart.follow();
        // One-element arrays let the await lambdas store what they find, since a lambda can only
        // capture effectively final locals.
        AlertDialog[] suggestion = new AlertDialog[1];
        ScreenTestSupport.await(() -> (suggestion[0] = shownDialog(app.getString(R.string.use_auto_download))) != null);
        // Declining must store use_auto_download as false and stop further suggestions, and the
        // issue flow then goes on to LoginBuyActivity.
        suggestion[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Intent[] login = new Intent[1];
        // nextStartedOf pops the kiosk's next started intent and returns null unless it targets
        // LoginBuyActivity, so earlier intents are used up while waiting.
        ScreenTestSupport.await(() -> (login[0] = nextStartedOf(kiosk, LoginBuyActivity.class)) != null);
        ProvisionalKt.ProvisionalItem issue = (ProvisionalKt.ProvisionalItem) login[0].getSerializableExtra(LoginBuyActivity.EXTRA_PROVISIONAL);
        assertEquals(1003, issue.getCatalog());
        assertEquals(2, login[0].getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 0));
        assertFalse(ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.use_auto_download"));
        assertFalse(((BaseActivity) kiosk).shouldShowAutoDownloadSuggestion());
    }

    @Test
    public void deepLinksThatLeadNowhereAreIgnoredOrSaidSo() {
        // %zz is not a valid percent escape, so the link cannot be decoded; the kiosk must stay
        // open rather than finish.
        AppStart.launch(deepLink("control/goto/%zz"));
        Activity kiosk = AppStart.follow();
        assertTrue(kiosk instanceof KioskActivity && !kiosk.isFinishing());

        // The test expects publication 9999 to be unknown, so the app shows an "Issue not found"
        // message dialog instead of opening anything.
        AppStart.launch(deepLink("titles/velrotor/1/publications/9999"));
        AppStart.follow();
        ScreenTestSupport.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(android.R.id.message) != null
                && "Issue not found".contentEquals(((TextView) dialog.findViewById(android.R.id.message)).getText())));
    }

    /**
     * Returns the first showing AlertDialog whose appcompat title view reads the given text, or
     * null so that callers can poll it inside await.
     */
    private static AlertDialog shownDialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog instanceof AlertDialog && dialog.isShowing() && titleView != null && title.contentEquals(titleView.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The scheme comes from a string resource, so the link matches the app's configured scheme;
     * setClass sends it straight to SplashScreenActivity.
     */
    private Intent deepLink(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.scheme) + "://" + path))
                .setClass(app, SplashScreenActivity.class);
    }

    /**
     * getNextStartedActivity removes the intent from the queue even when this method then rejects
     * it.
     */
    private static Intent nextStartedOf(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
    }

    /**
     * Walks the rows of the drawer list by their title text; fail throws, so the trailing return
     * null is never reached.
     */
    private static NavDrawerItemLayout drawerItem(Activity activity, String title) {
        ViewGroup items = activity.findViewById(R.id.navdrawer_items_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (title.contentEquals(((TextView) item.findViewById(R.id.navdrawer_item_title)).getText())) {
                return (NavDrawerItemLayout) item;
            }
        }
        fail("No drawer item " + title);
        return null;
    }
}
