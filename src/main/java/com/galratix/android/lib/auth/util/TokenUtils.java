/*
 * Stores the token set in TokenPreference and runs the token API flows that fill it. publishToken
 * sends an authorization token, checks the returned ID token against the configured secret, saves
 * the response and then calls exchangeToken. refreshAccessToken calls requestRefreshToken only
 * when the stored expiry is less than an hour away, and that flow also saves and then ends in
 * exchangeToken. The exchange step saves again and is the only place a completed login is
 * reported; failures and cancels at each step reach the listener through the null-checked notify
 * helpers. Every getter builds and loads a fresh TokenPreference, so it reads whatever the last
 * save wrote.
 */
package com.galratix.android.lib.auth.util;

import android.content.Context;

import com.galratix.android.lib.auth.Auth;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.preference.TokenPreference;
import com.galratix.android.lib.coresdk.constant.ConfigProperty;
import com.galratix.android.lib.coresdk.network.HttpClient;
import com.galratix.android.lib.coresdk.network.openapi.OpenApiCallback;
import com.galratix.android.lib.coresdk.network.openapi.TokenApi;
import com.galratix.android.lib.coresdk.network.openapi.model.ErrorModel;
import com.galratix.android.lib.coresdk.network.openapi.model.IdToken;
import com.galratix.android.lib.coresdk.network.openapi.model.Token;
import com.galratix.android.lib.coresdk.parser.JsonParser;
import com.galratix.android.lib.coresdk.parser.ParseException;
import com.galratix.android.lib.coresdk.utility.DateUtil;
import com.galratix.android.lib.coresdk.utility.JWTUtil;
import com.galratix.android.lib.coresdk.utility.L;
import com.galratix.android.lib.coresdk.utility.StringUtil;

import java.security.cert.CertificateException;
import java.util.Date;

public class TokenUtils {
    /**
     * Passed to every TokenPreference and TokenApi this class creates, so all instances built on
     * the same context share one stored token set.
     */
    private Context context;

    public TokenUtils(Context context) {
        this.context = context;
    }

    /**
     * トークンの延長
     * @param client TokenAPIとの通信用のクライアント
     * @param listener リクエストを発行した呼び出し元との通信に用いるリスナー
     * @param accessToken アクセストークン
     */
    private void exchangeToken(final HttpClient client, final TokenEventListener listener, final String accessToken) {
        // A blank access token ends the flow here without calling the listener, so the caller
        // hears neither success nor failure.
        if(StringUtil.isBlank(accessToken))
            {
            L.e("パラメータがNullです");
            return;
            }

        final TokenApi api = new TokenApi(this.context);
        api.useExchangeToken(accessToken);
        api.connect(client, new OpenApiCallback<Token>() {
            @Override
            public void onStart() {
                L.d("トークン延長処理開始");
            }

            @Override
            public void onSuccess(Token model) {
                L.d("トークン延長成功");

                // Saving comes before the completion notice, so a listener that calls the getters
                // from onCompleteLogin already sees the exchanged tokens.
                save(model);
                TokenUtils.notifyCompleteLogin(listener);
                }

            @Override
            public void onError(Throwable error) {
                L.d("トークン延長失敗");
                // Transport errors (Throwable) and API error bodies (ErrorModel) are both wrapped
                // in HttpError, so listeners handle one failure type.
                final HttpError err = new HttpError(error);
                TokenUtils.notifyFailedLogin(listener, err);
                }

            @Override
            public void onFailure(ErrorModel errorModel) {
                L.d("トークン延長失敗");
                final HttpError err = new HttpError(errorModel);
                TokenUtils.notifyFailedLogin(listener, err);
                }

            @Override
            public void onCancel() {
                L.d("トークン延長キャンセル");
                TokenUtils.notifyCancelLogin(listener);
                }
            });
        }

    /**
     * Each notify helper ignores a null listener, so every flow may be started without one.
     */
    private static void notifyCancelLogin(TokenEventListener listener) {
        if(listener != null)
            listener.onCancelLogin();
        }

    private static void notifyCompleteLogin(TokenEventListener listener) {
        if(listener != null)
            listener.onCompleteLogin();
        }

    private static void notifyFailedLogin(TokenEventListener listener, HttpError error) {
        if(listener != null)
            listener.onFailedLogin(error);
        }

    /**
     * Sends the stored refresh token and, on success, saves the new tokens and chains into
     * exchangeToken, which is the step that reports completion.
     */
    private void requestRefreshToken(final HttpClient client, final TokenEventListener listener) {
        final String refreshToken = getRefreshToken();
        // A blank stored refresh token is reported as a failed login.
        if(StringUtil.isBlank(refreshToken)) {
            L.e("パラメータがNullです");
            // Unlike exchangeToken, a missing token here is reported to the listener, using an
            // HttpError built with no cause.
            notifyFailedLogin(listener, new HttpError());
            return;
        }

        final TokenApi api = new TokenApi(context);
        api.useRefreshToken(refreshToken);
        api.connect(client, new OpenApiCallback<Token>() {
            @Override
            public void onStart() {
                L.d("トークンリフレッシュ処理開始");
            }

            @Override
            public void onSuccess(Token model) {
                L.d("トークンリフレッシュ成功");
                save(model);
                // The refresh response is saved first, and its access token is then exchanged;
                // login completion is reported only after that second request succeeds.
                exchangeToken(client, listener, model.body.accessToken);
            }

            @Override
            public void onError(Throwable error) {
                HttpError err = new HttpError(error);
                notifyFailedLogin(listener, err);
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

                HttpError err = new HttpError(errorModel);
                notifyFailedLogin(listener, err);

            }

            @Override
            public void onCancel() {
                L.d("トークンリフレッシュキャンセル");

                notifyCancelLogin(listener);
                }
            });
        }

    /**
     * トークン発行の開始を通知する
     */
    private static void notifyStartPublishToken(TokenEventListener listener) {
        if(listener != null) {
            listener.onStartPublishToken();
        }
    }

    /**
     * 保有しているToken情報をすべてクリアする。
     */
    public void clearToken() {
        // Clears every stored token field at once, so all getters return their empty values
        // afterwards.
        new TokenPreference(context).clear();
    }

    /**
     * 保有しているアクセストークンを取得する。
     *
     * @return アクセストークンが存在する場合、アクセストークン。存在しない場合、空文字列。
     */
    public String getAccessToken() {
        // Reloads storage on each call; a blank stored value is returned as "" rather than null.
        final TokenPreference preferences = new TokenPreference(context);
        preferences.load();
    if(!StringUtil.isBlank(preferences.accessToken)){
            return preferences.accessToken;
        }
        return "";
    }

    /**
     * リフレッシュトークン取得
     */
    public String getRefreshToken() {
        final TokenPreference preferences = new TokenPreference(context);
        preferences.load();
    if(!StringUtil.isBlank(preferences.refreshToken)){
            return preferences.refreshToken;
        }
        return "";
    }

    public String getRowIdToken() {
        final TokenPreference preferences = new TokenPreference(context);
        preferences.load();
        if(!StringUtil.isBlank(preferences.idToken)){
            return preferences.idToken;
        }
        return "";
    }

    /**
     * トークンの有効期限（UnixTime）を取得する
     *
     * @return トークンの有効期限
     */
    public Integer getTokenExpire() {
        // Returned as stored, with no blank or missing check, unlike the string getters.
        final TokenPreference preferences = new TokenPreference(context);
        preferences.load();
        return preferences.tokenExpire;
    }

    /**
     * スコープ取得
     */
    public String getTokenScope() {
        final TokenPreference preferences = new TokenPreference(context);
        preferences.load();
    if(!StringUtil.isBlank(preferences.tokenScope)){
            return preferences.tokenScope;
        }
        return "";
    }

    /**
     * トークンのTypeを取得する
     * ex. Bearer
     * @return トークンが存在する場合、トークンのType。存在しない場合、空文字列。
     */
    public String getTokenType() {
        final TokenPreference preferences = new TokenPreference(context);
        preferences.load();
        if (!StringUtil.isBlank(preferences.tokenType)) {
            return preferences.tokenType;
        }
        return "";
    }

    /**
     * ユーザIDを取得する
     *
     * @return ユーザID
     */
    public String getUserId() {
        // The payload of the stored ID token is parsed as JSON. Without an ID token, or if parsing
        // fails (the error is then logged), "" is returned.
        String parameter = getRowIdToken();
        // getPayload gives the JWT payload text, or null when there is none to extract.
        String token = JWTUtil.getPayload(parameter);
        if (token == null) {
            return "";
        }

        JsonParser parser = new JsonParser();
        try {
            IdToken idToken = parser.parse(token, IdToken.class);
            return idToken.userId;
        } catch (ParseException e) {
            L.e(e);
        }

        return "";
    }

    /**
     * Authorizationアドレスから発行されたトークンをTokenサーバに払い出しを行う。
     * （正常に払い出しが確認された場合、Login処理を実施する。）
     */
    public void publishToken(final HttpClient client, final String authorizationToken, final TokenEventListener listener) {
        // A null or empty authorization token is reported as a cancel, not as a failure.
        if(authorizationToken == null || authorizationToken.length() == 0) {
            notifyCancelLogin(listener);
            return;
        }

        // Tells the listener about the start before the request is built and sent.
        notifyStartPublishToken(listener);

        final TokenApi api = new TokenApi(this.context);
        api.useAuthorizationToken(authorizationToken);
        api.connect(client, new OpenApiCallback<Token>() {
            @Override
            public void onStart() {
                L.d("トークン発行処理開始");
                notifyStartPublishToken(listener);
            }

            @Override
            public void onCancel() {
                L.d("トークン発行キャンセル");
                Auth.logout(context);
                notifyCancelLogin(listener);
            }

            @Override
            public void onSuccess(Token model) {

                // The ID token is checked with the configured secret before anything is stored; a
                // CertificateException is sent to onError, which logs out and reports failure, and
                // the return skips save and exchange.
                final String secret = ConfigProperty.SECRET_KEY.getValue(context);
                try {
                    JWTUtil.certificate(model.body.idToken, secret);
                    L.d("IDトークン認証成功");
                } catch (CertificateException e) {
                    onError(e);
                    return;
                }

                save(model);
                // As in the refresh flow, success here only stores the tokens; completion is
                // reported after the exchange request.
                exchangeToken(client, listener, model.body.accessToken);
            }

            @Override
            public void onError(Throwable error) {
                L.d("トークン発行失敗");
                Auth.logout(context);
                HttpError err = new HttpError(error);
                notifyFailedLogin(listener, err);
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                L.d("トークン発行失敗");
                Auth.logout(context);
                HttpError err = new HttpError(errorModel);
                notifyFailedLogin(listener, err);
            }
        });
    }

    /**
     * 保持されたリフレッシュトークンからトークンを再発行する。
     *
     * @param client TokenAPIとの通信用のクライアント
     * @param listener リクエストを発行した呼び出し元との通信に用いるリスナー
     */
    public void refreshAccessToken(final HttpClient client, final TokenEventListener listener) {
        // The stored expiry is in seconds and is multiplied into milliseconds; for example, 7200
        // becomes 7,200,000 ms.
        final long expireDate = Long.parseLong(String.valueOf(getTokenExpire())) * 1000;	// トークン有効期限をlong型に変換＆ミリ秒に変換
        final Date current = new Date(System.currentTimeMillis() + DateUtil.LONG_DATE_TIME_HOUR);			// 現在時刻の1時間後
        final Date expDate = new Date(expireDate);

        L.e("current：" + current.toString());
        L.e("expireDate：" + expDate.toString());

        // Refreshes when now plus one hour is later than the expiry; with expiry 30 minutes away,
        // now+1h is past it and a refresh is sent, while an exact tie (compareTo 0) does not
        // refresh.
        if(current.compareTo(expDate) > 0) {
            // アクセストークンの有効期限まで1時間を切っている、もしくは過ぎている場合
            requestRefreshToken(client, listener);
        } else {
            L.d(String.format("トークン有効期間に猶予があるためリフレッシュしませんでした。(%s)", expDate.toString()));

            // A refresh that is not needed is reported as a cancel, so callers get one listener
            // call in both branches.
            notifyCancelLogin(listener);
        }
    }

    /**
     * トークン情報の保存
     *
     * @param response
     * Tokenレスポンスオブジェクト
     */
    public Token save(Token response) {

        // Loading first keeps stored fields that the code below does not overwrite.
        final TokenPreference preferences = new TokenPreference(context);
        preferences.load();
        preferences.accessToken = response.body.accessToken;
        preferences.tokenType = response.body.tokenType;
        preferences.tokenExpire = response.body.expiresIn;
        preferences.tokenScope = response.body.scope;

        // Refresh and ID tokens are replaced only when the response has a non-blank value, so a
        // response without them keeps the earlier ones.
        if(!StringUtil.isBlank(response.body.refreshToken)){
            preferences.refreshToken = response.body.refreshToken;
        }
        if(!StringUtil.isBlank(response.body.idToken)) {
            preferences.idToken = response.body.idToken;
        }

        preferences.save();

        // Returns the same object it was given, unchanged.
        return response;
    }
}
