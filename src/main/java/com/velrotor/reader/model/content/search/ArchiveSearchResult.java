package com.velrotor.reader.model.content.search;

import com.velrotor.reader.base.model.SearchResult;

/** A hit of the archive search: a page of a catalog, with its title, HTML snippet, thumb URL and date (yyyy-MM-dd). */
public class ArchiveSearchResult extends SearchResult {

    private final int mPage;
    private final String mTitle;
    private final String mContent;
    private final String mThumb;
    private final String mPublished;

    public ArchiveSearchResult(String customer, int catalogNumber, int page, String title, String content, String thumb, String published) {
        super(customer, catalogNumber);
        mPage = page;
        mTitle = title;
        mContent = content;
        mThumb = thumb;
        mPublished = published;
    }

    public int getPage() {
        return mPage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getThumb() {
        return mThumb;
    }

    public String getPublished() {
        return mPublished;
    }

    /** One hit per catalog page and article title. */
    @Override
    public boolean equals(Object o) {
        return super.equals(o) && mPage == ((ArchiveSearchResult) o).mPage
                && String.valueOf(mTitle).equals(String.valueOf(((ArchiveSearchResult) o).mTitle));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + mPage;
    }
}
