/*
 * Checks DeepLinkParserKt.parseDeepLink, which turns a deep link path into a map of string
 * arguments. Each test compares the result with a map built by map() or title().
 */
package com.velrotor.reader.parsers;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class DeepLinkParserTest {

    /**
     * Builds a map from alternating keys and values; an odd count reads past the end and throws.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Adds the customer and title entries that every title path gives, velrotor and velrotor/1, to
     * the extra pairs.
     */
    private static Map<String, String> title(String... more) {
        Map<String, String> map = map(more);
        map.put("customer", "velrotor");
        map.put("title", "velrotor/1");
        return map;
    }

    @Test
    public void latestIssue() {
        assertEquals(map("argument", "open"), DeepLinkParserKt.parseDeepLink("/latest"));
    }

    @Test
    public void pageOfACatalog() {
        assertEquals(title("argument", "open", "catalog", "1004", "page", "3"),
                DeepLinkParserKt.parseDeepLink("/titles/velrotor/1/publications/1004/pages/3"));
    }

    @Test
    public void articleOfADateKeepsTheRestOfThePath() {
        // Everything after articles/ becomes the article, slashes included.
        assertEquals(title("argument", "open", "date", "2024-05-01", "article", "a/b"),
                DeepLinkParserKt.parseDeepLink("/titles/velrotor/1/dates/2024-05-01/articles/a/b"));
    }

    @Test
    public void bareArticlesGivesAnEmptyArticle() {
        // "articles" with nothing after it gives an empty article rather than no article key.
        assertEquals(title("argument", "open", "catalog", "1004", "article", ""),
                DeepLinkParserKt.parseDeepLink("/titles/velrotor/1/publications/1004/articles"));
    }

    @Test
    public void latestOfATitleWithAPage() {
        assertEquals(title("argument", "open", "page", "2"),
                DeepLinkParserKt.parseDeepLink("/titles/velrotor/1/latest/pages/2"));
    }

    @Test
    public void searchAndKioskOfATitle() {
        assertEquals(title("argument", "search"), DeepLinkParserKt.parseDeepLink("/titles/velrotor/1/search"));
        // A title path with nothing after it gives the argument show.
        assertEquals(title("argument", "show"), DeepLinkParserKt.parseDeepLink("/titles/velrotor/1"));
        assertEquals(map("argument", "search"), DeepLinkParserKt.parseDeepLink("/search"));
    }

    @Test
    public void controlGotoIsUrlDecoded() {
        // %3A and %2F decode to a colon and a slash, and + to a space, as form URL decoding does.
        // A malformed escape such as %zz throws IllegalArgumentException.
        assertEquals(map("argument", "control", "goto", "http://host/a b"),
                DeepLinkParserKt.parseDeepLink("/control/goto/http%3A%2F%2Fhost%2Fa+b"));
        assertThrows(IllegalArgumentException.class, () -> DeepLinkParserKt.parseDeepLink("/control/goto/%zz"));
    }

    @Test
    public void unknownPathGivesNothing() {
        // An unknown path gives an empty map, not null.
        assertTrue(DeepLinkParserKt.parseDeepLink("/elsewhere").isEmpty());
    }
}
