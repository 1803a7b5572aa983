package com.galratix.android.lib.auth.listener;

import com.galratix.android.lib.auth.util.HttpError;
import com.galratix.android.lib.coresdk.network.openapi.model.IssueSessionId;

/**
 * セッション発行の通知リスナー
 */
public interface SessionEventListener {

	/** セッション発行の開始 */
	void onStartSession();

	/** セッション発行の完了 */
	void onCompleteSession(IssueSessionId issueSessionId);

	/** セッション発行の失敗 */
	void onFailedSession(HttpError error);

	/** セッション発行のキャンセル */
	void onCancelSessions();
}
