package com.galratix.asdk.core.util;

/**
 * 共通ユーティリティ
 */
public final class DmmCommonUtil {

    private DmmCommonUtil() {
    }

    /**
     * 文字列が空かどうかを判定します。
     *
     * @param str 文字列
     * @return null または "" であれば true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
