/*
 * Shows a map centred on the device and marks that point. onCreate starts two separate
 * asynchronous requests: one asks the fragment for its map, and the other asks for a single
 * location fix. Each result is stored in its own field, mMap or myLocation, and then
 * showMyLocation is called. That method draws only once both fields are set, so the two results
 * may arrive in either order.
 */
package com.dalleno.info.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map centred on the device's location, with a marker there.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {
    private ImageView mBtnBack;
    /**
     * Null until onMapReady stores it; showMyLocation relies on that null to wait for the map.
     */
    private GoogleMap mMap;
    /**
     * Null until the location callback converts a fix into it.
     */
    private LatLng myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, because this activity is the
        // OnMapReadyCallback passed here.
        mapFragment.getMapAsync(this);
        requestCurrentLocation(this);
    }

    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location);
                        // Latitude and longitude are taken from the provider's coordinates and put
                        // into the Maps LatLng type the marker and camera need.
                        myLocation = new LatLng(location.latitude, location.longitude);
                        showMyLocation();
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        showMyLocation();
    }

    /**
     * Runs once both the map and the fix are there, whichever comes last.
     */
    private void showMyLocation() {
        if (mMap != null && myLocation != null) {
            mMap.addMarker(new MarkerOptions().position(myLocation).title("My location"));
            // moveCamera jumps straight to zoom level 15 around the fix, with no animation.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
        }
    }
}
