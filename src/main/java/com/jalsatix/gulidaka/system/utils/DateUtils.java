package com.jalsatix.gulidaka.system.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date helpers for the server's "yyyy-MM-dd[ ...]" date strings.
 */
public class DateUtils {

    /**
     * Both classes log unreadable input here under this tag.
     */
    private static final String TAG = "DateUtils";

    /**
     * Reads the leading yyyy-MM-dd of date and formats it with format; an unreadable date is
     * returned as it is.
     */
    public static String getDateString(String date, SimpleDateFormat format) {
        // Only the leading yyyy-MM-dd is kept, so any time part of date is dropped from the
        // output.
        Date d = getFormatDate(date);
        if (d == null) {
            return date;
        }
        return format.format(d);
    }

    /**
     * One Date (the first day, 00:00) for every month from start to end, both included.
     */
    public static List<Date> getMonthSpace(String start, String end) {
        List<Date> months = new ArrayList<Date>();
        Date startDate = getFormatDate(start);
        Date endDate = getFormatDate(end);
        // Either end unreadable gives an empty list; so does a start after the end.
        if (startDate == null || endDate == null) {
            return months;
        }
        Calendar current = Calendar.getInstance();
        current.setTime(startDate);
        // Both ends move to the 1st so month steps never clamp. A start on the 31st and an end on
        // the 5th two months later give three entries, each on the 1st at 00:00.
        current.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = Calendar.getInstance();
        last.setTime(endDate);
        last.set(Calendar.DAY_OF_MONTH, 1);
        while (!current.after(last)) {
            months.add(current.getTime());
            current.add(Calendar.MONTH, 1);
        }
        return months;
    }

    /**
     * Parses the leading yyyy-MM-dd of date; null if it cannot be read.
     */
    public static Date getFormatDate(String date) {
        // A new format per call, because SimpleDateFormat keeps parse state and must not be shared
        // between threads.
        return getFormatDate(date, new SimpleDateFormat("yyyy-MM-dd"));
    }

    public static Date getFormatDate(String date, SimpleDateFormat format) {
        try {
            return format.parse(date);
        } catch (ParseException e) {
            LogUtils.e(TAG, "unreadable date: " + date);
            return null;
        }
    }

    public static boolean inSameMonth(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Days are compared in the default time zone. YEAR is needed because DAY_OF_YEAR repeats
        // every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
