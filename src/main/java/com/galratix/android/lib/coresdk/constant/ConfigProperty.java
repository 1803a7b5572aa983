/*
 * Names each configuration key the SDK reads and resolves its value from the Properties that
 * PropertyUtil.getConfig returns for the context.
 */
package com.galratix.android.lib.coresdk.constant;

import android.content.Context;

import com.galratix.android.lib.coresdk.utility.PropertyUtil;

/**
 * dmmconfig.properties の設定項目。
 * <p>
 * 値は SDK の default_dmmconfig.properties をホストアプリの dmmconfig.properties で上書きしたもの。
 */
public enum ConfigProperty {
    CLIENT_ID("client_id"),
    CLIENT_SECRET("client_secret"),
    REDIRECT_URI("redirect_uri"),
    SECRET_KEY("secret_key"),
    NETWORK_TIMEOUT_CONNECT("network_timeout_connect"),
    NETWORK_TIMEOUT_READ("network_timeout_read"),
    NETWORK_SSL_IGNORE("network_ssl_ignore"),
    APP_ADMIN_ID("app_admin_id"),
    APP_ADMIN_KEY("app_admin_key");

    private final String key;

    ConfigProperty(String key) {
        this.key = key;
    }

    /**
     * 設定値を取得する。
     * @param context コンテキスト
     * @return 設定値。未設定の場合は null
     */
    public String getValue(Context context) {
        // Calls PropertyUtil.getConfig on every lookup rather than keeping the Properties in the
        // enum.
        return PropertyUtil.getConfig(context).getProperty(key);
    }
}
