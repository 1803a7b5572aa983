/*
 * Keeps SDK state in static fields that live only in memory. Callers run initializeConsumer to
 * store the key and secret, then initializeEndpoints to load endpoint configs and the adult and
 * maintenance flags. After that, initializeUser stores the user token, userId and st, and marks
 * the SDK initialized. The config getters throw DmmSdkNotInitializedException while their field is
 * still null. newDefaultConsumer needs only the consumer info, while
 * newDefaultConsumerForRequestApi also needs a token from a successful initializeUser.
 */
package com.galratix.asdk.core;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmSdkInitializationException;
import com.galratix.asdk.api.DmmSdkNotInitializedException;
import com.galratix.asdk.core.api.request.DmmApiConfigGetRequest;
import com.galratix.asdk.core.api.request.DmmApiUserCheckRequest;
import com.galratix.asdk.core.api.response.DmmApiConfigGetResponse;
import com.galratix.asdk.core.api.response.DmmApiUserCheckResponse;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

/**
 * 各種情報を保持する擬似データストア
 *
 * 設定値はメモリのみ保持されるため、アプリケーションから利用されることを想定した実装
 *
 */
public final class DmmSdkCore {

	/** SDK初期化済みかどうか */
	private static Boolean INITIALIZED = false;

	/** コンシューマ情報 */
	private static ConsumerInfo CONSUMER_INFO;

	/** コンシューマトークン */
	private static ConsumerToken CONSUMER_TOKEN;

	/** メンテナンス設定 */
	private static MaintenanceConfig MAINTENANCE_CONFIG;

	/** ポータルアプリエンドポイント設定 */
	private static PortalAppEndpointConfig PORTAL_APP_ENDPOINTS;

	/** ソーシャルAPIエンドポイント設定 */
	private static SocialApiEndpointConfig SOCIAL_API_ENDPOINTS;

	/** WebViewエンドポイント設定 */
	private static WebViewEndpointConfig WEB_VIEW_ENDPOINTS;

	/** WebViewタイトル設定 */
	private static WebViewTitleConfig WEB_VIEW_TITLE;

	/** SDKで使用する設定情報 */
	private static CoreSetting SETTINGS = new CoreSetting();

	/**
	 * インスタンスの生成を許可しないprivateコンストラクタ
	 */
	private DmmSdkCore() {
	}

	/**
	 * Drops only the token and consumer info; endpoint configs, SETTINGS and INITIALIZED keep
	 * their values, so clearInitialized must be called separately to reset the flag.
	 */
	public static void clearAll() {
		DmmSdkCore.clearConsumerToken();
		CONSUMER_INFO = null;
	}

	public static void clearConsumerToken() {
		CONSUMER_TOKEN = null;
	}

	/**
	 * Resets only the flag; stored token, configs and SETTINGS values stay as they are.
	 */
	public static void clearInitialized() {
		DmmSdkCore.INITIALIZED = false;
	}

	/**
	 * メンテナンス設定を取得する
	 *
	 * @return メンテナンス設定
	 */
	public static MaintenanceConfig getMaintenanceConfig() {
		// Null until initializeEndpoints succeeds, so this throws on any call made before that.
		if (MAINTENANCE_CONFIG == null) {
			throw new DmmSdkNotInitializedException();
		}
		return MAINTENANCE_CONFIG;
	}

	public static PortalAppEndpointConfig getPortalAppEndpoints() {
		if (PORTAL_APP_ENDPOINTS == null) {
			throw new DmmSdkNotInitializedException();
		}
		return PORTAL_APP_ENDPOINTS;
	}

	/**
	 * Returns the one shared instance, created when the class loads, so it is never null and every
	 * caller sees the same mutations.
	 */
	public static CoreSetting getSettings() {
		return SETTINGS;
	}

	public static SocialApiEndpointConfig getSocialApiEndpoints() {
		if (SOCIAL_API_ENDPOINTS == null) {
			throw new DmmSdkNotInitializedException();
		}
		return SOCIAL_API_ENDPOINTS;
	}

	/**
	 * コンシューマトークンを取得する
	 *
	 * @return コンシューマトークン
	 */
	public static String getToken() {
		// Unlike the config getters there is no null check: this needs a prior successful
		// initializeUser, and after clearConsumerToken the field is null again.
		return CONSUMER_TOKEN.getToken();
	}

	/**
	 * コンシューマトークンシークレットを取得する
	 *
	 * @return コンシューマトークンシークレット
	 */
	public static String getTokenSecret() {
		return CONSUMER_TOKEN.getTokenSecret();
	}

	/**
	 * WebViewエンドポイント設定を取得する
	 *
	 * @return WebViewエンドポイント設定
	 */
	public static WebViewEndpointConfig getWebViewEndpoints() {
		if (WEB_VIEW_ENDPOINTS == null) {
			throw new DmmSdkNotInitializedException();
		}
		return WEB_VIEW_ENDPOINTS;
	}

	/**
	 * WebViewタイトル設定を取得する
	 *
	 * @return WebViewタイトル設定
	 */
	public static WebViewTitleConfig getWebViewTitleConfig() {
		if (WEB_VIEW_TITLE == null) {
			throw new DmmSdkNotInitializedException();
		}
		return WEB_VIEW_TITLE;
	}

	/**
	 * コンシューマ情報を初期化する
	 *
	 * @param consumerKey コンシューマキー
	 * @param consumerSecret コンシューマシークレット
	 */
	public static void initializeConsumer(String consumerKey, String consumerSecret) {
		// Replaces any earlier key and secret but leaves an existing consumer token in place.
		DmmSdkCore.CONSUMER_INFO = new ConsumerInfo(consumerKey, consumerSecret);
	}

	/**
	 * エンドポイント情報を初期化する
	 *
	 * @throws IOException 通信例外
	 */
	public static void initializeEndpoints() throws IOException {
		DmmApiConfigGetResponse response = new DmmApiConfigGetRequest(DmmApi.getBatchApi()).execute(null);
		// On success the flags and all five configs are copied together. On failure the server's
		// error message is thrown and earlier values are left untouched, so after a failed first
		// attempt the getters keep throwing.
		if (response.isSuccess()) {
			// アダルトかどうか
			SETTINGS.setAdult(response.isAdult());
			// メンテナンスかどうか
			SETTINGS.setMente(response.isMente());

			DmmSdkCore.WEB_VIEW_ENDPOINTS = response.getWebViewEndpoints();
			DmmSdkCore.WEB_VIEW_TITLE = response.getWebViewTitle();
			DmmSdkCore.SOCIAL_API_ENDPOINTS = response.getSocialApiEndpoints();
			DmmSdkCore.PORTAL_APP_ENDPOINTS = response.getPortalAppEndpoints();
			DmmSdkCore.MAINTENANCE_CONFIG = response.getMaintenanceConfig();
		} else {
			throw new DmmSdkInitializationException(response.getErrorMessage());
		}
	}

	/**
	 * ユーザ情報を初期化する
	 *
	 * @param exploitId エクスプロイトID
	 * @return ユーザチェック情報
	 * @throws IOException 通信例外
	 */
	public static DmmApiUserCheckResponse initializeUser(String exploitId) throws IOException {
		DmmApiUserCheckRequest request = new DmmApiUserCheckRequest(DmmApi.getBatchApi());
		request.setExploitId(exploitId);

		// Always returns the response, so the caller must check isSuccess itself.
		DmmApiUserCheckResponse response = request.execute(null);
		// On failure nothing is stored and INITIALIZED keeps its previous value, which can still
		// be true from an earlier success.
		if (response.isSuccess()) {
			DmmSdkCore.CONSUMER_TOKEN = new ConsumerToken(response.getToken(), response.getTokenSecret());
			SETTINGS.setUserId(response.getUserId());
			SETTINGS.setSt(response.getSt());

			// ユーザの初期化が成功したのでtrueをセット
			DmmSdkCore.INITIALIZED = true;
		}
		return response;
	}

	/**
	 * アプリが初期化されているかどうかを取得する
	 *
	 * @return SDKの認証チェック済みの場合true、そうでない場合false
	 */
	public static Boolean isInitialized() {
		// Never null, because the field starts as false and is only ever assigned boolean
		// literals.
		return DmmSdkCore.INITIALIZED;
	}

	/**
	 * OAuthライブラリで使用するデフォルトのOAuthConsumerを生成する
	 *
	 * @return デフォルトのOAuthConsumer
	 */
	public static OAuthConsumer newDefaultConsumer() {
		if (CONSUMER_INFO == null) {
			throw new DmmSdkNotInitializedException();
		}
		// No token is set, so requests are signed with the consumer key and secret only, using
		// DmmSigningStrategy.
		OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_INFO.getConsumerKey(), CONSUMER_INFO.getConsumerSecret());
		consumer.setSigningStrategy(new DmmSigningStrategy());
		return consumer;
	}

	/**
	 * requestApiで使用するOAuthConsumerを取得する
	 * @return requestApi用のOAuthConsumer
	 */
	public static OAuthConsumer newDefaultConsumerForRequestApi() {
		if (CONSUMER_INFO == null) {
			throw new DmmSdkNotInitializedException();
		}
		OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_INFO.getConsumerKey(), CONSUMER_INFO.getConsumerSecret());
		// CONSUMER_TOKEN must have been set by a successful initializeUser; unlike CONSUMER_INFO
		// it is not checked first.
		consumer.setTokenWithSecret(CONSUMER_TOKEN.getToken(), CONSUMER_TOKEN.getTokenSecret());

		HttpParameters additionalParameters = new HttpParameters();
		// The requestor id is the userId stored by initializeUser; if that never ran, the value
		// put here is null.
		additionalParameters.put("xoauth_requestor_id", SETTINGS.getUserId());

		consumer.setAdditionalParameters(additionalParameters);
		consumer.setSigningStrategy(new DmmSigningStrategy());
		return consumer;

	}

	/**
	 * コンシューマトークングループのクラス
	 */
	private static class ConsumerToken {

		/**
		 * Assigned only in the constructor and exposed through getters alone.
		 */
		private String token;

		private String tokenSecret;

		ConsumerToken(String token, String tokenSecret) {
			this.token = token;
			this.tokenSecret = tokenSecret;
		}

		public String getToken() {
			return token;
		}

		public String getTokenSecret() {
			return tokenSecret;
		}

	}

	/**
	 * コンシューマ情報グループのクラス
	 */
	private static class ConsumerInfo {

		/**
		 * Set only by the constructor via initializeConsumer; a new key and secret replace the
		 * whole object.
		 */
		private String consumerKey;

		private String consumerSecret;

		ConsumerInfo(String consumerKey, String consumerSecret) {
			this.consumerKey = consumerKey;
			this.consumerSecret = consumerSecret;
		}

		public String getConsumerKey() {
			return consumerKey;
		}

		public String getConsumerSecret() {
			return consumerSecret;
		}
	}
}
