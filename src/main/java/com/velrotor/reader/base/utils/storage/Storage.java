package com.velrotor.reader.base.utils.storage;

import android.content.Context;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import java.io.File;

/**
 * Where downloaded issues and cached files live: "EXTERNAL" (the first app-specific external dir),
 * "SD_CARD" (the second one, when mounted) or "INTERNAL" (the app's files dir). Names are relative
 * to the root of the chosen location.
 */
public class Storage {
    private static final String ROOT = "reader";
    private final File mRoot;

    private Storage(final File root) {
        mRoot = root;
    }

    /** The location chosen in the "storage_location" preference; internal storage when it is gone. */
    public static Storage getInstance() {
        final Storage storage = getStorage(ReaderPreferenceUtilities.getPreferencesString("storage_location", "EXTERNAL"));
        return storage.mRoot != null ? storage : getStorage("INTERNAL");
    }

    /** A location that is not there (no SD card) has a null root. */
    public static Storage getStorage(final String location) {
        final Context context = Application.getAppContext();
        final File[] dirs = getStorageDirs(context);
        File base;
        if ("SD_CARD".equals(location)) {
            base = dirs.length > 1 ? dirs[1] : null;
        } else if ("EXTERNAL".equals(location) && dirs.length > 0 && dirs[0] != null) {
            base = dirs[0];
        } else {
            base = context.getFilesDir();
        }
        return new Storage(base == null ? null : new File(base, ROOT));
    }

    public static long getFreeBytes(final StatFs stats) {
        return stats.getAvailableBytes();
    }

    public File[] getStorageDirs() {
        return getStorageDirs(Application.getAppContext());
    }

    private static File[] getStorageDirs(final Context context) {
        return ContextCompat.getExternalFilesDirs(context, null);
    }

    /** The root for a null name (created on demand, null when the location is gone), else the named file. */
    public File getFile(final String name) {
        if (mRoot == null) {
            return null;
        }
        if (name == null) {
            mRoot.mkdirs();
            return mRoot;
        }
        return new File(mRoot, name);
    }

    public boolean doesFileExists(final String name) {
        final File file = getFile(name);
        return file != null && file.exists();
    }
}
