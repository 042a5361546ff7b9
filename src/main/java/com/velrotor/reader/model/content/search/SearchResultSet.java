/*
 * Holds one request's hits, copied into its own ArrayList at construction, plus the query. The
 * query is null until setQuery is called.
 */
package com.velrotor.reader.model.content.search;

import com.velrotor.reader.base.model.SearchResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The hits of one search request, with the query that found them. */
public class SearchResultSet implements Serializable {

    private final ArrayList<? extends SearchResult> mSearchResults;
    private String mQuery;

    public SearchResultSet(List<? extends SearchResult> searchResults) {
        mSearchResults = new ArrayList<>(searchResults);
    }

    public List<? extends SearchResult> getSearchResults() {
        // Returns the internal list itself, so changes made through it show up in this set.
        return mSearchResults;
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        mQuery = query;
    }
}
