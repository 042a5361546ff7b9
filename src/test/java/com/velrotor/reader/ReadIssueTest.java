/*
 * Downloads issue 2002 of customer velrotor before every test and then opens its reading screens
 * directly from a plain host activity. These are the page spread, the article pager, the bookmark
 * list and the article list. downloadTheIssue makes the download finish synchronously by handing
 * startDownloadIfReady an executor that runs each task inline, then reads the catalog back from
 * DatabaseHelper. Screens started from mHost are built by next from the started intent itself, so
 * each test checks both the intent and the screen it creates. Page bookmarks, read marks and
 * article bookmarks are read back through DatabaseHelper and ReaderPreferenceUtilities.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.ScreenTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reading an issue downloaded from the server stand-in: spread, article, article list and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ReadIssueTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * The issue downloaded in setup, customer velrotor and catalog 2002; the tests read it back
     * under these two keys.
     */
    private final ProvisionalKt.ProvisionalItem mIssue = new ProvisionalKt.ProvisionalItem("velrotor", 2002, 2L,
            "Velrotor Weekend", "", true, null, 1, Collections.emptyList(), null);
    private Catalog mCatalog;
    private Activity mHost;

    @Before
    public void downloadTheIssue() {
        DownloadManager manager = new DownloadManager();
        // startDownload returns true when it accepts the issue; the download itself runs on the
        // next line.
        assertTrue(manager.startDownload(mIssue, true, true));
        // Runnable::run as the executor makes the download complete before this call returns, so
        // the catalog read below is complete.
        manager.getDownloadInfo("velrotor", 2002).startDownloadIfReady(Runnable::run, null);
        mCatalog = DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2002);
        // The catalog must report ref 2002-1 as ready before any test opens it.
        assertTrue(mCatalog.isCatalogReady("2002-1"));
        // An empty activity used only to start screens from, so that its shadow collects each
        // started intent.
        mHost = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Pops the host's next started intent, checks that it targets the given screen, then builds
     * and sets up that screen from the very same intent.
     */
    private <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ViewPager pagerOf(Activity activity, int id) {
        ViewPager pager = activity.findViewById(id);
        // The adapter may be set only after setup, so callers wait for it before reading pages.
        ScreenTestSupport.await(() -> pager.getAdapter() != null);
        return pager;
    }

    @Test
    public void spreadOpensOnPageOneSwipesToPageTwoAndResumesThere() {
        // This overload takes the issue and request code 1003 and starts the spread for a result;
        // a page of 0 opens on the first page.
        SpreadActivity.startSpreadOnPage(mHost, mCatalog, mIssue, 0, 1003);
        ShadowActivity.IntentForResult started = shadowOf(mHost).peekNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        SpreadActivity spread = next(SpreadActivity.class);
        ViewPager pager = pagerOf(spread, R.id.spread_pager);
        // The pager has one item per catalog page.
        assertEquals(mCatalog.getPages(), pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // Item index 1 is page 2: the toolbar subtitle, the stored page bookmark and the result
        // intent all count pages from 1.
        pager.setCurrentItem(1);
        Toolbar toolbar = spread.findViewById(R.id.toolbar_actionbar);
        assertEquals(spread.getString(R.string.spread_page, 2, mCatalog.getPages()), toolbar.getSubtitle().toString());
        assertEquals(2, DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2002).getBookmark(Catalog.Bookmark.Page));
        assertEquals(2, shadowOf(spread).getResultIntent().getIntExtra(SpreadActivity.EXTRA_PAGE, 0));

        // No issue is passed this time; with page 0 the spread opens at the stored bookmark, page
        // 2, which is item index 1.
        SpreadActivity.startSpreadOnPage(mHost, DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2002), 0, null);
        assertEquals(1, pagerOf(next(SpreadActivity.class), R.id.spread_pager).getCurrentItem());
    }

    @Test
    public void aTapOnAPageOpensItsArticleWithTheSearchWords() {
        // An empty result set with only a query, so the spread receives the search words without
        // any hits.
        SearchResultSet hits = new SearchResultSet(Collections.emptyList());
        hits.setQuery("coastal path");
        // With 2 the pager shows item index 1, so pages are counted from 1 here.
        SpreadActivity.startSpreadOnPage(mHost, mCatalog, 2, hits);
        SpreadActivity spread = next(SpreadActivity.class);
        ViewPager pager = pagerOf(spread, R.id.spread_pager);
        assertEquals(1, pager.getCurrentItem());

        ArrayList<View> pages = new ArrayList<>();
        // Pages are found by content description, the page string formatted with 2.
        pager.findViewsWithText(pages, spread.getString(R.string.page, 2), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        pages.get(0).performClick();
        Intent article = shadowOf(spread).getNextStartedActivity();
        assertEquals(DynamicArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("2002-2", article.getStringExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF));
        // The query is split on its space into the highlight words.
        assertEquals(List.of("coastal", "path"), article.getSerializableExtra(DynamicArticleActivity.EXTRA_HIGHLIGHTS));
    }

    /**
     * Starts DynamicArticleActivity from the host with literal extra keys for customer, catalog,
     * type, ref and highlights, then builds it from the started intent.
     */
    private DynamicArticleActivity openArticle(String ref, ArrayList<String> highlights) {
        mHost.startActivity(new Intent(mHost, DynamicArticleActivity.class)
                .putExtra("extra_customer", "velrotor")
                .putExtra("extra_catalog_id", 2002)
                .putExtra("extra_type", 1)
                .putExtra("extra_article_ref", ref)
                .putExtra("extra_highlights", highlights));
        return next(DynamicArticleActivity.class);
    }

    /**
     * A ViewPager keeps neighbouring pages as children too, so the page is found by its text
     * rather than by index; it throws when no child has that text.
     */
    private static TextView pageText(ViewPager pager, int id, String containing) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView view = pager.getChildAt(i).findViewById(id);
            if (view.getText().toString().contains(containing)) {
                return view;
            }
        }
        throw new AssertionError("No page shows " + containing);
    }

    @Test
    public void articleShowsItsTitleIsMarkedReadAndSwipesToTheNext() {
        DynamicArticleActivity activity = openArticle("2002-1", null);
        ViewPager pager = pagerOf(activity, R.id.article_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Bread baking at home", pageText(pager, R.id.article_title, "Bread").getText().toString());
        // Opening an article stores a read flag under Teaser.readKey for its ref, and swiping sets
        // the flag for the next article too.
        assertTrue(ReaderPreferenceUtilities.getPreferenceBoolean(Teaser.readKey("velrotor", 2002, "2002-1"), false));

        pager.setCurrentItem(1);
        assertTrue(ReaderPreferenceUtilities.getPreferenceBoolean(Teaser.readKey("velrotor", 2002, "2002-2"), false));
    }

    @Test
    public void searchWordsAreMarkedInTheArticle() {
        // The highlight is upper case while the text holds the word in lower case, so marking
        // ignores case; exactly one span is expected.
        DynamicArticleActivity activity = openArticle("2002-1", new ArrayList<>(List.of("SOURDOUGH")));
        Spanned text = (Spanned) pageText(pagerOf(activity, R.id.article_pager), R.id.article_text, "sourdough").getText();
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("sourdough", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void anUnknownArticleClosesTheScreen() {
        // An unknown ref makes the screen finish itself, which the test waits for.
        DynamicArticleActivity activity = openArticle("no-such-ref", null);
        ScreenTestSupport.await(activity::isFinishing);
    }

    @Test
    public void aBookmarkedArticleIsListedAndOpensFromTheBookmarks() {
        DynamicArticleActivity article = openArticle("2002-2", null);
        pagerOf(article, R.id.article_pager);
        // clickMenuItem returns true only when the bookmark item was found and handled.
        assertTrue(shadowOf(article).clickMenuItem(R.id.menu_bookmark));

        BookmarksActivity bookmarks = Robolectric.setupActivity(BookmarksActivity.class);
        RecyclerView list = bookmarks.findViewById(R.id.bookmarks_recycler_view);
        // Waits until the single bookmark is both in the adapter and laid out as a row.
        ScreenTestSupport.await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Hiking the coastal path", ((TextView) list.getChildAt(0).findViewById(R.id.bookmark_headline)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("2002-2", shadowOf(bookmarks).getNextStartedActivity().getStringExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF));
    }

    @Test
    public void theArticleListOpensTheTappedArticle() {
        // ArticlesActivity is built directly with the customer and catalog extras; its list has
        // one row per article, two in this issue.
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, new Intent(mHost, ArticlesActivity.class)
                .putExtra("extra_customer", "velrotor").putExtra("extra_catalog_id", 2002)).setup().get();
        RecyclerView list = articles.findViewById(R.id.articles_recycler_view);
        ScreenTestSupport.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        assertEquals("2002-2", shadowOf(articles).getNextStartedActivity().getStringExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF));
    }
}
