package com.galratix.asdk.api;

/**
 * SDK の入り口です。<br>
 * ホストアプリは起動時に {@link #getSettings()} の設定値（アプリID、アダルトかどうか）をセットします。
 */
public final class DmmSdk {

    /** プロセスで唯一の設定 */
    private static final Settings SETTINGS = new Settings();

    private DmmSdk() {
    }

    /**
     * SDK の設定を取得します。
     *
     * @return プロセスで唯一の設定
     */
    public static Settings getSettings() {
        return SETTINGS;
    }

    /**
     * ホストアプリが起動時にセットする設定値
     */
    public static final class Settings {
        /** アプリID */
        private volatile String appId;
        /** アダルトかどうか */
        private volatile boolean adult;

        private Settings() {
        }

        /**
         * @return アプリID（未設定の場合は null）
         */
        public String getAppId() {
            return appId;
        }

        /**
         * @param appId アプリID
         */
        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * @return アダルトであれば true
         */
        public boolean isAdult() {
            return adult;
        }

        /**
         * @param adult アダルトかどうか
         */
        public void setAdult(boolean adult) {
            this.adult = adult;
        }
    }
}
