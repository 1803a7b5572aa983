/*
 * Mirrors the instance fields declared by a concrete subclass into a SharedPreferences file and
 * back, using reflection. The constructor resolves the preferences file once from the subclass's
 * class annotations. After that, load, save and clear each walk getDeclaredFields(), skip
 * PrefIgnore or static fields, and take the key from PrefKey or else the field name. Only fields
 * declared directly on the runtime class are visited, so inherited fields, including this class's
 * own context and pref, never reach the preferences. load and save dispatch on ColumnType, and
 * save and clear apply their edits through one synchronous commit each.
 */
package com.galratix.android.lib.coresdk.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galratix.android.lib.coresdk.constant.ColumnType;
import com.galratix.android.lib.coresdk.preference.annotation.PrefIgnore;
import com.galratix.android.lib.coresdk.preference.annotation.PrefKey;
import com.galratix.android.lib.coresdk.preference.annotation.PrefMode;
import com.galratix.android.lib.coresdk.preference.annotation.PrefName;
import com.galratix.android.lib.coresdk.utility.L;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * プリファレンスのモデル。
 */
public abstract class PrefModel {


    /**
     * Kept so getPreferences can reach the framework preference APIs.
     */
    private Context context;
    /**
     * Resolved once in the constructor, so clear, load and save all work on the same file.
     */
    private SharedPreferences pref;

    public PrefModel(Context context) {
        // Must be assigned before getPreferences runs, because that method passes context to every
        // lookup.
        this.context = context;
        this.pref = getPreferences();
    }

    /**
     * {@link PrefKey}を取得。
     * @param field Field
     * @return {@link PrefKey}。{@link PrefKey}が指定されていない場合はフィールド名。
     */
    private String getKey(Field field) {
        PrefKey key = field.getAnnotation(PrefKey.class);
        // Without PrefKey the field name is the key, so a field named userId is stored under
        // "userId", and renaming it leaves the old value unread.
        if(key == null) {
            return field.getName();
        }
        return key.value();
    }

    /**
     * {@link SharedPreferences}を取得。
     * @return {@link SharedPreferences}
     */
    private SharedPreferences getPreferences() {

        // プリファレンス名
        PrefName prefName = getClass().getAnnotation(PrefName.class);
        // A named file is opened only when both PrefName and PrefMode are present; with either one
        // missing, the default shared preferences are used.
        if(prefName == null) {
            // 無指定の場合デフォルトを取得
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        // モードを取得
        PrefMode prefMode = getClass().getAnnotation(PrefMode.class);
        if(prefMode == null) {
            // 無指定の場合デフォルトを取得
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        // The PrefMode value is passed straight through as the Context file mode.
        return context.getSharedPreferences(prefName.value(), prefMode.value());
    }

    /**
     * {@link PrefIgnore}を取得。
     * @param field Field
     * @return {@link PrefIgnore}で指定されている場合とstaticフィールドの場合はtrue。それ以外はfalse。
     */
    private boolean isIgnore(Field field) {
        // Static fields are skipped, so constants declared on a subclass never become preference
        // keys.
        return field.getAnnotation(PrefIgnore.class) != null || Modifier.isStatic(field.getModifiers());
    }

    /**
     * プリファレンス内容を削除。<br>
     * アノテーション{@link PrefIgnore}の指定されたフィールドは対象外。
     */
    public void clear() {
        Field[] fields = getClass().getDeclaredFields();
        // One editor collects every removal so they are applied together.
        SharedPreferences.Editor editor = pref.edit();
        for(Field field: fields) {

            // 無視する場合
            if(isIgnore(field)) {
                continue;
            }
            // （メンバ変数にアクセスしたいのでこれ必須）
            field.setAccessible(true);

            String key = getKey(field);
            // Only keys of the current fields are removed; other keys in the same file stay.
            editor.remove(key);
        }
        // commit writes synchronously, and its result is not checked.
        editor.commit();
    }

    /**
     * 指定されたプリファレンスの内容をフィールドにセット。<br>
     * 同じ型のフィールドにセットされる。<br>
     * アノテーション{@link PrefIgnore}の指定されたフィールドは対象外。
     */
    public void load() {
        Field[] fields = getClass().getDeclaredFields();
        for(Field field: fields) {

            // 無視する場合
            if(isIgnore(field)) {
                continue;
            }

            // （メンバ変数にアクセスしたいのでこれ必須）
            field.setAccessible(true);

            String key = getKey(field);
            // プリファレンスに存在しない場合は何もしない
            if(!pref.contains(key)) {
                // A missing key leaves the field at its current value, such as its initializer.
                continue;
            }

            // 型に応じてセット
            ColumnType type = ColumnType.getColumnType(field.getType());
            try {
                switch(type) {
                // If the stored value has a different type, the SharedPreferences getters throw
                // ClassCastException, and nothing here catches it.
                case Integer:
                    // An Integer is unboxed when set into an int field; the default is never used,
                    // because contains was checked above.
                    field.set(this, pref.getInt(key, DEFAULT_INT));
                    break;
                case Long:
                    field.set(this, pref.getLong(key, DEFAULT_LONG));
                    break;
                case Float:
                    field.set(this, pref.getFloat(key, DEFAULT_FLOAT));
                    break;
                case Boolean:
                    field.set(this, pref.getBoolean(key, DEFAULT_BOOLEAN));
                    break;
                case String:
                    field.set(this, pref.getString(key, DEFAULT_STRING));
                    break;
                // Fields of any other type are left unchanged.
                default:
                    // TODO List
                    break;
                }
            } catch (IllegalAccessException e) {
                // メンバ変数にアクセスできないことはないので例外でる
                L.e(e);
                // Access failures become unchecked, so callers of load see no checked exception.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * フィールドの値をプリファレンスに保存。
     * {@link ColumnType}の対象の型のみ保存される。<br>
     * ※ List形式は未サポート。<br>
     * アノテーション{@link PrefIgnore}の指定されたフィールドは対象外。
     */
    public void save() {
        Field[] fields = getClass().getDeclaredFields();

        SharedPreferences.Editor editor = pref.edit();
        for(Field field: fields) {

            // 無視する場合
            if(isIgnore(field)) {
                continue;
            }
            // （メンバ変数にアクセスしたいのでこれ必須）
            field.setAccessible(true);

            String key = getKey(field);
            Object value;
            // 値を取得
            try {
                // Primitive fields come back boxed, so value can be null only for reference-typed
                // fields.
                value = field.get(this);
            } catch (IllegalAccessException e) {
                // メンバ変数にアクセスできないことはないので例外でる
                L.e(e);
                throw new RuntimeException(e);
            }

            // 値が無い場合は何もしない
            if(value == null) {
                // A null field is not written, so a previously saved value under that key is kept
                // rather than removed.
                continue;
            }

            // 型に応じてセット
            ColumnType type = ColumnType.getColumnType(field.getType());
            switch(type) {
            case Integer:
                // The cast matches the box type of the field, which ColumnType chose from the same
                // declared type.
                editor.putInt(key, (Integer)value);
                break;
            case Long:
                editor.putLong(key, (Long)value);
                break;
            case Float:
                editor.putFloat(key, (Float)value);
                break;
            case Boolean:
                editor.putBoolean(key, (Boolean)value);
                break;
            case String:
                editor.putString(key, (String)value);
                break;
            default:
                // TODO 対応してない型は考慮しない
                break;
            }
        }
        editor.commit();
    }


    /**
     * These defaults only fill the required argument of the getters in load; contains is checked
     * first, so they do not decide the result.
     */
    private static final int DEFAULT_INT = 0;
    private static final long DEFAULT_LONG = 0;
    private static final float DEFAULT_FLOAT = 0f;
    private static final boolean DEFAULT_BOOLEAN = false;
    private static final String DEFAULT_STRING = "";
}
