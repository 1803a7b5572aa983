/*
 * Runs HTTP requests on an ExecutorService and reports each result through an HttpCallback.
 * connect picks the async path by default or the sync path after sync(true). The async path runs
 * the connection on a worker and, by default, posts the callback to the main thread through a
 * Handler. The sync path waits for the worker and calls back on the caller's thread. Both paths
 * call onStart on the caller's thread before submitting work.
 */
package com.galratix.android.lib.coresdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.galratix.android.lib.coresdk.utility.L;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Httpクライアントクラス
 */
public class HttpClient {

    private Context context;
    private ExecutorService service;
    /**
     * Defaults give asynchronous requests with callbacks delivered on the main thread.
     */
    private boolean isSync = false;
    private boolean isMainThread = true;

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     * @param threadCount スレッド数を指定する場合。0以下なら可能な限り作成して再利用する、1ならシーケンシャルに一つずつ処理する、2以上ならパラレルにスレッドプールから指定スレッド数処理を実行する。
     */
    public HttpClient(Context context, int threadCount) {
        this.context = context;
        // For example, 4 gives a fixed pool of four threads, 1 runs requests one at a time in
        // order, and 0 or a negative value gives a cached pool that grows as needed.
        if(threadCount > 1) {
            service = Executors.newFixedThreadPool(threadCount);
        } else if(threadCount == 1) {
            service = Executors.newSingleThreadExecutor();
        } else {
            service = Executors.newCachedThreadPool();
        }
    }
    public HttpClient(Context context) {
        this(context, 0);
    }

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     * @param service ExecutorService指定のコンストラクタ
     */
    public HttpClient(Context context, ExecutorService service) {
        this.context = context;
        this.service = service;
    }

    /**
     * 非同期接続
     */
    private Future<HttpResponse> async(final HttpRequest request, final HttpCallback callback) {
        L.v("-- connect start. async", Pair.create("request", request));

        // onStart runs on the calling thread before the task is submitted, so it precedes every
        // outcome callback.
        startCallback(callback);

        // サービスにリクエストを投げる
        return this.service.submit(new Callable<HttpResponse>() {
            @Override
            public HttpResponse call() throws Exception {
                L.v("  call start.", Pair.create("thread", Thread.currentThread().getId()));

                // 接続開始する
                final HttpConnection connection = new HttpConnection(context);
                // A connection exception is caught here, so the Future completes normally; the
                // error goes to onError along with an empty response that still carries the
                // request.
                Exception error = null;
                HttpResponse result = null;
                try {
                    result = connection.connect(request);
                } catch (Exception e) {
                    L.e(e);
                    error = e;
                    result = new HttpResponse();
                    result.setRequest(request);
                }

                // スレッドがキャンセルされたかを取得
                final Exception fError = error;
                // The interrupt flag is set when BaseApi.cancel(true) interrupts this worker; it
                // is read after the connection ends and makes onCancel win over both error and
                // success.
                final boolean fIsCancel = Thread.currentThread().isInterrupted();

                // コールバック処理
                if(HttpClient.this.isMainThread) {
                    // The values passed into the Runnable must be effectively final, hence these
                    // copies.
                    final HttpResponse fResponse = result;
                    // The callback is posted to the main looper and runs later, usually after
                    // call() has returned its result.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            L.v("  callback start. MainThread", Pair.create("thread", Thread.currentThread().getId()));
                            execCallback(callback, request, fResponse, fError, fIsCancel);
                        }
                    });
                } else {
                    L.v("  callback start. not MainThread", Pair.create("thread", Thread.currentThread().getId()));
                    execCallback(callback, request, result, error, fIsCancel);
                }
                L.v("-- connect end.", Pair.create("response", result));

                // This value becomes the Future's result, whether or not the callback has run yet.
                return result;
            }
        });
    }

    /**
     * Callbackを実行する
     * @param callback 実行するCallback
     * @param request リクエスト
     * @param response レスポンス
     * @param error エラー
     * @param isCancel キャンセルされたか
     */
    private void execCallback(HttpCallback callback, HttpRequest request, HttpResponse response, Throwable error, boolean isCancel) {
        // Fields are set before dispatch so the callback can read them through its getters; the
        // order of checks is cancel, then error, then response.
        if(callback != null) {
            callback.setRequest(request);
            callback.setResponse(response);
            callback.setError(error);
            if(isCancel) {
                L.v("  exec onCancel");
                callback.onCancel();
            } else if(error != null) {
                L.v("  exec onError");
                callback.onError(error);
            } else {
                L.v("  exec onResponse");
                callback.onResponse(response);
            }
        }
    }

    private void startCallback(HttpCallback callback) {
        if(callback != null) {
            callback.onStart();
        }
    }

    /**
     * 同期接続
     */
    private Future<HttpResponse> sync(final HttpRequest request, final HttpCallback callback) {
        // Blocks the calling thread until the worker finishes, and the callback always runs on
        // that calling thread, whatever mainThread was set to.
        L.v("-- connect start. sync", Pair.create("request", request));

        startCallback(callback);

        // サービスにリクエストを投げる
        Future<HttpResponse> future = this.service.submit(new Callable<HttpResponse>() {
            @Override
            public HttpResponse call() throws Exception {
                final HttpConnection connection = new HttpConnection(context);
                return connection.connect(request);
            }
        });

        // 結果を待機
        HttpResponse result = null;
        Exception error = null;
        try {
            // Exceptions thrown by connect arrive here wrapped in ExecutionException, leaving
            // result null for onError.
            result = future.get();
        } catch (Exception e) {
            L.e(e);
            error = e;
        }
        // isCancel is always false here, so a sync request never reaches onCancel.
        execCallback(callback, request, result, error, false);

        L.v("-- connect end.", Pair.create("response", result));

        // The Future is already complete when it is returned.
        return future;
    }

    /**
     * 接続実行
     * @param request リクエストパラメータ
     * @param callback レスポンス時のコールバック
     * @return 非同期処理のFuture操作オブジェクト
     */
    public Future<HttpResponse> connect(HttpRequest request, HttpCallback callback) {
        if(isSync) {
            return sync(request, callback);
        }
        return async(request, callback);
    }

    /**
     * 同期/非同期アクセスを切り替える
     * @param isSync 同期アクセスの場合 true、非同期アクセスの場合 false
     * @return 自インスタンス
     */
    public HttpClient sync(boolean isSync) {
        // Affects only later connect calls and returns this, so settings can be chained.
        this.isSync = isSync;
        return this;
    }

    /**
     * メインスレッドで動作させるか指定する
     * @param isMainThread メインスレッドで実行する場合true、実行しない場合false
     * @return 自インスタンス
     */
    public HttpClient mainThread(boolean isMainThread) {
        // Only the async path reads this flag.
        this.isMainThread = isMainThread;
        return this;
    }
}
