/*
 * Shows a paged list of fire service entries near the device, with a row of nearby ads, a title
 * search box, a place and category filter dialog, a rating dialog, a menu to other list screens
 * and login-gated buttons for adding entries. Everything starts from the location callback in
 * requestCurrentLocation: it stores loc, loads the current page, builds the category list and
 * fetches ads. Each list request goes through ServerManager with a JsonHttpResponseHandler that
 * replaces serviceModelArrayList, attaches distances in kilometres, sorts by distance and rebuilds
 * the adapter. The fields page, shownPage and loadMore let icOld and icNew step between pages and
 * roll back when a request fails. Choosing a place in the filter dialog resolves its coordinates
 * in GetDetails into newLoc and sets isSelectLocation, which moves paging and distance measurement
 * to that place.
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
import com.dalleno.info.adapter.AdBankAdapter;
import com.dalleno.info.adapter.CustomAdapter;
import com.dalleno.info.adapter.FireServiceAdapter;
import com.dalleno.info.adapter.PlaceAutocompleteAdapter;
import com.dalleno.info.listener.ListAdsClickCallBack;
import com.dalleno.info.listener.ListFireClickCallBack;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.FilterModel;
import com.dalleno.info.model.FireServiceModel;
import com.dalleno.info.model.RateModel;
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
 * Acts as the click listener for the header buttons and the page arrows (dispatched by view
 * identity in onClick), and as the selection listener for the category spinner in the filter
 * dialog.
 */
public class FireServiceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Holds the services of the page being shown, and filter() searches it. Each list request
     * replaces it with an empty list at once, and the reply's list replaces it again on success.
     * The adapter built by setData or setDataNew holds this same list object, so changes made in
     * place to its items show in the list.
     */
    private List<FireServiceModel> serviceModelArrayList = new ArrayList<>();
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * This is the page number sent to the server, starting at 1. shownPage is the page the list
     * shows; a failed or 0 page reply sets page back to it.
     */
    int page = 1, shownPage = 1;
    /**
     * Built again on each successful, non-empty page load. ratePost and filter always act on
     * whichever adapter is current at that moment.
     */
    private FireServiceAdapter adapter;
    private AdBankAdapter adsAdapter;
    private ImageView mBtnBack, imgMenu, imgFilter, icOld, icNew;
    private TextView mTxtTitle;
    private TextView mTxtNoReviews;
    private ProgressBar mProgressbar;
    private NestedScrollView scrollable;
    private RecyclerView mRecyclerView, recycler_view_ads;
    /**
     * Layout manager for the services list.
     */
    LinearLayoutManager mLayoutManager;
    /**
     * The ads list needs a layout manager of its own, because one LayoutManager can be attached to
     * only one RecyclerView at a time.
     */
    LinearLayoutManager manager;
    private LinearLayout layMore;
    /**
     * Holds the entries of the filter dialog's spinner. It stays empty until getTagList runs in
     * the location callback, and onItemSelected indexes into it by spinner position.
     */
    private List<FilterModel> filterModels = new ArrayList<>();
    /**
     * Holds the ads shown in recycler_view_ads. Both ad requests empty it when they start and
     * replace it with the nearby, sorted ads when they succeed.
     */
    private ArrayList<FeturedModel> popularModelList = new ArrayList<>();
    /**
     * Holds the category picked in the spinner, as an empty string for "All". openFilterDialog
     * clears it when the dialog opens and puts it back when the dialog is closed.
     */
    String catId = "";
    /**
     * Holds the primary text of the last suggestion picked in the place search.
     */
    String selectedLocation = "";
    /**
     * Chooses between the two paging modes in onClick and Save, and between measuring distances
     * from newLoc or from loc. It is cleared when the filter dialog opens and when a filtered
     * request fails or gets a 0 reply.
     */
    boolean isSelectLocation = false;

    /**
     * The floating menu that holds the five add buttons; each button collapses it after use.
     */
    private FloatingActionsMenu action_menu;
    private FloatingActionButton add_bank, add_fill_station, add_fire, add_restaurant, add_store;

    private EditText mEtSearchArea;
    /**
     * Replaced each time the filter dialog opens. mAutocompleteClickListener reads the picked
     * suggestion from whichever adapter is current.
     */
    private PlaceAutocompleteAdapter mAdapter;
    /**
     * Created once in onCreate and handed to each new PlaceAutocompleteAdapter.
     */
    protected GeoDataClient mGeoDataClient;

    /**
     * loc is the device fix set in requestCurrentLocation; newLoc is the place chosen in the filter
     * dialog, set in GetDetails.
     */
    public Location loc,newLoc;

    /**
     * Read once, when the class loads, from the system property "dalleno.places.base", falling
     * back to the default. GetDetails appends TYPE_DETAIL and OUT_JSON to it to form the details
     * URL.
     */
    private static final String PLACES_API_BASE = System.getProperty("dalleno.places.base", "https://maps.googleapis.com/maps/api/place");
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String TYPE_DETAIL = "/details";
    private static final String OUT_JSON = "/json";

    /**
     * Passed to every PlaceAutocompleteAdapter built in openFilterDialog. LatLngBounds takes the
     * south-west corner first and the north-east corner second, and these two points are in that
     * order.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    /**
     * Gates the icNew arrow. Any failed list request or 0 reply clears it, and each successful
     * reply sets it again.
     */
    private boolean loadMore = true;

    /**
     * These two fields are read only by the log line in GetDetails.onPostExecute. The location
     * callback declares locals with the same names, so it never changes these fields.
     */
    private Double latitude = 25.286106;
    private Double longitude = 51.534817;


    /**
     * Binds the views, starts the one location request whose callback does the first load, and
     * wires the search box and the add buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing null options gives the default Places client, which the autocomplete adapters in
        // the filter dialog use.
        mGeoDataClient = Places.getGeoDataClient(this, null);

        setContentView(R.layout.activity_product_list);
        AdView mAdView = findViewById(R.id.adViewBanner);
        // The banner ad is loaded through BaseActivity's loadBannerAds.
        loadBannerAds(mAdView);


        // No list or ads request is made until the location callback has set loc, because every
        // distance in this screen is measured from it.
        requestCurrentLocation(this);

        icOld = (ImageView) findViewById(R.id.icOld);
        icNew = (ImageView) findViewById(R.id.icNew);
        layMore = (LinearLayout) findViewById(R.id.layMore);

        imgFilter = (ImageView) findViewById(R.id.imgFilter);
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);
        mBtnBack = findViewById(R.id.back_btn);
        mTxtTitle = findViewById(R.id.txtTitle);
        mTxtNoReviews = findViewById(R.id.txt_no_reviews);
        mProgressbar = findViewById(R.id.progressbar);
        scrollable = findViewById(R.id.scrollable);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Attaches a vertical linear layout manager and the default animator to the services list.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Gives the ads list a separate manager instance, with the same settings as the services
        // list.
        manager = new LinearLayoutManager(this);
        recycler_view_ads = (RecyclerView) findViewById(R.id.recycler_view_ads);
        recycler_view_ads.setLayoutManager(manager);
        recycler_view_ads.setItemAnimator(new DefaultItemAnimator());


        // The title comes from a string resource, and the back button closes the screen through
        // onClick.
        mTxtTitle.setText(R.string.txt_fire);
        mBtnBack.setOnClickListener(this);

        icOld.setOnClickListener(this);
        icNew.setOnClickListener(this);
        imgFilter.setOnClickListener(this);
        mEtSearchArea = findViewById(R.id.etSearchArea);

        // Every change to the text reruns filter() over the loaded page. A new page builds a new
        // adapter, so text already in the box is applied again only when it next changes.
        mEtSearchArea.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Empty text shows the whole list again.
                if (!TextUtils.isEmpty(s.toString())) {
                    filter(s.toString());
                } else {
                    filter("");
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        // Each of the five add buttons below follows one pattern. If the user is logged in, the
        // button opens its add screen; if not, it starts LoginSignupActivity for a result, with a
        // request code that onActivityResult maps back to the same screen.
        action_menu = findViewById(R.id.action_menu);
        add_bank = findViewById(R.id.add_bank);
        add_fill_station = findViewById(R.id.add_fill_station);
        add_fire = findViewById(R.id.add_fire);
        add_restaurant = findViewById(R.id.add_restaurant);
        add_store = findViewById(R.id.add_store);
        // Request code 1111 belongs to AddBankActivity, and onActivityResult must use the same
        // code.
        add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(FireServiceListActivity.this, AddBankActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(FireServiceListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(loginIntent, 1111);
                }
                // The menu collapses in both branches, so it is closed when the user returns to
                // this screen.
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Request code 2222 belongs to AddStationActivity.
        add_fill_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(FireServiceListActivity.this, AddStationActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(FireServiceListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(loginIntent, 2222);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Request code 3333 belongs to AddFireActivity.
        add_fire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(FireServiceListActivity.this, AddFireActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(FireServiceListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(loginIntent, 3333);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Request code 4444 belongs to AddRestaurantActivity.
        add_restaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(FireServiceListActivity.this, AddRestaurantActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(FireServiceListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(loginIntent, 4444);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Request code 5555 belongs to AddStoreActivity.
        add_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(FireServiceListActivity.this, AddStoreActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(FireServiceListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(loginIntent, 5555);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });


    }

    /**
     * Ignores resultCode and data and reads the login state again from preferences. The add screen
     * opens only if the user really logged in; backing out of login opens nothing. The request
     * codes must stay in step with the ones used by the button listeners in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(FireServiceListActivity.this, AddBankActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 2222) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(FireServiceListActivity.this, AddStationActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 3333) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(FireServiceListActivity.this, AddFireActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 4444) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(FireServiceListActivity.this, AddRestaurantActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 5555) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(FireServiceListActivity.this, AddStoreActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Buttons are told apart by reference comparison against the stored views, so each view must
     * be bound in onCreate before a click can arrive.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == imgFilter) {
            openFilterDialog();
        } else if (v == imgMenu) {
            openMenuDialog();
        } else if (v == icOld) {
            // The page number never drops below 1. It can only exceed 1 after an icNew tap, and
            // that tap needs loc, so the unfiltered branch here always has a device fix to read.
            if (page != 1) {
                page--;
                // In filtered mode the previous page is requested around the chosen place. If the
                // request fails, page rolls back to shownPage.
                if (isSelectLocation) {
                    getFilterFireServiceList(newLoc.getLatitude() + "", newLoc.getLongitude() + "");
                } else {
                    getFireServiceList();
                }
            }
        } else if (v == icNew) {
            // isSelectLocation and newLoc are set together in GetDetails.onPostExecute, so the
            // filtered branch can read newLoc whenever the flag is true.
            // Before the first fix nothing is asked: the fix's first load lists page 1.
            if (loadMore && loc != null) {
                if (isSelectLocation) {
                    page++;
                    getFilterFireServiceList(newLoc.getLatitude() + "", newLoc.getLongitude() + "");
                } else {
                    page++;
                    getFireServiceList();
                }
            }

        }
    }

    /**
     * Each entry except Dashboard and the close button opens another list screen and finishes this
     * one, so Back does not return here. The fire entry starts a new instance of this same
     * activity, which resets the page, the filters and the location fix.
     */
    public void openMenuDialog() {
        final Dialog dialog = new Dialog(FireServiceListActivity.this, R.style.CustomDialog);
        // Because the dialog is not cancelable, Back and taps outside it do not close it; only its
        // own buttons do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_menu);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.close_btn);


        LinearLayout idBank = (LinearLayout) dialog.findViewById(R.id.idBank);
        LinearLayout idStation = (LinearLayout) dialog.findViewById(R.id.idStation);
        LinearLayout idFire = (LinearLayout) dialog.findViewById(R.id.idFire);
        LinearLayout idRest = (LinearLayout) dialog.findViewById(R.id.idRest);
        LinearLayout idStore = (LinearLayout) dialog.findViewById(R.id.idStore);
        LinearLayout idDashboard = (LinearLayout) dialog.findViewById(R.id.idDashboard);


        idBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FireServiceListActivity.this, BankListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FireServiceListActivity.this, FillingStationListActivity.class);
                startActivity(intent);
                finish();
            }
        });


        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FireServiceListActivity.this, FireServiceListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FireServiceListActivity.this, RestaurantListActivity.class);
                startActivity(intent);
                finish();
            }
        });


        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FireServiceListActivity.this, StoreListActivity.class);
                startActivity(intent);
                finish();
            }
        });


        idDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a new list on each call and never changes serviceModelArrayList, so clearing the text
     * brings back the full page. Titles are lowercased with the default locale before matching.
     * For example, with the titles "North Station" and "Harbor Post" and the query "nor", only
     * "North Station" is kept.
     */
    private void filter(String s) {

        List<FireServiceModel> filteredList = new ArrayList<>();
        if (serviceModelArrayList != null) {
            for (FireServiceModel item : serviceModelArrayList) {
                if (item.getTitle().toLowerCase().contains(s.toLowerCase())) {
                    filteredList.add(item);
                }
            }

            // Matching is a case-insensitive substring test on the title. While no services are
            // loaded, the adapter keeps its current list.
            if (serviceModelArrayList.size() > 0) {
                adapter.filterList(filteredList);
            }
        }


    }

    /**
     * Builds the place and category filter each time it opens. Save starts a request from page 1
     * and fetches ads, and close discards the changes.
     */
    public void openFilterDialog() {
        final Dialog dialog = new Dialog(FireServiceListActivity.this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_filter);
        // Each opening of the dialog drops the previous place choice and category.
        // isSelectLocation becomes true again only when a suggestion's details are fetched in
        // GetDetails, and Save searches around newLoc only then. Closing the dialog puts back the
        // filter in force when it opened, with its place.
        final String oldCatId = catId;
        final boolean oldSelectLocation = isSelectLocation;
        final Location oldLoc = newLoc;
        isSelectLocation = false;
        catId = "";
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.close_btn);
        AutoCompleteTextView mAutocompleteView = (AutoCompleteTextView) dialog.findViewById(R.id.autocomplete_places);
        Spinner spCategory = (Spinner) dialog.findViewById(R.id.spinner);
        TextView txtSave = (TextView) dialog.findViewById(R.id.txt_save);
        ImageView icLocation = (ImageView) dialog.findViewById(R.id.ic_location);


        // Picking a suggestion goes to mAutocompleteClickListener, which starts GetDetails to
        // resolve its coordinates.
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setCountry("")
                .build();
        // The drop-down list is shifted down by 20 pixels from the text box.
        mAutocompleteView.setDropDownVerticalOffset(20);
        // A new adapter is made each time the dialog opens and stored in mAdapter, so the click
        // listener reads this dialog's suggestions.
        mAdapter = new PlaceAutocompleteAdapter(this, mGeoDataClient, BOUNDS_GREATER_SYDNEY,
                typeFilter);
        mAutocompleteView.setAdapter(mAdapter);
        mAutocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done key hides the keyboard, as does a hardware enter key. Returning false
                // lets the view also run its default editor action.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Spinner picks go to onItemSelected, which sets catId.
        spCategory.setOnItemSelectedListener(this);
        // The local adapter hides the field of the same name, so the services list adapter is left
        // alone. The spinner shows filterModels as it is now, which is empty before the first
        // location fix.
        CustomAdapter adapter = new CustomAdapter(FireServiceListActivity.this, filterModels);
        spCategory.setAdapter(adapter);


        // Reverse-geocodes the device fix into at most one address and writes its first line, with
        // "Unnamed Road," removed, into the box. No result gives an empty box. Any exception, such
        // as a missing fix or a geocoder I/O error, is printed and leaves the text unchanged.
        // Typing this text does not pick a suggestion, so isSelectLocation stays false unless a
        // suggestion is then chosen.
        icLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Geocoder geocoder = new Geocoder(FireServiceListActivity.this, Locale.getDefault());
                    List<Address> address = geocoder.getFromLocation(
                            loc.getLatitude(),
                            loc.getLongitude(),
                            1);
                    String mAddress = address.size() > 0 ? address.get(0).getAddressLine(0) : "";
                    String newAddress = mAddress.replaceAll("Unnamed Road,", "");
                    mAutocompleteView.setText(newAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new filter starts from page 1. shownPage is left as it is until a success,
                // so a failed request rolls page back to the page that was on screen.
                page = 1;
                if (isSelectLocation) {
                    getFilterFireServiceList(newLoc.getLatitude() + "", newLoc.getLongitude() + "");

                } else if (loc != null) {
                    // setData measures the reply from loc, so before the first fix nothing is
                    // asked: the fix's first load lists the stations around it.
                    getFilterFireServiceList("", "");
                }
                // This uses a different ad id from the startup call in adsProduct. Both requests
                // rebuild the same popularModelList and ads adapter, measured from loc, so before
                // the first fix the fix's own ads are left to come.
                if (loc != null) {
                    adsUnivarsalProduct("476");
                }
                // The dialog closes at once, and the requests go on and update the screen when
                // they reply.
                dialog.dismiss();
            }
        });


        // Restores the filter that was in force when the dialog opened.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catId = oldCatId;
                isSelectLocation = oldSelectLocation;
                newLoc = oldLoc;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fetches ads under the "store" type with the given id, measures each ad from the device fix,
     * and keeps only the ones under 5 km, nearest first. The result goes to setupAdsAdapter. A 0
     * reply hides the ads row.
     */
    private void adsUnivarsalProduct(final String adsId) {
        final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

            public void onStart() {
                super.onStart();
                // The list is replaced at the start, but the ads view keeps its old adapter until
                // a success builds a new one.
                popularModelList = new ArrayList<>();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A transport failure is only printed, so the ads row keeps what it showed before.
                System.out.println("jsonresponseuserACT" + throwable);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject responseObj) {
                super.onSuccess(statusCode, headers, responseObj);
                Response response = ResponseParser.parseResponse(responseObj);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        // Each ad's location must be a "lat,lng" string; it is split on the comma
                        // and both parts are parsed as doubles.
                        popularModelList = ResponseParser.feturedModelList(responseObj);

                        for (int i = 0; i < popularModelList.size(); i++) {
                            String latLng = popularModelList.get(i).getLocation();
                            String[] parts = latLng.split(",");
                            String slat = parts[0];
                            String sLong = parts[1];
                            Location location = new Location("");
                            location.setLatitude(Double.parseDouble(slat));
                            location.setLongitude(Double.parseDouble(sLong));
                            // distanceTo returns metres, so dividing by 1000 gives kilometres. For
                            // example, 4200 m becomes 4.2 km.
                            float distanceInMeters = loc.distanceTo(location);
                            float distanceInKM = distanceInMeters / 1000;
                            Log.e("distance", distanceInKM + "");
                            popularModelList.get(i).setDistance(distanceInKM);
                        }


                        // Sorts the ads in ascending order of distance, nearest first.
                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel lhs, FeturedModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });

                        // Keeps ads strictly under 5 km. Sorting first keeps the nearest-first
                        // order in the kept list. For example, 4.2 km is kept and 5.0 km is
                        // dropped.
                        ArrayList<FeturedModel> list = new ArrayList<>();
                        for (int i = 0; i < popularModelList.size(); i++) {
                            if (popularModelList.get(i).getDistance() < 5) {
                                list.add(popularModelList.get(i));
                            }
                        }

                        popularModelList = list;
                        setupAdsAdapter();
                        break;
                    case ResponseParser.FAILURE:
                        // A 0 reply hides the ads row entirely.
                        recycler_view_ads.setVisibility(View.GONE);
                        break;
                }
            }
        };

        ServerManager.adsUnivarsalProduct(R.string.internet_connection_error_text, this, "store", adsId, mHandler);

    }

    /**
     * Builds a single "All" entry with id 0, so spinner position 0 maps to an empty catId. It runs
     * on each location fix and replaces the list object, so a dialog that is already open keeps
     * the list it was given.
     */
    protected void getTagList() {
        filterModels = new ArrayList<>();

        FilterModel filterModel = new FilterModel();
        filterModel.setId(0);
        filterModel.setName("All");
        filterModel.setTaxonomy("All");
        filterModels.add(filterModel);
    }


    /**
     * Sends the page and the given coordinates, which are empty strings when no place has been
     * chosen. With a place chosen, the reply is measured from newLoc and limited to
     * Constants.DISTANCE. Without one, setData measures from loc.
     */
    protected void getFilterFireServiceList(String lat, String lon) {
        mProgressbar.setVisibility(View.VISIBLE);
        // Emptying the list at once means filter() leaves the adapter alone while the reply is
        // pending.
        serviceModelArrayList = new ArrayList<>();

        final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A transport failure hides the progress bar. The list keeps showing the previous
                // adapter's items.
                loading = false;
                mProgressbar.setVisibility(View.GONE);
                // A failed filtered request drops back to unfiltered mode, so icOld and icNew then
                // page by device location. Clearing loadMore blocks icNew until a later success,
                // and page goes back to the page the list shows.
                isSelectLocation = false;
                loadMore = false;
                page = shownPage;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject responseObj) {
                super.onSuccess(statusCode, headers, responseObj);
                Response response = ResponseParser.parseResponse(responseObj);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        // Only a successful reply commits the requested page as the shown page and
                        // turns icNew on again.
                        loadMore = true;
                        shownPage = page;
                        serviceModelArrayList = ResponseParser.fireServiceModels(responseObj);

                        // Distances are measured from the chosen place and not from the device,
                        // and only entries within Constants.DISTANCE km are kept.
                        if (isSelectLocation) {
                            List<FireServiceModel> list = new ArrayList<>();
                            for (int i = 0; i < serviceModelArrayList.size(); i++) {
                                String latLng = serviceModelArrayList.get(i).getLocation();
                                String[] parts = latLng.split(",");
                                String slat = parts[0];
                                String sLong = parts[1];
                                Location location = new Location("");
                                location.setLatitude(Double.parseDouble(slat));
                                location.setLongitude(Double.parseDouble(sLong));
                                // For example, an entry 1800 m away gets 1.8 km and is kept only
                                // if 1.8 is at most Constants.DISTANCE.
                                float distanceInMeters = newLoc.distanceTo(location);
                                float distanceInKM = distanceInMeters / 1000;
                                Log.e("distance", distanceInKM + "");
                                serviceModelArrayList.get(i).setDistance(distanceInKM);
                                if (distanceInKM <= Constants.DISTANCE) {
                                    list.add(serviceModelArrayList.get(i));

                                }
                            }


                            // The list is replaced by the kept entries, so entries outside the
                            // range are gone from the page and from search.
                            serviceModelArrayList = new ArrayList<>();
                            serviceModelArrayList.addAll(list);


                            Collections.sort(serviceModelArrayList, new Comparator<FireServiceModel>() {
                                @Override
                                public int compare(FireServiceModel lhs, FireServiceModel rhs) {
                                    return Float.compare(lhs.getDistance(), rhs.getDistance());
                                }
                            });


                            // for data null
                            if (serviceModelArrayList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                // setDataNew is used because distances are already set from
                                // newLoc; setData would measure them again from loc.
                                setDataNew(serviceModelArrayList);
                                mTxtNoReviews.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // for data null
                            if (serviceModelArrayList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                // Without a place, setData measures distances from the device fix
                                // and sorts the list.
                                setData();
                                mTxtNoReviews.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case ResponseParser.FAILURE:
                        // A 0 reply also leaves filtered mode, so later paging goes by the device
                        // fix.
                        isSelectLocation = false;
                        Toast.makeText(FireServiceListActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        loadMore = false;
                        // A success flag of 0 undoes the page++ done by the icNew handler, so page
                        // stays on the page the list shows. For example, on page 3 a tap on icNew
                        // sets 4, a 0 reply puts it back to 3 and clears loadMore, and further
                        // icNew taps then do nothing until a later success sets loadMore again.
                        page = shownPage;
                        break;
                }
                // Hides the progress bar after either reply branch.
                mProgressbar.setVisibility(View.GONE);

            }
        };

        // The page number is sent as a string.
        ServerManager.getFireServiceList(R.string.internet_connection_error_text, this, page + "", lat, lon, mHandler);

    }

    /**
     * Requests the current page around the device fix and shows it through setData. It reads loc,
     * so every caller makes sure loc is set: the location callback sets it first, icNew checks it,
     * and icOld can go below page 2 only after icNew.
     */
    protected void getFireServiceList() {
        mProgressbar.setVisibility(View.VISIBLE);
        // Emptying the list at once keeps filter() from acting on a page that is being replaced.
        serviceModelArrayList = new ArrayList<>();

        final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loading = false;
                mProgressbar.setVisibility(View.GONE);
                // A failure turns icNew off and rolls the page back. Unlike the filtered request,
                // it leaves isSelectLocation as it was.
                loadMore = false;
                page = shownPage;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject responseObj) {
                super.onSuccess(statusCode, headers, responseObj);
                Response response = ResponseParser.parseResponse(responseObj);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        // A success commits the requested page and turns icNew on again.
                        loadMore = true;
                        shownPage = page;
                        serviceModelArrayList = ResponseParser.fireServiceModels(responseObj);
                        // for data null
                        if (serviceModelArrayList.size() == 0) {
                            mTxtNoReviews.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            setData();
                            mTxtNoReviews.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case ResponseParser.FAILURE:
                        Toast.makeText(FireServiceListActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        loadMore = false;
                        // This is the same rollback as in the filtered request: page returns to
                        // the page the list shows, and loadMore blocks icNew.
                        page = shownPage;
                        break;
                }
                mProgressbar.setVisibility(View.GONE);

            }
        };

        // Sends the device coordinates as strings built by string concatenation.
        ServerManager.getFireServiceList(R.string.internet_connection_error_text, this, page + "", loc.getLatitude() + "", loc.getLongitude() + "", mHandler);

    }

    protected void loadMore(String lat, String lon) {
        mProgressbar.setVisibility(View.VISIBLE);
        final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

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
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject responseObj) {
                super.onSuccess(statusCode, headers, responseObj);
                Response response = ResponseParser.parseResponse(responseObj);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        page++;
                        List<FireServiceModel> list = ResponseParser.fireServiceModels(responseObj);

                        for (int i = 0; i < list.size(); i++) {
                            String latLng = list.get(i).getLocation();
                            String[] parts = latLng.split(",");
                            String slat = parts[0];
                            String sLong = parts[1];
                            Location location = new Location("");
                            location.setLatitude(Double.parseDouble(slat));
                            location.setLongitude(Double.parseDouble(sLong));
                            float distanceInMeters = loc.distanceTo(location);
                            float distanceInKM = distanceInMeters / 1000;
                            Log.e("distance", distanceInKM + "");
                            list.get(i).setDistance(distanceInKM);
                        }


                        Collections.sort(list, new Comparator<FireServiceModel>() {
                            @Override
                            public int compare(FireServiceModel lhs, FireServiceModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });

                        if (list.size() != 0) {
                            loading = true;
                            serviceModelArrayList.addAll(list);
                            adapter.notifyItemRangeChanged(0, serviceModelArrayList.size());
                        } else {
                            loading = false;

                        }
                        break;

                    case ResponseParser.FAILURE:
                        Toast.makeText(FireServiceListActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }

                mProgressbar.setVisibility(View.GONE);

            }
        };

        ServerManager.getFireServiceList(R.string.internet_connection_error_text, this, page + "", lat, lon, mHandler);

    }


    /**
     * Shows the given list as it is, with no distance measuring or sorting; the caller must do
     * both. The directions callback still starts the route at the device fix, even though the
     * distances came from newLoc.
     */
    public void setDataNew(List<FireServiceModel> serviceModels) {
        layMore.setVisibility(View.GONE);
        loading = true;
        adapter = new FireServiceAdapter(FireServiceListActivity.this, serviceModels, new ListFireClickCallBack() {
            @Override
            public void clickPosition(FireServiceModel serviceModel) {
                Intent shortItemIntent = new Intent(FireServiceListActivity.this, FireStationActivity.class);
                // The model travels as the "CLASS" extra, so FireServiceModel must be Serializable
                // or Parcelable for putExtra to accept it.
                shortItemIntent.putExtra("CLASS", serviceModel);
                startActivity(shortItemIntent);
            }

            @Override
            public void clickDitectionPosition(FireServiceModel serviceModel) {
                // Splits the entry's "lat,lng" location and opens a maps URL with the device as
                // the start and the entry as the end. ACTION_VIEW lets any app that handles the
                // URL open it.
                String location = serviceModel.getLocation();
                String[] parts = location.split(",");
                String slat = parts[0];
                String sLong = parts[1];
                Intent intento = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + slat + "," + sLong));
                startActivity(intento);

            }

            @Override
            public void clickRate(FireServiceModel serviceModel, int position) {

                // Rating needs a logged-in user; otherwise only a toast is shown.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    openRateDialog(serviceModel.getTitle(), serviceModel.getId() + "", serviceModel, position);
                } else {
                    Toast.makeText(FireServiceListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyItemRangeChanged(0, serviceModels.size());
    }

    /**
     * Measures each entry from the device fix, sorts ascending in place and builds the adapter
     * over serviceModelArrayList itself. ratePost's changes to a model then show through
     * notifyItemChanged.
     */
    public void setData() {
        layMore.setVisibility(View.GONE);
        loading = true;
        for (int i = 0; i < serviceModelArrayList.size(); i++) {
            String latLng = serviceModelArrayList.get(i).getLocation();
            String[] parts = latLng.split(",");
            String slat = parts[0];
            String sLong = parts[1];
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(slat));
            location.setLongitude(Double.parseDouble(sLong));
            // For example, an entry 2350 m away gets 2.35 km.
            float distanceInMeters = loc.distanceTo(location);
            float distanceInKM = distanceInMeters / 1000;
            Log.e("distance", distanceInKM + "");
            serviceModelArrayList.get(i).setDistance(distanceInKM);
        }


        // Sorts the list in ascending order of distance, nearest first, before the adapter is
        // built.
        Collections.sort(serviceModelArrayList, new Comparator<FireServiceModel>() {
            @Override
            public int compare(FireServiceModel lhs, FireServiceModel rhs) {
                return Float.compare(lhs.getDistance(), rhs.getDistance());
            }
        });
        // The callbacks repeat setDataNew's: open the detail screen, open directions from the
        // device, or rate when logged in.
        adapter = new FireServiceAdapter(FireServiceListActivity.this, serviceModelArrayList, new ListFireClickCallBack() {
            @Override
            public void clickPosition(FireServiceModel serviceModel) {
                Intent shortItemIntent = new Intent(FireServiceListActivity.this, FireStationActivity.class);
                shortItemIntent.putExtra("CLASS", serviceModel);
                startActivity(shortItemIntent);
            }

            @Override
            public void clickDitectionPosition(FireServiceModel serviceModel) {
                String location = serviceModel.getLocation();
                String[] parts = location.split(",");
                String slat = parts[0];
                String sLong = parts[1];
                Intent intento = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + slat + "," + sLong));
                startActivity(intento);
            }

            @Override
            public void clickRate(FireServiceModel serviceModel, int position) {

                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    openRateDialog(serviceModel.getTitle(), serviceModel.getId() + "", serviceModel, position);
                } else {
                    Toast.makeText(FireServiceListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyItemRangeChanged(0, serviceModelArrayList.size());
    }

    /**
     * rateGive is a one-element array because the rating listener is an anonymous class: it may
     * capture only effectively final locals, yet it must change the value. Save sends the last
     * rating given, such as "4.0" for 4.0f, or an empty string if the bar was never moved.
     */
    public void openRateDialog(String name, final String id, final FireServiceModel fireServiceModel, final int position) {
        final String[] rateGive = {""};
        final Dialog dialog = new Dialog(FireServiceListActivity.this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ratting);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.close_btn);
        MaterialRatingBar materialRatingBar = (MaterialRatingBar) dialog.findViewById(R.id.rating_bar);
        TextView txtSave = (TextView) dialog.findViewById(R.id.txt_save);
        TextView txtName = (TextView) dialog.findViewById(R.id.txt_name);

        txtName.setText(name);

        materialRatingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                rateGive[0] = rating + "";
            }
        });


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name sent is the saved first name, or the username when the first name is
                // empty.
                UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
                if (TextUtils.isEmpty(userModel.getFirst_name())) {
                    ratePost(rateGive[0] + "", userModel.getUsername(), userModel.getUser_id() + "", id + "", fireServiceModel, position);
                } else {
                    ratePost(rateGive[0] + "", userModel.getFirst_name(), userModel.getUser_id() + "", id + "", fireServiceModel, position);
                }
                // The dialog closes before the reply comes back, and ratePost's progress bar shows
                // that the request is pending.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Posts the rating, and on success copies the server's new average and count into the model
     * the row shows.
     */
    private void ratePost(String rating, String userName, String userId, String id, final FireServiceModel fireServiceModel, final int position) {


        final JsonHttpResponseHandler submitHandler = new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The progress bar is shown as the request starts, and each reply branch hides it
                // again.
                mProgressbar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                // A transport failure shows a generic error and leaves the row unchanged.
                Toast.makeText(FireServiceListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                mProgressbar.setVisibility(View.GONE);

            }


            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject responseObj) {
                super.onSuccess(statusCode, headers, responseObj);
                mProgressbar.setVisibility(View.GONE);
                Response response = ResponseParser.parseResponse(responseObj);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        Toast.makeText(FireServiceListActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        List<RateModel> rateModelList = ResponseParser.getRateList(responseObj);
                        // The reply's first RateModel supplies the new values. The model is
                        // updated in place, and it is the same object the adapter's list holds, so
                        // notifyItemChanged with it as payload redraws the row at position.
                        fireServiceModel.setRatings_average(rateModelList.get(0).getRatings_average());
                        fireServiceModel.setRatings_users(rateModelList.get(0).getRatings_users());
                        adapter.notifyItemChanged(position, fireServiceModel);
                        break;
                    case ResponseParser.FAILURE:
                        Toast.makeText(FireServiceListActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };


        ServerManager.rating(R.string.internet_connection_error_text, this, rating, userName, userId, id, submitHandler);

    }

    /**
     * Fetches ads under the "fire-service" type with the given id and runs the same steps as
     * adsUnivarsalProduct: measure from loc, sort, keep those under 5 km, then build the ads
     * adapter. The location callback calls it once for each fix.
     */
    private void adsProduct(final String adsId) {
        final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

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
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject responseObj) {
                super.onSuccess(statusCode, headers, responseObj);
                Response response = ResponseParser.parseResponse(responseObj);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        // The ads row is shown whenever the reply succeeds, even if no ad turns
                        // out to be under 5 km.
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        popularModelList = ResponseParser.feturedModelList(responseObj);
                        for (int i = 0; i < popularModelList.size(); i++) {
                            String latLng = popularModelList.get(i).getLocation();
                            String[] parts = latLng.split(",");
                            String slat = parts[0];
                            String sLong = parts[1];
                            Location location = new Location("");
                            location.setLatitude(Double.parseDouble(slat));
                            location.setLongitude(Double.parseDouble(sLong));
                            float distanceInMeters = loc.distanceTo(location);
                            float distanceInKM = distanceInMeters / 1000;
                            Log.e("distance", distanceInKM + "");
                            popularModelList.get(i).setDistance(distanceInKM);
                        }


                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel lhs, FeturedModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });

                        // Keeps only ads strictly under 5 km, in nearest-first order.
                        ArrayList<FeturedModel> list = new ArrayList<>();
                        for (int i = 0; i < popularModelList.size(); i++) {
                            if (popularModelList.get(i).getDistance() < 5) {
                                list.add(popularModelList.get(i));
                            }
                        }
                        popularModelList = list;

                        setupAdsAdapter();
                        break;
                    case ResponseParser.FAILURE:
                        recycler_view_ads.setVisibility(View.GONE);
                        break;
                }
            }
        };

        // The ad type sent here differs from the "store" type used by adsUnivarsalProduct.
        ServerManager.adsProduct(R.string.internet_connection_error_text, this, "fire-service", adsId, mHandler);


    }

    /**
     * Builds a new ads adapter over popularModelList each time. A tap opens BankActivity for
     * "banks" or FireStationActivity for "fire-service", compared without regard to case, and any
     * other post type does nothing. Ads travel under the "CLASS_POPULAR" extra key, not the
     * "CLASS" key used by list rows.
     */
    public void setupAdsAdapter() {
        adsAdapter = new AdBankAdapter(FireServiceListActivity.this, popularModelList, new ListAdsClickCallBack() {
            @Override
            public void clickPosition(FeturedModel popularModel) {
                if (popularModel.getPost_type().equalsIgnoreCase("banks")) {
                    Intent intent = new Intent(FireServiceListActivity.this, BankActivity.class);
                    intent.putExtra("CLASS_POPULAR", popularModel);
                    startActivity(intent);
                } else if (popularModel.getPost_type().equalsIgnoreCase("fire-service")) {
                    Intent intent = new Intent(FireServiceListActivity.this, FireStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", popularModel);
                    startActivity(intent);
                }
            }

            @Override
            public void clickDitectionPosition(FeturedModel popularModel) {
                // Directions start at the device fix, the same as for list rows.
                String location = popularModel.getLocation();
                String[] parts = location.split(",");
                String slat = parts[0];
                String sLong = parts[1];
                Intent intento = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + slat + "," + sLong));
                startActivity(intento);
            }
        });
        recycler_view_ads.setAdapter(adsAdapter);
        adsAdapter.notifyItemRangeChanged(0, popularModelList.size());
    }

    /**
     * Position 0 is the "All" entry from getTagList, so it clears the category. Any other position
     * reads that entry's id from filterModels.
     */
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

    /**
     * Shows the picked place's name, stores it in selectedLocation and starts resolving its
     * coordinates.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in an AutocompletePrediction from which we
             read the place ID.
              */
            final AutocompletePrediction item = mAdapter.getItem(position);
            // The suggestion's coordinates arrive asynchronously through GetDetails. If Save is
            // pressed before that finishes, a place resolved earlier in this dialog (or none) is
            // used.
            final String placeId = item.getPlaceId();
            // A null style means the primary text comes back without highlighting of the matched
            // substrings.
            final CharSequence primaryText = item.getPrimaryText(null);
            item.getFullText(null);
            Toast.makeText(FireServiceListActivity.this, String.valueOf(primaryText), Toast.LENGTH_SHORT).show();
            selectedLocation = String.valueOf(primaryText);
            // Each pick starts its own task, so after several quick picks the task that finishes
            // last sets newLoc.
            new GetDetails().execute(placeId);

        }
    };

    /**
     * Fetches the place details JSON off the main thread. onPostExecute runs on the main thread,
     * so setting newLoc and isSelectLocation there never races the click handlers that read them.
     */
    private class GetDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            StringBuilder jsonResult = null;
            HttpURLConnection conn = null;
            try {
                jsonResult = new StringBuilder();


                StringBuilder urlPlaceDetailsBuilder = null;

                // The URL is the base, then "/details/json", then the place id encoded as UTF-8,
                // then the key parameter. Encoding keeps characters such as '&' in an id from
                // ending the parameter early.
                urlPlaceDetailsBuilder = new StringBuilder(PLACES_API_BASE +
                        TYPE_DETAIL + OUT_JSON+"?placeid="+URLEncoder.encode(params[0], "utf8") + "&key=YOUR_PLACES_API_KEY");

                URL urlPlaceDetails = new URL(urlPlaceDetailsBuilder.toString());
                // Opening the connection does not send the request; the request goes out when
                // getInputStream is called.
                conn = (HttpURLConnection) urlPlaceDetails.openConnection();

                // Load the results into a StringBuilder
                int read;
                // Reads up to 1024 characters at a time and appends only the count actually read,
                // since a read can return fewer. For example, a 2500-character body arrives as
                // 1024, 1024 and 452 characters.
                char[] buff = new char[1024];
                // No charset is given, so the reader decodes the response with the platform
                // default charset.
                InputStreamReader isList = new InputStreamReader(conn.getInputStream());
                try {
                    while ((read = isList.read(buff)) != -1) {
                        jsonResult.append(buff, 0, read);
                    }
                } finally {
                    // The reader is closed even when a read throws.
                    isList.close();
                }

            } catch (MalformedURLException e) {
            } catch (IOException e) {
            } finally {
                // The connection is released on every path, success or error.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // On a malformed URL or an I/O error, the exception is swallowed and whatever was read
            // so far, possibly nothing, is returned. onPostExecute then fails to parse it, leaves
            // newLoc unchanged and tells the user.
            return jsonResult.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("fabrication du Json Objet");
                // Coordinates are read from result.geometry.location lat and lng. A missing key
                // raises JSONException: isSelectLocation and newLoc keep their earlier values and
                // the user is told.
                JSONObject jsonobject = new JSONObject(result);
                jsonobject = jsonobject.getJSONObject("result");
                jsonobject = jsonobject.getJSONObject("geometry");
                jsonobject = jsonobject.getJSONObject("location");
                newLoc = new Location("");
                newLoc.setLatitude(jsonobject.getDouble("lat"));
                newLoc.setLongitude(jsonobject.getDouble("lng"));
                System.out.println("longitude et latitude " + String.valueOf(longitude) + String.valueOf(latitude));
                // The flag is set only after both coordinates have been parsed, so a true flag
                // always goes with a complete newLoc.
                isSelectLocation = true;

            } catch (JSONException e) {
                Toast.makeText(FireServiceListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
            }
            // The keyboard is hidden whether or not the parse succeeded.
            AppUtility.hideKeyBoardIfItOpened(FireServiceListActivity.this);

        }
    }


    /**
     * Asks SingleShotLocationProvider for a location update. When the callback fires, it stores
     * the fix and starts the first list load, the category list and the ads.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double longitude = location.longitude;
                        double latitude = location.latitude;

                        // loc is built before the list and ads requests, because both read it when
                        // they send and when they handle the reply.
                        loc = new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);


                        // Loads the page held in page, which is 1 on a fresh start, in unfiltered
                        // mode.
                        getFireServiceList();
                        getTagList();

                        // Ads are requested under a fixed id, and the ads row is built from this
                        // fix.
                        adsProduct("472");
                    }
                });
    }
}
