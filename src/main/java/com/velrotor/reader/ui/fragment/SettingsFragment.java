/*
 * Builds and runs the app's settings screen on top of the "reader_preferences" shared-preferences
 * file. onCreate inflates the preference XML, then a chain of setup methods removes categories
 * whose feature is switched off by boolean resources and attaches click and change listeners. The
 * fragment also listens to the preference file itself, so writes to the auto-download,
 * push-messaging and auto-delete keys trigger job scheduling, cloud-messaging registration or
 * catalog cleanup. The storage-location list is rebuilt from the storage directories and their
 * free space on creation, after a move and on media mount or unmount broadcasts. Choosing a new
 * location moves files on a background task while local broadcasts drive a progress dialog.
 */
package com.velrotor.reader.ui.fragment;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.AutoDelete;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.fragments.dialogs.OpenSourceLicensesDialog;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.utilities.RenameAndMoveFiles;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.AutoDeleteListPreference;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the shared-preferences listener itself, so every key written to the preference file,
 * whether by the UI, by setChecked/setValue calls or by the setup code, is dispatched through
 * onSharedPreferenceChanged.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Used both as the log tag and as the wake-lock tag during a storage move.
     */
    private static final String TAG = "SettingsFragment";
    /**
     * Opened on the same file name the PreferenceManager is pointed at, so values read here are
     * the ones the checkboxes and lists write.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the value returned by Application.getVR(), used for strings and boolean feature flags;
     * assigned first in onCreate because the setup methods read it.
     */
    private VolatileResources mResources;
    /**
     * The "ask on mobile network" checkbox; setAskOrDownloadOnMobileNetworkPreference keeps it the
     * inverse of mobileNetwork. Both fields are only assigned in setupMobileNetworkSettings.
     */
    CheckBoxPreference showDialog;
    /**
     * The "download on mobile network" checkbox, always shown opposite to showDialog.
     */
    CheckBoxPreference mobileNetwork;
    /**
     * Registered on the application context in onCreate and unregistered in onDestroy; keeping the
     * instance is what allows the unregister.
     */
    private ExternalStorageBroadcastReceiver mExternalStorageListener;
    /**
     * Argument key; when the arguments bundle carries true for it, onCreate opens the auto-delete
     * list dialog as soon as the screen is built.
     */
    public static final String OPEN_AUTO_DELETE = "extra_open_auto_delete";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = Application.getVR();
        // Must run before addPreferencesFromResource so the inflated preferences read and persist
        // under "reader_preferences" rather than the default file, matching mSharedPreferences
        // below.
        getPreferenceManager().setSharedPreferencesName("reader_preferences");
        mSharedPreferences = getActivity().getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        // Registered before the setup calls, so preference writes made during setup are dispatched
        // through onSharedPreferenceChanged as well as later edits by the user.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Inflation has to come before every setup call, because each one looks its preferences up
        // by key with findPreference.
        addPreferencesFromResource(R.xml.preferences);
        setupMobileNetworkSettings();
        setupAutoDownloadPreferences();
        setupStorageLocationPreference();
        setupAutoDelete();
        setupTrackingEnabledPreferences();
        setupSignOut();
        setupOpenSourceLicenses();
        setupPrivacyPolicy();
        setupAppVersionInfo();

        // Media mount and unmount intents carry a file: URI as their data; without the "file" data
        // scheme the filter would not match them and the storage list would never refresh.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        mExternalStorageListener = new ExternalStorageBroadcastReceiver();
        // Registered on the application context, so onDestroy has to unregister it through that
        // same context.
        Application.getAppContext().registerReceiver(mExternalStorageListener, intentFilter);

        // getArguments() is dereferenced directly, so the fragment needs an arguments Bundle even
        // when this flag is absent.
        if (getArguments().getBoolean(OPEN_AUTO_DELETE, false)) {
            // The cast requires the "auto_delete" key to be declared as an
            // AutoDeleteListPreference in the preference XML.
            final AutoDeleteListPreference dialogPreference = (AutoDeleteListPreference) findPreference("auto_delete");
            dialogPreference.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so the checkbox is re-synced with the
        // system notification setting after the user returns from the system settings screen or a
        // permission prompt.
        setupGoogleCloudMessagingPreferences();
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate, in the same order they were added.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        Application.getAppContext().unregisterReceiver(mExternalStorageListener);
        super.onDestroy();
    }

    /**
     * Mirrors one notification decision into two places: the checkbox (whose setChecked also
     * persists its own key and so reaches onSharedPreferenceChanged) and the separate
     * "google_push_messaging" key that setupGoogleCloudMessagingPreferences reads as its fallback,
     * then registers or unregisters cloud messaging to match.
     */
    public void setNotificationsAllowed(boolean allowed) {
        CheckBoxPreference notificationPreference = (CheckBoxPreference) findPreference("com.velrotor.reader.google_cloud_messaging_enabled");
        notificationPreference.setChecked(allowed);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("com.velrotor.reader.google_push_messaging", allowed);
        editor.apply();

        if (allowed) {
            CloudMessagingUtilities.register();
        } else {
            CloudMessagingUtilities.unregister();
        }
    }

    /**
     * Dispatches on the changed key; keys that match no branch only get the summary refresh below
     * when they belong to a ListPreference.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String prefenceKey) {
        // findPreference returns null for keys not on this screen or already removed, and
        // instanceof is false for null, so such keys skip the summary update.
        final Preference preference = findPreference(prefenceKey);

        // Each ListPreference shows its selected entry as its summary, refreshed on every change
        // of its value.
        if (preference instanceof ListPreference) {
            setSummary(preference);
        }

        if (prefenceKey.equals("com.velrotor.reader.google_cloud_messaging_enabled")) {
            // The default comes from a resource so an unset key follows the build's configured
            // default.
            final boolean gcmDefaultValue = Application.getVR().getBoolean(R.bool.google_cloud_messaging_default_value);
            final boolean gcmIsEnabled = sharedPreferences.getBoolean(prefenceKey, gcmDefaultValue);

            if (gcmIsEnabled) {
                CloudMessagingUtilities.register();
            } else {
                CloudMessagingUtilities.unregister();
            }
        } else if (prefenceKey.equals("com.velrotor.reader.use_auto_download")) {
            // On enabling, auto-download is only accepted when mobile-network downloads are
            // allowed (read with a default of true here); otherwise the checkbox is reverted and a
            // dialog names both settings.
            final boolean autoDownloadIsEnabled = sharedPreferences.getBoolean(prefenceKey, false);
            final Activity activity = getActivity();

            // With no attached activity the change is stored but no job is scheduled or cancelled.
            if (activity != null) {
                if (autoDownloadIsEnabled) {
                    if (mSharedPreferences.getBoolean("download_on_mobile_network", true)) {
                        DownloadJobService.Companion.scheduleAutoDownloadJob(activity);
                    } else {
                        final CheckBoxPreference autoDownloadPreference = (CheckBoxPreference) findPreference("com.velrotor.reader.use_auto_download");
                        // setChecked(false) persists false under the same key, which re-enters
                        // this method and takes the cancel branch below.
                        autoDownloadPreference.setChecked(false);

                        final String message = mResources.getString(R.string.auto_download_requires_mobile_net_download_allowed,
                                mResources.getString(R.string.use_mobile_network),
                                mResources.getString(R.string.use_auto_download));
                        new AlertDialog.Builder(activity).setMessage(message).setTitle(R.string.error).setNeutralButton(R.string.ok, null).setCancelable(true).show();
                    }
                } else {
                    DownloadJobService.Companion.cancelAutoDownloadJob(activity);
                }
            }
        } else if (prefenceKey.equals("auto_delete")) {
            // The stored value is the number of editions to keep, as a string; "0" selects the
            // cleanup branch below.
            final String numberOfEditionsKeep = sharedPreferences.getString("auto_delete", Application.getVR().getString(R.string.auto_delete_default_value));
            if (numberOfEditionsKeep.equals("0")) { //Keep no new editions, so remove autoDeletePrevention flag on catalogs
                // Runs the database scan on the thread-pool executor instead of the UI thread; it
                // returns nothing and has no onPostExecute.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... params) {
                        // Locks on the AutoDelete class object so this scan does not interleave
                        // with other code that synchronizes on that same monitor.
                        synchronized (AutoDelete.class) {
                            final DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
                            // Restricts the query to fully downloaded catalogs; with the enum
                            // constant Full the clause reads partialcontent = 'Full'.
                            final String extraClause = "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";
                            // Copies the result into a fresh list before iterating it.
                            final List<Catalog> catalogs = new ArrayList<Catalog>(databaseHelper.getCatalogs(null, null, extraClause));
                            for (final Catalog catalog : catalogs) {
                                // Only catalogs still flagged are written back, so unflagged rows
                                // cause no database update.
                                if (catalog.getAutoDeletePrevention()) {
                                    catalog.setAutoDeletePrevention(false);
                                    databaseHelper.updateCatalogPreventAutoDeleteState(catalog);
                                }
                            }
                            return null;
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else { //Keep some new editions, so delete the ones not flagged with auto delete.
                // The AutoDelete runnable is started on a plain thread, and only when the
                // auto-delete feature resource is on.
                if (getResources().getBoolean(R.bool.auto_delete_enable)) {
                    new Thread(new AutoDelete()).start();
                }

            }
        }
    }

    /**
     * Callers must pass a ListPreference; the only caller checks instanceof first. getEntry gives
     * the human-readable label of the current value, so a stored value of, say, "0" shows its
     * matching entry text rather than the raw string.
     */
    public void setSummary(final Preference preference) {
        if (preference == null) {
            return;
        }

        ListPreference listPreference = (ListPreference) preference;
        preference.setSummary(listPreference.getEntry());
    }

    /**
     * A device counts as having mobile networking when the system reports mobile network info in
     * any state other than UNKNOWN; a device without a mobile radio gets null and so false.
     */
    private boolean isMobileNetworkPresent() {
        final ConnectivityManager manager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (networkInfo == null || networkInfo.getState() == NetworkInfo.State.UNKNOWN) ? false : true;
    }

    /**
     * Without mobile networking the two options are meaningless, so downloads are forced to
     * "allowed without asking" and the whole network category is removed; that stored true also
     * satisfies the auto-download check in onSharedPreferenceChanged.
     */
    private void setupMobileNetworkSettings() {
        showDialog = (CheckBoxPreference) findPreference("see_mobile_network_dialog");
        mobileNetwork = (CheckBoxPreference) findPreference("download_on_mobile_network");
        if (isMobileNetworkPresent()) {
            setupSeeMobileNetworkDialogPreference(mSharedPreferences.getBoolean("download_on_mobile_network", false));
        } else {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("see_mobile_network_dialog", false);
            editor.putBoolean("download_on_mobile_network", true);
            editor.apply();

            final PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
            final PreferenceCategory networkCategory = (PreferenceCategory) findPreference("network_category");
            preferenceScreen.removePreference(networkCategory);
        }
    }

    /**
     * Both listeners return false so the framework never stores the toggle itself;
     * setAskOrDownloadOnMobileNetworkPreference decides, updates both boxes and writes both keys.
     * Example: ticking showDialog passes true, becomes setAsk...(false), and unless auto-download
     * blocks it, showDialog ends checked and mobileNetwork unchecked.
     */
    private void setupSeeMobileNetworkDialogPreference(final boolean setting) {
        setAskOrDownloadOnMobileNetworkPreference(setting);
        showDialog.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newSettingChoice = (Boolean) newValue;
                // showDialog means "ask before downloading", the opposite of "download allowed",
                // hence the negation.
                setAskOrDownloadOnMobileNetworkPreference(!newSettingChoice);
                return false;
            }
        });

        mobileNetwork.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newSettingChoice = (Boolean) newValue;
                setAskOrDownloadOnMobileNetworkPreference(newSettingChoice);
                return false;
            }
        });
    }

    /**
     * Keeps the rule that mobile-network downloads cannot be switched off while the auto-download
     * feature and its user setting are both on: such an attempt is reverted to allowed and
     * explained in a dialog, and nothing is written.
     */
    private void setAskOrDownloadOnMobileNetworkPreference(final boolean downloadOnMobileNetworkAllowed) {
        boolean enableAutodownload = ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.use_auto_download",
                Application.getVR().getBoolean(R.bool.auto_download_default_value));

        if (!downloadOnMobileNetworkAllowed && mResources.getBoolean(R.bool.auto_download_enable) && enableAutodownload) {
            showDialog.setChecked(false);
            mobileNetwork.setChecked(true);

            final String message = mResources.getString(R.string.mobile_net_download_allowed_cannot_be_disabled_while_auto_download_is_enabled,
                    mResources.getString(R.string.use_auto_download), mResources.getString(R.string.use_mobile_network));
            final Activity activity = getActivity();
            new AlertDialog.Builder(activity).setMessage(message).setTitle(R.string.error).setNeutralButton(R.string.ok, null).setCancelable(true).show();
        } else {
            // On accepted changes the two checkboxes and the two stored keys are always set as
            // exact opposites in one editor commit.
            showDialog.setChecked(!downloadOnMobileNetworkAllowed);
            mobileNetwork.setChecked(downloadOnMobileNetworkAllowed);

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("see_mobile_network_dialog", !downloadOnMobileNetworkAllowed);
            editor.putBoolean("download_on_mobile_network", downloadOnMobileNetworkAllowed);

            editor.apply();
        }
    }

    /**
     * Drops the auto-download category when the feature resource is off; otherwise the checkbox
     * gets a summary built with the publications term and its state from the stored key, with the
     * resource default for an unset key.
     */
    private void setupAutoDownloadPreferences() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("use_auto_download_category");
        final PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen");
        if (preferenceCategory != null && screen != null) {
            final boolean autoDownloadEnabled = Application.getVR().getBoolean(R.bool.auto_download_enable);
            if (!autoDownloadEnabled) {
                screen.removePreference(preferenceCategory);
            } else {
                final CheckBoxPreference autoDownloadPreference = (CheckBoxPreference) findPreference("com.velrotor.reader.use_auto_download");
                final boolean autoDownloadDefaultValue = Application.getVR().getBoolean(R.bool.auto_download_default_value);

                autoDownloadPreference.setSummary(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.use_auto_download_summary));
                autoDownloadPreference.setChecked(mSharedPreferences.getBoolean("com.velrotor.reader.use_auto_download", autoDownloadDefaultValue));
            }
        }
    }

    /**
     * Rebuilds the storage choices from Storage.getStorageDirs(): index 1 is offered as "SD_CARD"
     * and index 0 as "EXTERNAL", each labelled with its free space. Called from onCreate, after a
     * successful move and on each mount or unmount broadcast.
     */
    private void setupStorageLocationPreference() {
        final ListPreference preference = (ListPreference) findPreference("storage_location");
        if (preference == null) {
            return;
        }

        // Set again on every rebuild; StorageChangedListener vetoes the framework's own write and
        // stores the value only after files are moved.
        preference.setOnPreferenceChangeListener(new StorageChangedListener());
        final Storage storage = Storage.getInstance();
        File[] listLocations = storage.getStorageDirs();
        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();

        // The SD card is listed first and only when a second directory exists and its own storage
        // state is mounted.
        if (listLocations.length > 1) {
            if (listLocations[1] != null && listLocations[1].exists() && isStorageDirMounted(listLocations[1])) {
                final StatFs sdCardStats = new StatFs(listLocations[1].getAbsolutePath());
                long availableSpace = Storage.getFreeBytes(sdCardStats);
                entries.add(getEntryWithSpaceText(Application.getVR().getString(R.string.sd_card_storage), availableSpace));
                values.add("SD_CARD");
            }
        }

        if (listLocations.length > 0) {
            if (listLocations[0] != null && listLocations[0].exists()) {
                // The index 0 entry depends on the primary external storage state, not on the
                // directory's own state as for the SD card.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    final StatFs internalStorageStats = new StatFs(listLocations[0].getAbsolutePath());
                    long availableSpace = Storage.getFreeBytes(internalStorageStats);
                    entries.add(getEntryWithSpaceText(Application.getVR().getString(R.string.internal_storage), availableSpace));
                    values.add("EXTERNAL");
                }
            }
        }

        // The entries array can be typed SpannableString because every label comes from
        // getEntryWithSpaceText.
        preference.setEntries(entries.toArray(new SpannableString[0]));
        preference.setEntryValues(values.toArray(new CharSequence[0]));

        // Picks the selected value from what is actually offered now, falling back when the saved
        // location has disappeared.
        setStorageValueAndSummary(preference, values);

        final DownloadManager downloadManger = new DownloadManager();
        // While downloads are running or pending the location list is disabled, so the storage
        // location cannot change under them.
        preference.setEnabled(!downloadManger.isDownloadsRunningOrPending());
    }

    /**
     * Resolves the saved location against the offered values and persists any fallback. Example:
     * saved "SD_CARD" with the card unmounted gives values ["EXTERNAL"], so "EXTERNAL" is written
     * and shown; with an empty list it falls to "INTERNAL", a value never offered as an entry.
     */
    private void setStorageValueAndSummary(final ListPreference preference, final List<CharSequence> values) {
        final String currentStorage = ReaderPreferenceUtilities.getPreferencesString("storage_location",
                "EXTERNAL");
        if ("SD_CARD".equals(currentStorage)) {
            if (values.contains(currentStorage)) {
                preference.setValue("SD_CARD");
                preference.setSummary(mResources.getString(R.string.sd_card_storage));
            } else if (values.contains("EXTERNAL")) {
                ReaderPreferenceUtilities.setPreferenceValue("storage_location", "EXTERNAL");
                preference.setValue("EXTERNAL");
                preference.setSummary(mResources.getString(R.string.internal_storage));
            } else {
                ReaderPreferenceUtilities.setPreferenceValue("storage_location", "INTERNAL");
                preference.setValue("INTERNAL");
                preference.setSummary(mResources.getString(R.string.internal_storage));
            }
        } else if ("EXTERNAL".equals(currentStorage) && (values.contains("EXTERNAL"))) {
            preference.setValue("EXTERNAL");
            preference.setSummary(mResources.getString(R.string.internal_storage));
        } else {
            ReaderPreferenceUtilities.setPreferenceValue("storage_location", "INTERNAL");
            preference.setValue("INTERNAL");
            preference.setSummary(mResources.getString(R.string.internal_storage));
        }
    }

    /**
     * Checks the mount state of the given directory itself rather than of primary storage.
     */
    private boolean isStorageDirMounted(final File storageDir) {
        return Environment.getStorageState(storageDir).equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Appends the free space in gigabytes with exactly one decimal on a second line; 1,610,612,736
     * bytes divides by 1024 three times to 1.5 and reads "1.5 GB" plus the free string. A negative
     * byte count yields the bare label.
     */
    private SpannableString getEntryWithSpaceText(final String entry, final long space) {
        if (space >= 0) {
            final DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMinimumFractionDigits(1);
            decimalFormat.setMaximumFractionDigits(1);
            final String entryWithSpace = "\n" + decimalFormat.format(space / 1024. / 1024. / 1024.) + " GB " + mResources.getString(R.string.free);
            final SpannableString span = new SpannableString(entry + entryWithSpace);
            // Both spans start at the end of the label, so only the free-space line is drawn at
            // 80% size and in gray.
            span.setSpan(new RelativeSizeSpan(0.8f), entry.length(), span.length(), 0);
            span.setSpan(new ForegroundColorSpan(Color.GRAY), entry.length(), span.length(), 0);
            return span;
        }
        return new SpannableString(entry);
    }

    /**
     * Removes the auto-delete list from the storage group when the feature resource is off;
     * missing preferences leave the screen untouched.
     */
    private void setupAutoDelete() {
        final ListPreference preference = (ListPreference) findPreference("auto_delete");
        final PreferenceGroup storageGroup = (PreferenceGroup) findPreference("storage_group");
        if (preference == null || storageGroup == null) {
            return;
        }

        if (!Application.getVR().getBoolean(R.bool.auto_delete_enable)) {
            storageGroup.removePreference(preference);
        }
    }

    /**
     * Shows the push-messaging checkbox only when the option isn't hidden and cloud messaging is
     * on. Its checked state follows the system notification setting, and the stored key is used
     * only when no NotificationManager is available; setNotificationsAllowed then re-registers or
     * unregisters to match on each resume.
     */
    private void setupGoogleCloudMessagingPreferences() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("com.velrotor.reader.google_push_messaging");
        final PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen");
        if (preferenceCategory != null && screen != null) {
            final boolean optionHidden = Application.getVR().getBoolean(R.bool.hide_google_cloud_messaging_option);
            final boolean cloudMessagingDisabled = !Application.getVR().getBoolean(R.bool.use_cloud_messaging);
            if (optionHidden || cloudMessagingDisabled) {
                screen.removePreference(preferenceCategory);
            } else {
                final boolean gcmDefaultValue = mResources.getBoolean(R.bool.google_cloud_messaging_default_value);
                final boolean gcmIsEnabled = mSharedPreferences.getBoolean("com.velrotor.reader.google_push_messaging", gcmDefaultValue);
                final NotificationManager notificationManager = ContextHolder.Companion.getInstance().appResources.getNotificationManager();
                boolean systemNoticationSettings = (notificationManager != null) ? notificationManager.areNotificationsEnabled() : gcmIsEnabled;

                final CheckBoxPreference notificationPreference = (CheckBoxPreference) findPreference("com.velrotor.reader.google_cloud_messaging_enabled");
                notificationPreference.setSummary(ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.google_push_messaging_summary));
                setNotificationsAllowed(systemNoticationSettings);
                // Turning notifications on while the system blocks them is refused (returning
                // false leaves the box unchanged); the user is sent to grant permission or open
                // settings, and the next onResume picks up the result.
                notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        final boolean newSettingChoice = (Boolean) newValue;
                        final boolean gcmDefaultValue = mResources.getBoolean(R.bool.google_cloud_messaging_default_value);
                        mSharedPreferences.getBoolean("com.velrotor.reader.google_push_messaging", gcmDefaultValue);
                        final NotificationManager notificationManager = ContextHolder.Companion.getInstance().appResources.getNotificationManager();
                        // With no NotificationManager the system setting is assumed on, so the
                        // switch is never blocked in that case.
                        boolean systemNoticationSettings = (notificationManager != null) ? notificationManager.areNotificationsEnabled() : true;
                        if (newSettingChoice && !systemNoticationSettings) {
                            String message = mResources.getString(R.string.allow_notifications_device_setting);
                            // From Android 13 the POST_NOTIFICATIONS runtime permission is
                            // requested through the host activity's launcher, which requires the
                            // host to be SettingsActivity; earlier versions get a dialog leading
                            // to the app's notification settings.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notificationManager != null) {
                                ((SettingsActivity) getActivity()).mPermissionResult.launch(POST_NOTIFICATIONS);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                            else if (getActivity() != null) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            Intent intent = new Intent();
                                            // Both branches use the same action; newer versions
                                            // identify the app through Settings.EXTRA_APP_PACKAGE,
                                            // older ones through the "app_package" and "app_uid"
                                            // extras.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                                //for Android O
                                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                                            } else {
                                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                                intent.putExtra("app_package", getActivity().getPackageName());
                                                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                                            }
                                            getActivity().startActivity(intent);
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                };
                                new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok, dialogClickListener)
                                        .setNegativeButton(R.string.cancel, dialogClickListener)
                                        .create()
                                        .show();
                            }
                            return false;
                        }
                        // The permitted path records the choice and registers or unregisters;
                        // returning true also lets the framework store the checkbox value.
                        setNotificationsAllowed(newSettingChoice);
                        return true;
                    }

                });
            }
        }
    }

    /**
     * The tracking option is shown only when neither the hide flag nor the consent-dialog flag is
     * set; its checked state lives in AppPrefs rather than in this fragment's preference file.
     */
    private void setupTrackingEnabledPreferences() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("tracking_category");
        final PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen");
        if (preferenceCategory != null && screen != null) {
            if (!Application.getVR().getBoolean(R.bool.hide_tracking_option) && !Application.getVR().getBoolean(R.bool.show_gdpr3_consent_dialog)) {
                final AppPrefs appPrefs = AppPrefs.Companion.instance();
                final CheckBoxPreference trackingPreference = (CheckBoxPreference) findPreference("com.velrotor.reader.google_analytics_enabled");
                trackingPreference.setChecked(appPrefs.getTrackingEnabled());
                trackingPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        // The choice is stored before the trackers are switched, so the stored
                        // flag is already updated when setupTrackers runs.
                        appPrefs.setTrackingEnabled((boolean) newValue);

                        if (!(boolean) newValue) {
                            // Disable tracking and reset trackers
                            for (AbstractTracker tracker : TrackingUtilities.INSTANCE.getTrackers()) {
                                tracker.enableTracking(false);
                            }
                            TrackingUtilities.INSTANCE.clear();
                        } else {
                            // re-enable trackers.
                            TrackingUtilities.INSTANCE.setupTrackers(getActivity().getApplicationContext());
                        }

                        // Returning true lets the checkbox keep the new state as well.
                        return true;
                    }

                });
            } else {
                screen.removePreference(preferenceCategory);
            }
        }
    }

    /**
     * Any licenses dialog already under the same tag is removed in the same transaction before a
     * new one is shown, so at most one is open; addToBackStack lets the back key pop it.
     */
    private void setupOpenSourceLicenses() {
        setupOnPreferenceClickListener("open_source_licenses", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("dialog_licenses");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                new OpenSourceLicensesDialog().show(ft, "dialog_licenses");
                return false;
            }

        });
    }

    /**
     * With an empty privacy-policy URL the item is removed, and setupOnPreferenceClickListener
     * then no longer finds the key and attaches nothing.
     */
    private void setupPrivacyPolicy() {
        if (TextUtils.isEmpty(Application.getVR().getString(R.string.privacy_policy_url))) {
            final PreferenceGroup appPreferenceGroup = (PreferenceGroup) findPreference("com.velrotor.reader.app");
            final Preference privacyPolicyPreference = findPreference("privacy_policy");
            if (privacyPolicyPreference != null && appPreferenceGroup != null) {
                appPreferenceGroup.removePreference(privacyPolicyPreference);
            }
        }

        setupOnPreferenceClickListener("privacy_policy", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                WebActivity.openWebActivity(getActivity(), Application.getVR().getString(R.string.privacy_policy_url),
                        Application.getVR().getString(R.string.privacy_policy_title));
                return true;
            }
        });
    }

    /**
     * Opening the version screen also sets L.isVerboseLogging to true; nothing in this class sets
     * it back.
     */
    private void setupAppVersionInfo() {
        if (findPreference("app_summary") == null) {
            return;
        }

        setupOnPreferenceClickListener("app_summary", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                Intent intent = new Intent();
                intent.setClass(preference.getContext(), VersionActivity.class);
                startActivity(intent);

                L.isVerboseLogging = true;
                return false;
            }

        });
    }

    /**
     * Without stored credentials the sign-out item is removed; otherwise its summary is the first
     * non-null of the three user identifiers, or empty when all are null.
     */
    private void setupSignOut() {
        final Preference signOutPreference = findPreference("sign_out");
        if (signOutPreference == null) {
            return;
        }

        if (!User.hasCredentials()) {
            final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("com.velrotor.reader.app");
            if (preferenceCategory != null) {
                preferenceCategory.removePreference(signOutPreference);
            }
            return;
        }

        // Username comes first, then subscription number, last voucher number.
        String signOutSummary = (User.getUsername() != null) ? User.getUsername()
                : (User.getSubscriptionNumber() != null) ? User.getSubscriptionNumber()
                        : (User.getVoucher() != null) ? User.getVoucher()
                                : "";
        signOutPreference.setSummary(signOutSummary);

        setupOnPreferenceClickListener("sign_out", new SignOutOnPreferenceClickListener());
    }

    /**
     * Tolerates absent keys by returning silently, so removed or undeclared items simply get no
     * listener.
     */
    private void setupOnPreferenceClickListener(final String preferenceKey, final Preference.OnPreferenceClickListener onPreferenceClickListener) {
        final Preference preference = findPreference(preferenceKey);
        if (preference == null) {
            return;
        }

        preference.setOnPreferenceClickListener(onPreferenceClickListener);
    }

    /**
     * Asks the host to show its sign-out dialog only when the host is SettingsActivity; the click
     * counts as handled either way.
     */
    private class SignOutOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            final Activity activity = getActivity();
            if (activity != null && activity instanceof SettingsActivity) {
                ((SettingsActivity) activity).showSignOutDialog();
            }

            return true;
        }
    }

    /**
     * Always returns false so the framework never stores the new location directly; onPostExecute
     * persists it only after the files have moved, and choosing the current location does nothing.
     */
    private class StorageChangedListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(final Preference preference, Object newValue) {
            final String newStorage = (String) newValue;
            final String oldStorage = mSharedPreferences.getString("storage_location",
                    "EXTERNAL");

            if (newStorage.equals(oldStorage)) {
                return false;
            }

            if (!newStorage.equals(oldStorage)) {
                final Activity activity = getActivity();
                if (activity != null) {
                    // A non-cancelable horizontal progress dialog stays up for the whole move and
                    // is updated from the local broadcasts below.
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(Application.getVR().getString(R.string.moving_publications_message));
                    dialog.setCancelable(false);
                    dialog.setIndeterminate(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.show();
                    final BroadcastReceiver progressReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(final Context context, final Intent intent) {
                            if (intent.getAction().equals("com.velrotor.reader.file.moved.action")) {
                                // Progress counts arrive as longs and are cast to int; for 3 of 10
                                // files moved the bar gets max 10 and progress 3. Missing extras
                                // read as 0.
                                final long movedFiles = intent.getLongExtra("com.velrotor.areader.moved_files", 0);
                                final long totalFiles = intent.getLongExtra("com.velrotor.areader.total_files", 0);

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.setMax((int) totalFiles);
                                    dialog.setProgress((int) movedFiles);
                                }
                            }
                        }
                    };
                    final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
                    // Registered locally for the duration of the move and unregistered first thing
                    // in onPostExecute.
                    broadcastManager.registerReceiver(progressReceiver, new IntentFilter("com.velrotor.reader.file.moved.action"));

                    final PowerManager powerManager = (PowerManager) (activity.getSystemService(Context.POWER_SERVICE));
                    final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    // A partial wake lock with a 60-minute timeout keeps the CPU running and the
                    // keep-screen-on flag keeps the window awake; both are released in
                    // onPostExecute, with isHeld guarding against the timeout having expired
                    // already.
                    wakeLock.acquire(TimeUnit.MINUTES.toMillis(60));
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    new AsyncTask<Void, Void, Boolean>() {
                        String mErrorText = null;

                        @Override
                        protected Boolean doInBackground(final Void... params) {
                            // getFile(null) gives the root directory of each location; if either
                            // is null nothing moves, success stays false and the generic error
                            // toast is shown.
                            final File oldFile = Storage.getStorage(oldStorage).getFile(null);
                            final File newFile = Storage.getStorage(newStorage).getFile(null);

                            boolean success = false;

                            if (oldFile != null && newFile != null) {
                                final RenameAndMoveFiles renameAndMoveFiles = new RenameAndMoveFiles();
                                try {
                                    renameAndMoveFiles.moveFilesBetweenStorageLocation(oldFile, newFile);
                                } catch (IOException e) {
                                    // The exception message is kept for a detailed error dialog; a
                                    // null message falls back to the toast.
                                    mErrorText = e.getMessage();
                                    return success;
                                }
                                success = true;
                            }

                            return success;
                        }

                        @Override
                        protected void onPostExecute(final Boolean success) {
                            broadcastManager.unregisterReceiver(progressReceiver);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            if (success) {
                                // Persists the new location before updating the list, then
                                // rebuilds the entries so the free-space figures reflect the moved
                                // files.
                                ReaderPreferenceUtilities.setPreferenceValue("storage_location", newStorage);
                                if ("SD_CARD".equals(newStorage)) {
                                    ((ListPreference) preference).setValue("SD_CARD");
                                    preference.setSummary(mResources.getString(R.string.sd_card_storage));
                                } else if ("EXTERNAL".equals(newStorage)) {
                                    ((ListPreference) preference).setValue("EXTERNAL");
                                    preference.setSummary(mResources.getString(R.string.internal_storage));
                                } else {
                                    ((ListPreference) preference).setValue("INTERNAL");
                                    preference.setSummary(mResources.getString(R.string.internal_storage));
                                }
                                setupStorageLocationPreference();
                            }

                            if (!success && activity != null) {
                                if (mErrorText != null) {
                                    // Show detailed error message
                                    new AlertDialog.Builder(activity).setMessage(mErrorText).setTitle(R.string.error)
                                            .setNeutralButton(R.string.ok, null).setCancelable(true).show();
                                } else {
                                    final String error = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.error_moving_files);
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Cleanup runs whether the move succeeded or failed, using the
                            // activity captured when the move started.
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            // Also the result after starting a move, since storing waits for its outcome.
            return false;
        }
    }

    /**
     * Each media mount or unmount rebuilds the storage list, so the SD card option appears or
     * disappears and the saved choice falls back as needed.
     */
    public class ExternalStorageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d(TAG, "ExternalStorageBroadcastReceiver got action " + intent.getAction());
            setupStorageLocationPreference();
        }
    }

}
