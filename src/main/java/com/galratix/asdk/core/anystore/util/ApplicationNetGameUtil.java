/*
 * Decides whether a server-described APK is newer than the installed package, and handles where
 * that APK is downloaded, its download task, removal and install. An instance wraps one
 * GameApkDetailEntity.Data and compares its version code with the one from PackageManager. The
 * static helpers place every APK at files/download/<appId>.apk. Path building, task lookup by file
 * name and deletion all rely on that same naming.
 */
package com.galratix.asdk.core.anystore.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galratix.asdk.core.anystore.download.DownloadClient;
import com.galratix.asdk.core.anystore.download.DownloadTask;
import com.galratix.asdk.core.anystore.entity.GameApkDetailEntity;
import com.galratix.asdk.core.util.DmmCommonUtil;

import java.io.File;

/**
 * アプリ（APK）の更新、ダウンロード、インストールのユーティリティ
 */
public class ApplicationNetGameUtil {

    /** ダウンロード先ディレクトリ名（アプリの files 配下） */
    private static final String DOWNLOAD_DIR = "download";
    /** APK の拡張子 */
    private static final String APK_EXTENSION = ".apk";
    /** APK の MIME タイプ */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Context context;
    /**
     * Supplies the package name and the server version code; either may be missing, and each
     * method that reads one checks for it.
     */
    private final GameApkDetailEntity.Data data;

    /**
     * @param context Context
     * @param data    アプリ詳細
     */
    public ApplicationNetGameUtil(Context context, GameApkDetailEntity.Data data) {
        this.context = context;
        this.data = data;
    }

    /**
     * サーバーのバージョンコードがインストール済みのものより新しいかを判定します。
     *
     * @return 更新があれば true（サーバーのバージョンコードが無い場合は false）
     */
    public boolean hasUpdate() {
        Integer serverVersionCode = data.getAppVersionCode();
        if (serverVersionCode == null) {
            return false;
        }
        // An uninstalled package counts as version 0, so any positive server code reports an
        // update: server 5 with nothing installed gives 5 > 0, true, while server 0 never does.
        return serverVersionCode > getInstalledVersionCode();
    }

    /**
     * @return インストール済みのバージョンコード（未インストールの場合は 0）
     */
    @SuppressWarnings("deprecation")
    private int getInstalledVersionCode() {
        String packageName = data.getPackageName();
        // With no package name there is nothing to look up, so it is treated like an uninstalled
        // package.
        if (DmmCommonUtil.isEmpty(packageName)) {
            return 0;
        }
        try {
            // versionCode is the int field deprecated in favour of getLongVersionCode, which is
            // why the warning is suppressed.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is absent, which maps to 0 like a missing
            // name.
            return 0;
        }
    }

    /**
     * @param context Context
     * @return ダウンロード先ディレクトリのパス
     */
    public static String getDownloadBaseDir(Context context) {
        // Built from getFilesDir, so the directory is in app-private storage; nothing here creates
        // it.
        return new File(context.getFilesDir(), DOWNLOAD_DIR).getPath();
    }

    /**
     * @param appId アプリID
     * @return ダウンロードファイル名
     */
    public static String getDownloadFileName(String appId) {
        // App ID 123 gives 123.apk; task lookup and deletion both depend on this pattern.
        return appId + APK_EXTENSION;
    }

    /**
     * @param context Context
     * @param appId   アプリID
     * @return ダウンロードファイルのフルパス
     */
    public static String getDownloadFullFilePath(Context context, String appId) {
        return new File(getDownloadBaseDir(context), getDownloadFileName(appId)).getPath();
    }

    /**
     * ダウンロード中のタスクのIDを取得します。
     *
     * @param context Context
     * @param appId   アプリID
     * @return アプリのファイルをダウンロード中のタスクのID（無い場合は 0）
     */
    public static int getDownloadID(Context context, String appId) {
        // The lookup key is the bare file name from getDownloadFileName, not the full path.
        DownloadTask task = DownloadClient.getInstance(context)
                .findDownloadTaskFromFileName(getDownloadFileName(appId));
        if (task == null) {
            // 0 also means "no task", so isDownloading reports false for a task whose ID is 0.
            return 0;
        }
        return task.getId();
    }

    /**
     * @param context Context
     * @param appId   アプリID
     * @return ダウンロード中であれば true
     */
    public static boolean isDownloading(Context context, String appId) {
        return getDownloadID(context, appId) != 0;
    }

    /**
     * ダウンロード先ディレクトリの APK ファイルを削除します。
     *
     * @param context Context
     */
    public static void deleteApkFile(Context context) throws Exception {
        // listFiles gives null when the directory is missing or unreadable, which ends the method
        // with nothing deleted.
        File[] files = new File(getDownloadBaseDir(context)).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Any regular file ending in .apk is removed, whatever app it belongs to;
            // subdirectories are left in place.
            if (file.isFile() && file.getName().endsWith(APK_EXTENSION)) {
                file.delete();
            }
        }
    }

    /**
     * APK ファイルを全ユーザー読み取り可能にします（インストーラーが読めるように）。
     *
     * @param file APK ファイル
     */
    public static void chmodCreateApk(File file) {
        // The second argument false grants read to everyone, not only the owner, since the files
        // directory is private to this app.
        file.setReadable(true, false);
    }

    /**
     * APK のインストールをシステムに依頼します。
     *
     * @param context  Context
     * @param fullPath APK ファイルのフルパス
     */
    public static void install(Context context, String fullPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(fullPath)), APK_MIME_TYPE);
        // NEW_TASK lets the installer start from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
