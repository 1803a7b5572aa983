/*
 * Declares a PrefModel that keeps the token response values, from access token to ID token, in the
 * private file named by PrefName, with a helper that prints them to the debug log.
 */
package com.galratix.android.lib.auth.preference;

import android.content.Context;

import com.galratix.android.lib.coresdk.preference.PrefModel;
import com.galratix.android.lib.coresdk.preference.annotation.PrefMode;
import com.galratix.android.lib.coresdk.preference.annotation.PrefName;
import com.galratix.android.lib.coresdk.utility.L;

/**
 * トークンの保存先
 */
@PrefName("dmmsdk_auth_token")
@PrefMode(Context.MODE_PRIVATE)
public class TokenPreference extends PrefModel {

	public String accessToken;

	public String tokenType;

	/** 有効期限（UNIX時間、秒） */
	public Integer tokenExpire;

	public String tokenScope;

	public String refreshToken;

	public String idToken;

	public TokenPreference(Context context) {
		super(context);
	}

	/**
	 * 保持しているトークン情報をログに出力する
	 */
	public void exportTokenLog() {
		// Each line goes through L.d, so it appears only when L's level allows DEBUG; an unset
		// field prints as null.
		L.d("accessToken : " + accessToken);
		L.d("tokenType : " + tokenType);
		L.d("tokenExpire : " + tokenExpire);
		L.d("tokenScope : " + tokenScope);
		L.d("refreshToken : " + refreshToken);
		L.d("idToken : " + idToken);
	}
}
