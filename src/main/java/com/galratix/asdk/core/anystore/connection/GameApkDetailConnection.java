/*
 * A GET connection to the app detail URL: caller parameters of any type are turned into strings
 * before they reach the base class, app_id is listed as required, and a separate error listener is
 * set for communication errors.
 */
package com.galratix.asdk.core.anystore.connection;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.galratix.asdk.R;
import com.galratix.asdk.core.store.DmmListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * ゲームAPI：アプリ詳細<br>
 * <br>
 * app_id で指定したアプリの詳細を取得します。
 */
public class GameApkDetailConnection<T> extends DmmGamesApiConnection<T> {

    /** API名（キャッシュキー） */
    private static final String MESSAGE = "GamesApi.AppDetail";

    /**
     * @param context       Context
     * @param params        リクエストパラメータ（app_id は必須）
     * @param entity        レスポンスのエンティティ
     * @param listener      リスナー
     * @param errorListener 通信エラー時のリスナー
     */
    public GameApkDetailConnection(Context context, Map<String, Object> params, Class<T> entity,
            DmmListener<T> listener, Response.ErrorListener errorListener) {
        super(context.getString(R.string.url_games_api_app_detail), Method.GET,
                context, MESSAGE, toStringParams(params), entity, listener);
        setRequiredParamNames(new String[] {"app_id"});
        setErrorListener(errorListener);
    }

    /**
     * パラメータの値を文字列にします（null は null のまま）。
     */
    private static Map<String, String> toStringParams(Map<String, Object> params) {
        // A new map is built, so the caller's map is left unchanged; params itself must not be
        // null.
        Map<String, String> result = new HashMap<String, String>();
        for (Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Each value goes through toString, so Integer 123 becomes "123"; a null value stays
            // null instead of becoming the text null, and its key is kept.
            result.put(entry.getKey(), (value != null) ? value.toString() : null);
        }
        return result;
    }
}
