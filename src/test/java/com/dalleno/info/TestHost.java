package com.dalleno.info;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleno.info.shared.SharedPreferencesHelper;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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

    public static int count(Activity screen, int listId) {
        RecyclerView.Adapter adapter = ((RecyclerView) screen.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Binds every row of a list as the screen does; clicks on their views run the real listeners. */
    @SuppressWarnings("unchecked")
    public static List<View> rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, joined with " | ". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : " | ").append(t);
                }
            }
        }
        return sb.toString();
    }

    public static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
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
