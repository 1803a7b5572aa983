package com.galratix.android.lib.coresdk.network;

import android.util.Pair;

import com.galratix.android.lib.coresdk.AppCoreException;

/**
 * HTTP通信における例外を表すクラス。
 * 
 */
public class NetworkException extends AppCoreException {

    /**
     * エラーの種別
     */
    public enum ErrorType {
        /** パラメタ異常 */
        Parameter("001", "パラメータが不正です。"),

        /** オフライン */
        Offline("002", "オフラインです。"),

        /** 接続タイムアウト */
        ConnectTimeout("003", "タイムアウトしました。"),

        /** 読み込みタイムアウト */
        ReadTimeout("004", "読込タイムアウトしました。"),

        /** 接続失敗 */
        Connect("005", "接続が失敗しました。"),

        /** 送信失敗 */
        Send("006", "送信に失敗しました。"),

        /** レスポンス取得失敗 */
        Response("007", "レスポンスが取得できませんでした。"),

        /** その他 */
        Other("999", "エラーが発生しました。");

        /** エラーコード */
        private final String code;

        /** エラーメッセージ */
        private final String message;

        /**
         * Constructor.
         * 
         * @param code エラーコード
         * @param message エラーメッセージ
         */
        ErrorType(String code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * エラーコードを取得する。
         * 
         * @return エラーコード
         * @category getter
         */
        public String getCode() {
            return code;
        }

        /**
         * エラーメッセージを取得する。
         * 
         * @return エラーメッセージ
         * @category getter
         */
        public String getMessage() {
            return message;
        }
    }

    /** エラーの種別 */
    private ErrorType type;

    /**
     * Constructor.
     * <p>
     * エラー種別「Other」で例外オブジェクトを初期化する。
     */
    public NetworkException() {
        // Without a given type, the error is classified as Other.
        this(ErrorType.Other);
    }

    /**
     * Constructor.
     * 
     * @param type エラーの種別
     * @param extras 追加情報
     */
    public NetworkException(ErrorType type, Pair<String, ?>... extras) {
        // The cast selects the constructor that takes a cause, passing none.
        this(type, (Throwable) null, extras);
    }

    /**
     * Constructor.
     * <p>
     * エラー種別「Other」とオリジナル例外で例外オブジェクトを初期化する。
     * 
     * @param cause オリジナル例外
     * @param extras 追加情報
     */
    public NetworkException(Throwable cause, Pair<String, ?>... extras) {
        this(ErrorType.Other, cause, extras);
    }

    /**
     * Constructor.
     * 
     * @param type エラーの種別
     * @param cause オリジナル例外
     * @param extras 追加情報
     */
    public NetworkException(ErrorType type, Throwable cause, Pair<String, ?>... extras) {
        // The message always comes from the type. Details are carried only in the cause and the
        // extras.
        super(type.getMessage(), cause, extras);
        this.type = type;
    }

    /**
     * パラメータ情報を付与する例外を取得する。
     * 
     * @param name パラメータ名
     * @param value パラメータ値
     * @param cause 原因
     * @return アプリケーション例外
     */
    public static NetworkException makeParameterError(String name, String value, Throwable cause) {
        // hasValidRequest passes the text "null" here rather than a null reference.
        return new NetworkException(ErrorType.Parameter, cause, Pair.create(name, value));
    }

    /**
     * 送信例外を取得する。<br>
     * 
     * @param body 送信データ
     * @param cause 例外
     * @return アプリケーション例外
     */
    public static NetworkException makeSendError(String body, Throwable cause) {
        // The whole request body text is attached to the extras.
        return new NetworkException(ErrorType.Send, cause, Pair.create("body", body));
    }

    /**
     * エラーの種別を取得する。
     * 
     * @return エラーの種別
     * @category getter
     */
    public ErrorType getType() {
        return type;
    }
}
