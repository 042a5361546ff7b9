/*
 * Shows the articles of one stored issue in a list. onCreate reads the customer and catalog number
 * from the intent. It loads the catalog and its articles from DatabaseHelper on an IO thread and
 * hands the list to show on the main thread. show also runs when the load fails, with an empty
 * list. ArticlesAdapter binds each row and sends a tap to openArticle, which starts
 * DynamicArticleActivity for that article.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The articles of a downloaded issue (extra_customer, extra_catalog_id) as a list; a row opens its article. */
public class ArticlesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);
        String customer = getIntent().getStringExtra(DynamicArticleActivity.EXTRA_CUSTOMER);
        // A missing catalog number reads as 0. A missing customer skips the database and yields an
        // empty list.
        int catalogNumber = getIntent().getIntExtra(DynamicArticleActivity.EXTRA_CATALOG_ID, 0);
        RecyclerView list = findViewById(R.id.articles_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The spinner stays on until show runs, whether the load succeeds or fails.
        setSpinnerState(true);
        // A missing catalog and a query error both end in an empty list, so the screen always
        // leaves the spinner state. bindToLifecycle ties the subscription to this activity's
        // lifecycle.
        Single.fromCallable(() -> {
            Catalog catalog = customer == null ? null : DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalogNumber);
            return catalog == null ? Collections.<Article>emptyList() : DatabaseHelper.getDatabaseHelper().getArticles(catalog);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(articles -> show(list, articles), error -> show(list, Collections.emptyList()));
    }

    private void show(RecyclerView list, List<Article> articles) {
        setSpinnerState(false);
        if (!articles.isEmpty()) {
            // The title comes from the first article's catalog. That is enough because every
            // article here was read from the same catalog.
            setTitle(articles.get(0).getCatalog().getFormattedTitle());
        }
        // The empty-state view shows only when there are no articles.
        findViewById(R.id.articles_empty_state).setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is set on every call.
        list.setAdapter(new ArticlesAdapter(articles));
    }

    private void openArticle(Article article) {
        // Opens the article for a result with KioskActivity.RC_VIEW_ARTICLE. The extras identify
        // the article by customer, catalog number and ref ID, and tag this list as the source.
        startActivityForResult(new Intent(this, DynamicArticleActivity.class)
                .putExtra(DynamicArticleActivity.EXTRA_CUSTOMER, article.getCustomer())
                .putExtra(DynamicArticleActivity.EXTRA_CATALOG_ID, article.getCatalogNumber())
                .putExtra("extra_type", 1)
                .putExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF, article.getRefID())
                .putExtra("tagging_source", "Articles"), KioskActivity.RC_VIEW_ARTICLE);
    }

    private class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Article> mArticles;

        ArticlesAdapter(List<Article> articles) {
            mArticles = articles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The row's
            // views are looked up again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Article article = mArticles.get(position);
            ((TextView) holder.itemView.findViewById(R.id.articles_item_title)).setText(article.getTitle());
            TextView subtitle = holder.itemView.findViewById(R.id.articles_item_subtitle);
            subtitle.setText(article.getSubtitle());
            // A null or empty subtitle is hidden, so the row shrinks to the title alone.
            subtitle.setVisibility(article.getSubtitle() == null || article.getSubtitle().isEmpty() ? View.GONE : View.VISIBLE);
            // The listener is set again on each bind, so a recycled row opens the article now at
            // its position.
            holder.itemView.setOnClickListener(v -> openArticle(article));
        }

        @Override
        public int getItemCount() {
            return mArticles.size();
        }
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
