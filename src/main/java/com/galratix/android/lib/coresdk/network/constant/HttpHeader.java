/*
 * Maps each constant to the exact header name sent on the wire, which can differ from the constant
 * name, as ContentLength gives Content-Length.
 */
package com.galratix.android.lib.coresdk.network.constant;

/**
 * HTTPヘッダ名.
 */
public enum HttpHeader {
    Accept("Accept"),
    Authorization("Authorization"),
    ContentLength("Content-Length"),
    ContentType("Content-Type"),
    Host("Host"),
    Connection("Connection"),
    ;

    private final String code;

    HttpHeader(String code) {
        this.code = code;
    }

    /**
     * ヘッダ名を取得.
     * @return ヘッダ名
     */
    public String getCode() {
        return code;
    }
}
