/*
 * Runs the form where the saved user submits a new restaurant: text fields, three spinners that
 * yield server codes, a multi-select type list loaded from the server, a parking yes/no toggle and
 * three picture slots (one main picture, a list sent as "menu" and a list sent as "more").
 * Start-up fills the spinners and asks for one location fix; that fix fills the location field and
 * only then loads the type list. Pictures return from gallery or camera through onActivityResult,
 * which routes by request code into setImages, setImagesNew or setImagesExtra; a camera capture
 * depends on a create*File method having stored its target path in a field before the camera
 * starts. Save validates the fields, joins the menu entries and posts the record with AddResto,
 * and the returned id drives an ordered chain: main picture, then extra pictures, then menu
 * pictures, then a success dialog that closes the form.
 */
package com.dalleno.info.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.BankNameAdapter;
import com.dalleno.info.adapter.DayAdapter;
import com.dalleno.info.adapter.ImageAdapter;
import com.dalleno.info.custom.UtilFunctions;
import com.dalleno.info.listener.ClickCallBack;
import com.dalleno.info.model.DayModel;
import com.dalleno.info.model.FilterModel;
import com.dalleno.info.model.UserModel;
import com.dalleno.info.network.Response;
import com.dalleno.info.network.ResponseParser;
import com.dalleno.info.network.ServerManager;
import com.dalleno.info.shared.AppUtility;
import com.dalleno.info.shared.SharedPreferencesHelper;
import com.dalleno.info.support.FileUtils;
import com.dalleno.info.support.SingleShotLocationProvider;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the form's buttons; onClick tells them apart by comparing the clicked
 * view with each field.
 */
public class AddRestaurantActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The add-picture buttons map to slots: imgAddImage to the main picture, imgAddNewImage and
     * imgAddMore to the menu list, imgAddExtra to the extra list.
     */
    private ImageView mBtnBack,imgMenu,imgPlus,imgAddMore,imgNo,imgYes,mImgAddImage,imgAddNewImage,
            profile_image,imgAddExtra;
    private TextView mTxtTitle,txt_save;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView,recycler_view_img,recycler_view_extra;
    private ProgressBar mProgressbar;
    private BankNameAdapter adapter;
    /**
     * Types loaded from the server for the multi-select list; the click callback in setData flips
     * each item's isSelect flag in place (1 selected, 0 not).
     */
    private List<FilterModel> filterNameModels = new ArrayList<>();
    private EditText mEtlocation,mEtMenu,mEtName,mEtDesc,mEtOpenHour,mEtEmail,mEtNumber,mEtCloseHour,
            mEtAddress,mEtSocial,mEtWebsite;
    private LinearLayout layNoPark,layYesPark;
    /**
     * Rebuilt on each valid Save from the main menu field plus the non-empty extra rows, then
     * joined into select_menu.
     */
    List<String> MenuList = new ArrayList<>();
    /**
     * Paths of menu pictures as picked, in pick order; uploadMultiImage sends each with the type
     * "menu" once the record exists.
     */
    List<String> ImgList = new ArrayList<>();
    /**
     * Paths of extra pictures as picked; uploadExtraImage sends each with the type "more", before
     * any menu picture.
     */
    List<String> ImgExtraList = new ArrayList<>();
    private ImageAdapter imageAdapter,imageExtraAdapter;
    private LinearLayout container,containerImage;
    private Spinner spinner,spinnerOpenHour,spinnerCloseHour;
    /**
     * These hold server codes, not list positions: dayId takes the DayModel id of the chosen day,
     * openHour and closeHour the id of AM (1) or PM (2). dayId starts as "1", the code of "7 days
     * open"; openHour and closeHour start at the ids of the first entries in their lists.
     */
    String dayId="1",openHour="1",closeHour="2";
    List<String> bankNameList = new ArrayList<>();
    List<DayModel> dayArrayList = new ArrayList<>();
    List<DayModel> openArrayList = new ArrayList<>();
    List<DayModel> closeArrayList = new ArrayList<>();
    /**
     * Comma-joined ids of the selected types and comma-joined menu entries; an empty sel_cat
     * blocks Save.
     */
    String sel_cat="",select_menu="";
    /**
     * Set from the first location fix; only its text form, written into mEtlocation, is sent with
     * the record.
     */
    public Location loc;
    /**
     * Parking flag sent as is: "1" for yes, "2" for no, as set by the two parking rows in onClick;
     * it starts as yes.
     */
    String isParking ="1";
    /**
     * Path of the main picture as picked, not its compressed copy; an empty value blocks Save, and
     * uploadImage sends this file.
     */
    String imgPathStore = "";
    /**
     * Remembers which button began a permission request, so onRequestPermissionsResult opens the
     * matching chooser: false for the main picture, true for the menu pictures.
     */
    boolean selectMore = false;
    /**
     * Counters for the extra-picture batch: the total is fixed when the batch starts, and the
     * uploaded count grows with each success response.
     */
    int totalImages = 0;
    int uploadedImages = 0;
    /**
     * Same pair for the menu-picture batch, kept apart so the two stages never share counts.
     */
    int totalImage=0,uploadedImage =0;

    /**
     * The Output paths are set by the create*File methods before the camera runs and are read back
     * in onActivityResult; the Path values hold the last chosen picture and are then moved to its
     * compressed copy.
     */
    protected String selectedImagePath,selectedOutputPath,selectedImagePathExtra,selectedOutputPathExtra,
            selectedImagePathNew,selectedOutputPathNew;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_restaurant);

        // loadBannerAds is not defined here, so it comes from the base class.
        AdView bannerAdView = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(bannerAdView);

        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        // Back closes the form without saving, and everything typed or picked is lost with the
        // activity.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        imgPlus = (ImageView) findViewById(R.id.imgPlus);
        imgAddMore = (ImageView) findViewById(R.id.imgAddMore);
        imgAddExtra = (ImageView) findViewById(R.id.imgAddExtra);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view_img = (RecyclerView)findViewById(R.id.recycler_view_img);
        recycler_view_extra = (RecyclerView)findViewById(R.id.recycler_view_extra);
        mProgressbar = (ProgressBar) findViewById(R.id.mProgressbar);
        txt_save = (TextView)findViewById(R.id.txt_save);
        mEtlocation = (EditText)findViewById(R.id.mEtlocation);
        mEtMenu = (EditText)findViewById(R.id.mEtMenu);
        mEtName = (EditText)findViewById(R.id.mEtName);
        mEtDesc = (EditText)findViewById(R.id.mEtDesc);
        mEtOpenHour = (EditText)findViewById(R.id.mEtOpenHour);
        mEtEmail = (EditText)findViewById(R.id.mEtEmail);
        mEtNumber = (EditText)findViewById(R.id.mEtNumber);
        mEtCloseHour = (EditText)findViewById(R.id.mEtCloseHour);
        mEtAddress = (EditText)findViewById(R.id.mEtAddress);
        mEtSocial = (EditText)findViewById(R.id.mEtSocial);
        mEtWebsite = (EditText)findViewById(R.id.mEtWebsite);
        layNoPark = (LinearLayout)findViewById(R.id.layNoPark);
        layYesPark = (LinearLayout)findViewById(R.id.layYesPark);
        imgNo = (ImageView)findViewById(R.id.imgNo);
        imgYes = (ImageView)findViewById(R.id.imgYes);
        mImgAddImage = (ImageView)findViewById(R.id.imgAddImage);
        imgAddNewImage = (ImageView)findViewById(R.id.imgAddNewImage);
        profile_image = (ImageView)findViewById(R.id.profile_image);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinnerOpenHour = (Spinner) findViewById(R.id.spinnerOpenHour);
        spinnerCloseHour = (Spinner) findViewById(R.id.spinnerCloseHour);
        container = (LinearLayout) findViewById(R.id.container);
        containerImage = (LinearLayout) findViewById(R.id.containerImage);
        // The type list scrolls vertically with default item animations.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both picture rows are horizontal with reverseLayout set, so position 0 sits at the far
        // end of the row and later picks extend back toward the start.
        recycler_view_img.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        recycler_view_img.setItemAnimator(new DefaultItemAnimator());

        recycler_view_extra.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        recycler_view_extra.setItemAnimator(new DefaultItemAnimator());

        // All of these views route to onClick below; the back button keeps its own listener.
        txt_save.setOnClickListener(this);
        layYesPark.setOnClickListener(this);
        layNoPark.setOnClickListener(this);
        mImgAddImage.setOnClickListener(this);
        imgAddNewImage.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        imgAddMore.setOnClickListener(this);
        imgAddExtra.setOnClickListener(this);
        imgMenu.setOnClickListener(this);

        // Reads the code from dayArrayList at the spinner position, so the list must stay in the
        // same order the adapter shows. Example: position 6 is Fri and gives dayId "2".
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                dayId = "" + dayArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // Position 0 is AM and gives openHour "1"; position 1 is PM and gives "2".
        spinnerOpenHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                openHour = "" + openArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // The close list is ordered PM then AM, so position 0 gives closeHour "2" and position 1
        // gives "1".
        spinnerCloseHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                closeHour = "" + closeArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
        // The lists are in place before any selection callback reads them; the location request
        // comes last and later starts the type list load.
        catTagList();
        catOpenHour();
        catCloseHour();
        requestCurrentLocation(this);

    }

    /**
     * Replaces dayArrayList with a fresh list, so the spinner callback reads exactly the list this
     * adapter shows.
     */
    private void catTagList() {
        dayArrayList = modelList();
        final DayAdapter dayAdapter = new DayAdapter(this, dayArrayList);
        spinner.setAdapter(dayAdapter);
    }

    private void catOpenHour() {
        openArrayList = openModelList();
        final DayAdapter dayAdapter = new DayAdapter(this, openArrayList);
        spinnerOpenHour.setAdapter(dayAdapter);
    }

    private void catCloseHour() {
        closeArrayList = closeModelList();
        final DayAdapter dayAdapter = new DayAdapter(this, closeArrayList);
        spinnerCloseHour.setAdapter(dayAdapter);
    }

    /**
     * Day options with their server codes; the ids do not follow list order (Sat is 3, Fri is 2,
     * and 1 means open every day).
     */
    public static List<DayModel> modelList(){
        List<DayModel> options = new ArrayList<>();
        options.add(new DayModel(3,"Sat"));
        options.add(new DayModel(4,"Sun"));
        options.add(new DayModel(5,"Mon"));
        options.add(new DayModel(6,"Tue"));
        options.add(new DayModel(7,"Wed"));
        options.add(new DayModel(8,"Thu"));
        options.add(new DayModel(2,"Fri"));
        options.add(new DayModel(1,"7 days open"));
        return options;
    }

    /**
     * Meridiem choices for the opening time: AM has code 1, PM has code 2.
     */
    public static List<DayModel> openModelList(){
        List<DayModel> options = new ArrayList<>();
        options.add(new DayModel(1,"AM"));
        options.add(new DayModel(2,"PM"));
        return options;
    }

    /**
     * Same codes as the open list but PM first, so the close spinner starts on PM.
     */
    public static List<DayModel> closeModelList(){
        List<DayModel> options = new ArrayList<>();
        options.add(new DayModel(2,"PM"));
        options.add(new DayModel(1,"AM"));
        return options;
    }

    /**
     * Requests the "restaurant-type" filters and shows them as a selectable list; the list is
     * replaced first, so a repeated call neither adds items twice nor keeps earlier selections.
     */
    protected void getBankTypeList(){
        mProgressbar.setVisibility(View.VISIBLE);
        filterNameModels = new ArrayList<>();

        ServerManager.getFilters(R.string.internet_connection_error_text, this,"restaurant-type",new JsonHttpResponseHandler() {
            // use the jsonHttpResponseHandler to deal with json data
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                // A network failure only hides the progress bar; the type list stays empty and
                // Save keeps stopping at "Please select type".
                super.onFailure(statusCode, headers, responseString, e);
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                // Only SUCCESS fills the list and builds the adapter; FAILURE shows the server
                // message. The progress bar is hidden after either case.
                Response generalResponse = ResponseParser.parseResponse(response);
                switch (generalResponse.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        List<FilterModel> filterModelList = ResponseParser.filterModelList(response);
                        // setData runs only here, so the type list and its click handling exist
                        // only after a successful load.
                        filterNameModels.addAll(filterModelList);
                        setData();
                        break;
                    case ResponseParser.FAILURE:
                        Toast.makeText(AddRestaurantActivity.this, ""+generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter over filterNameModels whose click callback toggles one item and then
     * rebuilds sel_cat from every selected item.
     */
    public void setData(){
        adapter = new BankNameAdapter(this, filterNameModels, new ClickCallBack() {
            @Override
            public void clickPosition(int p) {
                FilterModel filterModel = filterNameModels.get(p);
                // Rebuilt from scratch on each click, so it mirrors the current isSelect flags
                // rather than the click history.
                bankNameList= new ArrayList<>();
                if (filterModel.getIsSelect() == 1){
                    filterModel.setIsSelect(0);
                }else {
                    filterModel.setIsSelect(1);
                }
                filterNameModels.set(p, filterModel);

                // Scanning the whole list puts the ids in list order, not click order.
                for (int o =0 ; o<filterNameModels.size(); o++){
                    if (filterNameModels.get(o).getIsSelect() == 1){
                        bankNameList.add(""+ filterNameModels.get(o).getId());
                    }
                }

                // Example: with items of ids 4, 9 and 12, where 4 and 12 are selected,
                // bankNameList is ["4","12"] and sel_cat becomes "4,12"; a single selected id
                // gives just that id, and none gives an empty string.
                sel_cat="";
                if (bankNameList.size() != 0){
                    if (bankNameList.size() > 1){
                        for (int i=0; i < bankNameList.size(); i++){
                            if (i == 0){
                                sel_cat = bankNameList.get(i);
                            }else {
                                sel_cat = sel_cat + "," + bankNameList.get(i);
                            }
                        }
                    }else {
                        sel_cat = bankNameList.get(0);
                    }
                }
                // Only the clicked row is redrawn with its new selection state.
                adapter.notifyItemChanged(p);
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyItemRangeChanged(0,filterNameModels.size());
    }

    /**
     * Handles every registered view through a chain of reference checks; only the first matching
     * branch runs.
     */
    @Override
    public void onClick(View v) {
        // Adds one more menu row from field_menu; its delete button removes that row from whatever
        // parent holds it, so rows can be removed in any order.
        if (v == imgPlus){
            final View addView = ((LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.field_menu, null);
            ImageView button = (ImageView)addView.findViewById(R.id.delete_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayout)addView.getParent()).removeView(addView);
                }
            });
            // Save later reads the mEtControlerNumber field of every child of container, in the
            // order the rows appear.
            container.addView(addView);
        }else if (v == imgMenu){
            openMenuDialog();
        }else if (v == imgAddMore){
            // imgAddMore opens the menu-picture chooser directly, without the permission request
            // made for imgAddNewImage; the camera option inside the chooser still asks.
            openNewDialog();
        }
        else if (v == imgAddExtra){
            openExtraDialog();
        }
        else if (v == layNoPark){
            // Parking no is sent as "2", and the radio images are swapped to show the choice.
            isParking ="2";
            imgNo.setImageResource(R.drawable.ic_radio_fill);
            imgYes.setImageResource(R.drawable.ic_radio);
        }else if (v == layYesPark){
            isParking ="1";
            imgNo.setImageResource(R.drawable.ic_radio);
            imgYes.setImageResource(R.drawable.ic_radio_fill);
        }else if (v == mImgAddImage){
            // The chooser opens only if AppUtility reports that the camera and storage permissions
            // are held. Otherwise the permission result handler below opens it; selectMore tells
            // it whether the main or the menu-image button asked.
            selectMore = false;
            if (AppUtility.requestCameraStoragePermission(this)) {
                openDialog();
            }
        }else if (v == imgAddNewImage){
            selectMore = true;
            if (AppUtility.requestCameraStoragePermission(this)) {
                openNewDialog();
            }
        }else if (v == txt_save){
            // Fields are checked in this order and only the first empty one is reported. The test
            // is for an empty string, so spaces pass; description, email, social and website are
            // optional.
            if (mEtName.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"Please enter name",Toast.LENGTH_SHORT).show();
            }else if (mEtNumber.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"please enter number",Toast.LENGTH_SHORT).show();
            }else if (mEtlocation.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"Please enter location",Toast.LENGTH_SHORT).show();
            }else if (mEtAddress.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"Please enter address",Toast.LENGTH_SHORT).show();
            }else if (mEtOpenHour.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"Please enter open time",Toast.LENGTH_SHORT).show();
            }else if (mEtCloseHour.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"Please enter close time",Toast.LENGTH_SHORT).show();
            }else if (sel_cat.equalsIgnoreCase("")){
                Toast.makeText(this,"Please select type",Toast.LENGTH_SHORT).show();
            }else if (imgPathStore.equalsIgnoreCase("")){
                Toast.makeText(this,"Please select image",Toast.LENGTH_SHORT).show();
            }else {
                // Save stays disabled while requests run. It is re-enabled when the send or an
                // image upload is refused or fails, and where the upload chain reaches
                // openDialogDone.
                txt_save.setEnabled(false);

                // The main menu field is always added, even when empty. Extra rows are added only
                // when non-empty. The list starts empty, so a retried save does not repeat entries.
                MenuList.clear();
                MenuList.add(mEtMenu.getText().toString());
                // Each row added with imgPlus contributes its text if non-empty, in the order the
                // rows sit in container.
                int childCount = container.getChildCount();
                for (int i=0; i < childCount; i++){
                    View view = container.getChildAt(i);
                    EditText editText = (EditText)view.findViewById(R.id.mEtControlerNumber);
                    if (!TextUtils.isEmpty(editText.getText().toString())){
                        MenuList.add(editText.getText().toString());
                    }
                }

                // Join example: menu field "Soup" and rows "Rice" and "" give MenuList
                // ["Soup","Rice"] and select_menu "Soup,Rice". An empty menu field with one row
                // "Tea" gives ",Tea", since the main field is always the first entry.
                select_menu="";
                if (MenuList.size() != 0){
                    if (MenuList.size() > 1){
                        for (int i=0; i < MenuList.size(); i++){
                            if (i == 0){
                                select_menu = MenuList.get(i);
                            }else {
                                select_menu = select_menu + "," + MenuList.get(i);
                            }
                        }
                    }else {
                        select_menu = MenuList.get(0);
                    }
                }

                // The record is created first; pictures are sent only after the server returns its
                // id.
                AddResto();
            }

        }
    }

    /**
     * Navigation menu: each of the five destination items dismisses the dialog, opens its list
     * screen and finishes this form, so the form is not kept behind it; the dashboard item and the
     * close button only dismiss.
     */
    public void openMenuDialog(){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        // Not cancelable, so the back key and outside taps leave it open; the close button is the
        // way out without choosing.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_menu);

        final ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);

        final LinearLayout idBank = (LinearLayout)dialog.findViewById(R.id.idBank);
        final LinearLayout idStation = (LinearLayout)dialog.findViewById(R.id.idStation);
        final LinearLayout idFire = (LinearLayout)dialog.findViewById(R.id.idFire);
        final LinearLayout idRest = (LinearLayout)dialog.findViewById(R.id.idRest);
        final LinearLayout idStore = (LinearLayout)dialog.findViewById(R.id.idStore);
        final LinearLayout idDashboard = (LinearLayout)dialog.findViewById(R.id.idDashboard);

        idBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddRestaurantActivity.this,BankListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddRestaurantActivity.this,FillingStationListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddRestaurantActivity.this,FireServiceListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddRestaurantActivity.this,RestaurantListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddRestaurantActivity.this,StoreListActivity.class);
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

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Chooser for the main picture. Gallery opens without a permission check here; camera first
     * asks AppUtility and keeps the dialog open while the permissions are not yet reported as
     * held.
     */
    public void openDialog(){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.image_pop_up_dialog);

        final ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        final LinearLayout gallery_layout = (LinearLayout)dialog.findViewById(R.id.gallery_layout);
        final LinearLayout camera_layout = (LinearLayout)dialog.findViewById(R.id.camera_layout);

        gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtility.openGallery(AddRestaurantActivity.this);
                dialog.dismiss();
            }
        });
        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtility.requestCameraStoragePermission(AddRestaurantActivity.this)) {
                    dialog.dismiss();
                    openCamera(AddRestaurantActivity.this);
                }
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
     * Same chooser for the menu-picture list: gallery through openNewGallery, camera through
     * openNewCamera, whose capture returns with request code 123.
     */
    public void openNewDialog(){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.image_pop_up_dialog);

        final ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        final LinearLayout gallery_layout = (LinearLayout)dialog.findViewById(R.id.gallery_layout);
        final LinearLayout camera_layout = (LinearLayout)dialog.findViewById(R.id.camera_layout);

        gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtility.openNewGallery(AddRestaurantActivity.this);
                dialog.dismiss();
            }
        });
        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtility.requestCameraStoragePermission(AddRestaurantActivity.this)) {
                    dialog.dismiss();
                    openNewCamera(AddRestaurantActivity.this);
                }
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
     * Same chooser for the extra-picture list: gallery through openExtraGallery, camera through
     * openExtraCamera, whose capture returns with request code 321.
     */
    public void openExtraDialog(){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.image_pop_up_dialog);

        final ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        final LinearLayout gallery_layout = (LinearLayout)dialog.findViewById(R.id.gallery_layout);
        final LinearLayout camera_layout = (LinearLayout)dialog.findViewById(R.id.camera_layout);

        gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtility.openExtraGallery(AddRestaurantActivity.this);
                dialog.dismiss();
            }
        });
        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtility.requestCameraStoragePermission(AddRestaurantActivity.this)) {
                    dialog.dismiss();
                    openExtraCamera(AddRestaurantActivity.this);
                }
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
     * Starts the main-picture camera only if write access to external storage is granted, since
     * the capture file is created there; otherwise AppUtility.showMenu is called with 1 and no
     * capture starts.
     */
    public void openCamera(Activity activity) {
        if(PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            callOpenCameraIntent();

        } else {
            AppUtility.showMenu(1, activity);
        }
    }

    public void openNewCamera(Activity activity) {
        if(PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callOpenNewCameraIntent();

        } else {
            AppUtility.showMenu(1, activity);
        }
    }

    public void openExtraCamera(Activity activity) {
        if(PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callOpenExtraCameraIntent();

        } else {
            AppUtility.showMenu(1, activity);
        }
    }

    /**
     * Creates a fresh file named with System.nanoTime, so each capture gets its own file, and
     * passes its FileProvider URI as the camera output. Request code 0 routes the result to case 0
     * in onActivityResult, which reads the path createImageFile stored.
     */
    public void callOpenCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        try {
            photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.dalleno.info",createImageFile("attrPickedFile" + System.nanoTime()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app handles the capture intent, nothing starts and no message is shown; the empty
        // file created above stays on storage.
        if (pictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(pictureIntent, 0);
        }
    }

    /**
     * Menu-picture variant: the file path goes to selectedOutputPathNew and the result returns
     * with request code 123.
     */
    public void callOpenNewCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        try {
            photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.dalleno.info",createImageFileNew("attrPickedFile" + System.nanoTime()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (pictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(pictureIntent, 123);
        }
    }

    /**
     * Extra-picture variant: the file path goes to selectedOutputPathExtra and the result returns
     * with request code 321.
     */
    public void callOpenExtraCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        try {
            photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.dalleno.info",createImageExtraFileNew("attrPickedFile" + System.nanoTime()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (pictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(pictureIntent, 321);
        }
    }

    /**
     * Creates the empty target file and records its path in selectedOutputPathNew. An IOException
     * inside is printed and swallowed; the File object is still returned, and the path field keeps
     * its earlier value.
     */
    private File createImageFileNew(String fileName) throws IOException {

        // All three create methods write into this same directory. Each capture is given its own
        // file name, so it keeps its picture until the upload; the compressed copies share one.
        File storageDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ebdaadt.qckly/Qckly/");
        if (!storageDir.exists()) {
            // mkdirs also creates any missing parent folders.
            storageDir.mkdirs();
        }

        File image = null;
        try{
            image = new File(storageDir, fileName + ".jpg");
            // An old file of the same name is deleted and recreated so the camera writes into an
            // empty file.
            if (image.exists()) {
                image.delete();
            }
            image.createNewFile();
            // Remember where the picture is written for onActivityResult
            selectedOutputPathNew = image.getAbsolutePath();

        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Same steps for the extra list, recording the path in selectedOutputPathExtra; setImagesExtra
     * calls it with a fixed name for the compressed copy, which moves that field to the copy.
     */
    private File createImageExtraFileNew(String fileName) throws IOException {

        File storageDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ebdaadt.qckly/Qckly/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = null;
        try{
            image = new File(storageDir, fileName + ".jpg");
            if (image.exists()) {
                image.delete();
            }
            image.createNewFile();
            // Remember where the picture is written for onActivityResult
            selectedOutputPathExtra = image.getAbsolutePath();

        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }


    /**
     * Same steps for the main picture, recording the path in selectedOutputPath. setImages calls
     * it with "attrCompressedFile", so after a main picture is processed selectedOutputPath points
     * to the compressed copy, not the capture.
     */
    private File createImageFile(String fileName) throws IOException {
        File storageDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ebdaadt.qckly/Qckly/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = null;
        try{
            image = new File(storageDir, fileName + ".jpg");
            if (image.exists()) {
                image.delete();
            }
            image.createNewFile();

            // Remember where the picture is written for onActivityResult
            selectedOutputPath = image.getAbsolutePath();

        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * Posts the form. The arguments are positional and must keep ServerManager.AddResto's order;
     * each spinner code follows its typed time, openHour after the open text and closeHour after
     * the close text.
     */
    protected void AddResto(){
        mProgressbar.setVisibility(View.VISIBLE);

        ServerManager.AddResto(R.string.internet_connection_error_text, this,
                ""+SharedPreferencesHelper.getInstance().getSavedUserModel().getUser_id(),
                mEtName.getText().toString(),
                mEtDesc.getText().toString(),
                mEtlocation.getText().toString(),
                isParking,
                mEtAddress.getText().toString(),
                mEtNumber.getText().toString(),
                mEtOpenHour.getText().toString(),
                openHour,
                mEtCloseHour.getText().toString(),
                closeHour,
                sel_cat,dayId,
                mEtSocial.getText().toString(),
                mEtEmail.getText().toString(),
                mEtWebsite.getText().toString(),
                select_menu,
                new JsonHttpResponseHandler() {
                    // use the jsonHttpResponseHandler to deal with json data
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                        // A network failure re-enables Save with no message, so the user can press
                        // it again.
                        super.onFailure(statusCode, headers, responseString, e);
                        mProgressbar.setVisibility(View.GONE);
                        txt_save.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        super.onSuccess(statusCode, headers, response);

                        // On SUCCESS the new record's id is read from the "data" key and starts
                        // the upload chain; FAILURE shows the server message and re-enables Save.
                        Response generalResponse = ResponseParser.parseResponse(response);
                        switch (generalResponse.getSuccess()) {
                            case ResponseParser.SUCCESS:
                                String data = "";
                                try {
                                    data = response.getString("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                              // Image uploads start only when the server returns a non-empty id. A
                              // missing key leaves data empty, so nothing is uploaded and Save
                              // comes back.
                              if (!data.equalsIgnoreCase("")){
                                    uploadImage(data);
                              }else {
                                    txt_save.setEnabled(true);
                              }
                                break;
                            case ResponseParser.FAILURE:
                                Toast.makeText(AddRestaurantActivity.this, ""+generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                txt_save.setEnabled(true);
                                break;
                        }
                        mProgressbar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Upload chain after the record is created. It sends the main image first, then the extra
     * images, then the menu images, and finally shows the success dialog. Each stage starts only
     * from the previous stage's success response; a refused or failed upload brings Save back.
     */
    public void uploadImage(final String id){
        // The main picture is sent from imgPathStore, the file as picked, together with the user
        // id and the record id.
        mProgressbar.setVisibility(View.VISIBLE);

        UserModel savedUserModel = SharedPreferencesHelper.getInstance().getSavedUserModel();

        ServerManager.uploadImage(R.string.internet_connection_error_text, this, imgPathStore, "" + savedUserModel.getUser_id(), id,
                new JsonHttpResponseHandler() {
                    // use the jsonHttpResponseHandler to deal with json data
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                        super.onFailure(statusCode, headers, responseString, e);
                        System.out.println("jsonresponseOrder:" + e);
                        mProgressbar.setVisibility(View.GONE);
                        txt_save.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        super.onSuccess(statusCode, headers, response);

                        Response generalResponse = ResponseParser.parseResponse(response);
                        switch (generalResponse.getSuccess()) {
                            case ResponseParser.SUCCESS:
                                System.out.println("jsonresponseOrder::" + response);
                                // Choice of the next stage after the main picture: extra pictures
                                // if any, otherwise menu pictures, otherwise the success dialog at
                                // once. Example: no extras and two menu pictures go straight to
                                // uploadMultiImage.
                                if (ImgExtraList.size() > 0){
                                    mProgressbar.setVisibility(View.GONE);
                                    uploadExtraImage(id);

                                }else if (ImgList.size() > 0){
                                    mProgressbar.setVisibility(View.GONE);
                                    uploadMultiImage(id);
                                }else{
                                    mProgressbar.setVisibility(View.GONE);
                                    openDialogDone();
                                    txt_save.setEnabled(true);
                                }
                                break;
                            case ResponseParser.FAILURE:
                                Toast.makeText(AddRestaurantActivity.this, ""+generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                mProgressbar.setVisibility(View.GONE);
                                txt_save.setEnabled(true);
                                break;
                        }
                    }
                });

    }

    /**
     * All extra uploads are started at once. Completion is detected by counting success responses,
     * from zero for each save, against the list size taken at the start.
     */
    public void uploadExtraImage(final String id){
        // Example: three extras set totalImages to 3, and the third success response makes
        // uploadedImages 3 and moves on. If one of them fails or is refused, the count never
        // reaches 3, so the chain stops there with Save enabled again.
        totalImages = ImgExtraList.size();
        uploadedImages = 0;
        for (int i=0; i<ImgExtraList.size(); i++){
            // Shown again on each pass; the responses arrive later through the handler callbacks,
            // after the loop has started every request.
            mProgressbar.setVisibility(View.VISIBLE);

            UserModel savedUserModel = SharedPreferencesHelper.getInstance().getSavedUserModel();

            // The "more" type sent with each file is what separates these pictures from the "menu"
            // ones in the same ServerManager call.
            ServerManager.uploadMultiImage(R.string.internet_connection_error_text, this, ImgExtraList.get(i), "" + savedUserModel.getUser_id(),
                    id, "more",new JsonHttpResponseHandler() {
                        // use the jsonHttpResponseHandler to deal with json data
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                            super.onFailure(statusCode, headers, responseString, e);
                            System.out.println("jsonresponseOrder:" + e);
                            mProgressbar.setVisibility(View.GONE);
                            txt_save.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            super.onSuccess(statusCode, headers, response);

                            Response generalResponse = ResponseParser.parseResponse(response);
                            switch (generalResponse.getSuccess()) {
                                case ResponseParser.SUCCESS:
                                    System.out.println("jsonresponseOrder::" + response);
                                    uploadedImages++;

                                    // Comparing with the count taken at the start means a picture
                                    // removed from the list during the batch does not change when
                                    // the batch counts as done.
                                    if (totalImages == uploadedImages){
                                        if (ImgList.size() > 0){
                                            mProgressbar.setVisibility(View.GONE);
                                            uploadMultiImage(id);
                                        }else{
                                            mProgressbar.setVisibility(View.GONE);
                                            openDialogDone();
                                            txt_save.setEnabled(true);
                                        }
                                    }

                                    break;
                                case ResponseParser.FAILURE:
                                    Toast.makeText(AddRestaurantActivity.this, ""+generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    mProgressbar.setVisibility(View.GONE);
                                    txt_save.setEnabled(true);
                                    break;
                            }
                        }
                    });
        }


    }

    /**
     * Final stage: starts every menu upload at once with the type "menu" and opens the success
     * dialog once success responses equal the list size taken here. Its counters are separate from
     * the extra stage's and are reset on each call.
     */
    public void uploadMultiImage(final String id){
        totalImage = ImgList.size();
        uploadedImage = 0;
        for (int i=0; i<ImgList.size(); i++){
            mProgressbar.setVisibility(View.VISIBLE);

            UserModel savedUserModel = SharedPreferencesHelper.getInstance().getSavedUserModel();

            ServerManager.uploadMultiImage(R.string.internet_connection_error_text, this, ImgList.get(i), "" + savedUserModel.getUser_id(),
                    id, "menu",new JsonHttpResponseHandler() {
                        // use the jsonHttpResponseHandler to deal with json data
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                            super.onFailure(statusCode, headers, responseString, e);
                            System.out.println("jsonresponseOrder:" + e);
                            mProgressbar.setVisibility(View.GONE);
                            txt_save.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            super.onSuccess(statusCode, headers, response);

                            Response generalResponse = ResponseParser.parseResponse(response);
                            switch (generalResponse.getSuccess()) {
                                case ResponseParser.SUCCESS:
                                    System.out.println("jsonresponseOrder::" + response);
                                    // Example: two menu pictures need two success responses; after
                                    // the second, uploadedImage equals totalImage and the dialog
                                    // opens.
                                    uploadedImage++;
                                    if (totalImage == uploadedImage){
                                        mProgressbar.setVisibility(View.GONE);
                                        openDialogDone();
                                        txt_save.setEnabled(true);
                                    }
                                    break;
                                case ResponseParser.FAILURE:
                                    Toast.makeText(AddRestaurantActivity.this, ""+generalResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    mProgressbar.setVisibility(View.GONE);
                                    txt_save.setEnabled(true);
                                    break;
                            }
                        }
                    });
        }


    }

    /**
     * Asks SingleShotLocationProvider for one fix; the callback writes "latitude,longitude" into
     * the location field and then loads the type list, the only place getBankTypeList is called.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        final double longitude = location.longitude;
                        final double latitude = location.latitude;
                        // The Location object only carries the two coordinates; its provider name
                        // is left empty.
                        loc = new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);
                        // Example: latitude 12.5 and longitude 45.25 give the text "12.5,45.25".
                        // This replaces anything typed into the field before the fix arrived.
                        mEtlocation.setText(loc.getLatitude()+","+loc.getLongitude());


                        getBankTypeList();
                    }
                });
    }

    /**
     * The KITKAT annotation matches takePersistableUriPermission, which exists from API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Only RESULT_OK results are handled; a cancelled picker or camera changes nothing, though
        // the empty capture file stays.
        if (Activity.RESULT_OK == resultCode) {

            // Request code 6 is handled in the else branch, which keeps persistable access to the
            // picked document before resolving its path; every other code goes through the switch.
            if (requestCode != 6){
                switch (requestCode) {
                    // Code 1 resolves the returned URI to a file path for the main picture.
                    case 1:
                        if (requestCode == 1) {
                            selectedImagePath = AppUtility.getPath(imageReturnedIntent.getData(), this);


                        } else if (requestCode == 6) {


                            Uri uri = imageReturnedIntent.getData();
                            // Keep read/write access to the picked document
                            final int takeFlags = imageReturnedIntent.getFlags()
                                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            if (uri != null) {
                                getContentResolver().takePersistableUriPermission(uri, takeFlags);


                                selectedImagePath = AppUtility.getPath(uri, this);


                            }


                        } else {
                            selectedImagePath = selectedOutputPath;
                        }

                        if (UtilFunctions.stringIsNotEmpty(selectedImagePath)) {
                            setImages(selectedImagePath);

                        }
                        break;

                    // Code 212 gets its image as a "url" string extra instead of the intent data;
                    // the string is parsed to a URI and resolved to a path for the main picture.
                    case 212:

                        if (imageReturnedIntent != null) {

                            selectedImagePath = AppUtility.getPath(Uri.parse(imageReturnedIntent.getStringExtra("url")), this);
                            setImages(selectedImagePath);
                        }
                        break;

                    // Camera results without a recorded path fall through to the next handler
                    case 0:
                        // Code 0 is the main camera capture; the picture is already in the file
                        // whose path createImageFile stored.
                        selectedImagePath = selectedOutputPath;
                        if (UtilFunctions.stringIsNotEmpty(selectedImagePath)) {
                            setImages(selectedImagePath);
                            break;
                        }
                    // Code 123 is the menu camera capture, read from selectedOutputPathNew.
                    case 123:
                        selectedImagePathNew = selectedOutputPathNew;
                        if (UtilFunctions.stringIsNotEmpty(selectedImagePathNew)) {
                            setImagesNew(selectedImagePathNew);
                            break;
                        }
                    // Code 321 is the extra camera capture, read from selectedOutputPathExtra.
                    case 321:
                        selectedImagePathExtra = selectedOutputPathExtra;
                        if (UtilFunctions.stringIsNotEmpty(selectedImagePathExtra)) {
                            setImagesExtra(selectedImagePathExtra);
                            break;
                        }
                    // Code 234 resolves the returned URI and adds the picture to the menu list.
                    case 234:
                        if (requestCode == 234) {
                            selectedImagePathNew = AppUtility.getPath(imageReturnedIntent.getData(), this);
                        } else {
                            selectedImagePathNew = selectedOutputPathNew;
                        }

                        if (UtilFunctions.stringIsNotEmpty(selectedImagePathNew)) {
                            setImagesNew(selectedImagePathNew);

                        }
                        break;
                    // Code 210 resolves the returned URI and adds the picture to the extra list;
                    // codes not listed in this switch are ignored.
                    case 210:
                        if (requestCode == 210) {
                            selectedImagePathExtra = AppUtility.getPath(imageReturnedIntent.getData(), this);


                        } else {
                            selectedImagePathExtra = selectedOutputPathExtra;
                        }

                        if (UtilFunctions.stringIsNotEmpty(selectedImagePathExtra)) {
                            setImagesExtra(selectedImagePathExtra);

                        }
                        break;
                }
            }else{
                if (requestCode == 1) {
                    selectedImagePath = AppUtility.getPath(imageReturnedIntent.getData(), this);


                } else if (requestCode == 6) {


                    Uri uri = imageReturnedIntent.getData();
                    // Keep read/write access to the picked document
                    final int takeFlags = imageReturnedIntent.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (uri != null) {
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);


                        selectedImagePath = AppUtility.getPath(uri, this);


                    }


                } else {
                    selectedImagePath = selectedOutputPath;
                }

                if (UtilFunctions.stringIsNotEmpty(selectedImagePath)) {
                    setImages(selectedImagePath);

                }
            }


        }

    }

    /**
     * Decodes the picked file, writes a compressed copy to attrCompressedFile.jpg in the shared
     * folder (replacing the last one), shows the bitmap in profile_image and keeps the original
     * path in imgPathStore. Any exception shows a toast and leaves imgPathStore unchanged, so the
     * previous picture stays the one that will be sent.
     */
    public void setImages(String mImagePath) {
        Bitmap selectedImagePathBitmap;
        try {
            selectedImagePathBitmap = FileUtils.decodeFile(mImagePath, 100);

            final File resizedFile = createImageFile("attrCompressedFile");
            FileUtils.writeFile(this, resizedFile, selectedImagePathBitmap, R.mipmap.ic_launcher);


            selectedImagePath = resizedFile.getAbsolutePath();


            profile_image.setImageBitmap(selectedImagePathBitmap);


            // Only one main picture is kept: a new pick replaces the earlier path.
            imgPathStore = mImagePath;
        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same decode-and-compress step for a menu picture, then appends the original path, not the
     * copy, to ImgList. Picking the same file twice adds it twice, and both entries are uploaded.
     */
    public void setImagesNew(String mImagePath) {
        Bitmap selectedImagePathBitmap;
        try {
            selectedImagePathBitmap = FileUtils.decodeFile(mImagePath, 100);

            final File resizedFile = createImageFileNew("attrCompressedFile");
            FileUtils.writeFile(this, resizedFile, selectedImagePathBitmap, R.mipmap.ic_launcher);


            selectedImagePathNew = resizedFile.getAbsolutePath();

            ImgList.add(mImagePath);

            // A new adapter is built on every pick; its delete callback removes by position from
            // ImgList, the same list the upload stage reads, so a removed picture is not sent.
            imageAdapter = new ImageAdapter(this, ImgList, new ClickCallBack() {
                @Override
                public void clickPosition(int p) {
                    ImgList.remove(p);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            recycler_view_img.setAdapter(imageAdapter);
            imageAdapter.notifyItemRangeChanged(0,ImgList.size());

        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Extra-list counterpart of setImagesNew, feeding ImgExtraList and recycler_view_extra; the
     * copy's path lands in selectedImagePathExtra.
     */
    public void setImagesExtra(String mImagePath) {
        Bitmap selectedImagePathBitmap;
        try {
            selectedImagePathBitmap = FileUtils.decodeFile(mImagePath, 100);

            final File resizedFile = createImageExtraFileNew("attrCompressedFile");
            FileUtils.writeFile(this, resizedFile, selectedImagePathBitmap, R.mipmap.ic_launcher);


            selectedImagePathExtra = resizedFile.getAbsolutePath();

            ImgExtraList.add(mImagePath);

            imageExtraAdapter = new ImageAdapter(this, ImgExtraList, new ClickCallBack() {
                @Override
                public void clickPosition(int p) {
                    ImgExtraList.remove(p);
                    imageExtraAdapter.notifyDataSetChanged();
                }
            });
            recycler_view_extra.setAdapter(imageExtraAdapter);
            imageExtraAdapter.notifyItemRangeChanged(0,ImgExtraList.size());

        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 50004 is handled; other permission results are ignored.
        switch (requestCode) {
            case 50004:
                // If both results are granted, the chooser of the button that asked opens at once.
                // Otherwise each permission is checked again and the first one still missing is
                // reported.
                if((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                    if (selectMore) {
                        openNewDialog();
                    } else {
                        openDialog();
                    }

                }else {
                    // Example: an empty grantResults array, as when the request is interrupted,
                    // fails the length check and lands here; if both checks now pass, the chooser
                    // still opens.
                    if(!AppUtility.checkForCameraPermission(this)) {
                        Toast.makeText(this,  R.string.phone_camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                    } else if(!AppUtility.checkForStoragePermission(this)) {
                        Toast.makeText(this,  R.string.storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                    }else {

                        if (selectMore) {
                            openNewDialog();
                        } else {
                            openDialog();
                        }
                    }

                }
                break;
        }
    }

    /**
     * Shows the final, non-cancelable success dialog; both of its buttons close it and finish the
     * form, so the same entries cannot be submitted again from this screen.
     */
    public void openDialogDone(){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_success);

        final ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        final TextView txtInfo = (TextView) dialog.findViewById(R.id.txtInfo);
        // This local txt_save is the dialog's button; inside this method it hides the form's Save
        // field of the same name.
        final TextView txt_save = (TextView)dialog.findViewById(R.id.txt_save);

        txtInfo.setText("Thank you for adding Restaurant. Your post will be visible within 24 hours.");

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

}
