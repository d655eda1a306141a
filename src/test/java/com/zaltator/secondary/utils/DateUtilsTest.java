/*
 * Checks the date helpers against fixed instants built by at() in the default time zone, and
 * against the current clock. It covers the day spacing between a past time and a reference,
 * deadline titles, remaining-time strings, conversions of server time strings, and the today check
 * that takes seconds. Each test calls the static helpers directly and shares no state with the
 * others.
 */
package com.zaltator.secondary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** The date rules behind deadlines, history lists and remaining times. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * One day in milliseconds; the long literal at the end makes the last multiplication happen in
     * long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void daySpacingCountsStartedDaysBackFromMidnight() {
        // getDaySpacing counts from midnight of the reference day. Hour 8 of the same day gives 0,
        // and hour 20 of the day before gives 1 although under 24 hours passed. Hour 23 three days
        // earlier gives 3, and a time on the following day gives -1.
        assertEquals(0, DateUtils.getDaySpacing(at(10, 8).getTime(), at(10, 15)));
        assertEquals(1, DateUtils.getDaySpacing(at(9, 20).getTime(), at(10, 15)));
        assertEquals(3, DateUtils.getDaySpacing(at(7, 23).getTime(), at(10, 15)));
        assertEquals(-1, DateUtils.getDaySpacing(at(11, 8).getTime(), at(10, 15)));
        // Half a second past the reference still counts hour 0 of the same day as 0, so a
        // sub-second part of the reference does not push the result into another day.
        Date lateInTheSecond = at(10, 15);
        lateInTheSecond.setTime(lateInTheSecond.getTime() + 500);
        assertEquals(0, DateUtils.getDaySpacing(at(10, 0).getTime(), lateInTheSecond));
    }

    @Test
    public void workTitleNamesTheDayOfTheDeadline() {
        long now = System.currentTimeMillis();
        // A value of 5 gives the fixed no-limit title. The other cases shift the current time by a
        // whole day, so the marker follows the calendar day.
        assertEquals("没有时间限制", StringUtils.getWorkTitle(5));
        assertTrue(StringUtils.getWorkTitle(now - DAY).contains("(昨天)"));
        assertTrue(StringUtils.getWorkTitle(now + DAY).contains("(明天)"));
        assertTrue(StringUtils.getWorkTitle(now).startsWith(DateUtils.formateWorkDate(now) + " (今天)"));
    }

    @Test
    public void remainingTimeRoundsUpToMinutesAndCarries() {
        // getSpace2Time rounds the seconds up to whole minutes. 3601 s becomes 61 minutes, shown
        // as 1 hour 1 minute, while 3541 s rounds up to 60 and carries into 1 hour 0 minutes.
        // 86400 s carries on into 1 day, and a zero span with 5 as the second argument gives an
        // empty string.
        assertEquals("1小时1分钟", DateUtils.getSpace2Time(3601, 0));
        assertEquals("1小时0分钟", DateUtils.getSpace2Time(3541, 0));
        assertEquals("1天0小时0分钟", DateUtils.getSpace2Time(86400, 0));
        assertEquals("", DateUtils.getSpace2Time(0, 5));
        // getTimeCountFormat has no hour part: 3725 s is 62 minutes 5 seconds, and 0 gives 00:00.
        assertEquals("62:05", DateUtils.getTimeCountFormat(3725));
        assertEquals("00:00", DateUtils.getTimeCountFormat(0));
    }

    @Test
    public void serverTimesConvertBothWays() {
        // One server-style timestamp feeds every converter. The round trip through
        // parseDateStr2Long and getRwCommitStr must give the same text back, and an unparseable
        // string gives 0.
        String time = "2015-12-10 11:11:11";
        assertEquals("2015.12.10", DateUtils.getDatePointStr(time));
        assertEquals("2015-12-10", DateUtils.getDateHyphenStr(time));
        assertEquals("2015-12-10 11:11", DateUtils.dealCreateTime(time));
        assertEquals(time, DateUtils.getRwCommitStr(DateUtils.parseDateStr2Long(time)));
        assertEquals(0L, DateUtils.parseDateStr2Long("not a date"));
        // 2024-05-12 was a Sunday.
        assertEquals("周日", DateUtils.getWeekStr(at(12, 9).getTime()));
    }

    @Test
    public void todayTakesSeconds() {
        long now = System.currentTimeMillis();
        // isToDay expects seconds. The millisecond clock divided by 1000 matches today, while the
        // raw milliseconds read as a far-off instant and do not.
        assertTrue(DateUtils.isToDay(now / 1000));
        assertFalse(DateUtils.isToDay(now));
    }

    /** A day of May 2024 at the given hour, in the default time zone. */
    private static Date at(int day, int hour) {
        // clear() zeroes the milliseconds and every other field before set, so calls with the same
        // arguments give equal instants.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MAY, day, hour, 0, 0);
        return calendar.getTime();
    }
}
