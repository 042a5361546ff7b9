/*
 * Loads the articles to page through on a background thread, either the list passed in the intent
 * or all articles of the stored catalog. It then opens the pager at the article whose ref matches,
 * and finishes with a toast when none does. Each page shown sets the read flag and refreshes the
 * menu, whose bookmark entry toggles the current article. Pages are inflated by the inner adapter
 * and filled by bind, which runs highlight over the title and text. A new intent reloads
 * everything in place.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.BookmarksActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * A downloaded article (extra_customer, extra_catalog_id, extra_article_ref): title, subtitle,
 * image and text, with the other articles of the issue (or the extra_articles passed) a swipe away.
 * The words of extra_highlights are marked, each article shown is flagged read
 * (Teaser.readKey) and the menu bookmarks it.
 */
public class DynamicArticleActivity extends BaseActivity {

    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";
    public static final String EXTRA_ARTICLE_REF = "extra_article_ref";
    public static final String EXTRA_ARTICLES = "extra_articles";
    public static final String EXTRA_HIGHLIGHTS = "extra_highlights";

    private ViewPager mPager;
    /**
     * Starts empty, so currentArticle returns null and the menu hides the bookmark until loading
     * has finished.
     */
    private List<Article> mArticles = Collections.emptyList();
    private List<String> mHighlights;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_article);
        getActionBarToolbar();
        mPager = findViewById(R.id.article_pager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onArticleShown(position);
            }
        });
        load(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras, then loads as on
        // create.
        setIntent(intent);
        load(intent);
    }

    @SuppressWarnings("unchecked")
    private void load(Intent intent) {
        String customer = intent.getStringExtra(EXTRA_CUSTOMER);
        int catalogNumber = intent.getIntExtra(EXTRA_CATALOG_ID, 0);
        String ref = intent.getStringExtra(EXTRA_ARTICLE_REF);
        List<Article> passed = (List<Article>) intent.getSerializableExtra(EXTRA_ARTICLES);
        mHighlights = (List<String>) intent.getSerializableExtra(EXTRA_HIGHLIGHTS);
        setSpinnerState(true);
        // A list passed in the intent wins over the database; a failed read shows an empty list,
        // which ends in the not found toast and finish.
        Single.fromCallable(() -> passed != null ? passed : articlesOf(customer, catalogNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(articles -> show(articles, ref), error -> show(Collections.emptyList(), ref));
    }

    private static List<Article> articlesOf(String customer, int catalogNumber) {
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper();
        // No customer, or no stored catalog for it, gives an empty list rather than an error.
        Catalog catalog = customer == null ? null : db.getCatalog(customer, catalogNumber);
        return catalog == null ? Collections.emptyList() : db.getArticles(catalog);
    }

    private void show(List<Article> articles, String ref) {
        setSpinnerState(false);
        int index = 0;
        // Linear search for the requested ref; a null ref matches nothing, so it too ends in not
        // found.
        while (index < articles.size() && !articles.get(index).getRefID().equals(ref)) {
            index++;
        }
        if (index == articles.size()) {
            Toast.makeText(this, R.string.article_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mArticles = articles;
        mPager.setAdapter(new ArticleAdapter());
        // onArticleShown is called directly, so the opening article gets its title and read flag.
        mPager.setCurrentItem(index, false);
        onArticleShown(index);
    }

    private void onArticleShown(int position) {
        Article article = mArticles.get(position);
        setTitle(article.getCatalog().getFormattedTitle());
        ReaderPreferenceUtilities.setPreferenceValue(Teaser.readKey(article.getCustomer(), article.getCatalogNumber(), article.getRefID()), true);
        // Rebuilds the menu so the bookmark title matches the newly shown article.
        invalidateOptionsMenu();
    }

    private Article currentArticle() {
        return mArticles.isEmpty() ? null : mArticles.get(mPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Article article = currentArticle();
        MenuItem bookmark = menu.findItem(R.id.menu_bookmark);
        bookmark.setVisible(article != null);
        // The title offers the opposite of the current state: remove when the article is
        // bookmarked, add otherwise.
        bookmark.setTitle(article != null && BookmarksActivity.isBookmarked(this, article) ? R.string.bookmark_remove : R.string.bookmark_add);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Article article = currentArticle();
        if (item.getItemId() == R.id.menu_bookmark && article != null) {
            // Toggles: the new state is the opposite of the stored one, and the toast and menu
            // follow it.
            boolean bookmarked = !BookmarksActivity.isBookmarked(this, article);
            BookmarksActivity.setBookmarked(this, article, bookmarked);
            Toast.makeText(this, bookmarked ? R.string.bookmark_added : R.string.bookmark_removed, Toast.LENGTH_SHORT).show();
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Marks every occurrence of the highlight words, whatever their case. */
    private CharSequence highlight(CharSequence text) {
        if (mHighlights == null || mHighlights.isEmpty()) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        // Matching runs on a lower-cased copy while the spans are set on the original at the same
        // offsets; Locale.ROOT keeps the lower-casing independent of the device language.
        String lower = text.toString().toLowerCase(Locale.ROOT);
        for (String word : mHighlights) {
            String term = word.toLowerCase(Locale.ROOT);
            // Each search resumes after the end of the last match, so an occurrence overlapping a
            // marked one is not marked; an empty word starts at -1 and is skipped. Example: text
            // "Rain and rain" with the word "RAIN" gives spans from 0 to 4 and from 9 to 13.
            for (int i = term.isEmpty() ? -1 : lower.indexOf(term); i >= 0; i = lower.indexOf(term, i + term.length())) {
                marked.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this, R.color.article_highlight)),
                        i, i + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return marked;
    }

    private void bind(View page, Article article) {
        ((TextView) page.findViewById(R.id.article_title)).setText(highlight(article.getTitle()));
        TextView subtitle = page.findViewById(R.id.article_subtitle);
        subtitle.setText(article.getSubtitle());
        subtitle.setVisibility(article.getSubtitle() == null || article.getSubtitle().isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) page.findViewById(R.id.article_text)).setText(highlight(Html.fromHtml(article.getRawContent()).toString().trim()));
        AspectImageView imageView = page.findViewById(R.id.article_image);
        Image image = article.getImages().isEmpty() ? null : article.getImages().get(0);
        imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
        if (image != null) {
            String url = image.getImageURL(false);
            // A copy in local storage is preferred, and the URL is loaded only when that file does
            // not exist; the aspect ratio is set first from the image's stated size.
            File stored = Storage.getInstance().getFile(image.getImageLocation(url));
            imageView.setAspectRatio(image.getWidth(), image.getHeight());
            Glide.with(this).load(stored.exists() ? stored : url).into(imageView);
        }
    }

    /**
     * Inflates a fresh page for each position and removes it when the pager drops it; the page
     * view itself serves as the key object, hence the identity check in isViewFromObject.
     */
    private class ArticleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mArticles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.dynamic_article_page, container, false);
            bind(page, mArticles.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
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
