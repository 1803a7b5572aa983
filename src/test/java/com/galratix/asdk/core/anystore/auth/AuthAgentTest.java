/*
 * Tests how AuthAgent checks and refreshes the login, publishes session ids, logs out and derives
 * the user hash, and how AuthBridge turns error codes into messages, all under Robolectric against
 * the local server that the base class starts. Most tests first log in through
 * AuthBridge.tokenPublish with a code such as code-alice. They then rewrite the stored token's
 * expiry or refresh token with storeToken to force one path. Asynchronous calls report into a
 * Result, whose value stays empty until a callback runs, so awaitEnd can poll for it. Server
 * request counts taken before and after a call show how many requests that call made.
 */
package com.galratix.asdk.core.anystore.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.volley.Cache;
import com.galratix.android.lib.auth.Auth;
import com.galratix.android.lib.auth.util.SessionUtils;
import com.galratix.asdk.R;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.core.anystore.auth.activity.LoginActivity;
import com.galratix.asdk.core.anystore.util.DataUtil;
import com.galratix.asdk.core.store.DmmRequestHolder;
import com.galratix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** AuthAgent (login check, session, logout, user hash) and AuthBridge's error messages. */
public class AuthAgentTest extends SdkTestCase {

    /**
     * Endpoint path whose request count on the server shows how many token requests a call made.
     */
    private static final String TOKEN_PATH = "/openapi/connect/token";
    /**
     * Endpoint path counted to see how many session-id publishes reached the server.
     */
    private static final String SESSION_PATH = "/openapi/connect/issue_session_id";

    /** Records how a call ended: "", "success" or "failure". */
    static class Result extends AuthAgent.CallBack {
        /**
         * An empty value means no callback has run yet, and awaitEnd polls on exactly this, so
         * each callback must store a non-empty value.
         */
        String value = "";

        public void onSuccess() { value = "success"; }
        public void onFailure() { value = "failure"; }

        /**
         * Runs the main looper through SdkTestCase.await until either callback has fired, or fails
         * after 15 seconds; returns the same Result so a call can be chained into an assertion.
         */
        Result awaitEnd() {
            await(() -> !value.isEmpty());
            return this;
        }
    }

    /**
     * The base class clears AuthAgent's singleton field before each test, so every test gets a
     * fresh agent for the current application.
     */
    private AuthAgent agent() {
        return AuthAgent.getInstance(app);
    }

    /**
     * The callback only marks that tokenPublish ended, not whether it logged in, so a refused code
     * such as code-carol's later publish still passes through here.
     */
    private void login(String code) {
        AtomicBoolean done = new AtomicBoolean();
        AuthBridge.getInstance().tokenPublish(app, code, () -> done.set(true));
        await(done::get);
    }

    /**
     * Blocks until the publish reports success or failure, so the caller can read the value and
     * the ids at once.
     */
    private Result publish() {
        Result result = new Result();
        agent().publishDmmSessionId(result);
        return result.awaitEnd();
    }



    /**
     * Takes the next started-for-result intent off the activity, so a second call would read a
     * later one; checks that it opens LoginActivity with REQUEST_CODE_LOGIN.
     */
    private static IntentForResult loginStartedBy(Activity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(AuthAgent.REQUEST_CODE_LOGIN, started.requestCode);
        return started;
    }

    @Test
    public void checkLoginRefreshesOnlyATokenExpiringWithinTheHour() {
        login("code-alice");
        String before = agent().getAccessToken();
        int requests = server.requestCount(TOKEN_PATH);

        Result fresh = new Result();
        // With a fresh token the success arrives before checkLogin returns (no awaitEnd is needed)
        // and no token request is sent.
        agent().checkLogin(fresh);
        assertEquals("success", fresh.value);
        assertEquals(requests, server.requestCount(TOKEN_PATH));

        // Moving the expiry 600 seconds ahead puts it inside the hour, so checkLogin must refresh:
        // two more token requests and a different access token are expected.
        storeToken(now() + 600, null);
        Result expiring = new Result();
        agent().checkLogin(expiring);
        assertEquals("success", expiring.awaitEnd().value);
        assertEquals(requests + 2, server.requestCount(TOKEN_PATH));
        assertNotEquals(before, agent().getAccessToken());
    }

    @Test
    public void checkLoginLogsOutAndOpensTheLoginWhenTheRefreshIsRefused() {
        login("code-alice");
        // Computing the hash first lets the test see that the refused refresh clears it again.
        agent().refreshUserHash();
        // An expiry 60 seconds in the past with a refresh token the server does not know makes the
        // refresh fail.
        storeToken(now() - 60, "unknown-refresh-token");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        Result refused = new Result();
        // Given an activity, the agent can start the login screen from it after logging out.
        agent().checkLogin(refused, game);

        assertEquals("failure", refused.awaitEnd().value);
        assertFalse(agent().isLoggedIn());
        assertEquals("", agent().getUserHash());
        // Here the login screen gets is_general true, whereas the adult-flag test below expects
        // false.
        assertTrue(loginStartedBy(game).intent.getBooleanExtra("is_general", false));
    }

    @Test
    public void publishDmmSessionIdKeepsTheIdsOrToastsTheApiError() {
        login("code-alice");
        // After code-alice the published ids must be non-empty and equal to what SessionUtils
        // reads for the same application.
        assertEquals("success", publish().value);
        SessionUtils session = new SessionUtils(app);
        assertFalse(agent().getSecureId().isEmpty());
        assertEquals(session.getSecureId(), agent().getSecureId());
        assertEquals(session.getUniqueId(), agent().getUniqueId());

        // Publishing for code-carol fails with API code 210005: the toast shows the account-error
        // text followed by the code in parentheses, and both ids become empty strings.
        login("code-carol");
        assertEquals("failure", publish().value);
        assertEquals(app.getString(R.string.login_sdk_api_account_error) + " (210005)", ShadowToast.getTextOfLatestToast());
        assertEquals("", agent().getSecureId());
        assertEquals("", agent().getUniqueId());
    }

    @Test
    public void publishDmmSessionIdOpensTheLoginWhenThereIsNoToken() {
        // The adult flag is a process-wide setting; the finally block restores false so later
        // tests are not affected.
        DmmSdk.getSettings().setAdult(true);
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            Result result = new Result();
            // No login happened in this test, so there is no token and the agent opens the login
            // screen from the game activity and reports failure.
            agent().publishDmmSessionId(result, game);
            assertEquals("failure", result.awaitEnd().value);
            assertFalse(loginStartedBy(game).intent.getBooleanExtra("is_general", true));
        } finally {
            DmmSdk.getSettings().setAdult(false);
        }
    }

    @Test
    public void publishDmmSessionIdRefreshesAnExpiredTokenAndPublishesAgain() {
        login("code-alice");
        String expired = agent().getAccessToken();
        // The server rejects this access token and the stored expiry is moved into the past, so
        // publishing must refresh the token and publish a second time.
        server.expireAccessToken(expired);
        storeToken(now() - 60, null);
        int tokens = server.requestCount(TOKEN_PATH);
        int sessions = server.requestCount(SESSION_PATH);

        assertEquals("success", publish().value);
        // Two more token requests and two more session requests are expected before success, and
        // the access token must change.
        assertEquals(tokens + 2, server.requestCount(TOKEN_PATH));
        assertEquals(sessions + 2, server.requestCount(SESSION_PATH));
        assertNotEquals(expired, agent().getAccessToken());
        assertFalse(agent().getSecureId().isEmpty());
    }

    @Test
    public void logoutClearsTheLoginTheUserHashAndTheRequestCache() {
        login("code-alice");
        agent().refreshUserHash();
        // Code-alice logs in as user 10001, so the agent's hash must equal DataUtil.createUserHash
        // of that id.
        assertEquals(DataUtil.createUserHash("10001"), agent().getUserHash());
        // A hand-made cache entry for an API URL lets the test see that logout empties the request
        // queue's cache.
        Cache cache = DmmRequestHolder.newRequestQueue(app).getCache();
        Cache.Entry entry = new Cache.Entry();
        entry.data = "{}".getBytes(StandardCharsets.UTF_8);
        entry.responseHeaders = Collections.emptyMap();
        cache.put("http://127.0.0.1:18764/gamesapi/app/detail", entry);
        assertNotNull(cache.get("http://127.0.0.1:18764/gamesapi/app/detail"));

        agent().logout();

        assertFalse(agent().isLoggedIn());
        // The refresh token reads back as an empty string, not null, after logout.
        assertEquals("", Auth.getRefreshToken(app));
        assertEquals("", agent().getUserHash());
        assertNull(cache.get("http://127.0.0.1:18764/gamesapi/app/detail"));
    }

    @Test
    public void bridgeGivesTheMessageOfEachErrorGroup() {
        String other = app.getString(R.string.login_sdk_other_error);
        // Each API error group gives its own message with the code appended in parentheses; a code
        // outside every group, such as 999999, falls back to the "other" message.
        assertEquals(app.getString(R.string.login_sdk_api_auth_error) + " (210012)", AuthBridge.getApiErrorMessage(app, "210012"));
        assertEquals(app.getString(R.string.login_sdk_api_account_error) + " (210006)", AuthBridge.getApiErrorMessage(app, "210006"));
        assertEquals(app.getString(R.string.login_sdk_api_system_error) + " (210019)", AuthBridge.getApiErrorMessage(app, "210019"));
        assertEquals(other + " (999999)", AuthBridge.getApiErrorMessage(app, "999999"));

        // Numeric SDK errors map the same way: 10003 to the network message, 10004 to the generic
        // error, and 10002 to the "other" message.
        assertEquals(app.getString(R.string.login_sdk_network_error) + " (10003)", AuthBridge.getErrorMessage(app, 10003));
        assertEquals(app.getString(R.string.login_sdk_error) + " (10004)", AuthBridge.getErrorMessage(app, 10004));
        assertEquals(other + " (10002)", AuthBridge.getErrorMessage(app, 10002));
    }
}
