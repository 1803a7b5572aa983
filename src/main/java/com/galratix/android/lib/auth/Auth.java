/*
 * Exposes login state and account tokens to the app as static calls, each of which builds a fresh
 * helper from the given Context, so Auth holds no state and every read goes back to stored
 * preferences. Token issue and refresh go through TokenUtils, and session-id issue goes through
 * SessionUtils; both report back through the listener they are handed. Logout clears the stored
 * authorization code and tokens, then rebuilds WebView cookies without the login ones. setCookie
 * and getWebViewHeader serve WebView setup and read the session ids saved by an earlier
 * sessionPublish.
 */
package com.galratix.android.lib.auth;

import android.content.Context;

import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.preference.TokenPreference;
import com.galratix.android.lib.auth.util.AuthCodeUtils;
import com.galratix.android.lib.auth.util.CookieUtils;
import com.galratix.android.lib.auth.util.SessionUtils;
import com.galratix.android.lib.auth.util.TokenUtils;
import com.galratix.android.lib.coresdk.network.HttpClient;
import com.galratix.android.lib.coresdk.utility.L;
import com.galratix.android.lib.coresdk.utility.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 認証管理
 */
public class Auth {

	/**
	 * セッションアクセストークンを保持しているか
	 *
	 * @param context コンテキスト
	 * @return true:保持している false:保持していない
	 */
	public static boolean isLogin(Context context) {
		// Logged-in means only that a non-empty access token is stored; the expiry from
		// getTokenExpire is not checked, so an expired token still counts until it is refreshed or
		// cleared.
		String token = getAccessToken(context);
		return !StringUtil.isEmpty(token);
	}

	/**
	 * ログアウト
	 *
	 * <p>APIのセッションアクセストークンに関する情報を削除する。
	 *
	 * @param context コンテキスト
	 */
	public static void logout(Context context) {
		// The saved authorization code is cleared first, so Urls.getAuthCode will accept the same
		// code again later; then the tokens, then the cookies. The session ids saved by
		// sessionPublish are left as they are.
		AuthCodeUtils authCodeUtils = new AuthCodeUtils(context);
		authCodeUtils.clearAuthCode();

		TokenUtils tokenUtils = new TokenUtils(context);
		tokenUtils.clearToken();

		// Keeps the non-login cookies of both sites and drops the login ones, as done in
		// CookieUtils.renewalCookie.
		CookieUtils.renewalCookie(context);

		L.d("- ログアウト完了");
	}

	/**
	 * セッションアクセストークンの発行とトークンストレージへの保存を行う
	 *
	 * @param context   コンテキスト
	 * @param authCode  WebViewから取得した認可コード
	 * @param listener  通知リスナー
	 */
	public static void tokenPublish(Context context, TokenEventListener listener, String authCode) {
		// The short forms pass true as the flag handed to HttpClient.mainThread.
		tokenPublish(context, listener, authCode, true);
	}

	public static void tokenPublish(Context context, TokenEventListener listener, String authCode, boolean isPost) {
		// Each call uses a new HttpClient, and the flag is set on it before TokenUtils sends the
		// request; the result reaches the listener through TokenUtils.
		HttpClient client = new HttpClient(context);
		client.mainThread(isPost);

		TokenUtils tokenUtils = new TokenUtils(context);
		tokenUtils.publishToken(client, authCode, listener);
	}

	/**
	 * 有効期限が切れた場合に更新用トークンを使用してセッションアクセストークンの更新を行う
	 *
	 * @param context   コンテキスト
	 * @param listener  通知リスナー
	 */
	public static void tokenRefresh(Context context, TokenEventListener listener) {
		// Same default as tokenPublish: the flag is true.
		tokenRefresh(context, listener, true);
	}

	public static void tokenRefresh(Context context, TokenEventListener listener, boolean isPost) {
		HttpClient client = new HttpClient(context);
		client.mainThread(isPost);

		TokenUtils tokenUtils = new TokenUtils(context);
		tokenUtils.refreshAccessToken(client, listener);
	}

	/**
	 * ユーザIDを返す
	 *
	 * @param context コンテキスト
	 * @return ユーザID
	 */
	public static String getUserId(Context context) {
		TokenUtils tokenUtils = new TokenUtils(context);
		return tokenUtils.getUserId();
	}

	/**
	 * セッションアクセストークンを返す
	 *
	 * @param context コンテキスト
	 * @return セッションアクセストークン
	 */
	public static String getAccessToken(Context context) {
		TokenUtils tokenUtils = new TokenUtils(context);
		return tokenUtils.getAccessToken();
	}

	/**
	 * セッションアクセストークンの有効期限を返す
	 *
	 * @param context コンテキスト
	 * @return 有効期限 (単位：秒)
	 */
	public static Integer getTokenExpire(Context context) {
		TokenUtils tokenUtils = new TokenUtils(context);
		return tokenUtils.getTokenExpire();
	}

	/**
	 * セッションアクセストークンのスコープを返す
	 *
	 * @param context コンテキスト
	 * @return スコープ
	 */
	public static String getTokenScope(Context context) {
		TokenUtils tokenUtils = new TokenUtils(context);
		return tokenUtils.getTokenScope();
	}

	/**
	 * セッションアクセストークンのタイプを返す
	 *
	 * @param context コンテキスト
	 * @return タイプ
	 */
	public static String getTokenType(Context context) {
		TokenUtils tokenUtils = new TokenUtils(context);
		return tokenUtils.getTokenType();
	}

	/**
	 * 行IDトークンを返す
	 *
	 * @param context コンテキスト
	 * @return 行IDトークン
	 */
	public static String getRowIdToken(Context context) {
		TokenUtils tokenUtils = new TokenUtils(context);
		return tokenUtils.getRowIdToken();
	}

	/**
	 * 更新トークンを返す
	 *
	 * @param context コンテキスト
	 * @return 更新トークン
	 */
	public static String getRefreshToken(Context context) {
		TokenUtils tokenUtils = new TokenUtils(context);
		return tokenUtils.getRefreshToken();
	}

	/**
	 * セッションIDの発行とセッションストレージへの保存を行う
	 *
	 * @param context   コンテキスト
	 * @param listener  通知リスナー
	 */
	public static void sessionPublish(Context context, SessionEventListener listener) {
		sessionPublish(context, listener, true);
	}

	public static void sessionPublish(Context context, SessionEventListener listener, boolean isPost) {
		HttpClient client = new HttpClient(context);
		client.mainThread(isPost);

		SessionUtils sessionUtils = new SessionUtils(context);
		// The request carries the user ID and access token read through this class, so a token
		// should be published first. On success SessionUtils stores the secure and unique ids that
		// setCookie and getWebViewHeader read.
		sessionUtils.publishDmmSessionId(client, listener);
	}

	/**
	 * トークンのログを出力する
	 *
	 * @param context 必須
	 */
	public static void exportTokenLog(Context context) {
		TokenPreference preference = new TokenPreference(context);
		// load() fills the preference from storage before the export.
		preference.load();
		preference.exportTokenLog();
	}

	/**
	 * CookieにSecureIdを登録
	 *
	 * @param context コンテキスト
	 */
	public static void setCookie(Context context) {
		SessionUtils sessionUtils = new SessionUtils(context);
		// This is the empty string when no session has been published, which then writes a secid
		// cookie with an empty value.
		String secureId = sessionUtils.getSecureId();
		CookieUtils.setSecureId(context, secureId);
	}

	/**
	 * WebViewへ接続するときのヘッダを返す
	 *
	 * @param context コンテキスト
	 * @return 認証関連のヘッダー
	 */
	public static Map<String, String> getWebViewHeader(Context context) {
		// setCookie runs first so the WebView already holds the secid cookie for both sites when
		// these headers are sent. With no stored unique id, the header value is the empty string.
		setCookie(context);

		SessionUtils sessionUtils = new SessionUtils(context);
		String uniqueId = sessionUtils.getUniqueId();

		Map<String, String> headers = new HashMap<>();
		headers.put("SMARTPHONE_REQ_INTS", uniqueId);
		return headers;
	}
}
