/*
 * Opens the app update screen in a hosted FragmentActivity after installing a package at version
 * code 108, with the app id in DmmSdk settings choosing which detail the test server returns.
 * Tests wait for a view to reach a state, then check the detail fields and the download started by
 * the update button, with its progress bar and install intent. Other tests cover the cancel
 * button, the failure toast and finish, and answers that arrive after the screen is destroyed. The
 * download goes through DownloadClient, so its task count and the saved APK are checked there.
 */
package com.galratix.asdk.core.anystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.galratix.asdk.R;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.anystore.download.DownloadClient;
import com.galratix.asdk.core.anystore.util.ApplicationNetGameUtil;
import com.galratix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.TreeSet;

/** The app update screen in a game's FragmentActivity. */
public class UpdateAppFragmentTest extends SdkTestCase {

    /**
     * Set by open(); the view helpers dereference it, so they need open() to have run first.
     */
    private FragmentActivity activity;

    /** Installs the package at version code 108, then shows the screen for the app id. */
    private void open(String appId, String installedPackage) {
        installAt108(installedPackage);
        // The app id picks the detail the server answers: sample_game needs an update,
        // sample_latest does not, and no_such_app fails.
        DmmSdk.getSettings().setAppId(appId);
        DmmSdk.getSettings().setAdult(false);
        activity = hostUpdateScreen().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void theUpdateButtonDownloadsTheApkAndAsksToInstallIt() {
        open("sample_game", "com.galratix.sample.game");
        // The detail request is asynchronous, so the test waits for the update button to appear
        // before reading the fields.
        await(() -> view(R.id.fragm_detail_bt_exec).getVisibility() == View.VISIBLE);

        assertEquals("Sample Game", text(R.id.fragm_app_name));
        assertEquals("1.2.0", text(R.id.fragm_update_version));
        assertEquals("2024-06-01", text(R.id.fragm_update_date));
        assertEquals("0.25MB", text(R.id.fragm_update_filesize));
        NetworkImageView image = (NetworkImageView) view(R.id.frgm_detail_olg_package);
        assertEquals(server.baseUrl() + "/files/package.png", image.getImageURL());
        assertNotNull(image.getDrawable());

        // Clicking starts the download and shows the progress box at once.
        view(R.id.fragm_detail_bt_exec).performClick();
        assertEquals(View.VISIBLE, view(R.id.frgm_detail_progressbox).getVisibility());
        ProgressBar progress = (ProgressBar) view(R.id.frgm_detail_progress);
        TreeSet<Integer> seen = new TreeSet<>();
        Intent[] started = {null};
        // Each poll records the bar's value and checks whether an activity was started; the
        // install intent ends the wait once the download is done.
        await(() -> {
            seen.add(progress.getProgress());
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null;
        });

        // The bar moved while the file grew: some value between none and all of it was shown.
        assertTrue("progress seen: " + seen, seen.higher(0) != null && seen.higher(0) < progress.getMax());
        // The APK is saved under the app id's name in the download directory, and the install
        // intent points at that file with the APK MIME type.
        File apk = new File(ApplicationNetGameUtil.getDownloadBaseDir(app), "sample_game.apk");
        assertEquals(262272, apk.length());
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertEquals(Uri.fromFile(apk), started[0].getData());
    }

    /**
     * Version 108 installed is as new as the server's version for sample_latest, so only the
     * no-update button shows.
     */
    @Test
    public void anInstalledVersionAsNewAsTheServersShowsNoUpdate() {
        open("sample_latest", "com.galratix.sample.latest");
        await(() -> view(R.id.fragm_detail_bt_noupdate).getVisibility() == View.VISIBLE);

        assertEquals("Sample Latest", text(R.id.fragm_app_name));
        assertEquals(View.GONE, view(R.id.fragm_detail_bt_exec).getVisibility());
    }

    /**
     * Cancelling hides the progress box, restores the exec box and removes the task. It also
     * deletes the partial file and never starts the installer.
     */
    @Test
    public void theCancelButtonStopsTheDownload() {
        open("sample_game", "com.galratix.sample.game");
        await(() -> view(R.id.fragm_detail_bt_exec).getVisibility() == View.VISIBLE);
        view(R.id.fragm_detail_bt_exec).performClick();
        DownloadClient client = DownloadClient.getInstance(app);
        assertEquals(1, client.getTaskCount());

        view(R.id.frgm_detail_bt_cancel).performClick();

        assertEquals(View.GONE, view(R.id.frgm_detail_progressbox).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fragm_detail_execbox).getVisibility());
        await(() -> client.getTaskCount() == 0);
        assertTrue(ShadowToast.showedToast("Sample Gameのダウンロードを中止しました。"));
        assertFalse(new File(ApplicationNetGameUtil.getDownloadBaseDir(app), "sample_game.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * An unknown app id makes the detail request fail, so the screen shows the system error toast
     * and finishes its activity.
     */
    @Test
    public void aFailedDetailRequestToastsAndFinishes() {
        open("no_such_app", "com.galratix.sample.game");
        await(() -> activity.isFinishing());

        assertEquals(activity.getString(R.string.msg_error_system), ShadowToast.getTextOfLatestToast());
    }

    /**
     * For a good and a failing app id in turn, the screen is destroyed right after it is created.
     * The test then waits until the server has seen the detail request and 300 ms more, and no
     * toast may appear for either answer.
     */
    @Test
    public void anAnswerAfterTheScreenIsGoneIsDropped() {
        installAt108("com.galratix.sample.latest");
        for (String appId : new String[] {"sample_latest", "no_such_app"}) {
            DmmSdk.getSettings().setAppId(appId);
            int requests = server.requestCount("/gamesapi/app/detail");
            // The lifecycle is run down without waiting, so the detail answer can only arrive
            // after destroy.
            hostUpdateScreen().pause().stop().destroy();
            await(() -> server.requestCount("/gamesapi/app/detail") > requests);
            long end = System.currentTimeMillis() + 300;
            await(() -> System.currentTimeMillis() > end);
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
