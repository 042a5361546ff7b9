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
    private final String mLocation;

    private Storage(final String location) {
        mLocation = location;
    }

    /** The location chosen in the "storage_location" preference, at each use; internal storage when it is gone. */
    public static Storage getInstance() {
        return new Storage(null);
    }

    /** A location that is not there (no SD card) has a null root. */
    public static Storage getStorage(final String location) {
        return new Storage(location);
    }

    private File getRoot() {
        if (mLocation == null) {
            final File root = getRoot(ReaderPreferenceUtilities.getPreferencesString("storage_location", "EXTERNAL"));
            return root != null ? root : getRoot("INTERNAL");
        }
        return getRoot(mLocation);
    }

    private static File getRoot(final String location) {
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
        return base == null ? null : new File(base, ROOT);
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
        final File root = getRoot();
        if (root == null) {
            return null;
        }
        if (name == null) {
            root.mkdirs();
            return root;
        }
        return new File(root, name);
    }

    public boolean doesFileExists(final String name) {
        final File file = getFile(name);
        return file != null && file.exists();
    }
}
