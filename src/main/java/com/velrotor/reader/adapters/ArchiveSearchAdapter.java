/*
 * Shows archive search hits as cards in a RecyclerView, with an optional trailing loading row, and
 * opens the tapped hit's catalog at its page. Batches of results arrive through
 * addSearchResultSet, which keys each hit to the set it came from in an insertion-ordered map.
 * List positions are resolved by walking that map's keys in order. On a tap, the hits that share
 * the tapped one's customer and catalog number are gathered into a new result set. handleClick
 * then either opens a locally complete catalog at once or fetches provisional data off the main
 * thread and passes it to the authenticate-or-login step.
 */
package com.velrotor.reader.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.SearchResult;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ArchiveSearchAdapter extends RecyclerView.Adapter<ArchiveSearchAdapter.ArchiveSearchViewHolder> {

    private static final String TAG = ArchiveSearchAdapter.class.getSimpleName();
    private ArchiveSearchActivity mActivity;
    /**
     * Insertion order is the display order, and each hit maps to the batch it arrived in; a hit
     * that is already present, by SearchResult equality, keeps its first set.
     */
    private LinkedHashMap<SearchResult, SearchResultSet> mSearchResults = new LinkedHashMap<>();
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int CARD_VIEW_WITH_CONTENT = 0;
    private final int LOADING_CONTENT = 1;
    /**
     * When true, one extra loading row follows the last hit.
     */
    private boolean mIsLoading = false;

    public ArchiveSearchAdapter(ArchiveSearchActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public ArchiveSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        if (viewType == LOADING_CONTENT) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.archive_search_loading_more_layout, viewGroup, false);
            return new ArchiveSearchViewHolder(v);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.archive_search_card_layout, viewGroup, false);
            return new ArchiveSearchViewHolder(v);
        }
    }

    /**
     * Passing false shows the loading row and passing true hides it; a full refresh is used
     * because the item count changes by one.
     */
    public void setEndOfListReached(boolean isEndOfList) {
        mIsLoading = !isEndOfList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ArchiveSearchViewHolder holder, int position) {
        Context context = Application.getAppContext();
        final int itemViewType = getItemViewType(position);
        // Loading rows bind nothing, so only content cards are filled in.
        if (itemViewType == CARD_VIEW_WITH_CONTENT) {
            // The cast assumes every stored hit is an ArchiveSearchResult; any other subtype would
            // throw ClassCastException here.
            ArchiveSearchResult searchResult = (ArchiveSearchResult) getSearchResult(position);
            if (searchResult != null) {
                if (holder.mImageView != null) {
                    final String thumbUrl = searchResult.getThumb();
                    if (thumbUrl != null) {
                        Glide.with(context).load(thumbUrl).into(holder.mImageView);
                    } else {
                        // Clears the image so a recycled holder does not keep the previous hit's
                        // thumbnail.
                        holder.mImageView.setImageDrawable(null);
                    }
                }
                // The content is parsed as HTML, so its tags render as styling instead of showing
                // as text.
                holder.mSnippet.setText(Html.fromHtml(searchResult.getContent()));
                holder.mTitle.setText(searchResult.getTitle());
                VolatileResources vr = Application.getVR();
                // Fills the archive_search_date_page format with the localized page label and the
                // publish date, which is converted from YYYYMMDD into the archive_search_date
                // pattern.
                String date = vr.getString(R.string.archive_search_date_page,
                        vr.getString(R.string.page, searchResult.getPage()),
                        DateHelper.convertYYYYMMDD2Format(searchResult.getPublished(), vr.getString(R.string.archive_search_date)));
                holder.mDate.setText(date);
            }
        }
    }

    /**
     * Keeps only the hits with the same catalog number and customer as the tapped one, and wraps
     * them in a set that starts at 0, has a total equal to its size, and carries the original
     * query. For example, if one customer's hits come from catalogs 5, 5 and 7, tapping a catalog
     * 5 hit yields a two-hit set. The tapped hit's customer must be non-null for equals.
     */
    private ArchiveSearchResultSet getSearchArchiveSearchResultsForCatalog(SearchResultSet searchResultSet, SearchResult storedSearchResult) {
        List<ArchiveSearchResult> searchResultsForCatalog = new ArrayList<>();
        for (SearchResult storedValue : searchResultSet.getSearchResults()) {
            if (storedSearchResult.getCatalogNumber() == storedValue.getCatalogNumber() && storedSearchResult.getCustomer().equals(storedValue.getCustomer())) {
                searchResultsForCatalog.add((ArchiveSearchResult) storedValue);
            }
        }
        ArchiveSearchResultSet rs = new ArchiveSearchResultSet(0, searchResultsForCatalog.size(), searchResultsForCatalog);
        rs.setQuery(searchResultSet.getQuery());
        return rs;
    }

    /**
     * Walks the keys linearly, so each lookup costs O(n); a position at or beyond the hit count,
     * such as the loading row, yields null.
     */
    private SearchResult getSearchResult(int position) {
        int i = 0;
        for (SearchResult key : mSearchResults.keySet()) {
            if (i == position) {
                return key;
            }
            i++;
        }
        return null;
    }

    /**
     * A catalog already in the database with all its files present opens directly at the page;
     * otherwise provisional data is requested from the repository.
     */
    private void handleClick(View view, String customer, int catalogNumber, int page, SearchResultSet searchResultsSet) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
        Catalog catalog = databaseHelper.getCatalog(customer, catalogNumber);

        if (catalog != null && catalog.checkAllFilesExist()) {
            SpreadActivity.startSpreadOnPage(mActivity, catalog, page, searchResultsSet);
            mActivity.setSpinnerState(false);
            return;
        }

        // The filter runs on the io thread, so its toast and spinner reset are posted with
        // runOnUiThread. An empty provisional is dropped, so the success handler below is never
        // reached for it.
        mActivity.kioskRepository.getSingleProvisional(customer, catalogNumber)
                .filter(item -> {
                            boolean emptyProvisional = item.getProvisionalItems().isEmpty();
                            if (emptyProvisional) {
                                final String msg = StringHelper.upperCaseFirstLetter(ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.publication_not_found));
                                mActivity.runOnUiThread(() -> {
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                    mActivity.setSpinnerState(false);
                                });
                            }
                            return !emptyProvisional;
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivity.bindToLifecycle())
                .subscribe(result -> {
                    // The filter guarantees at least one item; only the first is used.
                    ProvisionalKt.ProvisionalItem provisionalItem = result.getProvisionalItems().get(0);
                    ArchiveSearchAdapterAuthenticate.Companion.authenticateOrOpenLogin(mActivity, customer, catalogNumber, provisionalItem, page, searchResultsSet);
                }, throwable -> {
                    // On any error, the spinner is cleared and the failure is logged.
                    mActivity.setSpinnerState(false);
                    L.e(TAG, throwable.getMessage(), throwable);
                });

    }

    /**
     * A null set is ignored. Observers are not notified, so new hits only show after a later
     * notify call, such as the one in setEndOfListReached.
     */
    public void addSearchResultSet(SearchResultSet set) {
        if (set != null) {
            for (SearchResult searchResult : set.getSearchResults()) {
                if (!mSearchResults.containsKey(searchResult)) {
                    mSearchResults.put(searchResult, set);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 hits while loading gives 11 rows.
        return mIsLoading ? mSearchResults.size() + 1 : mSearchResults.size();
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, the last position is the loading row; with 10 hits, that is position 10.
        if (mIsLoading && (position >= getItemCount() - 1)) {
            return LOADING_CONTENT;
        }

        return CARD_VIEW_WITH_CONTENT;
    }

    /**
     * Serves both layouts; views absent from the loading layout stay null, which is why their
     * setup is null-checked.
     */
    public class ArchiveSearchViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mDate;
        private TextView mSnippet;
        private AspectImageView mImageView;
        private CardView mCardViewContent;

        public ArchiveSearchViewHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.archive_search_title);
            mDate = v.findViewById(R.id.archive_search_date);
            mSnippet = v.findViewById(R.id.archive_search_snippet_text);
            if (mSnippet != null) {
                mSnippet.setMaxLines(20);
            }

            mImageView = v.findViewById(R.id.archive_search_thumb_image);
            if (mImageView != null) {
                mImageView.setAspectRatio(1024, 1420);
            }

            mCardViewContent = v.findViewById(R.id.archive_search_cardview);
            if (mCardViewContent != null) {
                mCardViewContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position can be NO_POSITION during layout changes; a tap at
                        // that moment is ignored.
                        final int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // The spinner starts before the lookup; handleClick turns it off when
                            // it opens a local catalog, when no provisional item is found, or on
                            // an error.
                            mActivity.setSpinnerState(true);
                            ArchiveSearchResult searchResult = (ArchiveSearchResult) getSearchResult(position);
                            if (searchResult != null) {
                                SearchResultSet rs = mSearchResults.get(searchResult);
                                String customer = searchResult.getCustomer();
                                int catalogNumber = searchResult.getCatalogNumber();
                                int page = searchResult.getPage();
                                // Passes only the hits from the tapped catalog, not the whole
                                // batch.
                                handleClick(view, customer, catalogNumber, page, getSearchArchiveSearchResultsForCatalog(rs, searchResult));
                            }
                        }
                    }
                });
            }
        }
    }
}
