/*
 * Lists restaurants around the device, nearest first, under a row of nearby ads, with a text
 * filter, older and newer page arrows, a filter dialog for category and place, a rating dialog and
 * buttons that open the add screens. Startup asks SingleShotLocationProvider for one fix, and its
 * callback stores loc before starting the ads, first list page and category tag requests, because
 * all of them read loc. getRestaurantList and getRestaurantListFilter share page, shownPage,
 * loadMore, catId and isSelectLocation: the arrows and the dialog's save set page and choose
 * between them by isSelectLocation, and each reply either commits page to shownPage or rolls it
 * back. setData and setDataNew build a fresh RestaurantAdapter, which filter and ratePost then act
 * on. A place picked in the filter dialog goes through GetDetails, which fetches its coordinates
 * into newLoc and turns on the place mode.
 */
package com.dalleno.info.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.AdsAdapter;
import com.dalleno.info.adapter.CustomAdapter;
import com.dalleno.info.adapter.FilterAdapter;
import com.dalleno.info.adapter.PlaceAutocompleteAdapter;
import com.dalleno.info.adapter.RestaurantAdapter;
import com.dalleno.info.listener.ListAdsClickCallBack;
import com.dalleno.info.listener.ListRestaurantClickCallBack;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.FilterModel;
import com.dalleno.info.model.RateModel;
import com.dalleno.info.model.RestaurantModel;
import com.dalleno.info.model.UserModel;
import com.dalleno.info.network.Response;
import com.dalleno.info.network.ResponseParser;
import com.dalleno.info.network.ServerManager;
import com.dalleno.info.shared.AppUtility;
import com.dalleno.info.shared.SharedPreferencesHelper;
import com.dalleno.info.support.Constants;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for back, filter, menu and both arrows, and as the selection
 * listener of the filter dialog's category spinner.
 */
public class RestaurantListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private ImageView mBtnBack, imgFilter, imgMenu, icOld, icNew;
    private TextView mTxtTitle;
    private TextView mTxtNoReviews;
    private LinearLayout layMore;
    private RestaurantAdapter adapter;
    private EditText mEtSearchArea;
    private ProgressBar mProgressbar;
    private RecyclerView mRecyclerView;
    private NestedScrollView scrollable;
    private RecyclerView recycler_view_ads;
    /**
     * Device position from the single location fix. It stays null until that callback runs, and it
     * is read by every distance calculation, by getRestaurantList and by the maps links.
     */
    public Location loc;
    /**
     * Coordinates of the place picked in the filter dialog, written by GetDetails.onPostExecute
     * and used only while isSelectLocation is true.
     */
    public Location newLoc;
    private AdsAdapter adsAdapter;
    /**
     * Items of the page on screen. Each list load puts a fresh empty list here before its request,
     * so a text filter typed during a load matches nothing and leaves the shown adapter alone.
     */
    private ArrayList<RestaurantModel> restaurantModelArrayList = new ArrayList<>();

    LinearLayoutManager mLayoutManager;
    LinearLayoutManager manager;
    private boolean loading = true;
    /**
     * Page numbers are 1-based. The older/newer arrows step page, and a failed or "no results"
     * reply sets it back to shownPage, the page the list shows.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, page = 1, shownPage = 1;
    private FilterAdapter filterAdapter;
    /**
     * Spinner entries. Once getTagList has run, index 0 holds the "All" entry and onItemSelected
     * maps spinner positions straight onto this list.
     */
    private List<FilterModel> filterModels = new ArrayList<>();
    /**
     * Category id sent with every list request. An empty value means no category, which is what
     * spinner position 0 and each opening of the filter dialog set.
     */
    String catId = "";
    String selectedLocation = "";
    /**
     * True once a place from the filter dialog has resolved into newLoc. While it is set, the
     * arrows and the save button search around newLoc instead of the device position. Opening the
     * dialog clears it, and so does a failed place search.
     */
    boolean isSelectLocation = false;

    /**
     * Ads shown in recycler_view_ads. Both ads requests replace it when they start and again with
     * the nearby, sorted result.
     */
    private ArrayList<FeturedModel> popularModelList = new ArrayList<>();
    /**
     * Gate for the newer arrow. Each successful list reply sets it, and a transport failure or
     * FAILURE reply clears it.
     */
    private boolean loadMore = true;

    private FloatingActionsMenu action_menu;
    private FloatingActionButton add_bank, add_fill_station, add_fire, add_restaurant, add_store;

    //Google Places List
    protected GeoDataClient mGeoDataClient;
    private PlaceAutocompleteAdapter mAdapter;
    /**
     * Bounds handed to the PlaceAutocompleteAdapter built for each filter dialog.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    /**
     * Base URL for the place details request in GetDetails. The system property
     * dalleno.places.base replaces it, and the public Places web endpoint is the default.
     */
    private static final String PLACES_API_BASE = System.getProperty("dalleno.places.base", "https://maps.googleapis.com/maps/api/place");
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String TYPE_DETAIL = "/details";
    private static final String OUT_JSON = "/json";

    private Double latitude = 25.286106;
    private Double longitude = 51.534817;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places client handed to the autocomplete adapter of every filter dialog.
        mGeoDataClient = Places.getGeoDataClient(this, null);
        setContentView(R.layout.activity_product_list);

        AdView mAdView = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(mAdView);

        // Started before the views are found, since the list, ads and tags all wait for this
        // callback to set loc.
        requestCurrentLocation(this);

        icOld = (ImageView) findViewById(R.id.icOld);
        icNew = (ImageView) findViewById(R.id.icNew);
        layMore = (LinearLayout) findViewById(R.id.layMore);

        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mTxtNoReviews = (TextView) findViewById(R.id.txt_no_reviews);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        imgFilter = (ImageView) findViewById(R.id.imgFilter);
        imgMenu = (ImageView) findViewById(R.id.imgMenu);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        scrollable = (NestedScrollView) findViewById(R.id.scrollable);

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager can be
        // attached to only one RecyclerView at a time.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        manager = new LinearLayoutManager(this);
        recycler_view_ads = (RecyclerView) findViewById(R.id.recycler_view_ads);
        recycler_view_ads.setLayoutManager(manager);
        recycler_view_ads.setItemAnimator(new DefaultItemAnimator());

        mTxtTitle.setText(R.string.txt_rest);
        mBtnBack.setOnClickListener(this);
        imgFilter.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        icOld.setOnClickListener(this);
        icNew.setOnClickListener(this);

        mEtSearchArea = (EditText) findViewById(R.id.etSearchArea);
        // A non-empty query filters the list and scrolls past the ads row to the results. Clearing
        // the text shows the whole list again and scrolls back up to the ads row.
        mEtSearchArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    filter("");
                    // Posted to the view's message queue, so the scroll runs after the current
                    // text event and reads recycler_view_ads's position at that moment.
                    scrollable.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollable.scrollTo(0, recycler_view_ads.getTop());
                        }
                    });
                } else {
                    filter(s.toString());
                    scrollable.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollable.scrollTo(0, recycler_view_ads.getBottom());
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        action_menu = (FloatingActionsMenu) findViewById(R.id.action_menu);
        add_bank = (FloatingActionButton) findViewById(R.id.add_bank);
        add_fill_station = (FloatingActionButton) findViewById(R.id.add_fill_station);
        add_fire = (FloatingActionButton) findViewById(R.id.add_fire);
        add_restaurant = (FloatingActionButton) findViewById(R.id.add_restaurant);
        add_store = (FloatingActionButton) findViewById(R.id.add_store);

        // Every add button works the same way. A logged-in user goes straight to the add screen.
        // Otherwise the login screen opens with a request code that onActivityResult maps back to
        // the same add screen. The floating menu is collapsed in both cases.
        add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(RestaurantListActivity.this, AddBankActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(RestaurantListActivity.this, LoginSignupActivity.class);
                    // Request code 1111 matches the AddBankActivity branch in onActivityResult.
                    startActivityForResult(intent, 1111);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Same flow as the bank button, with request code 2222 leading to AddStationActivity.
        add_fill_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(RestaurantListActivity.this, AddStationActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(RestaurantListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 2222);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Same flow, with request code 3333 leading to AddFireActivity.
        add_fire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(RestaurantListActivity.this, AddFireActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(RestaurantListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 3333);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Same flow, with request code 4444 leading to AddRestaurantActivity.
        add_restaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(RestaurantListActivity.this, AddRestaurantActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(RestaurantListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 4444);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Same flow, with request code 5555 leading to AddStoreActivity.
        add_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(RestaurantListActivity.this, AddStoreActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(RestaurantListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 5555);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(RestaurantListActivity.this, AddBankActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 2222) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(RestaurantListActivity.this, AddStationActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 3333) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(RestaurantListActivity.this, AddFireActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 4444) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(RestaurantListActivity.this, AddRestaurantActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 5555) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(RestaurantListActivity.this, AddStoreActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Case-insensitive substring match on titles; empty text matches them all. Only items already
     * loaded for the current page are searched.
     */
    private void filter(String text) {
        List<RestaurantModel> temp = new ArrayList<>();
        if (restaurantModelArrayList != null) {
            for (RestaurantModel d : restaurantModelArrayList) {
                // Both sides are lowercased with the default locale, so the query "PIZ" matches
                // the title "Pizza Hut".
                if (d.getTitle().toLowerCase().contains(text.toLowerCase())) {
                    temp.add(d);
                }
            }
            // While nothing is loaded, the adapter keeps whatever it was showing.
            if (restaurantModelArrayList.size() > 0) {
                // restaurantModelArrayList itself is never narrowed, so each new query is matched
                // against the whole page, and clearing the text brings back every item.
                adapter.filterList(temp);
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so only the close button or a
     * choice leaves it. Each category choice starts that list screen and finishes this one.
     * Dashboard and close only dismiss.
     */
    public void openMenuDialog() {
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_menu);
        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);

        LinearLayout idBank, idStation, idFire, idRest, idStore, idDashboard;
        idBank = (LinearLayout) dialog.findViewById(R.id.idBank);
        idStation = (LinearLayout) dialog.findViewById(R.id.idStation);
        idFire = (LinearLayout) dialog.findViewById(R.id.idFire);
        idRest = (LinearLayout) dialog.findViewById(R.id.idRest);
        idStore = (LinearLayout) dialog.findViewById(R.id.idStore);
        idDashboard = (LinearLayout) dialog.findViewById(R.id.idDashboard);

        idBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(RestaurantListActivity.this, BankListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(RestaurantListActivity.this, FillingStationListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(RestaurantListActivity.this, FireServiceListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Choosing restaurants again also starts a new instance and finishes this one, so
                // the list reloads from a fresh location fix.
                Intent intent = new Intent(RestaurantListActivity.this, RestaurantListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(RestaurantListActivity.this, StoreListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each opening clears the category and the place flag, so a search uses only what is chosen in
     * this dialog. Closing the dialog puts back the filter in force when it opened, with its place.
     */
    public void openFilterDialog() {
        final String oldCatId = catId;
        final boolean oldSelectLocation = isSelectLocation;
        final Location oldLoc = newLoc;
        isSelectLocation = false;
        catId = "";
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_filter);
        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        // Final because the location button's listener writes the geocoded address into it.
        final AutoCompleteTextView mAutocompleteView = (AutoCompleteTextView) dialog.findViewById(R.id.autocomplete_places);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);
        ImageView ic_location = (ImageView) dialog.findViewById(R.id.ic_location);


        // A tapped suggestion is resolved by GetDetails, which sets newLoc and isSelectLocation.
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setCountry("")
                .build();
        mAutocompleteView.setDropDownVerticalOffset(20);
        // A new adapter for every dialog. mAdapter is a field because mAutocompleteClickListener
        // reads the tapped prediction from it.
        mAdapter = new PlaceAutocompleteAdapter(this,
                mGeoDataClient, BOUNDS_GREATER_SYDNEY, typeFilter);
        mAutocompleteView.setAdapter(mAdapter);
        mAutocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // keyEvent is null for plain IME actions, hence the null check before its key code
                // is read. Returning false leaves the default editor handling in place after the
                // keyboard is hidden.
                if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                return false;
            }
        });


        // Selections write catId through onItemSelected, and position 0 clears it.
        spinner.setOnItemSelectedListener(this);
        // The spinner is bound to the filterModels list held at opening time. getTagList appends
        // the tags to that list when they arrive.
        spinner.setAdapter(new CustomAdapter(this, filterModels));

        // Fills the place box with the first address line geocoded from the device position, with
        // "Unnamed Road," removed, and an empty geocoder result clears the box. Only the text
        // changes: no suggestion is picked, so isSelectLocation stays false and saving searches
        // around loc. Any exception, such as loc still being null or the geocoder failing, is
        // caught and printed, and the text is left unchanged.
        ic_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Address> address = null;
                String strAddress = "";
                try {
                    address = new Geocoder(RestaurantListActivity.this, Locale.getDefault()).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                    strAddress = address.size() > 0 ? address.get(0).getAddressLine(0) : "";
                    String newAddress = strAddress.replaceAll("Unnamed Road,", "");
                    mAutocompleteView.setText(newAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Saving searches around the place resolved in this dialog, otherwise around the device
        // position. Before the first fix there is none: nothing is asked, and the fix's first load
        // lists the restaurants and ads around it.
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every save starts the new filter at page 1.
                page = 1;
                if (isSelectLocation) {
                    // newLoc is set whenever the flag is true, because only GetDetails raises the
                    // flag, and it does so after filling newLoc.
                    getRestaurantListFilter("" + newLoc.getLatitude(), "" + newLoc.getLongitude());
                } else if (loc != null) {
                    getRestaurantListFilter("" + loc.getLatitude(), "" + loc.getLongitude());
                }

                if (loc != null) {
                    // Ads are reloaded only once a device fix exists, because their distances are
                    // measured from loc.
                    adsUnivarsalProduct("474");
                }
                dialog.dismiss();
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any category or place chosen in this dialog is dropped, and no request is made.
                catId = oldCatId;
                isSelectLocation = oldSelectLocation;
                newLoc = oldLoc;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads the ads row under the "store" type for the given ads id, then keeps only ads less than
     * 5 km from the device, nearest first. It shares popularModelList and setupAdsAdapter with
     * adsProduct, so the reply that arrives last decides what the row shows.
     */
    private void adsUnivarsalProduct(final String adsId) {
        ServerManager.adsUnivarsalProduct(R.string.internet_connection_error_text, this, "store", adsId, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Emptied as the request starts. The row on screen changes only when
                // setupAdsAdapter runs after a SUCCESS reply.
                popularModelList = new ArrayList<>();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response response1 = ResponseParser.parseResponse(response);
                switch (response1.getSuccess()) {
                    case ResponseParser.FAILURE:
                        // A FAILURE reply hides the ads row. A transport failure leaves the row as
                        // it was.
                        recycler_view_ads.setVisibility(View.GONE);
                        break;
                    case ResponseParser.SUCCESS:
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        popularModelList = ResponseParser.feturedModelList(response);

                        for (int i = 0; i < popularModelList.size(); i++) {
                            String location = popularModelList.get(i).getLocation();
                            // Each ad's location is a "lat,lng" string. For "25.3,51.5" the split
                            // gives latitude 25.3 and longitude 51.5.
                            String[] separated = location.split(",");
                            String latitude = separated[0];
                            String longitude = separated[1];

                            Location loc2 = new Location("");
                            loc2.setLatitude(Double.parseDouble(latitude));
                            loc2.setLongitude(Double.parseDouble(longitude));
                            // distanceTo gives metres, and dividing by 1000 gives kilometres. For
                            // example, 2500 m becomes 2.5.
                            float distanceInKM = loc.distanceTo(loc2) / 1000;
                            Log.e("distance", "" + distanceInKM);
                            popularModelList.get(i).setDistance(distanceInKM);
                        }

                        // Float.compare sorts by ascending distance, so an ad at 1.2 km comes
                        // before one at 3.8 km.
                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel lhs, FeturedModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });


                        ArrayList<FeturedModel> feturedModels = new ArrayList<>();
                        for (int i = 0; i < popularModelList.size(); i++) {
                            // The test is strictly under 5 km: an ad at 4.9 km stays and one at
                            // exactly 5.0 km is dropped. The kept list keeps the sorted order.
                            if (popularModelList.get(i).getDistance() < 5) {
                                feturedModels.add(popularModelList.get(i));
                            }

                        }

                        popularModelList = feturedModels;

                        setupAdsAdapter();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        } else if (view == imgFilter) {
            openFilterDialog();
        } else if (view == imgMenu) {
            openMenuDialog();
        } else if (view == icOld) {
            // Page 1 is the floor, and the older arrow does nothing there. For example, with
            // shownPage 3, a click asks for page 2; if that fails, page goes back to 3.
            if (page != 1) {
                page = page - 1;
                if (isSelectLocation) {
                    // While a place is in force, the older page is fetched around newLoc;
                    // otherwise it is fetched around the device position.
                    getRestaurantListFilter("" + newLoc.getLatitude(), "" + newLoc.getLongitude());
                } else {
                    getRestaurantList();
                }
            }
        } else if (view == icNew) {
            // Stays blocked after a reply with no data until a later successful load sets loadMore
            // again.
            // Before the first fix nothing is asked: the fix's first load lists page 1.
            if (loadMore && loc != null) {
                // page goes up before the request. If the reply brings no data, page returns to
                // shownPage, so from page 2 a failed request for page 3 leaves page at 2.
                if (isSelectLocation) {
                    page = page + 1;
                    getRestaurantListFilter("" + newLoc.getLatitude(), "" + newLoc.getLongitude());
                } else {
                    page = page + 1;
                    getRestaurantList();
                }

            }
        }

    }


    /**
     * Builds the category list for the filter spinner: an "All" entry first, then the server's
     * restaurant-type tags, appended on success.
     */
    protected void getTagList() {
        // Replaced with a new list holding "All" at index 0 before the request, so a failure
        // leaves "All" alone.
        filterModels = new ArrayList<>();
        FilterModel model = new FilterModel();
        model.setId(0);
        model.setTaxonomy("All");
        model.setName("All");
        filterModels.add(model);
        ServerManager.getFilters(R.string.internet_connection_error_text, RestaurantListActivity.this, "restaurant-type", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loading = false;
                // This request runs alongside the first list request, and both hide the progress
                // bar when they finish. Whichever ends first hides it while the other may still be
                // loading.
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response response1 = ResponseParser.parseResponse(response);
                switch (response1.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(RestaurantListActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        // addAll keeps "All" at index 0, so position 0 in onItemSelected still
                        // means no category.
                        filterModels.addAll(ResponseParser.filterModelList(response));
                        break;
                }

                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as adsUnivarsalProduct, but for the "restaurant" type. Only the location callback
     * calls it, with id 471, so loc is already set when distances are measured. The filter
     * dialog's save reloads the row through adsUnivarsalProduct instead.
     */
    private void adsProduct(final String adsId) {
        ServerManager.adsProduct(R.string.internet_connection_error_text, this, "restaurant", adsId, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                popularModelList = new ArrayList<>();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response response1 = ResponseParser.parseResponse(response);
                switch (response1.getSuccess()) {
                    case ResponseParser.FAILURE:
                        recycler_view_ads.setVisibility(View.GONE);
                        break;
                    case ResponseParser.SUCCESS:
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        // The parsed ads replace the list that was emptied when the request
                        // started.
                        popularModelList = ResponseParser.feturedModelList(response);

                        for (int i = 0; i < popularModelList.size(); i++) {
                            String location = popularModelList.get(i).getLocation();
                            String[] separated = location.split(",");
                            String latitude = separated[0];
                            String longitude = separated[1];

                            Location loc2 = new Location("");
                            loc2.setLatitude(Double.parseDouble(latitude));
                            loc2.setLongitude(Double.parseDouble(longitude));
                            float distanceInKM = loc.distanceTo(loc2) / 1000;
                            Log.e("distance", "" + distanceInKM);
                            popularModelList.get(i).setDistance(distanceInKM);
                        }

                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel lhs, FeturedModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });


                        ArrayList<FeturedModel> feturedModels = new ArrayList<>();
                        for (int i = 0; i < popularModelList.size(); i++) {
                            if (popularModelList.get(i).getDistance() < 5) {
                                feturedModels.add(popularModelList.get(i));
                            }

                        }

                        popularModelList = feturedModels;

                        setupAdsAdapter();
                        break;
                }
            }
        });
    }

    /**
     * Builds a new AdsAdapter over the current popularModelList and attaches it to the ads row.
     * The callbacks open an ad's detail screen or directions to it.
     */
    public void setupAdsAdapter() {
        adsAdapter = new AdsAdapter(this, popularModelList, new ListAdsClickCallBack() {
            @Override
            public void clickPosition(FeturedModel item) {
                // Opens the detail screen that matches the ad's post type, passing the ad under
                // "CLASS_POPULAR". The comparison ignores case, so "Store" and "store" both match.
                // A post type other than these three opens nothing.
                if (item.getPost_type().equalsIgnoreCase("store")) {
                    Intent intent = new Intent(RestaurantListActivity.this, StoreActivity.class);
                    intent.putExtra("CLASS_POPULAR", item);
                    startActivity(intent);
                } else if (item.getPost_type().equalsIgnoreCase("restaurant")) {
                    Intent intent = new Intent(RestaurantListActivity.this, RestaurantActivity.class);
                    intent.putExtra("CLASS_POPULAR", item);
                    startActivity(intent);
                } else if (item.getPost_type().equalsIgnoreCase("gas-filling-station")) {
                    Intent intent = new Intent(RestaurantListActivity.this, FillingStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", item);
                    startActivity(intent);
                }
            }

            @Override
            public void clickDitectionPosition(FeturedModel item) {
                // Builds a maps directions link from the device position (saddr) to the ad's
                // "lat,lng" (daddr) and hands it to whichever app handles ACTION_VIEW for that
                // URL.
                String location = item.getLocation();
                String[] separated = location.split(",");
                String latitude = separated[0];
                String longitude = separated[1];
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + latitude + "," + longitude));
                startActivity(intent);
            }
        });
        recycler_view_ads.setAdapter(adsAdapter);
        adsAdapter.notifyItemRangeChanged(0, popularModelList.size());
    }

    /**
     * Asks for the current page around the device position with the current catId. It needs loc to
     * be set, and each caller is reached only after the location fix: the newer arrow and the save
     * button check loc, and the older arrow needs a page above 1, which only the newer arrow
     * produces.
     */
    protected void getRestaurantList() {
        mProgressbar.setVisibility(View.VISIBLE);
        // The previous page's items stay on screen until the reply arrives, because the adapter
        // still holds them.
        restaurantModelArrayList = new ArrayList<>();
        ServerManager.getRestaurantList(R.string.internet_connection_error_text, RestaurantListActivity.this, page + "", catId, loc.getLatitude() + "", loc.getLongitude() + "", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loading = false;
                mProgressbar.setVisibility(View.GONE);
                // A failure stops the newer arrow, and page goes back to the page shown.
                loadMore = false;
                page = shownPage;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response response1 = ResponseParser.parseResponse(response);
                switch (response1.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(RestaurantListActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        // A FAILURE reply blocks the newer arrow and rolls page back, just as a
                        // transport failure does.
                        loadMore = false;
                        page = shownPage;
                        break;
                    case ResponseParser.SUCCESS:
                        loadMore = true;
                        // shownPage takes the value of page only here and on success in
                        // getRestaurantListFilter, so it tracks the last page the server answered
                        // with data.
                        shownPage = page;
                        restaurantModelArrayList = ResponseParser.restaurantModels(response);
                        // An empty page shows the no-results text and hides the list, and the
                        // adapter is left as it was.
                        if (restaurantModelArrayList.size() == 0) {
                            mTxtNoReviews.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            // setData measures distances from loc, sorts the items and builds a
                            // new adapter.
                            setData();
                            mTxtNoReviews.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the same request as getRestaurantList, but around the coordinates given: newLoc while
     * a place is in force, loc otherwise. With a place in force, the reply is also cut down to
     * Constants.DISTANCE km of newLoc and sorted nearest first before it is shown.
     */
    protected void getRestaurantListFilter(String latitude, String longitude) {
        mProgressbar.setVisibility(View.VISIBLE);
        restaurantModelArrayList = new ArrayList<>();
        ServerManager.getRestaurantList(R.string.internet_connection_error_text, RestaurantListActivity.this, page + "", catId, latitude, longitude, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loading = false;
                mProgressbar.setVisibility(View.GONE);
                // Failure drops the place mode, so later paging goes back to the device position,
                // and page goes back to the page shown.
                isSelectLocation = false;
                loadMore = false;
                page = shownPage;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response response1 = ResponseParser.parseResponse(response);
                switch (response1.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(RestaurantListActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        loadMore = false;
                        // A FAILURE reply also ends the place mode, as a transport failure does.
                        isSelectLocation = false;
                        page = shownPage;
                        break;
                    case ResponseParser.SUCCESS:
                        loadMore = true;
                        shownPage = page;
                        restaurantModelArrayList = ResponseParser.restaurantModels(response);


                        // The place mode is checked when the reply arrives, not when the request
                        // was sent. Distances here are measured from newLoc, so the shown
                        // distances are to the chosen place.
                        if (isSelectLocation) {
                            List<RestaurantModel> restaurantModels = new ArrayList<>();
                            for (int i = 0; i < restaurantModelArrayList.size(); i++) {
                                String location = restaurantModelArrayList.get(i).getLocation();
                                String[] separated = location.split(",");
                                String latitude = separated[0];
                                String longitude = separated[1];

                                Location loc2 = new Location("");
                                loc2.setLatitude(Double.parseDouble(latitude));
                                loc2.setLongitude(Double.parseDouble(longitude));
                                float distanceInKM = newLoc.distanceTo(loc2) / 1000;
                                Log.e("distance", "" + distanceInKM);
                                restaurantModelArrayList.get(i).setDistance(distanceInKM);

                                // The limit is inclusive: a restaurant at exactly
                                // Constants.DISTANCE km is kept.
                                if (distanceInKM <= Constants.DISTANCE) {
                                    restaurantModels.add(restaurantModelArrayList.get(i));
                                }
                            }

                            // The kept items become the new restaurantModelArrayList, so the text
                            // filter searches only what survived the cut.
                            restaurantModelArrayList = new ArrayList<>();
                            restaurantModelArrayList.addAll(restaurantModels);
                            Collections.sort(restaurantModelArrayList, new Comparator<RestaurantModel>() {
                                @Override
                                public int compare(RestaurantModel lhs, RestaurantModel rhs) {
                                    return Float.compare(lhs.getDistance(), rhs.getDistance());
                                }
                            });

                            if (restaurantModelArrayList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                // setDataNew is used instead of setData, because setData would
                                // measure again from loc and overwrite the distances to newLoc.
                                setDataNew(restaurantModelArrayList);
                                mTxtNoReviews.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (restaurantModelArrayList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                // With no place in force, setData measures from the device
                                // position and sorts.
                                setData();
                                mTxtNoReviews.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }

                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the current page at the given coordinates and appends it to the current list instead
     * of replacing it. Sorting by distance from loc applies only within the new batch.
     */
    protected void loadMore(String latitude, String longitude) {
        mProgressbar.setVisibility(View.VISIBLE);
        ServerManager.getRestaurantList(R.string.internet_connection_error_text, RestaurantListActivity.this, page + "", catId, latitude, longitude, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loading = false;
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response response1 = ResponseParser.parseResponse(response);
                switch (response1.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(RestaurantListActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        ArrayList<RestaurantModel> temp_list = ResponseParser.restaurantModels(response);

                        for (int i = 0; i < temp_list.size(); i++) {
                            String location = temp_list.get(i).getLocation();
                            String[] separated = location.split(",");
                            String latitude = separated[0];
                            String longitude = separated[1];

                            Location loc2 = new Location("");
                            loc2.setLatitude(Double.parseDouble(latitude));
                            loc2.setLongitude(Double.parseDouble(longitude));
                            float distanceInKM = loc.distanceTo(loc2) / 1000;
                            Log.e("distance", "" + distanceInKM);
                            temp_list.get(i).setDistance(distanceInKM);
                        }

                        Collections.sort(temp_list, new Comparator<RestaurantModel>() {
                            @Override
                            public int compare(RestaurantModel lhs, RestaurantModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });

                        // An empty batch leaves the list unchanged.
                        if (temp_list.size() == 0) {
                            loading = false;
                        } else {
                            loading = true;
                            restaurantModelArrayList.addAll(temp_list);
                            // Notifies the adapter over the whole range of the grown list.
                            adapter.notifyItemRangeChanged(0, restaurantModelArrayList.size());
                        }
                        break;
                }

                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows a list whose distances are already set, in the order given, with no distance pass of
     * its own.
     */
    public void setDataNew(final List<RestaurantModel> restaurantModelList) {
        layMore.setVisibility(View.GONE);
        loading = true;
        // The new adapter replaces the old one. filter and ratePost's row refresh always act on
        // whichever adapter was built last.
        adapter = new RestaurantAdapter(this, restaurantModelList, new ListRestaurantClickCallBack() {
            @Override
            public void clickPosition(RestaurantModel item) {
                Intent intent = new Intent(RestaurantListActivity.this, RestaurantActivity.class);
                intent.putExtra("CLASS", item);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(RestaurantModel item) {
                String location = item.getLocation();
                String[] separated = location.split(",");
                String latitude = separated[0];
                String longitude = separated[1];
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + latitude + "," + longitude));
                startActivity(intent);
            }

            @Override
            public void clickRate(RestaurantModel item, int pos) {
                // Rating needs the saved login flag. Without it, the user only gets a toast.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    openRateDialog(item.getTitle(), item.getId() + "", item, pos);
                } else {
                    Toast.makeText(RestaurantListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyItemRangeChanged(0, restaurantModelList.size());
    }

    /**
     * Measures each item's distance from loc, sorts them in ascending order, then builds a new
     * adapter over restaurantModelArrayList itself.
     */
    public void setData() {
        layMore.setVisibility(View.GONE);
        loading = true;

        for (int i = 0; i < restaurantModelArrayList.size(); i++) {
            String location = restaurantModelArrayList.get(i).getLocation();
            // location must be "lat,lng". A value with no comma throws
            // ArrayIndexOutOfBoundsException at separated[1], and a part that is not a number
            // throws NumberFormatException.
            String[] separated = location.split(",");
            String latitude = separated[0];
            String longitude = separated[1];

            Location loc2 = new Location("");
            loc2.setLatitude(Double.parseDouble(latitude));
            loc2.setLongitude(Double.parseDouble(longitude));
            // Measured in metres and divided by 1000, so each distance is in kilometres.
            float distanceInKM = loc.distanceTo(loc2) / 1000;
            Log.e("distance", "" + distanceInKM);
            restaurantModelArrayList.get(i).setDistance(distanceInKM);
        }

        Collections.sort(restaurantModelArrayList, new Comparator<RestaurantModel>() {
            @Override
            public int compare(RestaurantModel lhs, RestaurantModel rhs) {
                return Float.compare(lhs.getDistance(), rhs.getDistance());
            }
        });

        // Same callbacks as in setDataNew: open the restaurant, give directions from loc, or rate.
        adapter = new RestaurantAdapter(this, restaurantModelArrayList, new ListRestaurantClickCallBack() {
            @Override
            public void clickPosition(RestaurantModel item) {
                Intent intent = new Intent(RestaurantListActivity.this, RestaurantActivity.class);
                intent.putExtra("CLASS", item);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(RestaurantModel item) {
                String location = item.getLocation();
                String[] separated = location.split(",");
                String latitude = separated[0];
                String longitude = separated[1];
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + latitude + "," + longitude));
                startActivity(intent);
            }

            @Override
            public void clickRate(RestaurantModel item, int pos) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    openRateDialog(item.getTitle(), item.getId() + "", item, pos);
                } else {
                    Toast.makeText(RestaurantListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyItemRangeChanged(0, restaurantModelArrayList.size());
    }

    /**
     * Collects a star rating and sends it, with the saved user's name and id, through ratePost.
     * pos is passed along so that only that row is refreshed afterwards.
     */
    public void openRateDialog(String name, String id, final RestaurantModel restaurantModel, final int pos) {
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ratting);
        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        final MaterialRatingBar rating_bar = (MaterialRatingBar) dialog.findViewById(R.id.rating_bar);
        TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);
        TextView txt_name = (TextView) dialog.findViewById(R.id.txt_name);

        // A one-element array lets the listener write the value. It stays empty until the bar
        // moves, so saving without touching the bar sends an empty rating; moving to 3.5 stars
        // stores "3.5".
        final String[] rateGive = {""};

        txt_name.setText(name);

        rating_bar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                rateGive[0] = "" + rating;
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
                // Falls back to the username when the saved first name is empty.
                if (TextUtils.isEmpty(userModel.getFirst_name())) {
                    // The item id is passed into ratePost's postId parameter.
                    ratePost("" + rateGive[0], userModel.getUsername(), userModel.getUser_id() + "", id + "", restaurantModel, pos);
                } else {
                    ratePost("" + rateGive[0], userModel.getFirst_name(), userModel.getUser_id() + "", id + "", restaurantModel, pos);
                }
                // The dialog closes at once, and the result arrives later as a toast.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the rating. On SUCCESS it copies the first returned RateModel's average and user count
     * onto the model and refreshes only row pos, passing the model as the payload.
     */
    private void ratePost(String ratings, String username, String user_id, String postId, final RestaurantModel restaurantModel, final int pos) {
        ServerManager.rating(R.string.internet_connection_error_text, this, ratings, username, user_id, postId, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Shown when the request starts and hidden on both success and failure.
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                Toast.makeText(RestaurantListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mProgressbar.setVisibility(View.GONE);
                Response response1 = ResponseParser.parseResponse(response);
                switch (response1.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(RestaurantListActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        Toast.makeText(RestaurantListActivity.this, "" + response1.getMessage(), Toast.LENGTH_SHORT).show();
                        List<RateModel> rateModels = ResponseParser.getRateList(response);
                        // Reads index 0 of the list returned by the rating reply.
                        restaurantModel.setRatings_average(rateModels.get(0).getRatings_average());
                        restaurantModel.setRatings_users(rateModels.get(0).getRatings_users());
                        adapter.notifyItemChanged(pos, restaurantModel);
                        break;
                }
            }
        });
    }

    /**
     * Asks SingleShotLocationProvider for one fix. The callback stores it as loc and starts the
     * first ads, list and tag loads. This activity asks for a fix only here, so distances are
     * always measured from this first position.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());

                        double longitude = location.longitude;
                        double latitude = location.latitude;
                        // loc is set before the three requests below, because each of them, or its
                        // reply, reads it.
                        loc = new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);


                        adsProduct("471");
                        getRestaurantList();
                        getTagList();
                    }
                });


    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == 0) {
            catId = "";
        } else {
            catId = "" + filterModels.get(i).getId();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        // Takes the tapped prediction from mAdapter, shows its primary text in a toast, and starts
        // GetDetails with the place id to fetch its coordinates.
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            item.getFullText(null);
            Toast.makeText(RestaurantListActivity.this, String.valueOf(primaryText), Toast.LENGTH_SHORT).show();
            selectedLocation = String.valueOf(primaryText);
            new GetDetails().execute(placeId);
        }
    };

    /**
     * Fetches a place's details by id on a background thread. Back on the UI thread, it stores the
     * place's geometry location as newLoc and turns on the place mode.
     */
    private class GetDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {
            StringBuilder jsonResults = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                // The place id is URL-encoded as UTF-8 before it goes into the query.
                String sb = "?placeid=" + URLEncoder.encode(param[0], "utf8");
                URL url = new URL(PLACES_API_BASE + TYPE_DETAIL + OUT_JSON + sb + "&key=" + "YOUR_API_KEY");
                conn = (HttpURLConnection) url.openConnection();
                // getInputStream throws IOException on an HTTP error status, and the catch below
                // then returns the text read so far, which is empty at that point.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                try {
                    int read;
                    char[] buff = new char[1024];
                    // Reads in chunks of 1024 chars until the end of the stream, appending only
                    // the count read each time.
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }
                } finally {
                    // The inner finally closes the reader even when a read throws.
                    in.close();
                }
            } catch (MalformedURLException e) {
                // Whatever was read so far is returned
                return jsonResults.toString();
            } catch (IOException e) {
                return jsonResults.toString();
            } finally {
                // disconnect runs on every return path, including those in the catch blocks.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return jsonResults.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("fabrication du Json Objet");
                // Empty or partial text makes the JSONObject constructor or a getJSONObject call
                // throw JSONException, which is caught below.
                JSONObject jsonObj = new JSONObject(result);
                // The coordinates are read from result.geometry.location.lat and .lng.
                JSONObject resultObj = jsonObj.getJSONObject("result");
                JSONObject geometryObj = resultObj.getJSONObject("geometry");
                JSONObject locationObj = geometryObj.getJSONObject("location");

                newLoc = new Location("");
                newLoc.setLatitude(locationObj.getDouble("lat"));
                newLoc.setLongitude(locationObj.getDouble("lng"));

                System.out.println("longitude et latitude " + String.valueOf(longitude) + String.valueOf(latitude));


                // Set only after every lookup above succeeds. Unparsable text leaves newLoc and
                // the flag as they were, and the user is told.
                isSelectLocation = true;


            } catch (JSONException e) {
                Toast.makeText(RestaurantListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
            }

            // Runs after both success and failure, since it sits outside the try.
            AppUtility.hideKeyBoardIfItOpened(RestaurantListActivity.this);
        }
    }
}
