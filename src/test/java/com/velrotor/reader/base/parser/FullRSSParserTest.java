/*
 * Parses a small RSS 2.0 feed with FullRSSParser and checks the fields of its two items. It also
 * checks the fallbacks for an item without guid, image or a valid date, equality by guid, and
 * failure on broken XML. setUp makes UTC the default time zone and tearDown restores the saved
 * one, because the expected published times depend on the JVM default zone.
 */
package com.velrotor.reader.base.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrotor.reader.base.model.FullRSS;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FullRSSParserTest {

    /**
     * The first item has a guid, an entity-escaped description, a +0200 date and a media:content
     * image. The second has no guid and no image, and its date does not parse.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>News</title>"
            + "<item><guid>a-1</guid><title>Harbour reopens</title><description>&lt;p&gt;Ships are back.&lt;/p&gt;</description>"
            + "<link>http://127.0.0.1/a-1</link><category>Local</category><pubDate>Wed, 1 May 2024 09:05:00 +0200</pubDate>"
            + "<media:content url=\"http://127.0.0.1/a-1.jpg\" width=\"800\" height=\"450\"/></item>"
            + "<item><title>No guid</title><link>http://127.0.0.1/b-2</link><category>Sport</category>"
            + "<pubDate>not a date</pubDate></item>"
            + "</channel></rss>";

    /**
     * The default zone before the test, restored in tearDown so the UTC setting does not reach
     * other tests in the same JVM.
     */
    private TimeZone mTimeZone;

    @Before
    public void setUp() {
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
    }

    @Test
    public void readsItemsOfTheFeed() throws IOException {
        FullRSSParser parser = new FullRSSParser(FEED, true);
        List<FullRSS> items = parser.getFullRSSItems();

        assertEquals(2, items.size());
        FullRSS first = items.get(0);
        assertEquals("a-1", first.getGUID());
        assertEquals("Harbour reopens", first.getTitle());
        // The escaped description comes back as plain HTML.
        assertEquals("<p>Ships are back.</p>", first.getDescription());
        assertEquals("Local", first.getCategory());
        // 09:05 at +0200 is 07:05 in UTC, the default zone set in setUp.
        assertEquals("2024-05-01 07:05", first.getPublished());
        assertEquals("2024-05-01", first.getPublishedDate());
        assertEquals("07:05", first.getPublishedTime());
        assertEquals("http://127.0.0.1/a-1.jpg", first.getImage());
        assertEquals(800, first.getImageSize().width);
        assertEquals(450, first.getImageSize().height);
        // The local name is the one derived from the item's image URL.
        assertEquals(first.getLocalImageName(first.getImage()), first.getLocalName());
        assertTrue(parser.isDownloaded());
    }

    @Test
    public void itemWithoutGuidImageOrDateFallsBack() throws IOException {
        FullRSS second = new FullRSSParser(FEED, false).getFullRSSItems().get(1);

        // Without a guid, the link serves as the GUID.
        assertEquals("http://127.0.0.1/b-2", second.getGUID());
        assertNull(second.getImage());
        // Without media:content, the image is null and the size is zero.
        assertEquals(0, second.getImageSize().width);
        // A date that does not parse gives empty strings rather than an exception.
        assertEquals("", second.getPublishedDate());
        assertEquals("", second.getPublishedTime());
    }

    @Test
    public void itemsAreEqualByGuid() throws IOException {
        FullRSS first = new FullRSSParser(FEED, false).getFullRSSItems().get(0);
        // Same guid but every other field differs, and the items are still equal.
        FullRSS same = new FullRSS("a-1", "Other", "", "", "", "", null, new FullRSS.ImageSize(0, 0));

        assertEquals(first, same);
        assertFalse(first.equals(new FullRSSParser(FEED, false).getFullRSSItems().get(1)));
    }

    @Test(expected = IOException.class)
    public void brokenFeedFails() throws IOException {
        // Unclosed elements make the constructor itself throw, so parsing happens at construction.
        new FullRSSParser("<rss><channel><item>", true);
    }
}
