/*
 * Checks DateHelper's server-day dates, its day subtraction and its format conversion. Month names
 * are English, fixed by the en qualifier. Server days are those of Europe/Copenhagen, so expected
 * values are built in that zone, not the device's.
 */
package com.velrotor.reader.base.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "en")
public class DateHelperTest {

    private static final ZoneId SERVER = ZoneId.of("Europe/Copenhagen");

    @Test
    public void todayAndTomorrowAreServerDays() {
        LocalDate today = LocalDate.now(SERVER);
        assertEquals(today.toString(), DateHelper.getTodaysDate());
        assertEquals(today.plusDays(1).toString(), DateHelper.getTomorrowsDate());
    }

    @Test
    public void subtractDaysCountsInServerTime() {
        // 23:30 UTC on 1 March is already 2 March in Copenhagen.
        Date date = Date.from(ZonedDateTime.of(2024, 3, 1, 23, 30, 0, 0, ZoneId.of("UTC")).toInstant());
        // 2 March in Copenhagen minus two days is 29 February, since 2024 is a leap year.
        assertEquals("2024-02-29", DateHelper.subtractDays(date, 2));
    }

    @Test
    public void publicationDateIsReformatted() {
        // "d MMMM yyyy" gives the unpadded day and the full month name.
        assertEquals("5 March 2024", DateHelper.convertYYYYMMDD2Format("2024-03-05", "d MMMM yyyy"));
        assertEquals("2024-03-05", DateHelper.formatDate("05.03.2024", "dd.MM.yyyy", "yyyy-MM-dd"));
    }

    @Test
    public void aDateThatDoesNotParseIsKept() {
        // The invalid month 13 and the non-date "soon" both come back unchanged instead of
        // throwing.
        assertEquals("2024-13-45", DateHelper.convertYYYYMMDD2Format("2024-13-45", "d MMMM yyyy"));
        assertEquals("soon", DateHelper.formatDate("soon", "yyyy-MM-dd", "dd.MM.yyyy"));
    }
}
