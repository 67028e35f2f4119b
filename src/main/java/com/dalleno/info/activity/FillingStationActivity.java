/*
 * Shows the detail screen for one filling station. onCreate reads a serialized station from the
 * launching intent: a featured listing under "CLASS_POPULAR", or a regular one under "CLASS". It
 * fills the text views, rating bar and header image from that station. When the map arrives
 * asynchronously, onMapReady checks the same extra to choose which object to mark. A one-shot
 * location request started in onCreate stores the device position in loc, and that position plus
 * the station position in newLoc builds the directions link; other buttons share a link, open the
 * full image or start the dialer.
 */
package com.dalleno.info.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.model.DayModel;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.FillingStationModel;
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

/**
 * The activity itself handles map readiness and clicks on the directions, image and phone views,
 * while back and share use their own anonymous listeners.
 */
public class FillingStationActivity extends BaseActivity implements
        OnMapReadyCallback, View.OnClickListener {

    private ImageView mBtnBack, imgCat, imgShare, imgView;
    private TextView mTxtTitle, txtCat, txtName, txtAddress, txtOpen, txtClose, txtNumber, txtAdd, txtDirection,
            txtRate, txtEmail, txtSocial, txtWebsite, txtDay, txtCloseDay;
    private MaterialRatingBar mRatingBar;
    private GoogleMap mMap;
    /**
     * onCreate assigns only one of model and feturedModel, chosen by whether the intent carries
     * "CLASS_POPULAR", and the other stays null.
     */
    private FillingStationModel model;
    private FeturedModel feturedModel;
    /**
     * loc is the device position written only by the location callback, so it stays null until a
     * fix arrives. newLoc is the station position parsed by setData or setAdsData.
     */
    public Location loc, newLoc;
    /**
     * Image URL handed to ImageActivity. It stays empty until onCreate copies it from whichever
     * model was loaded.
     */
    String img = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);

        AdView adView = findViewById(R.id.adViewBanner);
        loadBannerAds(adView);

        // The callback touches no views, only loc, so starting it before the views are found is
        // fine.
        requestCurrentLocation(this);

        txtCloseDay = findViewById(R.id.txtCloseDay);
        mBtnBack = findViewById(R.id.back_btn);
        imgCat = findViewById(R.id.imgCat);
        imgShare = findViewById(R.id.imgShare);
        imgView = findViewById(R.id.imgView);
        mTxtTitle = findViewById(R.id.txtTitle);
        txtCat = findViewById(R.id.txtCat);
        txtName = findViewById(R.id.txtName);
        txtAddress = findViewById(R.id.txtAddress);
        txtOpen = findViewById(R.id.txtOpen);
        txtClose = findViewById(R.id.txtClose);
        txtNumber = findViewById(R.id.txtNumber);
        txtAdd = findViewById(R.id.txtAdd);
        txtDirection = findViewById(R.id.txtDirection);
        txtRate = findViewById(R.id.txtRate);
        txtEmail = findViewById(R.id.txtEmail);
        txtSocial = findViewById(R.id.txtSocial);
        txtWebsite = findViewById(R.id.txtWebsite);
        mRatingBar = findViewById(R.id.mRatingBar);

        mTxtTitle.setText(getString(R.string.txt_fill_station));

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextUrl();
            }
        });

        txtDirection.setOnClickListener(this);
        imgView.setOnClickListener(this);
        txtNumber.setOnClickListener(this);

        // onMapReady reads model or feturedModel, which the branch below assigns, so that branch
        // and the one in onMapReady must test the same extra.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The featured form wins whenever its extra is present, and otherwise "CLASS" is assumed
        // to hold a FillingStationModel.
        if (getIntent().hasExtra("CLASS_POPULAR")) {
            feturedModel = (FeturedModel) getIntent().getSerializableExtra("CLASS_POPULAR");
            setAdsData();
            img = feturedModel.getImage();
        } else {
            model = (FillingStationModel) getIntent().getSerializableExtra("CLASS");
            setData();
            img = model.getNews_image();
        }

    }

    private void shareTextUrl() {
        // Only spaces become hyphens, so "City Fuel Point" gives the slug "City-Fuel-Point" and a
        // link ending in "/City-Fuel-Point/". Other characters go into the URL unchanged.
        String slug = txtName.getText().toString().replaceAll(" ", "-");
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // With this flag, the share target is cleared from this task when the task is reset from
        // the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Add data to the intent, the receiving app will decide what to do with it.
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, txtName.getText().toString());

        share.putExtra(android.content.Intent.EXTRA_SUBJECT, txtName.getText().toString());
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, "\n");
        share.putExtra(android.content.Intent.EXTRA_TEXT, "https://listings.example/gas-filling-station/" + slug + "/");
        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Day codes in display order, Saturday through Thursday, then Friday as code 2 and code 1 for
     * open every day. These match the codes decoded by day().
     */
    public static List<DayModel> modelList() {
        List<DayModel> list = new ArrayList<>();

        list.add(new DayModel(3, "Sat"));
        list.add(new DayModel(4, "Sun"));
        list.add(new DayModel(5, "Mon"));
        list.add(new DayModel(6, "Tue"));
        list.add(new DayModel(7, "Wed"));
        list.add(new DayModel(8, "Thu"));
        list.add(new DayModel(2, "Fri"));
        list.add(new DayModel(1, "7 days open"));

        return list;
    }


    /**
     * Turns a close-day code into a label, so "5" gives "Mon". Code "1" and any unrecognised
     * value, including "", give "7 days open". A null argument throws because equalsIgnoreCase is
     * called on it.
     */
    public String day(String day) {
        if (day.equalsIgnoreCase("3")){
            return "Sat";
        }else if (day.equalsIgnoreCase("4")){
            return "Sun";
        }else if (day.equalsIgnoreCase("5")){
            return "Mon";
        }else if (day.equalsIgnoreCase("6")){
            return "Tue";
        }else if (day.equalsIgnoreCase("7")) {
            return "Wed";
        }else if (day.equalsIgnoreCase("8")){
            return "Thu";
        }else if (day.equalsIgnoreCase("2")){
            return "Fri";
        } else if (day.equalsIgnoreCase("1")){
            return "7 days open";
        }
        return "7 days open";
    }

    public void setData() {
        // The location string must be "latitude,longitude" with a comma, e.g. "23.81,90.41" gives
        // 23.81 and 90.41. With no comma, location[1] throws, and non-numeric parts make
        // parseDouble throw. The result in newLoc is the destination for directions.
        String[] location = model.getLocation().split(",");
        String lati = location[0];
        String longi = location[1];

        newLoc = new Location("");
        newLoc.setLatitude(Double.parseDouble(lati));
        newLoc.setLongitude(Double.parseDouble(longi));

        // Both listener methods return false, so Glide still delivers the image or the failure to
        // imgCat itself, and the listener adds no behaviour.
        Glide.with(FillingStationActivity.this).load(model.getNews_image()).listener(new RequestListener<String,
                GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean
                    isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(imgCat);
        txtCat.setText(model.getService());
        txtName.setText(model.getTitle());
        txtAddress.setText(model.getAddress());
        // The closed-day code from the model is shown as a label through day().
        txtCloseDay.setText(day(model.getClose_day()));
        // Hour type "1" means AM and any other value means PM. Hour "9" shows "9 AM" with type "1"
        // and "9 PM" with type "2". A null type throws.
        if (model.getOpen_hour_type().equalsIgnoreCase("1")) {
            txtOpen.setText(model.getOpen_hour() + " AM");
        } else {
            txtOpen.setText(model.getOpen_hour() + " PM");
        }
        if (model.getClose_hour_type().equalsIgnoreCase("1")) {
            txtClose.setText(model.getClose_hour() + " AM");
        } else {
            txtClose.setText(model.getClose_hour() + " PM");
        }
        txtNumber.setText(model.getContact());
        txtAdd.setText(model.getAddress());
        // A missing email, social link, website or vote count shows a bracketed placeholder from
        // string resources instead of a blank line.
        if (TextUtils.isEmpty(model.getEmail())) {
            txtEmail.setText("( " + getString (R.string.txt_no_email) + " )");
        } else {
            txtEmail.setText(model.getEmail());
        }
        if (TextUtils.isEmpty(model.getSocial_link())) {
            txtSocial.setText("( " + getString(R.string.txt_no_social) + " )");
        } else {
            txtSocial.setText(model.getSocial_link());
        }
        if (TextUtils.isEmpty(model.getWebsite())) {
            txtWebsite.setText("( " + getString(R.string.txt_no_website) + " )");
        } else {
            txtWebsite.setText(model.getWebsite());
        }
        if (TextUtils.isEmpty(model.getRatings_users())) {
            txtRate.setText("( " + getString(R.string.txt_no_rate)+" )");
        } else {
            // A ratings_users value of "12" shows as "(12 " followed by the votes label and ")".
            txtRate.setText("(" + model.getRatings_users() + " " + getString(R.string.txt_votes)+")");
        }

        // An empty average shows zero stars. Otherwise text such as "4.5" shows four and a half
        // stars, and a non-numeric value throws NumberFormatException.
        if (TextUtils.isEmpty(model.getRatings_average())) {
            mRatingBar.setRating(0);
            // Returning true consumes every touch, so the bar only displays the rating and the
            // user can't change it. Both branches install the same listener.
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            mRatingBar.setRating(Float.parseFloat(model.getRatings_average()));
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Fills the screen like setData but from feturedModel, and it reads getImage where setData
     * reads getNews_image. Its location string needs the same "latitude,longitude" form, or the
     * split and parse throw.
     */
    public void setAdsData() {
        String[] location = feturedModel.getLocation().split(",");
        String lati = location[0];
        String longi = location[1];

        // newLoc becomes the directions destination used by onClick.
        newLoc = new Location("");
        newLoc.setLatitude(Double.parseDouble(lati));
        newLoc.setLongitude(Double.parseDouble(longi));

        Glide.with(FillingStationActivity.this).load(feturedModel.getImage()).listener(new RequestListener<String,
                GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean
                    isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(imgCat);
        txtCat.setText(feturedModel.getService());
        txtName.setText(feturedModel.getTitle());
        txtAddress.setText(feturedModel.getAddress());
        txtCloseDay.setText(day(feturedModel.getClose_day()));
        if (feturedModel.getOpen_hour_type().equalsIgnoreCase("1")) {
            txtOpen.setText(feturedModel.getOpen_hour() + " AM");
        } else {
            txtOpen.setText(feturedModel.getOpen_hour() + " PM");
        }
        if (feturedModel.getClose_hour_type().equalsIgnoreCase("1")) {
            txtClose.setText(feturedModel.getClose_hour() + " AM");
        } else {
            txtClose.setText(feturedModel.getClose_hour() + " PM");
        }
        txtNumber.setText(feturedModel.getContact());
        txtAdd.setText(feturedModel.getAddress());
        if (TextUtils.isEmpty(feturedModel.getEmail())) {
            txtEmail.setText("( " + getString (R.string.txt_no_email) + " )");
        } else {
            txtEmail.setText(feturedModel.getEmail());
        }
        if (TextUtils.isEmpty(feturedModel.getSocial_link())) {
            txtSocial.setText("( " + getString(R.string.txt_no_social) + " )");
        } else {
            txtSocial.setText(feturedModel.getSocial_link());
        }
        if (TextUtils.isEmpty(feturedModel.getWebsite())) {
            txtWebsite.setText("( " + getString(R.string.txt_no_website) + " )");
        } else {
            txtWebsite.setText(feturedModel.getWebsite());
        }
        if (TextUtils.isEmpty(feturedModel.getRatings_users())) {
            txtRate.setText("( " + getString(R.string.txt_no_rate)+" )");
        } else {
            txtRate.setText("(" + feturedModel.getRatings_users() + " " + getString(R.string.txt_votes)+")");
        }

        // The rating is handled as in setData: an empty average gives zero stars, and the bar is
        // made display-only either way.
        if (TextUtils.isEmpty(feturedModel.getRatings_average())) {
            mRatingBar.setRating(0);
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            mRatingBar.setRating(Float.parseFloat(feturedModel.getRatings_average()));
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Must match the branch taken in onCreate, since only the object chosen there is non-null.
        if (getIntent().hasExtra("CLASS_POPULAR")) {
            // Add a marker at the station and move the camera

            String[] location = feturedModel.getLocation().split(",");
            String lati = location[0];
            String longi = location[1];

            // The location string is parsed again the same way as in setAdsData, so "23.81,90.41"
            // puts the marker at latitude 23.81, longitude 90.41.
            LatLng latLng = new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
            mMap.addMarker(new MarkerOptions().position(latLng).title(feturedModel.getTitle()));

            // Zoom 17.5 is close to street level, and moveCamera jumps to the marker without
            // animation.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.5f));

        } else {

            String[] location = model.getLocation().split(",");
            String lati = location[0];
            String longi = location[1];

            // The regular station's position is taken from its own location string, with the same
            // comma rule as setData.
            LatLng latLng = new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
            mMap.addMarker(new MarkerOptions().position(latLng).title(
                    model.getTitle()));

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.5f));
        }
    }

    @Override
    public void onClick(View v) {

        if (v == txtDirection) {
            // Start point is the device position in loc, which only the location callback from
            // requestCurrentLocation assigns; without a fix yet, the maps app chooses it. End point
            // is newLoc, set while filling the screen.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?"
                            + (loc == null ? "" : "saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&")
                            + "daddr=" + newLoc.getLatitude() + ","
                            + newLoc.getLongitude()));
            // ACTION_VIEW with this maps URL lets any installed app that handles such links, a
            // maps app or a browser, show the route.
            startActivity(intent);
        } else if(v == imgView){
            // Passes the image URL saved in onCreate under the "IMG" key.
            Intent iView = new Intent(FillingStationActivity.this, ImageActivity.class);
            iView.putExtra("IMG", img);
            startActivity(iView);
        } else if(v == txtNumber){
            // Dials only when a number is shown. ACTION_DIAL opens the dialer with the number
            // filled in, and the user still places the call.
            if (!TextUtils.isEmpty(txtNumber.getText().toString())) {
                Intent dial = new Intent(android.content.Intent.ACTION_DIAL,
                        Uri.parse("tel:" + txtNumber.getText().toString()));
                startActivity(dial);
            }
        }
    }

    /**
     * Asks SingleShotLocationProvider for one fix. The callback copies latitude and longitude into
     * a new Location stored in loc, replacing any earlier value. Nothing waits for it, so loc may
     * still be null when directions are opened.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        // Logs the received coordinates through their toString form.
                        Log.d("Location", "my location is " + location.toString());
                        double lon1 = location.longitude;
                        double lat1 = location.latitude;

                        loc = new Location("");
                        loc.setLatitude(lat1);
                        loc.setLongitude(lon1);
                    }
                });
    }
}
