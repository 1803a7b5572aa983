/*
 * Intercepts navigation in the login WebView: a URL starting with the configured redirect URI is
 * never loaded, and any authorization code it carries goes to Auth.tokenPublish together with the
 * listener. Page start, finish and error callbacks are forwarded unchanged to that same listener,
 * so one AuthWebViewListener sees both the page loading and the token step.
 */
package com.galratix.android.lib.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.android.lib.auth.Auth;
import com.galratix.android.lib.auth.Urls;
import com.galratix.android.lib.auth.listener.AuthWebViewListener;
import com.galratix.android.lib.coresdk.constant.ConfigProperty;
import com.galratix.android.lib.coresdk.utility.StringUtil;

/**
 * ログイン画面のWebViewClient。
 * <p>
 * リダイレクトURIへの遷移は読み込まず、認可コードがあればトークン発行を行う。
 */
public class AuthWebViewClient extends WebViewClient {

	private final Context context;
	private final AuthWebViewListener listener;

	public AuthWebViewClient(Context context, AuthWebViewListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The redirect URI is read from configuration on each navigation; when it is unset or
		// empty, every URL loads normally.
		String redirectUri = ConfigProperty.REDIRECT_URI.getValue(context);
		if (StringUtil.isEmpty(redirectUri) || url == null || !url.startsWith(redirectUri)) {
			return false;
		}
		// The same code twice comes back empty from getAuthCode, so it is published once.
		String authCode = Urls.getAuthCode(context, url);
		// An empty code still reaches return true, so the redirect page is swallowed without a
		// token request.
		if (!StringUtil.isEmpty(authCode)) {
			Auth.tokenPublish(context, listener, authCode);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		listener.onWebViewLoadStart(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		listener.onWebViewLoadSuccess(url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		listener.onWebViewLoadFail(errorCode, description, failingUrl);
	}
}
