/*
 * Loads java.util.Properties from the app's assets. getConfig layers an optional override file
 * over a required defaults file that carries the PRE_DEFAULT prefix. getProperties returns null
 * instead of throwing when an asset cannot be read, and callers decide whether that is fatal.
 */
package com.galratix.android.lib.coresdk.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * プロパティに関するユーティリティクラス。
 */
public class PropertyUtil {

    /** ファイル名（コンフィグ） */
    public static final String FILE_NAME_CONFIG = "dmmconfig.properties";
    /** デフォルトファイル名の接頭辞 */
    public static final String PRE_DEFAULT = "default_";

    /**
     * コンストラクタ
     */
    private PropertyUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * 設定ファイル取得。デフォルトの設定値をdmmconfig.propertiesの設定値で上書き。
     * @param context
     * @return 設定ファイル
     */
    public static Properties getConfig(Context context) {
        // The defaults name is the prefix joined to the config name.
        Properties config = getProperties(context, PRE_DEFAULT + FILE_NAME_CONFIG);
        if(config == null) {
            // A missing defaults file is fatal.
            throw new RuntimeException("コンフィグファイルが見つかりません。");
        }

        // The override file is optional; when it is absent, the defaults are returned as they are.
        Properties dc = getProperties(context, FILE_NAME_CONFIG);
        if(dc != null) {
            for(Object key: dc.keySet()) {
                // Override values replace defaults with the same key. For example, defaults
                // a=1,b=2 with an override of b=3 give a=1,b=3.
                config.put(key, dc.get(key));
            }
        }
        return config;
    }

    /**
     * プロパティファイル取得。
     * @param context Context
     * @param filename ファイル名
     * @return プロパティ
     */
    public static Properties getProperties(Context context, String filename) {
        // 設定ファイル読み込み
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            Properties properties = new Properties();
            // Properties.load(InputStream) reads the stream as ISO-8859-1.
            properties.load(is);
            return properties;
        } catch (IOException e) {
            // Any read failure, including an asset that does not exist, gives null.
            L.w("プロパティファイルが読めません：" + filename, e);
            return null;
        } finally {
            // Runs on every path; is is still null if open failed.
            ResourceUtil.safetyClose(is);
        }
    }

}
