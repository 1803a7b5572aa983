/*
 * Common base for AppAdmin requests. It loads the app ID and API key from configuration when
 * constructed and builds request URLs from string resources. The setters replace the configured
 * values for this instance only.
 */
package com.galratix.android.lib.coresdk.network.appadmin;

import android.content.Context;

import com.galratix.android.lib.coresdk.R;
import com.galratix.android.lib.coresdk.constant.ConfigProperty;
import com.galratix.android.lib.coresdk.network.BaseApi;
import com.galratix.android.lib.coresdk.network.appadmin.model.BaseModel;

/**
 * AppAdmin向けAPIの基底クラス.
 *
 * @param <T> レスポンスの変換先のモデル
 */
public abstract class BaseAppAdminApi<T extends BaseModel> extends BaseApi<AppAdminCallback<T>> {

    protected String appId;

    protected String apiKey;


    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト
     */
    public BaseAppAdminApi(Context context) {
        super(context);
        // Both values are read once here, so a later configuration change does not reach an
        // existing instance unless the setters are used.
        this.appId = ConfigProperty.APP_ADMIN_ID.getValue(context);
        this.apiKey = ConfigProperty.APP_ADMIN_KEY.getValue(context);
    }


    /**
     * The domain comes from its own resource and is not combined with the base URL used in getUrl.
     */
    protected String getDomain() {
        return context.getResources().getString(R.string.domain_app_admin);
    }


    /**
     * APIサーバのURLを取得.
     *
     * @param pathId 接続するURLのpathリソースID
     * @return URL
     */
    protected String getUrl(int pathId) {
        // Plain concatenation, so the separator must come from one of the two resources: a base
        // ending in "/" plus path "users" gives base + "users".
        return context.getResources().getString(R.string.url_app_admin)
            + context.getResources().getString(pathId);
    }


    /**
     * AppAdmin向けアプリケーションIDを取得.
     *
     * @return AppAdmin向けアプリケーションID
     */
    public String getAppId() {
        return appId;
    }


    /**
     * AppAdmin向けアプリケーションIDを設定.
     *
     * @param applicationId AppAdmin向けアプリケーションID
     */
    public void setAppId(String applicationId) {
        this.appId = applicationId;
    }


    /**
     * AppAdmin向けAPIKEYを取得.
     *
     * @return AppAdmin向けAPIKEY
     */
    public String getApiKey() {
        return apiKey;
    }


    /**
     * AppAdmin向けAPIKEYを設定.
     *
     * @param apiKey AppAdmin向けAPIKEY
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
