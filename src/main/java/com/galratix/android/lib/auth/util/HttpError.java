/*
 * Carries the outcome of a failed request to the session and token listeners: a numeric code from
 * the constants here, the cause, an optional API error resolved through ErrorMessage, and a
 * message. The Throwable constructor maps the exception type to a code, and the ErrorModel
 * constructor marks an API error. getLogMessage turns whichever is set into one log line.
 */
package com.galratix.android.lib.auth.util;

import com.galratix.android.lib.coresdk.network.NetworkException;
import com.galratix.android.lib.coresdk.network.openapi.constant.ErrorMessage;
import com.galratix.android.lib.coresdk.network.openapi.model.ErrorModel;
import com.galratix.android.lib.coresdk.parser.ParseException;

/**
 * 通信を行い失敗したときエラーを保持しているクラス
 */
public class HttpError {

	///< \Network
	public static final int NETWORK_ERROR_CODE = 10000;		///< 通信エラー
	public static final int CONNECTION_FAILED = 10001;		///< 通信以外のエラー
	public static final int ERR_EXCEPTION = 10002;			///< Exception
	public static final int ERR_TIMEOUT_EXCEPTION = 10003;	///< TimeoutException
	public static final int ERR_JSON_EXCEPTION = 10004;		///< JSONエラー
	public static final int API_ERROR = 10005;				///< Api側エラー

	/**
	 * エラーコード
	 */
	private int errorCode;

	/**
	 * エラーの原因
	 */
	private Throwable error;

	///< \API Error
	private ErrorMessage apiError;

	private String message;

	public HttpError() {
	}

	/**
	 * A null cause leaves errorCode 0 and message null. NetworkException maps to 10000,
	 * ParseException to 10004 and any other type to 10002; the message comes from the exception.
	 */
	public HttpError(Throwable error) {
		this.error = error;
		if (error != null) {
			if (error instanceof NetworkException) {
				this.errorCode = NETWORK_ERROR_CODE;

			} else if (error instanceof ParseException) {
				this.errorCode = ERR_JSON_EXCEPTION;

			} else {
				this.errorCode = ERR_EXCEPTION;
			}

			this.message = error.getMessage();
		}
	}

	/**
	 * A null model leaves the code 0. A model without a body gets 10005 but no apiError, so
	 * getLogMessage falls back to the code and a null message.
	 */
	public HttpError(ErrorModel errorModel) {
		if (errorModel != null) {
			this.errorCode = API_ERROR;
			if (errorModel.body != null) {
				this.apiError = ErrorMessage.getErrorMessage(errorModel.body.code);
			}
		}
	}

	/**
	 * apiErrorを設定
	 * @param code APIエラーコード
	 */
	public void setApiError(String code) {
		this.apiError = ErrorMessage.getErrorMessage(code);
	}

	/**
	 * エラーコードを返す
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * エラーコードを設定
	 * @param errorCode エラーコード
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * エラーメッセージ
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 例外
	 */
	public Throwable getError() {
		return error;
	}

	/**
	 * APIから返却されたエラー
	 */
	public ErrorMessage getApiError() {
		return apiError;
	}

	/**
	 * Prefers the API error's code and reason. Otherwise it uses the fields, so for example a
	 * ParseException with message "bad" gives "error code : 10004 error message : bad".
	 */
	public String getLogMessage() {
		String logMessage;
		if (getApiError() != null) {
			ErrorMessage errorMessage = getApiError();
			logMessage = "error code : " + errorMessage.getCode()
					+ " error message : " + errorMessage.getReason();
		} else {
			logMessage = "error code : " + getErrorCode() + " error message : " + getMessage();
		}
		return logMessage;
	}
}
