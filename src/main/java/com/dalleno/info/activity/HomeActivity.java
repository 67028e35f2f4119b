/*
 * Builds the home screen of a place directory. It holds a category grid and a category list, a
 * navigation drawer, a search box with a results list, four horizontal carousels and a floating
 * menu of add buttons. Once a single location fix arrives, it fetches featured restaurants and
 * stores, which are sorted nearest first, and restaurant and store lists, which are sorted by
 * rating, each bound to its own adapter. The stored login flag in SharedPreferencesHelper gates
 * the add buttons and the dashboard, and decides what the drawer header shows. A logged-out user
 * who taps an add button goes to the login screen with a request code, and onActivityResult opens
 * the matching add screen once the flag is set.
 */
package com.dalleno.info.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.CategoriesAdapter;
import com.dalleno.info.adapter.DrawerItemCustomAdapter;
import com.dalleno.info.adapter.FeturedAdapter;
import com.dalleno.info.adapter.FeturedStoreAdapter;
import com.dalleno.info.adapter.MoreAdapter;
import com.dalleno.info.adapter.PopularAdapter;
import com.dalleno.info.adapter.PopularStoreAdapter;
import com.dalleno.info.adapter.SearchAdapter;
import com.dalleno.info.listener.ItemClickCallBack;
import com.dalleno.info.model.CategoryModel;
import com.dalleno.info.model.DataModel;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.RestaurantModel;
import com.dalleno.info.model.StoreModel;
import com.dalleno.info.model.UserModel;
import com.dalleno.info.network.Response;
import com.dalleno.info.network.ResponseParser;
import com.dalleno.info.network.ServerManager;
import com.dalleno.info.network.UserHelper;
import com.dalleno.info.shared.SharedPreferencesHelper;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the drawer entries, the header login link, the
 * toolbar icons and the four view-all links. onClick tells these apart by comparing the clicked
 * view with the stored fields, so each of those fields must be assigned in onCreate before any tap
 * can arrive.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up in onCreate; onClick opens and closes the layDrawer panel inside it.
     */
    private DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    private RecyclerView recycler_view;
    private RecyclerView recycler_view_category;

    private CategoriesAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Column count of the category grid; with the six entries of categoryModelList it lays out two
     * rows of three.
     */
    private int column = 3;
    private List<CategoryModel> categoryModelArrayList = new ArrayList<>();
    private ImageView imgDrawer, imgLocation;
    private LinearLayout layDrawer, layBank, layResto, layStore, layFill, layFire, layHome,
            layAbout, layContact, layPrivacy, layTerms, layLogout, layDash;
    private EditText etSearch, mEtSearchArea;
    private RelativeLayout laySearch;
    /**
     * The last location fix, null until the callback in requestCurrentLocation assigns it; the
     * four loaders measure each place's distance from it.
     */
    public Location loc;
    public RecyclerView mRecyclerViewFetured, recycler_view_popular_store, recycler_view_popular,
            recycler_view_fetured_store;
    private TextView txtLogin, txtName;
    TextView txtViewAllFetureResto, txtViewAllFetureStore;
    TextView txtViewAllPopularResto, txtViewAllPopularStore;
    private RecyclerView recycler_view_search;
    private SearchAdapter searchAdapter;
    /**
     * Results of the latest search. Each request swaps in a new list object in onStart and again
     * on success, rather than clearing the old list in place.
     */
    private List<FeturedModel> searchModelList = new ArrayList<>();

    LinearLayoutManager manager;
    private FloatingActionsMenu action_menu;

    private FeturedAdapter feturedAdapter;
    /**
     * Featured lists, filled and sorted by feturedRestaurantProduct and feturedStoreProduct, and
     * sent whole to FeturedListActivity by the matching view-all links.
     */
    private ArrayList<FeturedModel> feturedRestaurantModelList = new ArrayList<>();
    private ArrayList<FeturedModel> feturedStoreModelList = new ArrayList<>();
    private PopularAdapter popularAdapter;
    private ArrayList<FeturedModel> popularModelList = new ArrayList<>();
    private PopularStoreAdapter popularStoreAdapter;
    private ArrayList<FeturedModel> popularStoreModelList = new ArrayList<>();
    /**
     * Popular stores, sorted by rating in getStore; the popular-store carousel and its view-all
     * link both read this field when they run.
     */
    private ArrayList<StoreModel> storeModelArrayList = new ArrayList<>();
    /**
     * Popular restaurants, sorted by rating in getRestaurantList; read by the popular carousel's
     * click handler and the popular-restaurant view-all link.
     */
    private ArrayList<RestaurantModel> restaurantModelArrayList = new ArrayList<>();
    private MoreAdapter mCatAdapter;
    private LinearLayoutManager mCatLayoutManager;
    /**
     * The five-entry list from modelList that feeds the vertical category list in
     * recycler_view_category.
     */
    private List<CategoryModel> categoryArrayList = new ArrayList<>();


    /**
     * Buttons inside action_menu; each one opens an add screen when logged in, or login with its
     * own request code otherwise.
     */
    private FloatingActionButton add_bank, add_restaurant, add_store, add_fire, add_fill_station;
    private FeturedStoreAdapter feturedStoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup would return null
        // and the later setOnClickListener calls would throw.
        setContentView(R.layout.activity_home);
        loadBannerAds((AdView) findViewById(R.id.adViewBanner));
        loadInterstitialAds(HomeActivity.this);
        // Starts the location request early. The featured and popular lists are only requested
        // from its callback, so their carousels stay empty until a fix arrives.
        requestCurrentLocation(HomeActivity.this);
        layDash = findViewById(R.id.layDash);
        layHome = findViewById(R.id.layHome);
        layAbout = findViewById(R.id.layAbout);
        layContact = findViewById(R.id.layContact);
        layPrivacy = findViewById(R.id.layPrivacy);
        layTerms = findViewById(R.id.layTerms);
        layLogout = findViewById(R.id.layLogout);

        // The drawer's menu entries all route through this activity's onClick, which compares view
        // references to find the entry.
        layDash.setOnClickListener(this);
        layHome.setOnClickListener(this);
        layAbout.setOnClickListener(this);
        layContact.setOnClickListener(this);
        layPrivacy.setOnClickListener(this);
        layTerms.setOnClickListener(this);
        layLogout.setOnClickListener(this);

        recycler_view_category = findViewById(R.id.recycler_view_category);
        txtViewAllFetureResto = (TextView) findViewById(R.id.txtViewAllFetureResto);
        txtViewAllFetureStore = (TextView) findViewById(R.id.txtViewAllFetureStore);
        txtViewAllPopularResto = (TextView) findViewById(R.id.txtViewAllPopularResto);
        txtViewAllPopularStore = (TextView) findViewById(R.id.txtViewAllPopularStore);


        mRecyclerViewFetured = (RecyclerView) findViewById(R.id.recycler_view_fetured);
        recycler_view_popular = (RecyclerView) findViewById(R.id.recycler_view_popular);
        recycler_view_popular_store = (RecyclerView) findViewById(R.id.recycler_view_popular_store);
        recycler_view_fetured_store = (RecyclerView) findViewById(R.id.recycler_view_fetured_store);
        recycler_view_search = (RecyclerView) findViewById(R.id.recycler_view_search);

        // Search results stack vertically; the adapter itself is built per response in
        // setSearchData, not here.
        manager = new LinearLayoutManager(this);
        recycler_view_search.setLayoutManager(manager);
        recycler_view_search.setItemAnimator(new DefaultItemAnimator());


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        layDrawer = findViewById(R.id.layDrawer);
        mEtSearchArea = findViewById(R.id.etSearchArea);
        laySearch = findViewById(R.id.laySearch);
        etSearch = findViewById(R.id.etSearch);
        imgDrawer = findViewById(R.id.imgDrawer);
        imgLocation = findViewById(R.id.imgLocation);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        layBank = findViewById(R.id.layBank);
        layStore = findViewById(R.id.layStore);
        layResto = findViewById(R.id.layResto);
        layFire = findViewById(R.id.layFire);
        layFill = findViewById(R.id.layFill);
        txtLogin = findViewById(R.id.txtLogin);
        txtName = findViewById(R.id.txtName);


        layBank.setOnClickListener(this);
        layStore.setOnClickListener(this);
        layResto.setOnClickListener(this);
        layFire.setOnClickListener(this);
        layFill.setOnClickListener(this);
        txtLogin.setOnClickListener(this);

        txtViewAllFetureResto.setOnClickListener(this);
        txtViewAllFetureStore.setOnClickListener(this);
        txtViewAllPopularResto.setOnClickListener(this);
        txtViewAllPopularStore.setOnClickListener(this);

        DataModel[] drawerItem = new DataModel[5];

        drawerItem[0] = new DataModel(R.drawable.ic_cross, "Bank");
        drawerItem[1] = new DataModel(R.drawable.ic_cross, "Filling Station");
        drawerItem[2] = new DataModel(R.drawable.ic_cross, "Fire Service");
        drawerItem[3] = new DataModel(R.drawable.ic_cross, "Restaurant");
        drawerItem[4] = new DataModel(R.drawable.ic_cross, "Store");

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.list_view_item_row, drawerItem);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Tapping the area field opens the search overlay and moves focus to etSearch, so what the
        // user types goes to the field that drives the search.
        mEtSearchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laySearch.setVisibility(View.VISIBLE);
                etSearch.requestFocus();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, whether a keystroke, a paste or a programmatic setText, sends
                // a new search request for the whole current text.
                getSearchData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgDrawer.setOnClickListener(this);
        imgLocation.setOnClickListener(this);


        // Both calls use views looked up above (recycler_view, txtName, txtLogin, layLogout), so
        // they must stay after those lookups.
        updateTagList();
        displayUserData();

        action_menu = findViewById(R.id.action_menu);

        add_bank = findViewById(R.id.add_bank);
        add_fill_station = findViewById(R.id.add_fill_station);
        add_fire = findViewById(R.id.add_fire);
        add_restaurant = findViewById(R.id.add_restaurant);
        add_store = findViewById(R.id.add_store);

        add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is read on each tap, so a login finished elsewhere takes effect
                // without rebuilding the screen. A logged-out user goes to login with request code
                // 1111, which onActivityResult maps back to AddBankActivity.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(HomeActivity.this, AddBankActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 1111);
                }
                // The menu is collapsed on both paths, so it is closed when the user comes back
                // from either screen.
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        add_fill_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the bank button, with request code 2222 leading back to
                // AddStationActivity after login.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(HomeActivity.this, AddStationActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 2222);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        add_fire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same pattern as the bank button, using request code 3333.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(HomeActivity.this, AddFireActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 3333);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        add_restaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern, with request code 4444 leading back to AddRestaurantActivity after
                // login.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(HomeActivity.this, AddRestaurantActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 4444);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        add_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern, with request code 5555 leading back to AddStoreActivity after
                // login.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    Intent intent = new Intent(HomeActivity.this, AddStoreActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginSignupActivity.class);
                    startActivityForResult(intent, 5555);
                }
                if (action_menu.isExpanded()) {
                    action_menu.collapse();
                }
            }
        });

        // Fills the vertical category list. This works here because recycler_view_category was
        // looked up near the top of onCreate.
        catTagList();

        // This only warns. The location request and the loads that follow it were already started
        // above, whatever the connectivity.
        if (!ServerManager.isOnline(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_error_text), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Handles the return from the login screen. resultCode and data are not read; each branch
     * checks the stored login flag instead, so the add screen opens only if login set the flag,
     * whatever the login screen returned. For example, tapping the store button while logged out
     * starts login with 5555; after a successful login the flag is true and AddStoreActivity
     * opens, while backing out leaves the flag false and nothing opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent1 = new Intent(this, AddBankActivity.class);
                startActivity(intent1);
            }
        } else if (requestCode == 2222) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent1 = new Intent(this, AddStationActivity.class);
                startActivity(intent1);
            }
        } else if (requestCode == 3333) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent1 = new Intent(this, AddFireActivity.class);
                startActivity(intent1);
            }
        } else if (requestCode == 4444) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent1 = new Intent(this, AddRestaurantActivity.class);
                startActivity(intent1);
            }
        } else if (requestCode == 5555) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent1 = new Intent(this, AddStoreActivity.class);
                startActivity(intent1);
            }
        } else if (requestCode == 951) {
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://directory.example/dashboard/"));
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginSignupActivity.class);
                startActivityForResult(intent, 951);
            }
        }
    }

    private void catTagList() {
        // Five entries, without More, feed the vertical list; their positions 0 to 4 match the
        // click branches in setupCatAdapter.
        categoryArrayList = modelList();

        setupCatAdapter();

    }

    /**
     * Routes a tap by list position, not by the model's id. Position 0 (id 1, Bank) opens
     * BankListActivity, position 4 (id 5, Store) opens StoreListActivity, and reordering modelList
     * would change what each tap opens.
     */
    public void setupCatAdapter() {
        mCatAdapter = new MoreAdapter(this, categoryArrayList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int position) {
                if (position == 0) {
                    Intent intent = new Intent(HomeActivity.this, BankListActivity.class);
                    startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(HomeActivity.this, FillingStationListActivity.class);
                    startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(HomeActivity.this, FireServiceListActivity.class);
                    startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(HomeActivity.this, RestaurantListActivity.class);
                    startActivity(intent);
                } else if (position == 4) {
                    Intent intent = new Intent(HomeActivity.this, StoreListActivity.class);
                    startActivity(intent);
                }
            }
        });
        mCatLayoutManager = new LinearLayoutManager(this);
        recycler_view_category.setLayoutManager(mCatLayoutManager);
        recycler_view_category.setItemAnimator(new DefaultItemAnimator());
        recycler_view_category.setAdapter(mCatAdapter);

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new adapter around the current searchModelList and makes the results list visible.
     * It is called from each successful search response.
     */
    public void setSearchData() {
        recycler_view_search.setVisibility(View.VISIBLE);
        // The click handler reads the list this adapter shows, not the field that a new search
        // replaces.
        final List<FeturedModel> shownList = searchModelList;
        searchAdapter = new SearchAdapter(this, shownList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int position) {
                FeturedModel feturedModel = shownList.get(position);

                // post_type is compared ignoring case, and any value other than the four listed
                // falls to StoreActivity. getPost_type must not return null here, or
                // equalsIgnoreCase would throw. Each target receives the model under the
                // CLASS_POPULAR key.
                if (feturedModel.getPost_type().equalsIgnoreCase("restaurant")) {
                    Intent intent = new Intent(HomeActivity.this, RestaurantActivity.class);
                    intent.putExtra("CLASS_POPULAR", feturedModel);
                    startActivity(intent);
                } else if (feturedModel.getPost_type().equalsIgnoreCase("banks")) {
                    Intent intent = new Intent(HomeActivity.this, BankActivity.class);
                    intent.putExtra("CLASS_POPULAR", feturedModel);
                    startActivity(intent);
                } else if (feturedModel.getPost_type().equalsIgnoreCase("fire-service")) {
                    Intent intent = new Intent(HomeActivity.this, FireStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", feturedModel);
                    startActivity(intent);
                } else if (feturedModel.getPost_type().equalsIgnoreCase("gas-filling-station")) {
                    Intent intent = new Intent(HomeActivity.this, FillingStationActivity.class);
                    intent.putExtra("CLASS_POPULAR", feturedModel);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, StoreActivity.class);
                    intent.putExtra("CLASS_POPULAR", feturedModel);
                    startActivity(intent);
                }
            }
        });
        recycler_view_search.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();

    }

    /**
     * Six entries for the three-column grid. The sixth, More, is the only one that opens
     * MoreActivity in setupAdapter; ids run 1 to 6 while click positions run 0 to 5.
     */
    public static List<CategoryModel> categoryModelList() {
        List<CategoryModel> tagList = new ArrayList<>();

        tagList.add(new CategoryModel(1, "Bank", R.drawable.ic_bank, "cat_bank"));
        tagList.add(new CategoryModel(2, "Filling Station", R.drawable.ic_filling, "cat_bank"));
        tagList.add(new CategoryModel(3, "Fire Service", R.drawable.ic_fire_station, "cat_bank"));
        tagList.add(new CategoryModel(4, "Restaurant", R.drawable.ic_restaurant, "cat_bank"));
        tagList.add(new CategoryModel(5, "Store", R.drawable.ic_store, "cat_bank"));
        tagList.add(new CategoryModel(6, "More", R.drawable.ic_more, "cat_bank"));

        return tagList;
    }

    /**
     * The same first five entries as categoryModelList, without More, for the vertical list.
     */
    public static List<CategoryModel> modelList() {
        List<CategoryModel> tagList = new ArrayList<>();

        tagList.add(new CategoryModel(1, "Bank", R.drawable.ic_bank, "cat_bank"));
        tagList.add(new CategoryModel(2, "Filling Station", R.drawable.ic_filling, "cat_bank"));
        tagList.add(new CategoryModel(3, "Fire Service", R.drawable.ic_fire_station, "cat_bank"));
        tagList.add(new CategoryModel(4, "Restaurant", R.drawable.ic_restaurant, "cat_bank"));
        tagList.add(new CategoryModel(5, "Store", R.drawable.ic_store, "cat_bank"));

        return tagList;
    }

    /**
     * The first branch whose field is the clicked view wins; a view that matches none of them
     * falls through and nothing happens.
     */
    @Override
    public void onClick(View v) {
        if (v == imgDrawer) {
            mDrawerLayout.openDrawer(layDrawer);
        } else if (v == imgLocation) {
            startActivity(new Intent(this, MapActivity.class));
        } else if (v == layBank) {
            // Drawer category entries start the list screen and then close the drawer, so the
            // drawer is already shut when the user comes back.
            startActivity(new Intent(this, BankListActivity.class));
            mDrawerLayout.closeDrawer(layDrawer);
        } else if (v == layStore) {
            startActivity(new Intent(this, StoreListActivity.class));
            mDrawerLayout.closeDrawer(layDrawer);
        } else if (v == layResto) {
            startActivity(new Intent(this, RestaurantListActivity.class));
            mDrawerLayout.closeDrawer(layDrawer);
        } else if (v == layFire) {
            startActivity(new Intent(this, FireServiceListActivity.class));
            mDrawerLayout.closeDrawer(layDrawer);
        } else if (v == layFill) {
            startActivity(new Intent(this, FillingStationListActivity.class));
            mDrawerLayout.closeDrawer(layDrawer);
        } else if (v == txtLogin) {
            // Starts login without a request code, so nothing opens afterwards; onResume refreshes
            // the header when the user returns.
            mDrawerLayout.closeDrawer(layDrawer);

            startActivity(new Intent(this, LoginSignupActivity.class));
        } else if (v == layLogout) {
            // The drawer is closed before logout so the refreshed header shows on the next open.
            mDrawerLayout.closeDrawer(layDrawer);
            logout();
        } else if (v == txtViewAllFetureResto) {
            // View-all sends the list as it stands when tapped. Before the location fix and the
            // load finish, that is the empty list from the field initializer or from onStart.
            Intent intent = new Intent(this, FeturedListActivity.class);
            intent.putExtra("DATA", feturedRestaurantModelList);
            intent.putExtra("TITLE", getString(R.string.txt_feture_restaurant));
            startActivity(intent);
        } else if (v == txtViewAllFetureStore) {
            Intent intent = new Intent(this, FeturedListActivity.class);
            intent.putExtra("DATA", feturedStoreModelList);
            intent.putExtra("TITLE", getString(R.string.txt_feture_store));
            startActivity(intent);
        } else if (v == txtViewAllPopularResto) {
            // The popular links send the rating-sorted RestaurantModel and StoreModel lists, not
            // the distance-sorted FeturedModel lists.
            Intent intent = new Intent(this, PopularRestoListActivity.class);
            intent.putExtra("TITLE", getString(R.string.txt_popular_restaurant));
            intent.putExtra("DATA", restaurantModelArrayList);
            startActivity(intent);
        } else if (v == txtViewAllPopularStore) {
            Intent intent = new Intent(this, PopularStoreListActivity.class);
            intent.putExtra("TITLE", getString(R.string.txt_popular_store));
            intent.putExtra("DATA", storeModelArrayList);
            startActivity(intent);
        } else if (v == layDash) {
            // Logged-in users get the in-app dashboard; others get the dashboard page in an
            // external viewer through ACTION_VIEW.
            if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                startActivity(new Intent(this, DashBoardActivity.class));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://directory.example/dashboard/"));
                startActivity(intent);
            }
        } else if (v == layHome) {

        } else if (v == layAbout) {
            // About, contact, privacy and terms all open AboutUsActivity and differ only in the
            // URL extra; the Home entry above has no action and leaves the drawer open.
            Intent intent = new Intent(this, AboutUsActivity.class);
            intent.putExtra("URL", "https://directory.example/about-us/");
            startActivity(intent);
        } else if (v == layContact) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            intent.putExtra("URL", "https://directory.example/contact-us/");
            startActivity(intent);
        } else if (v == layPrivacy) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            intent.putExtra("URL", "https://directory.example/privacy-policy/");
            startActivity(intent);
        } else if (v == layTerms) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            intent.putExtra("URL", "https://directory.example/terms-and-conditions/");
            startActivity(intent);
        }
    }

    private void getSearchData(String s) {
        // Sends the text to ServerManager.searchData. The handler's callbacks replace
        // searchModelList, and show or hide recycler_view_search, depending on the response.
        ServerManager.searchData(R.string.internet_connection_error_text, this, s, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // A new list for each request, so a list an earlier adapter still holds is not
                // changed in place.
                searchModelList = new ArrayList<>();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                // A transport failure hides the results but leaves the overlay and the typed text
                // as they are.
                recycler_view_search.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response res = ResponseParser.parseResponse(response);
                // Only SUCCESS and FAILURE are handled; any other status from the parser leaves
                // the screen unchanged.
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE: {
                        recycler_view_search.setVisibility(View.GONE);
                        break;
                    }
                    case ResponseParser.SUCCESS: {
                        searchModelList = ResponseParser.feturedModelList(response);
                        int size = searchModelList.size();
                        // setSearchData also sets the list visible, so after a SUCCESS the list
                        // shows even when it has no rows.
                        if (size > 0) {
                            recycler_view_search.setVisibility(View.VISIBLE);
                        }
                        // The adapter is rebuilt around the new list on every successful response.
                        setSearchData();
                        break;
                    }
                }
            }
        });
    }

    private void feturedRestaurantProduct() {
        // Loads featured restaurants, gives each a distance in km from loc, sorts them nearest
        // first and then builds the featured restaurant carousel.
        ServerManager.feturedProduct(R.string.internet_connection_error_text, this, "restaurant", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The field is replaced when the request starts, so a view-all tap before the
                // response sends an empty list.
                feturedRestaurantModelList = new ArrayList<>();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                // A transport failure shows a generic error toast; the field keeps the empty list
                // set in onStart and the carousel is not rebuilt.
                Toast.makeText(HomeActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response res = ResponseParser.parseResponse(response);
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE: {
                        // A FAILURE status shows the server's message. The empty-string prefix
                        // turns a null message into the text null rather than passing null to
                        // makeText.
                        Toast.makeText(HomeActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case ResponseParser.SUCCESS: {
                        // The parsed list replaces the field, and the loop below then writes a
                        // distance into each of its models in place.
                        feturedRestaurantModelList = ResponseParser.feturedModelList(response);

                        for (int i = 0; i < feturedRestaurantModelList.size(); i++) {
                            // Each location must be "lat,lng" with both parts numeric. A value
                            // with no comma throws ArrayIndexOutOfBoundsException on index 1, a
                            // non-numeric part throws NumberFormatException from parseDouble, and
                            // anything after a second comma is ignored.
                            String[] placeLatLng = feturedRestaurantModelList.get(i).getLocation().split(",");
                            String mLatstr = placeLatLng[0];
                            String mLongstr = placeLatLng[1];
                            Location placeLocation = new Location("");
                            placeLocation.setLatitude(Double.parseDouble(mLatstr));
                            placeLocation.setLongitude(Double.parseDouble(mLongstr));
                            // loc is always set here, because requestCurrentLocation assigns it
                            // before it starts this request. Calling this method from anywhere
                            // else before a location fix arrives would leave loc null.
                            float distanceInMeters = loc.distanceTo(placeLocation);
                            // distanceTo returns meters as a float, and dividing by 1000 gives km;
                            // for example, 2500 m becomes 2.5.
                            float distance_in_km = distanceInMeters / 1000;
                            Log.e("distance", distance_in_km + "");
                            feturedRestaurantModelList.get(i).setDistance(distance_in_km);
                        }

                        // Float.compare(o1, o2) sorts in ascending order, so the nearest place
                        // comes first. For example, places at 12.4, 0.8 and 3.1 km are shown as
                        // 0.8, 3.1, 12.4, whatever order the server sent.
                        Collections.sort(feturedRestaurantModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel o1, FeturedModel o2) {
                                return Float.compare(o1.getDistance(), o2.getDistance());
                            }
                        });

                        // The adapter is built only after the sort, so the carousel shows the
                        // sorted order.
                        setupFeturedAdapter();
                        break;
                    }
                }
            }
        });
    }

    // Requests a single location fix, then loads the featured and popular lists sorted against it.
    public void requestCurrentLocation(Context context) {
        // All four loaders start from this callback, and each writes only its own list and
        // adapter, so their order here does not matter.
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double lon = location.longitude;
                        double lat = location.latitude;
                        // A Location with an empty provider name is enough here, because only its
                        // latitude and longitude are read by distanceTo.
                        loc = new Location("");
                        loc.setLatitude(lat);
                        loc.setLongitude(lon);


                        // A second fix delivered to this callback would replace loc and run all
                        // four loads again.
                        feturedRestaurantProduct();
                        feturedStoreProduct();
                        getRestaurantList();
                        getStore();

                    }
                });
    }


    private void feturedStoreProduct() {
        // Mirrors feturedRestaurantProduct for the "store" type, with the same distance and sort
        // steps, and then builds the featured store carousel.
        ServerManager.feturedProduct(R.string.internet_connection_error_text, this, "store", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                feturedStoreModelList = new ArrayList<>();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                Toast.makeText(HomeActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response res = ResponseParser.parseResponse(response);
                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE: {
                        Toast.makeText(HomeActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case ResponseParser.SUCCESS: {
                        feturedStoreModelList = ResponseParser.feturedModelList(response);
                        for (int i = 0; i < feturedStoreModelList.size(); i++) {
                            // The same "lat,lng" format rule as in feturedRestaurantProduct
                            // applies to each store's location.
                            String[] placeLatLng = feturedStoreModelList.get(i).getLocation().split(",");
                            String mLatstr = placeLatLng[0];
                            String mLongstr = placeLatLng[1];
                            Location placeLocation = new Location("");
                            placeLocation.setLatitude(Double.parseDouble(mLatstr));
                            placeLocation.setLongitude(Double.parseDouble(mLongstr));
                            // loc is read here too, and it is set by the same callback that starts
                            // this request.
                            float distanceInMeters = loc.distanceTo(placeLocation);
                            float distance_in_km = distanceInMeters / 1000;
                            Log.e("distance", distance_in_km + "");
                            feturedStoreModelList.get(i).setDistance(distance_in_km);
                        }

                        Collections.sort(feturedStoreModelList, new Comparator<FeturedModel>() {
                            @Override
                            public int compare(FeturedModel o1, FeturedModel o2) {
                                return Float.compare(o1.getDistance(), o2.getDistance());
                            }
                        });

                        setupStoreFeturedAdapter();
                        break;
                    }
                }
            }
        });
    }

    protected void getRestaurantList() {
        // The field is replaced before the request is sent, so a popular view-all tap before the
        // response sends an empty list.
        restaurantModelArrayList = new ArrayList<>();
        // Loads restaurants for the popular carousel, gives each a distance, then sorts them by
        // rating. Both failure paths are silent: the list stays the empty one created above and no
        // adapter is built.
        ServerManager.getRestaurantList(R.string.internet_connection_error_text, this,
                "1", "", "", "", new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Response res = ResponseParser.parseResponse(response);
                        switch (res.getSuccess()) {
                            case ResponseParser.SUCCESS: {
                                restaurantModelArrayList = ResponseParser.restaurantModels(response);

                                for (int i = 0; i < restaurantModelArrayList.size(); i++) {
                                    // Same "lat,lng" parsing and km conversion as the featured
                                    // loaders; the distance is stored on each model even though
                                    // the sort below does not use it.
                                    String[] placeLatLng = restaurantModelArrayList.get(i).getLocation().split(",");
                                    String mLatstr = placeLatLng[0];
                                    String mLongstr = placeLatLng[1];
                                    Location placeLocation = new Location("");
                                    placeLocation.setLatitude(Double.parseDouble(mLatstr));
                                    placeLocation.setLongitude(Double.parseDouble(mLongstr));
                                    float distanceInMeters = loc.distanceTo(placeLocation);
                                    float distance_in_km = distanceInMeters / 1000;
                                    Log.e("distance", distance_in_km + "");
                                    restaurantModelArrayList.get(i).setDistance(distance_in_km);
                                }

                                // o2 is compared before o1, so the order is descending and the
                                // highest rating value comes first.
                                Collections.sort(restaurantModelArrayList, new Comparator<RestaurantModel>() {
                                    @Override
                                    public int compare(RestaurantModel o1, RestaurantModel o2) {
                                        return Float.compare(Float.valueOf(o2.getRatings_average().replace("", "0")), Float.valueOf(o1.getRatings_average().replace("", "0")));
                                    }
                                });


                                // Built only after the sort, so the popular carousel shows
                                // restaurants in rating order.
                                setupPopularAdapter();
                                break;
                            }
                            case ResponseParser.FAILURE: {

                                break;
                            }
                        }
                    }
                });
    }

    protected void getStore() {
        // Same steps as getRestaurantList, for stores, feeding the popular store carousel; the
        // field is reset here before the request, as there.
        storeModelArrayList = new ArrayList<>();
        ServerManager.getStore(R.string.internet_connection_error_text, this,
                "1", "", "", "", new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Response res = ResponseParser.parseResponse(response);
                        switch (res.getSuccess()) {
                            case ResponseParser.SUCCESS: {

                                storeModelArrayList = ResponseParser.storeModels(response);

                                for (int i = 0; i < storeModelArrayList.size(); i++) {
                                    String[] placeLatLng = storeModelArrayList.get(i).getLocation().split(",");
                                    String mLatstr = placeLatLng[0];
                                    String mLongstr = placeLatLng[1];
                                    Location placeLocation = new Location("");
                                    placeLocation.setLatitude(Double.parseDouble(mLatstr));
                                    placeLocation.setLongitude(Double.parseDouble(mLongstr));
                                    float distanceInMeters = loc.distanceTo(placeLocation);
                                    float distance_in_km = distanceInMeters / 1000;
                                    Log.e("distance", distance_in_km + "");
                                    storeModelArrayList.get(i).setDistance(distance_in_km);
                                }

                                // Descending by rating, as in getRestaurantList, because o2 is
                                // compared before o1.
                                Collections.sort(storeModelArrayList, new Comparator<StoreModel>() {
                                    @Override
                                    public int compare(StoreModel o1, StoreModel o2) {
                                        return Float.compare(Float.valueOf(o2.getRatings_average().replace("", "0")), Float.valueOf(o1.getRatings_average().replace("", "0")));
                                    }
                                });


                                setupPopularStoreAdapter();
                                break;
                            }
                            case ResponseParser.FAILURE: {

                                break;
                            }
                        }
                    }
                });
    }

    private void updateTagList() {
        // Fills the grid from the six-entry list, then binds it to recycler_view.
        categoryModelArrayList = categoryModelList();

        setupAdapter();

    }

    /**
     * Grid taps are routed by position: 0 to 4 open the five list screens, 5 opens MoreActivity,
     * and any other position does nothing. The layout manager gets the application context and the
     * column count from column.
     */
    public void setupAdapter() {
        mAdapter = new CategoriesAdapter(this, categoryModelArrayList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int position) {
                if (position == 0) {
                    Intent intent = new Intent(HomeActivity.this, BankListActivity.class);
                    startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(HomeActivity.this, FillingStationListActivity.class);
                    startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(HomeActivity.this, FireServiceListActivity.class);
                    startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(HomeActivity.this, RestaurantListActivity.class);
                    startActivity(intent);
                } else if (position == 4) {
                    Intent intent = new Intent(HomeActivity.this, StoreListActivity.class);
                    startActivity(intent);
                } else if (position == 5) {
                    Intent intent = new Intent(HomeActivity.this, MoreActivity.class);
                    startActivity(intent);
                }
            }
        });
        mLayoutManager = new GridLayoutManager(getApplicationContext(), column);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(mAdapter);
    }

    /**
     * Horizontal carousel for featured restaurants. A post_type of "restaurant", in any case,
     * opens RestaurantActivity and anything else opens StoreActivity; both receive the model under
     * CLASS_POPULAR.
     */
    public void setupFeturedAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        feturedAdapter = new FeturedAdapter(this, feturedRestaurantModelList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int position) {
                // The model is read from the field at tap time, not from the list object handed to
                // the adapter.
                FeturedModel featuredModel = feturedRestaurantModelList.get(position);

                if (featuredModel.getPost_type().equalsIgnoreCase("restaurant")) {
                    Intent intent = new Intent(HomeActivity.this, RestaurantActivity.class);
                    intent.putExtra("CLASS_POPULAR", featuredModel);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, StoreActivity.class);
                    intent.putExtra("CLASS_POPULAR", featuredModel);
                    startActivity(intent);
                }

            }
        });
        mRecyclerViewFetured.setLayoutManager(layoutManager);
        mRecyclerViewFetured.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewFetured.setAdapter(feturedAdapter);

    }

    /**
     * The same horizontal layout and routing as setupFeturedAdapter, over feturedStoreModelList.
     */
    public void setupStoreFeturedAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        feturedStoreAdapter = new FeturedStoreAdapter(this, feturedStoreModelList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int position) {
                FeturedModel featured = feturedStoreModelList.get(position);

                if (featured.getPost_type().equalsIgnoreCase("restaurant")) {
                    Intent intent = new Intent(HomeActivity.this, RestaurantActivity.class);
                    intent.putExtra("CLASS_POPULAR", featured);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, StoreActivity.class);
                    intent.putExtra("CLASS_POPULAR", featured);
                    startActivity(intent);
                }

            }
        });
        recycler_view_fetured_store.setLayoutManager(layoutManager);
        recycler_view_fetured_store.setItemAnimator(new DefaultItemAnimator());
        recycler_view_fetured_store.setAdapter(feturedStoreAdapter);

    }


    /**
     * Popular restaurants always open RestaurantActivity, passing the RestaurantModel under the
     * CLASS key rather than CLASS_POPULAR.
     */
    public void setupPopularAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        popularAdapter = new PopularAdapter(this, restaurantModelArrayList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int position) {
                RestaurantModel featured = restaurantModelArrayList.get(position);

                Intent intent = new Intent(HomeActivity.this, RestaurantActivity.class);
                intent.putExtra("CLASS", featured);
                startActivity(intent);
            }
        });
        recycler_view_popular.setLayoutManager(layoutManager);
        recycler_view_popular.setItemAnimator(new DefaultItemAnimator());
        recycler_view_popular.setAdapter(popularAdapter);

    }

    /**
     * Popular stores always open StoreActivity, passing the StoreModel under the CLASS key.
     */
    public void setupPopularStoreAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        popularStoreAdapter = new PopularStoreAdapter(this, storeModelArrayList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int position) {
                StoreModel popular = storeModelArrayList.get(position);
                Intent intent = new Intent(HomeActivity.this, StoreActivity.class);
                intent.putExtra("CLASS", popular);
                startActivity(intent);
            }
        });
        recycler_view_popular_store.setLayoutManager(layoutManager);
        recycler_view_popular_store.setItemAnimator(new DefaultItemAnimator());
        recycler_view_popular_store.setAdapter(popularStoreAdapter);

    }

    /**
     * Refreshes the header on each return, so a login finished on another screen shows the name
     * without restarting the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        displayUserData();
    }

    /**
     * Shows either the user's name with the logout entry, or the login link, based only on the
     * stored flag.
     */
    public void displayUserData() {
        if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
            txtName.setVisibility(View.VISIBLE);
            txtLogin.setVisibility(View.GONE);
            layLogout.setVisibility(View.VISIBLE);
            UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
            // TextUtils.isEmpty is true for both null and "", so a user with no first name is
            // shown by username; for example, first name "" and username "user42" shows "user42".
            if (TextUtils.isEmpty(userModel.getFirst_name())) {
                txtName.setText(userModel.getUsername());
            } else {
                txtName.setText(userModel.getFirst_name());
            }

        } else {
            txtName.setVisibility(View.GONE);
            txtLogin.setVisibility(View.VISIBLE);
            layLogout.setVisibility(View.GONE);

        }
    }

    /**
     * Clears the flag before calling displayUserData, so the header it draws is the logged-out
     * one.
     */
    public void logout() {
        SharedPreferencesHelper.getInstance().setBoolean("is_login", false);
        UserHelper.logout();
        displayUserData();
    }

    /**
     * Back first closes the search overlay. Only when the overlay is hidden does back try to show
     * an interstitial, and the activity finishes at once only if no ad was shown.
     */
    @Override
    public void onBackPressed() {
        if (laySearch.getVisibility() == View.VISIBLE) {
            recycler_view_search.setVisibility(View.GONE);
            laySearch.setVisibility(View.GONE);
            // setText fires the TextWatcher, so clearing the field also sends a search for the
            // empty string.
            etSearch.setText("");
        } else {
            // When an ad is shown, this method does not finish the activity itself.
            boolean isInterstitialAddShowed = showFullScreenAdd(HomeActivity.this);
            if (!isInterstitialAddShowed) {
                finish();
            }
        }
    }

}
