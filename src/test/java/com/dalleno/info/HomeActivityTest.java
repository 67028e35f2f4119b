/*
 * Drives HomeActivity under Robolectric the way the launcher reaches it: SplashActivity runs
 * first, and Home is built from the intent the splash started. Each test then clicks Home's grids,
 * drawer, search box, place strips or add buttons and checks the intent Home starts. Expected data
 * is fetched by posting the same JSON requests straight to the test backend through TestHost.post,
 * so the assertions follow whatever the backend holds rather than fixed values. The static helpers
 * startHome, homeWithStrips, row, target and serverData are package-visible so the other test
 * classes reuse them.
 */
package com.dalleno.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleno.info.activity.AboutUsActivity;
import com.dalleno.info.activity.AddBankActivity;
import com.dalleno.info.activity.AddFireActivity;
import com.dalleno.info.activity.AddRestaurantActivity;
import com.dalleno.info.activity.AddStationActivity;
import com.dalleno.info.activity.AddStoreActivity;
import com.dalleno.info.activity.BankActivity;
import com.dalleno.info.activity.BankListActivity;
import com.dalleno.info.activity.DashBoardActivity;
import com.dalleno.info.activity.FillingStationActivity;
import com.dalleno.info.activity.FillingStationListActivity;
import com.dalleno.info.activity.FireServiceListActivity;
import com.dalleno.info.activity.FireStationActivity;
import com.dalleno.info.activity.HomeActivity;
import com.dalleno.info.activity.LoginSignupActivity;
import com.dalleno.info.activity.MapActivity;
import com.dalleno.info.activity.MoreActivity;
import com.dalleno.info.activity.RestaurantActivity;
import com.dalleno.info.activity.RestaurantListActivity;
import com.dalleno.info.activity.SplashActivity;
import com.dalleno.info.activity.StoreActivity;
import com.dalleno.info.activity.StoreListActivity;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.RestaurantModel;
import com.dalleno.info.model.StoreModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dalleno.info.TestHost.*;

/** Home as the app opens it from the splash: navigation, search, the strips and the login gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so every test gets the backend, granted location permissions, an
        // enabled network provider and a fresh SharedPreferencesHelper singleton.
        TestHost.setUp();
    }

    /** SplashActivity → Home, as the launcher runs it. */
    static ActivityController<HomeActivity> startHome() {
        // setup() takes the splash through create, start and resume, so any start of Home it
        // schedules is queued on the main looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper 300 ms lets delayed work posted by the splash run, so its start of
        // Home gets recorded on the shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Home is built from the exact intent the splash started, so its extras reach Home as in
        // the app; the controller is returned so callers can pause and resume Home later.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Home after the location fix, with all four strips loaded. */
    static HomeActivity homeWithStrips() throws Exception {
        HomeActivity home = startHome().get();
        // The fix goes to the location requests Home has pending after setup; waitFor then idles
        // until all four strip adapters have rows, failing after 10 s.
        TestHost.giveFix();
        TestHost.waitFor(() -> count(home, R.id.recycler_view_fetured) > 0 && count(home, R.id.recycler_view_fetured_store) > 0
                && count(home, R.id.recycler_view_popular) > 0 && count(home, R.id.recycler_view_popular_store) > 0);
        return home;
    }

    /** Binds row i of a list as the screen does; clicks on its views run the real listeners. */
    @SuppressWarnings("unchecked")
    static View row(Activity activity, int listId, int i) {
        // Goes through TestHost.rows, which binds every row through the adapter on each call, so
        // the view returned is freshly bound rather than the one on screen; i must be below the
        // item count or get throws IndexOutOfBoundsException.
        return rows(activity, listId).get(i);
    }

    static String target(Intent intent) {
        // Only intents that name a class have a component; an implicit ACTION_VIEW intent would
        // make getComponent return null here.
        return intent.getComponent().getClassName();
    }

    static JSONArray serverData(JSONObject body) throws Exception {
        // Returns the reply's "data" array; a reply without it throws JSONException and fails the
        // test.
        return TestHost.post("post.php", body).getJSONArray("data");
    }

    @Test
    public void gridListAndDrawerOpenTheirScreens() throws Exception {
        HomeActivity home = startHome().get();
        // Position i in each menu is expected to open lists.get(i); only the main grid has the
        // sixth tile, More.
        List<Class<?>> lists = Arrays.asList(BankListActivity.class, FillingStationListActivity.class,
                FireServiceListActivity.class, RestaurantListActivity.class, StoreListActivity.class, MoreActivity.class);
        // The main grid has six tiles, while the category strip has the same first five lists
        // without More.
        assertEquals(6, count(home, R.id.recycler_view));
        for (int i = 0; i < 6; i++) {
            row(home, R.id.recycler_view, i).findViewById(R.id.layCat).performClick();
            // next consumes a started intent, so reading it right after each click pairs one
            // intent with one click.
            assertEquals(lists.get(i).getName(), target(next(home)));
        }
        assertEquals(5, count(home, R.id.recycler_view_category));
        for (int i = 0; i < 5; i++) {
            row(home, R.id.recycler_view_category, i).findViewById(R.id.layCat).performClick();
            assertEquals(lists.get(i).getName(), target(next(home)));
        }

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View layDrawer = home.findViewById(R.id.layDrawer);
        home.findViewById(R.id.imgDrawer).performClick();
        // Robolectric draws no frames: run the drawer's slide as the frames would.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(layDrawer); i++) {
            // computeScroll advances the drawer's slide and 16 ms of looper time matches one
            // frame; the 100-step cap makes a drawer that never opens fail the assert below rather
            // than loop forever.
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(layDrawer));
        int[] entries = {R.id.layBank, R.id.layFill, R.id.layFire, R.id.layResto, R.id.layStore};
        for (int i = 0; i < 5; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(lists.get(i).getName(), target(next(home)));
        }
        // Logged out, the drawer shows txtLogin, and tapping it opens LoginSignupActivity.
        home.findViewById(R.id.txtLogin).performClick();
        assertEquals(LoginSignupActivity.class.getName(), target(next(home)));
        // Logged out, the dashboard entry opens a browser view with ACTION_VIEW; the logged-in
        // case, which opens DashBoardActivity, is checked in the add-buttons test.
        home.findViewById(R.id.layDash).performClick();
        Intent web = next(home);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://directory.example/dashboard/", web.getDataString());

        int[] pages = {R.id.layAbout, R.id.layContact, R.id.layPrivacy, R.id.layTerms};
        // Each page's address is its drawer label, as the site names its pages.
        String[] urls = {"about-us/", "contact-us/", "privacy-policy/", "terms-and-conditions/"};
        for (int i = 0; i < 4; i++) {
            home.findViewById(pages[i]).performClick();
            Intent page = next(home);
            // All four pages open AboutUsActivity and differ only in the "URL" extra.
            assertEquals(AboutUsActivity.class.getName(), target(page));
            assertEquals("https://directory.example/" + urls[i], page.getStringExtra("URL"));
        }

        home.findViewById(R.id.imgLocation).performClick();
        // The location icon beside the search opens MapActivity.
        assertEquals(MapActivity.class.getName(), target(next(home)));
    }

    @Test
    public void searchShowsEveryTypeAndOpensEachByItsType() throws Exception {
        HomeActivity home = startHome().get();
        View overlay = home.findViewById(R.id.laySearch);
        RecyclerView results = home.findViewById(R.id.recycler_view_search);
        // Tapping the search field only shows the overlay; results need typed text.
        home.findViewById(R.id.etSearchArea).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The expected results are fetched directly with the title "a" before it is typed, so the
        // count and row order are checked against the backend.
        JSONArray expected = serverData(new JSONObject().put("action", "get_search_post_data").put("post_title", "a"));
        ((EditText) home.findViewById(R.id.etSearch)).setText("a");
        // The query reply arrives off the main thread; waitFor idles the looper every 10 ms until
        // the list is visible and filled.
        TestHost.waitFor(() -> results.getVisibility() == View.VISIBLE && count(home, R.id.recycler_view_search) > 0);
        assertEquals(expected.length(), count(home, R.id.recycler_view_search));

        // Maps each post_type to the detail screen a result of that type must open; a type missing
        // from this map would make screens.get return null and fail with NullPointerException.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("banks", BankActivity.class);
        screens.put("gas-filling-station", FillingStationActivity.class);
        screens.put("fire-service", FireStationActivity.class);
        screens.put("restaurant", RestaurantActivity.class);
        screens.put("store", StoreActivity.class);
        HashSet<String> types = new HashSet<>();
        for (int i = 0; i < expected.length(); i++) {
            JSONObject place = expected.getJSONObject(i);
            types.add(place.getString("post_type"));
            View row = row(home, R.id.recycler_view_search, i);
            assertEquals(place.getString("title"), text(row, R.id.txtName));
            row.findViewById(R.id.layItemInfo).performClick();
            Intent detail = next(home);
            assertEquals(screens.get(place.getString("post_type")).getName(), target(detail));
            // Every search result passes a FeturedModel under "CLASS_POPULAR", whatever its type;
            // comparing ids ties the detail to the row's post.
            assertEquals(place.getInt("id"), ((FeturedModel) detail.getSerializableExtra("CLASS_POPULAR")).getId());
        }
        // The search for "a" must return all five types, so each mapping above is exercised at
        // least once.
        assertEquals(screens.keySet(), types);

        // An empty text hides the results.
        ((EditText) home.findViewById(R.id.etSearch)).setText("");
        TestHost.waitFor(() -> results.getVisibility() == View.GONE);

        // Back closes the search first, then leaves Home.
        ((EditText) home.findViewById(R.id.etSearch)).setText("Kacchi");
        TestHost.waitFor(() -> results.getVisibility() == View.VISIBLE);
        // The first back press closes the overlay and clears the field without finishing; only the
        // second finishes Home.
        home.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("", ((EditText) home.findViewById(R.id.etSearch)).getText().toString());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void stripsAreSortedAndOpenTheirDetails() throws Exception {
        HomeActivity home = homeWithStrips();
        int[] featured = {R.id.recycler_view_fetured, R.id.recycler_view_fetured_store};
        String[] types = {"restaurant", "store"};
        Class<?>[] details = {RestaurantActivity.class, StoreActivity.class};
        // s is 0 for restaurants and 1 for stores, indexing types, featured and details together.
        for (int s = 0; s < 2; s++) {
            // Featured: the server's flagged places, nearest first.
            JSONArray flagged = serverData(new JSONObject().put("action", "get_featured_and_popular_collection")
                    .put("post_name", types[s]).put("taxonomy", "featured"));
            // A strip shows at most five rows: eight flagged places give five rows, three give
            // three.
            assertEquals(Math.min(5, flagged.length()), count(home, featured[s]));
            // Distance text starts with the number, e.g. "1.2 km" gives 1.2; starting at 0 lets
            // the first row pass, and each later row must be no closer.
            float last = 0;
            for (int i = 0; i < count(home, featured[s]); i++) {
                float km = Float.parseFloat(text(row(home, featured[s], i), R.id.txtDistance).split(" ")[0]);
                assertTrue("nearest first", km >= last);
                last = km;
            }
            // Only the first featured row is opened; it passes a FeturedModel under
            // "CLASS_POPULAR".
            row(home, featured[s], 0).findViewById(R.id.card_view).performClick();
            Intent detail = next(home);
            assertEquals(details[s].getName(), target(detail));
            assertEquals(text(row(home, featured[s], 0), R.id.txtName), ((FeturedModel) detail.getSerializableExtra("CLASS_POPULAR")).getTitle());
        }

        // Popular: every place of the type, highest rating first.
        int[] popular = {R.id.recycler_view_popular, R.id.recycler_view_popular_store};
        String[] actions = {"get_restaurant_post_data", "get_store_post_data"};
        for (int s = 0; s < 2; s++) {
            // The same list request the list screens use, with empty location and a 50-row limit,
            // so all places of the type can be ranked by rating here.
            JSONArray places = serverData(new JSONObject().put("action", actions[s]).put("page", "1").put("cat_id", "")
                    .put("latitud", "").put("longitude", "").put("limit", "50"));
            Map<String, Float> rating = new HashMap<>();
            for (int i = 0; i < places.length(); i++) {
                String average = places.getJSONObject(i).getString("ratings_average");
                // An empty ratings_average counts as 0, so unrated places belong at the end of the
                // strip.
                rating.put(places.getJSONObject(i).getString("title"), average.isEmpty() ? 0 : Float.parseFloat(average));
            }
            assertEquals(Math.min(5, places.length()), count(home, popular[s]));
            // Starting at 5 lets the first row pass; each later row must rate no higher than the
            // one before.
            float last = 5;
            for (int i = 0; i < count(home, popular[s]); i++) {
                float stars = rating.get(text(row(home, popular[s], i), R.id.txtName));
                assertTrue("highest rating first", stars <= last);
                last = stars;
            }
            // Row 1 is opened, so each popular strip needs at least two rows; popular rows pass a
            // typed RestaurantModel or StoreModel under "CLASS" rather than a FeturedModel.
            row(home, popular[s], 1).findViewById(R.id.card_view).performClick();
            Intent detail = next(home);
            assertEquals(details[s].getName(), target(detail));
            Object model = detail.getSerializableExtra("CLASS");
            String title = s == 0 ? ((RestaurantModel) model).getTitle() : ((StoreModel) model).getTitle();
            assertEquals(text(row(home, popular[s], 1), R.id.txtName), title);
        }
    }

    @Test
    public void addButtonsPassTheLoginGateAndLogoutShowsLogin() throws Exception {
        // The controller is kept so Home can be paused and resumed after the final log in.
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        int[] buttons = {R.id.add_bank, R.id.add_fill_station, R.id.add_fire, R.id.add_restaurant, R.id.add_store};
        List<Class<?>> screens = Arrays.asList(AddBankActivity.class, AddStationActivity.class, AddFireActivity.class,
                AddRestaurantActivity.class, AddStoreActivity.class);

        TextView txtLogin = home.findViewById(R.id.txtLogin), txtName = home.findViewById(R.id.txtName);

        // Logged out: coming back from login without logging in opens nothing.
        home.findViewById(R.id.add_bank).performClick();
        // A cancelled result with no data must start nothing, so next returns null.
        shadowOf(home).receiveResult(next(home), Activity.RESULT_CANCELED, null);
        assertNull(next(home));

        // Each button asks for login and opens its add screen once logged in there; logging out
        // in the drawer shows Login and closes the gate again.
        for (int i = 0; i < 5; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent login = next(home);
            assertEquals(LoginSignupActivity.class.getName(), target(login));
            // nanoTime gives each round a new user name, so every signup on the backend is
            // distinct.
            TestHost.logIn("gate" + i + "x" + System.nanoTime());
            // logIn has already saved the user, so after RESULT_OK Home opens the add screen of
            // the button that sent it to login.
            shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
            assertEquals(screens.get(i).getName(), target(next(home)));
            // Logging out inside the loop makes the next button start logged out and meet the gate
            // again.
            home.findViewById(R.id.layLogout).performClick();
            assertEquals(View.VISIBLE, txtLogin.getVisibility());
            assertEquals(View.GONE, txtName.getVisibility());
        }

        // Logged in: the drawer shows the user, the buttons and the dashboard open at once.
        String name = "gate" + System.nanoTime();
        TestHost.logIn(name);
        // Pausing and resuming makes Home read the saved user again, which switches the drawer
        // from Login to the name.
        controller.pause().resume();
        assertEquals(View.GONE, txtLogin.getVisibility());
        assertEquals(name, txtName.getText().toString());
        for (int i = 0; i < 5; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens.get(i).getName(), target(next(home)));
        }
        // Logged in, the dashboard entry opens DashBoardActivity instead of a browser view.
        home.findViewById(R.id.layDash).performClick();
        assertEquals(DashBoardActivity.class.getName(), target(next(home)));
    }
}
