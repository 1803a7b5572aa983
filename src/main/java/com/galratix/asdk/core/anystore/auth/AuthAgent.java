/*
 * Singleton front end over AuthBridge that manages login state, token refresh, session-id issue
 * and a stored user hash. A user counts as logged in when a non-empty access token is held.
 * checkLogin refreshes a token that is close to expiry, and when there is no token or the refresh
 * is cancelled or fails, it logs out, may open LoginActivity and reports onFailure.
 * publishDmmSessionId keeps the secureId and uniqueId from a successful session issue, and on a
 * token-expiry error it refreshes the token and retries. Callers get results through CallBack,
 * whose onFailure defaults to doing nothing.
 */
package com.galratix.asdk.core.anystore.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.anystore.auth.activity.LoginActivity;
import com.galratix.asdk.core.anystore.util.DataUtil;
import com.galratix.asdk.core.anystore.util.VolleyCacheUtil;
import com.galratix.asdk.core.util.DmmCommonUtil;

public final class AuthAgent {

	/**
	 * Only REQUEST_CODE_LOGIN is passed to startActivityForResult here; the result arrives in the
	 * calling activity's onActivityResult.
	 */
	public static final int REQUEST_CODE_LOGIN = 357;

	public static final int REQUEST_CODE_REGISTER_MEMBER = 358;

	public static final int RESULT_REQUIRED_LOGIN = 100001;

	public static final int RESULT_REQUIRED_REGISTER_MEMBER = 100002;

	private static final String TAG = "AuthAgent";

	/**
	 * Holds the Context from the first getInstance call for the life of the process; later calls
	 * ignore their argument.
	 */
	private static AuthAgent sInstance;
	boolean isSandboxLoggedIn = false;
	private Context mContext;
	private String mSecureId;
	private String mUniqueId;

	private AuthAgent(Context context) {
		mContext = context;
		// AuthBridge.initialize has an empty body, so this call has no effect beyond creating the
		// AuthBridge singleton.
		AuthBridge.getInstance().initialize(mContext);
	}

	/**
	 * シングルトンインスタンスを返します。
	 * 初回呼び出し時のみcontextが初期化に使用されます。
	 */
	public static synchronized AuthAgent getInstance(Context context) {

		if (sInstance == null) {
			sInstance = new AuthAgent(context);
		}

		return sInstance;
	}

	/**
	 * ログアウトし、activityがあればログイン画面を起動します。
	 *
	 */
	private void reLogin(Activity activity, CallBack cb) {
		// Always ends in onFailure, even when the login screen is opened; the login outcome
		// arrives later through the activity result.
		Log.d(TAG, "in: reLogin");
		// 最初にログアウト処理を実行する。
		logout();

		// activityがnullの場合はログインsdkを呼ばない。
		if (activity != null) {
			Log.d(TAG, "in: start arg1 activity");
			startLoginActivity(activity);
		}

		Log.d(TAG, "in: call cb.onFailure()");
		cb.onFailure();
		Log.d(TAG, "in: after call cb.onFailure()");
	}

	/**
	 * ハッシュを保存する。
	 * @param hash
	 */
	private void saveUserHash(String hash) {
		// File name and key must match getUserHash. commit writes synchronously.
		SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences("dmmsdk_DmmAuthLibrary", Context.MODE_PRIVATE);
		preferences.edit().putString("extraUsersHash", hash).commit();
	}

	public static void startLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		boolean isAdult = DmmSdk.getSettings().isAdult();
		// is_general is the inverse of the adult flag loaded by DmmSdkCore.initializeEndpoints: an
		// adult user sends false and a user not verified as adult sends true.
		intent.putExtra("is_general", !isAdult);
		activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * ログインが切れていれば再ログインを行います。
	 */
	public void checkLogin(CallBack cb) {
		checkLogin(cb, null);
	}

	/**
	 * ログインが切れていれば再ログインを行います。
	 */
	public void checkLogin(CallBack cb, Activity activity) {

		// A null callback is replaced with a no-op so the branches below can call it without null
		// checks.
		if (cb == null) {
			cb = new CallBack() {
				@Override
				public void onSuccess() {
					// none
				}
			};
		}

		Log.d(TAG, "in: checkLogin");
		if (isLoggedIn()) {
			Log.d(TAG, "in: checkLogin: isLoggedIn");

			// cb is reassigned above, so it cannot be captured by the anonymous listener; this
			// local copy can be.
			CallBack callBack = cb;

			// リフレッシュが必要か調べる
			if (AuthBridge.getInstance().needRefreshAccessToken(mContext)) {
				AuthBridge.getInstance().refreshToken(mContext, new AuthBridge.OnTokenRefreshListener() {

					@Override
					public void onSuccess() {
						callBack.onSuccess();
					}

					@Override
					public void onCancel() {
						reLogin(activity, callBack);
					}

					@Override
					public void onFailure() {
						reLogin(activity, callBack);
					}
				});
			} else {
				cb.onSuccess();
			}
		} else {
			Log.d(TAG, "in: checkLogin: call reLogin becouce: not is logged in");
			reLogin(activity, cb);
		}
	}

	/**
	 * ユーザハッシュを削除します。
	 */
	public void clearUserHash() {
		// Stores "", the same default getUserHash returns, so a cleared hash and a never-saved
		// hash read the same.
		saveUserHash("");
	}

	/**
	 * アクセストークン
	 *
	 */
	public String getAccessToken() {
		return AuthBridge.getInstance().getAccessToken(mContext);
	}

	/**
	 * secureId
	 * login_session_idを取得するのに必要なsecIdを返します。
	 */
	public String getSecureId() {
		// The field is set by a successful session issue and cleared by a failed one; null is
		// returned as "".
		return (DmmCommonUtil.isEmpty(mSecureId) ? "" : mSecureId);
	}

	/**
	 * uniqueId
	 * login_session_idを取得するのに必要なuniqueIdを返します。
	 */
	public String getUniqueId() {
		return (DmmCommonUtil.isEmpty(mUniqueId) ? "" : mUniqueId);
	}

	/**
	 * ユーザハッシュ
	 *
	 */
	public String getUserHash() {
		SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences("dmmsdk_DmmAuthLibrary", Context.MODE_PRIVATE);
		return preferences.getString("extraUsersHash", "");
	}

	/**
	 * ユーザID
	 *
	 */
	public String getUserId() {
		return AuthBridge.getInstance().getUserId(mContext);
	}

	/**
	 * アクセストークンがあるかを返します。
	 */
	public boolean isLoggedIn() {
		// Only checks that a token exists locally; expiry is handled by checkLogin through
		// needRefreshAccessToken.
		return !DmmCommonUtil.isEmpty(getAccessToken());
	}

	public boolean isSandboxLoggedIn() {
		return isSandboxLoggedIn;
	}

	/**
	 * ログアウトを行います。
	 */
	public void logout() {
		// Clears the auth session, the user hash and the Volley cache in that order; mSecureId and
		// mUniqueId are left as they are.
		AuthBridge.getInstance().logout(mContext);
		clearUserHash();
		VolleyCacheUtil.removeAllCache();
	}

	/**
	 * session_idの発行を行います。
	 */
	public void publishDmmSessionId(CallBack cb) {
		publishDmmSessionId(cb, null);
	}

	/**
	 * session_idの発行を行います。
	 */
	public void publishDmmSessionId(CallBack callBack, final Activity activity) {
		AuthBridge.getInstance().sessionPublish(mContext, new AuthBridge.OnSessionListener() {
			@Override
			public void onNeedRefreshToken() {
				// After a successful refresh the whole session issue is retried with the same
				// callback and activity; the callback is not told about the refresh.
				AuthBridge.getInstance()
						.refreshToken(mContext, new AuthBridge.OnTokenRefreshListener() {
							@Override
							public void onSuccess() {
								publishDmmSessionId(callBack, activity);
							}

							@Override
							public void onCancel() {
								// キャンセルされても失敗として返す。
								callBack.onFailure();
							}

							@Override
							public void onFailure() {
								// 失敗したら失敗として返す。
								callBack.onFailure();
							}
						});
			}

			@Override
			public void onSuccess(String secureId, String uniqueId) {
				mSecureId = secureId;
				mUniqueId = uniqueId;
				callBack.onSuccess();
			}

			@Override
			public void onNeedLogin() {
				// The login screen opens only when no token is held and an activity was supplied.
				// Failure is reported either way, as in reLogin: the login outcome arrives later
				// through the activity result.
				if (!isLoggedIn() && activity != null) {
					startLoginActivity(activity);
				}
				callBack.onFailure();
			}

			@Override
			public void onFailed(String message) {
				// The cancel path in AuthBridge passes null, so a cancelled session shows no toast
				// and only reports failure.
				if (!DmmCommonUtil.isEmpty(message)) {
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
				// Clearing both ids makes getSecureId and getUniqueId return "" until the next
				// successful issue.
				mSecureId = null;
				mUniqueId = null;
				callBack.onFailure();
			}
		});
	}

	/**
	 * ユーザハッシュを更新します。
	 */
	public void refreshUserHash() {
		// A missing user id saves an empty hash instead of hashing an empty string.
		String userId = getUserId();
		if (DmmCommonUtil.isEmpty(userId)) {
			saveUserHash("");
		} else {
			saveUserHash(DataUtil.createUserHash(userId));
		}
	}

	public void setSandboxLoggedIn(boolean isSandboxLoggedIn) {
		this.isSandboxLoggedIn = isSandboxLoggedIn;
	}

	/**
	 * Only onSuccess is abstract; callers that don't care about failure can leave onFailure as the
	 * inherited no-op.
	 */
	public static abstract class CallBack {

		abstract public void onSuccess();

		public void onFailure() {
		}
	}
}
