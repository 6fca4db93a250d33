/*
 * Integration tests that run HttpRequestExector against a real com.sun.net.httpserver server bound
 * to a free loopback port. The handler echoes the method, URI, Content-Type, X-Token and body on
 * one line and answers 404 for /missing, so each expected string shows exactly what was sent.
 * Result stores the listener outcome, and await polls it while idling the main looper, because
 * onPostExecute only runs once queued main-thread work is processed.
 */
package com.vallaria.support.utils.http;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vallaria.support.listener.HttpRequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Requests go to a server on 127.0.0.1 that answers with what it received.
@RunWith(RobolectricTestRunner.class)
public class HttpRequestExectorTest {

    private HttpServer server;
    private String base;
    private Application app;

    /** "ok BODY" or "fail ERROR", once the result has reached the main thread. */
    private static class Result implements HttpRequestListener {
        String value;

        @Override
        public void onSuccess(String result) {
            value = "ok " + result;
        }

        @Override
        public void onFail(String error) {
            value = "fail " + error;
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Absent headers print as null and an empty body as nothing, which is why several
            // expected strings end in a space.
            String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("X-Token")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = echo.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String await(Result result) throws InterruptedException {
        // Gives up after 10 seconds and returns null, so the assertion fails instead of the test
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (result.value == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.value;
    }

    private static Map<String, Object> params() {
        return Collections.<String, Object>singletonMap("name", "a b");
    }

    @Test
    public void postSendsTheMapAsAFormWithTheHeaders() throws Exception {
        Result result = new Result();
        new HttpRequestExector(app, base + "/users", params(),
                Collections.singletonMap("X-Token", "t1"), result).execute();
        // The map is form-encoded as the POST body, with the space in a b becoming +, and the
        // X-Token header passes through.
        assertEquals("ok POST /users application/x-www-form-urlencoded t1 name=a+b", await(result));
    }

    @Test
    public void getSendsTheMapAsTheQuery() throws Exception {
        Result result = new Result();
        new HttpRequestExector(app, base + "/users", params(), result)
                .setRequestMethod(HttpRequestExector.REQUEST_GET).execute();
        // With GET the map moves into the query and nothing is sent as a body, so there is no
        // Content-Type.
        assertEquals("ok GET /users?name=a+b null null ", await(result));
    }

    @Test
    public void putSendsTheJsonString() throws Exception {
        Result result = new Result();
        new HttpRequestExector(app, base + "/users/1", "{\"a\":1}", result)
                .setRequestMethod(HttpRequestExector.REQUEST_PUT).execute();
        // A string parameter goes out unchanged as a JSON body.
        assertEquals("ok PUT /users/1 application/json null {\"a\":1}", await(result));
    }

    @Test
    public void metaDataBaseUrlReplacesTheDefaultPrefix() throws Exception {
        // The package's ApplicationInfo is edited in place so that the base_url meta-data names
        // the local server.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("base_url", base);

        Result result = new Result();
        new HttpRequestExector(app, "https://api.example/v1/ping", result).execute();
        // The request lands on the local server with only the path /v1/ping kept from the given
        // URL.
        assertEquals("ok POST /v1/ping null null ", await(result));
    }

    @Test
    public void errorStatusAndClosedPortEndInOnFail() throws Exception {
        Result notFound = new Result();
        new HttpRequestExector(app, base + "/missing", notFound).execute();
        // Status 404 arrives as the error string 404, taken from the response code.
        assertEquals("fail 404", await(notFound));

        // Opening and then closing a socket frees a port that refuses connections; the exception
        // text varies, so only the prefix is checked.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        Result refused = new Result();
        new HttpRequestExector(app, "http://127.0.0.1:" + closedPort + "/", refused).execute();
        assertTrue(await(refused).startsWith("fail "));
    }

    @Test
    public void idleRequestThreadsWaitOnlyForTheKeepAlive() throws Exception {
        Result result = new Result();
        new HttpRequestExector(app, base + "/users", result).execute();
        await(result);
        // An idle worker parked with no deadline (WAITING) never ends.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("HttpRequestAsyncTask #")) {
                // Threads still busy are waited out first; after that, any state but WAITING
                // passes, such as TIMED_WAITING or TERMINATED.
                while (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED) {
                    Thread.sleep(10);
                }
                assertNotEquals(Thread.State.WAITING, thread.getState());
            }
        }
    }

    @Test
    public void loadingShowsInAnActivityUntilTheResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result result = new Result();
        new HttpRequestExector(activity, base + "/users", result).execute();
        // execute shows the dialog synchronously through onPreExecute, so it is already the latest
        // dialog here.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        assertEquals("ok POST /users null null ", await(result));
        // onPostExecute dismisses the dialog before delivering the result.
        assertFalse(loading.isShowing());
    }
}
