/*
 * Converts between JSON text and plain model objects by reflection, in both directions. parse
 * turns the text into a JSONObject, and getModel creates the model through its no-argument
 * constructor. getModel fills each field from the key chosen by getJsonName, using ParseUtil for
 * scalars, getList and getMap for collections, and recursion for nested models. toJsonString walks
 * the same field list through getJSONObject and getJSONArray. Because both directions share
 * getFieldList and getJsonName, skip rules and @JsonColumn renames apply to reading and writing
 * alike, and @JsonFormat and @JsonUnixTime decide how dates are read and written. The only field
 * is the constant SKIP_FIELDS, so calls share no other state.
 */
package com.galratix.android.lib.coresdk.parser;

import android.util.Pair;

import com.galratix.android.lib.coresdk.constant.ColumnType;
import com.galratix.android.lib.coresdk.parser.annotation.JsonColumn;
import com.galratix.android.lib.coresdk.parser.annotation.JsonFormat;
import com.galratix.android.lib.coresdk.parser.annotation.JsonIgnore;
import com.galratix.android.lib.coresdk.parser.annotation.JsonNull;
import com.galratix.android.lib.coresdk.parser.annotation.JsonUnixTime;
import com.galratix.android.lib.coresdk.utility.L;
import com.galratix.android.lib.coresdk.utility.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Parser.
 */
public class JsonParser {
    /**
     * スキップするフィールド一覧.
     */
    private static final String[] SKIP_FIELDS = new String[]{"serialVersionUID"};

    /**
     * フィールドのリストを取得する.
     * @param modelClass モデルクラス
     * @return フィールドのリスト
     */
    private List<Field> getFieldList(Class modelClass) {
        // Collects the instance fields of the class and each superclass up to Object, subclass
        // fields first. When a superclass declares a field with the same name, toJson writes it
        // later, so its value overwrites the subclass entry under that JSON key.
        List<Field> cols = new ArrayList<>();
        Class<?> clazzWork = modelClass;

        while (clazzWork != null) {
            Field[] fields = clazzWork.getDeclaredFields();
            for (Field f : fields) {
                // Named skips, static and transient fields and names starting with "$" are
                // neither read from nor written to JSON.
                if (isSkipField(f.getName())) {
                    continue;
                }
                // static
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // transient
                if (Modifier.isTransient(f.getModifiers())) {
                    continue;
                }
                // コード解析
                if ("$".equals(f.getName().substring(0, 1))) {
                    continue;
                }
                cols.add(f);
            }

            // Stops before Object. For an interface, or for Object itself, getSuperclass gives
            // null and the while test ends the loop.
            clazzWork = clazzWork.getSuperclass();
            if (Object.class.equals(clazzWork)) {
                break;
            }
        }

        return cols;
    }

    /**
     * Format を取得する.
     * @param field フィールド
     * @return Format
     */
    private String getFormat(Field field) {
        // Returns the SimpleDateFormat pattern from @JsonFormat, or null when it is absent.
        // Callers then fall back to toString when writing, or to the default pattern when reading.
        JsonFormat jsonFormatAnnotation = field.getAnnotation(JsonFormat.class);
        if (jsonFormatAnnotation != null) {
            return jsonFormatAnnotation.value();
        }
        return null;
    }

    /**
     * JSONArray を取得する.
     * @param list リスト
     * @param pType リストの型
     * @return JSONArray
     * @throws ParseException 解析例外
     */
    @SuppressWarnings("unchecked")
    private JSONArray getJSONArray(List list, ParameterizedType pType) throws ParseException {

        // Serializes list elements according to the list's first type argument: scalars go in
        // unchanged, and model objects go through getJSONObject. For Date or Map elements the
        // array stays empty, and other column types return null, which the caller omits unless
        // @JsonNull applies. A wildcard or type-variable argument raises an other-error.
        JSONArray jsonArray = new JSONArray();
        Type argType = pType.getActualTypeArguments()[0];
        if (argType instanceof Class<?>) {
            Class<?> argClazz = (Class<?>) argType;
            switch (ColumnType.getColumnType(argClazz)) {
                case Integer:
                case Long:
                case Double:
                case Boolean:
                case String:
                    for (Object ele : list) {
                        jsonArray.put(ele);
                    }
                    break;
                case Object:
                    for (Object ele : list) {
                        jsonArray.put(getJSONObject(ele));
                    }
                    break;
                case Date:
                case Map: // 未対応
                    break;
                default:
                    return null;
            }
        } else if (argType instanceof ParameterizedType) {
            // 多次元配列
            ParameterizedType type2 = (ParameterizedType) argType;
            // Only a raw List is accepted for inner lists. For example, List<List<Integer>>
            // recurses once with List<Integer> and yields [[1,2],[3]], while an inner Map<K,V>
            // gives null.
            if (List.class.equals(type2.getRawType())) {
                for (Object ele : list) {
                    jsonArray.put(getJSONArray((List) ele, type2));
                }
            } else {
                return null;
            }
        } else {
            throw ParseException.makeOtherError(null);
        }
        return jsonArray;
    }

    /**
     * JSONObject を取得する.
     * @param model モデル
     * @return JSONObject
     * @throws ParseException 解析例外
     */
    private JSONObject getJSONObject(Object model) throws ParseException {
        // Builds one JSON object from the model's fields. Scalars pass through as read, while
        // dates, lists and nested models are converted first. Skipped fields and null values are
        // left out unless @JsonNull asks for an explicit null.
        JSONObject json = new JSONObject();

        List<Field> fieldList = getFieldList(model.getClass());

        for (Field field : fieldList) {
            L.v("field:" + field.getName());

            // Needed to read private fields; without it, field.get below would throw
            // IllegalAccessException.
            field.setAccessible(true);

            Class<?> fieldClazz = field.getType();
            String jsonName = getJsonName(field);
            // Fields rejected here, such as @JsonIgnore fields, for which getJsonName gives null,
            // are not written.
            if (StringUtil.isEmpty(jsonName)) {
                L.v("  ignore");
                continue;
            }
            L.v("  jsonName:" + jsonName);

            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw ParseException.makeOtherError(e);
            }

            // Integer, Long, Double, Boolean and String values are written as read. Only dates,
            // lists and nested models are rewritten, and any other column type skips the field
            // entirely.
            switch (ColumnType.getColumnType(fieldClazz)) {
                case Integer:
                    L.v("  int value.");
                    break;
                case Long:
                    L.v("  long value.");
                    break;
                case Double:
                    L.v("  double value.");
                    break;
                case Boolean:
                    L.v("  boolean value.");
                    break;
                case String:
                    L.v("  string value.");
                    break;
                case Date:
                    L.v("  date value.");
                    if (value != null) {
                        // @JsonUnixTime writes whole seconds and drops the milliseconds, so 1500
                        // ms becomes 1.
                        if (isJsonUnixTime(field)) {
                            // unixTime指定
                            value = ((Date) value).getTime() / 1000;
                        } else {
                            // unixTime指定なし
                            String format = getFormat(field);
                            // Formats with the field's pattern in the default time zone and
                            // locale. Without a pattern, the text of Date.toString is written.
                            if (!StringUtil.isEmpty(format)) {
                                // format指定あり
                                SimpleDateFormat sf = new SimpleDateFormat(format);
                                value = sf.format((Date) value);
                            } else {
                                // format指定なし
                                value = value.toString();
                            }
                        }
                    }
                    break;
                // The Map is not converted and is handed to json.put as it is.
                case Map:
                    L.v("  map value.");
                    // 未対応
                    break;
                case Array:
                    L.v("  list value.");
                    if (value != null) {
                        // Only a parameterized declared type such as List<String> is converted; a
                        // raw List keeps its original object.
                        if (field.getGenericType() != null) {
                            Type genericType = field.getGenericType();
                            if (genericType instanceof ParameterizedType) {
                                ParameterizedType pType = (ParameterizedType) genericType;
                                value = getJSONArray((List) value, pType);
                            }
                        }
                    }
                    break;
                case Object:
                    L.v("  object value");
                    // Nested models recurse through getJSONObject, and a null stays null for the
                    // @JsonNull check below.
                    if (value != null) {
                        value = getJSONObject(value);
                    }
                    break;
                default:
                    continue;
            }

            // JsonNull指定が有り、値がnullの場合
            if (isJsonNull(field) && value == null) {
                value = JSONObject.NULL;
            }

            // 値を設定
            if (value != null) {
                try {
                    // JSONObject.put rejects values such as NaN or an infinite double with
                    // JSONException, which becomes an assign error naming the field.
                    json.put(jsonName, value);
                    L.v("  set " + value);
                } catch (JSONException e) {
                    throw ParseException.makeAssignError(field.getName(),
                            fieldClazz.getName(),
                            value.toString());
                }
            }
        }

        return json;
    }

    /**
     * Jsonに対応したカラム名を取得する.
     * @param field フィールド
     * @return カラム名
     */
    private String getJsonName(Field field) {
        // @JsonIgnore wins over @JsonColumn and yields null. Otherwise the JSON key is the
        // annotation's value, or else the Java field name.
        String name = null;

        JsonIgnore ignore = field.getAnnotation(JsonIgnore.class);
        if (ignore != null) {
            return name;
        }

        JsonColumn jsonAnnotation = field.getAnnotation(JsonColumn.class);
        if (jsonAnnotation != null) {
            name = jsonAnnotation.value();
        } else {
            name = field.getName();
        }
        return name;
    }

    /**
     * List を取得する.
     * @param jsonArray Json配列
     * @return List
     */
    private List<?> getList(JSONArray jsonArray) {
        // Untyped conversion used inside Map values: objects become HashMaps and arrays become
        // Lists, recursively. Other values, including JSONObject.NULL, are kept as org.json
        // returned them.
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object obj = jsonArray.opt(i);
            if (obj instanceof JSONObject) {
                list.add(getMap((JSONObject) obj));
            } else if (obj instanceof JSONArray) {
                list.add(getList((JSONArray) obj));
            } else {
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * List を取得する.
     * @param jsonArray Json配列
     * @param pType リストの型
     * @param field フィールド
     * @return List
     * @throws ParseException 解析例外
     */
    @SuppressWarnings("unchecked")
    private List getList(JSONArray jsonArray, ParameterizedType pType, Field field) throws ParseException {
        // Typed conversion for a List field, where the first type argument picks the element
        // converter. Elements are added in array order, and every element must convert to a
        // non-null value, or the whole parse fails.
        Type argType = pType.getActualTypeArguments()[0];
        List list = new ArrayList<>();

        if (argType instanceof Class<?>) {
            Class<?> argClazz = (Class<?>) argType;
            Object ele;
            switch (ColumnType.getColumnType(argClazz)) {
                case Integer:
                    for (int j = 0; j < jsonArray.length(); j++) {
                        ele = ParseUtil.parseInteger(jsonArray.opt(j));
                        if (ele != null) {
                            list.add(ele);
                        } else {
                            throw ParseException.makeParseError(Integer.class.getSimpleName(), "null", null);
                        }
                    }
                    break;
                case Long:
                    for (int j = 0; j < jsonArray.length(); j++) {
                        ele = ParseUtil.parseLong(jsonArray.opt(j));
                        if (ele != null) {
                            list.add(ele);
                        } else {
                            throw ParseException.makeParseError(Long.class.getSimpleName(), "null", null);
                        }
                    }
                    break;
                case Double:
                    for (int j = 0; j < jsonArray.length(); j++) {
                        ele = ParseUtil.parseDouble(jsonArray.opt(j));
                        if (ele != null) {
                            list.add(ele);
                        } else {
                            throw ParseException.makeParseError(Double.class.getSimpleName(), "null", null);
                        }
                    }
                    break;
                case Boolean:
                    for (int j = 0; j < jsonArray.length(); j++) {
                        ele = ParseUtil.parseBoolean(jsonArray.opt(j));
                        if (ele != null) {
                            list.add(ele);
                        } else {
                            throw ParseException.makeParseError(Boolean.class.getSimpleName(), "null", null);
                        }
                    }
                    break;
                case String:
                    for (int j = 0; j < jsonArray.length(); j++) {
                        ele = ParseUtil.parseString(jsonArray.opt(j));
                        if (ele != null) {
                            list.add(ele);
                        } else {
                            throw ParseException.makeParseError(String.class.getSimpleName(), "null", null);
                        }
                    }
                    break;
                case Date:
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Date elements use the owning field's @JsonFormat and @JsonUnixTime,
                        // because list elements have no annotations of their own.
                        ele = ParseUtil.parseDate(jsonArray.opt(j), getFormat(field), isJsonUnixTime(field));
                        if (ele != null) {
                            list.add(ele);
                        } else {
                            throw ParseException.makeParseError(Date.class.getSimpleName(), "null", null);
                        }
                    }
                    break;
                case Map:
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Each element must be a JSON object. optJSONObject gives null for
                        // anything else, such as a number, and that becomes an object error naming
                        // the field.
                        JSONObject ele2 = jsonArray.optJSONObject(j);
                        if (ele2 != null) {
                            list.add(getMap(ele2));
                        } else {
                            throw ParseException.makeObjectError(field.getName());
                        }
                    }
                    break;
                case Object:
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject ele2 = jsonArray.optJSONObject(j);
                        if (ele2 != null) {
                            // Element models are built by getModel from the type-argument class,
                            // so that class needs a no-argument constructor as well.
                            ele = getModel(ele2, argClazz);
                            if (ele != null) {
                                list.add(ele);
                            } else {
                                throw ParseException.makeObjectError(field.getName());
                            }
                        } else {
                            throw ParseException.makeObjectError(field.getName());
                        }
                    }
                    break;
                // Returning null here makes getModel store null in the field. When this call is
                // for an inner list, the null becomes an array error instead.
                case Array:
                default:
                    // 多次元配列は非サポート
                    return null;
            }
        } else if (argType instanceof ParameterizedType) {
            // 2次元配列以上
            ParameterizedType pType2 = (ParameterizedType) argType;
            // Each element must itself be a JSON array. For example, List<List<Long>> with
            // [[1],[2,3]] gives two inner lists, each from one recursive call.
            if (List.class.equals(pType2.getRawType())) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONArray subJsonArray = jsonArray.optJSONArray(j);
                    if (subJsonArray != null) {
                        // Inner lists take the field's format, and its name for error messages.
                        List ele = getList(subJsonArray, pType2, field);
                        if (ele != null) {
                            list.add(ele);
                        } else {
                            throw ParseException.makeArrayError(field.getName());
                        }
                    } else {
                        throw ParseException.makeArrayError(field.getName());
                    }
                }
            } else {
                return null; // サポート外
            }
        } else {
            throw ParseException.makeOtherError(null);
        }
        return list;
    }

    /**
     * Map を取得する.
     * @param jsonObject Jsonオブジェクト
     * @return Map
     */
    private Map<String, ?> getMap(JSONObject jsonObject) {
        // Copies every key into a HashMap, turning nested objects into Maps and arrays into Lists
        // through getList. Key order is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            if (value instanceof JSONObject) {
                map.put(key, getMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) value;
                map.put(key, getList(jsonArray));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Jsonの情報を Model形式に変換する.
     * @param jsonObject JsonObject
     * @param modelClass モデルクラス
     * @return model
     * @throws ParseException 解析例外
     */
    private <T> T getModel(JSONObject jsonObject, Class<T> modelClass) throws ParseException {
        // The instance is created before any field is read, so a constructor failure is reported
        // even for empty JSON. Each listed field is then set from its key, or set to null.
        List<Field> fieldList = getFieldList(modelClass);

        T model = newModel(modelClass);

        for (Field field : fieldList) {
            L.v("field:" + field.getName());

            field.setAccessible(true);

            String jsonName = getJsonName(field);
            if (StringUtil.isEmpty(jsonName)) {
                L.v("  ignore");
                continue;
            }
            L.v("  jsonName:" + jsonName);

            Class<?> fieldClazz = field.getType();
            Object value;
            // A missing key sets the field to null and overwrites any initializer value.
            // Primitives cannot hold null, so they raise an assign error instead. A key that is
            // present with a JSON null value goes on to the converters below.
            if (!jsonObject.has(jsonName)) {
                if (fieldClazz.isPrimitive()) {
                    throw ParseException.makeAssignError(field.getName(),
                            fieldClazz.getName(),
                            "null");
                }

                setField(field, model, null);
                L.v("  set null.");

                continue;
            }

            // Scalars go through ParseUtil, which throws on text it cannot convert, such as "abc"
            // for an int. Map and model fields need a JSON object value, and list fields need a
            // JSON array, or else an object or array error is raised.
            switch (ColumnType.getColumnType(fieldClazz)) {
                case Integer:
                    L.v("  int value.");
                    value = ParseUtil.parseInteger(jsonObject.opt(jsonName));
                    break;
                case Long:
                    L.v("  long value.");
                    value = ParseUtil.parseLong(jsonObject.opt(jsonName));
                    break;
                case Double:
                    L.v("  double value.");
                    value = ParseUtil.parseDouble(jsonObject.opt(jsonName));
                    break;
                case Boolean:
                    L.v("  boolean value.");
                    value = ParseUtil.parseBoolean(jsonObject.opt(jsonName));
                    break;
                case String:
                    L.v("  string value.");
                    value = ParseUtil.parseString(jsonObject.opt(jsonName));
                    break;
                case Date:
                    L.v("  date value.");
                    value = ParseUtil.parseDate(jsonObject.opt(jsonName), getFormat(field), isJsonUnixTime(field));
                    break;
                case Map:
                    L.v("  map value.");
                    JSONObject subJsonObject = jsonObject.optJSONObject(jsonName);
                    if (subJsonObject != null) {
                        value = getMap(subJsonObject);
                    } else {
                        throw ParseException.makeObjectError(field.getName());
                    }
                    break;
                case Array:
                    L.v("  list value.");
                    // A raw List declaration has no element type, so the field is set to null.
                    // getList may also return null for unsupported element types, and that null is
                    // stored as well.
                    if (field.getGenericType() != null) {
                        Type genericType = field.getGenericType();
                        if (genericType instanceof ParameterizedType) {
                            ParameterizedType pType = (ParameterizedType) genericType;
                            JSONArray jsonArray = jsonObject.optJSONArray(jsonName);
                            if (jsonArray != null) {
                                value = getList(jsonArray, pType, field);
                            } else {
                                throw ParseException.makeArrayError(field.getName());
                            }
                        } else {
                            // List型指定なし(サポート外)
                            value = null;
                        }
                    } else {
                        value = null;
                    }
                    break;
                case Object:
                    L.v("  object value:" + fieldClazz.getName());
                    JSONObject subJsonObject2 = jsonObject.optJSONObject(jsonName);
                    if (subJsonObject2 != null) {
                        // Recurses with the field's declared class, so a field declared as a
                        // supertype is filled as that supertype.
                        value = getModel(subJsonObject2, fieldClazz);
                    } else {
                        throw ParseException.makeObjectError(field.getName());
                    }
                    break;
                default:
                    L.v("  other value.");
                    // Other column types are skipped, leaving the value set by the constructor in
                    // place.
                    continue;
            }

            // Field.set unboxes wrapper values for primitive fields, for example an Integer into
            // an int field.
            setField(field, model, value);
            L.v("  set " + value);
        }
        return model;
    }

    /**
     * JsonNull アノテーションが付加されているか判定する.
     * @param field フィールド
     * @return Jsonでnullを出力する有無
     */
    private boolean isJsonNull(Field field) {
        JsonNull annotation = field.getAnnotation(JsonNull.class);
        if (annotation != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * UnixTime形式か判定する.
     * @param field フィールド
     * @return UnixTime形式か判定の結果
     */
    private boolean isJsonUnixTime(Field field) {
        JsonUnixTime annotation = field.getAnnotation(JsonUnixTime.class);
        if (annotation != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * スキップするフィールドか.
     * @param fieldName フィールド名
     * @return スキップするフィールドか判定の結果
     */
    private boolean isSkipField(String fieldName) {
        // Matches the name exactly, case included, against SKIP_FIELDS.
        for (String skip : SKIP_FIELDS) {
            if (skip.equals(fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 新しくモデルを生成する.
     * @param modelClass モデルクラス
     * @return モデル（未代入）
     * @throws ParseException 解析例外
     */
    private <T> T newModel(Class<T> modelClass) throws ParseException {
        T model;
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any failure,
            // including an exception thrown by that constructor, becomes a model error naming the
            // class.
            model = modelClass.newInstance();
        } catch (Exception e) {
            throw ParseException.makeModelError(modelClass.getName(), e);
        }
        return model;
    }

    /**
     * 値を設定する.
     * @param field フィールド
     * @param model モデル
     * @param value 値
     * @throws ParseException 解析例外
     */
    private void setField(Field field, Object model, Object value) throws ParseException {
        try {
            // Only IllegalAccessException is wrapped here. Other runtime errors from Field.set,
            // such as a type mismatch, pass through to parse(JSONObject).
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new ParseException(e);
        }
    }

    /**
     * jsonからオブジェクトを生成する.
     * @param json Json
     * @param modelClass モデルクラス
     * @param <T> 型
     * @return オブジェクト
     * @throws ParseException 解析例外
     */
    public <T> T parse(String json, Class<T> modelClass) throws ParseException {
        JSONObject jsonObject;
        try {
            // Text that is not a JSON object, such as a top-level array, fails here as a JSON
            // error carrying the input text.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            final ParseException exception = ParseException.makeJsonError(json, e);
            L.e(exception);
            throw exception;
        }
        return parse(jsonObject, modelClass);
    }

    /**
     * JSONオブジェクトからオブジェクトを生成する.
     * @param jsonObj JSONオブジェクト
     * @param modelClass モデルクラス
     * @param <T> 型
     * @return オブジェクト
     * @throws ParseException 解析例外
     */
    public <T> T parse(JSONObject jsonObj, Class<T> modelClass) throws ParseException {
        T model;
        try {
            L.v("--- parse start.", Pair.<String, Object>create("json", jsonObj.toString()), Pair.<String, Object>create("model", modelClass.getName()));
            // ParseExceptions pass through unchanged. Any other runtime failure during reflection
            // is wrapped as an other-error that keeps the cause.
            model = getModel(jsonObj, modelClass);
            L.v("--- parse end.");
        } catch (ParseException e) {
            L.e(e);
            throw e;
        } catch (Exception e) {
            final ParseException exception = ParseException.makeOtherError(e);
            L.e(exception);
            throw exception;
        }
        return model;
    }

    /**
     * オブジェクトをJsonに変換する.
     * @param model オブジェクト
     * @return Json文字列
     * @throws ParseException 解析例外
     */
    public String toJsonString(Object model) throws ParseException {
        L.v("--- toJson start.", Pair.<String, Object>create("model", model.getClass().getName()));
        // model must be non-null, because getClass is called before conversion. The result is
        // compact JSON text whose keys come from getJsonName.
        JSONObject json = getJSONObject(model);

        L.v("--- toJson end.");
        return json.toString();
    }
}
