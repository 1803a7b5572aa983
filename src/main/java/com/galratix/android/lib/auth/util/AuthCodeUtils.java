/*
 * Reads an authorization code from a URI's code query parameter and keeps the last accepted code
 * in AuthPreference, which Urls.getAuthCode compares against and Auth.logout clears.
 */
package com.galratix.android.lib.auth.util;

import android.content.Context;
import android.net.Uri;

import com.galratix.android.lib.auth.preference.AuthPreference;
import com.galratix.android.lib.coresdk.utility.L;
import com.galratix.android.lib.coresdk.utility.StringUtil;

public class AuthCodeUtils {

	private Context context;

	public AuthCodeUtils(Context context) {
		this.context = context;
	}

	public String getFromUrl(Uri uri) {
		// Never returns null: a missing or blank code becomes "", and so does an opaque URI such
		// as "about:blank", which has no query.
		if (uri.isOpaque()) {
			return "";
		}
		String authCode = uri.getQueryParameter("code");
		if (StringUtil.isBlank(authCode)) {
			return "";
		}
		return authCode;
	}

	/**
	 * Returns the empty string rather than null when nothing is stored, so callers can compare
	 * without a null check.
	 */
	public String getFromSharedPreference() {
		AuthPreference preference = new AuthPreference(context);
		preference.load();
		if (!StringUtil.isEmpty(preference.authCode)) {
			return preference.authCode;
		}
		return "";
	}

	/**
	 * Returns its argument so callers can save and return in one step.
	 */
	public String save(String authCode) {
		AuthPreference preference = new AuthPreference(context);
		preference.authCode = authCode;
		preference.save();
		return authCode;
	}

	public void clearAuthCode() {
		AuthPreference preference = new AuthPreference(context);
		preference.clear();

		L.d("認可コードを削除しました");
	}
}
