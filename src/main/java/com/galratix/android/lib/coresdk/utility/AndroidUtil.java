/*
 * Static helpers over Android framework services: the application label from PackageManager, the
 * connectivity state from ConnectivityManager, and the OS release string. The private constructor
 * throws, so the class is never instantiated.
 */
package com.galratix.android.lib.coresdk.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * AndroidSDKに依存したユーティリティクラス。
 * 
 */
public class AndroidUtil {


    /**
     * コンストラクタ
     */
    private AndroidUtil() {
        throw new UnsupportedOperationException();
    }


    /**
     * アプリケーションのラベルを取得。
     * @param context
     * @return アプリケーションラベル
     */
    public static String getApplicationLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        // The label comes from the app's ApplicationInfo; a null result becomes an empty string
        // instead of null.
        CharSequence cs = pm.getApplicationLabel(info);
        if (cs != null) {
            return cs.toString();
        }
        return StringUtil.EMPTY;
    }

    /**
     * オンライン判定。
     * @param context
     * @return オンラインの場合はtrue。それ以外はfalse。
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, and isConnected is false while a
        // network is still connecting.
        return ni != null && ni.isConnected();
    }


    /**
     * アプリケーションのバージョン名を取得。
     * ※未実装。
     * @return バージョン名
     */
    public static String getVersionName() {
        return "1.0.1";
    }

    /**
     * アプリケーションのバージョンコードを取得。
     * ※未実装。
     * @return バージョンコード
     */
    public static int getVersionCode() {
        return 1;
    }


    /**
     * OSのバージョンを取得。
     * @return OSのバージョン
     */
    public static String getOsVersionName() {
        // The user-visible release string, not the numeric API level.
        return Build.VERSION.RELEASE;
    }


}
