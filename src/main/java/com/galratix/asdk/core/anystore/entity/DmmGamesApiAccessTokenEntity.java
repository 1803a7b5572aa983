/*
 * Holds an access-token API response as parsed by Gson: the body field carries a Data object whose
 * accessToken is read from the access_token key.
 */
package com.galratix.asdk.core.anystore.entity;

import com.galratix.asdk.core.store.ApiResult;
import com.google.gson.annotations.SerializedName;

public class DmmGamesApiAccessTokenEntity extends ApiResult {
    private Data body;

    public Data getData() {
        return body;
    }

    public void setData(Data data) {
        this.body = data;
    }

    public class Data {
        @SerializedName("access_token")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
