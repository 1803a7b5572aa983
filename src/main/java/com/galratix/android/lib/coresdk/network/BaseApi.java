/*
 * Base for one API request: a subclass supplies the request through createRequest, and connect
 * hands it to an HttpClient and keeps the returned Future. cancel and waiting then act on that
 * Future, so both do nothing useful before connect.
 */
package com.galratix.android.lib.coresdk.network;

import android.content.Context;

import com.galratix.android.lib.coresdk.utility.L;

import java.util.concurrent.Future;

/**
 * HTTP通信・API通信の基底抽象クラス
 */
public abstract class BaseApi<T extends HttpCallback> {

    protected Context context;
    /**
     * Set by connect; each new connect replaces the previous Future.
     */
    protected Future<HttpResponse> future;

    public BaseApi(Context context) {
        this.context = context;
    }

    /**
     * 非同期処理を中断する
     */
    public void cancel() {
        if(future != null && !future.isDone()) {
            // Passing true interrupts the worker thread, which HttpClient's async path reads to
            // choose onCancel.
            future.cancel(true);
        }
    }

    /**
     * 非同期処理を開始する
     * @param client HTTPクライアント
     * @param callback 終了後のCallback
     */
    public void connect(HttpClient client, T callback) {
        // createRequest is called anew on each connect.
        this.future = client.connect(createRequest(), callback);
    }

    /**
     * リクエストを作成する
     */
    protected abstract HttpRequest createRequest();

    /**
     * 非同期処理のFutureオブジェクトを取得する
     * @return Future
     */
    public Future<HttpResponse> getFuture() {
        return future;
    }

    /**
     * 非同期処理の終了を待機する
     * @return HTTPレスポンス
     */
    public HttpResponse waiting() {
        try {
            if(future != null) {
                // Blocks until the request ends; any exception, including interruption or
                // cancellation, is logged and null is returned.
                return future.get();
            }
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }
}
