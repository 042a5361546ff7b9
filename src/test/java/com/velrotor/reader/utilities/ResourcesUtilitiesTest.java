/*
 * Checks that convertColor2Html ignores the alpha byte and writes the remaining RGB as a six-digit
 * #rrggbb.
 */
package com.velrotor.reader.utilities;

import static org.junit.Assert.assertEquals;

import com.velrotor.reader.utilities.android.ResourcesUtilities;

import org.junit.Test;

public class ResourcesUtilitiesTest {

    @Test
    public void colorsOfAnyAlphaBecomeTheirSixDigitHtmlColor() {
        assertEquals("#336699", ResourcesUtilities.convertColor2Html(0xFF336699));
        assertEquals("#336699", ResourcesUtilities.convertColor2Html(0x0A336699));
        // Zero keeps all six digits, so short values are zero-padded.
        assertEquals("#000000", ResourcesUtilities.convertColor2Html(0));
    }
}
