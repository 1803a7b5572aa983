package com.galratix.android.lib.auth.listener;

import com.galratix.android.lib.auth.util.HttpError;

/**
 * トークン発行・更新の通知リスナー
 */
public interface TokenEventListener {

	/** トークン発行の開始 */
	void onStartPublishToken();

	/** ログイン（トークン発行）の完了 */
	void onCompleteLogin();

	/** ログインの失敗 */
	void onFailedLogin(HttpError error);

	/** ログインのキャンセル */
	void onCancelLogin();
}
