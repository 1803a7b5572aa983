package com.galratix.android.lib.auth.listener;

/**
 * ログイン用WebViewの通知先。WebViewの読み込みと、リダイレクトから始まるトークン発行の両方を受け取る。
 */
public interface AuthWebViewListener extends TokenEventListener, WebViewEventListener {
}
