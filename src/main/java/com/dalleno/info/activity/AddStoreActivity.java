/*
 * Collects the details of a new store on one form and submits them in three network stages. On
 * start it fills the day and AM/PM spinners from fixed lists and asks for one location fix; that
 * fix fills the location field and only then loads the category list. Save checks the required
 * fields and sends the form with AddStore. The store id in the reply drives uploadImage for the
 * main picture, then uploadMultiImage for each extra picture. Pictures come back from the camera
 * or a gallery through onActivityResult, which routes them into imgPathStore or ImgList by request
 * code, while shared fields carry the spinner ids, parking flag, category string and upload
 * counters between callbacks.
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
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
 * Serves as the click listener for the save button, both parking rows, both image buttons and the
 * menu icon; onClick tells them apart by comparing the clicked view with each field.
 */
public class AddStoreActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Path of the latest main picture. setImages overwrites it with the compressed copy's path, so
     * after a pick it names the copy and not the source file.
     */
    protected String selectedImagePath;
    /**
     * Same role as selectedImagePath for extra pictures; setImagesNew leaves it naming the
     * compressed copy.
     */
    protected String selectedImagePathNew;
    /**
     * Set as a side effect of createImageFile to the file it has just created. The request 0
     * branch of onActivityResult reads it as the camera output path, so it must still name the
     * capture file when that result arrives.
     */
    protected String selectedOutputPath;
    /**
     * Set as a side effect of createImageFileNew; the request 123 branch of onActivityResult reads
     * it as the output path of an extra-picture capture.
     */
    protected String selectedOutputPathNew;
    private ImageView mImgAddImage;
    private ProgressBar mProgressbar;
    private TextView txt_save;
    private EditText mEtlocation;
    private EditText mEtProduct;
    private EditText mEtName;
    private EditText mEtDesc;
    private EditText mEtOpenHour;
    private EditText mEtEmail;
    private EditText mEtNumber;
    private EditText mEtCloseHour;
    private EditText mEtAddress;
    private EditText mEtSocial;
    private EditText mEtWebsite;
    private LinearLayout layNoPark;
    private LinearLayout layYesPark;
    private ImageView imgNo;
    private ImageView imgYes;
    private TextView mTxtTitle;
    private ImageView mBtnBack;
    private ImageView imgAddMore;
    private ImageView imgMenu;
    /**
     * Category rows from the server. Each row's isSelect flag (1 selected, anything else not) is
     * the state setData walks to rebuild sel_cat.
     */
    private List<FilterModel> filterNameModels = new ArrayList<>();
    private RecyclerView recycler_view_img;
    private BankNameAdapter adapter;
    private ImageAdapter imageAdapter;
    private Spinner spinner;
    private Spinner spinnerOpenHour;
    private Spinner spinnerCloseHour;
    /**
     * Source paths of the extra pictures in the order they were added. uploadMultiImage sends one
     * request per entry, and the remove callback in setImagesNew drops entries by position.
     */
    List<String> ImgList = new ArrayList<>();
    /**
     * Spinner ids sent with the store. The defaults match the first entry of each list: Sat with
     * id 1, AM with id 1 and PM with id 2.
     */
    String dayId="1",openHour="1",closeHour="2";
    /**
     * Stays null until the single location fix arrives in requestCurrentLocation.
     */
    public Location loc;
    /**
     * Source path of the main picture. It is empty until setImages succeeds, and Save refuses to
     * submit while it is empty.
     */
    String imgPathStore="";
    List<String> bankNameList = new ArrayList<>();
    List<DayModel> dayArrayList = new ArrayList<>();
    List<DayModel> openArrayList = new ArrayList<>();
    List<DayModel> closeArrayList = new ArrayList<>();
    /**
     * sel_cat holds the comma-joined ids of the selected categories and is empty when none is
     * selected. isParking is "1" for yes and "2" for no, starting at yes to match the default
     * icons.
     */
    String sel_cat="",isParking="1";
    /**
     * Counters for the extra-image uploads. uploadMultiImage resets both on each save, and
     * uploadedImage counts successful replies only.
     */
    int totalImage=0,uploadedImage=0;

    private ImageView profile_image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store);
        // The banner is loaded through the base class helper before the form itself is set up.
        AdView mAdView = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(mAdView);

        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
        mBtnBack = (ImageView)findViewById(R.id.back_btn);
        imgMenu = (ImageView)findViewById(R.id.imgMenu);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        imgAddMore = (ImageView)findViewById(R.id.imgAddMore);
        recycler_view_img = (RecyclerView)findViewById(R.id.recycler_view_img);
        mProgressbar = (ProgressBar)findViewById(R.id.mProgressbar);
        txt_save = (TextView)findViewById(R.id.txt_save);
        mEtlocation = (EditText)findViewById(R.id.mEtlocation);
        mEtProduct = (EditText)findViewById(R.id.mEtProduct);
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
        profile_image = (ImageView)findViewById(R.id.profile_image);
        spinner = (Spinner)findViewById(R.id.spinner);
        spinnerOpenHour = (Spinner)findViewById(R.id.spinnerOpenHour);
        spinnerCloseHour = (Spinner)findViewById(R.id.spinnerCloseHour);

        // The category list scrolls vertically; its adapter is attached only later, in setData.
        mLayoutManager = new LinearLayoutManager(AddStoreActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Extra pictures sit in a horizontal strip with reverse layout, so item 0 is placed at the
        // end side of the row and not the start.
        recycler_view_img.setLayoutManager(new LinearLayoutManager(AddStoreActivity.this,LinearLayoutManager.HORIZONTAL,true));
        recycler_view_img.setItemAnimator(new DefaultItemAnimator());

        // These six views share this activity's onClick, which matches the clicked view by
        // identity.
        txt_save.setOnClickListener(this);
        layYesPark.setOnClickListener(this);
        layNoPark.setOnClickListener(this);
        mImgAddImage.setOnClickListener(this);
        imgAddMore.setOnClickListener(this);
        imgMenu.setOnClickListener(this);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes dayArrayList, which catTagList also hands to this spinner's
                // adapter, so the two stay in step. Choosing "7 days open" at position 7 gives
                // dayId "8".
                dayId =""+dayArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerOpenHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // With openModelList, position 0 gives "1" (AM) and position 1 gives "2" (PM).
                openHour =""+openArrayList.get(position).getId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerCloseHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The close list runs PM then AM, so position 0 gives "2" and position 1 gives
                // "1"; the ids, not the positions, carry the meaning sent to the server.
                closeHour =""+closeArrayList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The three spinner lists are filled right away, while the category list waits for the
        // location fix requested last.
        catTagList();
        catOpenHour();
        catCloseHour();
        requestCurrentLocation(AddStoreActivity.this);
    }

    /**
     * Replaces dayArrayList with a fresh list and binds that same list to the day spinner. The
     * selection listener reads dayArrayList, so both must come from this one object or positions
     * would point at the wrong entries.
     */
    private void catTagList() {
        dayArrayList = modelList();
        DayAdapter dayAdapter = new DayAdapter(AddStoreActivity.this, dayArrayList);
        spinner.setAdapter(dayAdapter);
    }

    private void catOpenHour() {
        openArrayList = openModelList();
        DayAdapter dayAdapter = new DayAdapter(AddStoreActivity.this, openArrayList);
        spinnerOpenHour.setAdapter(dayAdapter);
    }
    private void catCloseHour() {
        closeArrayList = closeModelList();
        DayAdapter dayAdapter = new DayAdapter(AddStoreActivity.this, closeArrayList);
        spinnerCloseHour.setAdapter(dayAdapter);
    }
    /**
     * Fixed day choices with ids 1 to 8, where id 8 stands for every day. These ids, not the
     * labels, are what dayId sends.
     */
    public static List<DayModel> modelList() {
        List<DayModel> modelArrayList = new ArrayList<>();
        modelArrayList.add(new DayModel(1, "Sat"));
        modelArrayList.add(new DayModel(2, "Sun"));
        modelArrayList.add(new DayModel(3, "Mon"));
        modelArrayList.add(new DayModel(4, "Tue"));
        modelArrayList.add(new DayModel(5, "Wed"));
        modelArrayList.add(new DayModel(6, "Thu"));
        modelArrayList.add(new DayModel(7, "Fri"));
        modelArrayList.add(new DayModel(8, "7 days open"));
        return modelArrayList;
    }

    /**
     * AM comes first, so the open-hour spinner starts on AM, matching the default openHour "1".
     */
    public static List<DayModel> openModelList() {
        List<DayModel> modelArrayList = new ArrayList<>();
        modelArrayList.add(new DayModel(1, "AM"));
        modelArrayList.add(new DayModel(2, "PM"));
        return modelArrayList;
    }
    /**
     * PM comes first, so the close-hour spinner starts on PM, matching the default closeHour "2".
     */
    public static List<DayModel> closeModelList() {
        List<DayModel> modelArrayList = new ArrayList<>();
        modelArrayList.add(new DayModel(2, "PM"));
        modelArrayList.add(new DayModel(1, "AM"));
        return modelArrayList;
    }
    /**
     * Loads the store categories. It is called only from the location callback in
     * requestCurrentLocation, so the list appears only after a location fix. Until then sel_cat
     * stays empty and saving is refused. Each call starts from an empty list, so repeated calls do
     * not double the entries.
     */
    protected void getBankTypeList() {
        // The progress bar is hidden again in both the failure and success handlers below.
        mProgressbar.setVisibility(View.VISIBLE);
        filterNameModels = new ArrayList<>();
        ServerManager.getFilters(R.string.internet_connection_error_text, AddStoreActivity.this, "store-cat", new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response serverResponse = ResponseParser.parseResponse(response);
                // Only FAILURE and SUCCESS are acted on. Any other value leaves the list untouched
                // but still hides the progress bar after the switch.
                switch (serverResponse.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(AddStoreActivity.this, "" + serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        List<FilterModel> filterModelList = ResponseParser.filterModelList(response);
                        // setData then builds a new adapter over the filled list, so the
                        // categories first appear on screen with this reply.
                        filterNameModels.addAll(filterModelList);
                        setData();
                        break;
                    default:
                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds the category rows to a new adapter whose click callback toggles one row and rebuilds
     * sel_cat from scratch. Each tap walks every row, so the ids in sel_cat follow list order and
     * not the order of the taps.
     */
    public void setData() {
        adapter = new BankNameAdapter(this, filterNameModels, new ClickCallBack() {
            public void clickPosition(int position) {
                FilterModel model = filterNameModels.get(position);
                // Rebuilt on every tap, so the result reflects only the flags as they are after
                // this toggle.
                bankNameList = new ArrayList<String>();
                if (model.getIsSelect() == 1) {
                    model.setIsSelect(0);
                } else {
                    model.setIsSelect(1);
                }
                filterNameModels.set(position, model);
                for (int i = 0; i < filterNameModels.size(); i++) {
                    if (filterNameModels.get(i).getIsSelect() == 1) {
                        bankNameList.add(filterNameModels.get(i).getId()+"");
                    }
                }
                // Example: rows with ids 4, 9 and 12, with the first and last selected, give
                // bankNameList [4, 12] and sel_cat "4,12". A single selection gives just "9", and
                // none leaves sel_cat empty, which blocks Save.
                sel_cat = "";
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
                // Only the tapped row is redrawn; the others keep their state.
                adapter.notifyItemChanged(position);
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Refreshes every row once after binding so each shows its current selection flag.
        adapter.notifyItemRangeChanged(0, filterNameModels.size());
    }
    @Override
    public void onClick(View view) {
        // The two parking rows act as a radio pair. Each sets isParking and swaps the filled and
        // empty radio icons, so the icons always match the value that will be sent.
        if(view==layNoPark){
            isParking="2";
            imgNo.setImageResource(R.drawable.ic_radio_fill);
            imgYes.setImageResource(R.drawable.ic_radio);
        }else if(view==imgMenu){
            openMenuDialog();
        }else if(view==imgAddMore){
            openNewDialog();
        }else if(view==layYesPark){
            isParking="1";
            imgNo.setImageResource(R.drawable.ic_radio);
            imgYes.setImageResource(R.drawable.ic_radio_fill);
        }else if(view==mImgAddImage){
            // The main-picture dialog opens here only when the permission check passes. Otherwise
            // nothing opens from this tap, and onRequestPermissionsResult can open it for request
            // code 50004.
            if (AppUtility.requestCameraStoragePermission(AddStoreActivity.this)) {
                openDialog();
            }
        }else if(view==txt_save){
            // Checks run in this order and only the first empty field is reported. Description,
            // email, social, website and product may stay empty. The text is compared with "" as
            // is, so a field holding only spaces passes.
            if(mEtName.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(AddStoreActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
            }else if(mEtNumber.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(AddStoreActivity.this, "please enter number", Toast.LENGTH_SHORT).show();
            }else  if(mEtlocation.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(AddStoreActivity.this, "Please enter location", Toast.LENGTH_SHORT).show();
            }else if(mEtAddress.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(AddStoreActivity.this, "Please enter address", Toast.LENGTH_SHORT).show();
            }else if(mEtOpenHour.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(AddStoreActivity.this, "Please enter open time", Toast.LENGTH_SHORT).show();
            }else if(mEtCloseHour.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(AddStoreActivity.this, "Please enter close time", Toast.LENGTH_SHORT).show();
            }else if(sel_cat.equalsIgnoreCase("")){
                Toast.makeText(AddStoreActivity.this, "Please select type", Toast.LENGTH_SHORT).show();
            }else if(imgPathStore.equalsIgnoreCase("")){
                Toast.makeText(AddStoreActivity.this, "Please select image", Toast.LENGTH_SHORT).show();
            }else{
                // Disabled so a second tap cannot submit the store twice. It is enabled again when
                // the send or an image upload is refused or fails, and in the upload success paths.
                txt_save.setEnabled(false);
                AddStore();
            }
        }
    }

    /**
     * Picker for extra pictures. Gallery goes through AppUtility.openNewGallery and camera through
     * openNewCamera, whose capture returns with request code 123. Because the dialog is not
     * cancelable, back and outside taps leave it open; only its buttons close it.
     */
    public void openNewDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.image_pop_up_dialog);

        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        LinearLayout gallery_layout = (LinearLayout) dialog.findViewById(R.id.gallery_layout);
        LinearLayout camera_layout = (LinearLayout) dialog.findViewById(R.id.camera_layout);

        gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed after the gallery request is started.
                AppUtility.openNewGallery(AddStoreActivity.this);
                dialog.dismiss();
            }
        });

        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera row checks permission again; when the check fails, the dialog stays
                // open and no capture starts.
                if (AppUtility.requestCameraStoragePermission(AddStoreActivity.this)) {
                    dialog.dismiss();
                    openNewCamera(AddStoreActivity.this);
                }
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
     * Picker for the main picture on the same layout as openNewDialog. Gallery goes through
     * AppUtility.openGallery, and the camera capture returns with request code 0.
     */
    public void openDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.image_pop_up_dialog);

        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        LinearLayout gallery_layout = (LinearLayout) dialog.findViewById(R.id.gallery_layout);
        LinearLayout camera_layout = (LinearLayout) dialog.findViewById(R.id.camera_layout);

        gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtility.openGallery(AddStoreActivity.this);
                dialog.dismiss();
            }
        });

        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtility.requestCameraStoragePermission(AddStoreActivity.this)) {
                    dialog.dismiss();
                    openCamera(AddStoreActivity.this);
                }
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
     * Starts the main-picture capture only with storage write permission, since the output file is
     * created in external storage. Otherwise it calls AppUtility.showMenu with 1 and no capture
     * starts.
     */
    public void openCamera(final Activity context) {
        boolean hasPermission = (PermissionChecker.checkCallingOrSelfPermission(AddStoreActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED);
        if (hasPermission) {
            callOpenCameraIntent();
        } else {
            AppUtility.showMenu(1, context);
        }
    }
    /**
     * The extra-picture counterpart of openCamera, with the same permission rule.
     */
    public void openNewCamera(final Activity context) {
        boolean hasPermission = (PermissionChecker.checkCallingOrSelfPermission(AddStoreActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED);
        if (hasPermission) {
            callOpenNewCameraIntent();
        } else {
            AppUtility.showMenu(1, context);
        }
    }

    /**
     * Opens the camera for the main picture with result code 0. The camera writes into a
     * FileProvider Uri, so the authority "com.dalleno.info" must match the provider declared in the
     * manifest. Nothing happens when no app can handle the capture.
     */
    public void callOpenCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        try {
            // The name includes System.nanoTime, so each capture gets its own file and earlier
            // captures are not overwritten.
            photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.dalleno.info", createImageFile("attrPickedFile" + System.nanoTime()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 0);
        }
    }
    /**
     * Same steps as callOpenCameraIntent, but for extra pictures. The output file comes from
     * createImageFileNew, which records its path in selectedOutputPathNew, and the result arrives
     * with request code 123.
     */
    public void callOpenNewCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        try {
            photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.dalleno.info", createImageFileNew("attrPickedFile" + System.nanoTime()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The launch is skipped when no installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 123);
        }
    }
    /**
     * Creates an empty .jpg with the given name under a fixed folder in external storage, deleting
     * any file of that name first, and records its absolute path in selectedOutputPathNew. Callers
     * depend on that side effect: a camera capture reads it back in onActivityResult, and the
     * compressed copy in setImagesNew overwrites it.
     */
    private File createImageFileNew(String name) throws IOException {
        // Create an image file name

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ebdaadt.qckly/Qckly/");

        // The folder is created on first use, together with any missing parents.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File image = null;
        try {
            image = new File(mediaStorageDir, name + ".jpg");

            // Deleting first lets a fixed name such as attrCompressedFile be reused, with each new
            // copy replacing the last.
            if (image.exists()) {
                image.delete();
            }

            image.createNewFile();

            selectedOutputPathNew = image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
    /**
     * Main-picture twin of createImageFileNew: same folder and same delete-then-create steps, but
     * the path goes to selectedOutputPath.
     */
    private File createImageFile(String name) throws IOException {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ebdaadt.qckly/Qckly/");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File image = null;
        try {
            image = new File(mediaStorageDir, name + ".jpg");

            if (image.exists()) {
                image.delete();
            }

            image.createNewFile();
            // The compressed copy made by setImages also comes through here, so afterwards this
            // field names the copy and not the camera output.
            selectedOutputPath = image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Sends the form. On success, "data" holds the new store id. An empty or missing value skips
     * every image upload and brings Save back. dayId, openHour and closeHour are the spinner ids,
     * isParking is "1" or "2", and sel_cat is the comma-joined category ids.
     */
    protected void AddStore() {
        mProgressbar.setVisibility(View.VISIBLE);
        // Every value after the context is a String passed by position, so the order must match
        // ServerManager.AddStore exactly; swapping two of them still compiles and sends the wrong
        // fields. The user id comes from the saved user model.
        ServerManager.AddStore(R.string.internet_connection_error_text, AddStoreActivity.this,
                ""+ SharedPreferencesHelper.getInstance().getSavedUserModel().getUser_id(),
                mEtName.getText().toString(),mEtDesc.getText().toString(),mEtlocation.getText().toString(),
                isParking, mEtAddress.getText().toString(),
                mEtNumber.getText().toString(),mEtOpenHour.getText().toString(),openHour,mEtCloseHour.getText().toString(),closeHour,
                sel_cat,dayId,mEtSocial.getText().toString(),mEtEmail.getText().toString(),
                mEtWebsite.getText().toString(),mEtProduct.getText().toString(),
                new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mProgressbar.setVisibility(View.GONE);
                // A transport failure hides the progress bar and brings Save back so the user can
                // retry.
                txt_save.setEnabled(true);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Response serverResponse = ResponseParser.parseResponse(response);
                switch (serverResponse.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(AddStoreActivity.this, "" + serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        // A refusal from the server shows its message and brings Save back.
                        txt_save.setEnabled(true);
                        break;
                    case ResponseParser.SUCCESS:
                        String result="";
                        try {
                            result = response.getString("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(!result.equalsIgnoreCase("")){
                            uploadImage(result);
                        }else{
                            txt_save.setEnabled(true);
                        }
                        break;
                    default:
                        break;
                }
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uploads the main image to the store id returned by AddStore. Extra images start only after
     * this succeeds. With no extras, the success dialog is shown here. A refused or failed upload
     * brings Save back.
     */
    public void uploadImage(final String storeId) {
        // The progress bar is hidden again in every handled branch below.
        mProgressbar.setVisibility(View.VISIBLE);
        UserModel savedModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
        // imgPathStore is the source path set by setImages, and the user id comes from the saved
        // user model, as in AddStore.
        ServerManager.uploadImage(R.string.internet_connection_error_text, AddStoreActivity.this, imgPathStore,""+savedModel.getUser_id(), storeId,
                new JsonHttpResponseHandler(){
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // The error is only logged to standard output; the user sees no message
                        // for a transport failure here.
                        System.out.println("jsonresponseOrder:" + throwable);
                        mProgressbar.setVisibility(View.GONE);
                        txt_save.setEnabled(true);
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Response serverResponse = ResponseParser.parseResponse(response);
                        switch (serverResponse.getSuccess()) {
                            case ResponseParser.FAILURE:
                                Toast.makeText(AddStoreActivity.this, "" + serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                mProgressbar.setVisibility(View.GONE);
                                txt_save.setEnabled(true);
                                break;
                            case ResponseParser.SUCCESS:
                                System.out.println("jsonresponseOrder::" + response);
                                mProgressbar.setVisibility(View.GONE);
                                // Save stays disabled while the extras are sent; uploadMultiImage
                                // brings it back when the last one succeeds or any one fails.
                                if(ImgList.size()>0){
                                    uploadMultiImage(storeId);
                                }else{
                                    openDialogDone();
                                    txt_save.setEnabled(true);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Starts one upload per extra image straight away, without waiting for earlier replies.
     * Completion is counted, from zero for each save. The success dialog shows only when
     * uploadedImage reaches totalImage, so three images need three successful replies. A failed or
     * refused reply is not counted; it brings the save button back.
     */
    public void uploadMultiImage(final String storeId) {
        // totalImage is fixed from the list size before any request goes out, so every later reply
        // compares against the count at send time.
        totalImage=ImgList.size();
        uploadedImage=0;
        // The loop only starts the requests. All replies arrive later through these handlers, in
        // no guaranteed order.
        for(int i=0; i<ImgList.size(); i++){
            mProgressbar.setVisibility(View.VISIBLE);
            UserModel savedModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
            ServerManager.uploadMultiImage(R.string.internet_connection_error_text, AddStoreActivity.this, ImgList.get(i),""+savedModel.getUser_id(), storeId,"store",
                    new JsonHttpResponseHandler(){
                        @Override
                        public void onStart() {
                            super.onStart();
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            System.out.println("jsonresponseOrder:" + throwable);
                            mProgressbar.setVisibility(View.GONE);
                            txt_save.setEnabled(true);
                        }
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Response serverResponse = ResponseParser.parseResponse(response);
                            switch (serverResponse.getSuccess()) {
                                case ResponseParser.FAILURE:
                                    Toast.makeText(AddStoreActivity.this, "" + serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    mProgressbar.setVisibility(View.GONE);
                                    // A refusal is not counted, so uploadedImage can no longer
                                    // reach totalImage and the success dialog will not open for
                                    // this save.
                                    txt_save.setEnabled(true);
                                    break;
                                case ResponseParser.SUCCESS:
                                    System.out.println("jsonresponseOrder::" + response);
                                    mProgressbar.setVisibility(View.GONE);
                                    // Example: with two extras, the first success makes
                                    // uploadedImage 1 and the second makes it 2, equal to
                                    // totalImage. Only then does Save come back and the success
                                    // dialog open, once.
                                    uploadedImage++;
                                    if(totalImage==uploadedImage){
                                        txt_save.setEnabled(true);
                                        openDialogDone();
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
        }
    }
    /**
     * Asks SingleShotLocationProvider for one update. The callback copies the coordinates into
     * loc, writes them into the location field as "latitude,longitude" and then loads the
     * categories. For example, latitude 23.5 and longitude 90.25 give the text "23.5,90.25".
     */
    public void requestCurrentLocation(final Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double myLongitude = location.longitude;
                        double myLatitude = location.latitude;
                        loc = new Location("");
                        loc.setLatitude(myLatitude);
                        loc.setLongitude(myLongitude);
                        mEtlocation.setText(loc.getLatitude()+","+loc.getLongitude());
                        getBankTypeList();
                    }
                });
    }
    /**
     * The KITKAT requirement covers takePersistableUriPermission, which is available from API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the screen stays as it was even if a capture
        // file was already created.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Request 212 reads a "url" string extra, turns it into a file path and uses it as
                // the main picture.
                case 212:
                    if (data != null) {
                        selectedImagePath = AppUtility.getPath(Uri.parse(data.getStringExtra("url")), this);
                        setImages(selectedImagePath);
                    }
                    break;

                case 0:
                    // A camera capture for the main picture is read from the path recorded when
                    // its output file was created.
                    selectedImagePath = selectedOutputPath;
                    if (UtilFunctions.stringIsNotEmpty(selectedImagePath)) {
                        setImages(selectedImagePath);
                        break;
                    }
                    // no main picture path: falls through to the extra picture handling
                case 123:
                    // An extra-picture capture is read from the path recorded by
                    // createImageFileNew.
                    selectedImagePathNew = selectedOutputPathNew;
                    if (UtilFunctions.stringIsNotEmpty(selectedImagePathNew)) {
                        setImagesNew(selectedImagePathNew);
                        break;
                    }
                    // falls through
                case 234:
                    // For request 234 the path comes from the result's Uri. When entered by
                    // falling through, the path is selectedOutputPathNew, which the check above
                    // has just found empty, so setImagesNew is skipped.
                    if (requestCode == 234) {
                        selectedImagePathNew = AppUtility.getPath(data.getData(), this);
                    } else {
                        selectedImagePathNew = selectedOutputPathNew;
                    }

                    if (UtilFunctions.stringIsNotEmpty(selectedImagePathNew)) {
                        setImagesNew(selectedImagePathNew);
                    }
                    break;

                // Requests 1 and 6 set the main picture from the result's Uri. Request 6 also
                // keeps access to that Uri across restarts, taking only the read and write grant
                // flags the result carries.
                case 1:
                case 6:
                    if (requestCode == 1) {
                        selectedImagePath = AppUtility.getPath(data.getData(), this);
                    } else if (requestCode == 6) {
                        Uri uri = data.getData();
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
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

                default:
                    break;
            }
        }
    }

    /**
     * Decodes the chosen file, writes a compressed copy to "attrCompressedFile.jpg" and shows the
     * bitmap. The parameter shadows the field. this.selectedImagePath becomes the copy, while
     * imgPathStore keeps the source path passed in, and that source path is what uploadImage
     * sends. Making the copy also moves selectedOutputPath to the copy. On any exception a toast
     * tells the user, and imgPathStore keeps its previous value.
     */
    public void setImages(String selectedImagePath) {
        try {
            Bitmap bm = FileUtils.decodeFile(selectedImagePath, 100);
            File resizedFile = createImageFile("attrCompressedFile");
            FileUtils.writeFile(AddStoreActivity.this, resizedFile, bm, R.mipmap.ic_launcher);
            this.selectedImagePath = resizedFile.getAbsolutePath();
            profile_image.setImageBitmap(bm);
            imgPathStore=selectedImagePath;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Extra-picture version of setImages. It writes a compressed copy through createImageFileNew,
     * then appends the source path passed in, not the copy, to ImgList and rebinds the strip. A
     * new ImageAdapter is built on each add, and its callback removes the tapped position from
     * ImgList. If decoding or writing throws, a toast appears and ImgList is unchanged, because
     * the add comes after the copy is written.
     */
    public void setImagesNew(String selectedImagePath) {
        try {
            Bitmap bm = FileUtils.decodeFile(selectedImagePath, 100);
            File resizedFile = createImageFileNew("attrCompressedFile");
            FileUtils.writeFile(AddStoreActivity.this, resizedFile, bm, R.mipmap.ic_launcher);
            this.selectedImagePathNew = resizedFile.getAbsolutePath();
            ImgList.add(selectedImagePath);

            imageAdapter = new ImageAdapter(this, ImgList, new ClickCallBack() {
                public void clickPosition(int position) {
                    ImgList.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            recycler_view_img.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 50004) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openDialog();
            } else {
                if (!AppUtility.checkForCameraPermission(this)) {
                    Toast.makeText(this, R.string.phone_camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                } else if (!AppUtility.checkForStoragePermission(this)) {
                    Toast.makeText(this, R.string.storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                } else {
                    openDialog();
                }
            }
        }
    }

    /**
     * Navigation menu. Each of the five list entries starts its screen and finishes this one,
     * which drops any unsaved form data; the dashboard entry only closes the dialog.
     */
    public void openMenuDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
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
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(AddStoreActivity.this,BankListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(AddStoreActivity.this,FillingStationListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(AddStoreActivity.this,FireServiceListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(AddStoreActivity.this,RestaurantListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(AddStoreActivity.this,StoreListActivity.class);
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
     * Success dialog shown after the last upload of a save. It cannot be cancelled with back, and
     * both of its buttons dismiss it and finish the activity. The local txt_save is the dialog's
     * own button and shadows the activity's save field.
     */
    public void openDialogDone() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_success);
        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        TextView txtInfo = (TextView) dialog.findViewById(R.id.txtInfo);
        TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);

        // The message is a fixed English string set in code, not a string resource.
        txtInfo.setText("Thank you for adding Store. Your post will be visible within 24 hours.");

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
