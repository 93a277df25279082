package com.pelrivik.lifeplan.manager;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The date rules the goal list (D-n), the widget, the end-date check of the add screen and the
 * 24-hour ad removal rest on.
 */
public class UtilManagerTest {

    private static final long HOUR = 60 * 60 * 1000L;

    // GoalAddActivity rejects an end date before the start date: the sign tells the order.
    @Test
    public void diffDateIsNegativeWhenTheSecondDateIsEarlier() {
        Date start = UtilManager.stringToDate("2024-05-10 00:00:00");
        Date end = UtilManager.stringToDate("2024-05-09 00:00:00");
        assertEquals(-24 * HOUR, UtilManager.getDiffDate(start, end));
        assertEquals(24 * HOUR, UtilManager.getDiffDate(end, start));
        assertEquals(0, UtilManager.getDiffDate(start, start));
    }

    // The goal list and the widget count days between two midnights: a day of 23 or 25 hours
    // across a clock change is still one day, before and after the end date alike.
    @Test
    public void diffDayCountsWholeDaysAcrossDaylightSaving() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        long spring = UtilManager.getDiffDate(day.parse("2024-03-31"), day.parse("2024-04-01"));
        long autumn = UtilManager.getDiffDate(day.parse("2024-10-27"), day.parse("2024-10-28"));
        assertEquals(23 * HOUR, spring);
        assertEquals(25 * HOUR, autumn);
        assertEquals(1, UtilManager.getDiffDay(spring));
        assertEquals(1, UtilManager.getDiffDay(autumn));
        assertEquals(-1, UtilManager.getDiffDay(-spring));
        assertEquals(7, UtilManager.getDiffDay(UtilManager.getDiffDate(day.parse("2024-03-28"), day.parse("2024-04-04"))));
        assertEquals(0, UtilManager.getDiffDay(0));
    }

    // BaseActivity/PopupSideMenu: ads stay off while 24 - getDiffTime(removed at, now) > 0, so
    // the hours are whole hours cut down, never rounded up.
    @Test
    public void diffTimeCountsWholeHoursAsTheAdRuleUsesIt() {
        Date removed = UtilManager.stringToDate("2024-05-10 08:00:00");
        assertEquals(23, UtilManager.getDiffTime(removed, new Date(removed.getTime() + 24 * HOUR - 1000)));
        assertEquals(24, UtilManager.getDiffTime(removed, new Date(removed.getTime() + 24 * HOUR)));
        assertEquals(0, UtilManager.getDiffTime(removed, new Date(removed.getTime() + 59 * 60 * 1000L)));
        assertTrue(24 - UtilManager.getDiffTime(removed, new Date(removed.getTime() + 23 * HOUR + 1)) > 0);
    }

    // Alarm times and record dates are stored as "yyyy-MM-dd HH:mm:ss"; months come back 1-based
    // (the date pickers are given getMonth - 1).
    @Test
    public void stringToDateReadsTheStoredFormAndMonthsAreOneBased() {
        Date date = UtilManager.stringToDate("2024-01-05 07:08:09");
        assertEquals(2024, UtilManager.getYear(date));
        assertEquals(1, UtilManager.getMonth(date));
        assertEquals(5, UtilManager.getDay(date));
        assertEquals(7, UtilManager.getHour(date));
        assertEquals(8, UtilManager.getMin(date));
        assertEquals(12, UtilManager.getMonth(UtilManager.stringToDate("2023-12-31 23:59:59")));
        assertEquals(23, UtilManager.getHour(UtilManager.stringToDate("2023-12-31 23:59:59")));

        // An unreadable value gives the current time.
        long before = System.currentTimeMillis();
        Date now = UtilManager.stringToDate("2024-01-05");
        assertTrue(now.getTime() >= before && now.getTime() <= System.currentTimeMillis());
    }
}
