/*
 * Shared string constants and two emptiness checks used by the other utilities. isBlank builds on
 * isEmpty and also treats whitespace-only text and the text "null" as blank.
 */
package com.galratix.android.lib.coresdk.utility;

/**
 * 文字列に関するユーティリティクラス。
 */
public class StringUtil {

    public static final String EMPTY = "";

    public static final String PERIOD = ".";
    public static final String COMMA = ",";
    public static final String COLON = ":";
    public static final String DOLLAR = "$";

    public static final String LEFT_BRACES = "{";
    public static final String RIGHT_BRACES = "}";

    public static final String LEFT_BRACKETS = "[";
    public static final String RIGHT_BRACKETS = "]";

    public static final String LEFT_PARENTHESES = "(";
    public static final String RIGHT_PARENTHESES = ")";

    public static final String SPACE = " ";
    public static final String ALLOW = "=>";
    public static final String BR = "\n";

    public static final String NULL_STR = "null";

    /**
     * Throws so the class is never instantiated.
     */
    private StringUtil() {
        throw new UnsupportedOperationException();
    }


    /**
     * 文字列が空判定。
     * @param str
     * @return 空の場合は<code>true</code>。それ以外は<code>false</code>。
     */
    public static boolean isEmpty(String str) {
        // Whitespace is not empty here: " " returns false.
        return str == null || str.isEmpty();
    }

    /**
     * 文字列が空、空白のみ、または"null"か判定。
     * @param str
     * @return 該当する場合は<code>true</code>。それ以外は<code>false</code>。
     */
    public static boolean isBlank(String str) {
        // isEmpty runs first so that trim is never called on null. Examples: "  " and "NULL" are
        // blank, but " null " is not, because the case-insensitive comparison is made on the
        // untrimmed text.
        return isEmpty(str) || str.trim().isEmpty() || NULL_STR.equals(str.toLowerCase());
    }
}
