/*
 * Adds to the shared header a body holding the error code and reason as strings.
 */
package com.galratix.android.lib.coresdk.network.openapi.model;

/**
 * OpenAPIのエラーレスポンス.
 */
public class ErrorModel extends BaseModel {

    public Body body;

    public static class Body {
        public String code;
        public String reason;
    }
}
