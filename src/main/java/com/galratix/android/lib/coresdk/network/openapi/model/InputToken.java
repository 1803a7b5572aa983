/*
 * Request fields for the token API, named in JSON by JsonColumn; code has no annotation, so its
 * key is the field name.
 */
package com.galratix.android.lib.coresdk.network.openapi.model;

import com.galratix.android.lib.coresdk.parser.annotation.JsonColumn;

/**
 * token APIのリクエスト. null の項目は送信しない.
 */
public class InputToken {

    @JsonColumn("grant_type")
    public String grantType;

    public String code;

    @JsonColumn("redirect_uri")
    public String redirectUri;

    @JsonColumn("refresh_token")
    public String refreshToken;

    @JsonColumn("access_token")
    public String accessToken;
}
