package com.dalleno.info;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalleno.info.shared.SharedPreferencesHelper;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: the backend stand-in with the settings pointing the
 * app at it, the location permission and fix, and waiting for replies on the main looper.
 */
public final class TestHost {
    /** The seed's centre; the seeded places lie within a few km of it. */
    public static final double LAT = 23.7800, LNG = 90.4000;
    private static BackendServer server;

    private TestHost() {
    }

    /** Starts the backend stand-in once per run and points the app's settings at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            String host = "127.0.0.1:" + server.getPort();
            System.setProperty("dalleno.api.scheme", "http");
            System.setProperty("dalleno.api.host", host);
            System.setProperty("dalleno.upload.base", "http://" + host);
            System.setProperty("dalleno.places.base", "http://" + host + "/maps/api/place");
        }
        return server;
    }

    /** Backend on, location granted and on, nobody logged in. */
    public static void setUp() throws Exception {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The helper is a process-wide singleton: start each test from a fresh one.
        Field instance = SharedPreferencesHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Signs a new user up on the stand-in and keeps them logged in as LoginSignupActivity does.
     * Returns the user's id.
     */
    public static int logIn(String name) throws Exception {
        JSONObject body = new JSONObject().put("action", "signup").put("email", name + "@example.com")
                .put("name", name).put("password", "secret1").put("device_id", "test").put("device_type", "android");
        JSONObject reply = post("user.php", body);
        JSONObject user = reply.getJSONObject("data");
        SharedPreferencesHelper.getInstance().setString("attrLoginUser", user.toString());
        SharedPreferencesHelper.getInstance().setBoolean("is_login", true);
        return user.getInt("user_id");
    }

    /** Posts a JSON request to the stand-in directly, outside the app. */
    public static JSONObject post(String file, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + backend().getPort() + "/api/" + file).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Hands the pending single-update requests a fix at the given point. */
    public static void giveFix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    public static void giveFix() {
        giveFix(LAT, LNG);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for replies that come from other threads. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            idle();
        }
    }
}
