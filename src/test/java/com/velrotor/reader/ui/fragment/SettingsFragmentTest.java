/*
 * Drives the settings screen under Robolectric and checks what each preference does beyond its own
 * checkbox: registering push titles at the test server, asking for the notification permission,
 * keeping the two mobile-network choices opposite, scheduling the auto-download job, moving stored
 * files, deleting or unlocking stored issues, starting trackers and signing out. Each test seeds
 * the preferences file or the database, opens the screen through open(), acts through click() or
 * choose(), which both drain the main looper, and reads the outcome from preferences, system
 * services or the server. Static state the tests touch is reset in tearDown.
 */
package com.velrotor.reader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.velrotor.reader.R;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.tracking.LogTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.ScreenTestSupport;
import com.velrotor.reader.ui.SettingsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Keys used by several tests; they must match the keys the settings screen registers, or
     * pref() gets null from findPreference.
     */
    private static final String PUSH = "com.velrotor.reader.google_cloud_messaging_enabled";
    private static final String AUTO_DOWNLOAD = "com.velrotor.reader.use_auto_download";

    @Rule
    public final ServerRule mServer = new ServerRule();

    private SettingsActivity mActivity;
    private SettingsFragment mFragment;

    /**
     * Trackers and the verbose-logging flag are static, so without this reset one test's state
     * would carry into the next; licencesPrivacyPolicyAndVersionOpen turns the flag on and
     * trackingSwitchStartsAndStopsTheTracker adds a tracker.
     */
    @After
    public void tearDown() {
        TrackingUtilities.INSTANCE.clear();
        L.isVerboseLogging = false;
    }

    private static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the activity through its whole start-up, then finds the settings fragment in its
     * container through the framework fragment manager, where this fragment lives.
     */
    private void open() {
        mActivity = Robolectric.setupActivity(SettingsActivity.class);
        mFragment = (SettingsFragment) mActivity.getFragmentManager().findFragmentById(R.id.container);
    }

    private Preference pref(String key) {
        return mFragment.findPreference(key);
    }

    private void click(String key) {
        // performClick runs the preference's click handling, toggling a checkbox; the idle
        // afterwards lets work it posted to the main looper finish before the test asserts.
        pref(key).performClick(mFragment.getPreferenceScreen());
        idle();
    }

    /** What picking an entry of a list does: the change listener may refuse, else the value is set. */
    private void choose(String key, String value) {
        ListPreference list = (ListPreference) pref(key);
        // A null listener accepts any value; when the listener returns false the value stays as it
        // was, as a real list dialog would leave it.
        if (list.getOnPreferenceChangeListener() == null || list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
        idle();
    }

    private String pushTitlesAtServer(String token) throws IOException {
        // Asks the test server which titles the token is registered for and returns the raw body;
        // the tests only check whether a title appears in it.
        return new OkHttpClient().newCall(new Request.Builder().url(mServer.getUrl() + "/api/push/titles?token=" + token).build())
                .execute().body().string();
    }

    @Test
    public void pushSwitchRegistersAndUnregistersAtTheServer() throws IOException {
        // One push title is stored before the screen opens; the test then waits for a registration
        // token and for the server to list the title under it, treating an IOException while
        // polling as not yet.
        prefs().edit().putString("push_titles", "velrotor/1").commit();
        open();
        ScreenTestSupport.await(() -> !CloudMessagingUtilities.getRegistrationId().isEmpty());
        String token = CloudMessagingUtilities.getRegistrationId();
        ScreenTestSupport.await(() -> {
            try {
                return pushTitlesAtServer(token).contains("velrotor/1");
            } catch (IOException e) {
                return false;
            }
        });

        // The push switch is on at this point, so this click turns it off; the token must then be
        // cleared, the title gone from the server and the stored push flag false.
        click(PUSH);

        ScreenTestSupport.await(() -> CloudMessagingUtilities.getRegistrationId().isEmpty());
        assertFalse(pushTitlesAtServer(token).contains("velrotor/1"));
        assertFalse(prefs().getBoolean("com.velrotor.reader.google_push_messaging", true));
    }

    @Test
    public void pushCannotBeTurnedOnWhileTheDeviceBlocksNotifications() {
        open();
        // The first click turns push off; with notifications then blocked, the second click must
        // leave it unchecked and request POST_NOTIFICATIONS instead.
        click(PUSH);
        shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);

        click(PUSH);

        assertFalse(((CheckBoxPreference) pref(PUSH)).isChecked());
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void notificationPermissionAnswerReachesTheSettingsAfterARotation() {
        // recreate() builds a new activity instance, so the launcher used here is the one
        // registered after the rotation; the denied answer is fed back through
        // onRequestPermissionsResult with the request code Robolectric recorded.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        idle();

        activity.mPermissionResult.launch(android.Manifest.permission.POST_NOTIFICATIONS);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(AppPrefs.Companion.instance().getAndroid13runtimeNotificationPermissionShown());
        assertFalse(prefs().getBoolean("com.velrotor.reader.google_push_messaging", true));
    }

    @Test
    public void mobileNetworkChoicesAreStoredAsOpposites() {
        open();

        // Each click stores true under its own key and false under the other, so after either
        // click the two keys hold opposite values.
        click("download_on_mobile_network");
        assertTrue(prefs().getBoolean("download_on_mobile_network", false));
        assertFalse(prefs().getBoolean("see_mobile_network_dialog", true));

        click("see_mobile_network_dialog");
        assertFalse(prefs().getBoolean("download_on_mobile_network", true));
        assertTrue(prefs().getBoolean("see_mobile_network_dialog", false));
    }

    @Test
    public void mobileDownloadsStayAllowedWhileAutoDownloadIsOn() {
        // With auto-download on, turning off mobile downloads is refused: the stored value stays
        // true and a dialog is shown instead.
        prefs().edit().putBoolean(AUTO_DOWNLOAD, true).putBoolean("download_on_mobile_network", true).commit();
        open();

        click("download_on_mobile_network");

        assertTrue(prefs().getBoolean("download_on_mobile_network", false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void autoDownloadSwitchSchedulesAndCancelsTheJob() {
        JobScheduler scheduler = context().getSystemService(JobScheduler.class);
        // Mobile downloads are allowed first because, as autoDownloadNeedsMobileDownloadsAllowed
        // shows, the switch refuses otherwise; each click then leaves exactly one pending job or
        // none.
        prefs().edit().putBoolean("download_on_mobile_network", true).commit();
        open();

        click(AUTO_DOWNLOAD);
        assertEquals(1, scheduler.getAllPendingJobs().size());

        click(AUTO_DOWNLOAD);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void autoDownloadNeedsMobileDownloadsAllowed() {
        open();

        click(AUTO_DOWNLOAD);

        assertFalse(((CheckBoxPreference) pref(AUTO_DOWNLOAD)).isChecked());
        assertTrue(context().getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void afterTheAutoDownloadSuggestionIsAcceptedSettingsShowItOnWithoutAnError() {
        LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
        // Opening an issue in the library is expected to bring up the auto-download suggestion as
        // an androidx AlertDialog; accepting it must leave both settings checked when the settings
        // screen opens later.
        library.open(new ProvisionalKt.ProvisionalItem("velrotor", 1003, 1L, "Velrotor Daily", "", true, null, 1,
                Collections.emptyList(), null), null, false, 1);
        ScreenTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        open();

        // ShadowAlertDialog tracks only android.app dialogs, so null here means the settings
        // screen showed no such dialog while opening.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(((CheckBoxPreference) pref(AUTO_DOWNLOAD)).isChecked());
        assertTrue(((CheckBoxPreference) pref("download_on_mobile_network")).isChecked());
    }

    @Test
    public void choosingAnotherStorageMovesTheFiles() throws IOException {
        // A three-byte page file is written under INTERNAL storage and external storage is
        // reported mounted; with INTERNAL current, the list must offer EXTERNAL as its only entry
        // value.
        prefs().edit().putString("storage_location", "INTERNAL").commit();
        File page = Storage.getStorage("INTERNAL").getFile("catalogs/velrotor/1004/page_1.jpg");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        assertEquals(List.of("EXTERNAL"), List.of(((ListPreference) pref("storage_location")).getEntryValues()));

        choose("storage_location", "EXTERNAL");

        // The move runs in the background, so the stored location is awaited; afterwards the page
        // must exist under EXTERNAL and no longer under INTERNAL.
        ScreenTestSupport.await(() -> "EXTERNAL".equals(prefs().getString("storage_location", null)));
        assertTrue(Storage.getStorage("EXTERNAL").getFile("catalogs/velrotor/1004/page_1.jpg").exists());
        assertFalse(page.exists());
    }

    /**
     * Saves a catalog marked PartialContent.Full with the given number and publication date, and
     * returns it so a test can change it further.
     */
    private static Catalog fullCatalog(int number, String published) {
        Catalog catalog = new Catalog("velrotor", number, 0, "1", "Velrotor Daily", "", published, 4, 0, 0, 0, false, 0,
                AbstractCatalogData.PartialContent.Full);
        DatabaseHelper.Companion.getDatabaseHelper().saveCatalog(catalog);
        return catalog;
    }

    @Test
    public void autoDeleteCountDeletesTheOlderIssues() {
        // Two full issues are stored; setting auto_delete to 1 must delete the earlier-published
        // 1003 in the background while 1004 stays.
        prefs().edit().putString("auto_delete", "0").commit();
        fullCatalog(1003, "2024-05-01");
        fullCatalog(1004, "2024-05-02");
        open();

        choose("auto_delete", "1");

        DatabaseHelper db = DatabaseHelper.Companion.getDatabaseHelper();
        ScreenTestSupport.await(() -> db.getCatalog("velrotor", 1003) == null);
        assertNotNull(db.getCatalog("velrotor", 1004));
    }

    @Test
    public void autoDeleteOffUnlocksTheIssues() {
        // The issue is locked against auto-delete in the database before the screen opens; setting
        // auto_delete to 0 must clear that lock in the background.
        prefs().edit().putString("auto_delete", "3").commit();
        Catalog locked = fullCatalog(1004, "2024-05-02");
        locked.setAutoDeletePrevention(true);
        DatabaseHelper db = DatabaseHelper.Companion.getDatabaseHelper();
        db.updateCatalogPreventAutoDeleteState(locked);
        open();

        choose("auto_delete", "0");

        ScreenTestSupport.await(() -> !db.getCatalog("velrotor", 1004).getAutoDeletePrevention());
    }

    @Test
    public void trackingSwitchStartsAndStopsTheTracker() {
        // Tracking starts disabled with trackers set up from that state; the first click must
        // install a LogTracker first that logs a screen_view, and the second must disable tracking
        // and leave no trackers.
        AppPrefs.Companion.instance().setTrackingEnabled(false);
        TrackingUtilities.INSTANCE.setupTrackers(context());
        open();

        click("com.velrotor.reader.google_analytics_enabled");
        assertTrue(TrackingUtilities.INSTANCE.getTrackers().iterator().next() instanceof LogTracker);
        TrackingUtilities.INSTANCE.trackScreenOpening("Settings");
        assertTrue(ShadowLog.getLogsForTag(LogTracker.TAG).stream().anyMatch(l -> l.msg.contains("screen_view")));

        click("com.velrotor.reader.google_analytics_enabled");
        assertFalse(AppPrefs.Companion.instance().getTrackingEnabled());
        assertFalse(TrackingUtilities.INSTANCE.getTrackers().iterator().hasNext());
    }

    @Test
    public void licencesPrivacyPolicyAndVersionOpen() {
        open();

        // The licences open as a framework DialogFragment tagged dialog_licenses, the privacy
        // policy starts WebActivity, and the app summary starts VersionActivity and also turns
        // verbose logging on.
        click("open_source_licenses");
        assertTrue(((android.app.DialogFragment) mActivity.getFragmentManager().findFragmentByTag("dialog_licenses"))
                .getDialog().isShowing());

        click("privacy_policy");
        Intent web = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.velrotor.reader.ui.WebActivity", web.getComponent().getClassName());

        click("app_summary");
        assertEquals(VersionActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(L.isVerboseLogging);
    }

    @Test
    public void signOutForgetsTheCredentials() {
        // Stored credentials make the sign-out entry show the subscription number as its summary;
        // confirming the dialog must clear them and end the screen with RESULT_OK.
        User.setSubscription("12345");
        open();
        assertEquals("12345", pref("sign_out").getSummary());

        click("sign_out");
        // Unlike the licences dialog, this one is an androidx DialogFragment, so it is found
        // through the support fragment manager.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("sign_out_dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(User.hasCredentials());
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void signOutIsOfferedOnlyWhenSignedIn() {
        open();

        // Without stored credentials the entry is absent, so findPreference returns null.
        assertNull(pref("sign_out"));
    }
}
