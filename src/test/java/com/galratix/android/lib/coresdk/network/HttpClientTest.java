package com.galratix.android.lib.coresdk.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galratix.android.lib.coresdk.network.NetworkException.ErrorType;
import com.galratix.android.lib.coresdk.network.appadmin.AppAdminCallback;
import com.galratix.android.lib.coresdk.network.appadmin.BaseAppAdminApi;
import com.galratix.android.lib.coresdk.network.appadmin.model.BaseModel;
import com.galratix.asdk.R;
import com.galratix.testsupport.SdkTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/** HttpClient, HttpConnection and the AppAdmin API base against a loopback peer. */
public class HttpClientTest extends SdkTestCase {

    private HttpServer peer;
    /**
     * The next status and body the handler sends; volatile because the test thread writes them
     * while the server's handler thread reads them.
     */
    private volatile int status = 200;
    private volatile String answer = "";
    /**
     * Milliseconds the handler sleeps before answering; it stays 0 unless a test needs a request
     * still in flight, as the cancel test does with 500.
     */
    private volatile long delayMs;
    /**
     * Written by the handler thread and read by the test thread once a callback has arrived.
     */
    private volatile String lastBody;
    private volatile String lastQuery;

    @Before
    public void startPeer() throws Exception {
        // Port 18765 is the SDK's url_app_admin on this machine.
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        // The root context catches every path, so /echo, /items/7 and /slow all reach this one
        // handler.
        peer.createContext("/", exchange -> {
            // Recorded before the sleep, so lastBody and lastQuery are set even for a request that
            // is cancelled while the handler waits.
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastQuery = exchange.getRequestURI().getQuery();
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // In HttpServer a length of -1 means no body, while 0 would mean a chunked body of
            // unknown length, so an empty answer must map to -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        peer.start();
    }

    @After
    public void stopPeer() {
        // Stopping at once frees port 18765 for the next test's startPeer, which would otherwise
        // fail to bind.
        peer.stop(0);
    }

    private static String url(String path) {
        return "http://127.0.0.1:18765" + path;
    }

    /** Records the callbacks of a request. */
    static class Recorder extends HttpCallback {
        /**
         * Callback names in arrival order, for example [start, response] for a success or [start,
         * error] for a failure.
         */
        final List<String> seen = new ArrayList<>();
        HttpResponse got;
        Throwable failure;

        public void onStart() { seen.add("start"); }
        public void onResponse(HttpResponse response) { got = response; seen.add("response"); }
        public void onError(Throwable e) { failure = e; seen.add("error"); }
        public void onCancel() { seen.add("cancel"); }
    }

    /**
     * The synchronous leg checks the JSON body the server received and the Content-Length the
     * client set; the asynchronous leg checks URL template and query expansion and that the
     * callback keeps its request.
     */
    @Test
    public void syncAndAsyncRequestsReachTheirCallbacks() throws Exception {
        answer = "{\"ok\":true}";
        Recorder sync = new Recorder();
        HttpRequest post = new HttpRequestBuilder().post().url(url("/echo")).jsonBody(new Payload()).build();
        // With sync(true), connect returns a result whose get() yields the HttpResponse, and the
        // test reads seen right after, relying on the callbacks having run by then.
        HttpResponse response = new HttpClient(app).sync(true).connect(post, sync).get();
        assertEquals(List.of("start", "response"), sync.seen);
        assertArrayEquals(answer.getBytes(), response.getBody());
        assertEquals("{\"name\":\"n\"}", lastBody);
        // The serialised Payload {"name":"n"} is 12 characters, and the client wrote that length
        // into the request's own header map.
        assertEquals("12", post.getHeader().get("Content-Length"));

        Recorder async = new Recorder();
        // {id} in the URL is filled from urlParam to give /items/7, and the two query pairs are
        // joined in the order they were added.
        HttpRequest get = new HttpRequestBuilder().get().url(url("/items/{id}")).urlParam("id", "7")
                .query("a", "1").query("b", "2").build();
        new HttpClient(app).connect(get, async);
        // Without sync the callbacks arrive on another thread, so the test waits until both start
        // and response are logged.
        await(() -> async.seen.size() == 2);
        assertEquals("a=1&b=2", lastQuery);
        assertTrue(async.got.isSuccess());
        assertSame(get, async.getRequest());
    }

    public static class Payload {
        public String name = "n";
    }

    /**
     * The handler holds /slow for 500 ms, and cancelling 100 ms in must end the request with
     * onCancel, with neither onResponse nor onError.
     */
    @Test
    public void cancelledRequestEndsInOnCancel() throws Exception {
        delayMs = 500;
        Recorder recorder = new Recorder();
        BaseApi<Recorder> api = new BaseApi<Recorder>(app) {
            protected HttpRequest createRequest() {
                return new HttpRequestBuilder().get().url(url("/slow")).build();
            }
        };
        api.connect(new HttpClient(app), recorder);
        Thread.sleep(100);
        api.cancel();
        await(() -> recorder.seen.contains("cancel"));
        assertEquals(List.of("start", "cancel"), recorder.seen);
        // After cancel the api reports nothing waiting.
        assertNull(api.waiting());
    }

    /**
     * Each failure reaches onError as a NetworkException whose ErrorType names the cause: an empty
     * URL is a Parameter error, a closed loopback port 1 is a Connect error, and no active network
     * is an Offline error.
     */
    @Test
    public void failuresArriveAsTypedNetworkExceptions() throws Exception {
        assertEquals(ErrorType.Parameter, failureOf(new HttpRequestBuilder().get().url("").build()));
        assertEquals(ErrorType.Connect, failureOf(new HttpRequestBuilder().get().url("http://127.0.0.1:1/").build()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network in the Robolectric shadow makes the following requests, sync
        // and async, fail as Offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ErrorType.Offline, failureOf(new HttpRequestBuilder().get().url(url("/")).build()));

        Recorder async = new Recorder();
        new HttpClient(app).connect(new HttpRequestBuilder().get().url(url("/")).build(), async);
        await(() -> async.seen.size() == 2);
        assertEquals(ErrorType.Offline, ((NetworkException) async.failure).getType());
        // The message is checked as well as the type; toString() is passed as the assertion text
        // so a failing run prints it.
        assertTrue(async.failure.toString(), async.failure.toString().contains("オフライン"));
    }

    /**
     * Runs the request synchronously and returns the ErrorType carried by the ExecutionException's
     * cause, after checking that onError followed onStart; a request that succeeds fails the test.
     */
    private ErrorType failureOf(HttpRequest request) throws InterruptedException {
        Recorder recorder = new Recorder();
        try {
            new HttpClient(app).sync(true).connect(request, recorder).get();
        } catch (ExecutionException e) {
            assertEquals(List.of("start", "error"), recorder.seen);
            return ((NetworkException) e.getCause()).getType();
        }
        throw new AssertionError("no failure");
    }

    /** A host app's AppAdmin API, as a caller writes one. */
    static class StatusApi extends BaseAppAdminApi<Status> {
        StatusApi(Context context) {
            super(context);
        }

        @Override
        protected HttpRequest createRequest() {
            // The app id and API key come from BaseAppAdminApi, and the test below checks that
            // they arrive as app_id then key.
            return new HttpRequestBuilder().get().url(getUrl(R.string.path_app_admin_status))
                    .query("app_id", getAppId()).query("key", getApiKey()).build();
        }
    }

    /**
     * Parsed from the answer's JSON: result comes from BaseModel and state from this class.
     */
    public static class Status extends BaseModel {
        public String state;
    }

    /** Records which outcome of AppAdminCallback ran. */
    static class StatusCallback extends AppAdminCallback<Status> {
        String outcome;

        public void onOK(Status model) { outcome = "ok:" + model.state; }
        public void onNG(BaseModel model) { outcome = "ng:" + model.result; }
        public void onFailure() { outcome = "failure"; }
        public void onError(Throwable e) { outcome = "error"; }
        public void onCancel() { outcome = "cancel"; }
    }

    /**
     * Sets status and answer before connecting, because the handler reads them when the request
     * arrives, then waits for whichever callback fills outcome.
     */
    private String appAdminOutcome(int code, String body) {
        status = code;
        answer = body;
        StatusCallback callback = new StatusCallback();
        new StatusApi(app).connect(new HttpClient(app), callback);
        await(() -> callback.outcome != null);
        return callback.outcome;
    }

    /**
     * A 200 with result OK reaches onOK with the parsed model, and result NG reaches onNG. A 503
     * reaches onFailure even with an OK body, and a body that is not JSON reaches onError.
     */
    @Test
    public void appAdminCallbackSortsTheAnswers() {
        assertEquals("ok:open", appAdminOutcome(200, "{\"result\":\"OK\",\"state\":\"open\"}"));
        assertEquals("app_id=sample-admin-app&key=sample-admin-key", lastQuery);
        assertEquals("ng:NG", appAdminOutcome(200, "{\"result\":\"NG\",\"state\":\"x\"}"));
        assertEquals("failure", appAdminOutcome(503, "{\"result\":\"OK\"}"));
        assertEquals("error", appAdminOutcome(200, "maintenance"));
    }
}
