/*
 * Shows one bank listing: its name, address, category, helpline, rating and a map marker. The
 * launching intent supplies either a FeturedModel under "CLASS_POPULAR" or a BankModel under
 * "CLASS". setAdsData or setData then fills the views and newLoc, and onMapReady repeats the same
 * branch to place the marker. A one-shot location request stores loc as the start point for
 * directions. Tapping the number opens the dialer, and share sends a link built from the displayed
 * name.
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

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.model.BankModel;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class BankActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    private ImageView mBtnBack,imgShare;
    private TextView mTxtTitle,txtName,txtAddress,txtType,txtNumber,txtAdd,txtDirection,txtRate;
    /**
     * loc is the device position and stays null until the callback fires; newLoc is the listing's
     * position parsed from its model.
     */
    public Location loc,newLoc;
    private MaterialRatingBar mRatingBar;
    private BankModel model;
    private FeturedModel feturedModel;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        AdView adView = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(adView);
        // Requested early so a fix can arrive before the user taps Directions.
        requestCurrentLocation(this);
        model=(BankModel) getIntent().getSerializableExtra("CLASS");
        mBtnBack = findViewById(R.id.back_btn);
        imgShare = findViewById(R.id.imgShare);
        mTxtTitle = findViewById(R.id.txtTitle);
        txtName = findViewById(R.id.txtName);
        txtAddress = findViewById(R.id.txtAddress);
        txtType = findViewById(R.id.txtType);
        txtNumber = findViewById(R.id.txtNumber);
        txtAdd = findViewById(R.id.txtAdd);
        txtDirection = findViewById(R.id.txtDirection);
        txtRate = findViewById(R.id.txtRate);
        mRatingBar = findViewById(R.id.mRatingBar);

        mTxtTitle.setText(getString(R.string.txt_bank));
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
        txtNumber.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady reads the same model chosen by the extra check below, so both paths must
        // agree on which extra is present.
        mapFragment.getMapAsync(this);

        // When both extras are present, "CLASS_POPULAR" wins, both here and in onMapReady.
        if(getIntent().hasExtra("CLASS_POPULAR")){
            feturedModel=(FeturedModel) getIntent().getSerializableExtra("CLASS_POPULAR");
            setAdsData();
        }else{
            model=(BankModel) getIntent().getSerializableExtra("CLASS");
            setData();
        }
    }


    private void shareTextUrl() {
        // Spaces become hyphens for the link path, e.g. "North Branch" becomes "North-Branch".
        String new_name=txtName.getText().toString().replaceAll(" ","-");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

// Add data to the intent, the receiving app will decide
// what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, txtName.getText().toString());
        share.putExtra(Intent.EXTRA_SUBJECT, txtName.getText().toString());
        share.putExtra(Intent.EXTRA_SUBJECT, "\n");
        share.putExtra(Intent.EXTRA_TEXT, "https://listings.example/banks/"+new_name+"/");
        startActivity(Intent.createChooser(share, "Share link!"));
    }
    public void setData(){
        // Expects "latitude,longitude", e.g. "23.8,90.4" gives 23.8 and 90.4. Fewer than two parts
        // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        String location[]=model.getLocation().split(",");
        String latt=location[0];
        String longg=location[1];

        newLoc = new Location("");
        newLoc.setLatitude(Double.parseDouble(latt));
        newLoc.setLongitude(Double.parseDouble(longg));

        txtName.setText(model.getTitle());
        txtAddress.setText(model.getBank_address());
        txtNumber.setText(model.getBank_help_line_no());
        txtAdd.setText(model.getBank_address());
        txtType.setText(model.getPost_categories());

        // An empty vote count shows the no-rating text; otherwise "12" shows as "(12 " followed by
        // the votes label and ")".
        if(TextUtils.isEmpty(model.getRatings_users())){
            txtRate.setText("( "+getString(R.string.txt_no_rate)+" )");
        }else{
            txtRate.setText("("+model.getRatings_users()+" "+getString(R.string.txt_votes)+")");
        }

        if(TextUtils.isEmpty(model.getRatings_average())){
            mRatingBar.setRating(0);
            // The listener returns true and so consumes every touch, which makes the bar
            // display-only in both branches.
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }else{
            // The average must parse as a float; for example "3.5" shows three and a half stars.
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
     * Mirrors setData for a featured listing, using FeturedModel's getAddress for both address
     * fields.
     */
    public void setAdsData(){
        String location[]=feturedModel.getLocation().split(",");
        String latt=location[0];
        String longg=location[1];

        newLoc = new Location("");
        newLoc.setLatitude(Double.parseDouble(latt));
        newLoc.setLongitude(Double.parseDouble(longg));

        txtName.setText(feturedModel.getTitle());
        txtAddress.setText(feturedModel.getAddress());
        txtNumber.setText(feturedModel.getBank_help_line_no());
        txtAdd.setText(feturedModel.getAddress());
        txtType.setText(feturedModel.getPost_categories());

        if(TextUtils.isEmpty(feturedModel.getRatings_users())){
            txtRate.setText("( "+getString(R.string.txt_no_rate)+" )");
        }else{
            txtRate.setText("("+feturedModel.getRatings_users()+" "+getString(R.string.txt_votes)+")");
        }

        if(TextUtils.isEmpty(feturedModel.getRatings_average())){
            mRatingBar.setRating(0);
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }else{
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

        // Parses the location again rather than reading newLoc, so it carries the same "lat,lng"
        // precondition, and zooms to level 17.5 on the marker.
        if(getIntent().hasExtra("CLASS_POPULAR")){
            String location[]=feturedModel.getLocation().split(",");
            String latt=location[0];
            String longg=location[1];
            LatLng latLng = new LatLng(Double.parseDouble(latt),Double.parseDouble(longg));
            mMap.addMarker(new MarkerOptions().position(latLng).title(feturedModel.getTitle()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,17.5f));
        }else{
            String location[]=model.getLocation().split(",");
            String latt=location[0];
            String longg=location[1];
            LatLng latLng = new LatLng(Double.parseDouble(latt),Double.parseDouble(longg));
            mMap.addMarker(new MarkerOptions().position(latLng).title(model.getTitle()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,17.5f));
        }

    }

    @Override
    public void onClick(View v) {
        if(v==txtDirection){
            // Without a location fix yet, leave the start point to the maps app
            String saddr = loc == null ? "" : "saddr="+loc.getLatitude()+","+loc.getLongitude()+"&";
            // With a fix, the query becomes "saddr=1.0,2.0&daddr=3.0,4.0"; without one, only daddr
            // is sent.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?"+saddr+"daddr="+newLoc.getLatitude()+","+newLoc.getLongitude())));
        }else if(v==txtNumber){
            // The dialer opens only when a number is shown. ACTION_DIAL pre-fills the number
            // without placing the call.
            if(!TextUtils.isEmpty(txtNumber.getText().toString())){
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtNumber.getText().toString())));
            }
        }
    }

    /**
     * Only stores loc and updates no view; the Directions handler reads loc when it is tapped.
     */
    public void requestCurrentLocation(Context c)
    {
        SingleShotLocationProvider.requestSingleUpdate(c,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double longitude=location.longitude;
                        double latitude=location.latitude;
                        loc=new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);
                    }
                });
    }
}
