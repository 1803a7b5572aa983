/*
 * Downloads the request's URL with a plain GET into the file given by the request's directory and
 * file name, keeping expected and received byte counts in volatile fields that other threads can
 * read. doInBackground streams the body in 8 KB chunks and records an ErrorStatus on failure;
 * onPostExecute deletes a partial file and tells the task listener, then the request's listener,
 * while onCancelled deletes the file and tells only the task listener. Start it through execute(),
 * which uses the shared thread pool so tasks run in parallel.
 */
package com.galratix.asdk.core.anystore.download;

import android.content.Context;
import android.os.AsyncTask;

import com.galratix.android.lib.coresdk.utility.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ダウンロード要求のURLを、要求のディレクトリとファイル名に保存するタスク
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

    /** 読み書きの単位 8KB */
    private static final int BUFFER_SIZE = 8 * 1024;

    /** Context */
    private final Context context;
    /** ダウンロード要求 */
    private final DownloadRequest request;
    /** タスクのID */
    private final int id;
    /** タスクの状態を通知するリスナー */
    private final DownloadTaskListener listener;

    /** エラー種別 */
    private volatile ErrorStatus errorStatus = ErrorStatus.NONE;
    /** ダウンロードするファイルのサイズ(byte)。不明の場合は -1 */
    private volatile long downloadFileSize;
    /** ダウンロード済みのサイズ(byte) */
    private volatile long downloadedSize;

    /**
     * @param context  Context
     * @param request  ダウンロード要求（タスクのIDがセットされる）
     * @param id       タスクのID
     * @param listener リスナー
     */
    public DownloadTask(Context context, DownloadRequest request, int id, DownloadTaskListener listener) {
        this.context = context;
        this.request = request;
        this.id = id;
        this.listener = listener;
        // The ID is also written into the request, so the request carries the ID of the task that
        // owns it.
        request.setId(id);
    }

    /**
     * タスクを実行する。DownloadClient の同時ダウンロード数まで並行して動くよう、
     * 直列の既定の Executor ではなくスレッドプールで実行する。
     */
    public void execute() {
        // A call with no arguments binds to this overload rather than the inherited varargs
        // execute, since Java prefers a non-varargs match.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute(this);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it is recorded as
            // CONNECT.
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            // Only 2xx passes; a 404 or 304, for instance, ends the task as CONNECT before the
            // output file is opened.
            if (status < 200 || status >= 300) {
                errorStatus = ErrorStatus.CONNECT;
                return false;
            }
            // getContentLength gives -1 when the length is unknown or exceeds Integer.MAX_VALUE,
            // so such files report -1.
            downloadFileSize = connection.getContentLength();
            in = connection.getInputStream();

            out = openFile();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // isCancelled is checked before every read, so a cancel stops the loop once the
            // current read returns; each read fills at most 8192 bytes, e.g. a 20000-byte body
            // could arrive as 8192, 8192 and 3616.
            while (!isCancelled() && (len = in.read(buffer)) != -1) {
                write(out, buffer, len);
                // Only this background thread writes the volatile, so += needs no lock, and
                // readers on other threads see each new total.
                downloadedSize += len;
            }
            // Closing inside the try lets a failed close surface as STORAGE; out is then cleared
            // so the finally block does not close it again.
            closeFile(out);
            out = null;
            // A cancel during the loop gives false, and AsyncTask then calls onCancelled instead
            // of onPostExecute.
            return !isCancelled();
        } catch (StorageException e) {
            // ファイルの書き込みに失敗
            errorStatus = ErrorStatus.STORAGE;
            return false;
        } catch (IOException e) {
            // 接続・受信に失敗
            errorStatus = ErrorStatus.CONNECT;
            return false;
        } catch (Exception e) {
            // Any other failure, such as a ClassCastException from a URL whose connection is not
            // HTTP, is recorded as SYSTEM.
            errorStatus = ErrorStatus.SYSTEM;
            return false;
        } finally {
            // Runs on every path; safetyClose skips nulls and ignores close errors, so cleanup
            // leaves the returned result as it is.
            ResourceUtil.safetyClose(out);
            ResourceUtil.safetyClose(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        boolean isSuccess = Boolean.TRUE.equals(result);
        // When no file was written, e.g. after a non-2xx status, delete just returns false.
        if (!isSuccess) {
            // 途中までのファイルを削除
            getFile().delete();
        }
        listener.onPostExecute(this, isSuccess);

        DownloadRequest.DownloadRequestListener requestListener = request.getListener();
        if (requestListener != null) {
            if (isSuccess) {
                requestListener.downloadSuccess(request);
            } else {
                requestListener.downloadFailed(request);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // 途中までのファイルを削除
        getFile().delete();
        // AsyncTask calls this instead of onPostExecute once cancel was requested, even if the
        // loop had already finished.
        listener.onCancelled(this);
    }

    /**
     * @return 保存先のファイル
     */
    private File getFile() {
        // Rebuilt from the request on each call, so writing and both deletes target one path while
        // the request's fields stay unchanged.
        return new File(request.getDownloadDirPath(), request.getFileName());
    }

    /**
     * Wrapping file errors in StorageException lets doInBackground record them as STORAGE apart
     * from network IOExceptions, which become CONNECT.
     */
    private OutputStream openFile() throws StorageException {
        File file = getFile();
        file.getParentFile().mkdirs();
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    private static void write(OutputStream out, byte[] buffer, int len) throws StorageException {
        try {
            out.write(buffer, 0, len);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    private static void closeFile(OutputStream out) throws StorageException {
        try {
            out.close();
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    /**
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return ダウンロード要求
     */
    public DownloadRequest getRequest() {
        return request;
    }

    /**
     * @return タスクのID
     */
    public int getId() {
        return id;
    }

    /**
     * @return エラー種別
     */
    public ErrorStatus getErrorStatus() {
        return errorStatus;
    }

    /**
     * @return ダウンロードするファイルのサイズ(byte)。不明の場合は -1
     */
    public long getDownloadFileSize() {
        // Zero until doInBackground has read the response headers, since the field starts at its
        // default.
        return downloadFileSize;
    }

    /**
     * @return ダウンロード済みのサイズ(byte)
     */
    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * エラー種別
     */
    public enum ErrorStatus {
        /** エラーなし */
        NONE,
        /** ファイルの書き込みエラー */
        STORAGE,
        /** 通信エラー */
        CONNECT,
        /** その他のエラー */
        SYSTEM
    }

    /**
     * タスクの状態を通知するリスナー
     */
    public interface DownloadTaskListener {
        /**
         * ダウンロード開始前
         *
         * @param task タスク
         */
        void onPreExecute(DownloadTask task);

        /**
         * ダウンロードが中断された
         *
         * @param task タスク
         */
        void onCancelled(DownloadTask task);

        /**
         * ダウンロードが終了した
         *
         * @param task      タスク
         * @param isSuccess 成功した場合は true
         */
        void onPostExecute(DownloadTask task, Boolean isSuccess);
    }

    /**
     * ファイルの書き込みエラー
     */
    private static final class StorageException extends Exception {
        private static final long serialVersionUID = 1L;

        StorageException(IOException cause) {
            super(cause);
        }
    }
}
