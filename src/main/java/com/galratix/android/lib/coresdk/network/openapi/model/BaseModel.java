/*
 * Base for OpenAPI responses: a nested header whose JSON key result_code fills resultCode through
 * JsonColumn.
 */
package com.galratix.android.lib.coresdk.network.openapi.model;

import com.galratix.android.lib.coresdk.parser.annotation.JsonColumn;

/**
 * OpenAPIのレスポンスの基底モデル.
 */
public class BaseModel {

    public Header header;

    public static class Header {
        /** 0 が成功 */
        @JsonColumn("result_code")
        public Integer resultCode;
    }
}
