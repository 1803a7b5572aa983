/*
 * Tests LoginActivity and DmmGameAuthenticationActivity under Robolectric. It covers which
 * authorize page the login WebView loads, how a redirect carrying a code turns into a login, what
 * happens offline or when the code is refused, and what the portal screen returns. goTo calls the
 * WebView client's shouldOverrideUrlLoading directly, as the WebView would before loading a URL,
 * so no page is fetched. The portal tests link the screens by hand: they take the login intent the
 * portal started and run a LoginActivity with it. Then they hand its result back through
 * receiveResult and restart the portal so it acts on that result.
 */
package com.galratix.asdk.core.anystore.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.galratix.android.lib.auth.Auth;
import com.galratix.android.lib.auth.util.SessionUtils;
import com.galratix.asdk.R;
import com.galratix.asdk.core.anystore.auth.activity.AuthActivity;
import com.galratix.asdk.core.anystore.auth.activity.DmmGameAuthenticationActivity;
import com.galratix.asdk.core.anystore.auth.activity.LoginActivity;
import com.galratix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** The login screen and the portal authentication screen a game starts for a result. */
public class LoginScreensTest extends SdkTestCase {

    private static final String TOKEN_PATH = "/openapi/connect/token";
    private static final String SESSION_PATH = "/openapi/connect/issue_session_id";
    /**
     * Prefix of the redirect that the login screen's client intercepts; a test appends the code,
     * which selects an account on the local server.
     */
    private static final String REDIRECT = "samplegame://auth/callback?code=";

    private LoginActivity loginScreen(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * The IS_GENERAL extra chooses which domain's authorize page the WebView loads, as the first
     * test shows.
     */
    private LoginActivity loginScreen(boolean isGeneral) {
        return loginScreen(new Intent(app, LoginActivity.class).putExtra(AuthActivity.Extra.IS_GENERAL, isGeneral));
    }

    /**
     * Null if the activity's layout has no view with this id.
     */
    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.loginWebView);
    }

    /** Goes to the URL as the WebView does: its client is asked first. */
    private static boolean goTo(Activity activity, String url) {
        WebView view = webView(activity);
        // True means the client handled the URL itself and the WebView would not load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private static ActivityController<DmmGameAuthenticationActivity> portal() {
        return Robolectric.buildActivity(DmmGameAuthenticationActivity.class).setup();
    }

    /**
     * Checks that the portal finished with the given code and with the error text under
     * loginErrorMessageFromPortalApp.
     */
    private static void assertFinished(Activity activity, int resultCode, String errorMessage) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertEquals(errorMessage, shadowOf(activity).getResultIntent().getStringExtra("loginErrorMessageFromPortalApp"));
    }

    @Test
    public void loginScreenLoadsTheLoginPageOfItsDomain() {
        // IS_GENERAL true and false load the authorize pages of two different domains, both with
        // the same client id.
        assertEquals("https://www.galratix.com/my/-/authorize/?response_type=code&client_id=sample-game-client",
                shadowOf(webView(loginScreen(true))).getLastLoadedUrl());
        assertEquals("https://www.dmm.co.jp/my/-/authorize/?response_type=code&client_id=sample-game-client",
                shadowOf(webView(loginScreen(false))).getLastLoadedUrl());
    }

    @Test
    public void redirectWithACodeLogsInOnceAndReturnsOk() {
        LoginActivity login = loginScreen(true);
        int requests = server.requestCount(TOKEN_PATH);

        // An ordinary page URL is not intercepted (false). The redirect is intercepted each time
        // it comes (true), yet the test expects only two token requests in all for the two
        // redirects.
        assertFalse(goTo(login, "https://www.galratix.com/my/-/login/"));
        assertTrue(goTo(login, REDIRECT + "code-alice"));
        assertTrue(goTo(login, REDIRECT + "code-alice"));
        // The token exchange runs off the main thread, so the test waits for the screen to finish
        // before checking the login, the toast and RESULT_OK.
        await(login::isFinishing);

        assertEquals(requests + 2, server.requestCount(TOKEN_PATH));
        assertTrue(Auth.isLogin(app));
        assertEquals("10001", Auth.getUserId(app));
        assertFalse(AuthAgent.getInstance(app).getUserHash().isEmpty());
        assertEquals(app.getString(R.string.msg_login), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void loginScreenEndsWithTheNetworkToastWhenOfflineOrRefused() {
        String networkError = app.getString(R.string.error_network_message);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the screen finishes during setup and shows the network message;
        // the saved network info is put back for the second case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity offline = loginScreen(true);
        assertTrue(offline.isFinishing());
        assertEquals(networkError, ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Clearing the toasts makes sure the next check reads a toast from the refused login, not
        // the offline one.
        ShadowToast.reset();
        LoginActivity refused = loginScreen(true);
        assertFalse(refused.isFinishing());
        // The server refuses code-nobody; the screen still finishes with the network message,
        // stays logged out and does not return RESULT_OK.
        goTo(refused, REDIRECT + "code-nobody");
        await(refused::isFinishing);
        assertEquals(networkError, ShadowToast.getTextOfLatestToast());
        assertFalse(Auth.isLogin(app));
        assertNotEquals(Activity.RESULT_OK, shadowOf(refused).getResultCode());
    }

    @Test
    public void portalAuthenticationLogsInThenReturnsTheSessionIds() {
        ActivityController<DmmGameAuthenticationActivity> portal = portal();
        // During setup the portal starts LoginActivity for a result at once, with
        // REQUEST_CODE_LOGIN.
        IntentForResult started = shadowOf(portal.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(AuthAgent.REQUEST_CODE_LOGIN, started.requestCode);
        // Pausing and stopping the portal mirrors it going behind the login screen, so restart and
        // resume later run its result handling.
        portal.pause().stop();

        LoginActivity login = loginScreen(started.intent);
        goTo(login, REDIRECT + "code-alice");
        await(login::isFinishing);
        // Taking the count after the login leaves only the portal's own publish, so exactly one
        // session request is expected.
        int sessions = server.requestCount(SESSION_PATH);
        shadowOf(portal.get()).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        portal.restart().resume();
        await(portal.get()::isFinishing);

        assertEquals(sessions + 1, server.requestCount(SESSION_PATH));
        assertEquals(Activity.RESULT_OK, shadowOf(portal.get()).getResultCode());
        Intent result = shadowOf(portal.get()).getResultIntent();
        SessionUtils session = new SessionUtils(app);
        assertFalse(session.getSecureId().isEmpty());
        // The portal returns the unique id as exploitIdFromPortalApp and the secure id as
        // secureIdFromPortalApp, both equal to what SessionUtils holds.
        assertEquals(session.getUniqueId(), result.getStringExtra("exploitIdFromPortalApp"));
        assertEquals(session.getSecureId(), result.getStringExtra("secureIdFromPortalApp"));
    }

    @Test
    public void portalAuthenticationReportsACancelledLoginOrAFailedSession() {
        ActivityController<DmmGameAuthenticationActivity> cancelled = portal();
        IntentForResult started = shadowOf(cancelled.get()).getNextStartedActivityForResult();
        cancelled.pause().stop();
        // A cancelled login with no result data makes the portal finish with RESULT_CANCELED and
        // the error string CANCELD_LOGIN.
        shadowOf(cancelled.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        await(cancelled.get()::isFinishing);
        assertFinished(cancelled.get(), Activity.RESULT_CANCELED, "CANCELD_LOGIN");

        AtomicBoolean loggedIn = new AtomicBoolean();
        // Code-carol logs in but its session publish fails, so a new portal finishes with
        // LOGIN_FAILED without ever starting the login screen.
        AuthBridge.getInstance().tokenPublish(app, "code-carol", () -> loggedIn.set(true));
        await(loggedIn::get);
        DmmGameAuthenticationActivity failed = portal().get();
        await(failed::isFinishing);
        assertFinished(failed, Activity.RESULT_CANCELED, "LOGIN_FAILED");
        assertNull(shadowOf(failed).getNextStartedActivityForResult());
    }
}
