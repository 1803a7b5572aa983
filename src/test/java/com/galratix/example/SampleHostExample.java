/*
 * Walks a sample host game through the SDK's portal authentication and app-update screens under
 * Robolectric, printing each step instead of asserting. run sets the app id and adult flag, then
 * installs two sample packages at version code 108. authenticate links game, portal and login
 * screens by hand: it builds each activity from the intent the previous one started and fires the
 * login redirect through the WebView client. It then feeds the login result back to the portal and
 * prints what the portal returns. showUpdateScreen hosts UpdateAppFragment and waits until the
 * fragment shows the app name or closes. If the update button is visible it clicks it and waits
 * for a view intent or for the progress box to hide.
 */
package com.galratix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galratix.asdk.R;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.anystore.auth.activity.DmmGameAuthenticationActivity;
import com.galratix.asdk.core.anystore.auth.activity.LoginActivity;
import com.galratix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The README's start: a sample host game does its part with the SDK's screens, in Robolectric,
 * against the stand-in server. Not run by the test command (its name matches no test pattern).
 *
 *   -Dcode=...   the code the login page hands back on the redirect (stubs/server/data/accounts.properties)
 *   -DappId=...  the app whose update screen is shown (stubs/server/data/apps.json)
 */
public class SampleHostExample extends SdkTestCase {

    /**
     * Request code the game passes when starting the portal; nothing here checks it afterwards.
     */
    private static final int REQUEST_PORTAL = 1;

    private static void print(String line) {
        System.out.println("[sample host] " + line);
    }

    @Test
    public void run() {
        // The code and app id come from the -Dcode and -DappId system properties, with code-alice
        // and sample_game as defaults.
        String code = System.getProperty("code", "code-alice");
        String appId = System.getProperty("appId", "sample_game");
        print("stand-in server at " + server.baseUrl());

        // The host game's part at its start: its app id and adult flag. The device has both
        // sample games installed at version code 108.
        DmmSdk.getSettings().setAppId(appId);
        DmmSdk.getSettings().setAdult(false);
        installAt108("com.galratix.sample.game");
        installAt108("com.galratix.sample.latest");

        authenticate(code);
        showUpdateScreen(appId);
    }

    private void authenticate(String code) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started activity instead of launching it, so the portal is built
        // from the recorded intent.
        game.startActivityForResult(new Intent(game, DmmGameAuthenticationActivity.class), REQUEST_PORTAL);
        Intent portalIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        ActivityController<DmmGameAuthenticationActivity> portal =
                Robolectric.buildActivity(DmmGameAuthenticationActivity.class, portalIntent).setup();

        // During its setup the portal already started the login screen for a result; that intent
        // drives LoginActivity.
        Intent loginIntent = shadowOf(portal.get()).getNextStartedActivityForResult().intent;
        print("portal screen asked for " + loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        WebView page = login.findViewById(R.id.loginWebView);
        print("login page: " + shadowOf(page).getLastLoadedUrl());

        String redirect = "samplegame://auth/callback?code=" + code;
        print("login page redirects to " + redirect);
        // Handing the redirect to the client, as the WebView would, starts the token exchange for
        // the given code.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        await(login::isFinishing);
        int loginResult = shadowOf(login).getResultCode();
        print("login: " + (loginResult == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
                + ", toast: " + ShadowToast.getTextOfLatestToast());

        // Receiving the result may finish the portal at once, as a cancelled login does; otherwise
        // a pause and resume is driven before waiting for it to finish.
        shadowOf(portal.get()).receiveResult(loginIntent, loginResult, shadowOf(login).getResultIntent());
        if (!portal.get().isFinishing()) {
            portal.pause().resume();
        }
        await(() -> portal.get().isFinishing());
        Intent data = shadowOf(portal.get()).getResultIntent();
        int result = shadowOf(portal.get()).getResultCode();
        print("portal authentication: " + (result == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        // On RESULT_OK the portal's data holds the two ids, otherwise only its error message.
        if (result == Activity.RESULT_OK) {
            print("  exploitIdFromPortalApp = " + data.getStringExtra("exploitIdFromPortalApp"));
            print("  secureIdFromPortalApp  = " + data.getStringExtra("secureIdFromPortalApp"));
        } else {
            print("  loginErrorMessageFromPortalApp = " + data.getStringExtra("loginErrorMessageFromPortalApp"));
        }
    }

    private void showUpdateScreen(String appId) {
        FragmentActivity host = hostUpdateScreen().get();

        TextView title = host.findViewById(R.id.fragm_app_name);
        // The fragment either fills in the app name or closes its host, for example after an error
        // with a toast, so the wait ends on either.
        await(() -> host.isFinishing() || title.getText().length() > 0);
        if (host.isFinishing()) {
            print("update screen for " + appId + ": closed, toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        print("update screen for " + appId + ":");
        // Prints the four detail fields by their resource entry names.
        for (int id : new int[] {R.id.fragm_app_name, R.id.fragm_update_version, R.id.fragm_update_date,
                R.id.fragm_update_filesize}) {
            print("  " + host.getResources().getResourceEntryName(id) + " = " + ((TextView) host.findViewById(id)).getText());
        }
        View update = host.findViewById(R.id.fragm_detail_bt_exec);
        // A hidden update button means no update is offered, and the no-update text says why.
        if (update.getVisibility() != View.VISIBLE) {
            print("  no update offered: " + ((TextView) host.findViewById(R.id.fragm_detail_bt_noupdate)).getText());
            return;
        }
        print("  update offered; tapping " + ((TextView) update).getText());
        update.performClick();
        // A one-element array lets the lambda store the intent, since locals it captures must be
        // effectively final.
        Intent[] install = new Intent[1];
        await(() -> {
            // Each poll takes the next activity the application started and keeps it only if it is
            // a VIEW intent; the wait also ends when the progress box hides without one, which
            // counts as a failed download.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install[0] = started;
            }
            return install[0] != null || host.findViewById(R.id.frgm_detail_progressbox).getVisibility() != View.VISIBLE;
        });
        if (install[0] == null) {
            print("  download failed, toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // The path of the intent's data URI is the downloaded file's path, so its length gives the
        // downloaded size.
        File apk = new File(install[0].getData().getPath());
        print("  downloaded " + apk + " (" + apk.length() + " bytes)");
        print("  install intent: " + install[0].getAction() + " " + install[0].getData() + " " + install[0].getType());
    }
}
