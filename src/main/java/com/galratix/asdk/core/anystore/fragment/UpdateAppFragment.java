/*
 * Update screen for the host app: it fetches the APK detail for the app id in the SDK settings,
 * then shows title, version, date, size and package image. If ApplicationNetGameUtil reports an
 * update, it shows an update button, starts a DownloadObserver on the download directory and syncs
 * the progress UI. Otherwise it shows a no-update message. A click queues a DownloadClient request
 * whose listener installs the APK on success. The retained instance keeps appInfo, mObserver and
 * the download client across rotation, and onResume/updateView rebind the progress bar and cancel
 * button to any download still running.
 */
package com.galratix.asdk.core.anystore.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galratix.android.lib.coresdk.utility.AndroidUtil;
import com.galratix.asdk.R;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.anystore.auth.GamesAuthAgent;
import com.galratix.asdk.core.anystore.connection.GameApkDetailConnection;
import com.galratix.asdk.core.anystore.download.DownloadClient;
import com.galratix.asdk.core.anystore.download.DownloadObserver;
import com.galratix.asdk.core.anystore.download.DownloadRequest;
import com.galratix.asdk.core.anystore.download.DownloadRequestFactory;
import com.galratix.asdk.core.anystore.entity.GameApkDetailEntity;
import com.galratix.asdk.core.anystore.util.ApplicationNetGameUtil;
import com.galratix.asdk.core.anystore.util.PackageUtil;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.store.DmmRequestHolder;
import com.galratix.asdk.core.util.DmmCommonUtil;
import com.galratix.asdk.core.util.ImageCacheLoader;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppFragment extends Fragment {

    /**
     * Null until the detail response arrives; most helpers check it before use.
     */
    private GameApkDetailEntity.Data appInfo;
    /**
     * Created only in startFileObserve, which runs only on the has-update path.
     */
    private DownloadObserver mObserver;
    private DownloadClient downloadClient;
    /**
     * Rebuilt from each response; its hasUpdate() chooses between the update and no-update layouts
     * and is passed into the download request.
     */
    private ApplicationNetGameUtil appUtil;
    /**
     * Memory cache for mImageLoader, sized by getCache.
     */
    private ImageLoader.ImageCache mCache;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Context appContext;
    private static final String TAG = "DMM UpdateApp";
    /**
     * ダウンロード失敗
     */
    private static final int DOWNLOAD_FAIL_ID = 0;

    /**
     * 購入してないステータス
     */
    private static final int EXEC_ST_NOT_PURCHASE = -1;

    /**
     * ステートがAPKインストール済みの場合に利用
     */
    private static final int EXEC_ST_APK_INSTALLED = 11;

    public static UpdateAppFragment newInstance() {
        return new UpdateAppFragment();
    }

    /**
     * ライフサイクル: Activity生成後に呼び出される
     *
     * @param savedInstanceState
     *            savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity exists because the response handler looks up views through
        // getActivity().
        this.apiDetailConnect();
    }

    /**
     * ライフサイクル: 初回起動時に呼び出される
     *
     * @param savedInstanceState
     *            savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, so Toasts, downloads and file paths do not hold the activity.
        appContext = getActivity().getApplicationContext();
        // 画面回転時にFragmentを再生成しない
        setRetainInstance(true);
        // With a retained instance, onCreate and setUp are not repeated on rotation, while
        // onActivityCreated is, so the detail request is sent again.
        this.setUp();
    }

    /**
     * ライフサイクル: 画面作成時に呼び出される
     *
     * @param inflater           inflater
     *
     * @param container          container
     *
     * @param savedInstanceState savedInstanceState
     *
     * @return 作成したViewを返却
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No inflater means no view; later getView() calls then find nothing.
        if (inflater == null) {
            return null;
        }

        return inflater.inflate(R.layout.fragment_update_app, container, false);
    }

    /**
     * ライフサイクル: 破棄時に呼び出される
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mObserver != null) {
            // The download itself keeps running; only its progress monitoring is dropped.
            long dlId = this.getDownloadId();
            if (dlId != 0) {
                mObserver.removeMonitorFile(dlId);
            }
            // FileObserverを終了させる
            mObserver.stopWatching();
        }
    }

    /**
     * ライフサイクル: 画面が表示されている時で呼び出される
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the download area with any running download. On the first resume appInfo is
        // usually still null, so getDownloadId returns 0 and the area is hidden.
        this.updateView();
    }

    /**
     * ライフサイクル: 画面が表示された時で呼び出される
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 更新情報取得
     */
    private void apiDetailConnect() {
        this.requestGetUpdateInfoConnection();
    }

    /**
     * ダウンロード済みのAPKファイルを削除
     */
    private void cleanDownloadedDir() throws Exception {
        // Clears previously downloaded APK files before a new observer starts.
        ApplicationNetGameUtil.deleteApkFile(appContext);
    }

    /**
     * Contentダウンロード
     */
    private void contentDownload() {
        // Does nothing before the detail response is stored.
        if (appInfo != null) {
            this.doDownload(appInfo.getDownloadUrl());
        }
    }

    /**
     * APK削除
     */
    private void deleteApk() {
        GameApkDetailEntity.Data appInfo = this.appInfo;
        if (appInfo == null) {
            return;
        }

        if (!DmmCommonUtil.isEmpty(appInfo.getAppId())) {
            // Deletion is skipped while a download for this app is running, so a file being
            // written is not removed.
            if (this.appUtil != null && !ApplicationNetGameUtil.isDownloading(appContext, appInfo.getAppId())) {
                // 起動ステータス = APKインストール済みの場合にApk消す
                if (this.getExecBtnStatus() == EXEC_ST_APK_INSTALLED) {
                    // Reached only when the package is installed, so the downloaded APK is no
                    // longer needed.
                    String downloadedFile = ApplicationNetGameUtil.getDownloadFullFilePath(appContext, appInfo.getAppId());
                    File file = new File(downloadedFile);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                        Log.d("DMM", "FILE DELETE");
                    }
                }
            }
        }
    }

    /**
     * Contentダウンロード
     */
    private void doDownload(String downloadUrl) {
        // Checked before building a request so an offline tap shows the network error instead of a
        // failed download.
        if (!AndroidUtil.isOnline(appContext)) {
            this.showMsg(getString(R.string.error_network_message));
            return;
        }
        boolean isAdult = DmmSdk.getSettings().isAdult();
        // appUtil is set here because this path is reachable only after a successful response.
        DownloadRequest request = DownloadRequestFactory.makeDownloadRequest(appContext, downloadUrl, this.appInfo, null, isAdult, this.getDownloadRequestListener(), true, appUtil.hasUpdate());
        int dlId = this.downloadClient.addDownloadRequest(request);
        // 0 means the client did not queue the request.
        if (dlId == DOWNLOAD_FAIL_ID) {
            this.showMsg(this.getString(R.string.download_error_noid));
            return;
        }
        // Swap to the progress box, bind cancel to this id, then attach the layout's progress bar
        // to the observer.
        this.showDownloadArea(true);
        this.registerEventDownloadCancel(dlId);
        ProgressBar progressBar = this.getView().findViewById(R.id.frgm_detail_progress);
        this.mObserver.addMonitorFile(dlId, progressBar);
    }

    /**
     * ApplicationContextを取得
     */
    private Context getApplicationContext() {
        // Null once the fragment is detached.
        FragmentActivity act = this.getActivity();
        return (act != null) ? act.getApplicationContext() : null;
    }

    /**
     * ImageCache 取得
     *
     * @return ImageCache
     */
    private ImageLoader.ImageCache getCache() {
        // maxMemory is in bytes, so dividing by 1024 gives KB; a 268435456-byte heap gives 262144
        // KB, and 262144 / 8 = 32768 KB for the cache.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8; // use 1/8 memory
        return new ImageCacheLoader(maxSize);
    }

    /**
     * ダウンロードID取得 null チェック有（Content未取得の場合はDownload IDがnullのため）
     *
     * @return dlId
     */
    private int getDownloadId() {
        // 0 signals no known download, both when appInfo is missing and when its app id is empty.
        GameApkDetailEntity.Data appInfo = this.appInfo;
        if (appInfo == null) {
            return 0;
        }
        int dlId = 0;
        if (!DmmCommonUtil.isEmpty(appInfo.getAppId())) {
            dlId = ApplicationNetGameUtil.getDownloadID(appContext, appInfo.getAppId());
        }
        return dlId;
    }

    /**
     * Contentダウンロード用DRL
     *
     * @return DownloadRequestListener DownloadRequestListener
     */
    private DownloadRequest.DownloadRequestListener getDownloadRequestListener() {
        // Paths are fixed from appInfo when the listener is built, not when the callbacks fire.
        final String fDir = ApplicationNetGameUtil.getDownloadBaseDir(appContext);
        final String fName = ApplicationNetGameUtil.getDownloadFileName(appInfo.getAppId());
        final String fileFullPath = ApplicationNetGameUtil.getDownloadFullFilePath(appContext, appInfo.getAppId());

        return new DownloadRequest.DownloadRequestListener() {
            @Override
            public void downloadFailed(DownloadRequest r) {
                // Failure restores the update button area, stops monitoring this id and shows a
                // general error toast.
                UpdateAppFragment.this.showDownloadArea(false);
                UpdateAppFragment.this.mObserver.removeMonitorFile(r.getId());
                UpdateAppFragment.this.showMsg(UpdateAppFragment.this.getString(R.string.download_error_general));
                android.util.Log.e(TAG, "ダウンロード失敗しました");
            }

            @Override
            public void downloadSuccess(DownloadRequest r) {
                // The permission change uses the directory plus file name, while install uses the
                // full-path helper for the same app id.
                UpdateAppFragment.this.mObserver.removeMonitorFile(r.getId());
                File f = new File(fDir, fName);

                // ファイル権限を変更してからインストールする
                ApplicationNetGameUtil.chmodCreateApk(f);

                ApplicationNetGameUtil.install(UpdateAppFragment.this.appContext, fileFullPath);
            }
        };
    }

    /**
     * 起動ボタンのステータス取得
     *
     * @return ステータス
     */
    private int getExecBtnStatus() {
        // Installed means the device has appInfo's package; callers must have a non-null appInfo.
        boolean isExistsApk = PackageUtil.isExistsPackage(this.getActivity().getApplicationContext(), this.appInfo.getPackageName());
        if (isExistsApk) {
            return EXEC_ST_APK_INSTALLED;
        }
        return EXEC_ST_NOT_PURCHASE;
    }

    /**
     * 最新のAPKであるためアップデートボタンは非表示にする
     */
    private void hideExecBtnState() {
        // Used when hasUpdate() is false.
        TextView btn = this.getActivity().findViewById(R.id.fragm_detail_bt_exec);
        btn.setVisibility(View.GONE);
    }

    /**
     * ダウンロードキャンセルのイベントを設定。
     */
    private void registerEventDownloadCancel(final int id) {
        // Each call replaces the button's listener, so it always cancels the most recently bound
        // id.
        this.getActivity().findViewById(R.id.frgm_detail_bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Monitoring is removed before cancelling so the observer stops updating the bar;
                // then the update button area returns.
                UpdateAppFragment.this.mObserver.removeMonitorFile(id);
                UpdateAppFragment.this.downloadClient.cancel(id);
                UpdateAppFragment.this.showDownloadArea(false);
            }
        });
    }

    /**
     * 更新情報ネットワーク通信
     */
    private void requestGetUpdateInfoConnection() {
        // パラメータセット
        Map<String, Object> params = new HashMap<String, Object>();
        // The SDK's configured app id is the only request parameter.
        String appId = DmmSdk.getSettings().getAppId();
        params.put("app_id", appId);

        // レスポンスクラスのセット
        Class<GameApkDetailEntity> clazz = GameApkDetailEntity.class;

        // 成功時処理
        DmmListener<GameApkDetailEntity> listener = new DmmListener<GameApkDetailEntity>() {
            @Override
            public void onResponse(GameApkDetailEntity result) {
                // appUtil is built even when getData() is null; the check below stops the UI work
                // in that case.
                appInfo = result.getData();
                appUtil = new ApplicationNetGameUtil(appContext, appInfo);

                // 正常取得時一連の処理（画面から外れた後は何もしない）
                if (appInfo != null && getActivity() != null) {
                    setAppDetailView(appInfo);

                    if (appUtil.hasUpdate()) {
                        setSuccessView(appInfo);
                    } else {
                        hideExecBtnState();
                        showNoUpdateText();
                    }
                }
            }

            @Override
            public void onErrorResponse(DmmApiError error) {
                android.util.Log.w(TAG, error.getErrorMessage());
                // An API-level error shows the system-error toast and finishes the activity.
                setFailView("レスポンスエラー:");
                return;
            }
        };

        // 失敗時処理
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure ends the same way, with a different log tag.
                setFailView("通信エラー");
            }
        };

        // ネットワーク実行
        GameApkDetailConnection<GameApkDetailEntity> connection = new GameApkDetailConnection<GameApkDetailEntity>(this.getApplicationContext(), params, clazz, listener, errorListener);

        // secureConnect returns false when the request is not sent; the screen is then closed.
        if (!GamesAuthAgent.getInstance(appContext).secureConnect(connection, false, true)) {
            setFailView("パラメータ");
        }
    }

    /**
     * アプリの基本情報を表示
     */
    private void setAppDetailView(GameApkDetailEntity.Data info) {
        // The text fields are filled even when the app id is empty; only the image depends on it.
        final FragmentActivity act = this.getActivity();
        if (act == null) {
            return;
        }
        if (!DmmCommonUtil.isEmpty(info.getAppId())) {
            // パッケージ画像表示
            NetworkImageView packageImg = getActivity().findViewById(R.id.frgm_detail_olg_package);
            String url = info.getPackageSrc();
            // The loading icon serves as both placeholder and error image.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(packageImg, R.drawable.ico_loading, R.drawable.ico_loading);
            mImageLoader.get(url, imageListener);
            packageImg.setImageUrl(url, mImageLoader);
        }

        ((TextView) act.findViewById(R.id.fragm_app_name)).setText(info.getAppTitle());
        ((TextView) act.findViewById(R.id.fragm_update_version)).setText(info.getAppVersionName());
        ((TextView) act.findViewById(R.id.fragm_update_date)).setText(info.getUpdateDate());
        ((TextView) act.findViewById(R.id.fragm_update_filesize)).setText(info.getFileSize().toString() + "MB");
    }

    /**
     * アップデートボタンを表示し、押下時にダウンロードを開始する
     */
    private void setExecBtnState() {

        // The same button is made visible here that hideExecBtnState hides.
        TextView btn = this.getActivity().findViewById(R.id.fragm_detail_bt_exec);
        btn.setVisibility(View.VISIBLE);

        btn.setText(R.string.update);
        btn.setBackgroundResource(R.drawable.btn_detail_update);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts from the stored appInfo's URL.
                UpdateAppFragment.this.contentDownload();
            }
        });
    }

    /**
     * 異常時処理
     */
    private void setFailView(String code) {
        // A detached fragment cannot finish its activity, so it returns early.
        if (this.getActivity() == null) {
            return;
        }
        // null makes showMsg fall back to the generic system error text.
        this.showMsg(null);
        if (!DmmCommonUtil.isEmpty(code)) {
            android.util.Log.e(TAG, code);
        }
        // Any failure closes the whole screen.
        this.getActivity().finish();
    }

    /**
     * 正常時UIセット
     */
    private void setSuccessView(GameApkDetailEntity.Data info) {
        if (this.getActivity() == null) {
            return;
        }
        // Order matters: the observer must exist before updateView can re-monitor a running
        // download.
        setExecBtnState();
        this.startFileObserve();
        this.updateView();
    }

    /**
     * 初期設定
     */
    private void setUp() {
        // The assignment inside the argument sets appContext again from the current activity.
        this.downloadClient = DownloadClient.getInstance(this.appContext = this.getActivity().getApplicationContext());

        // ImageCache
        mCache = getCache();

        // 画像用キューインスタンス取得
        mRequestQueue = DmmRequestHolder.newRequestQueue(appContext);

        // イメージローダー
        mImageLoader = new ImageLoader(mRequestQueue, mCache);
    }

    /**
     * 通信処理によるダウンロード中エリアの表示・ダウンロードキャンセルの表示切替
     */
    private void showDownloadArea(boolean isShow) {
        // The progress box and the update-button box are never shown together.
        if (isShow) {
            this.getView().findViewById(R.id.frgm_detail_progressbox).setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.fragm_detail_execbox).setVisibility(View.GONE);
        } else {
            this.getView().findViewById(R.id.frgm_detail_progressbox).setVisibility(View.GONE);
            this.getView().findViewById(R.id.fragm_detail_execbox).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toast表示
     */
    private void showMsg(String msg) {
        // Null or empty falls back to the system error string.
        if (DmmCommonUtil.isEmpty(msg)) {
            Toast.makeText(this.appContext, this.getString(R.string.msg_error_system), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.appContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 最新バージョンの際のメッセージ表示
     */
    private void showNoUpdateText() {
        // Shown only when no update is available.
        TextView text = this.getActivity().findViewById(R.id.fragm_detail_bt_noupdate);
        text.setVisibility(View.VISIBLE);
    }

    /**
     * ファイル監視の初期設定
     */
    private void startFileObserve() {
        // 引数のパスにディレクトリが存在しない場合は作成する
        String dirPath = ApplicationNetGameUtil.getDownloadBaseDir(this.appContext);
        File f = new File(dirPath);
        if (!f.exists()) {
            // The observer watches this directory, so it must exist first.
            f.mkdirs();
        }
        try {
            // ダウンロード済みのAPKを削除する
            this.cleanDownloadedDir();
        } catch (Exception e1) {
            // A cleanup failure is only logged; observing still starts.
            e1.printStackTrace();
        }
        if (this.appInfo == null) {
            return;
        }
        if (!DmmCommonUtil.isEmpty(this.appInfo.getAppId())) {
            // 前回の監視を終了させる
            if (this.mObserver != null) {
                // Stops the previous observer so one is not left watching after replacement.
                this.mObserver.stopWatching();
            }
            this.mObserver = new DownloadObserver(this.appContext, ApplicationNetGameUtil.getDownloadBaseDir(this.appContext), this.appInfo.getAppId());
            this.mObserver.startWatching();
        }
    }

    /**
     * 画面の状態を表すViewをセット
     */
    private void updateView() {
        long downloadId = this.getDownloadId();
        // A running download for this app is found by app id even after rotation.
        if (downloadId != 0) {
            this.showDownloadArea(true);
            this.registerEventDownloadCancel(this.getDownloadId());
            // Clearing all monitors before adding drops progress bars from a previous view, so
            // only the current layout's bar is updated.
            this.mObserver.removeAllMonitorFile();
            this.mObserver.addMonitorFile(downloadId, this.getView().findViewById(R.id.frgm_detail_progress));
        } else {
            this.showDownloadArea(false);
        }
        // Runs on every sync, so a leftover APK is removed once the package is installed and no
        // download is active.
        this.deleteApk();
    }

}
