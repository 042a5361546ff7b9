/*
 * Stores bookmarks in a private SharedPreferences file and lists them. Each key is customer,
 * catalog number and ref ID, and each value is the time in milliseconds the bookmark was set.
 * Other screens use the static isBookmarked and setBookmarked. getBookmarks turns the stored keys
 * back into Article objects through DatabaseHelper. The activity runs getBookmarks on an IO thread
 * at every onResume and passes the result to the single adapter made in onCreate, so a bookmark
 * changed while an article was open shows on return.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The bookmarked articles (a drawer screen), newest bookmark first; a card opens its article.
 * Bookmarks are kept as "customer/catalog/ref" with the time they were made; those of deleted
 * issues are not listed.
 */
public class BookmarksActivity extends BaseActivity {

    private static final String PREFERENCES = "article_bookmarks";

    private BookmarksContentAdapter mAdapter;

    public static boolean isBookmarked(Context context, Article article) {
        return preferences(context).contains(key(article));
    }

    public static void setBookmarked(Context context, Article article, boolean bookmarked) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (bookmarked) {
            // Bookmarking an article again overwrites its time, which moves it to the top of the
            // list.
            editor.putLong(key(article), System.currentTimeMillis());
        } else {
            editor.remove(key(article));
        }
        // apply writes to disk in the background, but the preferences in memory already hold the
        // change.
        editor.apply();
    }

    /** The bookmarked articles still stored, newest bookmark first. */
    static List<Article> getBookmarks(Context context) {
        List<Map.Entry<String, ?>> entries = new ArrayList<>(preferences(context).getAll().entrySet());
        // Sorts newest first: with 200 stored for a/5/x and 100 for a/5/y, x comes before y. The
        // cast relies on every value having been written by setBookmarked.
        Collections.sort(entries, (a, b) -> Long.compare((Long) b.getValue(), (Long) a.getValue()));
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper();
        Map<String, List<Article>> articlesOfCatalog = new HashMap<>();
        List<Article> bookmarks = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entries) {
            // The limit of 3 keeps any slash inside the ref ID in parts[2].
            String[] parts = entry.getKey().split("/", 3);
            String catalogKey = parts[0] + "/" + parts[1];
            // Articles are cached per catalog, so several bookmarks in one issue cost a single
            // query. A deleted catalog caches an empty list, and its bookmarks are dropped.
            if (!articlesOfCatalog.containsKey(catalogKey)) {
                Catalog catalog = db.getCatalog(parts[0], Integer.parseInt(parts[1]));
                articlesOfCatalog.put(catalogKey, catalog == null ? new ArrayList<>() : db.getArticles(catalog));
            }
            for (Article article : articlesOfCatalog.get(catalogKey)) {
                // Every article of the catalog whose ref ID matches the bookmark is added.
                if (article.getRefID().equals(parts[2])) {
                    bookmarks.add(article);
                }
            }
        }
        return bookmarks;
    }

    private static String key(Article article) {
        return article.getCustomer() + "/" + article.getCatalogNumber() + "/" + article.getRefID();
    }

    private static SharedPreferences preferences(Context context) {
        // The application context lets the static helpers be called with any context.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        setTitle(R.string.bookmarks_title);
        RecyclerView list = findViewById(R.id.bookmarks_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BookmarksContentAdapter(this);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On error an empty list is shown, which brings up the empty state.
        Single.fromCallable(() -> getBookmarks(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::show, error -> show(new ArrayList<>()));
    }

    private void show(List<Article> bookmarks) {
        mAdapter.setArticles(bookmarks);
        findViewById(R.id.bookmarks_empty_state).setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        // Identifies this screen's entry in the navigation drawer.
        return "nav_drawer_item_bookmarks";
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
