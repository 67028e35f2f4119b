/*
 * Shows the detail screen for one store, taken from the launching intent either as a featured
 * record under "CLASS_POPULAR" or as a regular StoreModel under "CLASS". onCreate binds the views,
 * asks for a single location fix and the map asynchronously, then calls setAdsData or setData to
 * fill the text, image and rating views and to store the shop's coordinates in newLoc. onMapReady
 * parses the same "lat,lng" string again to drop a marker. onClick combines the device position in
 * loc, which may still be null, with newLoc to open directions, opens the image screen with img,
 * or opens the dialer.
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
import com.dalleno.info.model.StoreModel;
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
 * Acts as the map callback and as the single click listener for the directions text, the image
 * button and the phone number, which onClick tells apart by reference.
 */
public class StoreActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
    private GoogleMap mMap;
    private ImageView mBtnBack, imgShare, imgCat, imgView;
    private TextView txtProduct, txtCat, txtName, txtAddress, txtOpen, txtClose, txtParking
                , txtNumber, txtAdd, txtDirection, txtRate, txtEmail, txtSocial, txtWebsite, mTxtTitle, txtDay,
            txtCloseDay;
    private MaterialRatingBar mRatingBar;
    private StoreModel model;
    private FeturedModel feturedModel;
    /**
     * loc stays null until the single-shot location callback fires; newLoc is set by setData or
     * setAdsData and read when the directions text is tapped.
     */
    public Location loc, newLoc;
    private LinearLayout layParking, layProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);

        loadBannerAds((AdView)findViewById(R.id.adViewBanner));
        // The fix is requested before the views are bound so that it has the most time to arrive
        // before the user taps directions.
        requestCurrentLocation(this);
        txtDay = (TextView)findViewById(R.id.txtDay);
        txtCloseDay = (TextView)findViewById(R.id.txtCloseDay);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgCat = (ImageView) findViewById(R.id.imgCat);
        imgView = (ImageView) findViewById(R.id.imgView);
        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
        txtProduct = (TextView)findViewById(R.id.txtProduct);
        txtCat = (TextView)findViewById(R.id.txtCat);
        txtName = (TextView)findViewById(R.id.txtName);
        txtAddress = (TextView)findViewById(R.id.txtAddress);
        txtOpen = (TextView)findViewById(R.id.txtOpen);
        txtClose = (TextView)findViewById(R.id.txtClose);
        txtParking = (TextView)findViewById(R.id.txtParking);
        txtNumber = (TextView)findViewById(R.id.txtNumber);
        txtAdd = (TextView)findViewById(R.id.txtAdd);
        txtDirection = (TextView)findViewById(R.id.txtDirection);
        txtRate = (TextView)findViewById(R.id.txtRate);
        txtEmail = (TextView)findViewById(R.id.txtEmail);
        txtSocial = (TextView)findViewById(R.id.txtSocial);
        txtWebsite = (TextView)findViewById(R.id.txtWebsite);
        mRatingBar = (MaterialRatingBar)findViewById(R.id.mRatingBar);
        layParking = (LinearLayout)findViewById(R.id.layParking);
        layProduct = (LinearLayout)findViewById(R.id.layProduct);

        layParking.setVisibility(View.VISIBLE);
        layProduct.setVisibility(View.VISIBLE);
        mTxtTitle.setText(getString(R.string.txt_store));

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

        // These three views share this activity's onClick rather than separate anonymous
        // listeners.
        txtDirection.setOnClickListener(this);
        imgView.setOnClickListener(this);
        txtNumber.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which reads model or feturedModel; both are
        // assigned just below, in onCreate.
        mapFragment.getMapAsync(this);

        // The mere presence of "CLASS_POPULAR" picks the featured path; otherwise "CLASS" is read
        // as a StoreModel, and if that extra is missing, model is null and setData throws.
        if (getIntent().hasExtra("CLASS_POPULAR")) {
            feturedModel = (FeturedModel)getIntent().getSerializableExtra("CLASS_POPULAR");
            setAdsData();
            img = feturedModel.getMore_images();
        }else{
            model = (StoreModel)getIntent().getSerializableExtra("CLASS");
            setData();
            img = model.getMore_images();
        }
    }


    /**
     * Holds whatever getMore_images returned, passed unchanged to the image screen as "IMG"; it is
     * "" only before onCreate overwrites it.
     */
    String img = "";

    /**
     * Builds a link from the shown name: "Green Leaf Shop" becomes "Green-Leaf-Shop". The regex
     * replaces only plain spaces, so tabs and other characters pass through as they are.
     */
    private void shareTextUrl() {
        String str = txtName.getText().toString();
        String newString = str.replaceAll(" ", "-"); // taking a ' ' (space) in b/w " " and replace with -

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, txtName.getText().toString());
        // The same key is written three times, and each putExtra replaces the previous value, so
        // the subject that is sent is the final "\n".
        share.putExtra(Intent.EXTRA_SUBJECT, txtName.getText().toString());
        share.putExtra(Intent.EXTRA_SUBJECT, "\n");
        share.putExtra(Intent.EXTRA_TEXT, "https://localshops.example/store/"+newString+"/");
        startActivity(Intent.createChooser(share, "Share link!"));
    }



    /**
     * Fills the screen from a StoreModel. The location must be "lat,lng": "12.97,77.59" gives
     * latitude 12.97 and longitude 77.59. A string with no comma throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public void setData(){
        String location = model.getLocation();
        String[] parts = location.split(",");
        String part1 = parts[0];
        String part2 = parts[1];

        newLoc=new Location("");
        newLoc.setLatitude(Double.parseDouble(part1));
        newLoc.setLongitude(Double.parseDouble(part2));

        // Both listener methods return false, so Glide carries on with its default handling and
        // sets the image, or the error state, on imgCat itself.
        Glide
                .with(this)
                .load(model.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imgCat);

        txtCat.setText(model.getPost_categories());
        txtName.setText(model.getTitle());
        txtAddress.setText(model.getAddress());

        // A type of "1" means AM and any other value means PM: open hour "9" with type "1" shows
        // "9 AM", with type "2" "9 PM". A null type throws.
        if(model.getOpen_hour_type().equalsIgnoreCase("1")){
            txtOpen.setText(model.getOpen_hour() + " AM");
        }else{
            txtOpen.setText(model.getOpen_hour() + " PM");
        }

        if(model.getClose_hour_type().equalsIgnoreCase("1")){
            txtClose.setText(model.getClose_hour() + " AM");
        }else{
            txtClose.setText(model.getClose_hour() + " PM");
        }

        txtNumber.setText(model.getContact());
        txtAdd.setText(model.getAddress());
        txtProduct.setText(model.getProduct_type());
        // The close day code is turned into a short weekday name by day().
        txtCloseDay.setText(day(model.getClose_day()));

        // Only "2" means no parking; every other value, including empty, shows "Yes".
        if(model.getStore_parking().equalsIgnoreCase("2")){
            txtParking.setText("No");
        }else{
            txtParking.setText("Yes");
        }

        // TextUtils.isEmpty treats null and "" alike, so either one shows the bracketed
        // placeholder string.
        if(TextUtils.isEmpty(model.getEmail())){
            txtEmail.setText("( "+getString(R.string.txt_no_email)+" )");
        }else {
            txtEmail.setText(model.getEmail());
        }

        if(TextUtils.isEmpty(model.getSocial_link())){
            txtSocial.setText("( "+getString(R.string.txt_no_social)+" )");
        }else{
            txtSocial.setText(model.getSocial_link());
        }

        if(TextUtils.isEmpty(model.getWebsite())){
            txtWebsite.setText("( "+getString(R.string.txt_no_website)+" )");
        }else{
            txtWebsite.setText(model.getWebsite());
        }

        if (TextUtils.isEmpty(model.getRatings_users())){
            txtRate.setText("( "+getString(R.string.txt_no_rate)+" )");
        }else {
            // A count of "12" shows "(12 " followed by the txt_votes string and ")".
            txtRate.setText("("+model.getRatings_users()+" "+getString(R.string.txt_votes)+")");
        }

        if (TextUtils.isEmpty(model.getRatings_average())){
            mRatingBar.setRating(0);
        }else {
            // "4.5" gives a rating of 4.5; a non-numeric value throws NumberFormatException.
            mRatingBar.setRating(Float.parseFloat(model.getRatings_average()));
        }

        // The rating bar is display-only
        mRatingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch before the rating bar sees it, so the user
                // cannot change the shown value.
                return true;
            }
        });

    }

    /**
     * Maps the close day code to a name, with "1" as Saturday through "7" as Friday. "8", and any
     * other non-null value, means the shop never closes. A null argument throws.
     */
    public String day(String s){
        if(s.equalsIgnoreCase("1")){
            return "Sat";
        }else if(s.equalsIgnoreCase("2")){
            return "Sun";
        }else if(s.equalsIgnoreCase("3")){
            return "Mon";
        }else if(s.equalsIgnoreCase("4")){
            return "Tue";
        }else if(s.equalsIgnoreCase("5")){
            return "Wed";
        }else if(s.equalsIgnoreCase("6")){
            return "Thu";
        }else if(s.equalsIgnoreCase("7")){
            return "Fri";
        }else if(s.equalsIgnoreCase("8")){
            return "7 days open";
        }else{
            return "7 days open";
        }
    }

    /**
     * Mirrors setData field for field for a FeturedModel, with the same location parsing, AM/PM,
     * parking and placeholder rules, so a change to one method must be made in the other as well.
     */
    public void setAdsData(){
        String location = feturedModel .getLocation();
        String[] parts = location.split(",");
        String part1 = parts[0];
        String part2 = parts[1];

        newLoc=new Location("");
        newLoc.setLatitude(Double.parseDouble(part1));
        newLoc.setLongitude(Double.parseDouble(part2));

        Glide
                .with(this)
                .load(feturedModel .getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imgCat);

        txtCat.setText(feturedModel .getPost_categories());
        txtName.setText(feturedModel .getTitle());
        txtAddress.setText(feturedModel .getAddress());
        if(feturedModel .getOpen_hour_type().equalsIgnoreCase("1")){
            txtOpen.setText(feturedModel .getOpen_hour() + " AM");
        }else{
            txtOpen.setText(feturedModel .getOpen_hour() + " PM");
        }

        if(feturedModel .getClose_hour_type().equalsIgnoreCase("1")){
            txtClose.setText(feturedModel .getClose_hour() + " AM");
        }else{
            txtClose.setText(feturedModel .getClose_hour() + " PM");
        }

        txtNumber.setText(feturedModel .getContact());
        txtAdd.setText(feturedModel .getAddress());
        txtProduct.setText(feturedModel .getProduct_type());
        txtCloseDay.setText(day(feturedModel .getClose_day()));

        // As in setData, only "2" shows "No".
        if(feturedModel .getStore_parking().equalsIgnoreCase("2")){
            txtParking.setText("No");
        }else{
            txtParking.setText("Yes");
        }

        if(TextUtils.isEmpty(feturedModel .getEmail())){
            txtEmail.setText("( "+getString(R.string.txt_no_email)+" )");
        }else {
            txtEmail.setText(feturedModel .getEmail());
        }

        if(TextUtils.isEmpty(feturedModel .getSocial_link())){
            txtSocial.setText("( "+getString(R.string.txt_no_social)+" )");
        }else{
            txtSocial.setText(feturedModel .getSocial_link());
        }

        if(TextUtils.isEmpty(feturedModel .getWebsite())){
            txtWebsite.setText("( "+getString(R.string.txt_no_website)+" )");
        }else{
            txtWebsite.setText(feturedModel .getWebsite());
        }

        if (TextUtils.isEmpty(feturedModel .getRatings_users())){
            txtRate.setText("( "+getString(R.string.txt_no_rate)+" )");
        }else {
            txtRate.setText("("+feturedModel .getRatings_users()+" "+getString(R.string.txt_votes)+")");
        }

        if (TextUtils.isEmpty(feturedModel .getRatings_average())){
            mRatingBar.setRating(0);
        }else {
            mRatingBar.setRating(Float.parseFloat(feturedModel .getRatings_average()));
        }

        // The rating bar is display-only
        mRatingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * Parses the location string again instead of reading newLoc, using the same extra check as
     * onCreate to pick the model, so a bad location string fails here in the same way.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (getIntent().hasExtra("CLASS_POPULAR")) {

            String location = feturedModel.getLocation();
            String[] parts = location.split(",");
            String part1 = parts[0];
            String part2 = parts[1];

            LatLng place = new LatLng(Double.parseDouble(part1), Double.parseDouble(part2));
            mMap.addMarker(new MarkerOptions().position(place).title(feturedModel.getTitle()));
            // Zoom 17.5 frames the street around the single marker, whose title is the store name.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 17.5f));
        }else{
            String location = model.getLocation();
            String[] parts = location.split(",");
            String part1 = parts[0];
            String part2 = parts[1];

            LatLng place = new LatLng(Double.parseDouble(part1), Double.parseDouble(part2));
            mMap.addMarker(new MarkerOptions().position(place).title(model.getTitle()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 17.5f));
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields bound in onCreate.
        if (v == txtDirection){
            // Without a location fix yet, leave the start point to the maps app
            String start = loc == null ? "" : "saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?" + start
                            + "daddr=" + newLoc.getLatitude() + "," + newLoc.getLongitude()));
            startActivity(intent);
        }else if (v == imgView){
            Intent intent = new Intent(StoreActivity.this, MenuImageActivity.class);
            intent.putExtra("IMG", img);
            startActivity(intent);
        }else if (v == txtNumber){
            // ACTION_DIAL only opens the dialer with the number filled in and places no call; an
            // empty number does nothing.
            if (!TextUtils.isEmpty(txtNumber.getText().toString())){
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtNumber.getText().toString())));
            }
        }
    }



    /**
     * Asks SingleShotLocationProvider for one update; the callback replaces loc each time it
     * fires, and onClick reads loc at the moment of the tap.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());


                        // The provider's longitude goes into x and its latitude into y, and they
                        // are set back into the matching Location fields below.
                        double x=location.longitude;
                        double y=location.latitude;

                        loc =new Location("");
                        loc.setLatitude(y);
                        loc.setLongitude(x);
                    }
                });
    }
}
