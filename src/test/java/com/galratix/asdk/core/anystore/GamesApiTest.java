/*
 * Exercises GamesAuthAgent, which issues, stores and refreshes the games API access token, and the
 * DmmGamesApiConnection family that sends requests with it. The requests go to the test server's
 * issue, refresh and app detail endpoints. Tests count server requests per path before and after a
 * step, to tell a new request from a stored token or a cached answer. Detail connections put every
 * entity, DmmApiError and VolleyError they receive into the delivered list, and awaitDelivery
 * waits for the n-th entry. Tokens and expiries are written straight into the SharedPreferences
 * file the agent reads, to force the refresh path.
 */
package com.galratix.asdk.core.anystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galratix.asdk.core.anystore.auth.GamesAuthAgent;
import com.galratix.asdk.core.anystore.connection.DmmGamesApiConnection;
import com.galratix.asdk.core.anystore.connection.DmmGamesApiRefreshAccessTokenConnection;
import com.galratix.asdk.core.anystore.connection.GameApkDetailConnection;
import com.galratix.asdk.core.anystore.entity.DmmGamesApiRefreshAccessTokenEntity;
import com.galratix.asdk.core.anystore.entity.GameApkDetailEntity;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.testsupport.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The games API access token (GamesAuthAgent) and its connections (DmmGamesApiConnection). */
public class GamesApiTest extends SdkTestCase {

    private static final String ISSUE = "/gamesapi/accesstoken/issue";
    private static final String REFRESH = "/gamesapi/accesstoken/refresh";
    private static final String DETAIL = "/gamesapi/app/detail";
    /**
     * The toast shown when a required parameter is missing or empty.
     */
    private static final String A001 = "システムエラーが発生しました。(A001)";

    /** What a listener was given: a token or an error. */
    static class Token implements GamesAuthAgent.DmmGamesTokenListener {
        /**
         * A finished call sets one of token and error, and callAccessToken waits on either.
         */
        String token;
        DmmApiError error;

        public void onSuccess(String accessToken) { token = accessToken; }
        public void onFailure(DmmApiError e) { error = e; }
    }

    /** Everything the detail connections delivered: entities and Volley errors. */
    private final List<Object> delivered = new ArrayList<>();

    private GamesAuthAgent agent() {
        return GamesAuthAgent.getInstance(app);
    }

    /**
     * callAccessToken returns true when it accepts the call, and the answer comes through the
     * listener. With a valid stored token that happens before the call returns, as the
     * stored-token test shows, so waiting on either field covers both cases.
     */
    private Token callAccessToken() {
        Token result = new Token();
        assertTrue(agent().callAccessToken(result));
        await(() -> result.token != null || result.error != null);
        return result;
    }

    /**
     * Writes the token and its expiry in epoch milliseconds under the keys the agent reads. An
     * expiry in the past makes the next callAccessToken refresh instead of reusing the token.
     */
    private void storeToken(String token, long expire) {
        app.getSharedPreferences("dmmsdk_pref_games_accesstoken", Context.MODE_PRIVATE).edit()
                .putString("accesstoken", token).putLong("accesstoken_expire", expire).commit();
    }

    /**
     * The DmmListener receives entities and API errors, and the last argument receives Volley
     * errors such as a 401; all of them land in delivered.
     */
    private GameApkDetailConnection<GameApkDetailEntity> detail(Map<String, Object> params) {
        return new GameApkDetailConnection<>(app, params, GameApkDetailEntity.class,
                new DmmListener<GameApkDetailEntity>() {
                    public void onResponse(GameApkDetailEntity entity) { delivered.add(entity); }
                    public void onErrorResponse(DmmApiError error) { delivered.add(error); }
                }, delivered::add);
    }

    private GameApkDetailConnection<GameApkDetailEntity> detail(String appId) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        return detail(params);
    }

    /**
     * Returns the count-th delivery, counting from 1, so awaitDelivery(2) is the second item;
     * items stay in the list for the rest of the test.
     */
    private Object awaitDelivery(int count) {
        await(() -> delivered.size() >= count);
        return delivered.get(count - 1);
    }

    /**
     * secureConnect gets a token through exactly one issue request, then runs the detail request
     * with it and stores the token.
     */
    @Test
    public void secureConnectFetchesATokenAndRunsTheConnectionWithIt() {
        int issued = server.requestCount(ISSUE);

        assertTrue(agent().secureConnect(detail("sample_game")));

        GameApkDetailEntity entity = (GameApkDetailEntity) awaitDelivery(1);
        assertEquals("Sample Game", entity.getData().getAppTitle());
        assertEquals(Integer.valueOf(120), entity.getData().getAppVersionCode());
        assertEquals(issued + 1, server.requestCount(ISSUE));
        assertFalse(agent().getAccessToken().isEmpty());
    }

    /**
     * A second call within the token's life reuses it with no issue request. Once the expiry is
     * forced into the past, the next call goes once to the refresh endpoint and yields a different
     * token, which becomes the stored one.
     */
    @Test
    public void aStoredTokenServesAnHourThenTheOldOneConfirmsItsSuccessor() {
        String first = callAccessToken().token;
        assertEquals(first, agent().getAccessToken());
        int issued = server.requestCount(ISSUE);

        Token fresh = new Token();
        assertTrue(agent().callAccessToken(fresh));
        assertEquals(first, fresh.token);
        assertEquals(issued, server.requestCount(ISSUE));

        storeToken(first, System.currentTimeMillis() - 1000);
        int refreshes = server.requestCount(REFRESH);
        String second = callAccessToken().token;
        assertNotEquals(first, second);
        assertEquals(second, agent().getAccessToken());
        assertFalse(agent().needRefreshAccessToken());
        assertEquals(refreshes + 1, server.requestCount(REFRESH));
    }

    /**
     * A stored token the server never issued cannot be refreshed: the failure message carries 510,
     * and both the old token and its expiry stay stored.
     */
    @Test
    public void aRefusedConfirmationFailsWith510AndKeepsTheOldToken() {
        long expire = System.currentTimeMillis() - 1000;
        storeToken("never-issued", expire);

        Token refused = callAccessToken();

        assertNull(refused.token);
        assertTrue(refused.error.getErrorMessage(), refused.error.getErrorMessage().contains("510"));
        assertEquals("never-issued", agent().getAccessToken());
        assertEquals(expire, agent().getAccessTokenExpire());

        // A connection waiting for the token is told of the refusal.
        assertTrue(agent().secureConnect(detail("sample_game")));
        assertEquals("API error (510)", ((DmmApiError) awaitDelivery(1)).getErrorMessage());
    }

    /**
     * Each failing check returns false without a request. An empty map and then an empty app_id
     * each add a toast; connectSecure(token, false) fails the same way but adds none, so the count
     * stays 2.
     */
    @Test
    public void requiredParametersAreCheckedBeforeAnyRequest() {
        String token = callAccessToken().token;
        int requests = server.requestCount(DETAIL);

        assertFalse(detail(new HashMap<>()).connectSecure(token));
        assertEquals(A001, ShadowToast.getTextOfLatestToast());
        assertFalse(detail("").connectSecure(token));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(detail("").connectSecure(token, false));
        assertEquals(2, ShadowToast.shownToastCount());

        // A connection made without a URL and method makes no request.
        assertFalse(new DmmGamesApiConnection<>(app, "GamesApi.AppDetail", new HashMap<>(),
                GameApkDetailEntity.class, detail("sample_game").getListener(), delivered::add).connectSecure(token));

        // Waits so that any request wrongly sent would have been counted and delivered before the
        // checks below.
        shadowIdle();
        assertEquals(requests, server.requestCount(DETAIL));
        assertTrue(delivered.isEmpty());
    }

    /**
     * This constructor takes the URL and method but no error listener. With the required names
     * emptied, the parameter check passes, and the 401 for the unknown token arrives at the
     * DmmListener as a DmmApiError.
     */
    @Test
    public void aConnectionWithoutItsOwnErrorListenerTellsItsListenerOfAFailure() {
        DmmGamesApiConnection<GameApkDetailEntity> refused = new DmmGamesApiConnection<>(
                server.baseUrl() + DETAIL, Request.Method.GET, app, "GamesApi.AppDetail", new HashMap<>(),
                GameApkDetailEntity.class, detail("sample_game").getListener());
        refused.setRequiredParamNames(new String[0]);
        assertTrue(refused.connectSecure("never-issued"));
        assertEquals("API error (401)", ((DmmApiError) awaitDelivery(1)).getErrorMessage());
    }

    /**
     * A valid token yields an entity. An unknown one yields a 401 VolleyError, which here goes to
     * the separate error listener, not to the DmmListener as in the test above.
     */
    @Test
    public void theTokenHeadersCarryTheTokensGiven() {
        String token = callAccessToken().token;

        detail("sample_game").connectSecure(token);
        assertTrue(awaitDelivery(1) instanceof GameApkDetailEntity);
        detail("sample_game").connectSecure("never-issued");
        assertEquals(401, ((VolleyError) awaitDelivery(2)).networkResponse.statusCode);

        // The one-time re-authentication succeeds only when the old token travels with the new.
        String next = newToken();
        assertFalse(confirm(next, "").isSuccess());
        assertTrue(confirm(next, token).isSuccess());
    }

    /** A token the server issued, stored without the re-authentication. */
    private String newToken() {
        Token result = new Token();
        agent().callAccessToken(result, true, true);
        await(() -> result.token != null);
        return result.token;
    }

    /**
     * Sends the refresh confirmation with token as the new token and old as its predecessor, and
     * returns the answer's data; API errors are ignored, so this waits for a normal answer.
     */
    private DmmGamesApiRefreshAccessTokenEntity.Data confirm(String token, String old) {
        List<DmmGamesApiRefreshAccessTokenEntity> answers = new ArrayList<>();
        new DmmGamesApiRefreshAccessTokenConnection<>(app, new HashMap<>(),
                DmmGamesApiRefreshAccessTokenEntity.class,
                new DmmListener<DmmGamesApiRefreshAccessTokenEntity>() {
                    public void onResponse(DmmGamesApiRefreshAccessTokenEntity entity) { answers.add(entity); }
                    public void onErrorResponse(DmmApiError error) { }
                }).connectSecure(token, old);
        await(() -> !answers.isEmpty());
        return answers.get(0).getData();
    }

    /**
     * The first call fetches the answer, and the identical second call is served without reaching
     * the server, so the detail count rises by 1. After clearCache the next call reaches the
     * server again, raising the count to 2.
     */
    @Test
    public void aCachedAnswerServesUntilTheCacheIsCleared() {
        String token = callAccessToken().token;
        int requests = server.requestCount(DETAIL);
        GameApkDetailConnection<GameApkDetailEntity> cached = detail("sample_game");

        assertTrue(cached.connectSecure(token, "", true, true, 60000, null));
        awaitDelivery(1);
        assertTrue(cached.connectSecure(token, "", true, true, 60000, null));
        assertEquals("Sample Game", ((GameApkDetailEntity) awaitDelivery(2)).getData().getAppTitle());
        assertEquals(requests + 1, server.requestCount(DETAIL));

        cached.clearCache();
        cached.connectSecure(token, "", true, true, 60000, null);
        awaitDelivery(3);
        assertEquals(requests + 2, server.requestCount(DETAIL));
    }

    /**
     * Two requests run, tagged dropped and kept. cancelAll("dropped") right after must silence
     * both listeners of the first, while the second still delivers into delivered.
     */
    @Test
    public void cancelAllDropsOnlyTheRequestsWithTheTag() {
        String token = callAccessToken().token;
        List<Object> cancelled = new ArrayList<>();
        GameApkDetailConnection<GameApkDetailEntity> dropped = detail("sample_game");
        dropped.setListener(new DmmListener<GameApkDetailEntity>() {
            public void onResponse(GameApkDetailEntity entity) { cancelled.add(entity); }
            public void onErrorResponse(DmmApiError error) { cancelled.add(error); }
        });
        dropped.setErrorListener(cancelled::add);

        dropped.connectSecure(token, "", true, false, 0, "dropped");
        detail("sample_game").connectSecure(token, "", true, false, 0, "kept");
        dropped.cancelAll("dropped");

        assertTrue(awaitDelivery(1) instanceof GameApkDetailEntity);
        shadowIdle();
        assertTrue(cancelled.isEmpty());
    }

    /** Gives any stray answer time to arrive, then runs what was posted to the main looper. */
    private static void shadowIdle() {
        // The end time is computed once, so each check in await compares against the same point
        // 300 ms ahead.
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }
}
