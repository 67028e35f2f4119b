/*
 * Exercises DashBoardActivity, which lists the logged-in user's own posts by type. Posts are made
 * directly with TestHost.post to addpost.php, then each tile is tapped and its list is checked for
 * the row, its picture visibility, the detail screen it opens and its direction intents; further
 * tests cover loading the next page and reuse of a DashboardAdapter view holder. settled, true
 * once the progress bar is gone, gates each step so a tap does not race an earlier reply.
 */
package com.dalleno.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.dalleno.info.activity.BankActivity;
import com.dalleno.info.activity.DashBoardActivity;
import com.dalleno.info.activity.FillingStationActivity;
import com.dalleno.info.activity.FireStationActivity;
import com.dalleno.info.activity.RestaurantActivity;
import com.dalleno.info.activity.StoreActivity;
import com.dalleno.info.adapter.DashboardAdapter;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.network.ResponseParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dalleno.info.AddSteps.*;
import static com.dalleno.info.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DashBoardActivity: the logged-in user's own posts by type (job A8). */
@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void listsMyOwnPostsOfEachTypeAndOpensThem() throws Exception {
        // Another user's bank post, so the count of one below shows the list keeps only the
        // logged-in user's posts.
        int other = TestHost.logIn("other" + System.nanoTime());
        addPost(other, "add_post_bank", "Their Bank " + other);
        int me = TestHost.logIn("dash" + System.nanoTime());
        // Each entry holds the tile's view id, the addpost action and the detail activity its rows
        // open.
        Object[][] tiles = {
                {R.id.layBank, "add_post_bank", BankActivity.class},
                {R.id.layFill, "add_post_filling_station", FillingStationActivity.class},
                {R.id.layFire, "add_fire_service", FireStationActivity.class},
                {R.id.layResto, "add_restaurant", RestaurantActivity.class},
                {R.id.layStore, "add_store", StoreActivity.class}};
        for (Object[] tile : tiles) {
            addPost(me, (String) tile[1], "Mine " + tile[1] + " " + me);
        }

        DashBoardActivity dash = fromHome(R.id.layDash, DashBoardActivity.class);
        TestHost.waitFor(() -> settled(dash));
        for (Object[] tile : tiles) {
            String title = "Mine " + tile[1] + " " + me;
            dash.findViewById((Integer) tile[0]).performClick();
            // Waits for both the reply and the new title, since a tap alone does not clear the
            // previous tile's rows.
            TestHost.waitFor(() -> settled(dash) && rowTexts(dash, R.id.recycler_view_ads).toString().contains(title));
            assertEquals(1, count(dash, R.id.recycler_view_ads));
            // Every tile shows its rows; bank and filling-station rows go without their picture.
            View row = rows(dash, R.id.recycler_view_ads).get(0);
            assertEquals(View.VISIBLE, row.getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.linLay).getVisibility());
            // Only bank and filling-station rows hide their picture; fire, restaurant and store
            // rows show it.
            boolean pictured = !tile[2].equals(BankActivity.class) && !tile[2].equals(FillingStationActivity.class);
            assertEquals(pictured ? View.VISIBLE : View.GONE, row.findViewById(R.id.card_view).getVisibility());

            tapRow(dash, R.id.recycler_view_ads, title);
            Intent detail = shadowOf(dash).getNextStartedActivity();
            assertEquals(((Class<?>) tile[2]).getName(), detail.getComponent().getClassName());
            // The class comes from an Object array, so the cast is unchecked.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) tile[2], detail).setup().get();
            assertEquals(title, text(screen, R.id.txtName));
        }

        // Directions from a row: to the place alone before the device has a fix, from it after.
        rows(dash, R.id.recycler_view_ads).get(0).findViewById(R.id.imgDirection).performClick();
        String to = "daddr=" + TestHost.LAT + "," + TestHost.LNG;
        assertEquals("http://maps.google.com/maps?" + to, shadowOf(dash).getNextStartedActivity().getDataString());
        // After the fix, the URL gains saddr from the device and keeps daddr from the post.
        TestHost.giveFix(23.8, 90.41);
        rows(dash, R.id.recycler_view_ads).get(0).findViewById(R.id.imgDirection).performClick();
        assertEquals("http://maps.google.com/maps?saddr=23.8,90.41&" + to, shadowOf(dash).getNextStartedActivity().getDataString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        int me = TestHost.logIn("pages" + System.nanoTime());
        // 21 posts, one more than the first page of 20 holds.
        for (int i = 1; i <= 21; i++) {
            addPost(me, "add_store", "Shop " + i);
        }
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, new Intent()).setup().get();
        TestHost.waitFor(() -> settled(dash));
        dash.findViewById(R.id.layStore).performClick();
        TestHost.waitFor(() -> settled(dash) && count(dash, R.id.recycler_view_ads) == 20);
        // The newest post comes first; the row text is split on " | " and its first field is the
        // title.
        assertEquals("Shop 21", rowTexts(dash, R.id.recycler_view_ads).get(0).split(" \\| ")[0]);

        RecyclerView list = dash.findViewById(R.id.recycler_view_ads);
        List<String> inserted = new ArrayList<>();
        // Registered after the first page, so only rows added by the scroll are recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // Lets the list lay out its rows before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A large scroll reaches the end of the list, which triggers loading the next page.
        list.scrollBy(0, 100000);
        TestHost.waitFor(() -> count(dash, R.id.recycler_view_ads) == 21);
        // The trailing space keeps "Shop 10" to "Shop 19" from matching "Shop 1".
        assertTrue(rowTexts(dash, R.id.recycler_view_ads).get(20).startsWith("Shop 1 "));
        // The list is told of the appended row, so it lays it out after the others.
        assertEquals("[20+1]", inserted.toString());
    }

    /** A row scrolled off as a bank and reused for a store shows the store's picture again. */
    @Test
    public void aRecycledBankRowShowsAStoresPicture() throws Exception {
        // A bank post first and a store post second, both bound into one holder.
        List<FeturedModel> posts = ResponseParser.feturedModelList(new JSONObject("{\"status\":1,\"data\":["
                + "{\"post_type\":\"banks\",\"title\":\"A Bank\"},{\"post_type\":\"store\",\"title\":\"A Shop\"}]}"));
        DashboardAdapter adapter = new DashboardAdapter(RuntimeEnvironment.getApplication(), posts, null);
        // One holder with view type 0 is reused for both posts.
        DashboardAdapter.MyViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        // Bound to the bank, the picture card is hidden.
        assertEquals(View.GONE, holder.mCardView.getVisibility());
        adapter.bindViewHolder(holder, 1);
        // Bound again to the store, the card is shown again.
        assertEquals(View.VISIBLE, holder.mCardView.getVisibility());
    }

    /** The opening page and every tile's page are answered: a later tap then races no earlier reply. */
    private static boolean settled(DashBoardActivity dash) {
        return dash.findViewById(R.id.mProgressbar).getVisibility() == View.GONE;
    }

    /**
     * Each post is placed at TestHost LAT, LNG, which the direction check expects as daddr.
     */
    private static void addPost(int user, String action, String title) throws Exception {
        JSONObject reply = TestHost.post("addpost.php", new JSONObject().put("action", action).put("userid", "" + user)
                .put("post_title", title).put("location", TestHost.LAT + "," + TestHost.LNG).put("address", "Dash Road")
                .put("open_hour_type", "1").put("close_hour_type", "2").put("close_day", "1").put("parking", "1"));
        // The reply text is the failure message, so a refused post shows why.
        assertEquals(reply.toString(), 1, reply.getInt("status"));
    }
}
