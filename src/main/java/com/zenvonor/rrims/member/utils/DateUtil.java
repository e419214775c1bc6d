package com.zenvonor.rrims.member.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    public static final String dtLong = "yyyyMMddHHmmss";
    public static final String dtShort = "yyyyMMdd";
    public static final String YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms. The long literal makes the product a long.
     */
    public static final Long MS_ONE_DAY = 24 * 3600 * 1000L;

    /**
     * Format date.
     *
     * @param date    the date
     * @param pattern the pattern
     * @return the string
     */
    public static String formatDate(Date date, String pattern) {
        // A null date gives an empty string, never null, so callers can show the result directly.
        String formatStr = "";
        if (date == null) {
            formatStr = "";
        } else {
            DateFormat formatter = getDateFormat(pattern);
            formatStr = formatter.format(date);
        }
        return formatStr;
    }

    /**
     * Every call builds a new SimpleDateFormat. The returned instance must not be shared across
     * threads, since that class keeps mutable parse state.
     */
    public static DateFormat getDateFormat(String pattern) {
        DateFormat formatter = new SimpleDateFormat(pattern);
        return formatter;
    }

    /**
     * Get date time now string.
     *
     * @return the string
     */
    public static String getDateTimeNow() {
        return formatDate(new Date(), YYYYMMDD_HHMMSS);
    }

    /**
     * Gets date now.
     *
     * @return the date now
     */
    public static String getDateNow() {
        return formatDate(new Date(), YYYY_MM_DD);
    }

    /**
     * 将指定的字符串转化成日期
     *
     * @param datestr 日期字符串
     * @return Date date
     */
    public static Date parseDate(String datestr) {
        Date targetdate = null;
        // Null or empty input returns null without attempting a parse.
        if (datestr != null && !"".equals(datestr)) {
            DateFormat formatter = getDateFormat(YYYY_MM_DD);
            try {
                // DateFormat.parse(String) only needs a matching prefix, so "2015-06-25 12:00"
                // parses to midnight of that day.
                targetdate = formatter.parse(datestr);
            } catch (ParseException e) {
                // On a parse failure the trace is printed and null is returned. Callers must
                // null-check rather than expect an exception.
                e.printStackTrace();
            }
        }
        return targetdate;
    }

    /**
     * Parse date time.
     *
     * @param dateTimeStr the date time str
     * @return the date
     */
    public static Date parseDateTime(String dateTimeStr) {
        Date targetdate = null;
        if (dateTimeStr != null && !"".equals(dateTimeStr)) {
            // This expects the dashed "yyyy-MM-dd HH:mm:ss" form, not dtLong.
            DateFormat formatter = getDateFormat(YYYYMMDD_HHMMSS);
            try {
                targetdate = formatter.parse(dateTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return targetdate;
    }

    /**
     * Gets date of months ago.
     *
     * @param nums the nums
     * @return 当前时间前指定的月份 date of months ago
     */
    public static Date getDateOfMonthsAgo(int nums) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());// 获得时间
        // The month can go negative. The lenient Calendar rolls it back into earlier years, e.g.
        // March (2) minus 5 gives -3, which is October of the previous year.
        int m = cal.get(Calendar.MONTH) - nums; // 获得月份
        // The day of month is kept. If that day doesn't exist it overflows, e.g. Mar 31 minus 1
        // month becomes Feb 31, which becomes early March. The time of day stays the current time.
        cal.set(Calendar.MONTH, m); // 设置为 nums 个月前
        return cal.getTime();
    }

    /**
     * Gets day of weeks ago.
     *
     * @param nums the nums
     * @return 当前时间前指定的天 day of weeks ago
     */
    public static Date getDayOfWeeksAgo(int nums) {
        int m = 7 * nums; // 几天前
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());// 获得时间
        // A negative day rolls back across months and years: Jan 3 minus 14 gives -11, which is
        // Dec 20 of the previous year.
        int d = cal.get(Calendar.DATE) - m; // 获得天数
        cal.set(Calendar.DATE, d); // 设置为 m 天前
        return cal.getTime();
    }
}
