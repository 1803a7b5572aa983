/*
 * Static logging front end that tags every line CoreSdk and drops any call whose level the fixed
 * LEVEL rejects through LogLevel.isOutput; v also appends key=value pairs.
 */
package com.galratix.android.lib.coresdk.utility;

import android.util.Log;
import android.util.Pair;

import com.galratix.android.lib.coresdk.constant.LogLevel;

/**
 * ライブラリのログ出力。{@link #LEVEL} 以上のレベルのみ android.util.Log に出力する。
 */
public final class L {

    private static final String TAG = "CoreSdk";

    /** 出力するログレベルの下限 */
    private static final LogLevel LEVEL = LogLevel.DEBUG;

    private L() {
        throw new UnsupportedOperationException();
    }

    /**
     * VERBOSE ログ。追加情報は "key=value" で後ろに付ける。
     */
    public static void v(String msg, Pair<String, ?>... pairs) {
        // The level check comes first, so nothing is built when VERBOSE is filtered out.
        if (!LEVEL.isOutput(LogLevel.VERBOSE)) {
            return;
        }
        StringBuilder sb = new StringBuilder(msg);
        // Pairs are appended in the given order, each as StringUtil.SPACE followed by
        // first=second.
        for (Pair<String, ?> pair : pairs) {
            sb.append(StringUtil.SPACE).append(pair.first).append('=').append(pair.second);
        }
        Log.v(TAG, sb.toString());
    }

    public static void d(String msg) {
        if (LEVEL.isOutput(LogLevel.DEBUG)) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg, Throwable t) {
        if (LEVEL.isOutput(LogLevel.WARNING)) {
            Log.w(TAG, msg, t);
        }
    }

    public static void e(String msg) {
        if (LEVEL.isOutput(LogLevel.ERROR)) {
            Log.e(TAG, msg);
        }
    }

    /**
     * 例外のログ。メッセージは例外の文字列表現（AppCoreException では追加情報を含む）。
     */
    public static void e(Throwable t) {
        if (LEVEL.isOutput(LogLevel.ERROR)) {
            // String.valueOf turns a null throwable into the text null instead of throwing.
            Log.e(TAG, String.valueOf(t), t);
        }
    }
}
