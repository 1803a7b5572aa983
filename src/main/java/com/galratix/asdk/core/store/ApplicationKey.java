/*
 * Gson target for the application key JSON: application_id and hash_key fill the two fields, which
 * have getters only, so parsing alone sets them.
 */
package com.galratix.asdk.core.store;

import com.google.gson.annotations.SerializedName;

/**
 * ホストアプリの res/raw/application_key (JSON) から読み込むアプリケーションキー
 */
public class ApplicationKey {

    @SerializedName("application_id")
    private String applicationId;

    @SerializedName("hash_key")
    private String hashKey;

    public String getApplicationId() {
        return applicationId;
    }

    public String getHashKey() {
        return hashKey;
    }
}
