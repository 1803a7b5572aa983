/*
 * Holds the JSON media type string, returned unchanged by getCode.
 */
package com.galratix.android.lib.coresdk.network.constant;

/**
 * メディアタイプ.
 */
public enum HttpMediaType {
    JSON("application/json"),
    ;

    private final String code;

    HttpMediaType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
