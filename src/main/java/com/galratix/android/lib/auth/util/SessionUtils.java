/*
 * Issues a session through IssueSessionIdApi and keeps the secure and unique ids from the response
 * in SessionPreference. publishDmmSessionId sends the stored user ID and access token read through
 * Auth, then routes each callback to the matching listener method. A successful response is saved
 * before the listener sees it. The getters read the saved ids back for cookies and WebView
 * headers.
 */
package com.galratix.android.lib.auth.util;

import android.content.Context;

import com.galratix.android.lib.auth.Auth;
import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.preference.SessionPreference;
import com.galratix.android.lib.coresdk.network.HttpClient;
import com.galratix.android.lib.coresdk.network.openapi.IssueSessionIdApi;
import com.galratix.android.lib.coresdk.network.openapi.OpenApiCallback;
import com.galratix.android.lib.coresdk.network.openapi.model.ErrorModel;
import com.galratix.android.lib.coresdk.network.openapi.model.IssueSessionId;
import com.galratix.android.lib.coresdk.utility.L;
import com.galratix.android.lib.coresdk.utility.StringUtil;

public class SessionUtils {

	private Context context;

	public SessionUtils(Context context) {
		this.context = context;
	}

	/**
	 * Both getters return the empty string, never null, when nothing is stored. A fresh preference
	 * is loaded on each call, so values saved elsewhere are seen.
	 */
	public String getSecureId() {
		SessionPreference preference = new SessionPreference(context);
		preference.load();
		if (!StringUtil.isEmpty(preference.secureId)) {
			return preference.secureId;
		}
		return "";
	}

	public String getUniqueId() {
		SessionPreference preference = new SessionPreference(context);
		preference.load();
		if (!StringUtil.isEmpty(preference.uniqueId)) {
			return preference.uniqueId;
		}
		return "";
	}

	public void clearSession() {
		SessionPreference preference = new SessionPreference(context);
		preference.clear();
	}

	/**
	 * All notify helpers accept a null listener and then only log or do nothing; failures are
	 * logged before the listener is called.
	 */
	private void notifyStart(SessionEventListener listener) {
		if (listener != null) {
			listener.onStartSession();
		}
	}

	private void notifyFailure(SessionEventListener listener, HttpError httpError) {
		L.e(httpError.getLogMessage());

		if (listener != null) {
			listener.onFailedSession(httpError);
		}
	}

	private void notifyComplete(SessionEventListener listener, IssueSessionId issueSessionId) {
		if (listener != null) {
			listener.onCompleteSession(issueSessionId);
		}
	}

	private void notifyCancel(SessionEventListener listener) {
		if (listener != null) {
			listener.onCancelSessions();
		}
	}

	/**
	 * Assumes the response has a body; a null body throws NullPointerException before anything is
	 * stored.
	 */
	public IssueSessionId save(IssueSessionId issueSessionId) {
		SessionPreference preference = new SessionPreference(context);
		preference.secureId = issueSessionId.body.secureId;
		preference.uniqueId = issueSessionId.body.uniqueId;
		preference.save();
		return issueSessionId;
	}

	public void publishDmmSessionId(HttpClient client, final SessionEventListener listener) {
		IssueSessionIdApi api = new IssueSessionIdApi(context);
		api.setUserId(Auth.getUserId(context));
		api.setAccessToken(Auth.getAccessToken(context));
		api.connect(client, new OpenApiCallback<IssueSessionId>() {
			@Override
			public void onStart() {
				L.d("セッション発行スタート");
				notifyStart(listener);
			}

			@Override
			public void onSuccess(IssueSessionId model) {
				L.d("セッション発行成功");
				// Saving comes first, so a listener that reads getSecureId or sets cookies in
				// onCompleteSession sees the new ids.
				IssueSessionId issueSessionId = save(model);

				notifyComplete(listener, issueSessionId);
			}

			@Override
			public void onFailure(ErrorModel errorModel) {
				L.e("セッション発行失敗");
				// An API error response and a thrown error both reach onFailedSession; only
				// HttpError's code tells them apart (10005 against the exception codes).
				HttpError httpError = new HttpError(errorModel);

				notifyFailure(listener, httpError);
			}

			@Override
			public void onError(Throwable t) {
				L.e("セッション発行失敗");
				HttpError httpError = new HttpError(t);

				notifyFailure(listener, httpError);
			}

			@Override
			public void onCancel() {
				L.d("セッション発行キャンセル");
				notifyCancel(listener);
			}
		});
	}
}
