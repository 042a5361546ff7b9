package com.velrotor.reader.base.model;

import java.io.Serializable;

/** An item of the RSS feed as lists and tabs use it. */
public abstract class RSSItem implements Serializable {

    protected final String mGuid;
    protected final String mCategory;

    protected RSSItem(String guid, String category) {
        mGuid = guid;
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    /** The Storage name of what must be stored for the item to be shown offline. */
    public abstract String getLocalName();
}
