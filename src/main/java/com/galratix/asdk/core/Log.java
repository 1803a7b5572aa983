/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at debug, error and
 * warning level, with no filtering.
 */
package com.galratix.asdk.core;

/**
 * SDK 内のログ出力。{@link android.util.Log} に渡します。
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
