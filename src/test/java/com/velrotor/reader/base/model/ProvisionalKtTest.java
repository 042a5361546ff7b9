/*
 * Parses one fixed server answer with Moshi into ProvisionalKt and checks the fields and derived
 * values of its two issues. Each test calls read() again, so each works on its own freshly parsed
 * objects and none shares mutable state. The equality test relies on this to compare two separate
 * parses of the same item.
 */
package com.velrotor.reader.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ProvisionalKtTest {

    /**
     * The first issue has two front pages: page 1 with a 256-wide and a 1024-wide image, and page
     * 9 with no images. The second issue leaves out folderId, articlesImported, both versions and
     * frontPages, so its defaults are exercised.
     */
    private static final String ANSWER = "{\"provisionalItems\":[{\"customer\":\"vdaily\",\"catalog\":1201,\"folderId\":3,"
            + "\"title\":\"Velrotor Daily 2024-05-01\",\"publicationDate\":\"2024-05-01\",\"articlesImported\":true,"
            + "\"contentVersion\":2,\"spreadVersion\":1,\"frontPages\":["
            + "{\"pageNumber\":1,\"images\":[{\"url\":\"http://127.0.0.1/1.png?w=256\",\"width\":256,\"height\":355},"
            + "{\"url\":\"http://127.0.0.1/1.png\",\"width\":1024,\"height\":1420}]},"
            + "{\"pageNumber\":9,\"images\":[]}]},"
            + "{\"customer\":\"vdaily\",\"catalog\":1200,\"title\":\"Velrotor Daily\",\"publicationDate\":\"2024-04-30\"}]}";

    /**
     * KotlinJsonAdapterFactory is added last, so adapters Moshi already knows take precedence.
     * Through reflection it builds the Kotlin classes, including their default parameter values.
     */
    private static ProvisionalKt read() throws IOException {
        return new Moshi.Builder().addLast(new KotlinJsonAdapterFactory()).build().adapter(ProvisionalKt.class).fromJson(ANSWER);
    }

    @Test
    public void readsTheServersAnswer() throws IOException {
        ProvisionalKt.ProvisionalItem item = read().getProvisionalItems().get(0);

        assertEquals("vdaily", item.getCustomer());
        assertEquals(1201, item.getCatalog());
        assertEquals(3L, item.getFolderId());
        assertTrue(item.isArticlesImported());
        assertEquals(Integer.valueOf(2), item.getContentVersion());
        assertEquals(2, item.getFrontPages().size());
        // Of all front-page images, the 1024-wide one is taken as the largest.
        assertEquals(1024, item.getLargestFrontPage().getWidth());
        // The cover URL is that largest image's URL, without the w=256 query the smaller one has.
        assertEquals("http://127.0.0.1/1.png", item.getCoverImageUrl());
        // The trailing date is cut from "Velrotor Daily 2024-05-01", while the second issue's
        // title, which has no date, stays unchanged.
        assertEquals("Velrotor Daily", item.getTitleWithNoDate());
    }

    @Test
    public void issueWithoutFrontPagesHasNoCover() throws IOException {
        ProvisionalKt.ProvisionalItem item = read().getProvisionalItems().get(1);

        assertNull(item.getLargestFrontPage());
        assertNull(item.getCoverImageUrl());
        // An absent contentVersion gives null, not a default number.
        assertNull(item.getContentVersion());
        assertEquals("Velrotor Daily", item.getTitleWithNoDate());
    }

    @Test
    public void flagsSetByTheAppDoNotChangeEquality() throws IOException {
        ProvisionalKt.ProvisionalItem item = read().getProvisionalItems().get(0);
        ProvisionalKt.ProvisionalItem again = read().getProvisionalItems().get(0);
        again.setShowNewBadge(true);
        again.setCanThisReplaceAnExistingCatalog(true);

        // The flags are set on only one copy, yet the copies are equal, so showNewBadge and
        // canThisReplaceAnExistingCatalog take no part in equals.
        assertEquals(item, again);
        List<ProvisionalKt.ProvisionalItem> items = read().getProvisionalItems();
        // removeAll matches by equals, so the flagged copy removes catalog 1201 from a third parse
        // and leaves only 1200.
        items.removeAll(Collections.singletonList(again));
        assertEquals(1, items.size());
        assertEquals(1200, items.get(0).getCatalog());
    }
}
