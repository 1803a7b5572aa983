/*
 * Declares a PrefModel whose public authCode field is kept in the preference file named by
 * PrefName and opened with Context.MODE_PRIVATE; the constructor only hands the context to
 * PrefModel.
 */
package com.galratix.android.lib.auth.preference;

import android.content.Context;

import com.galratix.android.lib.coresdk.preference.PrefModel;
import com.galratix.android.lib.coresdk.preference.annotation.PrefMode;
import com.galratix.android.lib.coresdk.preference.annotation.PrefName;

/**
 * 認可コードの保存先
 */
@PrefName("dmmsdk_auth_code")
@PrefMode(Context.MODE_PRIVATE)
public class AuthPreference extends PrefModel {

	/** 最後に受け取った認可コード */
	public String authCode;

	public AuthPreference(Context context) {
		super(context);
	}
}
