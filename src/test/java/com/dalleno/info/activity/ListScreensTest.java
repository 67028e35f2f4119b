/*
 * Parameterised Robolectric tests that run each list-screen behaviour once per entry of screens(),
 * each entry naming a screen kind, a place to rate and the stars to give. Most tests open the list
 * through kind.open(), read what it shows with rows, titles and text, and compare that with the
 * server's answer from kind.serverRows or place. Intents started by taps are taken with next()
 * and, where needed, built into a real activity. settle() follows each action that loads from the
 * server, before the screen is read again.
 */
package com.dalleno.info.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.TestHost;
import com.dalleno.info.model.FeturedModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static com.dalleno.info.TestHost.LAT;
import static com.dalleno.info.TestHost.LNG;
import static com.dalleno.info.activity.Screens.km;
import static com.dalleno.info.TestHost.next;
import static com.dalleno.info.activity.Screens.place;
import static com.dalleno.info.activity.Screens.row;
import static com.dalleno.info.TestHost.rows;
import static com.dalleno.info.activity.Screens.settle;
import static com.dalleno.info.TestHost.text;
import static com.dalleno.info.activity.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs every list screen has (jobs.md A4), run on each of the five screens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * name = {0} labels each run with the screen kind, so a failure shows which screen broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                // screen, a place to rate and the stars given (the same as its average, if it has one)
                {Screens.BANK, "Harbour International Bank - Mohakhali", 4f},
                {Screens.STATION, "Gulshan Link Road Filling Station", 4f},
                {Screens.FIRE, "Mohakhali Fire Station", 4f},
                {Screens.RESTAURANT, "Burger Lane", 3.5f},
                {Screens.STORE, "Tech Corner Electronics", 3f}});
    }

    private final Screens kind;
    private final String rated;
    private final float stars;

    public ListScreensTest(Screens kind, String rated, float stars) {
        this.kind = kind;
        this.rated = rated;
        this.stars = stars;
    }

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void pageOneNearMeNearestFirstThenPagingStopsAtTheEnd() throws Exception {
        Activity screen = kind.open();
        // serverRows is keyed by title, so each row's post is found by its shown name, and
        // length() counts the expected rows.
        JSONObject server = kind.serverRows(LAT, LNG);
        List<View> rows = rows(screen, R.id.recycler_view);
        assertEquals(server.length(), rows.size());
        // last starts at 0, so the first row always passes; each later row must be no nearer than
        // the one before it.
        float last = 0;
        for (View row : rows) {
            JSONObject post = server.getJSONObject(text(row, R.id.txtName));
            String votes = post.getString("ratings_users");
            assertEquals(km(post.getString("location"), LAT, LNG), text(row, R.id.txtdistance));
            assertEquals(post.getString(kind.typeKey), text(row, R.id.txtType));
            assertEquals(votes.isEmpty() ? "( No ratings yet )" : "(" + votes + " votes)", text(row, R.id.txtRate));
            // The distance text ends in " km", so 2.4 km parses as 2.4.
            float distance = Float.parseFloat(text(row, R.id.txtdistance).replace(" km", ""));
            assertTrue("nearest first", distance >= last);
            last = distance;
        }

        View previous = screen.findViewById(R.id.icOld), next = screen.findViewById(R.id.icNew);
        assertTrue(previous.isShown() && next.isShown());
        // The toast count stays 1 over three taps: previous on page 1 shows none, the first next
        // shows No more records, and the second next shows none.
        previous.performClick(); // on page 1: nothing is asked
        next.performClick();     // page 2 lies past the end
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("No more records", ShadowToast.getTextOfLatestToast());
        // The failed page load leaves the loaded rows in place.
        assertEquals(rows.size(), rows(screen, R.id.recycler_view).size());
        next.performClick();     // paging has stopped
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void searchFieldFiltersTheLoadedPlacesByTitle() throws Exception {
        Activity screen = kind.open();
        // The search uses the first word of the save-time ad's title; expected keeps loaded titles
        // that contain it, ignoring case.
        String word = kind.adAfterSave.split(" ")[0]; // e.g. "Meghna", in no other seeded title of the screen
        List<String> all = titles(screen, R.id.recycler_view), expected = new ArrayList<>();
        for (String title : all) {
            if (title.toLowerCase().contains(word.toLowerCase())) {
                expected.add(title);
            }
        }
        EditText search = screen.findViewById(R.id.etSearchArea);
        // The query is typed in upper case, so the match must ignore case.
        search.setText(word.toUpperCase());
        // This proves the word matches at least one loaded row, so the filter check is not run
        // against an empty list.
        assertTrue(expected.contains(kind.adAfterSave));
        assertEquals(expected, titles(screen, R.id.recycler_view));
        search.setText(""); // clearing the box shows every loaded place again
        assertEquals(all, titles(screen, R.id.recycler_view));
    }

    /** Paging before the first fix asks nothing; the fix then loads page 1 near the device. */
    @Test
    public void pagingBeforeTheFirstFixThenTheFixLoadsPageOne() throws Exception {
        // Built straight from an empty intent, so the screen has no fix when icNew is tapped;
        // after giveFix the row count must match the server's for LAT and LNG.
        Activity screen = Robolectric.buildActivity(kind.list, new Intent()).setup().get();
        screen.findViewById(R.id.icNew).performClick();
        settle();
        TestHost.giveFix();
        settle();
        assertEquals(kind.serverRows(LAT, LNG).length(), rows(screen, R.id.recycler_view).size());
    }

    @Test
    public void adsStripOpensTheAdsDetailScreenAndDirections() throws Exception {
        Activity screen = kind.open();
        // On opening the ad strip holds exactly one ad, adOnOpen.
        assertEquals(Collections.singletonList(kind.adOnOpen), titles(screen, R.id.recycler_view_ads));
        View ad = row(screen, R.id.recycler_view_ads, kind.adOnOpen);
        ad.findViewById(R.id.linLay).performClick();
        // The opening ad uses adDetail, which can differ from the list's own detail screen.
        assertOpened(next(screen), kind.adDetail, kind.adOnOpen);
        ad.findViewById(R.id.imgDirection).performClick();
        Intent maps = next(screen);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr is the literal 23.78,90.4 here rather than LAT and LNG, and daddr is the ad's
        // stored location as it stands.
        assertEquals("http://maps.google.com/maps?saddr=23.78,90.4&daddr=" + place(kind.adOnOpen).getString("location"), maps.getDataString());

        // Saving the filter asks for the screen's other ad slot, of any post type.
        screen.findViewById(R.id.imgFilter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        settle();
        // After Save the strip again holds exactly one ad, now adAfterSave.
        assertEquals(Collections.singletonList(kind.adAfterSave), titles(screen, R.id.recycler_view_ads));
        row(screen, R.id.recycler_view_ads, kind.adAfterSave).findViewById(R.id.linLay).performClick();
        // The save-time ad opens the list's own detail screen, with its title in the FeturedModel
        // sent as CLASS_POPULAR.
        assertOpened(next(screen), kind.detail, kind.adAfterSave);
    }

    /** An ad 5 km or more from the device is left out, both on opening and after Save. */
    @Test
    public void adsFiveKmOrMoreAwayAreLeftOut() throws Exception {
        // about 6 to 9.5 km north of every ad in the seed's slots
        Activity screen = kind.open(23.85, 90.40);
        // The open overload takes the device point, so the strip is empty straight away.
        assertEquals(Collections.emptyList(), titles(screen, R.id.recycler_view_ads));
        screen.findViewById(R.id.imgFilter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        settle();
        assertEquals(Collections.emptyList(), titles(screen, R.id.recycler_view_ads));
    }

    @Test
    public void tappingAPlaceOpensItsDetailScreenAndDirections() throws Exception {
        Activity screen = kind.open();
        // The first row is used, whichever place is nearest, and its title is read before the tap
        // so the detail screen can be compared with it.
        View row = rows(screen, R.id.recycler_view).get(0);
        String title = text(row, R.id.txtName);
        row.findViewById(R.id.linLay).performClick();
        Intent opened = next(screen);
        assertEquals(kind.detail.getName(), opened.getComponent().getClassName());
        // A row tap sends the place as CLASS, not CLASS_POPULAR.
        assertTrue(opened.hasExtra("CLASS"));
        Activity detail = Robolectric.buildActivity(kind.detail, opened).setup().get();
        assertEquals(title, ((TextView) detail.findViewById(R.id.txtName)).getText().toString());

        row.findViewById(R.id.imgDirection).performClick();
        Intent maps = next(screen);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=23.78,90.4&daddr=" + place(title).getString("location"), maps.getDataString());
    }

    @Test
    public void menuDialogSwitchesToAnotherList() throws Exception {
        // entries is indexed by ordinal, so it must list the menu ids in Screens order.
        int[] entries = {R.id.idBank, R.id.idStation, R.id.idFire, R.id.idRest, R.id.idStore};
        // (ordinal + 1) % 5 picks the next kind and wraps the last one back to index 0.
        Screens other = Screens.values()[(kind.ordinal() + 1) % entries.length];
        Activity screen = kind.open();
        screen.findViewById(R.id.imgMenu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entries[other.ordinal()]).performClick();
        assertEquals(other.list.getName(), next(screen).getComponent().getClassName());
        // Switching lists finishes the current screen after it starts the other one.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ratingAPlaceAsksToLogInThenUpdatesItsRow() throws Exception {
        Activity screen = kind.open();
        // While logged out the rate tap only shows a toast, and no dialog opens.
        row(screen, R.id.recycler_view, rated).findViewById(R.id.imgRate).performClick();
        assertEquals("Please login first for give Rate", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The vote count is read before voting; empty means none, so votes is before + 1, for
        // example empty gives 1 and 7 gives 8.
        String before = kind.serverRows(LAT, LNG).getJSONObject(rated).getString("ratings_users");
        TestHost.logIn("rater" + System.nanoTime());
        row(screen, R.id.recycler_view, rated).findViewById(R.id.imgRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.findViewById(R.id.txt_save).performClick();
        settle();

        JSONObject post = kind.serverRows(LAT, LNG).getJSONObject(rated);
        int votes = (before.isEmpty() ? 0 : Integer.parseInt(before)) + 1;
        // The server must count the new vote, and the row must show the same count without
        // reopening the screen.
        assertEquals(String.valueOf(votes), post.getString("ratings_users"));
        View row = row(screen, R.id.recycler_view, rated);
        assertEquals("(" + votes + " votes)", text(row, R.id.txtRate));
        // The row's bar is compared with the server's new average within 0.01, not with the stars
        // given.
        assertEquals(Float.parseFloat(post.getString("ratings_average")),
                ((RatingBar) row.findViewById(R.id.rating_bar)).getRating(), 0.01f);
    }

    private static void assertOpened(Intent opened, Class<?> screen, String title) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // A popular-ad intent carries a FeturedModel as CLASS_POPULAR, and its title must name the
        // ad that was tapped.
        assertEquals(title, ((FeturedModel) opened.getSerializableExtra("CLASS_POPULAR")).getTitle());
    }
}
