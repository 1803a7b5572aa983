/*
 * Request body for issue_session_id, carrying only the user ID under the key user_id.
 */
package com.galratix.android.lib.coresdk.network.openapi.model;

import com.galratix.android.lib.coresdk.parser.annotation.JsonColumn;

/**
 * issue_session_id APIのリクエスト.
 */
public class InputIssueSessionId {

    @JsonColumn("user_id")
    public String userId;
}
