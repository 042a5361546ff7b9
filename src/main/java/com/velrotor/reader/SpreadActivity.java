package com.velrotor.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * The pages of a downloaded issue, one a screen, swiped in a ViewPager. It starts on the asked
 * page (page 0: the page last read, else the first) and keeps the page shown as the issue's
 * bookmark. A tap on a page opens its article (or offers its articles); the result hands the
 * catalog and the page last shown back to the caller. Pages still downloading show once they arrive.
 */
public class SpreadActivity extends BaseActivity {

    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    public static final String EXTRA_PROVISIONAL = "com.velrotor.reader.provisional";
    public static final String EXTRA_PAGE = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";
    public static final String EXTRA_SEARCH_RESULT_SET = "com.velrotor.reader.search_result_set";

    private Catalog mCatalog;
    private SearchResultSet mSearchResultSet;
    private ViewPager mPager;
    private final SparseArray<ImageView> mPageViews = new SparseArray<>();
    private final BroadcastReceiver mPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCatalog != null && mCatalog.getCatalog() == intent.getIntExtra("catalog", 0)
                    && mCatalog.getCustomer().equals(intent.getStringExtra("customer"))) {
                for (int i = 0; i < mPageViews.size(); i++) {
                    loadPage(mPageViews.valueAt(i), mPageViews.keyAt(i));
                }
            }
        }
    };

    public static void startSpreadOnPage(Activity activity, Catalog catalog, ProvisionalKt.ProvisionalItem provisional, int page, int requestCode) {
        activity.startActivityForResult(intent(activity, catalog, page).putExtra(EXTRA_PROVISIONAL, provisional), requestCode);
    }

    public static void startSpreadOnPage(Activity activity, Catalog catalog, int page, SearchResultSet searchResultSet) {
        activity.startActivity(intent(activity, catalog, page).putExtra(EXTRA_SEARCH_RESULT_SET, searchResultSet));
    }

    private static Intent intent(Activity activity, Catalog catalog, int page) {
        return new Intent(activity, SpreadActivity.class).putExtra(EXTRA_CATALOG, catalog).putExtra(EXTRA_PAGE, page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread);
        getActionBarToolbar();
        mPager = findViewById(R.id.spread_pager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position + 1);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(mPageReceiver, new IntentFilter(DownloadManager.ACTION_PAGE_DOWNLOADED));
        open(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        open(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPageReceiver);
        super.onDestroy();
    }

    private void open(Intent intent) {
        mCatalog = (Catalog) intent.getSerializableExtra(EXTRA_CATALOG);
        if (mCatalog == null || mCatalog.getPages() < 1) {
            Toast.makeText(this, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.unable_to_open), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mSearchResultSet = (SearchResultSet) intent.getSerializableExtra(EXTRA_SEARCH_RESULT_SET);
        setTitle(mCatalog.getFormattedTitle());
        mPageViews.clear();
        mPager.setAdapter(new PageAdapter());
        int page = intent.getIntExtra(EXTRA_PAGE, 0);
        if (page < 1) {
            page = mCatalog.getBookmark(Catalog.Bookmark.Page);
        }
        page = Math.max(1, Math.min(page, mCatalog.getPages()));
        mPager.setCurrentItem(page - 1, false);
        onPageShown(page);
    }

    private void onPageShown(int page) {
        mCatalog.setBookmarkPage(page);
        DatabaseHelper.getDatabaseHelper().updateCatalogBookmark(mCatalog);
        Toolbar toolbar = getActionBarToolbar();
        if (toolbar != null) {
            toolbar.setSubtitle(getString(R.string.spread_page, page, mCatalog.getPages()));
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CATALOG, mCatalog).putExtra(EXTRA_PAGE, page));
    }

    private void loadPage(ImageView view, int page) {
        File file = Storage.getInstance().getFile(mCatalog.getPageFile(page));
        if (file.exists()) {
            Glide.with(this).load(file).into(view);
        }
    }

    /** The articles on the page, from the articles file: one opens, several are offered. */
    private void openArticleOnPage(int page) {
        List<String> refs = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        try {
            File file = Storage.getInstance().getFile(mCatalog.getArticlesFile());
            JSONArray articles = new JSONObject(FilesKt.readText(file, Charsets.UTF_8)).getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = articles.getJSONObject(i);
                if (article.optInt("page") == page) {
                    refs.add(article.getString("refID"));
                    titles.add(article.optString("title"));
                }
            }
        } catch (Exception e) {
            return;
        }
        if (refs.size() == 1) {
            openArticle(refs.get(0));
        } else if (refs.size() > 1) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.page, page))
                    .setItems(titles.toArray(new CharSequence[0]), (dialog, which) -> openArticle(refs.get(which)))
                    .show();
        }
    }

    private void openArticle(String ref) {
        Intent intent = new Intent(this, DynamicArticleActivity.class)
                .putExtra("extra_customer", mCatalog.getCustomer())
                .putExtra("extra_catalog_id", mCatalog.getCatalog())
                .putExtra("extra_type", 1)
                .putExtra("extra_article_ref", ref)
                .putExtra("tagging_source", "Spread");
        String query = mSearchResultSet == null ? null : mSearchResultSet.getQuery();
        if (query != null && !query.trim().isEmpty()) {
            intent.putExtra("extra_highlights", new ArrayList<>(Arrays.asList(query.replace("\"", " ").trim().split("\\s+"))));
        }
        startActivity(intent);
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mCatalog.getPages();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int page = position + 1;
            ImageView view = (ImageView) getLayoutInflater().inflate(R.layout.spread_page, container, false);
            view.setContentDescription(getString(R.string.page, page));
            view.setOnClickListener(v -> openArticleOnPage(page));
            loadPage(view, page);
            mPageViews.put(page, view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mPageViews.remove(position + 1);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
