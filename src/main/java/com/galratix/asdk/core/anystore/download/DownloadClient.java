/*
 * Keeps one process-wide list of running DownloadTask objects, allows at most three at a time, and
 * starts, cancels and looks them up. addDownloadRequest checks the limit, then start assigns an id
 * and builds a task whose listener shows toasts and removes the task from the list when it is
 * cancelled or finishes; the task is added and executed. Every lookup walks that same list, so a
 * task can be found only from the moment it is started until its cancel or post-execute callback.
 * The Context passed to the first getInstance call is the one kept for all tasks and toasts.
 */
package com.galratix.asdk.core.anystore.download;

import android.content.Context;
import android.widget.Toast;

import com.galratix.asdk.R;
import com.galratix.asdk.core.util.DmmCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * ダウンロードを管理するクラス
 */
public final class DownloadClient {
    // **********************************************************************
    // インスタンス
    // **********************************************************************
    private static DownloadClient INSTANCE;

    // **********************************************************************
    // member
    // **********************************************************************
    /** Context */
    private final Context context;

    /** 保持しているタスク(終了したものは削除される) */
    private final List<DownloadTask> tasks;

    /**
     * 
     * @param context Context
     */
    private DownloadClient(final Context context) {
        // This context is used for every task and limit toast for the life of the singleton.
        this.context = context;
        // Tasks are appended when started and removed by identity from the listener callbacks.
        this.tasks = new LinkedList<DownloadTask>();
    }

    /**
     * 
     * @param context Context
     * @return DownloadClient
     */
    public static synchronized DownloadClient getInstance(final Context context) {
        // Only the first call creates the instance; later calls ignore their context argument.
        if (INSTANCE == null) {
            INSTANCE = new DownloadClient(context);
        }
        return INSTANCE;
    }

    /**
     * 同時にダウンロードできる最大数を決める
     * 
     * @return ダウンロード最大数
     */
    private int getMaxDownloadCount() {
        // addDownloadRequest compares this with getTaskCount, so a fourth request is refused while
        // three tasks are still held.
        return 3;
    }

    /**
     * ダウンロード要求を管理するIDの取得
     * 
     * @return 保持しているタスクの最大ID+1
     */
    private int getNewId() {
        // Ids start at 1 so that 0 can mean "not started". Example: held ids 1 and 3 give 4, and
        // an empty list gives 1. Because the id is derived from live tasks, it can be reused: with
        // ids 1 and 2, if task 2 ends, the next id is 2 again.
        int maxId = 1;
        for (final DownloadTask task : tasks) {
            if (task.getId() >= maxId) {
                maxId = task.getId() + 1;
            }
        }
        return maxId;
    }

    /**
     * ダウンロードタスクを実行する。
     * 
     * @param request ダウンロード情報
     * @return ダウンロード確認
     */
    private int start(final DownloadRequest request) {
        // すでにファイルがあり、同じURLのタスクが実行中の場合
        if (new File(request.getDownloadDirPath(), request.getFileName())
                .exists()
                && findDownloadTaskFromUrl(request.getUrl()) != null) {
            // Returns 0 only when both the target file exists and a held task has the same URL. An
            // existing file with no matching task, or a matching task whose file is not on disk
            // yet, still starts a new task.
            return 0;
        }

        final int id = getNewId();
        // The listener is what frees a slot: the task is removed from tasks in onCancelled and
        // onPostExecute, and nowhere else.
        final DownloadTask task = new DownloadTask(context, request, id,
                new DownloadTask.DownloadTaskListener() {
                    @Override
                    public void onPreExecute(DownloadTask task) {
                        // タスクの開始トーストを表示
                        String title = task.getRequest().getTitle();
                        // Toast text is the request title directly followed by a localized suffix,
                        // with no separator.
                        String text = task.getContext().getString(
                                R.string.download_start_from_browser_title);
                        Toast.makeText(task.getContext(), title + text,
                                Toast.LENGTH_LONG).show();
                    }

                    // Cancelled tasks are removed here, so cancel(id) does not need to touch the
                    // list itself.
                    @Override
                    public void onCancelled(DownloadTask task) {
                        // ダウンロードが中断された
                        String title = task.getRequest().getTitle();
                        String text = task.getContext().getString(
                                R.string.download_cancel_from_browser_title);
                        Toast.makeText(task.getContext(), title + text,
                                Toast.LENGTH_LONG).show();
                        // taskの削除
                        tasks.remove(task);
                    }

                    @Override
                    public void onPostExecute(DownloadTask task,
                            Boolean isSuccess) {
                        if (isSuccess) {
                            // ダウンロードが完了時にトーストを出す
                            String title = task.getRequest().getTitle();
                            String text = task.getContext().getString(
                                    R.string.download_end_from_browser_title);
                            Toast.makeText(task.getContext(), title + text,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // ダウンロードが失敗したときにトーストを出す
                            String title = task.getRequest().getTitle();
                            // On failure, a generic error toast is shown first, then a second
                            // toast chosen from the task's error status.
                            String text = task.getContext().getString(
                                    R.string.download_error_from_browser_title);
                            Toast.makeText(task.getContext(), title + text,
                                    Toast.LENGTH_LONG).show();
                            // エラー種別ごとのトーストを出す
                            switch (task.getErrorStatus()) {
                            case STORAGE:
                                Toast.makeText(task.getContext(),
                                        R.string.download_storage_over,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case CONNECT:
                                Toast.makeText(task.getContext(),
                                        R.string.error_network_message,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case SYSTEM:
                                Toast.makeText(task.getContext(),
                                        R.string.error_system_message,
                                        Toast.LENGTH_LONG).show();
                                break;
                            // Any other status gets only the generic failure toast.
                            default:
                                break;
                            }

                        }
                        // ダウンロードが終了した
                        tasks.remove(task);
                    }
                });
        // The task is added before execute so that onPreExecute, the lookups and the limit count
        // already include it.
        tasks.add(task);

        // execute task.
        task.execute();
        return id;
    }

    // **********************************************************************
    // method
    // **********************************************************************
    /**
     * ダウンロードリクエスト
     * 
     * @param request ダウンロード情報
     * @return ダウンロードID(0の場合は開始しなかった)
     */
    public synchronized int addDownloadRequest(final DownloadRequest request) {
        // 同時ダウンロード数を越えていないか
        if (getTaskCount() >= getMaxDownloadCount()) {
            // Refusal returns 0, the same value start uses for a duplicate, so callers cannot tell
            // the two cases apart from the result.
            Toast.makeText(context, R.string.download_limit_over,
                    Toast.LENGTH_LONG).show();
            return 0;
        }
        // Because this method is synchronized, the limit check and the add inside start happen
        // together for concurrent callers of this method.
        return start(request);
    }

    /**
     * 指定したIDのタスクをキャンセルする
     * 
     * @param id タスクのid
     */
    public void cancel(final int id) {
        // An unknown or already finished id is ignored without error.
        final DownloadTask task = findDownloadTaskFromId(id);
        if (task != null) {
            // Removal from tasks happens later, in the onCancelled callback.
            task.cancel(true);
        }
    }

    public DownloadTask findDownloadTaskFromFileName(String fileName) {
        // A null or empty name returns null without scanning.
        if (DmmCommonUtil.isEmpty(fileName)) {
            return null;
        }

        DownloadTask resultTask = null;

        for (DownloadTask task : this.tasks) {
            // The first match in start order wins, even if several tasks share the name.
            if (fileName.equals(task.getRequest().getFileName())) {
                resultTask = task;
                break;
            }
        }
        return resultTask;
    }

    /**
     * 指定したIDのタスクを取得する
     * 
     * @param id タスクのID
     * @return タスク
     */
    public DownloadTask findDownloadTaskFromId(final long id) {
        // The int id from cancel is widened to long; the first task with an equal id is returned,
        // or null.
        for (final DownloadTask task : tasks) {
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    /**
     * URLからタスクを取得する
     * 
     * @param url URL
     * @return タスク
     */
    public DownloadTask findDownloadTaskFromUrl(final String url) {
        for (final DownloadTask task : tasks) {
            // start relies on this to detect a second request for a URL that is already
            // downloading.
            if (task.getRequest().getUrl().equals(url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * contentIdからdownloadタスクを取得する
     * 
     * @param contentId コンテンツId
     * @return タスクのリスト
     */
    public List<DownloadTask> findDownloadTasksFromContentId(
            final String contentId) {
        // Always returns a new list, empty rather than null when nothing matches or the id is
        // empty.
        List<DownloadTask> taskList = new ArrayList<DownloadTask>();

        if (DmmCommonUtil.isEmpty(contentId)) {
            return taskList;
        }

        for (final DownloadTask task : tasks) {
            if (contentId.equals(task.getRequest().getContentId())) {
                taskList.add(task);
            }
        }
        return taskList;
    }

    /**
     * ダウンロード数を取得する
     * 
     * @return ダウンロード数
     */
    public int getTaskCount() {
        // Counts tasks until their callback removes them, including ones that have already been
        // cancelled but not yet called back.
        return tasks.size();
    }
}
