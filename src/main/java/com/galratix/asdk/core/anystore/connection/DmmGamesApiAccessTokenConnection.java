/*
 * A POST connection to the access token URL taken from string resources; it sends no parameters,
 * requires none, and connect starts the secure call with an empty token.
 */
package com.galratix.asdk.core.anystore.connection;

import android.content.Context;

import com.android.volley.Request.Method;
import com.galratix.asdk.R;
import com.galratix.asdk.core.store.DmmListener;

import java.util.HashMap;

/**
 * ゲームAPI：アクセストークン発行<br>
 * <br>
 * 新しいアクセストークンを取得します。
 */
public class DmmGamesApiAccessTokenConnection<T> extends DmmGamesApiConnection<T> {

    /** API名（キャッシュキー） */
    private static final String MESSAGE = "GamesApi.AccessToken";

    /**
     * @param context  Context
     * @param entity   レスポンスのエンティティ
     * @param listener リスナー
     */
    public DmmGamesApiAccessTokenConnection(Context context, Class<T> entity, DmmListener<T> listener) {
        // MESSAGE goes to the base class as the API name, and the parameter map starts empty.
        super(context.getString(R.string.url_games_api_access_token), Method.POST,
                context, MESSAGE, new HashMap<String, String>(), entity, listener);
        // With no required names, the parameter check has nothing to reject.
        setRequiredParamNames(new String[0]);
    }

    /**
     * アクセストークンの発行を要求します（まだトークンが無いため空のトークンで接続します）。
     *
     * @return パラメータエラーの場合は false 、接続開始実行であれば True
     */
    public boolean connect() {
        return connectSecure("");
    }
}
