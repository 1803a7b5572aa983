package com.galratix.asdk.core.store;

/**
 * ゲームAPIのエラー
 */
public class DmmApiError {

    /** エラーコード */
    private final int code;

    /**
     * @param code エラーコード
     */
    public DmmApiError(int code) {
        this.code = code;
    }

    /**
     * @return エラーコードを含むメッセージ（例: "API error (510)"）
     */
    public String getErrorMessage() {
        return "API error (" + code + ")";
    }
}
