/*
 * Declares a PrefModel for an issued session, holding secureId and uniqueId as public String
 * fields in the private preference file named by PrefName.
 */
package com.galratix.android.lib.auth.preference;

import android.content.Context;

import com.galratix.android.lib.coresdk.preference.PrefModel;
import com.galratix.android.lib.coresdk.preference.annotation.PrefMode;
import com.galratix.android.lib.coresdk.preference.annotation.PrefName;

/**
 * 発行されたセッションの保存先
 */
@PrefName("dmmsdk_auth_session")
@PrefMode(Context.MODE_PRIVATE)
public class SessionPreference extends PrefModel {

	public String secureId;

	public String uniqueId;

	public SessionPreference(Context context) {
		super(context);
	}
}
