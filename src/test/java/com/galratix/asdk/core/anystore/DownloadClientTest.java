/*
 * Exercises DownloadClient by adding DownloadRequests for files under the test server's /files
 * path. The tests check the ids returned, progress bars, toasts, saved files, task counts and
 * listener outcomes. Each request built by request() reports success or failure into the outcomes
 * list, which the tests poll to know a download has ended. A DownloadObserver on the download
 * directory ties a request id to a ProgressBar for the progress checks, and it must be started
 * before files are added to it and stopped when the test is done.
 */
package com.galratix.asdk.core.anystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.galratix.asdk.R;
import com.galratix.asdk.core.anystore.download.DownloadClient;
import com.galratix.asdk.core.anystore.download.DownloadObserver;
import com.galratix.asdk.core.anystore.download.DownloadRequest;
import com.galratix.asdk.core.anystore.util.ApplicationNetGameUtil;
import com.galratix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The download manager: DownloadClient running DownloadTasks, watched by a DownloadObserver. */
public class DownloadClientTest extends SdkTestCase {

    /** The outcomes the requests reported, as "success:file" or "failed:file". */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Each call goes through getInstance, and the tests rely on it returning the client that holds
     * the earlier tasks, as getTaskCount and the find methods show.
     */
    private DownloadClient client() {
        return DownloadClient.getInstance(app);
    }

    /**
     * The directory every request saves into, which the observer watches and the file checks read.
     */
    private String dir() {
        return ApplicationNetGameUtil.getDownloadBaseDir(app);
    }

    /**
     * served is the file's name on the server and fileName the name it is saved under; contentId
     * groups requests for findDownloadTasksFromContentId.
     */
    private DownloadRequest request(String served, String fileName, String contentId) {
        DownloadRequest request = new DownloadRequest();
        request.setUrl(server.baseUrl() + "/files/" + served);
        request.setDownloadDirPath(dir());
        request.setFileName(fileName);
        request.setContentId(contentId);
        // The title is the name the start, completion, cancel and failure toasts show.
        request.setTitle("Sample");
        request.setListener(new DownloadRequest.DownloadRequestListener() {
            public void downloadFailed(DownloadRequest r) { outcomes.add("failed:" + r.getFileName()); }
            public void downloadSuccess(DownloadRequest r) { outcomes.add("success:" + r.getFileName()); }
        });
        return request;
    }

    @Test
    public void aDownloadIsSavedToItsFileWithItsProgressAndToasts() {
        // Created first so the observer has an existing directory to watch.
        new File(dir()).mkdirs();
        DownloadObserver observer = new DownloadObserver(app, dir(), "c1");
        observer.startWatching();
        ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);

        // The first request accepted in the test gets id 1, which addMonitorFile uses to tie the
        // bar to that download.
        int id = client().addDownloadRequest(request("sample_game.apk", "game.apk", "c1"));
        observer.addMonitorFile(id, bar);
        assertEquals(1, id);
        assertTrue(ShadowToast.showedToast("Sampleのダウンロードを開始しました。"));

        await(() -> !outcomes.isEmpty());
        assertEquals("success:game.apk", outcomes.get(0));
        assertEquals(262272, new File(dir(), "game.apk").length());
        assertEquals("Sampleのダウンロードが完了しました。", ShadowToast.getTextOfLatestToast());
        // The task count is back at 0 once success is reported, so a finished task leaves the
        // client.
        assertEquals(0, client().getTaskCount());
        assertTrue(bar.getProgress() > 0);
        assertEquals(256, bar.getMax());

        // A second download's bar moves although the first one's went further.
        ProgressBar second = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        observer.addMonitorFile(client().addDownloadRequest(request("sample_game.apk", "again.apk", "c1")), second);
        await(() -> outcomes.size() == 2);
        // Stopped only after both downloads end, so the second bar is updated while the observer
        // still watches.
        observer.stopWatching();
        assertTrue(second.getProgress() > 0);
    }

    @Test
    public void threeRunAtOnceAndEachIsFoundAndCancelledById() {
        DownloadRequest first = request("sample_game.apk", "a.apk", "c1");
        DownloadRequest second = request("sample_latest.apk", "b.apk", "c1");
        assertEquals(1, client().addDownloadRequest(first));
        assertEquals(2, client().addDownloadRequest(second));
        assertEquals(3, client().addDownloadRequest(request("sample_game.apk", "c.apk", "c2")));

        assertEquals(0, client().addDownloadRequest(request("sample_latest.apk", "d.apk", "c3")));
        assertEquals(app.getString(R.string.download_limit_over), ShadowToast.getTextOfLatestToast());
        assertEquals(3, client().getTaskCount());

        assertSame(second, client().findDownloadTaskFromId(2).getRequest());
        assertSame(second, client().findDownloadTaskFromUrl(second.getUrl()).getRequest());
        assertSame(first, client().findDownloadTaskFromFileName("a.apk").getRequest());
        assertEquals(2, client().findDownloadTasksFromContentId("c1").size());
        // Id 4 was never given out, since the rejected request got 0.
        assertNull(client().findDownloadTaskFromId(4));

        // Cancelling every id must leave no task, no listener outcome and no partial file, with
        // the cancel toast as the only trace.
        for (int id = 1; id <= 3; id++) {
            client().cancel(id);
        }
        await(() -> client().getTaskCount() == 0);
        assertTrue(ShadowToast.showedToast("Sampleのダウンロードを中止しました。"));
        assertTrue(outcomes.isEmpty());
        for (String name : new String[] {"a.apk", "b.apk", "c.apk"}) {
            assertFalse(name, new File(dir(), name).exists());
        }
    }

    /**
     * The server answers missing.apk with an error, so the download ends in downloadFailed. The
     * failure toast is shown and then the network error toast, which is the latest.
     */
    @Test
    public void aServerErrorEndsWithTheFailureAndNetworkToasts() {
        client().addDownloadRequest(request("missing.apk", "missing.apk", "c1"));

        await(() -> !outcomes.isEmpty());
        assertEquals("failed:missing.apk", outcomes.get(0));
        assertTrue(ShadowToast.showedToast("Sampleのダウンロードに失敗しました。"));
        assertEquals(app.getString(R.string.error_network_message), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir(), "missing.apk").exists());
        assertEquals(0, client().getTaskCount());
    }
}
