package com.galratix.android.lib.auth.listener;

/**
 * WebViewの読み込みの通知リスナー
 */
public interface WebViewEventListener {

	/** 読み込み開始 */
	void onWebViewLoadStart(String url);

	/** 読み込み完了 */
	void onWebViewLoadSuccess(String url);

	/** 読み込み失敗 */
	void onWebViewLoadFail(int errorCode, String description, String failingUrl);
}
