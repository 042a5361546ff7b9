/*
 * Sets up the process once: onCreate stores the instance behind the static getters and fills the
 * shared ContextHolder with the context and with the app resources from the core component. It
 * then injects itself, observes the process lifecycle with the foreground and background listener,
 * and sets up tracking. getAppContext and getVersionCode read that stored instance, so they depend
 * on onCreate having run.
 */
package com.velrotor.reader;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Application extends android.app.Application {

    private static final String TAG = "Application";
    private static Application sInstance;
    private static final RefWatcher REF_WATCHER = new RefWatcher();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so the static getters already work for code that runs during the rest of
        // onCreate.
        sInstance = this;
        ContextHolder contextHolder = ContextHolder.getInstance();
        contextHolder.context = this;
        CoreComponent coreComponent = CoreComponentWrapper.Companion.getCoreComponent(this);
        contextHolder.appResources = coreComponent.appResources();
        coreComponent.inject(this);
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(GenericComponentWrapper.Companion.getGenericComponent(this).foregroundBackgroundListener());
        TrackingUtilities.INSTANCE.setupTrackers(this);
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static VolatileResources getVR() {
        return ContextHolder.getInstance().getVlResources();
    }

    /**
     * The phone edition: every screen narrower than a tablet.
     */
    public static boolean isMobileEdition() {
        return !Screen.isBigScreen();
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static int getVersionCode() {
        try {
            // Falls back to 0, after logging, when the package manager does not know the app's own
            // package name.
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, e.getMessage(), e);
            return 0;
        }
    }

    /**
     * The context is not used; every caller gets the one shared watcher.
     */
    public static RefWatcher getRefWatcher(Context context) {
        return REF_WATCHER;
    }

    /**
     * Notes objects that should be garbage soon; debug builds log the ones still reachable at the
     * next watch.
     */
    public static final class RefWatcher {
        private final List<WeakReference<Object>> mWatched = new ArrayList<>();

        /**
         * Each call first drops references whose objects were collected, then logs every one still
         * reachable, then adds the new object, so a leak shows up on the watch after it.
         * Synchronized because all callers share one list. In release builds it does nothing.
         */
        public synchronized void watch(Object object) {
            if (!isDebug()) {
                return;
            }
            mWatched.removeIf(reference -> reference.get() == null);
            for (WeakReference<Object> reference : mWatched) {
                L.d(TAG, "Still reachable: " + reference.get());
            }
            mWatched.add(new WeakReference<>(object));
        }
    }
}
