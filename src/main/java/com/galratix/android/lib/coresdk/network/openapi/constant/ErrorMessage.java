/*
 * Lists the OpenAPI error codes with a short English reason and finds the constant for a code
 * string by a linear search over values().
 */
package com.galratix.android.lib.coresdk.network.openapi.constant;

/**
 * OpenAPIのエラーコード.
 */
public enum ErrorMessage {

    E100000("100000", "Unexpected error"),
    E210001("210001", "Authentication failed: unknown client"),
    E210002("210002", "Authentication failed: wrong client secret"),
    E210004("210004", "Account not found"),
    E210005("210005", "Account suspended"),
    E210006("210006", "Account withdrawn"),
    E210007("210007", "Authentication failed: unsupported grant type"),
    E210008("210008", "Authentication failed: invalid authorization code"),
    E210009("210009", "Login required"),
    E210010("210010", "Authentication failed: redirect URI mismatch"),
    E210011("210011", "Authentication failed: invalid refresh token"),
    E210012("210012", "Authentication failed: invalid access token"),
    E210013("210013", "Access token expired"),
    E210017("210017", "Authentication failed: invalid scope"),
    E210018("210018", "Authentication failed: invalid ID token"),
    E210019("210019", "System error"),
    ;

    private final String code;
    private final String reason;

    ErrorMessage(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    /**
     * コードからエラーを取得.
     *
     * @param code エラーコード
     * @return 指定コードのエラー, 対応がなければnull
     */
    public static ErrorMessage getErrorMessage(String code) {
        for (ErrorMessage message : values()) {
            // Matching is exact string equality on the stored code, e.g. "210013" gives E210013
            // but "210013 " gives null; a null argument matches nothing.
            if (message.code.equals(code)) {
                return message;
            }
        }
        // Reached for any code not among the 16 constants, so callers must handle null.
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
