/*
 * Shows the detail screen for one restaurant listing passed in the starting Intent: a FeturedModel
 * under "CLASS_POPULAR" if that extra is present, otherwise a RestaurantModel under "CLASS".
 * onCreate binds the views and starts a one-shot location request that later fills loc. It then
 * fills the screen through setAdsData or setData, and both also parse the listing's "lat,lng"
 * string into newLoc. onMapReady tests the same extra key to mark the listing on the map. onClick
 * uses loc and newLoc for directions, the two image strings for MenuImageActivity, and the shown
 * number for the dialer.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.RestaurantModel;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Acts as its own map-ready callback and as the shared click listener for the directions, image,
 * phone and menu views.
 */
public class RestaurantActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    private ImageView mBtnBack, imgShare, imgCat, imgView;
    private GoogleMap mMap;
    private MaterialRatingBar mRatingBar;
    private TextView mTxtTitle, txtCat, txtCloseDay, txtName, txtAddress, txtOpen, txtClose, txtNumber, txtAdd, txtDirection, txtRate, txtEmail, txtSocial, txtWebsite;
    /**
     * loc is null until the location callback in requestCurrentLocation has run. newLoc is set
     * from the listing's "lat,lng" string while the screen is filled.
     */
    public Location loc ,newLoc;
    private RestaurantModel model;
    private FeturedModel feturedModel;
    private LinearLayout layMenu;
    /**
     * img holds the listing's more_images value and imgList its card image value; both stay empty
     * until the end of onCreate, and onClick passes them to MenuImageActivity under "IMG".
     */
    String img = "", imgList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);
        AdView mAdViewBanner = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(mAdViewBanner);
        // Started before the views are bound; the fix arrives later through a callback, so loc can
        // still be null when the user taps directions.
        requestCurrentLocation(RestaurantActivity.this);

        txtCloseDay = findViewById(R.id.txtCloseDay);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        imgShare = findViewById(R.id.imgShare);
        imgCat = findViewById(R.id.imgCat);
        imgView = findViewById(R.id.imgView);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);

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
        layMenu = findViewById(R.id.layMenu);

        mTxtTitle.setText(getString(R.string.txt_rest));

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
        // These four views share onClick below, which tells them apart by comparing view identity.
        txtDirection.setOnClickListener(this);
        imgView.setOnClickListener(this);
        txtNumber.setOnClickListener(this);
        layMenu.setOnClickListener(this);

        layMenu.setVisibility(View.VISIBLE);

        // onMapReady reads feturedModel or model, which are assigned in the branch below.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The presence of "CLASS_POPULAR" picks the model; onMapReady repeats this same test, so
        // the two checks must stay in step. If neither extra is present, model stays null and
        // setData throws.
        if (getIntent().hasExtra("CLASS_POPULAR")) {
            feturedModel = (FeturedModel) getIntent().getSerializableExtra("CLASS_POPULAR");
            setAdsData();
            img = feturedModel.getMore_images();
            imgList = feturedModel.getCard_image();
        } else {
            model = (RestaurantModel) getIntent().getSerializableExtra("CLASS");
            setData();
            img = model.getMore_images();
            imgList = model.getCart_image();
        }
    }

    /**
     * Builds a share link from the shown name by turning each space into a hyphen, e.g. "Green
     * Leaf Cafe" becomes "Green-Leaf-Cafe", appended to a fixed listing path with a trailing
     * slash.
     */
    private void shareTextUrl() {
        String str = txtName.getText().toString();
        str = str.replaceAll(" ", "-");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // With this flag, the chosen share app is cleared from this task when the task is reset
        // from the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, txtName.getText().toString());
        share.putExtra(Intent.EXTRA_SUBJECT, txtName.getText().toString());
        share.putExtra(Intent.EXTRA_SUBJECT, "\n");
        share.putExtra(Intent.EXTRA_TEXT, "https://listings.example/restaurant/" + str + "/");
        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Maps the close-day code to a label: "2" to "8" give Fri, Sat, Sun, Mon, Tue, Wed, Thu in
     * that order (e.g. "5" gives "Mon"), while "1" and any other value give "7 days open". A null
     * code throws, since equalsIgnoreCase is called on it.
     */
    public String day(String str) {
        String day;
        if (str.equalsIgnoreCase("3")) {
            day = "Sat";
        } else if (str.equalsIgnoreCase("4")) {
            day = "Sun";
        } else if (str.equalsIgnoreCase("5")) {
            day = "Mon";
        } else if (str.equalsIgnoreCase("6")) {
            day = "Tue";
        } else if (str.equalsIgnoreCase("7")) {
            day = "Wed";
        } else if (str.equalsIgnoreCase("8")) {
            day = "Thu";
        } else if (str.equalsIgnoreCase("2")) {
            day = "Fri";
        } else if (str.equalsIgnoreCase("1")) {
            day = "7 days open";
        } else {
            day = "7 days open";
        }
        return day;

    }

    /**
     * Fills every field of the screen from the RestaurantModel; setAdsData repeats these steps for
     * a FeturedModel.
     */
    public void setData() {
        // The location must be "lat,lng": e.g. "51.5,-0.12" gives latitude 51.5 and longitude
        // -0.12. A value without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric
        // part throws NumberFormatException.
        String latitude = model.getLocation().split(",")[0];
        String longitude = model.getLocation().split(",")[1];
        // newLoc is the destination that onClick puts into the directions link.
        newLoc = new Location("");
        newLoc.setLatitude(Double.parseDouble(latitude));
        newLoc.setLongitude(Double.parseDouble(longitude));

        Glide.with(this)
                .load(model.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false; // important to return false so the error placeholder can be placed
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded image into imgCat itself.
                        return false;
                    }
                })
                .into(imgCat);

        txtCat.setText(model.getPost_categories());
        txtName.setText(model.getTitle());
        txtAddress.setText(model.getAddress());
        txtCloseDay.setText(day(model.getClose_day()));
        // An hour type of "1" means AM and any other value means PM, e.g. hour "9" with type "1"
        // shows "9 AM". A null type throws.
        if (model.getOpen_hour_type().equalsIgnoreCase("1"))
            txtOpen.setText(model.getOpen_hour() + " AM");
        else
            txtOpen.setText(model.getOpen_hour() + " PM");

        if (model.getClose_hour_type().equalsIgnoreCase("1"))
            txtClose.setText(model.getClose_hour() + " AM");
        else
            txtClose.setText(model.getClose_hour() + " PM");

        txtNumber.setText(model.getContact());
        txtAdd.setText(model.getAddress());

        // A null or empty email, social link or website shows a bracketed placeholder string
        // instead.
        if (TextUtils.isEmpty(model.getEmail())) {
            txtEmail.setText("( " + getString(R.string.txt_no_email) + " )");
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

        // With users "12", the text is "(12 " plus the votes string and ")"; an empty value gives
        // a bracketed no-rate placeholder.
        if (TextUtils.isEmpty(model.getRatings_users())) {
            txtRate.setText("( " + getString(R.string.txt_no_rate) + " )");
        } else {
            txtRate.setText("(" + model.getRatings_users() + " " + getString(R.string.txt_votes) + ")");
        }
        // An empty average shows zero stars. Otherwise the string is parsed as a float, e.g. "3.5"
        // fills three and a half stars, and a non-numeric value throws NumberFormatException.
        if (TextUtils.isEmpty(model.getRatings_average())) {
            mRatingBar.setRating(0);
            // Returning true consumes every touch, so the bar only displays the rating and the
            // user cannot change it.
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
     * Mirrors setData for a FeturedModel, reading the same fields with the same parsing rules and
     * placeholders.
     */
    public void setAdsData() {
        // Same "lat,lng" format and failure cases as in setData.
        String latitude = feturedModel.getLocation().split(",")[0];
        String longitude = feturedModel.getLocation().split(",")[1];
        newLoc = new Location("");
        newLoc.setLatitude(Double.parseDouble(latitude));
        newLoc.setLongitude(Double.parseDouble(longitude));

        Glide.with(this)
                .load(feturedModel.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false; // important to return false so the error placeholder can be placed
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imgCat);

        txtCat.setText(feturedModel.getPost_categories());
        txtName.setText(feturedModel.getTitle());
        txtAddress.setText(feturedModel.getAddress());
        txtCloseDay.setText(day(feturedModel.getClose_day()));

        // Type "1" gives AM and any other value PM, as in setData.
        if (feturedModel.getOpen_hour_type().equalsIgnoreCase("1"))
            txtOpen.setText(feturedModel.getOpen_hour() + " AM");
        else
            txtOpen.setText(feturedModel.getOpen_hour() + " PM");

        if (feturedModel.getClose_hour_type().equalsIgnoreCase("1"))
            txtClose.setText(feturedModel.getClose_hour() + " AM");
        else
            txtClose.setText(feturedModel.getClose_hour() + " PM");

        txtNumber.setText(feturedModel.getContact());
        txtAdd.setText(feturedModel.getAddress());

        if (TextUtils.isEmpty(feturedModel.getEmail())) {
            txtEmail.setText("( " + getString(R.string.txt_no_email) + " )");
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
            txtRate.setText("( " + getString(R.string.txt_no_rate) + " )");
        } else {
            txtRate.setText("(" + feturedModel.getRatings_users() + " " + getString(R.string.txt_votes) + ")");
        }
        // Both branches make the bar display-only by consuming touches.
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
    /**
     * Drops a marker titled with the listing name at its coordinates and centers the camera there
     * at zoom 17.5. It parses the location string again rather than reading newLoc.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (getIntent().hasExtra("CLASS_POPULAR")) {
            String latitude = feturedModel.getLocation().split(",")[0];
            String longitude = feturedModel.getLocation().split(",")[1];
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            mMap.addMarker(new MarkerOptions().position(latLng).title(feturedModel.getTitle()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.5f));
        } else {
            String latitude = model.getLocation().split(",")[0];
            String longitude = model.getLocation().split(",")[1];
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            mMap.addMarker(new MarkerOptions().position(latLng).title(model.getTitle()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.5f));
        }
    }

    @Override
    public void onClick(View view) {
        // The URL takes the start point from saddr and the destination from daddr, e.g.
        // "saddr=23.8,90.4&daddr=23.81,90.41". loc is set by requestCurrentLocation's callback;
        // without a fix yet, the maps app chooses the start point.
        if (view == txtDirection) {
            String saddr = loc == null ? "" : "saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&";
            // newLoc is set by setData or setAdsData during onCreate, before any click can arrive.
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?" + saddr + "daddr=" + newLoc.getLatitude() + "," + newLoc.getLongitude())));
        } else if (view == imgView) {
            // imgView sends the more-images value and layMenu sends the card image value, both
            // under the same "IMG" key.
            Intent intent = new Intent(this, MenuImageActivity.class);
            intent.putExtra("IMG", img);
            startActivity(intent);
        } else if (view == txtNumber) {
            // Dials only when the shown number is non-empty; ACTION_DIAL opens the dialer with the
            // number filled in and does not place the call.
            if (!TextUtils.isEmpty(txtNumber.getText().toString())) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtNumber.getText().toString())));
            }
        } else if (view == layMenu) {
            Intent intent = new Intent(this, MenuImageActivity.class);
            intent.putExtra("IMG", imgList);
            startActivity(intent);
        }

    }

    /**
     * Asks SingleShotLocationProvider for one fix. The callback replaces loc with a new Location
     * built from the reported latitude and longitude, which later direction taps use as the start
     * point.
     */
    public void requestCurrentLocation(final Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double longitude = location.longitude;
                        double latitude = location.latitude;
                        loc = new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);
                    }
                });
    }
}
