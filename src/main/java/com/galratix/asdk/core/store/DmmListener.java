package com.galratix.asdk.core.store;

/**
 * ゲームAPIの結果を受け取るリスナー
 *
 * @param <T> レスポンスのエンティティ
 */
public interface DmmListener<T> {

    /**
     * @param response レスポンス
     */
    void onResponse(T response);

    /**
     * @param error エラー
     */
    void onErrorResponse(DmmApiError error);
}
