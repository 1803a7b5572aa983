/*
 * Gson response model for one app's APK detail, extending ApiResult with a nested Data object.
 * JSON keys in snake_case map onto Data's camelCase fields through @SerializedName. Data exposes
 * getters only, so its values come from deserialization.
 */
package com.galratix.asdk.core.anystore.entity;

import com.galratix.asdk.core.store.ApiResult;
import com.google.gson.annotations.SerializedName;

public class GameApkDetailEntity extends ApiResult {
    /**
     * Gson matches this field by its own name, so the detail object is read from the JSON key
     * "body" even though the accessors are named getData/setData.
     */
    private Data body;

    public Data getData() {
        return body;
    }

    public void setData(Data data) {
        this.body = data;
    }

    public class Data {
        @SerializedName("app_id")
        private String appId;

        @SerializedName("app_title")
        private String appTitle;

        @SerializedName("thumbnail")
        private String thumbnail;

        @SerializedName("package_src")
        private String packageSrc;

        @SerializedName("download_url")
        private String downloadUrl;

        @SerializedName("package_name")
        private String packageName;

        @SerializedName("app_version_name")
        private String appVersionName;

        @SerializedName("update_date")
        private String updateDate;

        /**
         * Boxed Double, so it is null when the key is absent; the update screen appends "MB" to
         * its toString, so 12.5 is shown as "12.5MB".
         */
        @SerializedName("file_size")
        private Double fileSize;

        @SerializedName("download_log_url")
        private String downloadLogUrl;

        /**
         * Boxed Integer, so a missing key leaves null rather than 0.
         */
        @SerializedName("app_version_code")
        private Integer appVersionCode;

        public String getAppId() {
            return appId;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getPackageSrc() {
            return packageSrc;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppVersionName() {
            return appVersionName;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public Double getFileSize() {
            return fileSize;
        }

        public String getDownloadLogUrl() {
            return downloadLogUrl;
        }

        public Integer getAppVersionCode() {
            return appVersionCode;
        }
    }
}
