/*
 * Date helpers that format and parse in the server's patterns with Locale.CHINA, making a new
 * SimpleDateFormat on each call. Month bounds come from a fresh Calendar each time. The static now
 * is a separate snapshot: call initWithNow before getNowWeek, getNowHour or getNowSecond to read
 * the current moment.
 */
package com.obvebex.baisunticketapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server takes them: "yyyy-MM-dd", and "yyyy-MM-dd HH:mm:ss" with a time.
 * initWithNow takes one reading of the clock that getNowWeek, getNowHour and getNowSecond read.
 */
public final class DateUtil {
    private static final String DATE = "yyyy-MM-dd";
    /**
     * Set when the class loads and reset only by initWithNow. Until then, the getNow methods
     * return the same instant.
     */
    private static Calendar now = Calendar.getInstance();

    private static String format(Date date, String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String dateToString(Date date) {
        return format(date, DATE);
    }

    public static String nowDateString() {
        return dateToString(new Date());
    }

    public static String nowDateTimeString() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String yesterdayDateString() {
        // Calendar carries across the month, so on the first of a month this gives the last day of
        // the month before.
        return dateToString(relativeDate(new Date(), -1));
    }

    /** The date that many days after (or, when negative, before) the given one. */
    public static Date relativeDate(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** month counts from 1. */
    public static String getDateString(int year, int month, int day) {
        // Zero-pads to four, two and two digits with no range check. Month 13 prints as "13".
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }

    /** A time stamp to the millisecond, used to make row ids. */
    public static String getDateTimeStringId() {
        return format(new Date(), "yyyyMMddHHmmssSSS");
    }

    /** True for an existing calendar day written as yyyy-MM-dd. */
    public static boolean isValidDate(String str) {
        // The regex rejects forms the parser would accept, such as one-digit months. With lenient
        // off, the parse then rejects day 31 in a 30-day month, or month 13.
        if (str == null || !str.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.CHINA);
        f.setLenient(false);
        try {
            f.parse(str);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static String monthDay(int monthOffset, boolean last) {
        Calendar c = Calendar.getInstance();
        // Starts from day 1, so the first-day case needs no further change. The last-day case then
        // takes getActualMaximum of the target month, such as 28 or 29 for February.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        if (last) {
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return dateToString(c.getTime());
    }

    public static String getThisMonthFirstDayYYYY_MM_DD() {
        return monthDay(0, false);
    }

    public static String getThisMonthLastDayYYYY_MM_DD() {
        return monthDay(0, true);
    }

    public static String getLastMonthFirstDayYYYY_MM_DD() {
        return monthDay(-1, false);
    }

    public static String getLastMonthLastDayYYYY_MM_DD() {
        return monthDay(-1, true);
    }

    public static void initWithNow() {
        now = Calendar.getInstance();
    }

    /** Calendar's day of the week: 1 is Sunday, 2 Monday ... 7 Saturday. */
    public static int getNowWeek() {
        return now.get(Calendar.DAY_OF_WEEK);
    }

    public static int getNowHour() {
        return now.get(Calendar.HOUR_OF_DAY);
    }

    public static int getNowSecond() {
        return now.get(Calendar.SECOND);
    }

    /** Days from one yyyy-MM-dd date to another (negative when "to" comes first); 0 if one is unreadable. */
    public static int daysBetween(String from, String to) {
        SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.CHINA);
        try {
            // The millisecond difference is divided by a day's length and rounded, so an hour's
            // daylight saving shift still gives whole days. One day later gives 1; the same date
            // gives 0.
            return (int) Math.round((f.parse(to).getTime() - f.parse(from).getTime()) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }
}
