/*
 * A WebView that overrides its user agent in the constructor, before any page can load, and loads
 * the login page whose URL Urls.getDefaultLoginUrl picks from the isGeneral flag.
 */
package com.galratix.android.lib.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.galratix.android.lib.auth.Urls;
import com.galratix.android.lib.auth.util.NetworkUtils;

/**
 * ログイン画面を表示するWebView
 */
public class AuthWebView extends WebView {

	public AuthWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		NetworkUtils.overrideUserAgent(this, context);
	}

	/**
	 * ログイン画面を読み込む
	 *
	 * @param isGeneral true:「.com」のログイン画面 false:「.co.jp」のログイン画面
	 */
	public void loadLogin(boolean isGeneral) {
		loadUrl(Urls.getDefaultLoginUrl(getContext(), isGeneral));
	}
}
