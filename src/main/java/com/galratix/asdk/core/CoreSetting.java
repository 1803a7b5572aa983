/*
 * Holds the SDK's per-process settings: fixed cookie domains, header keys and cookie names, plus
 * mutable user identifiers and two state flags. DmmSdkCore.initializeEndpoints sets the adult and
 * maintenance flags from the config response, and DmmSdkCore.initializeUser sets userId and st
 * from the user check response. The setters for userId, adult and mente are package-private, so
 * only code in this package can change them. Every reference field starts as null until a caller
 * sets it.
 */
package com.galratix.asdk.core;

import java.util.Date;

/** DmmSdk内で使用する設定を保持する */
public class CoreSetting {
	//Cookie
	public static final CharSequence[] COOKIE_DOMAINS = {"dmm.co.jp", "galratix.com"};
	public static final String CUSTOM_HEADER_KEY = "NATIVE_APP_TYPE";
	public static final String CUSTOM_HEADER_OS_NAME = "Android";
	public static final String CUSTOM_HEADER_PACKAGE_NAME = "DMMSDK";
	public static final String CUSTOM_HEADER_SP_KEY = "SMARTPHONE_APP";
	public static final String CUSTOM_HEADER_SP_VALUE = "DMM-APP";
	public static final String COOKIE_UNIQUEID = "dmm_app_uid";
	public static final String COOKIE_SECUREID = "secid";
	public static final String COOKIE_LOGIN_SESSION_ID = "login_session_id";
	public static final String COOKIE_DVAL = "DVAL";

	private String userId;
	private String st;
	/**
	 * setSt never touches this value, so a caller that updates st must set stUpdateTime separately
	 * to keep the two consistent.
	 */
	private Date stUpdateTime;
	private String uniqueId;
	private String secureId;

	/**
	 * Both flags default to false until DmmSdkCore.initializeEndpoints copies the config response
	 * into them.
	 */
	private boolean adult; //アダルトユーザかどうか
	private boolean mente; //アプリメンテ状態

	/**
	 * ブリッジコードが取得したsecureIdをセットします。
	 */
	public void setSecureId(String secureId) {
		this.secureId = secureId;
	}

	/**
	 * ブリッジコードが取得したstをセットします。
	 */
	public void setSt(String st) {
		this.st = st;
	}

	/**
	 * ブリッジコードが取得したstUpdateTimeをセットします。
	 */
	public void setStUpdateTime(Date stUpdateTime) {
		this.stUpdateTime = stUpdateTime;
	}

	/**
	 * ブリッジコードが取得したuniqueIdをセットします。
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * ブリッジコードが取得したuserIdをセットします。
	 * ブリッジコードからユーザIDを取得する以外ここでセットしないでください。
	 */
	void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * ブリッジコードが取得したuserIdを取得します。
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * ブリッジコードが取得したuniqueIdを取得します。
	 */
	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * ブリッジコードが取得したstを取得します。
	 */
	public String getSt() {
		return st;
	}

	/**
	 * ブリッジコードが取得したstUpdateTimeを取得します。
	 */
	public Date getStUpdateTime() {
		return stUpdateTime;
	}

	/**
	 * ブリッジコードが取得したsecureIdを取得します。
	 */
	public String getSecureId() {
		return secureId;
	}

	/**
	 * ユーザがアダルトユーザかどうかを返します。
	 * ユーザがアダルトユーザの場合はtrue、成人未認証の場合はfalseが返ります。
	 * @return ユーザがアダルトユーザの場合はtrue、成人未認証の場合はfalse
	 */
	public boolean isAdult() {
		return adult;
	}

	/**
	 * Package-private; within this code it is written from the config response in
	 * DmmSdkCore.initializeEndpoints.
	 */
	void setAdult(boolean adult) {
		this.adult = adult;
	}

	/**
	 * アプリがメンテナンス状態かどうかを返します。
	 * @return　true：メンテナンス中
	 */
	public boolean isMente() {
		return mente;
	}

	/**
	 * Package-private like setAdult; its value comes from the same config response.
	 */
	void setMente(boolean isMente) {
		this.mente = isMente;
	}
}
