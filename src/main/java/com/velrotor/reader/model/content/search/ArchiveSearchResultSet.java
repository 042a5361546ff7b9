package com.velrotor.reader.model.content.search;

import java.util.List;

/** One page of archive search hits: the offset of the next page (negative at the end) and the total hit count. */
public class ArchiveSearchResultSet extends SearchResultSet {

    private final int mNextOffset;
    private final int mResultCount;

    public ArchiveSearchResultSet(int nextOffset, int resultCount, List<ArchiveSearchResult> searchResults) {
        super(searchResults);
        mNextOffset = nextOffset;
        mResultCount = resultCount;
    }

    public int getNextOffset() {
        return mNextOffset;
    }

    public int getResultCount() {
        return mResultCount;
    }
}
