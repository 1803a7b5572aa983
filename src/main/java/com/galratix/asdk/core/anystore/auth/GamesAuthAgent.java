/*
 * Keeps one game API access token in SharedPreferences, with an expiry set on the client one hour
 * after each save, and hands the token to callers through a listener. callAccessToken returns the
 * stored token at once while it is unexpired. Otherwise it requests a new token. When an older
 * token was stored and skipRefreshAuth is false, it confirms the new token with a second request
 * that sends both tokens, and saves the new token only if that succeeds. secureConnect wraps this
 * flow so that a game API connection starts only after a token is available. The single instance
 * keeps the Context it was first created with.
 */
package com.galratix.asdk.core.anystore.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.galratix.android.lib.coresdk.utility.DateUtil;
import com.galratix.asdk.core.anystore.connection.DmmGamesApiAccessTokenConnection;
import com.galratix.asdk.core.anystore.connection.DmmGamesApiConnection;
import com.galratix.asdk.core.anystore.connection.DmmGamesApiRefreshAccessTokenConnection;
import com.galratix.asdk.core.anystore.entity.DmmGamesApiAccessTokenEntity;
import com.galratix.asdk.core.anystore.entity.DmmGamesApiRefreshAccessTokenEntity;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.util.DmmCommonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * ゲームAPI：アクセストークン<br>
 * <br>
 * 外部アプリケーションSDKのライブラリからアクセストークンによるセキュアAPI接続のインターフェースを提供します。<br>
 */
public final class GamesAuthAgent {

    private static final String TAG = "GamesAuthAgent";
    /**
     * Preference file that holds both the token and its expiry; every read and write in this class
     * opens this same name, so the two values stay together.
     */
    private static final String PREF_NAME = "dmmsdk_pref_games_accesstoken";
    private static final String KEY_ACCESSTOKEN = "accesstoken";
    private static final String KEY_ACCESSTOKEN_EXPIRE = "accesstoken_expire";
    /**
     * Lifetime is counted on the client from the moment a token is saved: one hour.
     */
    private static final long EXPIRE_TIME_MS = DateUtil.LONG_DATE_TIME_HOUR;   // 60min.
    /**
     * Used only to open the preference file and to build connections; because of the singleton, it
     * is the context passed to the first getInstance call.
     */
    private Context mContext;

    private static GamesAuthAgent sInstance;

    /**
     * ゲームAPI：アクセストークン認証 agent を取得します
     *
     * @param context Application Context
     * @return GamesAuthAgent インスタンス
     */
    public synchronized static GamesAuthAgent getInstance(Context context) {
        // Synchronized, so two threads cannot both create an instance; later calls return the
        // first instance whatever context they pass.
        if (sInstance == null) {
            sInstance = new GamesAuthAgent(context);
        }
        return sInstance;
    }

    private GamesAuthAgent(Context context) {
        this.mContext = context;
    }

    private void resetAccessToken() {
        // Writes an empty string instead of removing the key, which the isEmpty check in
        // callAccessToken then treats as no token; the expiry is still pushed one hour ahead.
        saveAccessToken("");
    }

    private void saveAccessToken(String accessToken) {
        // Expiry is counted from the moment of saving, not from anything the server reports: a
        // token saved at time T is used until T + 3,600,000 ms.
        long expire = System.currentTimeMillis() + EXPIRE_TIME_MS;
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Two separate edits, each applied asynchronously; apply() updates the in-memory
        // preferences at once, so reads made right after see both new values.
        sp.edit().putString(KEY_ACCESSTOKEN, accessToken).apply();
        sp.edit().putLong(KEY_ACCESSTOKEN_EXPIRE, expire).apply();
    }

    /**
     * ゲームAPI：アクセストークン<br>
     * <br>
     * アクセストークンの取得を行い、認証済みのアクセストークンを返します。<br>
     * アクセストークンは、dmmゲームAPIへの接続に必要な情報となります。<br>
     * <br>
     */
    public interface DmmGamesTokenListener {
        /**
         * May run synchronously inside callAccessToken when the stored token is still valid, or
         * later on a response callback for a new token.
         */
        public void onSuccess(String accessToken);

        /**
         * Gets either the connection's error or an error built with code 510 when the confirming
         * request reports failure in its body.
         */
        public void onFailure(DmmApiError error);
    }

    /**
     * ゲームAPI：アクセストークンを取得します。<br>
     *
     * @param listener DmmGamesTokenListener
     */
    public boolean callAccessToken(final DmmGamesTokenListener listener) {
        // Default path: keep the stored token, and confirm a replacement with the old token when
        // one existed.
        return callAccessToken(listener, false, false);
    }

    /**
     * ゲームAPI：アクセストークンを取得します。<br>
     *
     * @param listener        DmmGamesTokenListener
     * @param reset           アクセストークンを破棄します
     * @param skipRefreshAuth 旧アクセストークンによる再認証を省略します
     */
    public boolean callAccessToken(final DmmGamesTokenListener listener, boolean reset, final boolean skipRefreshAuth) {
        if (reset) {
            // クライアント側に保存されたトークンを無しにすること
            // で再取得を行う
            resetAccessToken();
        }

        // Read once and captured by the callbacks below, so the branches after the network reply
        // compare against the token stored at call time, not at reply time.
        final String currentAccessToken = getAccessToken();

        // 有効期限チェック
        if (!DmmCommonUtil.isEmpty(currentAccessToken)) {
            // 有効期限内
            if (!needRefreshAccessToken()) {
                // 成功
                listener.onSuccess(currentAccessToken);
                // No network call is made; the listener has already run on this thread before true
                // is returned.
                return true;
            }
        }

        // 新しいアクセストークンを取得する
        DmmGamesApiAccessTokenConnection<DmmGamesApiAccessTokenEntity> accessTokenConnection =
                new DmmGamesApiAccessTokenConnection<>(
                        mContext,
                        DmmGamesApiAccessTokenEntity.class,
                        new DmmListener<DmmGamesApiAccessTokenEntity>() {

                            @Override
                            public void onResponse(DmmGamesApiAccessTokenEntity dto) {
                                // The response must carry data with a token; nothing here checks
                                // for null.
                                final String accessToken = dto.getData().getAccessToken();

                                // 新規アクセストークン発行
                                if (DmmCommonUtil.isEmpty(currentAccessToken)) {
                                    // With no earlier token there is nothing to confirm, so the
                                    // new token is saved and passed on directly.
                                    saveAccessToken(accessToken);
                                    listener.onSuccess(accessToken);

                                } else {
                                    // 再認証を省略する場合は、新しいアクセストークンの
                                    // みを保存して結果を返す
                                    if (skipRefreshAuth) {
                                        saveAccessToken(accessToken);
                                        listener.onSuccess(accessToken);

                                    } else {
                                        // Left empty: the confirming request gets both tokens from
                                        // the connectSecure call below, not from parameters.
                                        Map<String, String> params = new HashMap<>();

                                        // 有効期限切れで取得しなおした場合は、旧アクセスト
                                        // ークンを使って新トークンの再認証（ワンタイム認証）
                                        // を行う
                                        final DmmGamesApiRefreshAccessTokenConnection<DmmGamesApiRefreshAccessTokenEntity>
                                                refreshConnection = new DmmGamesApiRefreshAccessTokenConnection<>(
                                                mContext,
                                                params,
                                                DmmGamesApiRefreshAccessTokenEntity.class,
                                                new DmmListener<DmmGamesApiRefreshAccessTokenEntity>() {

                                                    @Override
                                                    public void onResponse(DmmGamesApiRefreshAccessTokenEntity dto) {
                                                        // ワンタイム認証の結果
                                                        // 成功
                                                        if (dto.getData().isSuccess()) {
                                                            // 新規アクトークンを保存
                                                            saveAccessToken(accessToken);
                                                            // Only here, after confirmation, is the new token
                                                            // saved; until then storage still holds the old
                                                            // token with its past expiry.
                                                            listener.onSuccess(accessToken);

                                                        // 失敗
                                                        } else {
                                                            // 再認証エラーを通知
                                                            DmmApiError error = new DmmApiError(510);
                                                            // Nothing is saved, so storage keeps the old,
                                                            // expired token and the next call goes through the
                                                            // same fetch and confirmation again.
                                                            listener.onFailure(error);
                                                        }
                                                    }

                                                    @Override
                                                    public void onErrorResponse(DmmApiError error) {
                                                        listener.onFailure(error);
                                                    }
                                                }

                                        );

                                        // Sends the new token together with the token that was
                                        // stored at call time; the boolean result is not used.
                                        refreshConnection.connectSecure(accessToken, currentAccessToken);
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(DmmApiError error) {
                                listener.onFailure(error);
                            }
                        }
                );

        // The result only says whether the token request was started; the token or error reaches
        // the listener later.
        return accessTokenConnection.connect();
    }

    /**
     * ゲームAPI：保存済みアクセストークンを取得します。<br>
     */
    public String getAccessToken() {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when nothing was ever saved, the same value that
        // resetAccessToken writes.
        return sp.getString(KEY_ACCESSTOKEN, "");
    }

    /**
     * ゲームAPI：保存済みアクセストークンの有効期限を取得します。<br>
     */
    public long getAccessTokenExpire() {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no token was ever saved, which needRefreshAccessToken treats as long
        // past.
        return sp.getLong(KEY_ACCESSTOKEN_EXPIRE, 0);
    }

    /**
     * ゲームAPI：アクセストークンが有効期限内かどうかを判定します。<br>
     * <br>
     * 1時間の有効期限を持ちます。<br>
     * <br>
     * @return 期限切れであれば True
     */
    public boolean needRefreshAccessToken() {
        long expire = getAccessTokenExpire();

        // 期限切れかどうかを判定する
        Date now = new Date(System.currentTimeMillis());
        Date expireDate = new Date(expire);
        // Only a time strictly after the expiry counts as expired. With a save at T, a check at T
        // + 3,600,000 ms still uses the token, and a check at T + 3,600,001 ms fetches a new one.
        if (now.compareTo(expireDate) > 0) {
            // expired
            return true;
        } else {
            // fresh
            return false;
        }
    }

    /**
     * ゲームAPI：アクセストークンによるセキュアAPI接続を行います。
     *
     * @return パラメータエラーの場合は false 、セキュア接続開始実行であれば True
     */
    public boolean secureConnect(final DmmGamesApiConnection connection) {
        // Keeps the stored token and confirms any replacement with the old one.
        return secureConnect(connection, false, false);
    }

    /**
     * ゲームAPI：アクセストークンによるセキュアAPI接続を行います。
     *
     * @return パラメータエラーの場合は false 、セキュア接続開始実行であれば True
     */
    public boolean secureConnect(final DmmGamesApiConnection connection, boolean reset, boolean skipRefreshAuth) {
        // The result is callAccessToken's: true if the token came from storage (the connection has
        // already started) or if the token request was queued. It does not carry the connection's
        // own connectSecure result.
        return callAccessToken(
                new DmmGamesTokenListener() {

                    @Override
                    public void onSuccess(String accessToken) {
                        // The connection starts only once a token is available. A failed token
                        // fetch goes to the connection's listener below.
                        connection.connectSecure(accessToken);
                    }

                    @Override
                    public void onFailure(DmmApiError error) {
                        // Token errors go to the connection's data listener, so the caller handles
                        // token and API failures in one place.
                        connection.getListener().onErrorResponse(error);
                    }
                },
                reset,
                skipRefreshAuth);

    }

}
