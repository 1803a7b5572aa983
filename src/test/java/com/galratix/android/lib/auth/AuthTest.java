/*
 * Drives the account library end to end against a test server: token publish and refresh, session
 * publish, logout, authorize URLs and the WebView header. Events turns each listener callback into
 * a tag in call order. publish and publishSession block until a final tag arrives, so assertions
 * run only after the asynchronous work ends. Tests that refresh, open a session or build the
 * header first publish code-alice, because those calls read the stored login. The server's request
 * counter for the token path shows whether a network call happened.
 */
package com.galratix.android.lib.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galratix.android.lib.auth.listener.SessionEventListener;
import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.preference.TokenPreference;
import com.galratix.android.lib.auth.util.HttpError;
import com.galratix.android.lib.auth.util.NetworkUtils;
import com.galratix.android.lib.auth.util.SessionUtils;
import com.galratix.android.lib.coresdk.network.openapi.constant.ErrorMessage;
import com.galratix.android.lib.coresdk.network.openapi.model.IssueSessionId;
import com.galratix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The account library: token publish, refresh, session, logout and the WebView helpers. */
public class AuthTest extends SdkTestCase {

    private static final String TOKEN_PATH = "/openapi/connect/token";

    /** Records what the library reports, in order. */
    static class Events implements TokenEventListener, SessionEventListener {
        /**
         * Tags in callback order; last returns the newest one, or an empty string before any
         * callback.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Set only by the two failure callbacks, so tests read it only after a failed or
         * failedSession tag.
         */
        HttpError error;

        public void onStartPublishToken() { seen.add("start"); }
        public void onCompleteLogin() { seen.add("complete"); }
        public void onFailedLogin(HttpError e) { error = e; seen.add("failed"); }
        public void onCancelLogin() { seen.add("cancel"); }
        public void onStartSession() { seen.add("startSession"); }
        public void onCompleteSession(IssueSessionId id) { seen.add("session"); }
        public void onFailedSession(HttpError e) { error = e; seen.add("failedSession"); }
        public void onCancelSessions() { seen.add("cancelSession"); }

        String last() {
            return seen.isEmpty() ? "" : seen.get(seen.size() - 1);
        }

        /**
         * Blocks until the newest tag is one of the given ends; a tag such as start does not
         * satisfy it. Returns itself so a test can chain last().
         */
        Events awaitLast(String... ends) {
            await(() -> Arrays.asList(ends).contains(last()));
            return this;
        }
    }

    /**
     * Publishes with the given authorization code and waits for complete, failed or cancel, so the
     * caller can assert on the outcome at once.
     */
    private Events publish(String code) {
        Events events = new Events();
        Auth.tokenPublish(app, events, code);
        return events.awaitLast("complete", "failed", "cancel");
    }


    @Test
    public void tokenPublishStoresTheExchangedTokenAndTheUser() {
        // Read before publishing so that the check below measures only this exchange, not earlier
        // tests' traffic.
        int requests = server.requestCount(TOKEN_PATH);
        Events events = publish("code-alice");

        assertEquals("complete", events.last());
        // One exchange must hit the token path exactly twice: 5 requests before gives 7 after.
        assertEquals(requests + 2, server.requestCount(TOKEN_PATH));
        assertTrue(Auth.isLogin(app));
        assertEquals("10001", Auth.getUserId(app));
        assertEquals("Bearer", Auth.getTokenType(app));
        assertEquals("openid", Auth.getTokenScope(app));
        assertFalse(Auth.getRefreshToken(app).isEmpty());
        // A JWT has three dot-separated parts, so splitting on dots must give 3.
        assertTrue(Auth.getRowIdToken(app).split("\\.").length == 3);
        // 2 * 3600 is two hours in seconds, so the stored expiry must lie more than two hours
        // ahead.
        assertTrue(Auth.getTokenExpire(app) > now() + 2 * 3600);

        Auth.exportTokenLog(app);
        // ShadowLog captures Android log calls, so the access token must appear as a line in
        // exactly this format.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("accessToken : " + Auth.getAccessToken(app))));
    }

    @Test
    public void tokenPublishRefusesWhatCannotBeTrusted() {
        // The server now signs ID tokens for this client with a foreign key, so verification must
        // fail. The old key is restored in finally so later tests see the real key even if publish
        // throws.
        String key = server.changeIdTokenKey("sample-game-client", "not-the-app-key");
        Events forged;
        try {
            forged = publish("code-bob");
        } finally {
            server.changeIdTokenKey("sample-game-client", key);
        }
        assertEquals("failed", forged.last());
        // A signature mismatch arrives as ERR_EXCEPTION rather than an API error, and no login is
        // stored.
        assertEquals(HttpError.ERR_EXCEPTION, forged.error.getErrorCode());
        assertFalse(Auth.isLogin(app));

        Events unknown = publish("code-nobody");
        // The server refuses an unknown code, which reaches the listener as API_ERROR carrying
        // E210008.
        assertEquals(HttpError.API_ERROR, unknown.error.getErrorCode());
        assertEquals(ErrorMessage.E210008, unknown.error.getApiError());

        int requests = server.requestCount(TOKEN_PATH);
        // An empty code cancels before any request, so the token path count stays where it was.
        assertEquals("cancel", publish("").last());
        assertEquals(requests, server.requestCount(TOKEN_PATH));
    }

    @Test
    public void tokenRefreshOnlyWithinTheLastHour() {
        publish("code-alice");
        String before = Auth.getAccessToken(app);
        int requests = server.requestCount(TOKEN_PATH);

        Events fresh = new Events();
        Auth.tokenRefresh(app, fresh);
        // Just after publishing, the token is far from expiry, so refresh cancels without calling
        // the server.
        assertEquals("cancel", fresh.awaitLast("cancel").last());
        assertEquals(requests, server.requestCount(TOKEN_PATH));

        // An expiry ten minutes ahead falls inside the last hour, so refresh must call the server
        // and store a new access token.
        storeToken(now() + 600, null);
        Events refreshed = new Events();
        Auth.tokenRefresh(app, refreshed);
        assertEquals("complete", refreshed.awaitLast("complete", "failed").last());
        assertNotEquals(before, Auth.getAccessToken(app));
        assertTrue(Auth.getTokenExpire(app) > now() + 2 * 3600);

        // An expiry a minute in the past with a refresh token the server does not know makes the
        // server answer E210011.
        storeToken(now() - 60, "unknown-refresh-token");
        Events refused = new Events();
        Auth.tokenRefresh(app, refused);
        assertEquals("failed", refused.awaitLast("complete", "failed").last());
        assertEquals(ErrorMessage.E210011, refused.error.getApiError());

        storeToken(now() - 60, "");
        Events missing = new Events();
        Auth.tokenRefresh(app, missing);
        // cancel is awaited too, so a cancel fails the assertion at once instead of waiting for an
        // end that never comes.
        assertEquals("failed", missing.awaitLast("complete", "failed", "cancel").last());
    }


    /**
     * Like publish but for a session, waiting on the session end tags.
     */
    private Events publishSession() {
        Events events = new Events();
        Auth.sessionPublish(app, events);
        return events.awaitLast("session", "failedSession", "cancelSession");
    }

    @Test
    public void sessionPublishStoresTheIdsOrReportsTheApiError() {
        publish("code-alice");
        assertEquals("session", publishSession().last());
        SessionUtils session = new SessionUtils(app);
        // A logged-in user gets non-empty secure and unique IDs, read back through SessionUtils.
        assertFalse(session.getSecureId().isEmpty());
        assertFalse(session.getUniqueId().isEmpty());

        // Once the server expires the stored access token, session publish must report E210013.
        server.expireAccessToken(Auth.getAccessToken(app));
        Events expired = publishSession();
        assertEquals(HttpError.API_ERROR, expired.error.getErrorCode());
        assertEquals(ErrorMessage.E210013, expired.error.getApiError());

        publish("code-carol");
        // After logging in with code-carol, the server answers the session request with E210005.
        assertEquals(ErrorMessage.E210005, publishSession().error.getApiError());
    }

    @Test
    public void logoutDropsTheLoginButKeepsOtherCookies() {
        publish("code-alice");
        // Uses up code-alice once, so the check after logout shows that logout forgets which codes
        // were already given.
        Urls.getAuthCode(app, "samplegame://auth/callback?code=code-alice");
        CookieManager cookies = CookieManager.getInstance();
        // One login cookie and one unrelated cookie per domain; logout must remove only secid and
        // INT_SESID.
        cookies.setCookie("https://www.galratix.com", "secid=s1; domain=.galratix.com");
        cookies.setCookie("https://www.galratix.com", "lang=ja; domain=.galratix.com");
        cookies.setCookie("https://www.dmm.co.jp", "INT_SESID=i1; domain=.dmm.co.jp");
        cookies.setCookie("https://www.dmm.co.jp", "theme=dark; domain=.dmm.co.jp");

        Auth.logout(app);

        assertFalse(Auth.isLogin(app));
        assertEquals("", Auth.getRefreshToken(app));
        TokenPreference stored = new TokenPreference(app);
        stored.load();
        // The expiry must be removed, not zeroed, so loading gives null.
        assertNull(stored.tokenExpire);
        assertEquals("code-alice", Urls.getAuthCode(app, "samplegame://auth/callback?code=code-alice"));
        // The cookies are written back under their domains, which is how they are read here.
        String com = String.valueOf(cookies.getCookie(".galratix.com"));
        String jp = String.valueOf(cookies.getCookie(".dmm.co.jp"));
        // The cookie string is the assertion message, so a failure shows what was left.
        assertTrue(com, com.contains("lang=ja") && !com.contains("secid"));
        assertTrue(jp, jp.contains("theme=dark") && !jp.contains("INT_SESID"));
    }

    @Test
    public void urlsGiveEachCodeOnceAndTheLoginPages() {
        // Each code is given once; repeating it, a URL without a code or an error callback all
        // give an empty string.
        assertEquals("c1", Urls.getAuthCode(app, "samplegame://auth/callback?code=c1"));
        assertEquals("", Urls.getAuthCode(app, "samplegame://auth/callback?code=c1"));
        assertEquals("", Urls.getAuthCode(app, "about:blank"));
        assertEquals("c2", Urls.getAuthCode(app, "samplegame://auth/callback?code=c2"));
        assertEquals("", Urls.getAuthCode(app, "samplegame://auth/callback?error=denied"));

        // true selects the galratix.com authorize page and false the dmm.co.jp one.
        assertEquals("https://www.galratix.com/my/-/authorize/?response_type=code&client_id=sample-game-client",
                Urls.getDefaultLoginUrl(app, true));
        assertTrue(Urls.getDefaultLoginUrl(app, false).startsWith("https://www.dmm.co.jp/my/-/authorize/"));
        assertTrue(Urls.getDefaultRegisterUrl(app, true).endsWith("register/?client_id=sample-game-client"));

        // Only a VIEW intent whose URI uses the redirect scheme counts; another scheme or the MAIN
        // action does not.
        assertTrue(Urls.isRedirectUriSchemeLink(activityWith(Intent.ACTION_VIEW, "samplegame://auth/callback?code=c3")));
        assertFalse(Urls.isRedirectUriSchemeLink(activityWith(Intent.ACTION_VIEW, "https://example.invalid/")));
        assertFalse(Urls.isRedirectUriSchemeLink(activityWith(Intent.ACTION_MAIN, "samplegame://auth/callback")));
    }

    private static Activity activityWith(String action, String uri) {
        // get() returns the activity with its intent without running onCreate.
        return Robolectric.buildActivity(Activity.class, new Intent(action, Uri.parse(uri))).get();
    }

    @Test
    public void webViewHeaderCarriesTheSessionAndItsCookie() {
        publish("code-alice");
        publishSession();
        SessionUtils session = new SessionUtils(app);

        // Building the header must also set the secid cookie on both domains, checked below.
        Map<String, String> header = Auth.getWebViewHeader(app);

        assertEquals(session.getUniqueId(), header.get("SMARTPHONE_REQ_INTS"));
        String secid = "secid=" + session.getSecureId();
        assertTrue(CookieManager.getInstance().getCookie("https://www.galratix.com").contains(secid));
        assertTrue(CookieManager.getInstance().getCookie("https://www.dmm.co.jp").contains(secid));

        WebView webView = new WebView(app);
        String agent = webView.getSettings().getUserAgentString();
        NetworkUtils.overrideUserAgent(webView, app);
        String overridden = webView.getSettings().getUserAgentString();
        // The override only prefixes the stock agent: it starts with "asdk ", contains "(ANDROID;
        // " and ends with the original string.
        assertTrue(overridden, overridden.startsWith("asdk ") && overridden.contains("(ANDROID; ") && overridden.endsWith(agent));
    }
}
