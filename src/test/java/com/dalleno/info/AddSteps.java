/*
 * Shared steps for the add-screen and dashboard tests. They act on real views the way a user
 * would, through view ids and click listeners, and read back what the backend holds through
 * TestHost.post. fromHome starts a screen the way HomeActivity does, type and tapRow fill a form,
 * and save presses Save. successText then waits for the result dialog. userPosts, withTitle and
 * list query the stored posts. png, fetch and read make and compare image bytes.
 */
package com.dalleno.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleno.info.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dalleno.info.TestHost.*;

/** Steps the add-screen and dashboard tests share: opening a screen from Home, typing, rows. */
final class AddSteps {

    private AddSteps() {
    }

    /** Taps a Home button (an add button or a drawer entry) and starts what it starts. */
    static <T extends Activity> T fromHome(int buttonId, Class<T> screen) {
        // A real HomeActivity is built each time so the click starts exactly the Intent the app
        // would send.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Fails at once if the button opens a different screen than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The new screen is built from the captured Intent, so any extras Home put in it reach the
        // screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Sets the text directly with no key events, so text watchers still run but no keyboard is
     * involved.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void save(Activity screen) {
        screen.findViewById(R.id.txt_save).performClick();
    }

    static List<String> rowTexts(Activity screen, int listId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(screen, listId)) {
            texts.add(texts(row));
        }
        return texts;
    }

    /** Taps the row showing the given text, through the row's own click listener. */
    static void tapRow(Activity screen, int listId, String shown) {
        // The first row whose text contains the given string is tapped, so the string must be
        // specific enough to pick one row.
        for (View row : rows(screen, listId)) {
            if (texts(row).contains(shown)) {
                clickable(row).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + shown + " in " + rowTexts(screen, listId));
    }

    /**
     * Depth-first search for the first view with a click listener, starting at the row itself; it
     * returns null when none has one.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The success dialog's text, once it shows. */
    static String successText() throws Exception {
        // The dialog is shown after an asynchronous reply, so this polls until a dialog with
        // txtInfo exists.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtInfo) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txtInfo)).getText().toString();
    }

    /** A small real PNG file, as a camera or gallery would leave one. */
    static File png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap filled with one colour; different colours give files with different
        // bytes, which tests can compare.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File png(File file) throws Exception {
        return png(file, Color.RED);
    }

    /** The user's posts of one type, as the stand-in holds them. */
    static JSONArray userPosts(int userId, String type) throws Exception {
        // Only the first 20 posts are read, which is enough for the few posts a fresh test user
        // makes.
        return TestHost.post("post.php", new JSONObject().put("action", "get_user_post_list").put("post_type", type)
                .put("userid", "" + userId).put("page", "1").put("limit", "20")).getJSONArray("data");
    }

    /** The row with the given title in a reply's data. */
    static JSONObject withTitle(JSONArray data, String title) throws Exception {
        for (int i = 0; i < data.length(); i++) {
            // Matches the title exactly; the first match is returned and duplicates beyond it are
            // ignored.
            if (data.getJSONObject(i).getString("title").equals(title)) {
                return data.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + title + " in " + data);
    }

    /** One of the five list actions, all rows near the seed centre. */
    static JSONObject list(String action) throws Exception {
        JSONObject reply = TestHost.post("post.php", new JSONObject().put("action", action).put("page", "1")
                .put("cat_id", "").put("name", "").put("latitud", "" + TestHost.LAT).put("longitude", "" + TestHost.LNG)
                .put("limit", -1));
        assertNotNull(reply.optJSONArray("data"));
        return reply;
    }

    /** The bytes the stand-in serves at a URL. */
    static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return readAll(in);
        }
    }

    static byte[] read(File file) throws Exception {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1, so inputs of any size are read whole.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
