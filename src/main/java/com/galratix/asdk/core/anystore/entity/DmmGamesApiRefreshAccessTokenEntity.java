/*
 * Holds a refresh-token API response as parsed by Gson: the body field carries a Data object whose
 * success flag is read from the success key.
 */
package com.galratix.asdk.core.anystore.entity;

import com.galratix.asdk.core.store.ApiResult;
import com.google.gson.annotations.SerializedName;

public class DmmGamesApiRefreshAccessTokenEntity extends ApiResult {
    private Data body;

    public Data getData() {
        return body;
    }

    public void setData(Data data) {
        this.body = data;
    }

    public class Data {
        @SerializedName("success")
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
