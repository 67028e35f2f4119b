package com.dalleno.info;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalleno.info.activity.HomeActivity;
import com.dalleno.info.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: SplashActivity under Robolectric against the backend stand-in, with
 * the location permission granted and one fix given, then prints what Home shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TestHost.giveFix();
        TestHost.waitFor(() -> TestHost.count(home, R.id.recycler_view_fetured) > 0 && TestHost.count(home, R.id.recycler_view_fetured_store) > 0
                && TestHost.count(home, R.id.recycler_view_popular) > 0 && TestHost.count(home, R.id.recycler_view_popular_store) > 0);
        System.out.println("Home (" + home.getClass().getSimpleName() + ")");
        print("Categories", shown(home, R.id.recycler_view));
        print("Featured restaurants", shown(home, R.id.recycler_view_fetured));
        print("Featured stores", shown(home, R.id.recycler_view_fetured_store));
        print("Popular restaurants", shown(home, R.id.recycler_view_popular));
        print("Popular stores", shown(home, R.id.recycler_view_popular_store));
    }

    /** Binds every row of a list as the screen does and reads its texts. */
    static List<String> shown(HomeActivity home, int id) {
        List<String> rows = new ArrayList<>();
        for (View row : TestHost.rows(home, id)) {
            rows.add(TestHost.texts(row));
        }
        return rows;
    }

    private static void print(String title, List<String> rows) {
        System.out.println(title + ":");
        for (String row : rows) {
            System.out.println("  " + row);
        }
    }
}
