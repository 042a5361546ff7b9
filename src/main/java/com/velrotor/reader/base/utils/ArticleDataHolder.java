/*
 * Keeps one catalog's data in memory through a process-wide instance: the stored catalog, its
 * articles, the page to open and the template manifest. loadData runs the private load either on
 * the caller's thread or on a single background thread, and load sets all four fields in one
 * synchronized step, so getters never wait on the database. clear resets them to the empty state,
 * with page 1.
 */
package com.velrotor.reader.base.utils;

import android.os.Handler;
import android.os.Looper;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The articles and template manifest of the downloaded catalog the reader shows, held in memory
 * so the reader opens without reading them again.
 */
public final class ArticleDataHolder {

    public interface OnDataLoadedListener {
        void onDataLoaded(boolean success);
    }

    private static final String TAG = "ArticleDataHolder";
    private static final ArticleDataHolder INSTANCE = new ArticleDataHolder();

    /**
     * One thread, so background loads run one at a time in the order requested.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Catalog mCatalog;
    private List<Article> mArticles = Collections.emptyList();
    private int mPage = 1;
    private TemplateManifest mTemplateManifest;

    private ArticleDataHolder() {
    }

    public static ArticleDataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        mCatalog = null;
        mArticles = Collections.emptyList();
        mPage = 1;
        mTemplateManifest = null;
    }

    /**
     * Reads the stored data of a downloaded catalog: its articles (withArticles) and the template
     * manifest of its title (withTemplate), and notes the page the reader opens at. With
     * keepLoaded nothing is read again for the catalog already held. The listener (may be null)
     * hears on the main thread whether the catalog is stored.
     */
    public void loadData(final String customer, final String folderId, final int catalog, final boolean withArticles,
                         final int page, final boolean withTemplate, final boolean keepLoaded, boolean inBackground,
                         final OnDataLoadedListener listener) {
        Runnable load = () -> {
            boolean success = load(customer, folderId, catalog, withArticles, page, withTemplate, keepLoaded);
            if (listener != null) {
                // Posted even when the load ran inline, so the listener always runs on the main
                // thread; called from the main thread, that means after loadData has returned.
                new Handler(Looper.getMainLooper()).post(() -> listener.onDataLoaded(success));
            }
        };
        if (inBackground) {
            mExecutor.execute(load);
        } else {
            load.run();
        }
    }

    private boolean load(String customer, String folderId, int catalog, boolean withArticles, int page,
                         boolean withTemplate, boolean keepLoaded) {
        // With keepLoaded and the same customer and catalog number, only the page changes;
        // folderId, withArticles and withTemplate are not looked at, so articles or a manifest
        // left out by the earlier load stay left out.
        synchronized (this) {
            if (keepLoaded && mCatalog != null && mCatalog.getCustomer().equals(customer) && mCatalog.getCatalog() == catalog) {
                mPage = page;
                return true;
            }
        }
        // The lock is not held while reading the database, so getters stay answerable during a
        // slow load.
        DatabaseHelper database = DatabaseHelper.getDatabaseHelper();
        Catalog stored = database.getCatalog(customer, catalog);
        // An unstored catalog leaves the held data unchanged and reports false.
        if (stored == null) {
            L.w(TAG, "Catalog not stored: " + customer + "/" + catalog);
            return false;
        }
        // Without withArticles the held list becomes empty, replacing the articles of any earlier
        // catalog.
        List<Article> articles = withArticles ? database.getArticles(stored) : Collections.emptyList();
        TemplateManifest manifest = null;
        if (withTemplate) {
            try {
                manifest = TemplateManifest.initTemplateManifest(customer, folderId);
            } catch (IOException e) {
                L.d(TAG, "No template manifest for " + customer + "/" + folderId, e);
            }
        }
        synchronized (this) {
            mCatalog = stored;
            mArticles = articles;
            mPage = page;
            mTemplateManifest = manifest;
        }
        return true;
    }

    public synchronized Catalog getCatalog() {
        return mCatalog;
    }

    public synchronized List<Article> getArticles() {
        return mArticles;
    }

    public synchronized int getPage() {
        return mPage;
    }

    public synchronized TemplateManifest getTemplateManifest() {
        return mTemplateManifest;
    }

    public synchronized void setTemplateManifest(TemplateManifest templateManifest) {
        mTemplateManifest = templateManifest;
    }
}
