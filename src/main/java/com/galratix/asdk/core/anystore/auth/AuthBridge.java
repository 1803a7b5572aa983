/*
 * Thin adapter over the Auth library that gets the access token, its expiry and the user id, and
 * handles logout. needRefreshAccessToken compares the token expiry with the time one hour from
 * now. refreshToken and sessionPublish turn Auth event callbacks into the small listener
 * interfaces at the end of the file. In sessionPublish, API error codes are routed to need-login,
 * need-refresh or a failure message. getApiErrorMessage and getErrorMessage map error codes to
 * localized strings, with the code appended in parentheses.
 */
package com.galratix.asdk.core.anystore.auth;

import android.content.Context;

import com.galratix.android.lib.auth.Auth;
import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.util.HttpError;
import com.galratix.android.lib.coresdk.network.openapi.constant.ErrorMessage;
import com.galratix.android.lib.coresdk.network.openapi.model.IssueSessionId;
import com.galratix.android.lib.coresdk.utility.DateUtil;
import com.galratix.asdk.R;

import java.util.Date;
import java.util.Locale;

public class AuthBridge {

	/**
	 * Created lazily on the first getInstance call and then reused.
	 */
	private static AuthBridge instance;

	private static final String REDIRECT_URL = "dmmgamestore://auth";

	protected AuthBridge() {
	}

	/**
	 * APIのレスポンスのerror.errorCodeから、言語対応した文字列を取得します。
	 *
	 */
	public static String getApiErrorMessage(Context context, String errorCode) {
		// This generic message stays when the code matches none of the groups below; errorCode
		// must be non-null because equals is called on it.
		String message = context.getString(R.string.login_sdk_other_error);
		if (errorCode.equals(ErrorMessage.E210001.getCode())
				|| errorCode.equals(ErrorMessage.E210002.getCode())
				|| errorCode.equals(ErrorMessage.E210007.getCode())
				|| errorCode.equals(ErrorMessage.E210008.getCode())
				|| errorCode.equals(ErrorMessage.E210010.getCode())
				|| errorCode.equals(ErrorMessage.E210011.getCode())
				|| errorCode.equals(ErrorMessage.E210012.getCode())
				|| errorCode.equals(ErrorMessage.E210017.getCode())
				|| errorCode.equals(ErrorMessage.E210018.getCode())) {
			message = context.getString(R.string.login_sdk_api_auth_error);
		} else if (errorCode.equals(ErrorMessage.E210004.getCode())
				|| errorCode.equals(ErrorMessage.E210005.getCode())
				|| errorCode.equals(ErrorMessage.E210006.getCode())) {
			message = context.getString(R.string.login_sdk_api_account_error);
		} else if (errorCode.equals(ErrorMessage.E210019.getCode())) {
			message = context.getString(R.string.login_sdk_api_system_error);
		}

		// The result is the message followed by the code string in parentheses.
		return String.format("%s (%s)", message, errorCode);
	}

	/**
	 * エラーコードに対応したエラーメッセージを返します。
	 *
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMessage(Context context, int errorCode) {
		String message = context.getString(R.string.login_sdk_other_error);
		// Codes outside these four keep the generic message set above.
		switch (errorCode) {
			case HttpError.NETWORK_ERROR_CODE:
			case HttpError.ERR_TIMEOUT_EXCEPTION:
				message = context.getString(R.string.login_sdk_network_error);
				break;
			case HttpError.CONNECTION_FAILED:
			case HttpError.ERR_JSON_EXCEPTION:
				message = context.getString(R.string.login_sdk_error);
				break;
			default:
				break;
		}
		// Locale.ENGLISH keeps the digits of %d ASCII whatever the device locale is; a code of 5
		// gives "<message> (5)".
		return String.format(Locale.ENGLISH, "%s (%d)", message, errorCode);
	}

	public static AuthBridge getInstance() {
		if (instance == null) {
			instance = new AuthBridge();
		}

		return instance;
	}

	public String getAccessToken(Context context) {
		return Auth.getAccessToken(context);
	}

	/**
	 * アクセストークンの有効期限(unix time)
	 */
	public Integer getAccessTokenExpire(Context context) {
		// The value is in seconds; needRefreshAccessToken multiplies it by 1000 to get
		// milliseconds.
		return Auth.getTokenExpire(context);
	}

	public String getUserId(Context context) {
		return Auth.getUserId(context);
	}

	public void initialize(Context context) {
	}

	public void logout(Context context) {
		Auth.logout(context);
	}

	/**
	 * アクセストークンの更新が必要かを返します。
	 * 1時間以内に有効期限が切れるものはリフレッシュが必要としています。
	 */
	public boolean needRefreshAccessToken(Context context) {

		// With no login there is no token to refresh, so false is returned and callers skip the
		// refresh path.
		if (!Auth.isLogin(context)) {
			return false;
		}

		Integer intAccessTokenExpire = getAccessTokenExpire(context);
		if (intAccessTokenExpire == null) {
			return false;
		}
		// Multiplying by 1000L widens the value to long before the multiply, because seconds times
		// 1000 for current epoch times is beyond int range.
		long tokenExpire = intAccessTokenExpire * 1000L;

		Date nowPlus1Hour = new Date(System.currentTimeMillis() + DateUtil.LONG_DATE_TIME_HOUR);
		Date accessTokenExpire = new Date(tokenExpire);

		// A token expiring in 30 minutes is earlier than now plus one hour, so this returns true;
		// an already expired token also returns true.
		return nowPlus1Hour.compareTo(accessTokenExpire) > 0;
	}

	/**
	 * アクセストークンリフレッシュ
	 */
	public void refreshToken(Context context, final OnTokenRefreshListener listener) {

		// Cancel, complete and failed events map one-to-one onto the listener, and the start event
		// is ignored; listener must be non-null.
		Auth.tokenRefresh(context, new TokenEventListener() {

			@Override
			public void onCancelLogin() {
				listener.onCancel();
			}

			@Override
			public void onCompleteLogin() {
				listener.onSuccess();
			}

			@Override
			public void onFailedLogin(HttpError error) {
				listener.onFailure();
			}

			@Override
			public void onStartPublishToken() {
			}
		});
	}

	public void sessionPublish(final Context context, final OnSessionListener listener) {

		Auth.sessionPublish(context, new SessionEventListener() {
			@Override
			public void onCancelSessions() {
				// A cancelled session logs out first and then reports failure with a null message.
				logout(context);
				listener.onFailed(null);
			}

			@Override
			public void onCompleteSession(IssueSessionId session) {
				String secureId = session.body.secureId;
				String uniqueId = session.body.uniqueId;
				listener.onSuccess(secureId, uniqueId);
			}

			@Override
			public void onFailedSession(HttpError e) {
				String errStr;

				int errCode = e.getErrorCode();
				// Only API_ERROR carries an API error code. Every other code is mapped by
				// getErrorMessage.
				if (errCode == HttpError.API_ERROR) {
					// APIエラー時はAPIエラーメッセージを出す
					ErrorMessage rCode = e.getApiError();
					// A missing API error falls back to E100000, which matches neither routing
					// branch and so gets a generic message.
					if (rCode == null) {
						rCode = ErrorMessage.E100000;
					}

					String errorCode = rCode.getCode();
					// E210012 is routed to need-login here, so it never reaches the auth-error
					// message grouping in getApiErrorMessage.
					if (errorCode.equals(ErrorMessage.E210009.getCode())
							|| errorCode.equals(ErrorMessage.E210012.getCode())) {
						listener.onNeedLogin();
					} else if (errorCode.equals(ErrorMessage.E210013.getCode())) {
						listener.onNeedRefreshToken();
					} else {
						// 上記以外のエラーはAPIエラーメッセージを表示。
						errStr = getApiErrorMessage(context, errorCode);
						listener.onFailed(errStr);
					}
				} else {
					// 通信エラーはエラーコードに対応したメッセージを出す。
					errStr = getErrorMessage(context, errCode);
					listener.onFailed(errStr);
				}
			}

			@Override
			public void onStartSession() {
			}
		});
	}

	/**
	 * tokenのpublishを行う
	 */
	public void tokenPublish(final Context context, String accessToken, final OnTokenPublishListener listener) {
		// Only completion is reported, and only when a listener is given; cancel and failure are
		// silently ignored.
		Auth.tokenPublish(context, new TokenEventListener() {

			@Override
			public void onCancelLogin() {
			}

			@Override
			public void onCompleteLogin() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFailedLogin(HttpError error) {
			}

			@Override
			public void onStartPublishToken() {
			}
		}, accessToken);
	}

	/**
	 * トークンをリフレッシュする
	 */
	public void tokenRefresh(final Context context) {
		// Every event is ignored, so the caller learns nothing of the outcome.
		Auth.tokenRefresh(context, new TokenEventListener() {

			@Override
			public void onCancelLogin() {
			}

			@Override
			public void onCompleteLogin() {
			}

			@Override
			public void onFailedLogin(HttpError error) {
			}

			@Override
			public void onStartPublishToken() {
			}
		});
	}

	/**
	 * 認証でアクセストークンを更新する時に使用します
	 */
	public interface OnTokenRefreshListener {

		void onCancel();

		void onFailure();

		void onSuccess();
	}

	/**
	 * tokenpublishの情報を返します。
	 */
	public interface OnTokenPublishListener {

		void onSuccess();
	}

	/**
	 * onFailed may receive null, as it does when the session is cancelled.
	 */
	public interface OnSessionListener {

		void onFailed(String message);

		void onNeedLogin();

		void onNeedRefreshToken();

		void onSuccess(String secureId, String uniqueId);
	}
}
