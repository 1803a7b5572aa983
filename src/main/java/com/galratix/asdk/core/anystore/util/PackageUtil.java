/*
 * Reports whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as absent. A null or empty name is reported as not installed without any
 * lookup.
 */
package com.galratix.asdk.core.anystore.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galratix.asdk.core.util.DmmCommonUtil;

/**
 * パッケージ（インストール済みアプリ）の操作
 */
public final class PackageUtil {

    private PackageUtil() {
    }

    /**
     * パッケージがインストールされているかを判定します。
     *
     * @param context     Context
     * @param packageName パッケージ名
     * @return インストール済みであれば true
     */
    public static boolean isExistsPackage(Context context, String packageName) {
        if (DmmCommonUtil.isEmpty(packageName)) {
            return false;
        }
        try {
            // The returned info is unused; only whether the call throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
