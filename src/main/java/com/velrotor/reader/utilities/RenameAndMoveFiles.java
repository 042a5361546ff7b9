/*
 * Moves files in passes. collect gathers every regular file below the source, and their sizes are
 * summed and checked against the target's usable space. Each file is then renamed, or else copied
 * and deleted, with a progress broadcast after each one. Finally the empty subdirectories of the
 * source are removed, while the source directory itself is kept.
 */
package com.velrotor.reader.utilities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves every file under one storage root to another, keeping relative paths, and reports each
 * moved file as a local "com.velrotor.reader.file.moved.action" broadcast.
 */
public class RenameAndMoveFiles {
    public static final String ACTION_FILE_MOVED = "com.velrotor.reader.file.moved.action";

    public void moveFilesBetweenStorageLocation(final File from, final File to) throws IOException {
        final List<File> files = new ArrayList<>();
        long bytes = 0;
        collect(from, files);
        for (final File file : files) {
            bytes += file.length();
        }
        // An existing target directory is reused. The target must exist before the space check,
        // since getUsableSpace reports 0 for a missing path.
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("Cannot create " + to.getAbsolutePath());
        }
        // Checked before any file is moved, so a shortfall leaves the source complete.
        if (to.getUsableSpace() < bytes) {
            throw new IOException("Not enough free space in " + to.getAbsolutePath());
        }
        final String fromPath = from.getAbsolutePath();
        long moved = 0;
        for (final File file : files) {
            // Keeps each path relative to the source. With source /data/old and file
            // /data/old/issues/a.pdf, the substring is issues/a.pdf, so the target becomes
            // issues/a.pdf under to. This holds because collect builds every file's path from the
            // source's path.
            final File target = new File(to, file.getAbsolutePath().substring(fromPath.length() + 1));
            final File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent.getAbsolutePath());
            }
            // renameTo can fail, for example across file systems. The byte copy then takes its
            // place, and the source is deleted only after the copy has finished.
            if (!file.renameTo(target)) {
                copy(file, target);
                if (!file.delete()) {
                    throw new IOException("Cannot delete " + file.getAbsolutePath());
                }
            }
            // With three files the broadcasts carry 1 of 3, 2 of 3 and 3 of 3. An empty source
            // sends none.
            broadcast(++moved, files.size());
        }
        deleteEmptyDirs(from);
    }

    private static void collect(final File dir, final List<File> out) {
        final File[] children = dir.listFiles();
        // listFiles returns null for a path that is not a readable directory, so such a path
        // contributes no files.
        if (children == null) {
            return;
        }
        for (final File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    private static void copy(final File source, final File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            final byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static void deleteEmptyDirs(final File dir) {
        final File[] children = dir.listFiles();
        if (children != null) {
            for (final File child : children) {
                if (child.isDirectory()) {
                    deleteEmptyDirs(child);
                    // delete removes a directory only when it is empty, so directories still
                    // holding files stay. Children are cleared first, so nested empty directories
                    // go bottom-up.
                    child.delete();
                }
            }
        }
    }

    private static void broadcast(final long moved, final long total) {
        final Intent intent = new Intent(ACTION_FILE_MOVED);
        intent.putExtra("com.velrotor.areader.moved_files", moved);
        intent.putExtra("com.velrotor.areader.total_files", total);
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
    }
}
