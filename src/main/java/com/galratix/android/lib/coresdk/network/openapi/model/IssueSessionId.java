/*
 * Response of issue_session_id: the shared header plus a body whose secure_id and unique_id keys
 * fill secureId and uniqueId.
 */
package com.galratix.android.lib.coresdk.network.openapi.model;

import com.galratix.android.lib.coresdk.parser.annotation.JsonColumn;

/**
 * issue_session_id APIのレスポンス.
 */
public class IssueSessionId extends BaseModel {

    public Body body;

    public static class Body {
        @JsonColumn("secure_id")
        public String secureId;

        @JsonColumn("unique_id")
        public String uniqueId;
    }
}
