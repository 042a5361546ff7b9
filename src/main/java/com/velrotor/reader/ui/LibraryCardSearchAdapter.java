/*
 * Lists search-result articles as cards in a RecyclerView with sticky headers, and opens a tapped
 * article in DynamicArticleActivity. setSearchQuery turns a query string into highlight terms,
 * which are sent with the launch intent. onBindViewHolder fills each card with the title, catalog
 * title, first available image, subtitle and a shortened HTML-to-text excerpt that is built off
 * the main thread. Header ids and header titles both come from the article's catalog, and the
 * click handler passes only articles from the tapped article's customer and catalog.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibraryCardSearchAdapter extends RecyclerView.Adapter<LibraryCardSearchAdapter.LibrarySearchViewHolder>
implements StickyRecyclerHeadersAdapter<LibraryCardSearchAdapter.LibrarySearchHeaderViewHolder>  {

    /**
     * Backs item count, binding, header ids and the click filter, so it must be non-null; changes
     * to it need the usual adapter notify calls.
     */
    public List<Article> mArticles;
    public Activity mActivity;
    /**
     * The same list object is put into every launch intent; setSearchQuery clears it and refills
     * it in place.
     */
    private final ArrayList<String> mHighlights = new ArrayList<>();
    /**
     * Set and cleared within one onClick call, so it only blocks a click that arrives while that
     * call is still running.
     */
    private boolean mIsLaunchingActivity = false;

    public static class LibrarySearchViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageView;
        private TextView mHeadlineTextView;
        private TextView mContentTextView;
        private TextView mSubTitleTextView;
        private TextView mCatalogTitleTextView;
        private CardView mCardView;

        public LibrarySearchViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.library_search_image);
            mHeadlineTextView = itemView.findViewById(R.id.library_search_headline);
            mContentTextView = itemView.findViewById(R.id.library_content_text);
            mSubTitleTextView = itemView.findViewById(R.id.library_subtitle_text);
            mCatalogTitleTextView = itemView.findViewById(R.id.library_catalog_title);
            mCardView = itemView.findViewById(R.id.library_search_card);
        }
    }

    public static class LibrarySearchHeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView mCatalogTitleTextView;

        public LibrarySearchHeaderViewHolder(View itemView) {
            super(itemView);

            mCatalogTitleTextView = itemView.findViewById(R.id.library_search_heder_text_view);

        }
    }

    public LibraryCardSearchAdapter(List<Article> articles, Activity activity){
        super();
        mArticles = articles;
        mActivity = activity;
    }

    /**
     * Quoted phrases become single terms and the rest is split on spaces. Example: the query "red
     * car" blue (with red car in quotes) gives ["red car", "blue"]. A null query leaves the list
     * empty. The adapter is not notified, because the terms are only read when a card is clicked.
     */
    public void setSearchQuery(String query){
        mHighlights.clear();
        if(query != null){
            Pattern p = Pattern.compile("\"(.*?)\"");
            Matcher m = p.matcher(query);
            while(m.find()) {
                String match = m.group(1);
                mHighlights.add(match);
            }
            // Quoted phrases are removed so that their words are not added again one by one. A
            // lone unmatched quote mark stays inside a word.
            String clean = query.replaceAll("\"(.*?)\"", "");
            // Splits on single spaces, so repeated or leading spaces produce empty strings, which
            // the check below skips.
            String[] splitedStrings = clean.split(" ");

            for (String string : splitedStrings) {
                if (!TextUtils.isEmpty(string)) {
                    mHighlights.add(string);
                }
            }
        }
    }

    @Override
    public LibrarySearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_search_card_layout, parent, false);
        return new LibrarySearchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LibrarySearchViewHolder holder, int position) {
        final Article article = mArticles.get(position);
        holder.mHeadlineTextView.setText(article.getTitle());

        // getCatalog() must be non-null here and in onBindHeaderViewHolder.
        holder.mCatalogTitleTextView.setText(article.getCatalog().getFormattedTitle());

        if (holder.mImageView != null) {
            // Visibility depends on the general image list, but fetchImageToImageView draws only
            // from the landscape, square or portrait lists.
            if (article.getImages().size() > 0) {
                fetchImageToImageView(article, holder.mImageView);
                holder.mImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mImageView.setVisibility(View.GONE);
            }
        }

        if(holder.mSubTitleTextView != null){
            String subTitle = article.getSubtitle();
            if(subTitle != null && subTitle.length() > 0){
                holder.mSubTitleTextView.setText(article.getSubtitle());
                holder.mSubTitleTextView.setVisibility(View.VISIBLE);
            }else {
                holder.mSubTitleTextView.setVisibility(View.GONE);
            }
        }

        if(holder.mContentTextView != null){
            // The excerpt is filled in later, when the background conversion finishes.
            convertAndSetText(holder.mContentTextView, article.getRawContent());
        }


        // A new listener is set on every bind and captures this position's article, so a recycled
        // card opens the article it currently shows.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsLaunchingActivity)return;
                mIsLaunchingActivity = true;
                Intent intent = new Intent(mActivity, DynamicArticleActivity.class);
                intent.putExtra("extra_customer", article.getCustomer());
                intent.putExtra("extra_catalog_id", article.getCatalogNumber());
                intent.putExtra("extra_type", 1);

                // Set article array
                ArrayList<Article> articleArrayList = filterArticles(article.getCustomer(), article.getCatalogNumber(), mArticles);
                // Holds only articles whose customer and catalog number match the tapped one, in
                // adapter order.
                intent.putExtra("extra_articles", articleArrayList);

                // Set article ref
                String id = article.getRefID();
                intent.putExtra("extra_article_ref", id);
                intent.putExtra("extra_from_teaser_or_library", true);
                // Sends the highlight terms from the latest setSearchQuery call.
                intent.putExtra("extra_highlights", mHighlights);
                intent.putExtra("tagging_source", "Library");
                mActivity.startActivity(intent);
                mIsLaunchingActivity = false;
            }
        });

    }

    /**
     * Example: from A(x,3), B(x,4) and C(x,3), asking for customer x and catalog 3 returns [A, C].
     * A null or empty input gives an empty list. Each article's customer must be non-null for
     * equals.
     */
    private ArrayList<Article> filterArticles(String customer, int catalogId, List<Article> articles){
        ArrayList<Article> list = new ArrayList<>();
        if(articles != null && articles.size() > 0){
            for(Article article : articles){
                if(article.getCustomer().equals(customer) && article.getCatalogNumber() == catalogId){
                    list.add(article);
                }
            }
        }

        return list;
    }

    /**
     * Picks the first landscape image, else the first square, else the first portrait, and loads
     * it from local storage. It does nothing if the general image list is empty or starts with
     * null.
     */
    private void fetchImageToImageView(Article article, ImageView imageView) {
        if(imageView == null) return;
        if (!(article.getImages().size() > 0 && article.getImages().get(0) != null)) return;

        List<Image> images = article.getLandscapeImages();
        Image imageToShow = null;

        if (images != null && article.getLandscapeImages().size() > 0){
            imageToShow = article.getLandscapeImages().get(0);
        }

        if (imageToShow == null){
            List<Image> squareImages = article.getSquareImages();
            if(squareImages != null && article.getSquareImages().size() > 0) {
                imageToShow = article.getSquareImages().get(0);
            }

        }

        if (imageToShow == null){
            List<Image> portraitImages = article.getPortraitImages();
            if(portraitImages != null && article.getPortraitImages().size() > 0){
                imageToShow = article.getPortraitImages().get(0);
            }
        }


        if(imageToShow != null) {
            // The image URL is turned into a storage location, and the file's absolute path is
            // formatted through the file_absolute_path string resource, so Glide reads the stored
            // file and not the network.
            String location = imageToShow.getImageLocation(imageToShow.getImageURL(false));
            File file = Storage.getInstance().getFile(location);
            String url = Application.getVR().getString(R.string.file_absolute_path, file.getAbsolutePath());
            // The aspect ratio is set from the chosen image's size before loading, so the view's
            // shape matches the picture.
            if (imageView instanceof AspectImageView)
                ((AspectImageView) imageView).setAspectRatio(imageToShow.getWidth(), imageToShow.getHeight());
            Glide.with(Application.getAppContext())
                    .load(url)
                    .into(imageView);
        }
    }


    /**
     * HTML parsing runs in the background. SERIAL_EXECUTOR runs these tasks one at a time in
     * submission order, and onPostExecute updates the view on the main thread.
     */
    private void convertAndSetText(TextView textView , String rawContentString){
        new AsyncTask<Void, Void, Spanned>(){
            @Override
            protected Spanned doInBackground(Void... params) {
                return Html.fromHtml(rawContentString);
            }

            @Override
            protected void onPostExecute(Spanned spanned) {
                // Longer than 400 characters keeps only indices 0 to 398. Example: a 500-character
                // result becomes 399 characters.
                if(spanned.length() > 400){
                    spanned = (Spanned) spanned.subSequence(0,399);
                }
                if (spanned.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    // Any exception from setText is ignored, and the view stays visible.
                    try {
                        textView.setText(spanned);
                    } catch (Exception e) { }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * The catalog number, widened to long, is the header id, so neighbouring articles of one
     * catalog share a header.
     */
    @Override
    public long getHeaderId(int position) {
        return mArticles.get(position).getCatalogNumber();
    }

    @Override
    public LibrarySearchHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_search_header_layout, parent, false);
        return new LibrarySearchHeaderViewHolder(v);
    }

    /**
     * The header shows the catalog title of the article at the given position.
     */
    @Override
    public void onBindHeaderViewHolder(LibrarySearchHeaderViewHolder holder, int position) {
        final Article article = mArticles.get(position);
        holder.mCatalogTitleTextView.setText(article.getCatalog().getFormattedTitle());
    }

    @Override
    public int getItemCount() {
        return mArticles.size();
    }
}
