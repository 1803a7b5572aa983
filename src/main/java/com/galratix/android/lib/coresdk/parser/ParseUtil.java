/*
 * Static converters that turn values read from org.json into the boxed types that model fields
 * hold. Each one returns null for null input. A value of the target type, or a compatible Number
 * or String, is converted; any other value throws ParseException carrying the target type name and
 * the value's text.
 */
package com.galratix.android.lib.coresdk.parser;

import com.galratix.android.lib.coresdk.utility.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 解析処理ユーティリティ.
 */
public class ParseUtil {
    private ParseUtil() {
    }

    /**
     * Boolean値へ変換する.
     *
     * @param obj 値
     * @return Boolean値
     * @throws ParseException 解析例外
     */
    public static Boolean parseBoolean(Object obj) throws ParseException {
        if (obj == null) {
            return null;
        }

        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else if (obj instanceof String) {
            try {
                // A numeric string counts as an integer, so "0" gives false and "2" gives true.
                // Any other text goes to Boolean.parseBoolean, which gives true only for "true" in
                // any case, so "yes" gives false.
                return (Integer.parseInt(obj.toString()) != 0);
            } catch (NumberFormatException e) {
                // 数値でなければ文字列として判定する
            }
            return Boolean.parseBoolean(obj.toString());
        } else if (obj instanceof Number) {
            // Any nonzero value, e.g. 1, 256 or 0.5, gives true and 0 gives false.
            return (((Number) obj).doubleValue() != 0);
        } else {
            throw ParseException.makeParseError(Boolean.class.getSimpleName(), obj.toString(), null);
        }
    }

    /**
     * Date値へ変換する.
     *
     * @param obj    時刻
     * @param format フォーマット
     * @param isUnix UNIX時間か否か
     * @return Date値
     * @throws ParseException 解析例外
     */
    public static Date parseDate(Object obj, String format, boolean isUnix) throws ParseException {
        if (obj == null) {
            return null;
        }

        // 数値の場合
        if (obj instanceof Number) {
            // With @JsonUnixTime the number is in seconds, so 90 becomes 90000 ms; otherwise it is
            // taken as milliseconds already. longValue drops any fraction.
            if (isUnix) {
                return new Date(((Number) obj).longValue() * 1000L);
            } else {
                return new Date(((Number) obj).longValue());
            }
        }

        // String型の場合
        Exception parseException = null;
        if (obj instanceof String) {
            try {
                SimpleDateFormat sf;
                // Without a format, SimpleDateFormat's default pattern for the default locale is
                // used. A parse failure is kept as the cause of the exception below, which is also
                // raised for values that are neither Number nor String.
                if (!StringUtil.isEmpty(format)) {
                    sf = new SimpleDateFormat(format);
                } else {
                    sf = new SimpleDateFormat();
                }
                return sf.parse(obj.toString());
            } catch (java.text.ParseException e) {
                parseException = e;
            }
        }

        throw ParseException.makeParseError(Date.class.getSimpleName(), obj.toString(), parseException);
    }

    /**
     * Double値へ変換する.
     *
     * @param obj 値
     * @return Double値
     * @throws ParseException 解析例外
     */
    public static Double parseDouble(Object obj) throws ParseException {
        if (obj == null) {
            return null;
        }

        Exception parseException = null;
        // Any Number is converted through doubleValue, and a string such as "1e3" parses to
        // 1000.0.
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof String) {
            try {
                return Double.parseDouble(obj.toString());
            } catch (NumberFormatException e) {
                parseException = e;
            }
        }
        throw ParseException.makeParseError(Double.class.getSimpleName(), obj.toString(), parseException);
    }

    /**
     * Integer値へ変換する.
     *
     * @param obj 値
     * @return Integer値
     * @throws ParseException 解析例外
     */
    public static Integer parseInteger(Object obj) throws ParseException {
        if (obj == null) {
            return null;
        }

        Exception parseException = null;
        if (obj instanceof Number) {
            // intValue truncates and wraps, so 3.9 gives 3 and a Long of 4294967297 gives 1. A
            // string must be a plain integer, so "3.0" fails.
            return ((Number) obj).intValue();
        } else if (obj instanceof String) {
            try {
                return Integer.parseInt(obj.toString());
            } catch (NumberFormatException e) {
                parseException = e;
            }
        }
        throw ParseException.makeParseError(Integer.class.getSimpleName(), obj.toString(), parseException);
    }

    /**
     * Long値へ変換する.
     *
     * @param obj 値
     * @return Long値
     * @throws ParseException 解析例外
     */
    public static Long parseLong(Object obj) throws ParseException {
        if (obj == null) {
            return null;
        }

        Exception parseException = null;
        if (obj instanceof Number) {
            // longValue truncates, so 2.7 gives 2. A string such as "10" parses, while "10L"
            // fails.
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            try {
                return Long.parseLong(obj.toString());
            } catch (NumberFormatException e) {
                parseException = e;
            }
        }
        throw ParseException.makeParseError(Long.class.getSimpleName(), obj.toString(), parseException);
    }

    /**
     * String値へ変換する.
     *
     * @param obj 値
     * @return String値
     */
    public static String parseString(Object obj) {
        if (obj == null) {
            return null;
        }
        // Any non-null value, numbers included, becomes its toString text, so 12 gives "12". This
        // method never throws.
        return obj.toString();
    }
}
