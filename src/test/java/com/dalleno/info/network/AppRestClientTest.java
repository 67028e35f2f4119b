/*
 * An in-process HTTP server on a free loopback port answers every path: /error gets a 500 with a
 * JSON error body, and any other path gets a 200 HTML page. Both AppRestClient entry points are
 * called with each path. The four listener messages are collected, sorted and compared as one
 * string.
 */
package com.dalleno.info.network;

import android.app.Activity;

import com.dalleno.info.TestHost;
import com.dalleno.info.listener.ResultJsonDataListner;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppRestClientTest {

    /** An error status with a JSON body and a page that is no JSON both reach returnFailed. */
    @Test
    public void errorStatusesAndNonJsonBodiesAreFailures() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean error = ex.getRequestURI().getPath().equals("/error");
            byte[] body = (error ? "{\"status\":0,\"message\":\"Server busy\"}" : "<html>busy</html>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(error ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Synchronized because the callbacks may arrive on threads other than the test's.
            List<String> failed = Collections.synchronizedList(new ArrayList<String>());
            ResultJsonDataListner listener = new ResultJsonDataListner() {
                @Override
                public void returnSuccess(JSONObject object) {
                    // A success is recorded with a prefix, so it breaks the final comparison
                    // instead of passing unseen.
                    failed.add("success " + object);
                }

                @Override
                public void returnFailed(String msg) {
                    failed.add(msg);
                }
            };
            // apiCall takes a builder, while apiCallImage below takes a built Request.
            AppRestClient.apiCall(new Request.Builder().url(base + "/error"), activity, listener);
            AppRestClient.apiCall(new Request.Builder().url(base + "/page"), activity, listener);
            AppRestClient.apiCallImage(new Request.Builder().url(base + "/error").build(), activity, listener);
            AppRestClient.apiCallImage(new Request.Builder().url(base + "/page").build(), activity, listener);
            // The four calls can complete in any order, hence the sort after waiting for all of
            // them.
            TestHost.waitFor(() -> failed.size() == 4);
            // '<' sorts before '{', so the two HTML bodies come first in the expected string.
            Collections.sort(failed);
            assertEquals("[<html>busy</html>, <html>busy</html>, {\"status\":0,\"message\":\"Server busy\"}, "
                    + "{\"status\":0,\"message\":\"Server busy\"}]", failed.toString());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
