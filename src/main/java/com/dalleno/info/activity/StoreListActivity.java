/*
 * Shows a paged list of stores fetched from the server around a location, with a row of promoted
 * items above it sorted by distance. No store or ads request starts until
 * SingleShotLocationProvider delivers a position into loc; that callback then requests the first
 * ads, page 1 of the stores and the categories for the filter spinner. The filter dialog sets
 * catId through the spinner and can set newLoc and isSelectLocation through a place picked from
 * autocomplete and resolved by GetDetails, and its save button reloads page 1 around that place or
 * loc. The page arrows step page and reload, and the request handlers roll page, loadMore and, for
 * filtered loads, isSelectLocation back when a load fails. The search field narrows only the
 * stores already loaded, and the floating buttons open the add screens, sending a user who is not
 * logged in to login first and continuing in onActivityResult.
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
import com.dalleno.info.adapter.AdStoreAdapter;
import com.dalleno.info.adapter.CustomAdapter;
import com.dalleno.info.adapter.PlaceAutocompleteAdapter;
import com.dalleno.info.adapter.StoreAdapter;
import com.dalleno.info.listener.ListAdsClickCallBack;
import com.dalleno.info.listener.ListStoreClickCallBack;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.FilterModel;
import com.dalleno.info.model.RateModel;
import com.dalleno.info.model.StoreModel;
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
 * Acts as the click listener for the back button, the filter and menu icons and the two page
 * arrows, and as the selection listener of the category spinner built in openFilterDialog, so
 * onClick and onItemSelected serve views that live in different windows.
 */
public class StoreListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private ImageView mBtnBack;
    private TextView mTxtTitle, mTxtNoReviews;
    private ProgressBar mProgressbar;
    private RecyclerView mRecyclerView, recycler_view_ads;
    /**
     * Stores of the page on screen, in the order shown. getStore and getFilterStore replace it
     * with an empty list as soon as they send a request, so the search field has nothing to match
     * until the response arrives; setData sorts this same list in place.
     */
    private ArrayList<StoreModel> storeModelArrayList = new ArrayList<>();
    /**
     * Rebuilt by setData or setDataNew for each non-empty page. Both load handlers fill
     * storeModelArrayList and build this adapter in the same UI-thread step, so whenever that list
     * holds stores an adapter exists, which filter relies on.
     */
    private StoreAdapter adapter;
    private boolean loading = true;
    /**
     * loc is the device position set in requestCurrentLocation. newLoc holds the coordinates of a
     * place picked in the filter dialog and is set only by GetDetails.
     */
    public Location loc, newLoc;
    /**
     * Two managers because a RecyclerView layout manager can be attached to only one RecyclerView:
     * mLayoutManager drives the store list and manager the ads row.
     */
    LinearLayoutManager mLayoutManager, manager;
    /**
     * Current server page, starting at 1. The arrows move it, and a failure or a response with
     * success 0 sets it back to shownPage, the page the list shows.
     */
    int page = 1, shownPage = 1;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Replaced by setupAdsAdapter on every ads response that succeeds.
     */
    private AdStoreAdapter adsAdapter;
    /**
     * Category entries for the filter spinner, rebuilt by getTagList each time the location
     * callback runs.
     */
    private List<FilterModel> filterModels = new ArrayList<>();
    /**
     * Category id sent with every store request; empty asks for any category. Written by the
     * spinner, cleared when the filter dialog opens and restored when it is closed.
     */
    String catId = "";
    private EditText mEtSearchArea;
    private NestedScrollView scrollable;
    private FloatingActionButton add_bank, add_fill_station, add_fire, add_restaurant, add_store;
    private FloatingActionsMenu action_menu;
    /**
     * Page arrows handled in onClick: icOld steps back one page and icNew forward one.
     */
    private ImageView icOld, icNew, imgFilter, imgMenu;
    private LinearLayout layMore;
    String selectedLocation = "";
    /**
     * True only after GetDetails has turned a picked place into newLoc. While true, store requests
     * are centred on newLoc and the answer is cut to stores within Constants.DISTANCE of it;
     * opening the filter dialog, a failed filtered request and a success 0 filtered answer all
     * clear it.
     */
    boolean isSelectLocation = false;
    /**
     * Promoted items of the ads row. Each ads request empties it on start and, on success,
     * replaces it with the items nearer than 5 km to loc, nearest first.
     */
    private ArrayList<FeturedModel> popularModelList = new ArrayList<>();
    /**
     * Whether the newer arrow may request another page. A successful getStore or getFilterStore
     * answer sets it true and their failures or success 0 answers set it false, so past the last
     * page the arrow does nothing until another load succeeds.
     */
    private boolean loadMore = true;
    /**
     * Suggestion adapter of the open filter dialog; each opening builds a new one, and
     * mAutocompleteClickListener reads the picked prediction back from whichever is current.
     */
    private PlaceAutocompleteAdapter mAdapter;
    protected GeoDataClient mGeoDataClient;
    private static final String OUT_JSON = "/json";
    /**
     * Base of the place details request. A JVM system property named dalleno.places.base replaces
     * the built-in default; being static final, it is read once when the class loads.
     */
    private static final String PLACES_API_BASE = System.getProperty("dalleno.places.base", "https://maps.googleapis.com/maps/api/place");
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String TYPE_DETAIL = "/details";
    /**
     * Runs when a suggestion is chosen in the filter dialog: shows its primary text, keeps it in
     * selectedLocation and starts GetDetails to turn the place id into coordinates.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            final CharSequence fullText = item.getFullText(null);
            Toast.makeText(StoreListActivity.this, String.valueOf(primaryText), Toast.LENGTH_SHORT).show();
            selectedLocation = String.valueOf(primaryText);
            // The lookup is asynchronous and isSelectLocation was cleared when the dialog opened,
            // so a save pressed before GetDetails completes queries around loc instead of the
            // picked place.
            new GetDetails().execute(placeId);
        }
    };
    /**
     * Bounds handed to every PlaceAutocompleteAdapter built in openFilterDialog.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    private Double latitude = 25.286106;
    private Double longitude = 51.534817;

    /**
     * Sets up views and listeners only; the store list, ads row and categories are requested
     * later, from the location callback started by requestCurrentLocation.
     */
    @Override
    protected void onCreate(Bundle savedInstancestates) {
        super.onCreate(savedInstancestates);

        // Created before any filter dialog can open, since openFilterDialog passes it to each new
        // PlaceAutocompleteAdapter.
        mGeoDataClient = Places.getGeoDataClient(this, null);
        setContentView(R.layout.activity_product_list);
        loadBannerAds((AdView) findViewById(R.id.adViewBanner));

        // Until the location callback runs, loc stays null: the newer arrow and the save button
        // skip the requests that need it.
        requestCurrentLocation(this);

        icOld = (ImageView) findViewById(R.id.icOld);
        icNew = (ImageView) findViewById(R.id.icNew);

        layMore = (LinearLayout) findViewById(R.id.layMore);

        imgFilter = (ImageView) findViewById(R.id.imgFilter);
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgFilter.setOnClickListener(this);
        imgMenu.setOnClickListener(this);

        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mTxtNoReviews = (TextView) findViewById(R.id.txt_no_reviews);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        scrollable = (NestedScrollView) findViewById(R.id.scrollable);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        manager = new LinearLayoutManager(this);
        recycler_view_ads = (RecyclerView) findViewById(R.id.recycler_view_ads);
        recycler_view_ads.setLayoutManager(manager);
        recycler_view_ads.setItemAnimator(new DefaultItemAnimator());

        mTxtTitle.setText(R.string.txt_store);

        mBtnBack.setOnClickListener(this);
        icOld.setOnClickListener(this);
        icNew.setOnClickListener(this);

        mEtSearchArea = (EditText) findViewById(R.id.etSearchArea);
        // Filters on each keystroke: every change re-runs filter over the loaded page, then
        // scrolls relative to the ads row.
        mEtSearchArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty search shows every store of the page again and scrolls back to the top
                // of the ads.
                if (TextUtils.isEmpty(s.toString())) {
                    filter("");
                    scrollable.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollable.scrollTo(0, recycler_view_ads.getTop());
                        }
                    });
                } else {
                    // Posting runs the scroll later on the UI thread, after this callback and the
                    // filter call have returned; the non-empty case scrolls to the ads row's
                    // bottom edge.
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

        // The five add buttons share one pattern: a logged-in user goes straight to the add
        // screen; otherwise login opens with a request code unique to the button, 1111 to 5555,
        // which onActivityResult maps back to the same screen. Either way an expanded menu is
        // collapsed.
        add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(StoreListActivity.this, AddBankActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StoreListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 1111);
                }
                if (action_menu.isExpanded())
                    action_menu.collapse();
            }
        });

        add_fill_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(StoreListActivity.this, AddStationActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StoreListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 2222);
                }
                if (action_menu.isExpanded())
                    action_menu.collapse();
            }
        });

        add_fire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(StoreListActivity.this, AddFireActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StoreListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 3333);
                }
                if (action_menu.isExpanded())
                    action_menu.collapse();
            }
        });

        add_restaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(StoreListActivity.this, AddRestaurantActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StoreListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 4444);
                }
                if (action_menu.isExpanded())
                    action_menu.collapse();
            }
        });

        add_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(StoreListActivity.this, AddStoreActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StoreListActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 5555);
                }
                if (action_menu.isExpanded())
                    action_menu.collapse();
            }
        });
    }

    /**
     * Ignores resultCode and reads the is_login flag again, so the add screen opens only if the
     * user is logged in now, whatever the login screen returned. Example: add_fire pressed while
     * logged out sends 3333; back here with is_login true, AddFireActivity starts; with it still
     * false, nothing opens. Codes other than the five fall through every branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1111) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(StoreListActivity.this, AddBankActivity.class));
            }
        } else if (requestCode == 2222) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(StoreListActivity.this, AddStationActivity.class));
            }
        } else if (requestCode == 3333) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(StoreListActivity.this, AddFireActivity.class));
            }
        } else if (requestCode == 4444) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(StoreListActivity.this, AddRestaurantActivity.class));
            }
        } else if (requestCode == 5555) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(StoreListActivity.this, AddStoreActivity.class));
            }
        }
    }

    /**
     * Tells the sources apart by identity, since one listener serves the back button, both icons
     * and both arrows.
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
            // Page 1 is the floor, so icOld does nothing there. It does not check loadMore, so
            // stepping back still works after the newer arrow has stopped, and a successful load
            // then sets loadMore true again. Example: on page 3 a press asks for page 2.
            if (page != 1) {
                page = page - 1;
                if (isSelectLocation) {
                    getFilterStore(newLoc.getLatitude() + "", newLoc.getLongitude() + "");
                } else {
                    getStore();
                }
            }
        } else if (v == icNew) {
            // page is advanced before the request. If the request fails or answers success 0,
            // loadMore turns false and later presses are ignored.
            // Before the first fix nothing is asked: the fix's first load lists page 1.
            if (loadMore && loc != null) {
                // Location mode pages around newLoc with getFilterStore; otherwise getStore pages
                // around loc.
                if (isSelectLocation) {
                    page = page + 1;
                    getFilterStore(newLoc.getLatitude() + "", newLoc.getLongitude() + "");
                } else {
                    page = page + 1;
                    getStore();
                }
            }
        }
    }

    /**
     * Category switcher. Each list row starts its list screen and finishes this one; the store row
     * starts a fresh StoreListActivity, which begins again at page 1 with no filter and a new
     * location request. Dashboard and the close icon only dismiss, and setCancelable(false) keeps
     * the back key and outside taps from dismissing it.
     */
    public void openMenuDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_menu);

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_btn);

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
                Intent i = new Intent(StoreListActivity.this, BankListActivity.class);
                startActivity(i);
                finish();
            }
        });

        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(StoreListActivity.this, FillingStationListActivity.class);
                startActivity(i);
                finish();
            }
        });

        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(StoreListActivity.this, FireServiceListActivity.class);
                startActivity(i);
                finish();
            }
        });

        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(StoreListActivity.this, RestaurantListActivity.class);
                startActivity(i);
                finish();
            }
        });

        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(StoreListActivity.this, StoreListActivity.class);
                startActivity(i);
                finish();
            }
        });

        idDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads the promoted items for the category id passed in. On success each item's distance from
     * loc is computed in km, the list is sorted nearest first and only items under 5 km are kept
     * before setupAdsAdapter shows them; a success 0 answer hides the row and a failed request
     * only logs. It runs from the location callback, so loc is already set.
     */
    private void adsProduct(String catId) {
        ServerManager.adsProduct(R.string.internet_connection_error_text, this, "store", catId, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Emptying here means the field never holds the previous answer while a new
                // request is out.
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
                    // Only these two values are handled; any other leaves the row as it was.
                    case ResponseParser.FAILURE:
                        recycler_view_ads.setVisibility(View.GONE);
                        break;
                    case ResponseParser.SUCCESS:
                        recycler_view_ads.setVisibility(View.VISIBLE);
                        popularModelList = ResponseParser.feturedModelList(response);

                        for (int i = 0; i < popularModelList.size(); i++) {
                            String location = popularModelList.get(i).getLocation();
                            // The location comes as "lat,lng": element 0 is the latitude and
                            // element 1 the longitude, so "10.5,20.25" gives 10.5 and 20.25.
                            String[] locSplit = location.split(",");
                            String strLat = locSplit[0];
                            String strLng = locSplit[1];

                            Location destLocation = new Location("");
                            destLocation.setLatitude(Double.parseDouble(strLat));
                            destLocation.setLongitude(Double.parseDouble(strLng));

                            // distanceTo returns metres, so dividing by 1000 gives km: an item
                            // 3200 m away gets 3.2.
                            float distance = loc.distanceTo(destLocation) / 1000;
                            Log.e("distance", "" + distance);
                            popularModelList.get(i).setDistance(distance);
                        }

                        // Sorting before the cut keeps the kept items nearest first, because the
                        // loop below copies them in order.
                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel lhs, FeturedModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });

                        ArrayList<FeturedModel> storeModels = new ArrayList<>();
                        for (int i = 0; i < popularModelList.size(); i++) {
                            // Strictly under 5 km: an item at 4.99 is kept, one at exactly 5.0 is
                            // dropped.
                            if (popularModelList.get(i).getDistance() < 5) {
                                storeModels.add(popularModelList.get(i));
                            }
                        }

                        popularModelList = storeModels;
                        // setupAdsAdapter reads the field, so the cut list must be assigned first.
                        setupAdsAdapter();
                        break;
                }
            }
        });
    }

    /**
     * Builds a new AdStoreAdapter over the current popularModelList each time. A tap opens the
     * detail screen matching the item's post_type, compared without case, passing the item as
     * CLASS_POPULAR; any other post_type does nothing. The direction button opens a maps
     * directions URI from loc to the item's location.
     */
    public void setupAdsAdapter() {
        adsAdapter = new AdStoreAdapter(StoreListActivity.this, popularModelList, new ListAdsClickCallBack() {
            @Override
            public void clickPosition(FeturedModel _data) {
                if (_data.getPost_type().equalsIgnoreCase("store")) {
                    Intent intent = new Intent(StoreListActivity.this, StoreActivity.class);
                    intent.putExtra("CLASS_POPULAR", _data);
                    startActivity(intent);
                } else if (_data.getPost_type().equalsIgnoreCase("restaurant")) {
                    Intent intent = new Intent(StoreListActivity.this, RestaurantActivity.class);
                    intent.putExtra("CLASS_POPULAR", _data);
                    startActivity(intent);
                } else if (_data.getPost_type().equalsIgnoreCase("gas-filling-station")) {
                    Intent intent = new Intent(StoreListActivity.this, FillingStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", _data);
                    startActivity(intent);
                }
            }

            @Override
            public void clickDitectionPosition(FeturedModel _data) {
                String location = _data.getLocation();
                String[] locSplit = location.split(",");
                String strLat = locSplit[0];
                String strLng = locSplit[1];

                // The start point is the device position loc, even when the store list is centred
                // on a picked place.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + strLat + "," + strLng));
                startActivity(intent);
            }
        });
        recycler_view_ads.setAdapter(adsAdapter);
        adsAdapter.notifyItemRangeChanged(0, popularModelList.size());
    }

    /**
     * Case-insensitive substring match on title, over the stores of the current page only; empty
     * text matches them all. While no stores are loaded, the adapter keeps the list it shows.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        List<StoreModel> filterdNames = new ArrayList<>();

        if (storeModelArrayList != null) {

            //looping through existing elements
            for (StoreModel s : storeModelArrayList) {
                //if the existing elements contains the search input
                if (s.getTitle().toLowerCase().contains(text.toLowerCase())) {
                    //adding the element to filtered list
                    filterdNames.add(s);
                }
            }

            //calling a method of the adapter class and passing the filtered list
            if (storeModelArrayList.size() > 0) {
                // A search that matches nothing shows no stores.
                adapter.filterList(filterdNames);
            }
        }
    }

    /**
     * Builds the filter dialog anew on each opening, with a place search, a category spinner, a
     * button that fills the search with the device address, and save and close actions. Save loads
     * page 1 with the chosen filter; close restores the filter state saved below.
     */
    public void openFilterDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_filter);

        // Every opening clears location mode and the category. They return only if a place is
        // picked and resolved, or a spinner row other than the first is selected. Closing the
        // dialog puts back the filter in force when it opened, with its place.
        final String oldCatId = catId;
        final boolean oldSelectLocation = isSelectLocation;
        final Location oldLoc = newLoc;
        isSelectLocation = false;

        catId = "";

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_btn);
        AutoCompleteTextView mAutocompleteView = (AutoCompleteTextView) dialog.findViewById(R.id.autocomplete_places);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        TextView txtSave = (TextView) dialog.findViewById(R.id.txt_save);
        ImageView icLoction = (ImageView) dialog.findViewById(R.id.ic_location);

        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setCountry("")
                .build();

        // Shows the suggestion list 20 pixels below the field.
        mAutocompleteView.setDropDownVerticalOffset(20);
        // A new adapter for each opening; mAutocompleteClickListener reads from this field, so it
        // has to be set before the dropdown can be tapped, as it is here.
        mAdapter = new PlaceAutocompleteAdapter(StoreListActivity.this, mGeoDataClient, BOUNDS_GREATER_SYDNEY,
                typeFilter);
        mAutocompleteView.setAdapter(mAdapter);
        mAutocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain soft-keyboard actions such as done; a hardware enter key
                // comes with its event. Returning false lets the view's own action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Choosing a row writes catId at once through onItemSelected, before save; close undoes
        // that by restoring oldCatId.
        spinner.setOnItemSelectedListener(this);
        // The spinner is built from filterModels as it stands when the dialog opens. getTagList
        // appends the categories to that list when they arrive.
        CustomAdapter customAdapter = new CustomAdapter(this, filterModels);
        spinner.setAdapter(customAdapter);

        // Fills the search field with the first address line for loc. It only sets the text:
        // newLoc and isSelectLocation are untouched, so saving afterwards still queries around loc
        // unless a suggestion is then picked. Any exception, such as a geocoder I/O failure, is
        // printed and leaves the field as it was.
        icLoction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String s = "";
                    Geocoder geocoder = new Geocoder(StoreListActivity.this, Locale.getDefault());
                    List<Address> listAddresses = geocoder.getFromLocation(loc.getLatitude(),
                            loc.getLongitude(), 1);
                    // With no address found, s stays empty and the field is cleared.
                    if (listAddresses.size() > 0) {
                        s = listAddresses.get(0).getAddressLine(0);
                    }
                    // Drops that text wherever it appears, e.g. "Unnamed Road, Town" becomes "
                    // Town".
                    s = s.replaceAll("Unnamed Road,", "");
                    mAutocompleteView.setText(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each save starts from page 1; shownPage only catches up when the response
                // succeeds, so a failed save rolls page back to the page shown before.
                page = 1;
                // Only a place resolved in this dialog is the query centre; otherwise the device
                // location is. Before the first fix nothing is asked: the fix's first load lists
                // the stores and ads around it.
                if (isSelectLocation) {
                    getFilterStore(newLoc.getLatitude() + "", newLoc.getLongitude() + "");
                } else if (loc != null) {
                    getFilterStore(loc.getLatitude() + "", loc.getLongitude() + "");
                }
                // The ads row is reloaded together with the store list, measured from loc. The
                // category passed here is fixed and does not come from the spinner's catId.
                if (loc != null) {
                    adsUnivarsalProduct("473");
                }
                // The dialog closes at once; results arrive later through the request handlers.
                dialog.dismiss();
            }
        });

        // Restores the three values saved on opening, so the arrows keep working with the earlier
        // filter and place. Only state is restored; no request is made.
        closeButton.setOnClickListener(new View.OnClickListener() {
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
     * Same steps as adsProduct through a different ServerManager call: distances in km from loc,
     * sorted nearest first, cut to items under 5 km, and a success 0 answer hides the row.
     */
    private void adsUnivarsalProduct(String catId) {
        ServerManager.adsUnivarsalProduct(R.string.internet_connection_error_text, this, "store", catId, new JsonHttpResponseHandler() {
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

                        for (int i = 0; i < popularModelList.size(); i++) {
                            String location = popularModelList.get(i).getLocation();
                            String[] locSplit = location.split(",");
                            String strLat = locSplit[0];
                            String strLng = locSplit[1];

                            Location destLocation = new Location("");
                            destLocation.setLatitude(Double.parseDouble(strLat));
                            destLocation.setLongitude(Double.parseDouble(strLng));

                            // Measured from loc, not newLoc, so the ads row stays ordered by
                            // distance from the device even in location mode.
                            float distance = loc.distanceTo(destLocation) / 1000;
                            Log.e("distance", "" + distance);
                            popularModelList.get(i).setDistance(distance);
                        }

                        Collections.sort(popularModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel lhs, FeturedModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });

                        ArrayList<FeturedModel> storeModels = new ArrayList<>();
                        for (int i = 0; i < popularModelList.size(); i++) {
                            if (popularModelList.get(i).getDistance() < 5) {
                                storeModels.add(popularModelList.get(i));
                            }
                        }

                        popularModelList = storeModels;
                        setupAdsAdapter();
                        break;
                }
            }
        });
    }

    /**
     * Loads the store categories for the spinner; it is requested from the location callback right
     * after getStore.
     */
    protected void getTagList() {
        // The list is reset up front to the "All" entry. If the request fails or answers success 0,
        // it holds "All" alone.
        filterModels = new ArrayList<>();
        FilterModel model = new FilterModel();
        model.setId(0);
        model.setTaxonomy("All");
        model.setName("All");
        filterModels.add(model);
        ServerManager.getFilters(R.string.internet_connection_error_text, this, "store-cat", new JsonHttpResponseHandler() {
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
                        Toast.makeText(StoreListActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        // Appends after "All", so the first server category lands at spinner
                        // position 1.
                        filterModels.addAll(ResponseParser.filterModelList(response));
                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads page around the coordinates given, which callers build as text from newLoc or loc. In
     * location mode the answer is measured from newLoc, cut to Constants.DISTANCE and sorted here,
     * then shown by setDataNew; otherwise setData measures from loc. An empty result shows the
     * no-results text and hides the list.
     */
    protected void getFilterStore(String latitude, String longitude) {
        mProgressbar.setVisibility(View.VISIBLE);
        storeModelArrayList = new ArrayList<>();
        ServerManager.getStore(R.string.internet_connection_error_text, this, page + "", catId, latitude, longitude, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                loading = false;
                mProgressbar.setVisibility(View.GONE);
                // A failed request drops location mode, so the next arrow press queries around loc
                // instead of newLoc. As on success 0, page goes back to the page shown.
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
                        Toast.makeText(StoreListActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        isSelectLocation = false;
                        loadMore = false;
                        // Rolls page back so it again names the page the list shows. Example: on
                        // page 2 the newer arrow asks for page 3; if page 3 answers success 0,
                        // page returns to 2 and loadMore turns false, so the arrow stops there.
                        page = shownPage;
                        break;
                    case ResponseParser.SUCCESS:
                        // Success makes this page the shown one and re-enables the newer arrow,
                        // even when the cut below leaves no store to show.
                        loadMore = true;
                        shownPage = page;
                        storeModelArrayList = ResponseParser.storeModels(response);

                        if (isSelectLocation) {
                            List<StoreModel> storeModels = new ArrayList<>();
                            for (int i = 0; i < storeModelArrayList.size(); i++) {
                                String location = storeModelArrayList.get(i).getLocation();
                                String[] locSplit = location.split(",");
                                String strLat = locSplit[0];
                                String strLng = locSplit[1];

                                Location destLocation = new Location("");
                                destLocation.setLatitude(Double.parseDouble(strLat));
                                destLocation.setLongitude(Double.parseDouble(strLng));

                                // Kilometres from the picked place: a store 1800 m from newLoc
                                // gets 1.8 and stays only if Constants.DISTANCE is at least 1.8.
                                float distance = newLoc.distanceTo(destLocation) / 1000;
                                Log.e("distance", "" + distance);
                                storeModelArrayList.get(i).setDistance(distance);

                                if (distance <= Constants.DISTANCE) {
                                    storeModels.add(storeModelArrayList.get(i));
                                }
                            }

                            // The kept stores go into a new list object, which becomes the one
                            // filter and setDataNew work on.
                            storeModelArrayList = new ArrayList<>();
                            storeModelArrayList.addAll(storeModels);

                            Collections.sort(storeModelArrayList, new Comparator<StoreModel>() {
                                @Override
                                public int compare(StoreModel lhs, StoreModel rhs) {
                                    return Float.compare(lhs.getDistance(), rhs.getDistance());
                                }
                            });
                            if (storeModelArrayList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                // setDataNew, not setData, because setData would recompute every
                                // distance from loc and re-sort, losing the distances from newLoc.
                                setDataNew(storeModelArrayList);

                                mTxtNoReviews.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (storeModelArrayList.size() == 0) {
                                mTxtNoReviews.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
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
     * Loads page around loc with the current catId. It reads loc at once, so it must run only
     * after the location callback has set loc. Results are handled as in getFilterStore outside
     * location mode.
     */
    protected void getStore() {
        mProgressbar.setVisibility(View.VISIBLE);
        storeModelArrayList = new ArrayList<>();
        ServerManager.getStore(R.string.internet_connection_error_text, this, page + "", catId, loc.getLatitude() + "", loc.getLongitude() + "", new JsonHttpResponseHandler() {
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
                        Toast.makeText(StoreListActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        loadMore = false;
                        // Same rollback as in getFilterStore: page goes back to the page the list
                        // shows, and the newer arrow is disabled.
                        page = shownPage;
                        break;
                    case ResponseParser.SUCCESS:
                        loadMore = true;
                        shownPage = page;
                        storeModelArrayList = ResponseParser.storeModels(response);
                        if (storeModelArrayList.size() == 0) {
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

    protected void loadMore(String latitude, String longitude) {
        mProgressbar.setVisibility(View.VISIBLE);
        ServerManager.getStore(R.string.internet_connection_error_text, this, page + "", catId, latitude, longitude, new JsonHttpResponseHandler() {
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
                page++;
                Response res = ResponseParser.parseResponse(response);
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(StoreListActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        ArrayList<StoreModel> modelArrayList = ResponseParser.storeModels(response);

                        for (int i = 0; i < modelArrayList.size(); i++) {
                            String location = modelArrayList.get(i).getLocation();
                            String[] locSplit = location.split(",");
                            String strLat = locSplit[0];
                            String strLng = locSplit[1];

                            Location destLocation = new Location("");
                            destLocation.setLatitude(Double.parseDouble(strLat));
                            destLocation.setLongitude(Double.parseDouble(strLng));

                            float distance = loc.distanceTo(destLocation) / 1000;
                            Log.e("distance", "" + distance);
                            modelArrayList.get(i).setDistance(distance);
                        }

                        Collections.sort(modelArrayList, new Comparator<StoreModel>() {
                            @Override
                            public int compare(StoreModel lhs, StoreModel rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });
                        if (modelArrayList.size() == 0) {
                            loading = false;
                        } else {
                            loading = true;
                            storeModelArrayList.addAll(modelArrayList);

                            adapter.notifyItemRangeChanged(0, storeModelArrayList.size());
                        }
                        break;

                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows a list already measured and sorted by getFilterStore, without touching distances. The
     * new StoreAdapter opens the store screen on tap, a maps route from loc on the direction
     * button, and the rate dialog for logged-in users.
     */
    public void setDataNew(List<StoreModel> storeModelArrayList) {
        layMore.setVisibility(View.GONE);
        loading = true;
        adapter = new StoreAdapter(StoreListActivity.this, storeModelArrayList, new ListStoreClickCallBack() {
            @Override
            public void clickPosition(StoreModel _data) {
                Intent intent = new Intent(StoreListActivity.this, StoreActivity.class);
                intent.putExtra("CLASS", _data);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(StoreModel _data) {
                String location = _data.getLocation();
                String[] locSplit = location.split(",");
                String strLat = locSplit[0];
                String strLng = locSplit[1];

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + strLat + "," + strLng));
                startActivity(intent);
            }

            @Override
            public void clickRate(StoreModel _data, int position) {
                // The rate dialog opens only when the is_login flag is set; the row position
                // travels to ratePost so that row alone can be redrawn.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    openRateDialog(_data.getTitle(), _data.getId(), _data, position);
                } else {
                    Toast.makeText(StoreListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyItemRangeChanged(0, storeModelArrayList.size());
    }

    /**
     * Measures every store on the field list from loc in km, sorts the list in place nearest first
     * and shows it with a new adapter. Sorting is per page only: stores of other pages are not
     * merged in. Example: stores at 750 m and 300 m get 0.75 and 0.3 and are shown as 0.3, then
     * 0.75.
     */
    public void setData() {
        layMore.setVisibility(View.GONE);
        loading = true;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        for (int i = 0; i < storeModelArrayList.size(); i++) {
            String location = storeModelArrayList.get(i).getLocation();
            String[] locSplit = location.split(",");
            String strLat = locSplit[0];
            String strLng = locSplit[1];

            Location destLocation = new Location("");
            destLocation.setLatitude(Double.parseDouble(strLat));
            destLocation.setLongitude(Double.parseDouble(strLng));

            float distance = loc.distanceTo(destLocation) / 1000;
            Log.e("distance", "" + distance);
            storeModelArrayList.get(i).setDistance(distance);
        }

        Collections.sort(storeModelArrayList, new Comparator<StoreModel>() {
            @Override
            public int compare(StoreModel lhs, StoreModel rhs) {
                return Float.compare(lhs.getDistance(), rhs.getDistance());
            }
        });

        // Same callbacks as in setDataNew; only the distance step above differs.
        adapter = new StoreAdapter(StoreListActivity.this, storeModelArrayList, new ListStoreClickCallBack() {
            @Override
            public void clickPosition(StoreModel _data) {
                Intent intent = new Intent(StoreListActivity.this, StoreActivity.class);
                intent.putExtra("CLASS", _data);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(StoreModel _data) {
                String location = _data.getLocation();
                String[] locSplit = location.split(",");
                String strLat = locSplit[0];
                String strLng = locSplit[1];

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&daddr=" + strLat + "," + strLng));
                startActivity(intent);
            }

            @Override
            public void clickRate(StoreModel _data, int position) {
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    openRateDialog(_data.getTitle(), _data.getId(), _data, position);
                } else {
                    Toast.makeText(StoreListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyItemRangeChanged(0, storeModelArrayList.size());
    }

    /**
     * Rating dialog for one store: the bar's latest value is kept, and save sends it through
     * ratePost with the store id and row position. Close dismisses without sending.
     */
    public void openRateDialog(String name, int id, StoreModel _data, int pos) {
        // A one-element array because the anonymous listeners below can only capture effectively
        // final locals, yet the rating listener must update the value.
        final String[] rateGive = {""};
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ratting);

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_btn);

        MaterialRatingBar ratingBar = (MaterialRatingBar) dialog.findViewById(R.id.rating_bar);
        TextView txtSave = (TextView) dialog.findViewById(R.id.txt_save);

        TextView txtName = (TextView) dialog.findViewById(R.id.txt_name);
        txtName.setText(name);

        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                // Stored as the float's text, so 4 stars gives "4.0".
                rateGive[0] = rating + "";
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel savedUserModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
                // Sends the first name when the saved user has one, otherwise the username.
                if (TextUtils.isEmpty(savedUserModel.getFirst_name())) {
                    ratePost(rateGive[0] + "", savedUserModel.getUsername(), savedUserModel.getUser_id() + "", id + "", _data, pos);
                } else {
                    ratePost(rateGive[0] + "", savedUserModel.getFirst_name(), savedUserModel.getUser_id() + "", id + "", _data, pos);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the rating. On success the first entry of the returned rating list supplies the new
     * average and user count, copied onto the StoreModel, and the row at pos is redrawn with _data
     * as payload. Progress shows on start and hides on either outcome.
     */
    private void ratePost(String rating, String user_name, String userId, String postId, StoreModel _data, int pos) {
        ServerManager.rating(R.string.internet_connection_error_text, StoreListActivity.this, rating, user_name, userId, postId, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                Toast.makeText(StoreListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mProgressbar.setVisibility(View.GONE);

                Response res = ResponseParser.parseResponse(response);
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(StoreListActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        Toast.makeText(StoreListActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();

                        List<RateModel> rateModelList = ResponseParser.getRateList(response);

                        _data.setRatings_average(rateModelList.get(0).getRatings_average());
                        _data.setRatings_users(rateModelList.get(0).getRatings_users());

                        // pos is the adapter position captured when the rate button was pressed.
                        adapter.notifyItemChanged(pos, _data);
                        break;
                }
            }
        });
    }

    /**
     * Asks SingleShotLocationProvider for one position. The callback stores it in loc and then
     * starts the first ads, page and category requests; loc must be set first, because getStore
     * reads it immediately and the ads handler reads it on success.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());

                        double longitude = location.longitude;
                        double latitude = location.latitude;

                        // The provider name is empty; this Location only carries coordinates for
                        // distanceTo.
                        loc = new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);

                        adsProduct("468");
                        getStore();
                        getTagList();
                    }
                });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 means any category and is sent as an empty catId. Other rows index filterModels
        // directly, so the spinner rows must match filterModels positions one to one. The first
        // entry of filterModels, the local "All", is never sent as a category.
        if (position == 0) {
            catId = "";
        } else {
            // Example: row 2 sends the id of filterModels.get(2), so an id of 15 becomes "15".
            catId = filterModels.get(position).getId() + "";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Turns a place id into coordinates with the places details web service. The request runs off
     * the UI thread in doInBackground; onPostExecute, on the UI thread, parses the answer and
     * writes newLoc and isSelectLocation, so those fields are written from the UI thread.
     */
    private class GetDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Returns the body as text; when an error stops the read, the text holds only what
         * arrived, and onPostExecute treats text it cannot parse as a failed lookup.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            try {

                // The place id is URL-encoded; Java accepts "utf8" as a name for UTF-8.
                String param = "?placeid=" + URLEncoder.encode(params[0], "utf8");
                URL url = new URL(PLACES_API_BASE + TYPE_DETAIL + OUT_JSON + param + "&key=YOUR_API_KEY");

                conn = (HttpURLConnection) url.openConnection();
                // No charset is given, so the bytes are decoded with the platform default; the
                // loop reads up to 1024 chars at a time until end of stream.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                try {
                    int read;
                    char[] buff = new char[1024];
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
                // whatever was read so far is returned
            } catch (IOException e) {
                // whatever was read so far is returned
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return jsonResults.toString();
        }

        /**
         * Will be run on the UI thread right after the doInBackground() method finish.
         * In this case the method returns the detail of one place, which correspond to the
         * placeid that was transmitted
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("fabrication du Json Objet");
                // The coordinates sit at result.geometry.location; an answer without that path,
                // such as an error status, throws JSONException and goes to the catch below.
                JSONObject jsonObject = new JSONObject(result).getJSONObject("result")
                        .getJSONObject("geometry").getJSONObject("location");

                newLoc = new Location("");
                newLoc.setLatitude(jsonObject.getDouble("lat"));
                newLoc.setLongitude(jsonObject.getDouble("lng"));
                System.out.println("longitude et latitude " + longitude + latitude);

                // Set last, after both coordinates have been read, so a parse error leaves
                // location mode as it was.
                isSelectLocation = true;
            } catch (JSONException e) {
                // an unreadable or error response leaves the selected location unchanged, and the
                // user is told
                Toast.makeText(StoreListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
            }
            // Runs after both outcomes.
            AppUtility.hideKeyBoardIfItOpened(StoreListActivity.this);
        }
    }
}
