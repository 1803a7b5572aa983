package com.galratix.asdk.core.anystore.connection;

import android.content.Context;

import com.android.volley.Request.Method;
import com.galratix.asdk.R;
import com.galratix.asdk.core.store.DmmListener;

import java.util.Map;

/**
 * ゲームAPI：アクセストークン再認証（ワンタイム認証）<br>
 * <br>
 * {@link #connectSecure(String, String)} で新しいアクセストークンと旧アクセストークンを送ります。
 */
public class DmmGamesApiRefreshAccessTokenConnection<T> extends DmmGamesApiConnection<T> {

    /** API名（キャッシュキー） */
    private static final String MESSAGE = "GamesApi.RefreshAccessToken";

    /**
     * @param context  Context
     * @param params   リクエストパラメータ
     * @param entity   レスポンスのエンティティ
     * @param listener リスナー
     */
    public DmmGamesApiRefreshAccessTokenConnection(Context context, Map<String, String> params,
            Class<T> entity, DmmListener<T> listener) {
        super(context.getString(R.string.url_games_api_refresh_access_token), Method.POST,
                context, MESSAGE, params, entity, listener);
        setRequiredParamNames(new String[0]);
    }
}
