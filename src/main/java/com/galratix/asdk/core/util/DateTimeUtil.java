package com.galratix.asdk.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日時ユーティリティ
 */
public final class DateTimeUtil {

    /** RFC 1123 の HTTP 日付（Volley の HttpHeaderParser が読む形式） */
    private static final String COOKIE_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    private DateTimeUtil() {
    }

    /**
     * Cookie や Date / Expires ヘッダ用の日付文字列（GMT）を返します。
     *
     * @param date 日時
     * @return 例: "Sun, 06 Nov 1994 08:49:37 GMT"
     */
    public static String getCookieFormatDate(Date date) {
        // SimpleDateFormat はスレッドセーフでないため呼び出しごとに作る
        SimpleDateFormat format = new SimpleDateFormat(COOKIE_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
