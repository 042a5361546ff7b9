/*
 * Identifies a search hit by customer and catalog number. Equal pairs are equal and hash alike, so
 * duplicate hits collapse in sets and maps.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;

/** A search hit in one catalog of one customer. */
public class SearchResult implements Serializable {

    private final String mCustomer;
    private final int mCatalogNumber;

    public SearchResult(String customer, int catalogNumber) {
        mCustomer = customer;
        mCatalogNumber = catalogNumber;
    }

    public String getCustomer() {
        return mCustomer;
    }

    public int getCatalogNumber() {
        return mCatalogNumber;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a plain SearchResult.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SearchResult other = (SearchResult) o;
        return mCatalogNumber == other.mCatalogNumber && mCustomer.equals(other.mCustomer);
    }

    @Override
    public int hashCode() {
        // Customer "a" (hash 97) with catalog 3 gives 31 * 97 + 3 = 3010.
        return 31 * mCustomer.hashCode() + mCatalogNumber;
    }
}
