package com.galratix.android.lib.coresdk.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 時刻に関するユーティリティクラス。
 */
public class DateUtil {


    public static final String FORMAT_HYPHEN_YYYYMMDD = "yyyy-MM-dd";
    public static final String FORMAT_SLASH_YYYYMMDD = "yyyy/MM/dd";
    public static final String FORMAT_HYPHEN_YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_SLASH_YYYYMMDD_HHMMSS = "yyyy/MM/dd HH:mm:ss";
    public static final String FORMAT_HYPHEN_YYYYMMDD_HHMMSS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String FORMAT_SLASH_YYYYMMDD_HHMMSS_SSS = "yyyy/MM/dd HH:mm:ss.SSS";
    public static final String FORMAT_RFC3339 = "yyyy-MM-dd'T'HH:mm:ssZ";

    /** 1時間 ミリ秒 */
    public static final long LONG_DATE_TIME_HOUR = (1000 * 60 * 60);
    /** 1日 ミリ秒 */
    public static final long LONG_DATE_TIME_DAY = (1000 * 60 * 60 * 24);

    /** 1日の時間 */
    public static final long MAX_HOUR = 24;
    /** 1時間の分 */
    public static final long MAX_MINUTE = 60;
    /** 1分の秒 */
    public static final long MAX_SECOND = 60;
    /** 1秒のミリ秒 */
    public static final long MAX_MILLISECOND = 1000;


    private DateUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * 翌日を取得。
     * @param source
     * @param format
     * @return 翌日を返す。
     */
    public static String getNextDay(String source, String format) {
        return getAddDay(source, 1, format);
    }

    /**
     * 指定の日数を加算した日付を取得。
     * @param source
     * @param day
     * @param format
     * @return 指定の日数を加算した日付を返す。
     */
    public static String getAddDay(String source, int day, String format) {
        Date date = getDate(source, format);
        // getDate returns null when source does not match format, and so does this method.
        if (date == null) {
            return null;
        }
        date = getAddDay(date, day);
        // The result is formatted with the same pattern it was parsed with, e.g. "2020-01-31" plus
        // 1 gives "2020-02-01".
        return getString(date, format);
    }

    /**
     * 指定された時間の翌日を取得。
     * @param date
     * @return 翌日を返す。
     */
    public static Date getNextDay(Date date) {
        return getAddDay(date, 1);
    }

    /**
     * 指定の日数を加算した日付を取得。
     * @param date
     * @param day
     * @return 指定の日数を加算した日付を返す。
     */
    public static Date getAddDay(Date date, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.DATE rolls over months and years, and a negative day subtracts.
        cal.add(Calendar.DATE, day);
        return cal.getTime();
    }

    /**
     * 日のずれを取得。
     * @param beforeDay 先の日付文字列
     * @param latterDay 後の日付文字列
     * @param format フォーマット
     * @return  日の差
     */
    public static int getDiffDays(String beforeDay, String latterDay, String format) {
        Date beforeDate = getDate(beforeDay, format);
        Date latterDate = getDate(latterDay, format);
        // Both strings are parsed with the same format before the millisecond difference is taken.
        return getDiffDays(beforeDate, latterDate);
    }

    /**
     * 日の差を取得。
     * @param beforeDate 先の日付
     * @param latterDate 後の日付
     * @return 日の差
     */
    public static int getDiffDays(Date beforeDate, Date latterDate) {
        // Local wall-clock times, so that a daylight saving change does not shift the count.
        TimeZone zone = TimeZone.getDefault();
        long beforeTime = beforeDate.getTime() + zone.getOffset(beforeDate.getTime());
        long latterTime = latterDate.getTime() + zone.getOffset(latterDate.getTime());
        long diff = latterTime - beforeTime;
        // Truncates toward zero: 36 hours gives 1, and -36 hours gives -1. Time of day therefore
        // affects the result.
        return (int)(diff / LONG_DATE_TIME_DAY);
    }

    /**
     * 日付取得。
     * @param source 日付文字列
     * @param format フォーマット
     * @return 日付
     */
    public static Date getDate(String source, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            // Parse failures are logged and turned into a null return instead of an exception.
            return df.parse(source);
        } catch (ParseException e) {
            L.e(e);
        }
        return null;
    }

    /**
     * 文字列を取得。
     * @param date 日時
     * @param format フォーマット
     * @return 日時文字列
     */
    public static String getString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }
}
