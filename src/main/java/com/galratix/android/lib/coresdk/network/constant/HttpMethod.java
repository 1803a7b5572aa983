/*
 * Lists HTTP methods with flags for whether a request sends a body (doOutput) and reads a response
 * body (doInput), and maps a method name to its constant without regard to case.
 */
package com.galratix.android.lib.coresdk.network.constant;

/**
 * Httpメソッドの種類.
 */
public enum HttpMethod {

	/**
	 * The constructor takes doOutput first, then doInput, so GET(false, true) sends no body and
	 * reads the response.
	 */
	GET(false, true),
	POST(true, true),
	PUT(true, false),
	DELETE(true, false),
	OPTIONS(false, false),
	HEAD(false, false),
	TRACE(false, true),
	;

	private boolean doInput;
	private boolean doOutput;


	private HttpMethod(boolean doOutput, boolean doInput) {
		this.doOutput = doOutput;
		this.doInput = doInput;
	}


	/**
	 * 文字列からHttpMethod Enumを取得.
	 *
	 * @param valueStr 文字列のHttp method
	 * @return 対応EnumのHttpMethod. 無ければnull.
	 */
	public static HttpMethod getHttpMethod(String  valueStr) {
		// Both sides are lowercased, so "Post" matches POST; an unknown name returns null and a
		// null argument throws here.
		String lowerStr = valueStr.toLowerCase();
		for (HttpMethod httpMethod : values()) {

			String httpMethodName = httpMethod.name().toLowerCase();
			if (httpMethodName.equals(lowerStr)) {
				return httpMethod;
			}
		}
		return null;
	}


	/* GETTER */
	public boolean isDoInput() {
		return doInput;
	}
	public boolean isDoOutput() {
		return doOutput;
	}
}
