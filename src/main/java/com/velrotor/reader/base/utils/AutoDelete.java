/*
 * Reads the keep count from the reader preferences, lists the fully downloaded catalogs newest
 * first and asks DownloadManager to delete each one past the keep count. The class-wide lock makes
 * concurrent runs wait for each other, so two passes never delete from the same list at once.
 */
package com.velrotor.reader.base.utils;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import java.util.List;

/**
 * Keeps the newest N downloaded issues (preference "auto_delete"; "0" keeps all) and deletes the
 * older ones, except those locked against auto delete and the one just downloaded. With "0" and
 * more issues than R.integer.auto_delete_suggestion_message_catalog_count, it flags the kiosk's
 * suggestion to turn it on, until that is answered.
 */
public class AutoDelete implements Runnable {
    /**
     * The catalog spared in this pass, matched by customer and catalog number; null spares none
     * beyond the locked ones.
     */
    private final Catalog mKeep;

    public AutoDelete() {
        this(null);
    }

    public AutoDelete(final Catalog keep) {
        mKeep = keep;
    }

    @Override
    public void run() {
        synchronized (AutoDelete.class) {
            final String value = ReaderPreferenceUtilities.getPreferencesString("auto_delete",
                    ContextHolder.getInstance().getContext().getString(R.string.auto_delete_default_value));
            final int keep;
            try {
                // A value that is not a number is logged and the pass ends with nothing deleted.
                keep = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                L.e("AutoDelete", "Bad auto_delete value " + value, e);
                return;
            }
            final List<Catalog> catalogs = DatabaseHelper.getDatabaseHelper().getCatalogs(null, "published DESC",
                    "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'");
            // Zero or a negative count keeps everything; only the suggestion flag may be set, and
            // it is never cleared here.
            if (keep <= 0) {
                if (catalogs.size() > ContextHolder.getInstance().getContext().getResources().getInteger(R.integer.auto_delete_suggestion_message_catalog_count)
                        && !ReaderPreferenceUtilities.getPreferenceBoolean("auto_delete_suggestion_message_shown", false)) {
                    ReaderPreferenceUtilities.setPreferenceValue("auto_delete_suggestion_display_message", true);
                }
                return;
            }
            final DownloadManager downloadManager = new DownloadManager();
            // With keep 3 and five catalogs, indices 3 and 4, the two oldest, are checked. A
            // spared or locked issue still holds its place, so no newer issue is deleted instead.
            for (int i = keep; i < catalogs.size(); i++) {
                final Catalog catalog = catalogs.get(i);
                final boolean justDownloaded = mKeep != null && mKeep.getCustomer().equals(catalog.getCustomer())
                        && mKeep.getCatalog() == catalog.getCatalog();
                if (!catalog.getAutoDeletePrevention() && !justDownloaded && !downloadManager.deleteDownload(catalog)) {
                    L.w("AutoDelete", "Could not delete " + catalog.getCustomer() + "/" + catalog.getCatalog());
                }
            }
        }
    }
}
