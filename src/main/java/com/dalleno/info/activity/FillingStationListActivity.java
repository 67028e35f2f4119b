/*
 * Shows a pageable list of filling stations near the device, a strip of nearby ads above it, and
 * dialogs for filtering, jumping to other list screens and rating a station. Nothing is loaded
 * until the single location fix asked for in onCreate arrives. Its callback sets loc and starts
 * the ads, the first station page and the category list. Station pages come either from
 * getFillingStation around loc, or from getFilterFillingStation around a place picked in the
 * filter dialog. GetDetails writes that place into newLoc before it sets isSelectLocation. The
 * paging icons, the filter dialog and the response handlers all read and write the shared fields
 * page, shownPage, loadMore, catId and isSelectLocation.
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
import com.dalleno.info.adapter.AdFillingAdapter;
import com.dalleno.info.adapter.CustomAdapter;
import com.dalleno.info.adapter.FillingStationAdapter;
import com.dalleno.info.adapter.PlaceAutocompleteAdapter;
import com.dalleno.info.listener.ListAdsClickCallBack;
import com.dalleno.info.listener.ListStationClickCallBack;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.FillingStationModel;
import com.dalleno.info.model.FilterModel;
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
 * Serves as the click listener for the back, filter, menu and paging icons, and as the
 * item-selected listener of the category spinner built in openFilterDialog.
 */
public class FillingStationListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ImageView mBtnBack, imgMenu, imgFilter, icOld, icNew;
    private TextView mTxtTitle, mTxtNoReviews;
    private ProgressBar mProgressbar;
    private RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    private FillingStationAdapter feturedAdapter;
    private List<FillingStationModel> fillingStationModelsList = new ArrayList<>();
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    // shownPage is the page the list shows; a failed or 0 page reply sets page back to it.
    int page = 1, shownPage = 1;
    //******Current Location*******
    public Location newLoc, loc;
    /**
     * Handed to PlaceAutocompleteAdapter as its bounds each time the filter dialog opens; nothing
     * else in this class reads it.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    private PlaceAutocompleteAdapter mAdapter;
    protected GeoDataClient mGeoDataClient;
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String TYPE_DETAIL = "/details";
    private static final String OUT_JSON = "/json";
    /**
     * Read once when the class loads: the system property "dalleno.places.base" wins if set,
     * otherwise the default is used. GetDetails appends TYPE_DETAIL and OUT_JSON to it.
     */
    private static final String PLACES_API_BASE = System.getProperty("dalleno.places.base", "https://maps.googleapis.com/maps/api/place");
    private FloatingActionsMenu action_menu;
    private FloatingActionButton add_bank, add_fill_station, add_fire, add_restaurant, add_store;
    private RecyclerView recycler_view_ads;
    private NestedScrollView scrollable;
    LinearLayoutManager manager;
    private AdFillingAdapter adsAdapter;
    private EditText mEtSearchArea;
    private LinearLayout layMore;
    /**
     * After getTagList runs, index 0 holds the "All" entry and the server categories follow, so a
     * spinner position is also an index into this list. Each getTagList call swaps in a new list
     * object.
     */
    private List<FilterModel> filterModels = new ArrayList<FilterModel>();
    /**
     * catId is sent with every station request; "" asks for no category. onItemSelected sets it,
     * and openFilterDialog clears it when the dialog opens.
     */
    String catId = "", selectedLocation = "";
    /**
     * True only after GetDetails has parsed a picked place into newLoc. When true, paging and the
     * filter save search around newLoc instead of loc, and results are cut to Constants.DISTANCE.
     */
    boolean isSelectLocation = false;
    private Double latitude = 25.286106;
    private Double longitude = 51.534817;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The GeoDataClient is kept for the PlaceAutocompleteAdapter that openFilterDialog builds
        // on every opening.
        mGeoDataClient = Places.getGeoDataClient(this, null);
        setContentView(R.layout.activity_product_list);


        AdView mAdView = (AdView) findViewById(R.id.adViewBanner);
        // The banner view is passed to loadBannerAds from BaseActivity.
        loadBannerAds(mAdView);

        //******Current Location*******
        requestCurrentLocation(FillingStationListActivity.this);

        icOld = (ImageView)findViewById(R.id.icOld);
        icNew = (ImageView)findViewById(R.id.icNew);

        layMore = (LinearLayout)findViewById(R.id.layMore);

        imgFilter = (ImageView)findViewById(R.id.imgFilter);
        imgMenu = (ImageView)findViewById(R.id.imgMenu);
        imgFilter.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mTxtNoReviews = (TextView) findViewById(R.id.txt_no_reviews);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The station list and the ad strip each get their own LinearLayoutManager, because a
        // RecyclerView layout manager can be attached to only one RecyclerView at a time.
        mLayoutManager = new LinearLayoutManager(FillingStationListActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        manager = new LinearLayoutManager(FillingStationListActivity.this);
        recycler_view_ads = (RecyclerView) findViewById(R.id.recycler_view_ads);
        recycler_view_ads.setLayoutManager(manager);
        recycler_view_ads.setItemAnimator(new DefaultItemAnimator());

        // The search watcher below scrolls this container: to the top of the ad strip when the
        // query is cleared, or past the ads while a query is typed.
        scrollable =(NestedScrollView)findViewById(R.id.scrollable);

        mTxtTitle.setText(R.string.txt_fill_station);
        mBtnBack.setOnClickListener(this);
        icOld.setOnClickListener(this);
        icNew.setOnClickListener(this);

        mEtSearchArea = (EditText)findViewById(R.id.etSearchArea);
        mEtSearchArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows every station again and scrolls back to the top of the ad
                // strip. A non-empty query filters and scrolls past the ads to the station list.
                if (TextUtils.isEmpty(s.toString()))
                {
                    filter("");
                    // post delays the scroll until this text-change callback has returned. By then
                    // filter has handed the adapter its new rows.
                    scrollable.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollable.scrollTo(0, recycler_view_ads.getTop());
                        }
                    });
                }
                else
                {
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

        action_menu = (FloatingActionsMenu)findViewById(R.id.action_menu);

        add_bank = (FloatingActionButton)findViewById(R.id.add_bank);

        add_fill_station = (FloatingActionButton)findViewById(R.id.add_fill_station);

        add_fire = (FloatingActionButton)findViewById(R.id.add_fire);

        add_restaurant = (FloatingActionButton)findViewById(R.id.add_restaurant);

        add_store = (FloatingActionButton)findViewById(R.id.add_store);


        // Each of the five add buttons follows the same pattern. A logged-in user goes straight to
        // the add screen. Otherwise the login screen opens for a result, with a request code that
        // onActivityResult maps back to the same add screen.
        add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false))
                {
                    Intent intent = new Intent(FillingStationListActivity.this, AddBankActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent1_new = new Intent(FillingStationListActivity.this, LoginSignupActivity.class);
                    // Request code 1111 stands for the bank add screen here. The other buttons use
                    // 2222 for a station, 3333 for fire, 4444 for a restaurant and 5555 for a
                    // store.
                    startActivityForResult(intent1_new,1111);
                }
                // The menu is collapsed on either branch, so the expanded buttons do not stay over
                // the list after the tap.
                if(action_menu.isExpanded()){
                    action_menu.collapse();
                }
            }
        });


        add_fill_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false))
                {
                    Intent intent = new Intent(FillingStationListActivity.this, AddStationActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent1_new = new Intent(FillingStationListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent1_new,2222);
                }

                if(action_menu.isExpanded()){
                    action_menu.collapse();
                }
            }
        });



        add_fire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false))
                {
                    Intent intent = new Intent(FillingStationListActivity.this, AddFireActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent1_new = new Intent(FillingStationListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent1_new,3333);
                }
                if(action_menu.isExpanded()){
                    action_menu.collapse();
                }
            }
        });

        add_restaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false))
                {
                    Intent intent = new Intent(FillingStationListActivity.this, AddRestaurantActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent1_new = new Intent(FillingStationListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent1_new,4444);
                }

                if(action_menu.isExpanded()){
                    action_menu.collapse();
                }
            }
        });

        add_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false))
                {
                    Intent intent = new Intent(FillingStationListActivity.this, AddStoreActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent1_new = new Intent(FillingStationListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent1_new,5555);
                }

                if(action_menu.isExpanded()){
                    action_menu.collapse();
                }
            }
        });
    }

    /**
     * resultCode and data are not examined. The login flag is read again instead, so a login
     * screen closed without logging in opens nothing. A successful login opens the add screen
     * whose button started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1111)
        {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false)) {


                Intent intent = new Intent(this, AddBankActivity.class);
                startActivity(intent);
            }
        }
        else if (requestCode == 2222)
        {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false)) {


                Intent intent = new Intent(this, AddStationActivity.class);
                startActivity(intent);
            }
        }
        else if (requestCode == 3333)
        {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false)) {


                Intent intent = new Intent(this, AddFireActivity.class);
                startActivity(intent);
            }
        }
        else if (requestCode == 4444)
        {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false)) {


                Intent intent = new Intent(this, AddRestaurantActivity.class);
                startActivity(intent);
            }
        }
        else if (requestCode == 5555)
        {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false)) {


                Intent intent = new Intent(this, AddStoreActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each clicked view is matched by identity against the fields bound in onCreate.
        if (v == mBtnBack) {
            finish();
        }
        else if (v== imgFilter)
        {
            openFilterDialog();
        }
        else if (v== imgMenu)
        {
            openMenuDialog();
        }
        else if (v == icOld)
        {
            // Page 1 is the floor. For example, with shownPage 3, a tap asks for page 2. A success
            // makes shownPage 2, while a failure sets page back to 3. This branch does not check
            // loadMore, so going back still works after a failed forward step.
            if (page!=1) {
                page--;
                if (isSelectLocation)
                getFilterFillingStation(newLoc.getLatitude() + "", newLoc.getLongitude() + "");
                else
                getFillingStation();
            }
        }
        else if (v == icNew)
        {
            // loadMore gates the next page. It starts true, and a failed request or a success of 0
            // turns it off, so this button does nothing until a later successful load turns it on
            // again.
            // Before the first fix nothing is asked: the fix's first load lists page 1.
            if (loadMore && loc != null) {
                // Example: shownPage is 3 and loadMore is true. The tap makes page 4 and starts a
                // request. A success sets shownPage to 4. A failure sets page back to 3 and
                // loadMore to false, so further taps do nothing until some load sets loadMore true
                // again.
                if (isSelectLocation) {
                    page++;
                    getFilterFillingStation(newLoc.getLatitude() + "", newLoc.getLongitude() + "");
                }
                else
                {
                    page++;
                    getFillingStation();
                }
            }
        }
    }

    /**
     * Each list entry starts another list screen and finishes this one, so only one list screen
     * stays on the back stack. The station entry starts a fresh copy of this activity, which
     * resets page, filter and place. The dashboard entry and the close icon only dismiss the
     * dialog.
     */
    public void openMenuDialog()
    {

        final Dialog dialog =new Dialog(this, R.style.CustomDialog);
        // Because the dialog is not cancelable, the back key and outside taps leave it open, and
        // only its own buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_menu);

        ImageView cancel=(ImageView)dialog.findViewById(R.id.close_btn);
        LinearLayout idBank = dialog.findViewById(R.id.idBank);
        LinearLayout idStation = dialog.findViewById(R.id.idStation);
        LinearLayout idFire = dialog.findViewById(R.id.idFire);
        LinearLayout idRest = dialog.findViewById(R.id.idRest);
        LinearLayout idStore = dialog.findViewById(R.id.idStore);
        LinearLayout idDashboard = dialog.findViewById(R.id.idDashboard);

        idBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(FillingStationListActivity.this, BankListActivity.class);
                startActivity(intent);
                finish();

            }
        });

        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(FillingStationListActivity.this, FillingStationListActivity.class);
                startActivity(intent);
                finish();

            }
        });

        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(FillingStationListActivity.this, FireServiceListActivity.class);
                startActivity(intent);
                finish();

            }
        });

        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(FillingStationListActivity.this, RestaurantListActivity.class);
                startActivity(intent);
                finish();

            }
        });

        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(FillingStationListActivity.this, StoreListActivity.class);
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

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Keeps stations whose title contains the text, ignoring case; empty text keeps them all. It
     * searches only the stations currently loaded. While none are loaded, the adapter keeps the
     * rows it had.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        List<FillingStationModel> filterdProductModelList = new ArrayList<>();

        // Matching compares lower-cased strings, so the text "shel" keeps a station titled "Shell
        // Station". Every load method replaces fillingStationModelsList with an empty list when it
        // starts, so a search typed while a load is running finds nothing to keep and leaves the
        // rows as they were.
        if (fillingStationModelsList != null) {
            //looping through existing elements
            for (FillingStationModel s : fillingStationModelsList) {
                //if the existing elements contains the search input
                if (s.getTitle().toLowerCase().contains(text.toLowerCase())) {
                    //adding the element to filtered list
                    filterdProductModelList.add(s);
                }
            }

            //calling a method of the adapter class and passing the filtered list
            if (fillingStationModelsList.size()>0) {
                // Only the adapter gets the narrowed list, and fillingStationModelsList itself
                // stays whole. That is why clearing the text can bring back every loaded row.
                feturedAdapter.filterList(filterdProductModelList);
            }
        }
    }

    /**
     * Each time the dialog opens, the place flag and category are cleared, so a new search needs a
     * category and a place picked again. Closing the dialog puts back the filter in force when it
     * opened, with its place.
     */
    public void openFilterDialog()
    {

        final Dialog dialog =new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_filter);
        // The filter in force is saved before the fields are cleared, so the close icon can put it
        // back exactly.
        final String oldCatId = catId;
        final boolean oldSelectLocation = isSelectLocation;
        final Location oldLoc = newLoc;
        isSelectLocation = false;
        catId = "";
        ImageView cancel=(ImageView)dialog.findViewById(R.id.close_btn);
        final AutoCompleteTextView mAutocompleteView = (AutoCompleteTextView) dialog.findViewById(R.id.autocomplete_places);

        Spinner spinner=dialog.findViewById(R.id.spinner);
        TextView txt_save = dialog.findViewById(R.id.txt_save);
        ImageView ic_location = dialog.findViewById(R.id.ic_location);

        // Picking a suggestion goes through mAutocompleteClickListener. That listener starts
        // GetDetails, and GetDetails is the only code here that sets newLoc and isSelectLocation.
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        AutocompleteFilter filter = new AutocompleteFilter.Builder()
                .setCountry("")
                .build();
        mAutocompleteView.setDropDownVerticalOffset(20);
        // A new adapter is built on every opening and stored in mAdapter.
        // mAutocompleteClickListener reads the picked prediction from mAdapter, so it always reads
        // from this dialog's adapter.
        mAdapter = new PlaceAutocompleteAdapter(this,mGeoDataClient, BOUNDS_GREATER_SYDNEY, filter);
        mAutocompleteView.setAdapter(mAdapter);
        mAutocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The soft keyboard's done key comes with a null KeyEvent, a hardware enter key
                // with its event. Returning false leaves the default editor action in place.
                if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                return false;
            }
        });

        spinner.setOnItemSelectedListener(this);
        // The spinner is given the filterModels list as it is at this moment. getTagList appends
        // the categories to that list when they arrive.
        CustomAdapter customAdapter=new CustomAdapter(FillingStationListActivity.this, filterModels); //pass arraylist as a parameter to constructor
        spinner.setAdapter(customAdapter);

        // Reverse-geocodes loc to at most one address and puts its first line in the place field.
        // Geocoder.getFromLocation runs synchronously here. Any exception is caught and only
        // printed, including the one thrown before the first fix when loc is null. Setting the
        // text does not set newLoc or isSelectLocation, so a save after this searches around loc.
        ic_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Geocoder geoCoder = new Geocoder(
                            FillingStationListActivity.this, Locale.getDefault());
                    List<Address> addresses = geoCoder.getFromLocation(
                            loc.getLatitude(),
                            loc.getLongitude(), 1);

                    String add = "";
                    if (addresses.size() > 0)
                    {
                        add = addresses.get(0).getAddressLine(0);
                    }

                    // The fragment "Unnamed Road," is removed wherever it appears, so an address
                    // such as "Unnamed Road, Town" shows as " Town".
                    add = add.replaceAll("Unnamed Road,","");
                    mAutocompleteView.setText(add);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved filter always starts from page 1. shownPage changes only when the reply
                // succeeds, so a failed reply puts page back to the page the list shows.
                page = 1;
                // Only a place picked in this dialog is searched around; otherwise the device
                // location is used. Before the first fix nothing is asked: the fix's first load
                // lists the stations around it.
                if (isSelectLocation)
                getFilterFillingStation(newLoc.getLatitude()+"",newLoc.getLongitude()+"");
                else if (loc != null)
                getFilterFillingStation(loc.getLatitude()+"",loc.getLongitude()+"");

                // The ads are measured from loc, so before the first fix the fix's own ads are
                // left to come.
                if (loc != null)
                adsUnivarsalProduct("475");
                // The dialog closes at once, and the results fill the list later, when the replies
                // arrive.
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a place was picked while the dialog was open, GetDetails has already
                // overwritten newLoc and isSelectLocation. Restoring all three fields here also
                // undoes that pick.
                catId = oldCatId;
                isSelectLocation = oldSelectLocation;
                newLoc = oldLoc;
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Loads the ad strip for post type "store" with the given id and handles the reply the same
     * way adsProduct does. Distances are measured from loc.
     */
    private void adsUnivarsalProduct(String id) {
        ServerManager.adsUnivarsalProduct(R.string.internet_connection_error_text, this, "store", id, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The old ad list is dropped before the request, so after a failed request
                // popularModelList is empty and no longer the list the strip shows.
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
                Response res = ResponseParser.parseResponse(response);
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE:
                        // A FAILURE reply hides the strip. The adapter already in place is left as
                        // it was.
                        recycler_view_ads.setVisibility(View.GONE);
                        break;


                    case ResponseParser.SUCCESS:
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        popularModelList = ResponseParser.feturedModelList(response);

                        // Each ad location must be a "lat,lng" string. loc.distanceTo gives
                        // metres, so an ad 3200 m away gets a distance of 3.2 km.
                        for (int j = 0; j < popularModelList.size(); j++) {
                            String location = popularModelList.get(j).getLocation();
                            String[] separated = location.split(",");
                            String latitude_item = separated[0];
                            String longitute_item = separated[1];
                            Location locationItem = new Location("");
                            locationItem.setLatitude(Double.parseDouble(latitude_item));
                            locationItem.setLongitude(Double.parseDouble(longitute_item));
                            float distanceInMeters = loc.distanceTo(locationItem);
                            float distanceInKM = distanceInMeters/1000;
                            Log.e("distance",distanceInKM+"");
                            popularModelList.get(j).setDistance(distanceInKM);
                        }

                        // Ads are sorted nearest first by the distance just stored.
                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            public int compare(FeturedModel o1, FeturedModel o2) {
                                return Float.compare(o1.getDistance(), o2.getDistance());
                            }
                        });

                        // Only ads strictly closer than 5 km are kept: 4.99 km stays and 5.0 km
                        // goes. The sorted order carries over into listNew.
                        ArrayList<FeturedModel> listNew = new ArrayList<>();
                        for (int j = 0; j < popularModelList.size(); j++) {
                            if (popularModelList.get(j).getDistance()<5)
                                listNew.add(popularModelList.get(j));
                        }
                        popularModelList = listNew;
                        // setupAdsAdapter builds a new adapter around the list that was just
                        // filtered.
                        setupAdsAdapter();
                        break;
                }
            }
        });
    }

    /**
     * Loads the categories for the filter spinner after the "All" entry at index 0. A failure leaves
     * filterModels with "All" alone.
     */
    protected void getTagList() {
        // A new list is made here rather than clearing the old one. A spinner adapter built
        // earlier therefore keeps the list it was given, and only dialogs opened later see these
        // categories.
        filterModels = new ArrayList<>();
        FilterModel model = new FilterModel();
        model.setId(0);
        model.setTaxonomy("All");
        model.setName("All");
        filterModels.add(model);
        ServerManager.getFilters(R.string.internet_connection_error_text, this,"filling-station", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                // Hides the progress bar, which the station loads use as well.
                loading = false;
                mProgressbar.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response res = ResponseParser.parseResponse(response);
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(FillingStationListActivity.this, res.getMessage() + "", Toast.LENGTH_SHORT).show();
                        break;


                    case ResponseParser.SUCCESS:
                        // The categories are appended after "All", so spinner position n maps to
                        // filterModels.get(n) in onItemSelected.
                        filterModels.addAll(ResponseParser.filterModelList(response));
                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the ad strip for post type "gas-filling-station". The location callback calls this
     * with the fix's loc, so the distances below can be measured.
     */
    private void adsProduct(String id) {
        ServerManager.adsProduct(R.string.internet_connection_error_text, this, "gas-filling-station", id, new JsonHttpResponseHandler() {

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
                Response res = ResponseParser.parseResponse(response);
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE:
                        recycler_view_ads.setVisibility(View.GONE);
                        break;


                    case ResponseParser.SUCCESS:
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        popularModelList = ResponseParser.feturedModelList(response);

                        for (int j = 0; j < popularModelList.size(); j++) {
                            String location = popularModelList.get(j).getLocation();
                            String[] separated = location.split(",");
                            String latitude_item = separated[0];
                            String longitute_item = separated[1];
                            Location locationItem = new Location("");
                            locationItem.setLatitude(Double.parseDouble(latitude_item));
                            locationItem.setLongitude(Double.parseDouble(longitute_item));
                            float distanceInMeters = loc.distanceTo(locationItem);
                            float distanceInKM = distanceInMeters/1000;
                            Log.e("distance",distanceInKM+"");
                            popularModelList.get(j).setDistance(distanceInKM);
                        }

                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            public int compare(FeturedModel o1, FeturedModel o2) {
                                return Float.compare(o1.getDistance(), o2.getDistance());
                            }
                        });

                        ArrayList<FeturedModel> listNew = new ArrayList<>();
                        for (int j = 0; j < popularModelList.size(); j++) {
                            if (popularModelList.get(j).getDistance()<5)
                                listNew.add(popularModelList.get(j));
                        }
                        popularModelList = listNew;
                        setupAdsAdapter();
                        break;
                }
            }
        });
    }

    /**
     * popularModelList is replaced rather than changed in place by each ads reply, and
     * setupAdsAdapter wraps whichever list is current.
     */
    private ArrayList<FeturedModel> popularModelList = new ArrayList<>();

    /**
     * Builds a new ad adapter on every call. Tapping an ad opens its detail screen, chosen by post
     * type, and tapping its direction icon opens a maps route from loc.
     */
    public void setupAdsAdapter() {

        adsAdapter = new AdFillingAdapter(FillingStationListActivity.this, popularModelList, new ListAdsClickCallBack() {
            @Override
            public void clickPosition(FeturedModel model) {


                // Only the post types "store", "restaurant" and "gas-filling-station" open a
                // screen; for any other type the tap does nothing. The ad travels to that screen
                // as the "CLASS_POPULAR" extra.
                if (model.getPost_type().equalsIgnoreCase("store")) {
                    Intent intent = new Intent(FillingStationListActivity.this, StoreActivity.class);
                    intent.putExtra("CLASS_POPULAR", model);
                    startActivity(intent);
                } else if (model.getPost_type().equalsIgnoreCase("restaurant")) {
                    Intent intent = new Intent(FillingStationListActivity.this, RestaurantActivity.class);
                    intent.putExtra("CLASS_POPULAR", model);
                    startActivity(intent);
                }
                else if (model.getPost_type().equalsIgnoreCase("gas-filling-station")) {
                    Intent intent = new Intent(FillingStationListActivity.this, FillingStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", model);
                    startActivity(intent);
                }
            }

            @Override
            public void clickDitectionPosition(FeturedModel model) {
                // The ad's "lat,lng" string gives the route's end point, and the device location
                // loc gives its start.
                String location = model.getLocation();
                String[] separated = location.split(",");
                String latitude_item = separated[0];
                String longitute_item = separated[1];

                Intent intent1 = new Intent
                        (android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude()
                                        + "," + loc.getLongitude()
                                        + "&daddr=" + latitude_item + "," + longitute_item));
                startActivity(intent1);
            }
        });
        recycler_view_ads.setAdapter(adsAdapter);
        adsAdapter.notifyItemRangeChanged(0, popularModelList.size());
    }

    /**
     * Asks for the current page and catId around the given coordinates, which are passed as
     * strings. If isSelectLocation is true when the reply arrives, the results are cut to a radius
     * around newLoc. Otherwise they are handed to setData.
     */
    protected void getFilterFillingStation(String lat,String lng) {
        mProgressbar.setVisibility(View.VISIBLE);
        // The list is emptied before the request, so a reply of any kind starts from nothing.
        fillingStationModelsList = new ArrayList<>();

            ServerManager.getFillingStation(R.string.internet_connection_error_text, this, "" + page, catId, lat, lng, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                    loading = false;
                    mProgressbar.setVisibility(View.GONE);
                    // After a failure, later paging falls back to the device's own location, and
                    // page goes back to the page the list shows.
                    isSelectLocation = false;
                    loadMore = false;
                    page = shownPage;


                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Response res = ResponseParser.parseResponse(response);
                    switch (res.getSuccess()) {
                        case ResponseParser.FAILURE:
                            Toast.makeText(FillingStationListActivity.this, res.getMessage() + "", Toast.LENGTH_SHORT).show();
                            isSelectLocation = false;
                            loadMore = false;

                            // This undoes the page++ done by the caller, so the page number stays
                            // on the page the list shows.
                            page = shownPage;
                            break;


                        case ResponseParser.SUCCESS:
                            // shownPage takes the page just asked for on every SUCCESS, even when
                            // the distance cut below leaves nothing to show.
                            shownPage = page;
                            fillingStationModelsList = ResponseParser.fillingStationModels(response);
                            if (isSelectLocation)
                            {
                                // loadMore is turned on only in this branch. In the loc branch
                                // below it keeps whatever value it had.
                                loadMore = true;
                                List<FillingStationModel> nearBy = new ArrayList<FillingStationModel>();
                                // Each station's "lat,lng" string is measured from newLoc. For
                                // example, 1800 m gives 1.8 km, which is stored on the model and
                                // compared with the radius.
                                for (int i = 0; i < fillingStationModelsList.size(); i++) {

                                    String location = fillingStationModelsList.get(i).getLocation();
                                    String[] separated = location.split(",");
                                    String latitude_item = separated[0];
                                    String longitute_item = separated[1];

                                    Location locationItem = new Location("");
                                    locationItem.setLatitude(Double.parseDouble(latitude_item));
                                    locationItem.setLongitude(Double.parseDouble(longitute_item));

                                    float distanceInMeters = newLoc.distanceTo(locationItem);
                                    float distanceInKM = distanceInMeters / 1000;
                                    Log.e("distance", distanceInKM + "");
                                    fillingStationModelsList.get(i).setDistance(distanceInKM);

                                    // Constants.DISTANCE is compared in kilometres, and a station
                                    // exactly on the limit is kept.
                                    if (distanceInKM <= Constants.DISTANCE) {

                                        nearBy.add(fillingStationModelsList.get(i));
                                    }
                                }

                                // The list field is pointed at a fresh list that holds only the
                                // nearby stations, so the search filter works on what is shown.
                                fillingStationModelsList = new ArrayList<FillingStationModel>();
                                fillingStationModelsList.addAll(nearBy);

                                Collections.sort(fillingStationModelsList, new Comparator<FillingStationModel>() {
                                    public int compare(FillingStationModel o1, FillingStationModel o2) {
                                        return Float.compare(o1.getDistance(), o2.getDistance());
                                    }
                                });

                                // When nothing is in range, the "no results" text replaces the
                                // list, and the previous adapter stays on the hidden view.
                                if (fillingStationModelsList.size() == 0) {
                                    mTxtNoReviews.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                } else {
                                    // setDataNew uses the distances and order already worked out
                                    // here from newLoc. setData would measure them again from loc.
                                    setDataNew(fillingStationModelsList);
                                    mTxtNoReviews.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                if (fillingStationModelsList.size() == 0) {
                                    mTxtNoReviews.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                } else {
                                    // setData measures each station's distance from loc, sorts
                                    // nearest first and sets up a new adapter.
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
     * Loads the current page around the device's location. loc must already be set by the callback
     * in requestCurrentLocation.
     */
    protected void getFillingStation() {
        mProgressbar.setVisibility(View.VISIBLE);
        fillingStationModelsList = new ArrayList<>();

            // page and catId are read when the request is sent. The icNew and icOld handlers
            // change page before they call this.
            ServerManager.getFillingStation(R.string.internet_connection_error_text, this, ""+page,catId,""+loc.getLatitude(), ""+loc.getLongitude(), new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                    loading = false;
                    mProgressbar.setVisibility(View.GONE);
                    loadMore = false;
                    page = shownPage;


                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Response res = ResponseParser.parseResponse(response);
                    switch (res.getSuccess()) {
                        case ResponseParser.FAILURE:
                            Toast.makeText(FillingStationListActivity.this, res.getMessage() + "", Toast.LENGTH_SHORT).show();
                            loadMore = false;

                            // This rolls back the page++ done by the icNew handler, so page stays
                            // on the page the list shows.
                            page = shownPage;
                            break;


                        case ResponseParser.SUCCESS:
                            // Every SUCCESS reply turns paging back on, even an empty page. If
                            // page 4 comes back empty, for example, the "no results" text shows,
                            // shownPage becomes 4, and the next icNew tap asks for page 5.
                            loadMore = true;
                            shownPage = page;

                            fillingStationModelsList = ResponseParser.fillingStationModels(response);

                            if (fillingStationModelsList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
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
     * Appends the next page instead of replacing the list. The current page is asked for, and page
     * goes up only after a SUCCESS, so a failure leaves it unchanged. The lat and lng arguments
     * only shape the request, because distances are measured from loc. feturedAdapter must already
     * exist, which means setData or setDataNew must have run first.
     */
    protected void loadMore(String lat,String lng) {
        mProgressbar.setVisibility(View.VISIBLE);
            ServerManager.getFillingStation(R.string.internet_connection_error_text, this, ""+page,catId,lat, lng, new JsonHttpResponseHandler() {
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
                    Response res = ResponseParser.parseResponse(response);
                    switch (res.getSuccess()) {
                        case ResponseParser.FAILURE:
                            Toast.makeText(FillingStationListActivity.this, res.getMessage() + "", Toast.LENGTH_SHORT).show();
                            break;


                        case ResponseParser.SUCCESS:
                            page++;
                            List<FillingStationModel> modelList = ResponseParser.fillingStationModels(response);

                            for (int j = 0; j < modelList.size(); j++) {
                                String location = modelList.get(j).getLocation();
                                String[] separated = location.split(",");
                                String latitude_item = separated[0];
                                String longitute_item = separated[1];

                                Location locationItem = new Location("");
                                locationItem.setLatitude(Double.parseDouble(latitude_item));
                                locationItem.setLongitude(Double.parseDouble(longitute_item));

                                float distanceInMeters = loc.distanceTo(locationItem);
                                float distanceInKM = distanceInMeters / 1000;
                                Log.e("distance", distanceInKM + "");
                                modelList.get(j).setDistance(distanceInKM);
                            }

                            // Only the new page is sorted before it is appended, so the full list
                            // is nearest-first within each page, not across pages.
                            Collections.sort(modelList, new Comparator<FillingStationModel>() {
                                public int compare(FillingStationModel o1, FillingStationModel o2) {
                                    return Float.compare(o1.getDistance(), o2.getDistance());
                                }
                            });
                            if (modelList.size() == 0) {
                                loading = false;
                            } else {

                                loading = true;
                                fillingStationModelsList.addAll(modelList);
                                // The whole range is reported as changed, not just the appended
                                // rows.
                                feturedAdapter.notifyItemRangeChanged(0, fillingStationModelsList.size());
                            }
                            break;
                    }
                    mProgressbar.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Shows a list that is already measured and sorted, as getFilterFillingStation prepares it,
     * without computing distances again. Its click callbacks match those in setData.
     */
    public void setDataNew(final List<FillingStationModel> fillingStationModelList) {
        layMore.setVisibility(View.GONE);
        loading = true;
        feturedAdapter = new FillingStationAdapter(FillingStationListActivity.this, fillingStationModelList, new ListStationClickCallBack() {
            @Override
            public void clickPosition(FillingStationModel model) {
                Intent intent = new Intent(FillingStationListActivity.this, FillingStationActivity.class);
                intent.putExtra("CLASS", model);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(FillingStationModel model) {
                String location = model.getLocation();
                String[] separated = location.split(",");
                String latitude_item = separated[0];
                String longitute_item = separated[1];
                // The route always starts at the device location loc, even when the list was
                // measured from a picked place.
                Intent intent1 = new Intent
                        (Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude()
                                        + "," + loc.getLongitude()
                                        + "&daddr=" + latitude_item + "," + longitute_item));
                startActivity(intent1);
            }

            @Override
            public void clickRate(FillingStationModel model, int pos) {
                // Rating needs the saved login flag. Without it the user only gets a toast.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false))
                {
                    openRateDialog(model.getTitle(),model.getId()+"",model,pos);
                }
                else
                {
                    Toast.makeText(FillingStationListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(feturedAdapter);
        feturedAdapter.notifyItemRangeChanged(0, fillingStationModelList.size());
    }

    //*****APIRate*****
    public void openRateDialog(final String name, final String loc_id, final FillingStationModel model, final int pos)
    {

        // Shows the rating dialog for one station. Saving sends the rating through ratePost, and
        // the dialog closes before the reply arrives.
        final Dialog dialog =new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ratting);

        ImageView cancel=(ImageView)dialog.findViewById(R.id.close_btn);
        MaterialRatingBar rating = dialog.findViewById(R.id.rating_bar);
        TextView txt_save = dialog.findViewById(R.id.txt_save);
        TextView txt_name = dialog.findViewById(R.id.txt_name);

        // The value sits in a one-element array so the listener below can write to it. If the bar
        // is never moved, the value stays "" and "" is what gets sent.
        final String[] rateGive = {""};

        txt_name.setText(name);
        rating.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                // The float rating becomes text, so a rating of 3.5 is sent as "3.5".
                rateGive[0] = rating +"";
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel loginUserModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
                // The name sent with the rating is the first name, or the username when no first
                // name is saved.
                if (TextUtils.isEmpty(loginUserModel.getFirst_name()))
                {
                    ratePost("" + rateGive[0],loginUserModel.getUsername(),""+loginUserModel.getUser_id(),""+loc_id,model,pos);
                }
                else {
                    ratePost("" + rateGive[0],loginUserModel.getFirst_name(),""+loginUserModel.getUser_id(),""+loc_id,model,pos);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts one rating. On SUCCESS the tapped station's average and user count are refreshed in
     * place and only its row is redrawn.
     */
    private void ratePost(String rate, String title, String client_user_id, String loc_id, final FillingStationModel model, final int pos) {
        ServerManager.rating(R.string.internet_connection_error_text, this, rate, title, client_user_id, loc_id, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                Toast.makeText(FillingStationListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mProgressbar.setVisibility(View.GONE);
                Response res = ResponseParser.parseResponse(response);
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(FillingStationListActivity.this, res.getMessage() + "", Toast.LENGTH_SHORT).show();
                        break;


                    case ResponseParser.SUCCESS:
                        Toast.makeText(FillingStationListActivity.this, res.getMessage() + "", Toast.LENGTH_SHORT).show();
                        List<RateModel> list = ResponseParser.getRateList(response);
                        // The first RateModel in the reply carries the new totals. The row at pos
                        // is notified with the model as its payload.
                        model.setRatings_average(list.get(0).getRatings_average());
                        model.setRatings_users(list.get(0).getRatings_users());
                        feturedAdapter.notifyItemChanged(pos,model);
                        break;
                }
            }
        });
    }
    //*****APIRate*****

    public void setData() {
        // Measures every loaded station from loc, sorts them nearest first and sets up a new
        // adapter. loc must be set, and each location must be a "lat,lng" string.
        layMore.setVisibility(View.GONE);
        loading = true;

        for (int j = 0; j < fillingStationModelsList.size(); j++) {
            String location = fillingStationModelsList.get(j).getLocation();
            String[] separated = location.split(",");
            String latitude_item = separated[0];
            String longitute_item = separated[1];

            Location locationItem = new Location("");
            locationItem.setLatitude(Double.parseDouble(latitude_item));
            locationItem.setLongitude(Double.parseDouble(longitute_item));

            // distanceTo returns metres, so 12500 m becomes 12.5 km on the model. No radius cut is
            // made in this path.
            float distanceInMeters = loc.distanceTo(locationItem);
            float distanceInKM = distanceInMeters / 1000;
            Log.e("distance", distanceInKM + "");
            fillingStationModelsList.get(j).setDistance(distanceInKM);
        }

        Collections.sort(fillingStationModelsList, new Comparator<FillingStationModel>() {
            public int compare(FillingStationModel o1, FillingStationModel o2) {
                return Float.compare(o1.getDistance(), o2.getDistance());
            }
        });

        feturedAdapter = new FillingStationAdapter(FillingStationListActivity.this, fillingStationModelsList, new ListStationClickCallBack() {
            @Override
            public void clickPosition(FillingStationModel model) {
                Intent intent = new Intent(FillingStationListActivity.this, FillingStationActivity.class);
                intent.putExtra("CLASS", model);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(FillingStationModel model) {
                String location = model.getLocation();
                String[] separated = location.split(",");
                String latitude_item = separated[0];
                String longitute_item = separated[1];
                Intent intent1 = new Intent
                        (Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude()
                                        + "," + loc.getLongitude()
                                        + "&daddr=" + latitude_item + "," + longitute_item));
                startActivity(intent1);
            }

            @Override
            public void clickRate(FillingStationModel model, int position) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false))
                {
                    openRateDialog(model.getTitle(),model.getId()+"",model,position);
                }
                else
                {
                    Toast.makeText(FillingStationListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(feturedAdapter);
        feturedAdapter.notifyItemRangeChanged(0, fillingStationModelsList.size());
    }

    //******Current Location*******
    public void requestCurrentLocation(Context app) {
        // Asks for a single location fix. The callback then starts the first loads in this order:
        // ads, the first station page around loc, and the categories.
        SingleShotLocationProvider.requestSingleUpdate(app,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());

                        double longitude = location.longitude;
                        double latitude = location.latitude;

                        // loc holds the device fix. newLoc is set separately, only from a picked
                        // place in GetDetails.
                        loc = new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);
                        // loc has to be assigned before these calls, because each of them reads it
                        // to send coordinates or measure distances.
                        adsProduct("470");
                        getFillingStation();
                        getTagList();
                    }
                });

    }

    /**
     * This field gates the icNew button. It shares its name with the method loadMore, and Java
     * keeps fields and methods apart by name.
     */
    private boolean loadMore = true;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "All" entry and clears the category. Any other position takes that
        // entry's id, so a category with id 17 makes catId "17". The new value is used on the next
        // save or page change.
        if (position == 0)
        {
            catId = "";
        }
        else
        {
            catId = filterModels.get(position).getId()+"";
        }

    }

    /**
     * When nothing is selected, catId keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads the picked prediction from this dialog's adapter, shows its primary text in a toast
     * and keeps it in selectedLocation. It then starts GetDetails, which fetches the place's
     * coordinates.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    /*
                     Retrieve the place ID of the selected item from the Adapter.
                     The adapter stores each Place suggestion in a AutocompletePrediction from which we
                     read the place ID and title.
                      */

            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            CharSequence fullText = item.getFullText(null);
            Toast.makeText(FillingStationListActivity.this, String.valueOf(primaryText), Toast.LENGTH_SHORT).show();

            selectedLocation = String.valueOf(primaryText);

            // Fetch the place details to get the coordinates of the selected place.
            new GetDetails().execute(placeId);
        }
    };

    /**
     * Fetches the details of one place. doInBackground runs on a worker thread and returns the raw
     * reply text. onPostExecute runs on the main thread, parses the coordinates into newLoc and
     * sets isSelectLocation.
     */
    private class GetDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder stringBuilder = new StringBuilder();

            HttpURLConnection conn = null;

            try {
                // The request is built as the base plus "/details/json", then "?placeid=" with the
                // encoded id and "&key=" with the key.
                String placesApiUrl = PLACES_API_BASE + TYPE_DETAIL + OUT_JSON;
                StringBuilder sb = new StringBuilder(placesApiUrl);
                // The place id is URL-encoded as UTF-8, so characters such as "+" or "/" reach the
                // server intact.
                sb.append("?placeid=" + URLEncoder.encode(args[0], "utf8"));
                sb.append("&key=" + "YOUR_GOOGLE_API_KEY");
                URL url = new URL(sb.toString());

                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                try {
                    int read;
                    char[] buff = new char[1024];
                    // The reply is read in chunks of up to 1024 chars until read returns -1 at the
                    // end of the stream.
                    while ((read = in.read(buff)) != -1) {
                        stringBuilder.append(buff, 0, read);
                    }
                } finally {
                    in.close();
                }

            } catch (MalformedURLException e) {

            } catch (IOException e) {

            } finally {
                // The connection is released on every path, including after an exception.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // A malformed URL or an I/O error is swallowed, so the result is the text read so far,
            // often "".
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            JSONObject jsonObject = null;

            try {
                System.out.println("fabrication du Json Objet");
                // An empty or broken reply makes the JSONObject constructor throw JSONException.
                // The catch below then shows the error toast, and newLoc and the flag keep their
                // values.
                jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    // A missing key throws JSONException, which is caught, so isSelectLocation
                    // stays as it was and the user is told.
                    jsonObject = jsonObject.getJSONObject("result");
                    jsonObject = jsonObject.getJSONObject("geometry");
                    jsonObject = jsonObject.getJSONObject("location");
                    newLoc = new Location("");
                    newLoc.setLatitude(jsonObject.getDouble("lat"));
                    newLoc.setLongitude(jsonObject.getDouble("lng"));
                    System.out.println("longitude et latitude " + longitude + latitude);
                    // The flag is set last, after both coordinates are stored. A true flag
                    // therefore always means newLoc holds a picked place.
                    isSelectLocation = true;
                }
            } catch (JSONException e) {
                Toast.makeText(FillingStationListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
            }
            // The keyboard is hidden whether or not the parse succeeded.
            AppUtility.hideKeyBoardIfItOpened(FillingStationListActivity.this);
        }
    }

}
