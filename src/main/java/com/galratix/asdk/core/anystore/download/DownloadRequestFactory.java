/*
 * Builds a DownloadRequest from a download URL, one app detail record and the caller's flags,
 * deriving the target directory and file name through ApplicationNetGameUtil.
 */
package com.galratix.asdk.core.anystore.download;

import android.content.Context;

import com.galratix.asdk.core.anystore.entity.GameApkDetailEntity;
import com.galratix.asdk.core.anystore.util.ApplicationNetGameUtil;

/**
 * ダウンロード要求を作成するクラス
 */
public final class DownloadRequestFactory {

    private DownloadRequestFactory() {
    }

    /**
     * アプリ詳細からダウンロード要求を作成します。
     *
     * @param context  Context
     * @param url      ダウンロード対象のURL
     * @param data     アプリ詳細
     * @param object   任意のオブジェクト
     * @param isAdult  アダルトのリクエストか
     * @param listener 処理結果を通知するリスナー
     * @param isOlg    OLGのリクエストか
     * @param isUpdExt 更新のリクエストか
     * @return ダウンロード要求
     */
    public static DownloadRequest makeDownloadRequest(Context context, String url,
            GameApkDetailEntity.Data data, Object object, boolean isAdult,
            DownloadRequest.DownloadRequestListener listener, boolean isOlg, boolean isUpdExt) {
        // data must not be null; its app ID serves as both the app ID and the content ID, and also
        // names the file.
        String appId = data.getAppId();

        DownloadRequest request = new DownloadRequest();
        request.setUrl(url);
        // The same URL is stored as both download URL and app URL.
        request.setAppUrl(url);
        request.setAppId(appId);
        request.setContentId(appId);
        request.setTitle(data.getAppTitle());
        // DownloadTask writes to and deletes exactly this directory and file name pair.
        request.setDownloadDirPath(ApplicationNetGameUtil.getDownloadBaseDir(context));
        request.setFileName(ApplicationNetGameUtil.getDownloadFileName(appId));
        request.setObject(object);
        request.setAdult(isAdult);
        // DownloadTask calls this listener with downloadSuccess or downloadFailed when the
        // download ends, but not after a cancel.
        request.setListener(listener);
        request.setOlg(isOlg);
        request.setUpdExt(isUpdExt);
        return request;
    }
}
