/*
 * Builds the POST request for the session ID issue endpoint. The caller sets an access token and a
 * user ID first. createRequest sends the user ID as a JSON body, passes the access token in a
 * Bearer authorization header and asks for JSON back. The response is typed as IssueSessionId
 * through the BaseOpenApi type argument.
 */
package com.galratix.android.lib.coresdk.network.openapi;

import android.content.Context;

import com.galratix.android.lib.coresdk.R;
import com.galratix.android.lib.coresdk.network.HttpRequest;
import com.galratix.android.lib.coresdk.network.HttpRequestBuilder;
import com.galratix.android.lib.coresdk.network.constant.HttpMediaType;
import com.galratix.android.lib.coresdk.network.openapi.model.InputIssueSessionId;
import com.galratix.android.lib.coresdk.network.openapi.model.IssueSessionId;

/**
 * OpenAPI(Dアカウント向け)のissue_session_id APIを接続するクラス.
 */
public class IssueSessionIdApi extends BaseOpenApi<IssueSessionId> {

    private String accessToken;
    private String userId;


    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト
     */
    public IssueSessionIdApi(Context context) {
        super(context);
    }


    @Override
    protected HttpRequest createRequest() {

        // The input is rebuilt on each call from the current fields, so values set before
        // createRequest are used; an unset userId is sent as null.
        InputIssueSessionId input = new InputIssueSessionId();
        input.userId = userId;

        // This uses Bearer authorization with the user's access token, not the Basic client
        // credentials that TokenApi sends.
        return new HttpRequestBuilder()
            .post()
            .url(getUrl(R.string.path_openapi_connect_issue_session_id))
            .authorizationBearer(accessToken)
            .accept(HttpMediaType.JSON)
            .contentType(HttpMediaType.JSON)
            .jsonBody(input)
            .build()
            ;
    }


    /**
     * アクセストークン取得.
     *
     * @return アクセストークン
     */
    public String getAccessToken() {
        return accessToken;
    }


    /**
     * アクセストークン設定.
     *
     * @param accessToken アクセストークン
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }


    /**
     * ユーザID取得.
     *
     * @return ユーザID
     */
    public String getUserId() {
        return userId;
    }


    /**
     * ユーザID設定.
     *
     * @param userId ユーザID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
