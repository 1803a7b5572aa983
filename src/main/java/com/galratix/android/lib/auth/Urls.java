/*
 * Builds the login and registration URLs for the .com and .co.jp sites by putting the configured
 * client ID into the %s of the matching constant, and reads authorization codes out of WebView
 * URLs. getAuthCode hands each new code to the caller once, saving it through AuthCodeUtils so
 * that a repeat of the same code returns the empty string. isRedirectUriSchemeLink tells whether
 * the Activity was started by a view intent aimed at the configured redirect URI.
 */
package com.galratix.android.lib.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galratix.android.lib.auth.util.AuthCodeUtils;
import com.galratix.android.lib.coresdk.constant.ConfigProperty;
import com.galratix.android.lib.coresdk.utility.StringUtil;

/**
 * Webビューから制御するURLを定義しているクラス
 */
public class Urls {
	/**
	 * Each %s takes the client ID from ConfigProperty; the link-list and redirect constants take
	 * no argument.
	 */
	public static final String LOGIN_COM = "https://www.galratix.com/my/-/authorize/?response_type=code&client_id=%s";
	public static final String LOGIN_JP = "https://www.dmm.co.jp/my/-/authorize/?response_type=code&client_id=%s";
	public static final String REGISTER_COM = "https://www.galratix.com/my/-/register/?client_id=%s";
	public static final String REGISTER_JP = "https://www.dmm.co.jp/my/-/register/?client_id=%s";
	public static final String SNSLINKLIST_COM = "https://www.galratix.com/my/-/social-login/link-list/";
	public static final String SNSLINKLIST_JP = "https://www.dmm.co.jp/my/-/social-login/link-list/";
	public static final String SNS_REDIRECT_COM = "https://www.galratix.com/my/-/social-login/app-redirect/=/";
	public static final String SNS_REDIRECT_JP = "https://www.dmm.co.jp/my/-/social-login/app-redirect/=/";

	/**
	 * URLのクエリから認可コードを取得し、保存済みのコードと異なる場合は保存して返す。
	 * 取得できない場合や保存済みのコードと同じ場合は空文字を返す。
	 *
	 * @param context コンテキスト
	 * @param url     WebViewのURL
	 * @return 認可コード
	 */
	public static String getAuthCode(Context context, String url) {
		AuthCodeUtils utils = new AuthCodeUtils(context);
		String toBeCode = utils.getFromUrl(Uri.parse(url));
		if (StringUtil.isBlank(toBeCode)) {
			return "";
		}

		// Trace: stored "abc" and URL code "abc" give ""; stored "abc" and URL code "xyz" save and
		// return "xyz"; with nothing stored, the URL code is saved and returned. After Auth.logout
		// clears the store, the same code is accepted again.
		String currentCode = utils.getFromSharedPreference();
		if (StringUtil.isBlank(currentCode)) {
			return utils.save(toBeCode);
		}

		if (currentCode.equals(toBeCode)) {
			return "";
		}

		return utils.save(toBeCode);
	}

	/**
	 * 標準のWebログインURLを返す
	 *
	 * @param context {@link Context}
	 * @param isComDomain       true:「.com」ドメインの URL を返す, false:「.co.jp」ドメインの URL を返す。
	 * @return 標準パラメータ付きのログイン URL
	 */
	public static String getDefaultLoginUrl(Context context, boolean isComDomain) {
		if (isComDomain) {
			return String.format(LOGIN_COM, ConfigProperty.CLIENT_ID.getValue(context));
		} else {
			return String.format(LOGIN_JP, ConfigProperty.CLIENT_ID.getValue(context));
		}
	}

	/**
	 * 標準のWeb登録URLを返す
	 *
	 * @param context {@link Context}
	 * @param isComDomain       true:「.com」ドメインの URL を返す, false:「.co.jp」ドメインの URL を返す。
	 * @return 標準パラメータ付きの登録 URL
	 */
	public static String getDefaultRegisterUrl(Context context, boolean isComDomain) {
		if (isComDomain) {
			return String.format(REGISTER_COM, ConfigProperty.CLIENT_ID.getValue(context));
		} else {
			return String.format(REGISTER_JP, ConfigProperty.CLIENT_ID.getValue(context));
		}
	}

	/**
	 * アクティビティインテントがスキームリンクか判定する。
	 *
	 * @param activity 判定するインテントを持ったアクティビティ
	 * @return boolean true:リダイレクトURIのスキームリンク  false:それ以外
	 */
	public static boolean isRedirectUriSchemeLink(Activity activity) {
		if (activity == null) {
			return false;
		}

		Intent intent = activity.getIntent();
		if (intent == null) {
			return false;
		}

		String action = intent.getAction();
		Uri uri = intent.getData();
		// Only a VIEW intent with data counts. The check is a prefix match, so the redirect URI
		// followed by a query such as ?code=... still returns true.
		if (!Intent.ACTION_VIEW.equals(action)) {
			return false;
		}

		if (uri == null) {
			return false;
		}

		String redirectUri = ConfigProperty.REDIRECT_URI.getValue(activity);
		return uri.toString().startsWith(redirectUri);
	}
}
