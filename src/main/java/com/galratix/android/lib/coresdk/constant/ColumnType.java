/*
 * Classifies a field's class by testing the branches in order, so the first match wins and the
 * order of the checks matters.
 */
package com.galratix.android.lib.coresdk.constant;

import java.util.List;

/**
 * モデルのフィールド型の分類。JsonParser と PrefModel が値の読み書きに使う。
 */
public enum ColumnType {
    Integer,
    Long,
    Float,
    Double,
    Boolean,
    String,
    Date,
    Map,
    Array,
    Object,
    /** どちらも扱わない型（char, byte, short, 配列、List と Map 以外のコレクション等） */
    Unsupported;

    /**
     * クラスから型の分類を取得する。
     * @param clazz フィールドの型
     * @return 型の分類
     */
    public static ColumnType getColumnType(Class<?> clazz) {
        // Primitive and boxed forms share a category, so both int.class and Integer.class give
        // Integer.
        if (clazz == int.class || clazz == java.lang.Integer.class) {
            return Integer;
        } else if (clazz == long.class || clazz == java.lang.Long.class) {
            return Long;
        } else if (clazz == float.class || clazz == java.lang.Float.class) {
            return Float;
        } else if (clazz == double.class || clazz == java.lang.Double.class) {
            return Double;
        } else if (clazz == boolean.class || clazz == java.lang.Boolean.class) {
            return Boolean;
        } else if (clazz == java.lang.String.class) {
            return String;
        } else if (java.util.Date.class.isAssignableFrom(clazz)) {
            return Date;
        } else if (java.util.Map.class.isAssignableFrom(clazz)) {
            return Map;
        } else if (List.class.isAssignableFrom(clazz)) {
            return Array;
        } else if (clazz.isPrimitive() || clazz.isArray() || clazz.isInterface() || clazz.isEnum()
                || java.lang.Number.class.isAssignableFrom(clazz) || clazz == Character.class) {
            return Unsupported;
        }
        // Any other class, such as the nested BaseModel.Header, is Object.
        return Object;
    }
}
