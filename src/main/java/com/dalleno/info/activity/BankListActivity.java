/*
 * Lists banks near the device, a page at a time, from the server, with a strip of nearby ads above
 * the list. The activity also lets a logged-in user rate a bank or open the add screens. Nothing
 * loads until requestCurrentLocation gets a fix: its callback sets loc, then fetches the ads, page
 * 1 of the banks and both spinner lists for the filter dialog. The paging buttons, the filter
 * dialog and GetDetails all share page, shownPage, loadMore, catId, bankName, isSelectLocation and
 * newLoc. Those fields decide whether getBanksList measures from loc or getFilterBankList measures
 * from a picked place. The search box only narrows the loaded page locally, through filter and the
 * adapter built by setData or setDataNew.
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
import com.dalleno.info.adapter.BankAdapter;
import com.dalleno.info.adapter.CustomAdapter;
import com.dalleno.info.adapter.PlaceAutocompleteAdapter;
import com.dalleno.info.listener.ListAdsClickCallBack;
import com.dalleno.info.listener.ListBankClickCallBack;
import com.dalleno.info.model.BankModel;
import com.dalleno.info.model.FeturedModel;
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
 * Acts as the click listener for the back, filter, menu and both paging buttons. It also serves as
 * the item listener for the category spinner in the filter dialog, while the bank-name spinner has
 * its own anonymous listener.
 */
public class BankListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * icOld moves one page back and icNew one page forward; neither does anything until the list
     * has been loaded from a fix.
     */
    private ImageView mBtnBack,icOld,icNew;
    /**
     * Hidden by setData and setDataNew each time a page is shown.
     */
    LinearLayout layMore;
    private TextView mTxtTitle, mTxtNoReviews;
    private ProgressBar mProgressbar;
    private RecyclerView mRecyclerView,recycler_view_ads;
    private BankAdapter adapter;
    private FloatingActionsMenu action_menu;
    private FloatingActionButton add_bank, add_fill_station, add_fire, add_restaurant, add_store;
    private ImageView imgMenu,imgFilter;
    private NestedScrollView scrollable;
    private AdBankAdapter adsAdapter;

    LinearLayoutManager mLayoutManager, manager;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Replaced by a new empty list at the start of each page request, and replaced again by the
     * parsed response. So until a response arrives, filter finds nothing to match and leaves the
     * adapter alone.
     */
    private List<BankModel> bankModelArrayList = new ArrayList<>();
   private boolean loading = true;
   /**
    * One-based page index, sent to the server as text. icOld keeps it at 1 or above. shownPage is
    * the page the list shows; a failed or 0 page response sets page back to it.
    */
   int page = 1, shownPage = 1;
    /**
     * Source of the category spinner. Index 0 is always the "All" entry added by getTagList, so a
     * spinner position lines up with an index here.
     */
    private List<FilterModel> filterModels=new ArrayList<>();
    /**
     * Source of the bank-name spinner, built by getBankTypeList in the same way: "All" first, then
     * the server's entries.
     */
    private List<FilterModel> filterNameModels=new ArrayList<>();
    /**
     * Empty text means no filter for that field; otherwise each holds the id of the chosen spinner
     * entry as text, and both are sent with every page request.
     */
    String catId="",bankName="";
    /**
     * loc is the device fix from requestCurrentLocation, and newLoc is the last place resolved by
     * GetDetails. Both stay null until set.
     */
    public Location loc,newLoc;
    private EditText mEtSearchArea;
    /**
     * Holds the primary text of the last picked autocomplete prediction.
     */
    String selectedLocation="";
    /**
     * Set to true only by GetDetails after a place resolves. While true, paging and Save go
     * through getFilterBankList with newLoc; a failed or 0 filtered response sets it back to
     * false.
     */
    boolean isSelectLocation=false;
    /**
     * Ads shown in recycler_view_ads. Each ad request replaces this list; after success it holds
     * only ads within 5 km, nearest first.
     */
    private ArrayList<FeturedModel> popularModelList=new ArrayList<>();
    /**
     * GetDetails builds its request from PLACES_API_BASE, TYPE_DETAIL and OUT_JSON in that order,
     * then adds the place id and PLACES_API_KEY as query parameters.
     */
    private static final String OUT_JSON = "/json";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String TYPE_DETAIL = "/details";
    /**
     * Read from the system property dalleno.places.base when it is set, otherwise the given
     * default is used.
     */
    private static final String PLACES_API_BASE = System.getProperty("dalleno.places.base", "https://maps.googleapis.com/maps/api/place");
    private static final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";
    /**
     * Passed to every PlaceAutocompleteAdapter built in openFilterDialog as the bounds for its
     * predictions.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    /**
     * Created in onCreate and handed to each PlaceAutocompleteAdapter, which uses it for
     * predictions.
     */
    protected GeoDataClient mGeoDataClient;
    /**
     * Built anew each time the filter dialog opens; mAutocompleteClickListener reads the picked
     * prediction from whichever adapter is current.
     */
    private PlaceAutocompleteAdapter mAdapter;
    /**
     * Gate for icNew. It is set to true by each successful page response and to false by a failed
     * or 0 response.
     */
    private boolean loadMore=true;
    /**
     * GetDetails prints these two fields; the bank and ad searches use loc and newLoc instead.
     */
    private Double latitude = 25.286106, longitude = 51.534817;
    /**
     * Builds the screen and asks for one location fix. Every server request waits for that fix,
     * since the first load, the ad strip and the spinner lists all start from its callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing null options uses the defaults for the Places client.
        mGeoDataClient = Places.getGeoDataClient(this, null);
        setContentView(R.layout.activity_product_list);
        AdView adView = (AdView) findViewById(R.id.adViewBanner);
        // Hands the banner view to loadBannerAds from BaseActivity.
        loadBannerAds(adView);
        // requestCurrentLocation is called before the view lookups below. Its callback uses
        // mProgressbar, recycler_view_ads and the list views, so those lookups must be done before
        // the fix arrives.
        requestCurrentLocation(BankListActivity.this);
        icOld = (ImageView)findViewById(R.id.icOld);
        icNew = (ImageView)findViewById(R.id.icNew);
        layMore = (LinearLayout)findViewById(R.id.layMore);
        imgFilter = (ImageView)findViewById(R.id.imgFilter);

        imgMenu = (ImageView)findViewById(R.id.imgMenu);

        imgFilter.setOnClickListener(this);
        imgMenu.setOnClickListener(this);

        mBtnBack = findViewById(R.id.back_btn);
        mTxtTitle =findViewById(R.id.txtTitle);
        mTxtNoReviews = findViewById(R.id.txt_no_reviews);
        mProgressbar=findViewById(R.id.progressbar);
        scrollable=findViewById(R.id.scrollable);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        manager = new LinearLayoutManager(this);
        recycler_view_ads = findViewById(R.id.recycler_view_ads);
        recycler_view_ads.setLayoutManager(manager);
        recycler_view_ads.setItemAnimator(new DefaultItemAnimator());

        mTxtTitle.setText(R.string.txt_bank);
        mBtnBack.setOnClickListener(this);
        icOld.setOnClickListener(this);
        icNew.setOnClickListener(this);
        mEtSearchArea = findViewById(R.id.etSearchArea);
        // Every keystroke filters the loaded page by title; the server is not asked again.
        mEtSearchArea.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the text shows the whole list again and scrolls back to the top of the
                // ads list.
                if (TextUtils.isEmpty(s.toString())) {
                    filter("");
                    // post runs the scroll after the current UI work, so it uses the positions the
                    // views have after filterList has updated the list.
                    scrollable.post(new Runnable() {
                        public void run() {
                            scrollable.scrollTo(0, recycler_view_ads.getTop());

                        }
                    });
                } else {
                    // With search text, the view scrolls to the bottom of the ads strip, which
                    // brings the filtered bank list under the search box.
                    filter(s.toString());
                    scrollable.post(new Runnable() {
                        public void run() {
                            scrollable.scrollTo(0,recycler_view_ads.getBottom());
                        }
                    });
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        action_menu = findViewById(R.id.action_menu);
        add_bank = findViewById(R.id.add_bank);
        add_fill_station = findViewById(R.id.add_fill_station);
        add_fire = findViewById(R.id.add_fire);
        add_restaurant = findViewById(R.id.add_restaurant);
        add_store = findViewById(R.id.add_store);

        // Each add button follows the same pattern: if the is_login flag is set, the add screen
        // opens. Otherwise the login screen opens with this button's request code, and
        // onActivityResult opens the add screen after login.
        add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent mIntent = new Intent(BankListActivity.this, AddBankActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(BankListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(mIntent, 1111);
                }


                // The floating menu is collapsed after any choice, so it is closed when the user
                // comes back.
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }

            }
        });

        add_fill_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent mIntent = new Intent(BankListActivity.this, AddStationActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(BankListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(mIntent, 2222);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        add_fire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent mIntent = new Intent(BankListActivity.this, AddFireActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(BankListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(mIntent, 3333);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        add_restaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent mIntent = new Intent(BankListActivity.this, AddRestaurantActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(BankListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(mIntent, 4444);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        add_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent mIntent = new Intent(BankListActivity.this, AddStoreActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(BankListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(mIntent, 5555);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });
    }

    /**
     * Maps request codes 1111 to 5555 back to the add screens chosen before login. resultCode is
     * not checked, so the stored is_login flag alone decides: backing out of login without logging
     * in opens nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(this, AddBankActivity.class));
            }
        } else if (requestCode == 2222) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(this, AddStationActivity.class));
            }
        } else if (requestCode == 3333) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(this, AddFireActivity.class));
            }
        } else if (requestCode == 4444) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(this, AddRestaurantActivity.class));
            }
        } else if (requestCode == 5555) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(this, AddStoreActivity.class));
            }
        }
    }

    /**
     * Matches titles by case-insensitive substring; empty text matches every title. While
     * bankModelArrayList is empty, nothing reaches adapter, which exists only after setData or
     * setDataNew.
     */
    private void filter(String text) {
        // A new list is built each time, so the full page in bankModelArrayList is kept. For
        // example, text "doha" matches a title "QNB Doha" because both sides are lower-cased.
        List<BankModel> temp = new ArrayList();
        if (bankModelArrayList!=null){
            for(BankModel model : bankModelArrayList){
                if(model.getTitle().toLowerCase().contains(text.toLowerCase())){
                    temp.add(model);
                }
            }
            // adapter exists only after a page has been shown, and a non-empty list means one has
            // been; the check avoids calling filterList on a null adapter.
            if (bankModelArrayList.size()>0){
                adapter.filterList(temp);
            }
        }


    }

    /**
     * Dispatches clicks by comparing the view with the stored fields, so only those five views are
     * handled here.
     */
    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        }
        else if (view == imgFilter) {
            openFilterDialog();
        }
        else if (view == imgMenu) {
            openMenuDialog();
        }

        else if (view == icOld) {
            // page 1 is the first page, so icOld does nothing there. Otherwise it steps back one
            // page and reloads from the same source as the current list: the picked place when
            // isSelectLocation is set, the device fix otherwise.
            if (page != 1){
                page = page  - 1;
                if (isSelectLocation){
                    getFilterBankList(""+newLoc.getLatitude(),""+newLoc.getLongitude());
                }else {
                    getBanksList();
                }

            }

        } else if (view == icNew) {
            // loadMore is false after a failed or 0 page response, so page cannot run past the
            // last page that had data.
            // Before the first fix nothing is asked: the fix's first load lists page 1.
            if (loadMore && loc != null){
                // Both branches raise page before the request. If the response fails or is 0, the
                // handlers set page back to shownPage, so a failed forward step leaves page where
                // it was.
                if (isSelectLocation){
                    page = page  + 1;
                    getFilterBankList(""+newLoc.getLatitude(),""+newLoc.getLongitude());
                }else {
                    page = page + 1;
                    getBanksList();
                }
            }

        }
    }

    /**
     * Switches to one of the category lists. Each choice except the dashboard entry starts its
     * screen and finishes this one. Choosing the bank entry starts a fresh BankListActivity, which
     * asks for a new fix and reloads everything.
     */
    public void openMenuDialog(){
        final Dialog dialog = new Dialog(BankListActivity.this, R.style.CustomDialog);
        // Not cancelable, so back and outside taps do not close it; only close_btn or a choice
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_menu);
        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);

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
                Intent mIntent = new Intent(BankListActivity.this, BankListActivity.class);
                startActivity(mIntent);
                finish();
            }

        });

        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mIntent = new Intent(BankListActivity.this, FillingStationListActivity.class);
                startActivity(mIntent);
                finish();
            }

        });

        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mIntent = new Intent(BankListActivity.this, FireServiceListActivity.class);
                startActivity(mIntent);
                finish();
            }

        });

        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mIntent = new Intent(BankListActivity.this, RestaurantListActivity.class);
                startActivity(mIntent);
                finish();
            }

        });

        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mIntent = new Intent(BankListActivity.this, StoreListActivity.class);
                startActivity(mIntent);
                finish();
            }

        });

        idDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Lets the user choose a category, a bank name and optionally a place, then reloads page 1
     * with them. The spinners write catId and bankName as soon as an entry is picked, so Save only
     * has to send the request.
     */
    public void openFilterDialog() {
        final Dialog dialog = new Dialog(BankListActivity.this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_bank_filter);
        // Each time the dialog opens, the category, bank name and picked-location flag are
        // cleared, so only choices made in this dialog are sent. Closing the dialog puts back the
        // filter in force when it opened, with its place.
        final String oldCatId=catId,oldBankName=bankName;
        // The old place is kept as the Location object itself, so Close puts back the same newLoc
        // even if GetDetails replaced it while the dialog was open.
        final boolean oldSelectLocation=isSelectLocation;
        final Location oldLoc=newLoc;
        isSelectLocation=false;
        catId="";
        bankName="";
        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        final AutoCompleteTextView mAutocompleteView = (AutoCompleteTextView) dialog.findViewById(R.id.autocomplete_places);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        final Spinner spinner_bank = (Spinner) dialog.findViewById(R.id.spinner_bank);
        TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);
        ImageView ic_location = (ImageView) dialog.findViewById(R.id.ic_location);
        // Picking a prediction starts GetDetails, which sets newLoc and isSelectLocation
        // asynchronously.
        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);


        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setCountry("")
                .build();
        // The drop-down of predictions opens 20 pixels below the text field.
        mAutocompleteView.setDropDownVerticalOffset(20);


        // A new adapter per dialog, so predictions start empty each time the dialog opens.
        mAdapter = new PlaceAutocompleteAdapter(this, mGeoDataClient, BOUNDS_GREATER_SYDNEY, typeFilter);
        mAutocompleteView.setAdapter(mAdapter);
        mAutocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The soft keyboard's done key sends a null event, and a hardware enter key sends
                // its key event. Returning false lets the default editor handling run as well.
                if (id == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Hides the keyboard when the user confirms the text, without closing the
                    // dialog.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                return false;
            }
        });


        // The category spinner uses this activity's onItemSelected, which writes catId.
        spinner.setOnItemSelectedListener(this);
        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is "All" and clears the filter. Any other position sends the id of
                // that entry: for example, position 2 whose entry has id 15 sets bankName to "15".
                if (position == 0){
                    bankName="";
                }else {
                    bankName=""+filterNameModels.get(position).getId();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both spinners are bound to the list objects held when the dialog opens. getTagList and
        // getBankTypeList append the server's entries to those lists when they arrive.
        spinner.setAdapter(new CustomAdapter(BankListActivity.this, filterModels));
        // The bank-name spinner uses filterNameModels, whose index 0 is "All" as well.
        spinner_bank.setAdapter(new CustomAdapter(BankListActivity.this, filterNameModels));

        // Fills the text box with a readable address for the device fix. Setting the text does not
        // resolve a place: isSelectLocation changes only when a prediction is picked and
        // GetDetails succeeds.
        ic_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(BankListActivity.this, Locale.getDefault());

                    // Asks for at most one address; with none, address stays empty and the box is
                    // cleared.
                    addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                    String address = "";
                    if (addresses.size() > 0)
                        address = addresses.get(0).getAddressLine(0);

                    // The "Unnamed Road," fragment is removed before the text is shown.
                    address = address.replaceAll("Unnamed Road,", "");
                    mAutocompleteView.setText(address);
                } catch (Exception e) {
                    // Any error, including a geocoder I/O failure, is printed, and the text box is
                    // left as it was.
                    e.printStackTrace();
                }
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new filter always starts at page 1, so an old page number is not carried into
                // a different result set.
                page=1;
                // Only a place resolved in this dialog is searched around; otherwise the device
                // location is used. Before the first fix nothing is asked: the fix's first load
                // lists the banks around it.
                if (isSelectLocation){
                    // newLoc is set, because isSelectLocation turns true only after GetDetails has
                    // filled it in.
                    getFilterBankList(""+newLoc.getLatitude(),""+newLoc.getLongitude());
                }else if (loc!=null){
                    getFilterBankList(""+loc.getLatitude(),""+loc.getLongitude());
                }

                // Ads are fetched again through adsUnivarsalProduct with this product type. The
                // first ads came from adsProduct with a different type. Both measure from loc, so
                // before the first fix the fix's own ads are left to come.
                if (loc!=null){
                    // The list request and this ad request run in parallel; they share no state
                    // but loc.
                    adsUnivarsalProduct("477");
                }
                dialog.dismiss();
            }

        });
        // Close restores catId, bankName, isSelectLocation and newLoc exactly, so any picks made
        // in the dialog are dropped.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catId=oldCatId;
                bankName=oldBankName;
                isSelectLocation=oldSelectLocation;
                newLoc=oldLoc;
                dialog.dismiss();
            }

        });
        dialog.show();
    }


    /**
     * Replaces the ad strip with ads of post type "store" and the given product type. The flow
     * matches adsProduct; the difference is that the list is cleared in onStart, when the request
     * begins, rather than before the call.
     */
    private void adsUnivarsalProduct(String productType) {
        ServerManager.adsUnivarsalProduct(R.string.internet_connection_error_text, this, "store", productType, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The list is emptied as the request starts, but the adapter still shows its old
                // list until setupAdsAdapter builds a new one.
                popularModelList = new ArrayList<>();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                // A failed request is only printed; the strip keeps its current ads and
                // visibility.
                System.out.println("jsonresponseuserACT" + error);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response mResponse = ResponseParser.parseResponse(response);

                switch (mResponse.getSuccess()) {
                    case ResponseParser.FAILURE:
                        // A 0 response hides the whole strip.
                        recycler_view_ads.setVisibility(View.GONE);
                        break;

                    case ResponseParser.SUCCESS:
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        popularModelList = ResponseParser.feturedModelList(response);
                        for (int i = 0; i < popularModelList.size(); i++) {
                            // An ad location is stored as "lat,lng" text. For "25.28,51.53",
                            // separated[0] is "25.28" and separated[1] is "51.53".
                            String[] separated = popularModelList.get(i).getLocation().split(",");
                            String latitude = separated[0];
                            String longitude = separated[1];

                            Location locationA = new Location("");
                            locationA.setLatitude(Double.parseDouble(latitude));
                            locationA.setLongitude(Double.parseDouble(longitude));

                            // distanceTo returns meters, and dividing by 1000 gives kilometers:
                            // 3200 m becomes 3.2.
                            float distance = loc.distanceTo(locationA) / 1000f;
                            Log.e("distance", "" + distance);
                            popularModelList.get(i).setDistance(distance);
                        }

                        // Ascending by distance, so the nearest ad comes first.
                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel lhs, FeturedModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });
                        // only ads closer than 5 km are shown
                        ArrayList<FeturedModel> mInList = new ArrayList<>();
                        // The test is strict: an ad at 4.9 km is kept, one at exactly 5.0 km is
                        // dropped. Sorting first keeps the kept ads nearest first.
                        for (int i = 0; i < popularModelList.size(); i++) {
                            if (popularModelList.get(i).getDistance() < 5.0f) {
                                mInList.add(popularModelList.get(i));
                            }
                        }
                        popularModelList = mInList;
                        // A new adapter is built over the filtered list rather than updating the
                        // old one.
                        setupAdsAdapter();
                        break;

                }

            }

        });
    }

    /**
     * First ad request, sent from the location callback with post type "banks". It works like
     * adsUnivarsalProduct: distance from loc in km, sort nearest first, keep under 5 km, rebuild
     * the strip.
     */
    private void adsProduct(String productType) {
        // Cleared before the request is sent, not in onStart as adsUnivarsalProduct does.
        popularModelList = new ArrayList<>();
        ServerManager.adsProduct(R.string.internet_connection_error_text, this, "banks", productType, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                System.out.println("jsonresponseuserACT" + error);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response mResponse = ResponseParser.parseResponse(response);

                switch (mResponse.getSuccess()) {
                    case ResponseParser.FAILURE:
                        recycler_view_ads.setVisibility(View.GONE);
                        break;

                    case ResponseParser.SUCCESS:
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        popularModelList = ResponseParser.feturedModelList(response);
                        for (int i = 0; i < popularModelList.size(); i++) {
                            String[] separated = popularModelList.get(i).getLocation().split(",");
                            String latitude = separated[0];
                            String longitude = separated[1];

                            Location locationA = new Location("");
                            locationA.setLatitude(Double.parseDouble(latitude));
                            locationA.setLongitude(Double.parseDouble(longitude));

                            // loc is set by the time this runs, since only the location callback
                            // calls adsProduct.
                            float distance = loc.distanceTo(locationA) / 1000f;
                            Log.e("distance", "" + distance);
                            popularModelList.get(i).setDistance(distance);
                        }

                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel lhs, FeturedModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });
                        // only ads closer than 5 km are shown
                        ArrayList<FeturedModel> mInList = new ArrayList<>();
                        for (int i = 0; i < popularModelList.size(); i++) {
                            if (popularModelList.get(i).getDistance() < 5.0f) {
                                mInList.add(popularModelList.get(i));
                            }
                        }
                        popularModelList = mInList;
                        setupAdsAdapter();
                        break;

                }

            }

        });
    }

    /**
     * Builds a new AdBankAdapter over the current popularModelList and attaches it. An ad click
     * opens BankActivity for post type "banks" and FireStationActivity for "fire-service"; any
     * other type does nothing.
     */
    public void setupAdsAdapter() {
        adsAdapter = new AdBankAdapter(this, popularModelList, new ListAdsClickCallBack() {
            @Override
            public void clickPosition(FeturedModel model) {
                if (model.getPost_type().equalsIgnoreCase("banks")){
                    Intent intent = new Intent(BankListActivity.this, BankActivity.class);
                    // The chosen ad goes to the detail screen under the extra key CLASS_POPULAR,
                    // while bank rows use CLASS.
                    intent.putExtra("CLASS_POPULAR", model);
                    startActivity(intent);
                }else if (model.getPost_type().equalsIgnoreCase("fire-service")){
                    Intent intent = new Intent(BankListActivity.this, FireStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", model);
                    startActivity(intent);
                }
            }

            @Override
            public void clickDitectionPosition(FeturedModel model) {
                // The direction action opens a maps view with the device fix as start and the ad's
                // "lat,lng" as destination, through a plain ACTION_VIEW intent.
                String[] separated = model.getLocation().split(",");
                String latitude = separated[0];
                String longitude = separated[1];
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + latitude + "," + longitude));
                startActivity(intent);
            }
        });
        recycler_view_ads.setAdapter(adsAdapter);
        // The adapter is new, so this tells it about every row from 0 to the list size.
        adsAdapter.notifyItemRangeChanged(0,popularModelList.size());
    }

    /**
     * Loads the bank categories, filter type "bank-types", for the category spinner. It is called
     * from each location fix and rebuilds filterModels each time.
     */
    protected void getTagList() {
        // A fresh list starts with the "All" entry at index 0, and server categories are appended
        // after it. After a failure or a 0 response the spinner still offers "All".
        filterModels = new ArrayList<>();
        FilterModel model = new FilterModel();
        model.setId(0);
        model.setTaxonomy("All");
        model.setName("All");
        filterModels.add(model);
        ServerManager.getFilters(R.string.internet_connection_error_text, BankListActivity.this, "bank-types", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                // A failed request hides the shared progress bar, which getBanksList may have
                // shown.
                loading = false;
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response mResponse = ResponseParser.parseResponse(response);
                switch (mResponse.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(BankListActivity.this,""+mResponse.getMessage(),Toast.LENGTH_SHORT).show();
                        break;

                    case ResponseParser.SUCCESS:
                        // Entries are appended after "All" instead of replacing the list, so
                        // spinner position 0 still means no category.
                        filterModels.addAll(ResponseParser.filterModelList(response));
                        break;
                }
                mProgressbar.setVisibility(View.GONE);

            }

        });
    }

    /**
     * Loads the bank names, filter type "names", for the bank-name spinner. It follows the same
     * steps as getTagList: a fresh list, "All" at index 0, then the server's entries.
     */
    protected void getBankTypeList() {
        filterNameModels = new ArrayList<>();
        FilterModel model = new FilterModel();
        model.setId(0);
        model.setTaxonomy("All");
        model.setName("All");
        filterNameModels.add(model);
        ServerManager.getFilters(R.string.internet_connection_error_text, BankListActivity.this, "names", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                loading = false;
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response mResponse = ResponseParser.parseResponse(response);
                switch (mResponse.getSuccess()) {
                    case ResponseParser.FAILURE:
                        // A 0 response shows the server's message; the spinner then offers only
                        // "All".
                        Toast.makeText(BankListActivity.this,""+mResponse.getMessage(),Toast.LENGTH_SHORT).show();
                        break;

                    case ResponseParser.SUCCESS:
                        List<FilterModel> temp = ResponseParser.filterModelList(response);
                        filterNameModels.addAll(temp);
                        break;
                }
                mProgressbar.setVisibility(View.GONE);

            }

        });
    }

    /**
     * Asks for the current page with catId and bankName around the given coordinates. Save passes
     * the picked place or the device fix; paging passes newLoc. With a picked place the response
     * is narrowed to Constants.DISTANCE and measured from newLoc; without one, setData measures
     * from loc.
     */
    protected void getFilterBankList(String latitude, String longitude) {

        mProgressbar.setVisibility(View.VISIBLE);
        // Cleared before the request, so typing in the search box while it runs changes nothing.
        bankModelArrayList = new ArrayList<>();
        ServerManager.getBankList(R.string.internet_connection_error_text, BankListActivity.this,""+page,catId,bankName,latitude,longitude, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                // A failure turns off both the picked-location mode and paging forward, and page
                // goes back to the page the list shows.
                loading = false;
                // The progress bar is hidden in both handlers, whatever the outcome.
                mProgressbar.setVisibility(View.GONE);
                isSelectLocation=false;
                loadMore=false;
                page = shownPage;

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response mResponse = ResponseParser.parseResponse(response);

                // A 0 response moves page back to the page the list shows. It also stops icNew
                // from advancing until a later success sets loadMore again. isSelectLocation is
                // dropped, so the next paging goes through getBanksList and measures from loc.
                switch (mResponse.getSuccess()) {
                    // The list and adapter keep showing the previous page, which is why page goes
                    // back to shownPage.
                    case ResponseParser.FAILURE:
                        Toast.makeText(BankListActivity.this,""+mResponse.getMessage(),Toast.LENGTH_SHORT).show();
                        isSelectLocation=false;
                        loadMore=false;
                        page = shownPage;
                        break;

                    case ResponseParser.SUCCESS:
                        // Only a successful response moves shownPage, so it always names the page
                        // the list shows.
                        loadMore=true;
                        shownPage = page;
                        bankModelArrayList = ResponseParser.bankModels(response);

                        // isSelectLocation is read when the response arrives, not when the request
                        // was sent.
                        if (isSelectLocation){
                            List<BankModel> mIn = new ArrayList<>();
                            for (int i = 0; i < bankModelArrayList.size(); i++) {
                                // Each bank location is "lat,lng" text split at the comma, as for
                                // ads.
                                String[] separated = bankModelArrayList.get(i).getLocation().split(",");
                                String latitude = separated[0];
                                String longitude = separated[1];

                                Location locationA = new Location("");
                                locationA.setLatitude(Double.parseDouble(latitude));
                                locationA.setLongitude(Double.parseDouble(longitude));

                                // Measured from the picked place, not the device. For a bank 2400
                                // m from newLoc, the distance is 2.4 km.
                                float distance = newLoc.distanceTo(locationA) / 1000f;
                                Log.e("distance", "" + distance);
                                bankModelArrayList.get(i).setDistance(distance);
                                // Constants.DISTANCE is in kilometers here, the same unit as
                                // distance, and the test keeps entries at exactly that distance.
                                if (distance <= Constants.DISTANCE){
                                    mIn.add(bankModelArrayList.get(i));
                                }

                            }

                            // The list is replaced by the kept entries alone, so filter and the
                            // adapter see only banks within range.
                            bankModelArrayList = new ArrayList<>();

                            bankModelArrayList.addAll(mIn);

                            Collections.sort(bankModelArrayList, new Comparator<BankModel>() {
                                @Override
                                public int compare(BankModel lhs, BankModel rhs) {
                                    return Float.compare(lhs.getDistance(), rhs.getDistance());
                                }
                            });

                            // When every entry of the page is out of range, the no-results text
                            // shows even though the server returned rows.
                            if (bankModelArrayList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                // setDataNew keeps the distances just computed from newLoc;
                                // setData would compute them again from loc.
                                setDataNew(bankModelArrayList);
                                mTxtNoReviews.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }



                        }else {
                            if (bankModelArrayList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                // setData computes the distances from loc and sorts before the
                                // adapter is built.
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
     * Asks for the current page around the device fix with catId and bankName. loc must be set:
     * the location callback calls this after setting it, and the paging buttons reach it only
     * after a loaded list.
     */
    protected void getBanksList() {

        mProgressbar.setVisibility(View.VISIBLE);
        bankModelArrayList = new ArrayList<>();
        ServerManager.getBankList(R.string.internet_connection_error_text, BankListActivity.this,""+page,catId,bankName,""+loc.getLatitude(),""+loc.getLongitude(), new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                loading = false;
                mProgressbar.setVisibility(View.GONE);
                // Unlike getFilterBankList, a failure here leaves isSelectLocation as it is.
                loadMore=false;
                page = shownPage;

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response mResponse = ResponseParser.parseResponse(response);

                switch (mResponse.getSuccess()) {
                    // As in getFilterBankList, a 0 response sets page back to the page shown and
                    // blocks icNew until a later success.
                    case ResponseParser.FAILURE:
                        Toast.makeText(BankListActivity.this,""+mResponse.getMessage(),Toast.LENGTH_SHORT).show();
                        loadMore=false;
                        page=shownPage;
                        break;

                    case ResponseParser.SUCCESS:
                        loadMore=true;
                        // shownPage follows page only on success, as in getFilterBankList.
                        shownPage=page;
                        bankModelArrayList = ResponseParser.bankModels(response);
                        // An empty page hides the list and shows the no-results text; the old
                        // adapter is kept but not visible.
                        if (bankModelArrayList.size() == 0) {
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
     * Appends the next page to the list shown by setData instead of replacing it. page is raised
     * only after a successful response, so a failed call can be retried with the same page.
     */
    protected void loadMore(String latitude,String longitude) {
        mProgressbar.setVisibility(View.VISIBLE);
        ServerManager.getBankList(R.string.internet_connection_error_text, BankListActivity.this,""+page,catId,bankName,latitude,longitude, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                loading = false;
                mProgressbar.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response mResponse = ResponseParser.parseResponse(response);

                switch (mResponse.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(BankListActivity.this,""+mResponse.getMessage(),Toast.LENGTH_SHORT).show();
                        break;

                    case ResponseParser.SUCCESS:
                        // page rises before the parsed rows are checked, so a success with no rows
                        // still moves it on.
                        page++;
                        List<BankModel> temp = ResponseParser.bankModels(response);

                        for (int i = 0; i < temp.size(); i++) {
                            String[] separated = temp.get(i).getLocation().split(",");
                            String latitude = separated[0];
                            String longitude = separated[1];

                            Location locationA = new Location("");
                            locationA.setLatitude(Double.parseDouble(latitude));
                            locationA.setLongitude(Double.parseDouble(longitude));

                            // Distances come from the device fix whatever coordinates were sent
                            // with the request.
                            float distance = loc.distanceTo(locationA) / 1000f;
                            Log.e("distance", "" + distance);
                            temp.get(i).setDistance(distance);
                        }

                        // Only the new batch is sorted. The full list is nearest first within each
                        // page, not overall: a 1 km bank on page 2 stays after a 3 km bank on page
                        // 1.
                        Collections.sort(temp, new Comparator<BankModel>() {
                            @Override
                            public int compare(BankModel o1, BankModel o2) {
                               return Float.compare(o1.getDistance(), o2.getDistance());

                            }
                        });

                        if (temp.size() != 0) {
                            loading = true;
                            // This adds to the same list object the adapter from setData holds, so
                            // the new rows show after the notify.
                            bankModelArrayList.addAll(temp);
                            adapter.notifyItemRangeChanged(0,bankModelArrayList.size());
                        } else {
                            loading = false;
                        }


                        break;
                }
                mProgressbar.setVisibility(View.GONE);

            }

        });
    }

    /**
     * Shows a list already measured from newLoc, narrowed and sorted by getFilterBankList. The
     * adapter is built over mList itself, the same object as bankModelArrayList at that point.
     */
    public void setDataNew(final List<BankModel> mList) {
        // The next adapter replaces the old one, so previous rows and their scroll position are
        // dropped.
        layMore.setVisibility(View.GONE);
        loading = true;
        adapter = new BankAdapter(this, mList, new ListBankClickCallBack() {
            @Override
            public void clickPosition(BankModel model) {
                // The tapped bank goes to BankActivity under the extra key CLASS.
                Intent intent = new Intent(BankListActivity.this, BankActivity.class);
                intent.putExtra("CLASS", model);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(BankModel model) {
                // Directions start at the device fix, loc, even when the list was measured from a
                // picked place.
                String[] separated = model.getLocation().split(",");
                String latitude = separated[0];
                String longitude = separated[1];
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," +
                                loc.getLongitude() + "&daddr=" + latitude + "," + longitude));
                startActivity(intent);
            }

            @Override
            public void clickRate(BankModel model, int position) {
                // Rating needs the is_login flag; without it only a toast is shown and no dialog
                // opens.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false)){
                    openRateDialog(model.getTitle(),""+model.getId(),model,position);
                }else {
                    Toast.makeText(BankListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }

            }
        });
        mRecyclerView.setAdapter(adapter);
        // The adapter is new, so this covers every row from 0 to the list size.
        adapter.notifyItemRangeChanged(0,mList.size());

    }

    /**
     * Measures each bank from the device fix, sorts nearest first, then builds a new adapter over
     * bankModelArrayList itself. The adapter and filter therefore see the same list object, and
     * loadMore can add to it in place.
     */
    public void setData() {
        layMore.setVisibility(View.GONE);
        loading = true;
        for (int i = 0; i < bankModelArrayList.size(); i++) {
            String[] separated = bankModelArrayList.get(i).getLocation().split(",");
            String latitude = separated[0];
            String longitude = separated[1];

            Location locationA = new Location("");
            locationA.setLatitude(Double.parseDouble(latitude));
            locationA.setLongitude(Double.parseDouble(longitude));

            // Kilometers again: a bank 750 m from loc gets 0.75.
            float distance = loc.distanceTo(locationA) / 1000f;
            Log.e("distance", "" + distance);
            bankModelArrayList.get(i).setDistance(distance);
        }

        Collections.sort(bankModelArrayList, new Comparator<BankModel>() {
            @Override
            public int compare(BankModel o1, BankModel o2) {
                return Float.compare(o1.getDistance(), o2.getDistance());

            }
        });
        adapter = new BankAdapter(this, bankModelArrayList, new ListBankClickCallBack() {
            @Override
            public void clickPosition(BankModel model) {
                Intent intent = new Intent(BankListActivity.this, BankActivity.class);
                intent.putExtra("CLASS", model);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(BankModel model) {
                String[] separated = model.getLocation().split(",");
                String latitude = separated[0];
                String longitude = separated[1];
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," +
                                loc.getLongitude() + "&daddr=" + latitude + "," + longitude));
                startActivity(intent);
            }

            @Override
            public void clickRate(BankModel model, int position) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login",false)){
                    openRateDialog(model.getTitle(),""+model.getId(),model,position);
                }else {
                    Toast.makeText(BankListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }

            }
        });
        mRecyclerView.setAdapter(adapter);
        // The adapter is new, so this covers every row from 0 to the list size.
        adapter.notifyItemRangeChanged(0,bankModelArrayList.size());

    }

    /**
     * Shows a rating bar for one bank and sends the chosen value through ratePost on Save. model
     * and position are kept so ratePost can update that row after the server answers.
     */
    public void openRateDialog(String name,final String id,final BankModel model,final int position){
        // A one-element array, because the rating listener is an anonymous class and can only
        // change a final variable's contents. If the user saves without touching the bar, it is
        // still empty text and that is what gets sent.
        final String[] rateGive = {""};
        final Dialog dialog = new Dialog(BankListActivity.this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ratting);
        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        MaterialRatingBar rating_bar = (MaterialRatingBar) dialog.findViewById(R.id.rating_bar);
        TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);
        TextView txt_name = (TextView) dialog.findViewById(R.id.txt_name);
        txt_name.setText(name);
        // The listener stores the latest value as text: a rating of 4 stars becomes "4.0".
        rating_bar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                rateGive[0] = ""+rating;
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
                // The user's first name is sent as the display name, and the username is used when
                // the first name is empty.
                if (TextUtils.isEmpty(userModel.getFirst_name())){
                    ratePost(""+rateGive[0],userModel.getUsername(),""+ userModel.getUser_id(),""+id,model,position);
                }else {
                    ratePost(""+ rateGive[0],userModel.getFirst_name(), ""+userModel.getUser_id(),""+id,model,position);
                }

                // The dialog closes as soon as the request is sent; the result arrives later as a
                // toast.
                dialog.dismiss();
            }

        });
        dialog.show();
    }


    /**
     * Sends one rating for postID by userId. On success the first returned RateModel gives the new
     * average and user count, which are written into the shown model before that row is redrawn.
     */
    private void ratePost(String mRating, String userName, String userId,String postID,final BankModel model,final int position) {
        ServerManager.rating(R.string.internet_connection_error_text, this, mRating, userName, userId, postID, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress bar shows from request start, and both handlers hide it.
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                System.out.println("jsonresponseuserACT" + error);
                Toast.makeText(BankListActivity.this,getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mProgressbar.setVisibility(View.GONE);
                Response mResponse = ResponseParser.parseResponse(response);
                switch (mResponse.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(BankListActivity.this, "" + mResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        break;

                    case ResponseParser.SUCCESS:
                        Toast.makeText(BankListActivity.this, "" + mResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        List<RateModel> mRate = ResponseParser.getRateList(response);
                       // The model is the row object in the adapter's list, so setting its fields
                       // changes what the row will show.
                       model.setRatings_average(mRate.get(0).getRatings_average());
                        model.setRatings_users(mRate.get(0).getRatings_users());
                        // Passing model as a payload lets the adapter rebind only that row.
                        adapter.notifyItemChanged(position,model);
                        break;
                }

            }
        });
    }

    /**
     * Asks SingleShotLocationProvider for one update. When it arrives, the callback stores it in
     * loc and starts every request that depends on it. The list, ads and filter data are therefore
     * loaded per fix, not in onCreate.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double mLongitude = location.longitude;
                        double mLatitude = location.latitude;
                        // An empty provider name is enough, since the Location is used only for
                        // its coordinates and distanceTo.
                        loc = new Location("");
                        loc.setLatitude(mLatitude);
                        loc.setLongitude(mLongitude);

                        // The ads request and the list request run together; each sets its own
                        // views when it returns.
                        adsProduct("469");

                        getBanksList();
                        // Both spinner lists are rebuilt here, so a filter dialog opened before
                        // the fix binds to lists that are later replaced.
                        getTagList();
                        getBankTypeList();
                    }
                });
    }

    /**
     * Category spinner handler: position 0 is "All" and clears catId; any other position stores
     * that entry's id as text.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position==0){
            catId="";
        }else {
            catId=""+filterModels.get(position).getId();
        }

    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Shows the picked prediction as a toast and starts GetDetails with its place id. newLoc and
     * isSelectLocation change only when GetDetails finishes, so a Save tapped before then searches
     * around the device fix.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // mAdapter is the adapter of the dialog that is open, since each open replaces it.
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            item.getFullText(null);

            Toast.makeText(BankListActivity.this, String.valueOf(primaryText), Toast.LENGTH_SHORT).show();

            selectedLocation = String.valueOf(primaryText);
            // A new task per pick, since an AsyncTask can be executed only once.
            new GetDetails().execute(placeId);

        }
    };

    /**
     * Turns a place id into coordinates. doInBackground fetches the Places details JSON off the UI
     * thread, and onPostExecute parses it on the UI thread and stores the result in newLoc.
     */
    private class GetDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... placesId) {

            // Collects the whole body as text; it stays empty if the connection fails before
            // reading.
            StringBuilder jsonResults = new StringBuilder();
            HttpURLConnection conn = null;


            try {
                StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_DETAIL + OUT_JSON);
                // The place id is URL-encoded as UTF-8 so it is safe in the query string.
                sb.append("?placeid=" + URLEncoder.encode(placesId[0], "utf8"));
                sb.append("&key=" + PLACES_API_KEY);

                URL url = new URL(sb.toString());
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                try {
                    int read;
                    // Reads in 1024-char chunks until read returns -1 at the end of the stream.
                    char[] buffer = new char[1024];
                    while ((read = in.read(buffer)) != -1) {
                        jsonResults.append(buffer, 0, read);
                    }
                } finally {
                    // The reader is closed even when a read throws.
                    in.close();
                }
            } catch (MalformedURLException e) {

            } catch (IOException e) {

            } finally {
                // The connection is released on every path, success or error.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return jsonResults.toString();
        }

        @Override
        protected void onPostExecute(String json) {


            try {
                System.out.println("fabrication du Json Objet");
                // Expects result.geometry.location with lat and lng. Empty or differently shaped
                // JSON ends in the JSONException catch, which leaves isSelectLocation unchanged
                // and tells the user that the place could not be used.
                JSONObject jsonObj = new JSONObject(json);
                JSONObject locationObj = jsonObj.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");

                // A new Location object, so the oldLoc held by an open filter dialog is not
                // changed.
                newLoc = new Location("");
                newLoc.setLatitude(locationObj.getDouble("lat"));
                newLoc.setLongitude(locationObj.getDouble("lng"));

                System.out.println("longitude et latitude " + String.valueOf(longitude) + String.valueOf(latitude));

                // Set only after both coordinates are read, so isSelectLocation is never true with
                // a half-filled newLoc.
                isSelectLocation=true;

            } catch (JSONException e) {
                // On a parse failure, newLoc and isSelectLocation keep their previous values.
                Toast.makeText(BankListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
            }

            // The keyboard is hidden whether or not the place resolved.
            AppUtility.hideKeyBoardIfItOpened(BankListActivity.this);
        }
    }


}
