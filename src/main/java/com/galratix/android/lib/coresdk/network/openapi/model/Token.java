/*
 * Response of the token API: the shared header plus a body of token values whose snake_case JSON
 * keys map to fields through JsonColumn.
 */
package com.galratix.android.lib.coresdk.network.openapi.model;

import com.galratix.android.lib.coresdk.parser.annotation.JsonColumn;

/**
 * token APIのレスポンス.
 */
public class Token extends BaseModel {

    public Body body;

    public static class Body {
        @JsonColumn("access_token")
        public String accessToken;

        @JsonColumn("token_type")
        public String tokenType;

        /** 有効期限（UNIX時間、秒） */
        @JsonColumn("expires_in")
        public Integer expiresIn;

        /**
         * No JsonColumn, so the key is scope itself.
         */
        public String scope;

        @JsonColumn("refresh_token")
        public String refreshToken;

        @JsonColumn("id_token")
        public String idToken;
    }
}
