/*
 * Common base for OpenAPI requests. It loads the client ID, client secret and redirect URI from
 * configuration when constructed, and supplies the Basic authorization value and full URLs that
 * subclasses put into their requests. The setters replace the configured values on this instance.
 * getAuthKey reads the ID and secret at call time, so changes made before a subclass builds its
 * request are used in it.
 */
package com.galratix.android.lib.coresdk.network.openapi;

import android.content.Context;
import android.util.Base64;

import com.galratix.android.lib.coresdk.R;
import com.galratix.android.lib.coresdk.constant.ConfigProperty;
import com.galratix.android.lib.coresdk.network.BaseApi;
import com.galratix.android.lib.coresdk.network.openapi.model.BaseModel;

/**
 * OpenAPI(Dアカウント向け)の基底クラス.
 */
public abstract class BaseOpenApi<T extends BaseModel> extends BaseApi<OpenApiCallback<T>> {

    protected String clientId;

    protected String clientSecret;

    /**
     * Read by TokenApi only for the authorization-code grant.
     */
    protected String redirectUri;


    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト
     */
    public BaseOpenApi(Context context) {
        super(context);
        this.clientId = ConfigProperty.CLIENT_ID.getValue(context);
        this.clientSecret = ConfigProperty.CLIENT_SECRET.getValue(context);
        this.redirectUri = ConfigProperty.REDIRECT_URI.getValue(context);
    }


    /**
     * 認証リクエストヘッダ向けKeyを取得.
     * Basic認証のためのKeyを取得する
     */
    public String getAuthKey() {
        // ID and secret are joined with a colon as HTTP Basic requires: "id" and "sec" give
        // "id:sec", which encodes to "aWQ6c2Vj". A null field becomes the text "null".
        String keys = clientId + ":" + clientSecret;
        // NO_WRAP keeps the output on one line with no trailing newline, which a header value
        // cannot contain.
        return Base64.encodeToString(keys.getBytes(), Base64.NO_WRAP);
    }


    /**
     * API接続URLを取得.
     * OpenApi共通のBaseURLとパス文字列を繋げたURLを返す
     *
     * @param pathId 接続するパス文字列を持つリソースID
     * @return 接続URL
     */
    public String getUrl(int pathId) {
        // The OpenAPI base URL resource and the path resource are concatenated with nothing added
        // between them.
        return context.getResources().getString(R.string.url_openapi)
            + context.getResources().getString(pathId);
    }


    /**
     * クライアントID取得.
     *
     * @return クライアントID
     */
    public String getClientId() {
        return clientId;
    }


    /**
     * クライアントID設定.
     *
     * @param clientId クライアントID
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    /**
     * クライアントシークレット取得.
     *
     * @return クライアントシークレット
     */
    public String getSecretKey() {
        return clientSecret;
    }


    /**
     * クライアントシークレット設定.
     *
     * @param secretKey クライアントシークレット
     */
    public void setSecretKey(String secretKey) {
        this.clientSecret = secretKey;
    }


    /**
     * リダイレクトURI取得.
     *
     * @return リダイレクトURI
     */
    public String getRedirectUri() {
        return redirectUri;
    }


    /**
     * リダイレクトURI設定.
     *
     * @param redirectUri リダイレクトURI
     */
    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
