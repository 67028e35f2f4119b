/*
 * Robolectric tests for two simple screens. The map screen, after a location fix, is expected to
 * show one marker at the fix and centre its camera there. The about-us screen is expected to load
 * the address passed in its "URL" extra into its WebView. Each test then taps the back button and
 * checks that the activity finishes.
 */
package com.dalleno.info.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.dalleno.info.R;
import com.dalleno.info.TestHost;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapAndAboutUsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void mapCentresOnTheDeviceWithAMarker() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        TestHost.giveFix(23.79, 90.41);
        // A one-element array lets the anonymous callback hand the map out, since a captured local
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // Idling runs queued main-thread work, including the map-ready callback; read before this,
        // map[0] may still be null.
        TestHost.idle();
        // The same coordinate as the fix, so marker and camera are compared with exact LatLng
        // equality.
        LatLng here = new LatLng(23.79, 90.41);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(here, map[0].getMarkers().get(0).getPosition());
        assertEquals(here, map[0].getCameraPosition().target);

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutUsShowsThePageItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class)
                .putExtra("URL", "https://directory.example/contact-us/");
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://directory.example/contact-us/", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
