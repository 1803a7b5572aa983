/*
 * Static range checks on a status code, each with an inclusive lower and exclusive upper bound, so
 * 299 is a success and 300 is not.
 */
package com.galratix.android.lib.coresdk.network.constant;

/**
 * HTTPステータスコードの判定.
 */
public final class HttpStatus {

    /**
     * Throws so that not even reflection can make an instance.
     */
    private HttpStatus() {
        throw new UnsupportedOperationException();
    }

    /** 2xx */
    public static boolean isSuccess(int code) {
        return 200 <= code && code < 300;
    }

    /** 4xx */
    public static boolean isClientError(int code) {
        return 400 <= code && code < 500;
    }

    /** 5xx */
    public static boolean isServerError(int code) {
        return 500 <= code && code < 600;
    }
}
