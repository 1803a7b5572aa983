/*
 * Maps the three-digit parameter validation codes returned by OpenAPI to a reason text, and looks
 * up the constant for a given code string.
 */
package com.galratix.android.lib.coresdk.network.openapi.constant;

/**
 * OpenApiのパラメータバリデーションエラーコード.
 */
public enum ValidationError {

    E001("001", "未指定エラー"),
    E002("002", "桁数エラー"),
    E003("003", "データ型エラー"),
    E004("004", "期間指定エラー"),
    E005("005", "排他エラー"),
    E006("006", "未定義値エラー"),
    E007("007", "重複エラー"),
    ;

    private String code;
    private String reason;


    private ValidationError(String errorCode, String errorReason) {
        this.code = errorCode;
        this.reason = errorReason;
    }


    /**
     * コードからバリデーションエラーを取得.
     *
     * @param code バリデーションエラーのコード
     * @return 指定コードのバリデーションエラー, 対応がなければnull
     */
    public static ValidationError getValidationError(String code) {
        for (ValidationError error : values()) {
            // Calling equals on the constant's code means a null argument finds nothing and
            // returns null. Matching is exact: "004" gives E004, while "4" or " 004" give null.
            if (error.getCode().equals(code)) {
                return error;
            }
        }
        return null;
    }


    /**
     * バリデーションエラーのコードを返す.
     *
     * @return バリデーションエラーのコード
     */
    public String getCode() {
        return code;
    }


    /**
     * バリデーションエラーの理由を返す.
     *
     * @return バリデーションエラーの理由
     */
    public String getReason() {
        return reason;
    }
}
