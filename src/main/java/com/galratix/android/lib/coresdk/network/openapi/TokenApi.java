/*
 * Builds the POST request to the token endpoint for three grant types: authorization code, refresh
 * token and exchange token. The caller picks one with a use method, or with setGrantType plus
 * setCode or setToken. createRequest then turns that state into an InputToken JSON body. The
 * request authenticates with the Basic client credentials from BaseOpenApi. The shared token field
 * holds either the refresh token or the access token to exchange, so the most recent use call
 * decides its meaning.
 */
package com.galratix.android.lib.coresdk.network.openapi;

import android.content.Context;

import com.galratix.android.lib.coresdk.R;
import com.galratix.android.lib.coresdk.network.HttpRequest;
import com.galratix.android.lib.coresdk.network.HttpRequestBuilder;
import com.galratix.android.lib.coresdk.network.constant.HttpMediaType;
import com.galratix.android.lib.coresdk.network.openapi.constant.GrantType;
import com.galratix.android.lib.coresdk.network.openapi.model.InputToken;
import com.galratix.android.lib.coresdk.network.openapi.model.Token;

/**
 * OpenAPI(Dアカウント向け)のtoken APIを接続するクラス.
 */
public class TokenApi extends BaseOpenApi<Token> {

    /**
     * Must be set before createRequest; if it is null, createInput throws at getCode.
     */
    private GrantType grantType;

    private String code;

    /**
     * Sent as refreshToken for REFRESH_TOKEN and as accessToken for EXCHANGE_TOKEN.
     */
    private String token;


    @SuppressWarnings("javadoc")
    public TokenApi(Context context) {
        super(context);
    }


    /**
     * トークンAPIのリクエスト内容を生成.
     *
     * @return トークンAPIのリクエストJSONに対応する{@link InputToken}
     */
    private InputToken createInput() {
        InputToken input = new InputToken();
        input.grantType = grantType.getCode();

        // Only the fields of the selected grant are set: REFRESH_TOKEN with token "r1" fills
        // grantType and refreshToken "r1", and leaves code and redirectUri unset; any other
        // constant sends the grant type alone.
        switch (grantType) {

            case AUTHORIZATION_CODE:
                input.code = code;
                // This comes from configuration unless setRedirectUri replaced it.
                input.redirectUri = redirectUri;
                break;

            case REFRESH_TOKEN:
                input.refreshToken = this.token;
                break;

            case EXCHANGE_TOKEN:
                input.accessToken = this.token;
                break;

            default:
                break;
        }

        return input;
    }


    @Override
    protected HttpRequest createRequest() {
        InputToken input = createInput();

        // The client credentials go in a Basic header, unlike the Bearer access token that
        // IssueSessionIdApi sends.
        return new HttpRequestBuilder()
            .post()
            .url(getUrl(R.string.path_openapi_connect_token))
            .authorizationBasic(getAuthKey())
            .accept(HttpMediaType.JSON)
            .contentType(HttpMediaType.JSON)
            .jsonBody(input)
            .build()
            ;
    }


    /**
     * トークン取得.
     *
     * @return トークン
     */
    public String getToken() {
        return token;
    }


    /**
     * トークン設定.
     *
     * @param token トークン
     */
    public void setToken(String token) {
        this.token = token;
    }


    /**
     * 認可コードを取得.
     *
     * @return 認可コード
     */
    public String getCode() {
        return code;
    }


    /**
     * 認可コードを設定.
     *
     * @param code 認可コード
     */
    public void setCode(String code) {
        this.code = code;
    }


    /**
     * 認証方式を取得.
     *
     * @return 認証方式
     */
    public GrantType getGrantType() {
        return grantType;
    }


    /**
     * 認証方式を設定.
     *
     * @param grantType 認証方式
     */
    public void setGrantType(GrantType grantType) {
        this.grantType = grantType;
    }


    /**
     * 認証方式に認可コードを使用.
     *
     * @param code 認可コード
     */
    public void useAuthorizationToken(String code) {
        // The token field keeps any earlier value; createInput ignores it for this grant.
        this.grantType = GrantType.AUTHORIZATION_CODE;
        this.code = code;
    }


    /**
     * 認証方式にリフレッシュトークンを使用.
     *
     * @param token リフレッシュトークン
     */
    public void useRefreshToken(String token) {
        // The code field keeps any earlier value; only the token is sent for this grant.
        this.grantType = GrantType.REFRESH_TOKEN;
        this.token = token;
    }


    /**
     * 認証方式に交換トークンを使用.
     *
     * @param token 交換トークン
     */
    public void useExchangeToken(String token) {
        this.grantType = GrantType.EXCHANGE_TOKEN;
        this.token = token;
    }
}
