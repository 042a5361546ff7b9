/*
 * Binds the articles of the bookmarks screen to cards. BookmarksActivity passes each new list
 * through setArticles, which replaces the list and rebinds every card. onBindViewHolder has
 * BookmarkCardHelper fill the card's views, held in a ViewHolder, and makes a tap start
 * DynamicArticleActivity for that article.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;

import java.util.ArrayList;
import java.util.List;

/** The cards of the bookmarks screen, bound by BookmarkCardHelper; a tap opens the article. */
public class BookmarksContentAdapter extends RecyclerView.Adapter<BookmarksContentAdapter.ViewHolder> {

    private final Activity mActivity;
    private final BookmarkCardHelper mCardHelper = new BookmarkCardHelper();
    /**
     * Starts empty, so getItemCount is 0 before the first setArticles.
     */
    private List<Article> mArticles = new ArrayList<>();

    public BookmarksContentAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setArticles(List<Article> articles) {
        mArticles = articles;
        // The whole list is rebound, since changes to single items are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Article article = mArticles.get(position);
        mCardHelper.setupCardView(article, holder);
        // Starts the article without asking for a result. The article is identified by customer,
        // catalog number and ref ID, and tagged as coming from Bookmarks.
        holder.itemView.setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, DynamicArticleActivity.class)
                .putExtra("extra_customer", article.getCustomer())
                .putExtra("extra_catalog_id", article.getCatalogNumber())
                .putExtra("extra_type", 1)
                .putExtra("extra_article_ref", article.getRefID())
                .putExtra("tagging_source", "Bookmarks")));
    }

    @Override
    public int getItemCount() {
        return mArticles.size();
    }

    /**
     * Looks up the card's views once, when the card is created, for BookmarkCardHelper to fill.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mHeadlineTextView;
        public final TextView mCatalogTitleTextView;
        public final ImageView mImageView;
        public final TextView mSubTitleTextView;
        public final TextView mContentTextView;

        public ViewHolder(View view) {
            super(view);
            mHeadlineTextView = view.findViewById(R.id.bookmark_headline);
            mCatalogTitleTextView = view.findViewById(R.id.bookmark_catalog_title);
            mImageView = view.findViewById(R.id.bookmark_image);
            mSubTitleTextView = view.findViewById(R.id.bookmark_subtitle);
            mContentTextView = view.findViewById(R.id.bookmark_content);
        }
    }
}
