/*
 * Shows one fire station's details, a map marker, dialable control-room numbers and a directions
 * link. onCreate picks the data source from the launching intent: a FeturedModel under
 * "CLASS_POPULAR" if that extra is present, otherwise a FireServiceModel under "CLASS". onMapReady
 * repeats the same extra check, so both paths read the same model. The station's "lat,lon"
 * location string is parsed into newLoc for the directions link, and parsed again for the map
 * marker. A one-shot location request fills loc in the background, and the directions click uses
 * it once it has arrived.
 */
package com.dalleno.info.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.NumberAdapter;
import com.dalleno.info.listener.ItemClickCallBack;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.FireServiceModel;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class FireStationActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
    private GoogleMap mMap;
    private ImageView mBtnBack, imgShare;
    private TextView mTxtTitle, txtName, txtAddress, txtNumber, txtAdd, txtDirection, txtRate;


    /**
     * Station position parsed from the model's location string in setData or setAdsData during
     * onCreate. The directions click reads it.
     */
    public Location newLoc;
    private FireServiceModel model;
    private MaterialRatingBar mRatingBar;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private NumberAdapter adapter;
    /**
     * Control-room numbers split from the model. The list is filled once in onCreate, and the
     * adapter's click callback reads it by position, so the list and the adapter must stay in
     * step.
     */
    private List<String> numberList = new ArrayList<>();
    private FeturedModel feturedModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire);
        loadBannerAds((AdView) findViewById(R.id.adViewBanner));
        // Started before the views are bound because its callback only writes loc and touches no
        // view.
        requestCurrentLocation(FireStationActivity.this);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        txtName = (TextView) findViewById(R.id.txtName);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        txtAdd = (TextView) findViewById(R.id.txtAdd);
        txtDirection = (TextView) findViewById(R.id.txtDirection);
        txtRate = (TextView) findViewById(R.id.txtRate);
        mRatingBar = (MaterialRatingBar) findViewById(R.id.mRatingBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mTxtTitle.setText(getString(R.string.txt_fire));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrl();
            }
        });
        txtDirection.setOnClickListener(this);
        txtNumber.setOnClickListener(this);
        // getMapAsync hands the map to onMapReady, which reads whichever model is picked further
        // down in onCreate.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mLayoutManager = new LinearLayoutManager(FireStationActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A featured entry wins when both extras are present. Each branch fills the detail views
        // first and then builds the number list from the same object.
        if (getIntent().hasExtra("CLASS_POPULAR")) {
            feturedModel = (FeturedModel) getIntent().getSerializableExtra("CLASS_POPULAR");
            setAdsData();
            catAdTagList();
        } else {
            model = (FireServiceModel) getIntent().getSerializableExtra("CLASS");
            setData();
            catTagList();
        }


    }


    /**
     * Builds a plain-text share intent whose link path ends with the shown name, with spaces
     * turned into hyphens: "North Fire Station" becomes "North-Fire-Station". It reads txtName, so
     * setData or setAdsData must already have filled it.
     */
    private void shareTextUrl() {
        String strText = (txtName.getText().toString()).replaceAll(" ", "-");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        share.putExtra(Intent.EXTRA_SUBJECT, txtName.getText().toString());
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, txtName.getText().toString());
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, "\n");
        share.putExtra(Intent.EXTRA_TEXT, "https://directory.example/fire-service/" + strText + "/");

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Splits getControl_room on commas with no trimming, so "999, 102" yields "999" and " 102". An
     * empty string yields one empty entry, which the click callback ignores. A null value would
     * throw.
     */
    private void catTagList() {
        String s = model.getControl_room();
        String[] array = s.split(",");
        for (int i = 0; i < array.length; i++) {
            numberList.add(array[i]);
        }

        setupCatAdapter();
    }

    /**
     * Same split as catTagList, reading the featured model's control-room string instead.
     */
    private void catAdTagList() {
        String s = feturedModel.getControl_room();
        String[] array = s.split(",");
        for (int i = 0; i < array.length; i++) {
            numberList.add(array[i]);
        }

        setupCatAdapter();
    }

    /**
     * Binds numberList to the RecyclerView. Tapping row n opens the dialer with entry n prefilled.
     * ACTION_DIAL only fills in the dialer and does not place the call.
     */
    public void setupCatAdapter() {
        adapter = new NumberAdapter(FireStationActivity.this, numberList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int position) {
                if (!TextUtils.isEmpty(numberList.get(position))) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numberList.get(position)));
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Fills the views from the FireServiceModel. The location must be "lat,lon": "23.81,90.41"
     * gives latitude 23.81 and longitude 90.41. Without a comma, split[1] is out of range, and a
     * non-numeric part makes parseDouble throw.
     */
    public void setData() {

        String location = model.getLocation();
        String[] split = location.split(",");
        String s1Lat = split[0];
        String s1Lon = split[1];
        // The empty provider name is fine here because this Location only carries coordinates.
        newLoc = new Location("");

        newLoc.setLatitude(Double.parseDouble(s1Lat));
        newLoc.setLongitude(Double.parseDouble(s1Lon));
        txtName.setText(model.getTitle());
        txtAddress.setText(model.getFire_address());
        txtNumber.setText(model.getStation_contact());
        txtAdd.setText(model.getFire_address());
        // An empty or null vote count shows the no-rating text. Otherwise a count of "12" shows
        // "(12 " plus the votes text plus ")".
        if (TextUtils.isEmpty(model.getRatings_users())) {
            txtRate.setText("( " + getString(R.string.txt_no_rate) + " )");
        } else {
            txtRate.setText("(" + model.getRatings_users() + " " + getString(R.string.txt_votes) + ")");
        }
        // An empty average shows 0 stars. Both branches install a touch listener that returns
        // true, which consumes every touch so the user cannot change the displayed rating.
        if (TextUtils.isEmpty(model.getRatings_average())) {
            mRatingBar.setRating(0);
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    return true;
                }
            });
        } else {
            mRatingBar.setRating(Float.parseFloat(model.getRatings_average()));
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    return true;
                }
            });
        }
    }

    /**
     * Mirror of setData for a FeturedModel, which reads getAddress and getContact in place of
     * getFire_address and getStation_contact. It expects the same "lat,lon" format and fails the
     * same way.
     */
    public void setAdsData() {

        String location = feturedModel.getLocation();
        String[] split = location.split(",");
        String s1Lat = split[0];
        String s1Lon = split[1];
        newLoc = new Location("");

        newLoc.setLatitude(Double.parseDouble(s1Lat));
        newLoc.setLongitude(Double.parseDouble(s1Lon));
        txtName.setText(feturedModel.getTitle());
        txtAddress.setText(feturedModel.getAddress());
        txtNumber.setText(feturedModel.getContact());
        txtAdd.setText(feturedModel.getAddress());
        if (TextUtils.isEmpty(feturedModel.getRatings_users())) {
            txtRate.setText("( " + getString(R.string.txt_no_rate) + " )");
        } else {
            txtRate.setText("(" + feturedModel.getRatings_users() + " " + getString(R.string.txt_votes) + ")");
        }
        if (TextUtils.isEmpty(feturedModel.getRatings_average())) {
            mRatingBar.setRating(0);
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    return true;
                }
            });
        } else {
            mRatingBar.setRating(Float.parseFloat(feturedModel.getRatings_average()));
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    return true;
                }
            });
        }
    }

    /**
     * Adds one titled marker at the station and centers the camera there at zoom 17.5. The
     * location string is parsed again here rather than reusing newLoc.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (getIntent().hasExtra("CLASS_POPULAR")) {
            String location = feturedModel.getLocation();
            String[] split = location.split(",");
            String s1Lat = split[0];
            String s1Lon = split[1];
            LatLng latLng = new LatLng(Double.parseDouble(s1Lat), Double.parseDouble(s1Lon));
            mMap.addMarker(new MarkerOptions().position(latLng).title(feturedModel.getTitle()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.5f));
        } else {
            String location = model.getLocation();
            String[] split = location.split(",");
            String s1Lat = split[0];
            String s1Lon = split[1];
            LatLng latLng = new LatLng(Double.parseDouble(s1Lat), Double.parseDouble(s1Lon));
            mMap.addMarker(new MarkerOptions().position(latLng).title(model.getTitle()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.5f));
        }
    }

    @Override
    public void onClick(View view) {
        // Opens a maps URL with daddr set to newLoc. With loc at 23.80,90.40 and newLoc at
        // 23.75,90.39, the query is "saddr=23.8,90.4&daddr=23.75,90.39".
        if (view == txtDirection) {
            // The own position may not be known yet; then only the destination is passed
            String saddr = loc == null ? "" : "saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + saddr +
                    "daddr=" + newLoc.getLatitude() + "," + newLoc.getLongitude()));
            startActivity(intent);

        } else if (view == txtNumber) {
            // Dials the station contact shown in txtNumber. An empty field does nothing.
            if (!TextUtils.isEmpty(txtNumber.getText().toString())) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtNumber.getText().toString()));
                startActivity(intent);
            }
        }

    }

    /**
     * Device position from the one-shot request. It stays null until the callback runs, and the
     * directions click handles that case.
     */
    public Location loc;

    /**
     * Asks SingleShotLocationProvider for one update and stores it in loc as a Location with an
     * empty provider. If no update ever arrives, loc stays null and nothing is shown to the user.
     */
    public void requestCurrentLocation(Context context) {

                SingleShotLocationProvider.requestSingleUpdate(context, new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double longitudeValue = location.longitude;
                        double latitudeValue = location.latitude;
                        loc = new Location("");
                        loc.setLatitude(latitudeValue);
                        loc.setLongitude(longitudeValue);

                    }
                });

    }
}
