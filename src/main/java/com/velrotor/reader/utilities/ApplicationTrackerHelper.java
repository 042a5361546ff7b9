/*
 * Counts application starts and stops and reports them to TrackingUtilities through a Handler,
 * each report delayed by TRACKING_DELAY milliseconds. The counter is shared by all callers through
 * the single instance: a stop is reported only once more stops than starts have arrived. A start
 * within the delay cancels a pending stop report, so a quick stop followed by a start reports no
 * stop. Destruction is reported right away, but only when the counter shows nothing running.
 */
package com.velrotor.reader.utilities;

import android.os.Handler;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;

public class ApplicationTrackerHelper {

    public static final int TRACKING_DELAY = 2000; // 2 sec.
    private static final String TAG = ApplicationTrackerHelper.class.getSimpleName();

    private static ApplicationTrackerHelper instance;

    /**
     * Starts minus stops; a positive value means running.
     */
    private volatile int mCounter = 0;
    private final Handler mHandler = new Handler();
    /**
     * Holds the pending stop report so a later start or stop can cancel it before it fires.
     */
    private Runnable mStopTrackingRunnable;
    /**
     * Read once when the instance is built, so it stays fixed for the life of the process; 0 means
     * no version has been tracked yet.
     */
    private final int mLatestTrackedVersionCode;

    private ApplicationTrackerHelper() {
        mLatestTrackedVersionCode = ReaderPreferenceUtilities.getPreferencesInt("latest_tracked_version_code", 0);
    }

    public static ApplicationTrackerHelper getInstance() {
        if (instance == null) {
            synchronized (ApplicationTrackerHelper.class) {
                if (instance == null) {
                    instance = new ApplicationTrackerHelper();
                }
            }
        }
        return instance;
    }

    public void applicationStarted(final AbstractTracker.StartingMethods startingMethod) {
        // With a stored value of 0 both flags come out true (unless the current code is also 0);
        // with 41 stored and 42 current, only firstStartForThisVersion is true.
        final boolean firstStartForApp = mLatestTrackedVersionCode == 0;
        final int latestVersionCode = Application.getVersionCode();
        final boolean firstStartForThisVersion = mLatestTrackedVersionCode != latestVersionCode;
        if (firstStartForThisVersion) {
            // Only the preference is updated, not the field, so later starts in the same process
            // still compare against the value read at construction.
            ReaderPreferenceUtilities.applyPreferenceValue("latest_tracked_version_code", latestVersionCode);
        }
        mCounter++;
        // Cancels a stop report still waiting in the delay, so a stop and restart within two
        // seconds is not reported as a stop.
        if (mStopTrackingRunnable != null) {
            mHandler.removeCallbacks(mStopTrackingRunnable);
        }
        // The start report is not stored, so nothing cancels it once posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrackingUtilities.INSTANCE.applicationStarted(firstStartForApp, startingMethod, firstStartForThisVersion);
            }
        }, TRACKING_DELAY);
    }

    public void applicationStopped() {
        mCounter--;
        if (!isRunning()) {
            // Extra stops could push the counter below zero, so it is reset so the next start
            // makes it positive again.
            mCounter = 0;
            if (mStopTrackingRunnable != null) {
                mHandler.removeCallbacks(mStopTrackingRunnable);
            }
            mStopTrackingRunnable = new Runnable() {
                @Override
                public void run() {
                    TrackingUtilities.INSTANCE.applicationStopped();
                }
            };
            mHandler.postDelayed(mStopTrackingRunnable, TRACKING_DELAY);
        }
    }

    public void applicationDestroyed() {
        // Unlike start and stop, this report is sent at once, and it is skipped while the counter
        // is still positive.
        if (!isRunning()) {
            mCounter = 0;
            TrackingUtilities.INSTANCE.applicationDestroyed();
        }
    }

    public boolean isRunning() {
        return mCounter > 0;
    }

}
