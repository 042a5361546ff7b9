/*
 * Checks Replace's URL templating: named placeholders in braces are filled by replace and
 * replaceOptional, and exceptions are thrown for a missing required placeholder and for one left
 * unfilled at format().
 */
package com.velrotor.reader.base.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ReplaceTest {

    @Test
    public void fillsPlaceholdersAndSkipsAbsentOptionalOnes() {
        // The template has no LANGUAGE placeholder, so replaceOptional ignores it; the integer 20
        // is written as text.
        assertEquals("http://h/search?q=ferry&offset=20",
                Replace.in("http://h/search?q={QUERY}&offset={OFFSET}")
                        .replace("QUERY", "ferry").replaceOptional("OFFSET", 20).replaceOptional("LANGUAGE", "en")
                        .format().toString());
    }

    @Test
    public void aRequiredPlaceholderMustExistAndNoneMayRemain() {
        // replace throws at once when the name is not in the template. format throws while {ID} is
        // still unfilled.
        assertThrows(IllegalArgumentException.class, () -> Replace.in("http://h/").replace("QUERY", "x"));
        assertThrows(IllegalStateException.class, () -> Replace.in("http://h/{ID}").format());
    }
}
