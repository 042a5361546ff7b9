/*
 * Checks that ArchiveSearchParser turns a search answer with the keys ContentServer.search writes
 * (resultCount, nextOffset, results) into an ArchiveSearchResultSet: the paging fields, each hit's
 * fields, defaults for a bare empty list, equality of identical hits, and a JSONException when a
 * hit lacks its catalog.
 */
package com.velrotor.reader.ui.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;

import org.json.JSONException;
import org.junit.Test;

public class ArchiveSearchParserTest {

    @Test
    public void readsOnePageOfHits() throws JSONException {
        // The second hit has no content, thumb or published, and it still has to parse.
        ArchiveSearchResultSet set = ArchiveSearchParser.parse("{\"nextOffset\":20,\"resultCount\":41,\"results\":["
                + "{\"customer\":\"vdaily\",\"catalog\":1201,\"page\":3,\"title\":\"Harbour reopens\","
                + "\"content\":\"the <b>harbour</b> is open\",\"thumb\":\"http://127.0.0.1/t/3.jpg\",\"published\":\"2024-05-01\"},"
                + "{\"customer\":\"vdaily\",\"catalog\":1201,\"page\":7,\"title\":\"Harbour fees\"}]}");

        assertEquals(20, set.getNextOffset());
        assertEquals(41, set.getResultCount());
        assertEquals(2, set.getSearchResults().size());
        ArchiveSearchResult hit = (ArchiveSearchResult) set.getSearchResults().get(0);
        assertEquals("vdaily", hit.getCustomer());
        assertEquals(1201, hit.getCatalogNumber());
        assertEquals(3, hit.getPage());
        assertEquals("Harbour reopens", hit.getTitle());
        assertEquals("the <b>harbour</b> is open", hit.getContent());
        assertEquals("http://127.0.0.1/t/3.jpg", hit.getThumb());
        assertEquals("2024-05-01", hit.getPublished());
        // The two hits differ only in page and title.
        assertNotEquals(hit, set.getSearchResults().get(1));
    }

    @Test
    public void lastPageWithoutOffsetEndsTheList() throws JSONException {
        ArchiveSearchResultSet set = ArchiveSearchParser.parse("{\"results\":[]}");

        // Without nextOffset the expected value is -1, which ContentServer.search also sends on
        // its last page.
        assertEquals(-1, set.getNextOffset());
        assertEquals(0, set.getResultCount());
    }

    @Test
    public void sameHitTwiceIsOneHit() throws JSONException {
        String hit = "{\"customer\":\"vdaily\",\"catalog\":1201,\"page\":3,\"title\":\"Harbour reopens\"}";
        ArchiveSearchResultSet set = ArchiveSearchParser.parse("{\"results\":[" + hit + "," + hit + "]}");

        assertEquals(set.getSearchResults().get(0), set.getSearchResults().get(1));
        // Equal hits must also share a hash code, because hash-based sets and maps depend on that.
        assertEquals(set.getSearchResults().get(0).hashCode(), set.getSearchResults().get(1).hashCode());
    }

    @Test(expected = JSONException.class)
    public void hitWithoutCatalogFails() throws JSONException {
        // A hit with only customer must fail, so catalog is a required key.
        ArchiveSearchParser.parse("{\"results\":[{\"customer\":\"vdaily\"}]}");
    }
}
