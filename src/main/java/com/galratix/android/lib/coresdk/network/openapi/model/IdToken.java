/*
 * Maps the payload key user_id to the field userId.
 */
package com.galratix.android.lib.coresdk.network.openapi.model;

import com.galratix.android.lib.coresdk.parser.annotation.JsonColumn;

/**
 * IDトークン（JWT）のペイロード.
 */
public class IdToken {

    @JsonColumn("user_id")
    public String userId;
}
