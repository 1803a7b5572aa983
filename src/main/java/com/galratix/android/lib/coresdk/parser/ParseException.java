package com.galratix.android.lib.coresdk.parser;

import android.util.Pair;

import com.galratix.android.lib.coresdk.AppCoreException;

/**
 * 解析例外.
 */
public class ParseException extends AppCoreException {
    /**
     * These messages are the exception text; context values travel separately as key/value pairs.
     */
    public static final String ERROR_MESSAGE_ARRAY = "値が配列ではありません。";
    public static final String ERROR_MESSAGE_ASSIGN = "代入できません。";
    public static final String ERROR_MESSAGE_JSON = "文字列がJson形式ではありません。";
    public static final String ERROR_MESSAGE_MODEL = "モデルが生成できません。";
    public static final String ERROR_MESSAGE_OBJECT = "値がオブジェクトではありません。";
    public static final String ERROR_MESSAGE_OTHER = "エラーが発生しました。";
    public static final String ERROR_MESSAGE_PARSE = "変換できません。";

    /**
     * 配列例外.
     *
     * @param fieldName フィールド名
     * @return 配列例外
     */
    public static ParseException makeArrayError(String fieldName) {
        // Raised when a List field's value, or an element of a nested list, is not a JSON array.
        return new ParseException(ERROR_MESSAGE_ARRAY, Pair.<String, Object>create("fieldName", fieldName));
    }

    /**
     * 代入例外.
     *
     * @param fieldName フィールド名
     * @param type      型
     * @param value     値
     * @return 代入例外
     */
    public static ParseException makeAssignError(String fieldName, String type, String value) {
        // value is the text form of the rejected value, or "null" for a missing key on a primitive
        // field.
        return new ParseException(ERROR_MESSAGE_ASSIGN, Pair.<String, Object>create("fieldName", fieldName),
                Pair.<String, Object>create("type", type),
                Pair.<String, Object>create("value", value));
    }

    /**
     * Json例外.
     *
     * @param json json文字列
     * @param e    内部例外
     * @return Json例外
     */
    public static ParseException makeJsonError(String json, Throwable e) {
        return new ParseException(ERROR_MESSAGE_JSON, e, Pair.<String, Object>create("json", json));
    }

    /**
     * モデル例外.
     *
     * @param model モデル名
     * @param e     内部例外
     * @return モデル例外
     */
    public static ParseException makeModelError(String model, Throwable e) {
        return new ParseException(ERROR_MESSAGE_MODEL, e, Pair.<String, Object>create("model", model));
    }

    /**
     * オブジェクト例外.
     *
     * @param fieldName フィールド名
     * @return オブジェクト例外
     */
    public static ParseException makeObjectError(String fieldName) {
        return new ParseException(ERROR_MESSAGE_OBJECT, Pair.<String, Object>create("fieldName", fieldName));
    }

    /**
     * 不明例外.
     *
     * @param e 内部例外
     * @return 不明例外
     */
    public static ParseException makeOtherError(Throwable e) {
        // e may be null, as for a generic type that cannot be handled.
        return new ParseException(ERROR_MESSAGE_OTHER, e);
    }

    /**
     * 変換例外.
     *
     * @param type  型
     * @param value 値
     * @param e     内部例外
     * @return 変換例外
     */
    public static ParseException makeParseError(String type, String value, Throwable e) {
        // e is null when the value was null or of an unsupported type, and set only when a string
        // failed to parse.
        return new ParseException(ERROR_MESSAGE_PARSE, e,
                Pair.<String, Object>create("type", type), Pair.<String, Object>create("value", value));
    }

    /**
     * コンストラクタ.
     */
    public ParseException() {
        super();
    }

    /**
     * コンストラクタ.
     *
     * @param message メッセージ
     * @param e       内部例外
     * @param pairs   Pair型の可変長引数
     */
    public ParseException(String message, Throwable e, Pair<String, ?>... pairs) {
        super(message, e, pairs);
    }

    /**
     * コンストラクタ.
     *
     * @param message メッセージ
     * @param pairs   Pair型の可変長引数
     */
    public ParseException(String message, Pair<String, ?>... pairs) {
        super(message, pairs);
    }

    /**
     * コンストラクタ.
     *
     * @param e     内部例外
     * @param pairs Pair型の可変長引数
     */
    public ParseException(Throwable e, Pair<String, ?>... pairs) {
        super(e, pairs);
    }
}
