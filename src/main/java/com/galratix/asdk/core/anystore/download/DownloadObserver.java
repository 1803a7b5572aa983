/*
 * Watches a directory with FileObserver and, on each MODIFY event, writes the downloaded and total
 * size in KB into the ProgressBars registered for download task ids. Callers register entries with
 * addMonitorFile; onEvent looks each entry's id up in the DownloadClient singleton, matches the
 * task's request against this observer's content id and the changed file name, and advances that
 * entry's bar. The MonitoringFile list is shared between the registration methods and onEvent. As
 * with any FileObserver, events arrive only after startWatching is called.
 */
package com.galratix.asdk.core.anystore.download;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galratix.asdk.core.anystore.util.ApplicationNetGameUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 
 * DLしたデータの容量をファイルの変更を監視することによってステータス表示する<br>
 * ファイルが変更されるとDL状況の{@link ProgressBar}を更新する
 * 
 */
public class DownloadObserver extends FileObserver {

    /**
     * コンストラクタ
     * 
     * @param context
     * @param path 監視したいファイルのディレクトリ
     * @param contentId コンテンツID
     */
    public DownloadObserver(Context context, String path, String contentId) {
        // FLAGS subscribe to several event kinds, but onEvent acts only on MODIFY.
        super(path, FLAGS);

        // コンテキスト、コンテンツIDをセット
        this.mContext = context;
        this.mContentId = contentId;

        // リストの初期化
        this.mFiles = new ArrayList<MonitoringFile>();

        // ファイルが存在するか
        File file = new File(ApplicationNetGameUtil.getDownloadBaseDir(context));
        // This checks the base download directory from ApplicationNetGameUtil, not the path given
        // to super; if it is missing, the problem is only logged and construction continues.
        if (!file.exists()) {
            Log.e(TAG, "Monitor File isn't exists!");
        }
    }

    /** TAG */
    private static final String TAG = "DMM DownloadObserver";
    /** 割る数 KB */
    protected static final BigDecimal ONE_KB = BigDecimal.valueOf(1024);
    /** 割る数 MB */
    protected static final BigDecimal ONE_MB = BigDecimal.valueOf(ONE_KB
            .longValue());
    /** 監視対象の動作のパターン */
    private static final int FLAGS = (MODIFY | CLOSE_WRITE | OPEN | MOVED_FROM | DELETE);
    /** コンテンツID */
    private String mContentId;
    /** コンテキスト */
    private Context mContext;
    /** 監視対象のファイル */
    private ArrayList<MonitoringFile> mFiles;

    /**
     * 監視対象をリストに追加
     * 
     * @param id ダウンロード対象のID
     * @param proBar ダウンロード監視用プログレスバー
     */
    public void addMonitorFile(long id, ProgressBar proBar) {
        // Registers the entry without a button.
        this.addMonitorFile(id, proBar, null);
    }

    /**
     * 監視対象をリストに追加
     * 
     * @param id ダウンロード対象のID
     * @param proBar ダウンロード監視用プログレスバー
     * @param btn ボタン
     */
    public void addMonitorFile(long id, ProgressBar proBar, Button btn) {
        MonitoringFile monitorFile = new MonitoringFile();
        monitorFile.setId(id);
        monitorFile.setProgress(proBar);
        monitorFile.setButton(btn);
        // Ids are not deduplicated; adding the same id twice yields two entries, each with its own
        // bar and progress record.
        this.mFiles.add(monitorFile);
    }

    /**
     * mContentIdを取得する
     * 
     * @return mContentId
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * mContextを取得する
     * 
     * @return mContext
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * mFilesを取得する
     * 
     * @return mFiles
     */
    public ArrayList<MonitoringFile> getMonitorFiles() {
        return mFiles;
    }

    /**
     * 引数で指定されたDownloadTaskIDを保持しているかどうかを判定する
     * 
     * @param taskId ダウンロードID
     * @return 含まれているかのフラグ
     **/
    public boolean isContained(long taskId) {
        // Linear scan that returns true on the first entry with this id.
        for (MonitoringFile monitoringFile : this.mFiles) {
            if (taskId == monitoringFile.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * ファイルが変更されたときに進捗を更新する
     */
    @Override
    public void onEvent(int event, String path) {
        // The path is the changed file's name relative to the watched directory, which is why it
        // is compared with the request's file name.
        if (path == null) {
            return;
        }

        switch (event) {
        case FileObserver.MODIFY:
            for (MonitoringFile monitoringFile : this.mFiles) {
                // The task is looked up again on every event; once a download has ended and left
                // DownloadClient's list, its entry is skipped.
                DownloadTask task = DownloadClient.getInstance(mContext)
                        .findDownloadTaskFromId(monitoringFile.getId());
                if (task == null) {
                    continue;
                }
                DownloadRequest dlReq = task.getRequest();

                // When the request has an appId, that value must equal this observer's content id;
                // otherwise the request's contentId is compared instead.
                if (null == dlReq) {
                    continue;
                } else if (null != dlReq.getAppId()) {
                    if (dlReq.getAppId().equals(this.getContentId())
                            && path.equals(dlReq.getFileName())) {
                        // Dividing by 1024 always terminates, so divide needs no rounding mode.
                        // Example: 3,500,000 of 10,485,760 bytes gives 3417.96875 KB, truncated to
                        // 3417, with a max of 10240.
                        BigDecimal max = new BigDecimal(
                                task.getDownloadFileSize());
                        BigDecimal gets = new BigDecimal(
                                task.getDownloadedSize());
                        // oldSetProgress starts at 0, so a bar is not touched until at least 1 KB
                        // has been downloaded.
                        BigDecimal progress = gets.divide(ONE_KB);
                        BigDecimal setMax = max.divide(ONE_KB);

                        // Each monitored file keeps its own oldSetProgress. A bar is updated only
                        // when its KB value is above the last value set on it.
                        int setProgress = progress.intValue();
                        // 前回より進んでいる場合のみ更新する
                        if (setProgress > monitoringFile.oldSetProgress) {
                            monitoringFile.getProgress().setProgress(setProgress);
                            monitoringFile.getProgress().setMax(setMax.intValue());
                            // Records the KB value just set, so a later event with the same or a
                            // smaller value leaves the bar unchanged.
                            monitoringFile.oldSetProgress = setProgress;
                        }
                    }
                } else {
                    // This branch repeats the same KB computation for requests without an appId.
                    if (dlReq.getContentId().equals(this.getContentId())
                            && path.equals(dlReq.getFileName())) {
                        BigDecimal max = new BigDecimal(
                                task.getDownloadFileSize());
                        BigDecimal gets = new BigDecimal(
                                task.getDownloadedSize());
                        BigDecimal progress = gets.divide(ONE_KB);
                        BigDecimal setMax = max.divide(ONE_KB);

                        int setProgress = progress.intValue();
                        // 前回より進んでいる場合のみ更新する
                        if (setProgress > monitoringFile.oldSetProgress) {
                            monitoringFile.getProgress().setProgress(setProgress);
                            monitoringFile.getProgress().setMax(setMax.intValue());
                            monitoringFile.oldSetProgress = setProgress;
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * リストから全てのモニタリングファイルをクリアする
     */
    public void removeAllMonitorFile() {
        // After clearing, MODIFY events update no bars until entries are added again.
        this.mFiles.clear();
    }

    /**
     * 指定したIDの監視対象をリストから削除する
     * 
     * @param id ダウンロード対象のID
     */
    public void removeMonitorFile(long id) {
        // Only the first entry with this id is removed; if none matches, removing null leaves the
        // list unchanged because addMonitorFile never adds null.
        MonitoringFile selectedFile = null;
        for (MonitoringFile monitoringFile : this.mFiles) {
            if (monitoringFile.getId() == id) {
                selectedFile = monitoringFile;
                break;
            }
        }
        // 消す処理
        this.mFiles.remove(selectedFile);
    }

    /**
     * 監視対象のファイル管理用の内部クラス
     */
    public class MonitoringFile {
        /** ボタン */
        private Button button;
        /** ID(downloadする対象のID) */
        private long id;
        /** ダウンロードProgressBar */
        private ProgressBar progress;
        /**
         * 前回設定した進捗値<br>
         * これより大きい値のときだけProgressBarを更新する
         */
        private int oldSetProgress;

        /**
         * buttonを取得する
         * 
         * @return button
         */
        public Button getButton() {
            return button;
        }

        /**
         * idを取得する
         * 
         * @return id
         */
        public long getId() {
            return id;
        }

        /**
         * progressを取得する
         * 
         * @return progress
         */
        public ProgressBar getProgress() {
            return progress;
        }

        /**
         * buttonをセットする
         * 
         * @param button button
         */
        public void setButton(Button button) {
            this.button = button;
        }

        /**
         * idをセットする
         * 
         * @param id id
         */
        public void setId(long id) {
            this.id = id;
        }

        /**
         * progressをセットする
         * 
         * @param progress progress
         */
        public void setProgress(ProgressBar progress) {
            this.progress = progress;
        }
    }
}
