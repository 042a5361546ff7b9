/*
 * Robolectric tests that start KioskActivity and check what it shows on its own at start: a push
 * message passed in the intent, the newest pull message, an auto-delete suggestion once enough
 * issues are stored, and the consent dialog reached from the drawer. Every test goes through
 * start, which aims the intent at KioskActivity with the start drawer item and runs the full
 * lifecycle. Waiting is done by polling a condition with ScreenTestSupport.await. Dialogs are then
 * read through Robolectric shadows. Tracking state held by the TrackingUtilities singleton is
 * cleared after each test so it cannot leak into the next one.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AutoDelete;
import com.velrotor.reader.layout.NavDrawerItemConsentDialog;
import com.velrotor.reader.testutil.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The kiosk's messages: the push message it was opened with, the server's pull message, the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class KioskMessagesTest {

    /**
     * Extra key for the push message text. The first test also expects the activity to remove this
     * extra from its own intent once the message is shown.
     */
    private static final String MESSAGE = "com.velrotor.reader.push_notification_message";

    @Rule
    public final ServerRule mServer = new ServerRule();

    @After
    public void tearDown() {
        // TrackingUtilities is a process-wide singleton, so trackers set up during one test would
        // otherwise still be active in the next.
        TrackingUtilities.INSTANCE.clear();
    }

    /**
     * Extras the caller already put on the intent are kept; only the target class and the drawer
     * item id are added here. setup() drives the activity through create, start, resume and
     * becoming visible before it is returned.
     */
    private static KioskActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), KioskActivity.class)
                .putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, "nav_drawer_item_start");
        return Robolectric.buildActivity(KioskActivity.class, intent).setup().get();
    }

    private static String messageOf(AlertDialog dialog) {
        // The platform AlertDialog has no public getter for its message, so the Robolectric shadow
        // is used to read it.
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void showsThePushMessageItWasOpenedWithOnce() {
        KioskActivity activity = start(new Intent().putExtra(MESSAGE, "Ferry line delayed"));

        // Other dialogs can open during the same start, so every shown dialog is scanned instead
        // of only the latest one.
        ScreenTestSupport.await(() -> ShadowAlertDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && "Ferry line delayed".equals(messageOf((AlertDialog) d))));
        // After showing the message the activity must have dropped the extra, so the same intent
        // cannot bring the message up a second time.
        assertNull(activity.getIntent().getStringExtra(MESSAGE));
    }

    @Test
    public void showsTheNewestPullMessageAndRemembersIt() {
        start(new Intent());

        // First waits for the remembered pull id to reach 2, the newest message the test expects,
        // and only then waits for the dialog that shows it.
        ScreenTestSupport.await(() -> ReaderPreferenceUtilities.getPreferencesInt("PULL_NOTIFICATION_ID", 0) == 2);
        ScreenTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared with the app's own string resource, so the check holds in any
        // language the resources are built for.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_headline), shadowOf(dialog).getTitle().toString());
        assertEquals("Today's issue has a new harbour section.", messageOf(dialog));
    }

    @Test
    public void aDownloadPastTheCountBringsTheAutoDeleteSuggestionUntilAnswered() {
        DatabaseHelper db = DatabaseHelper.Companion.getDatabaseHelper();
        // Stores ten full catalogs numbered 1 to 10. The date's last digit is catalog - 1, so
        // catalog 1 ends in 0 and catalog 10 ends in 9, giving ten distinct issue dates.
        for (int catalog = 1; catalog <= 10; catalog++) {
            db.saveCatalog(new Catalog("velrotor", catalog, 0, "1", "Velrotor Daily", "", "2024-05-1" + (catalog - 1), 4, 0, 0, 0,
                    false, 0, AbstractCatalogData.PartialContent.Full));
        }
        // One more issue, 1003, is downloaded on top of the ten. Runnable::run runs the download
        // on this thread, so it has finished before the kiosk starts.
        DownloadManager manager = new DownloadManager();
        assertTrue(manager.startDownload(new ProvisionalKt.ProvisionalItem("velrotor", 1003, 1L, "Velrotor Daily", "", true, null, 1,
                Collections.emptyList(), null), true, true));
        manager.getDownloadInfo("velrotor", 1003).startDownloadIfReady(Runnable::run, null);

        start(new Intent());

        // A one-element array lets the lambda hand the found dialog out, because a lambda can only
        // capture effectively final locals.
        AlertDialog[] suggestion = new AlertDialog[1];
        // The suggestion is picked out by its title, since other dialogs may be on screen at the
        // same time.
        ScreenTestSupport.await(() -> (suggestion[0] = (AlertDialog) ShadowAlertDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "Many issues".equals(shadowOf((AlertDialog) d).getTitle().toString()))
                .findFirst().orElse(null)) != null);
        suggestion[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the button click posted before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Answering the suggestion, even negatively, must record that it was shown.
        assertTrue(ReaderPreferenceUtilities.getPreferenceBoolean("auto_delete_suggestion_message_shown"));
        // A later AutoDelete run must leave the display flag off, so the suggestion does not come
        // back after it has been answered.
        new AutoDelete().run();
        assertFalse(ReaderPreferenceUtilities.getPreferenceBoolean("auto_delete_suggestion_display_message"));
    }

    @Test
    public void consentFromTheDrawerIsStoredAndRestartsTheApp() {
        // With the drawer flag set, the kiosk is expected to open the consent dialog by itself on
        // start; the test waits for it by fragment tag.
        ConsentPreferences.Companion.instance().setFromNavdrawer(true);
        KioskActivity activity = start(new Intent());
        ScreenTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("GDPR3ConsentDialog") != null);
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GDPR3ConsentDialog");

        ((androidx.appcompat.app.AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting must finish this activity and start another, which getNextStartedActivity
        // checks below. It must also enable tracking, check the targeting group, clear the drawer
        // flag and store when consent was shown.
        ScreenTestSupport.await(activity::isFinishing);
        assertTrue(AppPrefs.Companion.instance().getTrackingEnabled());
        assertTrue(ConsentPreferences.Companion.instance().isConsentGroupChecked("targeting"));
        assertFalse(ConsentPreferences.Companion.instance().getFromNavdrawer());
        assertNotNull(ConsentPreferences.Companion.instance().getConsentDateShown());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDoubleTapOnTheDrawersConsentItemRestartsTheAppOnce() throws InterruptedException {
        KioskActivity activity = start(new Intent());
        ViewGroup items = activity.findViewById(R.id.navdrawer_items_list);
        View consentItem = null;
        // Keeps the last NavDrawerItemConsentDialog child in the list. If there is none,
        // consentItem stays null and the first click throws.
        for (int i = 0; i < items.getChildCount(); i++) {
            consentItem = items.getChildAt(i) instanceof NavDrawerItemConsentDialog ? items.getChildAt(i) : consentItem;
        }
        consentItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap comes without idling the looper in between, so both taps reach the item
        // before the dialog is answered.
        consentItem.performClick();
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GDPR3ConsentDialog");
        ((androidx.appcompat.app.AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ScreenTestSupport.await(activity::isFinishing);
        // Gives a restart that is scheduled late time to be recorded, so a double restart cannot
        // slip past the count.
        Thread.sleep(500);
        int restarts = 0;
        // Drains every recorded started intent and counts only ACTION_MAIN ones as restarts; other
        // started activities are ignored.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            restarts += Intent.ACTION_MAIN.equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, restarts);
    }

    @Test
    public void belowAndroid13NoNotificationPermissionIsAsked() {
        // SDK_INT is a static field shared by every test in the sandbox, so the real value is
        // saved here and restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API level 32, one below Android 13.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            assertNull(shadowOf(start(new Intent())).getLastRequestedPermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
