/*
 * Form screen for submitting a new bank entry. On create it wires the views and asks for one
 * location fix; when the fix arrives it writes "lat,long" into the location field and fetches two
 * filter lists, "names" and "bank-types", each shown in its own RecyclerView through
 * BankNameAdapter. Tapping a row toggles the FilterModel select flag and rebuilds a comma-joined
 * id string, sel_cat for names and sel_type for types. Save checks every text field and both
 * selections, then posts through ServerManager.AddBank and shows a thank-you dialog that closes
 * the screen. The menu icon opens a dialog that moves to other list screens.
 */
package com.dalleno.info.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.BankNameAdapter;
import com.dalleno.info.listener.ClickCallBack;
import com.dalleno.info.model.FilterModel;
import com.dalleno.info.model.UserModel;
import com.dalleno.info.network.Response;
import com.dalleno.info.network.ResponseParser;
import com.dalleno.info.network.ServerManager;
import com.dalleno.info.shared.SharedPreferencesHelper;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddBankActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtTitle;
    private ImageView mBtnBack;
    /**
     * mRecyclerView lists the "names" filter; recycler_view_type lists the "bank-types" filter.
     */
    private RecyclerView mRecyclerView, recycler_view_type;
    private BankNameAdapter adapter, typeAdapter;
    private LinearLayoutManager mLayoutManager, mTagLayoutManager;
    private ProgressBar mProgressbar;
    private TextView txt_save;
    /**
     * Replaced with a fresh list before each "names" fetch and filled by addAll on success, so the
     * adapter built in setData holds this same list object.
     */
    private List<FilterModel> filterNameModels = new ArrayList<>();
    /**
     * Replaced outright by the parsed list on a successful "bank-types" fetch.
     */
    private List<FilterModel> filterModels = new ArrayList<>();
    private ImageView imgMenu;
    /**
     * Null until the location callback in requestCurrentLocation runs.
     */
    public Location loc;
    private EditText mEtName, mEtNumber, mEtAddress;
    private EditText mEtlocation;
    /**
     * Set to the id of the type row most recently switched on; switching a row off leaves it
     * unchanged.
     */
    String bankName = "";
    List<String> bankNameList = new ArrayList<>();
    List<String> bankTypeList = new ArrayList<>();
    /**
     * Comma-joined ids of the selected rows, e.g. "4,12"; an empty string means nothing is
     * selected, which blocks saving in onClick.
     */
    String sel_cat = "", sel_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);

        // BaseActivity hides this banner with GONE when there is no connection.
        AdView mAdView = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(mAdView);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        imgMenu = (ImageView) findViewById(R.id.imgMenu);

        // The back arrow just closes this screen without saving.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view_type = (RecyclerView) findViewById(R.id.recycler_view_type);
        mProgressbar = (ProgressBar) findViewById(R.id.mProgressbar);
        txt_save = (TextView) findViewById(R.id.txt_save);
        mEtlocation = (EditText) findViewById(R.id.mEtlocation);
        mEtName = (EditText) findViewById(R.id.mEtName);
        mEtNumber = (EditText) findViewById(R.id.mEtNumber);
        mEtAddress = (EditText) findViewById(R.id.mEtAddress);

        // Each RecyclerView gets its own LinearLayoutManager because one layout manager cannot be
        // attached to two RecyclerViews.
        mLayoutManager = new LinearLayoutManager(this);
        mTagLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        recycler_view_type.setLayoutManager(mTagLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recycler_view_type.setItemAnimator(new DefaultItemAnimator());

        // Both views route to this activity's onClick, which tells them apart by comparing view
        // references.
        txt_save.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        // the bank lists are loaded once the current location is known
        requestCurrentLocation(AddBankActivity.this);
    }

    /**
     * Shows the progress bar, resets the name list and requests the "names" filter; on success the
     * parsed models are appended and setData rebuilds the names adapter.
     */
    protected void getBankTypeList() {
        mProgressbar.setVisibility(View.VISIBLE);
        filterNameModels = new ArrayList<>();
        ServerManager.getFilters(R.string.internet_connection_error_text, this, "names", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }

            /**
             * Override method to get success response and statuscode
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response resp = ResponseParser.parseResponse(response);
                // Only FAILURE and SUCCESS are handled; any other value does nothing, and the
                // progress bar is hidden in every case after the switch.
                switch (resp.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(AddBankActivity.this, "" + resp.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        List<FilterModel> model = ResponseParser.filterModelList(response);
                        filterNameModels.addAll(model);
                        setData();
                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }

            /**
             * Override method to get failure response and statuscode
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                // On a network failure only the progress bar is hidden, so the names list stays
                // empty and no bank can be selected.
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the progress bar, resets the type list and requests the "bank-types" filter; on
     * success setTypeData builds the types adapter over the parsed list.
     */
    protected void getTagList() {
        mProgressbar.setVisibility(View.VISIBLE);
        filterModels = new ArrayList<>();
        ServerManager.getFilters(R.string.internet_connection_error_text, this, "bank-types", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }

            /**
             * Override method to get success response and statuscode
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response resp = ResponseParser.parseResponse(response);
                switch (resp.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(AddBankActivity.this, "" + resp.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        // The list object is replaced here, so setTypeData has to build its
                        // adapter after this line to hold the new instance.
                        filterModels = ResponseParser.filterModelList(response);
                        setTypeData();
                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }

            /**
             * Override method to get failure response and statuscode
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                // On a network failure the types list stays empty, so sel_type cannot be filled
                // and saving stays blocked.
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter over filterNameModels each time; its click callback flips the tapped
     * row's select flag between 0 and 1, rescans every row in list order to collect the selected
     * ids, and joins them into sel_cat.
     */
    public void setData() {
        adapter = new BankNameAdapter(AddBankActivity.this, filterNameModels, new ClickCallBack() {
            @Override
            public void clickPosition(int position) {

                // The model is the object held in the list, so changing its flag already changes
                // the list entry; the set call stores the same reference back.
                FilterModel model = filterNameModels.get(position);
                bankNameList = new ArrayList<>();
                if (model.getIsSelect() == 1) {
                    model.setIsSelect(0);
                } else {
                    model.setIsSelect(1);
                }
                filterNameModels.set(position, model);
                // Example: rows with ids 4, 9 and 12 where rows 4 and 12 are selected give
                // bankNameList ["4","12"] and sel_cat "4,12"; deselecting both gives "".
                for (int i = 0; i < filterNameModels.size(); i++) {
                    if (filterNameModels.get(i).getIsSelect() == 1) {
                        bankNameList.add("" + filterNameModels.get(i).getId());
                    }
                }
                sel_cat = "";
                // With a single selected id the result has no comma, e.g. "9".
                if (bankNameList.size() != 0) {
                    if (bankNameList.size() > 1) {
                        for (int i = 0; i < bankNameList.size(); i++) {
                            if (i == 0) {
                                sel_cat = bankNameList.get(i);
                            } else {
                                sel_cat = sel_cat + "," + bankNameList.get(i);
                            }
                        }
                    } else {
                        sel_cat = bankNameList.get(0);
                    }
                }

                // Only the tapped row is redrawn, since only its flag changed.
                adapter.notifyItemChanged(position);
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Refreshes every row of the new adapter after it is attached.
        adapter.notifyItemRangeChanged(0, filterNameModels.size());
    }

    /**
     * Same toggle-and-join steps as setData, applied to filterModels and producing sel_type;
     * switching a row on also stores its id in bankName.
     */
    public void setTypeData() {
        typeAdapter = new BankNameAdapter(AddBankActivity.this, filterModels, new ClickCallBack() {
            @Override
            public void clickPosition(int position) {

                FilterModel model = filterModels.get(position);
                bankTypeList = new ArrayList<>();

                if (model.getIsSelect() == 1) {
                    model.setIsSelect(0);
                } else {
                    model.setIsSelect(1);
                    bankName = "" + model.getId();
                }
                filterModels.set(position, model);
                // Redrawing before the rescan is harmless because the rescan reads only the select
                // flags.
                typeAdapter.notifyItemChanged(position);
                for (int i = 0; i < filterModels.size(); i++) {
                    if (filterModels.get(i).getIsSelect() == 1) {
                        bankTypeList.add("" + filterModels.get(i).getId());
                    }
                }
                // Example: selected type ids 2 and 5 give sel_type "2,5"; none selected gives "".
                sel_type = "";
                if (bankTypeList.size() != 0) {
                    if (bankTypeList.size() > 1) {
                        for (int i = 0; i < bankTypeList.size(); i++) {
                            if (i == 0) {
                                sel_type = bankTypeList.get(i);
                            } else {
                                sel_type = sel_type + "," + bankTypeList.get(i);
                            }
                        }
                    } else {
                        sel_type = bankTypeList.get(0);
                    }
                }

            }
        });

        recycler_view_type.setAdapter(typeAdapter);
        typeAdapter.notifyItemRangeChanged(0, filterModels.size());
    }

    /**
     * Save runs the checks in a fixed order and stops at the first failure with a toast; the
     * checks compare against "" exactly, so a field holding only spaces passes.
     */
    @Override
    public void onClick(View v) {
        if (v == txt_save) {
            if (mEtName.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(AddBankActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
            } else if (mEtNumber.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(AddBankActivity.this, "please enter number", Toast.LENGTH_SHORT).show();
            } else if (mEtlocation.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(AddBankActivity.this, "Please enter location", Toast.LENGTH_SHORT).show();
            } else if (mEtAddress.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(AddBankActivity.this, "Please enter address", Toast.LENGTH_SHORT).show();
            } else if (sel_cat.equalsIgnoreCase("")) {
                Toast.makeText(AddBankActivity.this, "Please select Bank", Toast.LENGTH_SHORT).show();
            } else if (sel_type.equalsIgnoreCase("")) {
                Toast.makeText(AddBankActivity.this, "Please select Type", Toast.LENGTH_SHORT).show();
            } else {
                // Save is disabled before the request so repeated taps cannot send duplicates;
                // each callback of AddBank turns it back on.
                txt_save.setEnabled(false);
                AddBank();
            }
        } else if (v == imgMenu) {
            openMenuDialog();
        }
    }


    /**
     * Reads the saved user from SharedPreferencesHelper and posts user id, name, location,
     * address, number, sel_cat and sel_type in that order; on success it opens the thank-you
     * dialog.
     */
    protected void AddBank() {
        mProgressbar.setVisibility(View.VISIBLE);
        // This local variable shadows the inherited userModel field, which is not read here.
        UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();

        ServerManager.AddBank(R.string.internet_connection_error_text, this, "" + userModel.getUser_id(), mEtName.getText().toString(), mEtlocation.getText().toString(), mEtAddress.getText().toString(), mEtNumber.getText().toString(), sel_cat, sel_type, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }

            /**
             * Override method to get success response and statuscode
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response resp = ResponseParser.parseResponse(response);
                switch (resp.getSuccess()) {
                    case ResponseParser.FAILURE:
                        // A server-side rejection shows its message and lets the user edit and
                        // save again.
                        Toast.makeText(AddBankActivity.this, "" + resp.getMessage(), Toast.LENGTH_SHORT).show();
                        txt_save.setEnabled(true);
                        break;
                    case ResponseParser.SUCCESS:
                        Toast.makeText(AddBankActivity.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                        // The dialog's buttons finish this activity, so a successful save ends the
                        // screen.
                        openDialog();
                        txt_save.setEnabled(true);
                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }

            /**
             * Override method to get failure response and statuscode
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                mProgressbar.setVisibility(View.GONE);
                // A network failure gives no message here, only re-enables save and hides
                // progress.
                txt_save.setEnabled(true);
            }
        });
    }

    /**
     * Builds the navigation dialog; each of the five list entries dismisses it, starts its list
     * screen and finishes this one so the form is not left on the back stack, while the dashboard
     * entry and the close button only dismiss it.
     */
    public void openMenuDialog() {
        final Dialog dialog = new Dialog(AddBankActivity.this, R.style.CustomDialog);
        // Not cancelable, so the back key and taps outside do not dismiss it; one of its own
        // buttons must be used.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_menu);
        final ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        final LinearLayout layout_bank = (LinearLayout) dialog.findViewById(R.id.idBank);
        final LinearLayout idStation = (LinearLayout) dialog.findViewById(R.id.idStation);
        final LinearLayout idFire = (LinearLayout) dialog.findViewById(R.id.idFire);
        final LinearLayout idRest = (LinearLayout) dialog.findViewById(R.id.idRest);
        final LinearLayout idStore = (LinearLayout) dialog.findViewById(R.id.idStore);
        final LinearLayout idDash = (LinearLayout) dialog.findViewById(R.id.idDashboard);


        layout_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddBankActivity.this, BankListActivity.class);
                startActivity(intent);
                finish();

            }
        });
        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddBankActivity.this, FillingStationListActivity.class);
                startActivity(intent);
                finish();

            }
        });
        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddBankActivity.this, FireServiceListActivity.class);
                startActivity(intent);
                finish();

            }
        });

        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddBankActivity.this, RestaurantListActivity.class);
                startActivity(intent);
                finish();

            }
        });

        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddBankActivity.this, StoreListActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // The dashboard entry only closes the dialog and stays on this form.
        idDash.setOnClickListener(new View.OnClickListener() {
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
     * Shows the success message; both of its buttons dismiss the dialog and finish the activity.
     */
    public void openDialog() {
        final Dialog dialog = new Dialog(AddBankActivity.this, R.style.CustomDialog);
        // Not cancelable, so the user leaves only through a button, which always finishes the
        // screen.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_success);
        final ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        final TextView txtInfo = (TextView) dialog.findViewById(R.id.txtInfo);
        // This local txt_save is the dialog's button and shadows the form's save field within this
        // method.
        final TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);

        txtInfo.setText("Thank you for adding Bank. Your post will be visible within 24 hours.");
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Asks SingleShotLocationProvider for one fix; the callback fills the location field and only
     * then starts both list fetches, so if no fix ever arrives the lists are never loaded.
     */
    public void requestCurrentLocation(final Context context) {

        SingleShotLocationProvider.requestSingleUpdate(context, new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                Log.d("Location", "my location is " + location.toString());
                double longitude = location.longitude;
                double latitude = location.latitude;
                // The Location object serves here only as a holder for the two coordinates.
                loc = new Location("");
                loc.setLatitude(latitude);
                loc.setLongitude(longitude);
                // Overwrites whatever the user typed, e.g. latitude 12.5 and longitude -7.25
                // become "12.5,-7.25".
                mEtlocation.setText(loc.getLatitude() + "," + loc.getLongitude());
                // Both fetches run at once and share mProgressbar, so the first response to finish
                // hides it.
                getBankTypeList();
                getTagList();
            }
        });
    }
}
