/*
 * Receives the outcome of one HTTP request. HttpClient calls onStart first, then fills request,
 * response and error and calls exactly one of onCancel, onError or onResponse, so the getters are
 * valid inside those methods.
 */
package com.galratix.android.lib.coresdk.network;

/**
 * Callback用の抽象クラス
 */
abstract public class HttpCallback {

    /**
     * These three fields are set together by HttpClient.execCallback just before the outcome
     * method runs.
     */
    protected HttpRequest request;
    protected HttpResponse response;
    protected Throwable error;

    /**
     * CallbackがDispatch（呼び出された）された時の処理
     */
    public abstract void onStart();

    /**
     * Callbackが正しく戻ってきた場合の処理
     * @param response HTTPレスポンス
     */
    public abstract void onResponse(HttpResponse response);

    /**
     * Callbackがエラーで返ってきた場合の処理
     * @param e エラー
     */
    public abstract void onError(Throwable e);

    /**
     * Callbackがキャンセルされた時の処理
     */
    public abstract void onCancel();

    public Throwable getError() {
        return error;
    }
    public void setError(Throwable error) {
        this.error = error;
    }

    public HttpRequest getRequest() {
        return request;
    }
    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public HttpResponse getResponse() {
        return response;
    }
    public void setResponse(HttpResponse response) {
        this.response = response;
    }
}
