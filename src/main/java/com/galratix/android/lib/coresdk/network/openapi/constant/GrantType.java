/*
 * Maps each grant type to the grant_type string the token request carries, read through getCode.
 */
package com.galratix.android.lib.coresdk.network.openapi.constant;

/**
 * token APIの認証方式（grant_type）.
 */
public enum GrantType {
    AUTHORIZATION_CODE("authorization_code"),
    REFRESH_TOKEN("refresh_token"),
    EXCHANGE_TOKEN("exchange_token"),
    ;

    private final String code;

    GrantType(String code) {
        this.code = code;
    }

    /**
     * 送信する grant_type の値を取得.
     * @return grant_type
     */
    public String getCode() {
        return code;
    }
}
