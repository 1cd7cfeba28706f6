/*
 * Robolectric tests that send real requests through the app's RequestQueue to a MockWebServer
 * bound at HostConfig.host. Each test enqueues canned JSON responses, builds a BasicRequest with
 * UserModel as parser and an Outcome as listener, then run adds it and pumps the main looper until
 * a callback fires. They check that parsed data arrives on the main thread, that a POST is
 * form-encoded, that server errors, parse errors and connection failures reach the listener, that
 * only URLs under the cache hosts are served from the HTTP cache, and that markers are logged when
 * enabled.
 */
package com.b.app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.b.app.AppLog;
import com.b.app.BaseApplication;
import com.b.app.ResultListener;
import com.base.app.exception.AppException;
import com.base.app.exception.ParseException;
import com.base.app.exception.ServerException;
import com.base.app.request.cache.HttpCache;
import com.base.app.request.model.JsonArrayModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import quanotix.tianxingjian.com.quanotix.manager.HostConfig;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    /** Reads name and age; a code other than 0 is the server's error. */
    static class UserModel extends JsonArrayModel<String> {
        @Override
        public String parse(JSONObject json, Map<String, Object> customContext) throws AppException {
            try {
                // optInt gives 0 for a missing code, so a body without "code" counts as success.
                if (json.optInt("code") != 0) {
                    throw new ServerException("error", json.getInt("code"), 0, json.getString("msg"),
                            Collections.<String, Object>emptyMap());
                }
                // getString and getInt throw JSONException when a field is missing, which becomes
                // a ParseException below.
                return json.getString("name") + ":" + json.getInt("age");
            } catch (JSONException e) {
                throw new ParseException(e);
            }
        }
    }

    static class Outcome implements ResultListener<String> {
        Object result;
        /**
         * Set by each callback, whichever one fires.
         */
        boolean onMainThread;

        private void set(Object value) {
            // Records whether delivery ran on the main looper's thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            result = value;
        }

        @Override
        public void onRequestError(ServerException error) {
            set(error);
        }

        @Override
        public void onResponse(String response) {
            set(response);
        }

        @Override
        public void onFailure(Throwable error) {
            set(error);
        }
    }

    /** The server is the app's API host, which the quanotix.host setting names before App starts. */
    @Before
    public void setUp() throws Exception {
        URI host = URI.create(HostConfig.host);
        // Binds the server at the host and port of HostConfig.host, so URLs built from that
        // setting reach it.
        server.start(InetAddress.getByName(host.getHost()), host.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // The flag is static, so it is reset here to keep marker logging from leaking into later
        // tests.
        AppLog.MarkerLog.enabled = false;
        server.shutdown();
    }

    /**
     * Set by get, or inline in a test, and polled by run.
     */
    private Outcome outcome;

    /** Runs the request made last, and waits for its listener on the main looper. */
    private Outcome run(Request<String, Response> request) throws InterruptedException {
        // The queue belongs to the running app.
        BaseApplication.getRequestQueue().add(request);
        // After ten seconds run returns the outcome with a null result, so the test's asserts fail
        // instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        // Waits until any callback has stored a value; a callback given null would keep it waiting
        // until the deadline.
        while (outcome.result == null && System.currentTimeMillis() < deadline) {
            // Delivery is posted to the main looper, which Robolectric runs only when idled, so
            // the loop alternates idling with short sleeps while OkHttp works on its own thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return outcome;
    }

    private BasicRequest<String> get(String url) {
        // A new Outcome per request, so a previous result cannot end the wait at once.
        outcome = new Outcome();
        return new BasicRequest<>(Uri.parse(url), new UserModel(), outcome);
    }

    private static boolean logged(String text) {
        // ShadowLog keeps what was logged under AppLog.TAG; a message matches when it contains the
        // text anywhere.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppLog.TAG)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void getDeliversParsedDataOnTheMainThreadWithoutSlowLog() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"name\":\"ann\",\"age\":7}"));
        Outcome outcome = run(get(HostConfig.host + "user"));
        assertEquals("ann:7", outcome.result);
        assertTrue(outcome.onMainThread);
        // takeRequest returns the requests the server received, in order.
        assertEquals("GET", server.takeRequest().getMethod());
        // finish measures from the request's start, so a fast request is not logged as slow
        assertTrue(!logged(" ms: "));
    }

    @Test
    public void postSendsFormEncodedParameters() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"bo\",\"age\":3}"));
        BasicRequest<String> post = new BasicRequest<String>(Uri.parse(HostConfig.host + "save"), new UserModel(), outcome = new Outcome()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("a", "1");
                params.put("b", "2");
                // Exercises encoding: the space becomes +, & becomes %26, = becomes %3D and ü its
                // UTF-8 bytes %C3%BC.
                params.put("c d", "x&y=ü");
                return params;
            }
        };
        assertEquals("bo:3", run(post).result);
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        // The expected body ends with & after the last pair.
        assertEquals("a=1&b=2&c+d=x%26y%3D%C3%BC&", recorded.getBody().readUtf8());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", recorded.getHeader("Content-Type"));
    }

    @Test
    public void parserErrorsAndNetworkErrorsReachTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":5,\"msg\":\"no such user\"}"));
        // The code 5 body is turned into a ServerException, whose message the test expects to be
        // msg.
        Object serverError = run(get(HostConfig.host + "user")).result;
        assertTrue(serverError instanceof ServerException);
        assertEquals("no such user", ((ServerException) serverError).getMessage());

        // A body that is not JSON ends in a ParseException whose cause is the JSONException.
        server.enqueue(new MockResponse().setBody("<html>not json</html>"));
        Object parseError = run(get(HostConfig.host + "user")).result;
        assertTrue(parseError instanceof ParseException);
        assertTrue(((ParseException) parseError).getCause() instanceof JSONException);

        int closedPort;
        // Port 0 asks for a free port; try-with-resources closes the socket, so nothing listens
        // there and the connection fails with an IOException through onFailure.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Object failure = run(get("http://127.0.0.1:" + closedPort + "/user")).result;
        assertTrue(failure instanceof java.io.IOException);
    }

    @Test
    public void onlyGetsUnderTheCacheHostsAreAnsweredFromTheHttpCache() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600")
                    .setBody("{\"name\":\"cy\",\"age\":" + i + "}"));
        }
        HttpCache installed = HttpCache.getInstalled();
        // Hits are counted from the value before this test, since the installed cache may already
        // hold some.
        int hits = installed.getCache().hitCount();
        assertEquals("cy:0", run(get(HostConfig.host + "cached")).result);
        assertEquals("cy:0", run(get(HostConfig.host + "cached")).result);
        // With max-age=600 the second GET is answered from the cache, so the server sees only one
        // request.
        assertEquals(1, server.getRequestCount());
        assertEquals(hits + 1, installed.getCache().hitCount());

        String outside = HostConfig.host.replace("127.0.0.1", "localhost") + "v1/feed";
        assertEquals("cy:1", run(get(outside)).result);
        assertEquals("cy:2", run(get(outside)).result);
        assertEquals(3, server.getRequestCount());

        File directory = new File(RuntimeEnvironment.getApplication().getCacheDir(), "http");
        // The test expects installing again on the same directory to return the instance already
        // installed.
        assertSame(installed, HttpCache.install(directory, 20 * 1024 * 1024, Collections.<String>emptySet()));
    }

    @Test
    public void markerLogRecordsEachMarkerWhenEnabled() throws Exception {
        AppLog.MarkerLog.enabled = true;
        server.enqueue(new MockResponse().setBody("{\"name\":\"di\",\"age\":1}"));
        BasicRequest<String> request = get(HostConfig.host + "user");
        assertEquals("di:1", run(request).result);
        // Drains the main looper once more, so anything still queued after delivery runs before
        // the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The header line's format puts ") " before the header, which here is the request's string
        // form.
        assertTrue(logged(") " + request));
        assertTrue(logged("add-to-queue"));
        assertTrue(logged("network-complete"));
        assertTrue(logged("done"));
    }
}
