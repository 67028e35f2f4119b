/*
 * Shows a paged, category-filtered list of places for the saved user, with five category tiles
 * that switch the list and restart paging. The first page is fetched through userProduct, which
 * builds the adapter in setupAdsAdapter. Later pages come from loadMore, started by the scroll
 * listener when the last row comes into view. The fields page, loading and cat are the shared
 * paging state: setupAdsAdapter and a non-empty loadMore advance page and re-arm loading, and a
 * tile tap resets page to 1. A one-shot location fix is requested at start and stored in loc,
 * which the directions callback reads if it has arrived.
 */
package com.dalleno.info.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.adapter.DashboardAdapter;
import com.dalleno.info.listener.ListAdsClickCallBack;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.network.Response;
import com.dalleno.info.network.ResponseParser;
import com.dalleno.info.network.ServerManager;
import com.dalleno.info.shared.SharedPreferencesHelper;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView mBtnBack;
    private TextView mTxtTitle;
    private ProgressBar mProgressbar;
    private RelativeLayout layBank,layFill,layFire,layResto,layStore;

    private RecyclerView recycler_view_ads;
    /**
     * Backing list for the adapter; userProduct replaces it with a fresh parsed page, while
     * loadMore appends to it in place.
     */
    private ArrayList<FeturedModel> popularModelList=new ArrayList<>();
    private DashboardAdapter adsAdapter;
    LinearLayoutManager manager;
    /**
     * Scratch values refreshed on each downward scroll and used only to test whether the list end
     * is visible.
     */
    int pastVisiblesItems,visibleItemCount, totalItemCount;
    /**
     * Gate that keeps the scroll listener from firing a second loadMore while one is pending; it
     * is cleared before a request and set again only when a page arrives with items.
     */
    private boolean loading = true;
    /**
     * Next page number sent to the server; it starts at 1 and each category tap resets it to 1.
     */
    int page=1;
    /**
     * Category used for both the first page and later pages; it must match a tile's value so
     * loadMore keeps paging the same category.
     */
    String cat="banks";

    /**
     * Filled by the callback started in requestCurrentLocation and null until that callback has
     * run.
     */
    public Location loc,newLoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        // Requested before the views are set up so the fix can arrive while the first page loads;
        // until then loc stays null.
        requestCurrentLocation(this);
        mProgressbar = (ProgressBar) findViewById(R.id.mProgressbar);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);

        layBank=(RelativeLayout)findViewById(R.id.layBank);
        layFill=(RelativeLayout)findViewById(R.id.layFill);
        layFire=(RelativeLayout)findViewById(R.id.layFire);
        layResto=(RelativeLayout)findViewById(R.id.layResto);
        layStore=(RelativeLayout)findViewById(R.id.layStore);

        layBank.setOnClickListener(this);
        layFill.setOnClickListener(this);
        layFire.setOnClickListener(this);
        layResto.setOnClickListener(this);
        layStore.setOnClickListener(this);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTxtTitle.setText(getString(R.string.txt_dashboard));
        manager = new LinearLayoutManager(this);
        recycler_view_ads = (RecyclerView) findViewById(R.id.recycler_view_ads);
        recycler_view_ads.setLayoutManager(manager);
        recycler_view_ads.setItemAnimator(new DefaultItemAnimator());

        // Infinite scroll: when the user scrolls down to the last row, the next page of the
        // current category is requested.
        recycler_view_ads.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Method from listener. Called when scrolled.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count, so scrolling back up or the initial layout pass
                // never triggers a load.
                if (dy > 0) {

                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();

                    if (loading) {
                        // True once the last row is on screen, e.g. 10 items with 4 visible
                        // starting at position 6 gives 4 + 6 >= 10.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so further scroll events during the same
                            // network call do not start duplicate page requests.
                            loading = false;
                            loadMore(cat);
                        }
                    }
                }
            }
        });
        // First load uses the default category with page 1.
        userProduct(cat);
    }
    /**
     * Fetches one page of the given category for the saved user and, on success, rebuilds the
     * adapter from it; a FAILURE result or a network error only hides the spinner.
     */
    private void userProduct(final String category){
        mProgressbar.setVisibility(View.VISIBLE);
        // The user id and page are sent as strings, built by concatenating onto an empty string.
        ServerManager.userProduct(R.string.internet_connection_error_text,this,category,""+ SharedPreferencesHelper.getInstance().getSavedUserModel().getUser_id(),""+page,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // called before request is started
                popularModelList=new ArrayList<>();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT"+throwable);
                mProgressbar.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                super.onSuccess(statusCode, headers, data);
                Response response = ResponseParser.parseResponse(data);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        // The parsed page replaces the list, and setupAdsAdapter then advances
                        // page so the next scroll asks for page 2.
                        popularModelList=ResponseParser.feturedModelList(data);
                        setupAdsAdapter();
                        break;
                    case ResponseParser.FAILURE:

                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Fetches the next page for the category and appends it to the shown list; it shares the
     * endpoint and arguments with userProduct and differs only in how the result is merged.
     */
    private void loadMore(String loadMoreCat){
        mProgressbar.setVisibility(View.VISIBLE);
        ServerManager.userProduct(R.string.internet_connection_error_text,this,loadMoreCat,""+ SharedPreferencesHelper.getInstance().getSavedUserModel().getUser_id(),""+page,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                // called before request is started
                popularModelList=new ArrayList<>();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT"+throwable);
                mProgressbar.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                super.onSuccess(statusCode, headers, data);
                Response response = ResponseParser.parseResponse(data);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        ArrayList<FeturedModel> popularModelList1=ResponseParser.feturedModelList(data);
                        popularModelList.addAll(popularModelList1);
                        // An empty page leaves loading false and page unchanged, so scrolling
                        // stops requesting more until a tile tap starts over.
                        if(popularModelList1.size()>0){
                            loading=true;
                            page=page+1;
                        }
                        // The new rows sit at the end of the list, e.g. 10 existing plus 5 new
                        // gives size 15, so the insert starts at 15 - 5 = 10 with count 5.
                        adsAdapter.notifyItemRangeInserted(popularModelList.size()-popularModelList1.size(),popularModelList1.size());
                        break;
                    case ResponseParser.FAILURE:

                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Builds a new adapter over the current list and re-arms paging; because page was just used
     * for the request, the increment makes the next loadMore fetch the following page.
     */
    public void setupAdsAdapter() {
        loading=true;
        page=page+1;
        adsAdapter = new DashboardAdapter(this, popularModelList, new ListAdsClickCallBack() {
            @Override
            public void clickPosition(FeturedModel modelList) {
                // Opens the detail screen that matches the item's post type, compared
                // case-insensitively; a post type outside these five opens nothing.
                if(modelList.getPost_type().equalsIgnoreCase("banks")){
                    Intent intent = new Intent(DashBoardActivity.this, BankActivity.class);
                    intent.putExtra("CLASS_POPULAR", modelList);
                    startActivity(intent);
                }else if(modelList.getPost_type().equalsIgnoreCase("store")){
                    Intent intent = new Intent(DashBoardActivity.this, StoreActivity.class);
                    intent.putExtra("CLASS_POPULAR", modelList);
                    startActivity(intent);
                }else if(modelList.getPost_type().equalsIgnoreCase("fire-service")){
                    Intent intent = new Intent(DashBoardActivity.this, FireStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", modelList);
                    startActivity(intent);
                }else if(modelList.getPost_type().equalsIgnoreCase("gas-filling-station")){
                    Intent intent = new Intent(DashBoardActivity.this, FillingStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", modelList);
                    startActivity(intent);
                }else if(modelList.getPost_type().equalsIgnoreCase("restaurant")){
                    Intent intent = new Intent(DashBoardActivity.this, RestaurantActivity.class);
                    intent.putExtra("CLASS_POPULAR", modelList);
                    startActivity(intent);
                }
            }
            @Override
            public void clickDitectionPosition(FeturedModel modelList) {
                // The item's location is read as "latitude,longitude", with the first part as
                // latitude and the second as longitude.
                String locs[]=modelList.getLocation().split(",");
                String latitude=locs[0];
                String longitude=locs[1];

                // Google Maps directions URL with saddr as the start point (the device fix in loc)
                // and daddr as the destination (the item). Without a fix yet, leave the start
                // point to the maps app.
                String start = loc == null ? "" : "saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&";
                String uri = "http://maps.google.com/maps?" + start + "daddr=" + latitude + "," + longitude;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri));
                startActivity(intent);
            }
        });
        recycler_view_ads.setAdapter(adsAdapter);
        // Redraws every row of the new adapter, from 0 to the list size.
        adsAdapter.notifyItemRangeChanged(0, popularModelList.size());
    }
    /**
     * Asks for a single location update; the callback runs later and overwrites loc each time it
     * is called.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double longitude=location.longitude;
                        double latitude=location.latitude;

                        loc = new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if(view==layBank){
            // Must run before the highlight, otherwise the grey ring would overwrite the selected
            // tile's background.
            setDisable();
            // View.setBackground exists only from API 16 (Jelly Bean), so older devices use the
            // deprecated setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layBank.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            } else {
                layBank.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            }
            // Restarting at page 1 makes userProduct fetch the first page of the new category,
            // after which setupAdsAdapter moves page to 2.
            page=1;
            cat="banks";
            userProduct(cat);
        }else if(view==layFill){
            setDisable();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layFill.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            } else {
                layFill.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            }
            page=1;
            cat="gas-filling-station";
            userProduct(cat);
        }else if(view==layFire){
            setDisable();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layFire.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            } else {
                layFire.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            }
            page=1;
            cat="fire-service";
            userProduct(cat);
        }else if(view==layResto){
            setDisable();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layResto.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            } else {
                layResto.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            }
            page=1;
            cat="restaurant";
            userProduct(cat);
        }else if(view==layStore){
            setDisable();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layStore.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            } else {
                layStore.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_ring));
            }
            page=1;
            cat="store";
            userProduct(cat);
        }
    }
    /**
     * Resets all five tiles to the unselected grey ring, using the same API-level split as the tap
     * handler.
     */
    public void setDisable(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layBank.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        } else {
            layBank.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layFill.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        } else {
            layFill.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layFire.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        } else {
            layFire.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layResto.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        } else {
            layResto.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layStore.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        } else {
            layStore.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_grey_ring));
        }
    }
}
