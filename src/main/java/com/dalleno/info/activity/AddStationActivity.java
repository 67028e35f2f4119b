/*
 * Collects the details of a new filling station on one form and sends them to the server in two
 * requests: first the station fields, then its image, using the station id returned by the first
 * response. onCreate binds the views, fills the day and AM/PM spinners from fixed lists and asks
 * for one location fix. That fix fills the location field and only then loads the selectable
 * station types, so the types appear only after a location arrives. Picking an image goes through
 * openDialog, the camera or another picker, onActivityResult and setImages, which leave a
 * compressed copy in selectedImagePath for the upload. The spinner ids, the comma-joined type ids
 * in sel_cat and imgPathStore are shared fields that onClick checks before AddStation runs.
 */
package com.dalleno.info.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the save, add-image, holiday-date and menu clicks itself through onClick, telling them
 * apart by view identity. The back button has its own listener that only finishes the activity.
 */
public class AddStationActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressbar;
    private ImageView mImgAddImage, profile_image;
    private BankNameAdapter adapter;
    private TextView txt_save;
    private EditText mEtlocation, mEtName, mEtDesc, mEtOpenHour, mEtCloseHour, mEtEmail, mEtNumber, mEtAddress,
            mEtServiceDesc, mEtWebsite, mEtHoliday;
    private ImageView mBtnBack, imgMenu;
    private TextView mTxtTitle;
    private Spinner spinner, spinnerOpenHour, spinnerCloseHour;
    /**
     * Types fetched from the server. Each entry's isSelect flag (1 means selected, any other value
     * means not selected) is toggled in place by the list callback in setData.
     */
    private List<FilterModel> filterNameModels = new ArrayList<>();
    /**
     * These three ids are sent to the server for the day, opening AM/PM and closing AM/PM choices.
     * By default dayId "1" is the id of "7 days open", openHour "1" is AM and closeHour "2" is PM.
     * Each is overwritten with the id of the entry at the selected position whenever its spinner
     * reports a selection.
     */
    String dayId = "1";
    String openHour = "1";
    String closeHour = "2";
    /**
     * Path of the picked image, set only after setImages has decoded and written it. An empty
     * value means no image yet, and onClick then refuses to save.
     */
    String imgPathStore = "";
    /**
     * Ids of the selected types, rebuilt from scratch on every toggle and then joined into
     * sel_cat.
     */
    List<String> bankNameList = new ArrayList<>();
    /**
     * Backing lists for the three spinners. The listeners index into them by position, so each
     * must stay the same list its spinner's adapter was built from.
     */
    List<DayModel> dayArrayList = new ArrayList<>();
    List<DayModel> openArrayList = new ArrayList<>();
    List<DayModel> closeArrayList = new ArrayList<>();
    /**
     * Comma-joined ids of the selected types, for example "4,9". It is empty when nothing is
     * selected, and onClick rejects that.
     */
    String sel_cat = "";
    String isParking = "1";


    /**
     * Holds the holiday date. It starts at the current moment, and the picker changes only year,
     * month and day, so the time of day stays the one captured at creation.
     */
    final Calendar myCalendar = Calendar.getInstance();

    /**
     * The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged before
     * the field text is refreshed.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };


    /**
     * Absolute path of the newest file made by createImageFile. The camera writes into that file,
     * and the request code 0 branch of onActivityResult reads this path back.
     */
    protected String selectedOutputPath;
    /**
     * Path of the image to upload. After setImages succeeds, it points to the compressed copy
     * rather than the picked file.
     */
    protected String selectedImagePath;
    /**
     * Last position received by requestCurrentLocation. It stays null until a fix arrives.
     */
    public Location loc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_station);

        AdView mAdView = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(mAdView);

        mTxtTitle = findViewById(R.id.txtTitle);
        mBtnBack = findViewById(R.id.back_btn);
        imgMenu = findViewById(R.id.imgMenu);
        // Back finishes the activity directly, so anything typed is dropped.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        mProgressbar = findViewById(R.id.mProgressbar);
        txt_save = findViewById(R.id.txt_save);
        mEtlocation = findViewById(R.id.mEtlocation);
        mEtName = findViewById(R.id.mEtName);
        mEtDesc = findViewById(R.id.mEtDesc);
        mEtOpenHour = findViewById(R.id.mEtOpenHour);
        mEtEmail = findViewById(R.id.mEtEmail);
        mEtNumber = findViewById(R.id.mEtNumber);
        mEtCloseHour = findViewById(R.id.mEtCloseHour);
        mEtAddress = findViewById(R.id.mEtAddress);
        mEtServiceDesc = findViewById(R.id.mEtServiceDesc);
        mEtWebsite = findViewById(R.id.mEtWebsite);
        mEtHoliday = findViewById(R.id.mEtHoliday);
        mImgAddImage = findViewById(R.id.imgAddImage);
        profile_image = findViewById(R.id.profile_image);
        spinner = findViewById(R.id.spinner);
        spinnerOpenHour = findViewById(R.id.spinnerOpenHour);
        spinnerCloseHour = findViewById(R.id.spinnerCloseHour);




        // The type list is laid out vertically. Its adapter is attached only later, in setData,
        // once the types have loaded.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        txt_save.setOnClickListener(this);
        mImgAddImage.setOnClickListener(this);
        mEtHoliday.setOnClickListener(this);
        imgMenu.setOnClickListener(this);

        // Each spinner listener copies the id of the chosen entry into its String field.
        // onNothingSelected keeps the previous value.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // Example: choosing "Mon" at position 2 sets dayId to "5".
                dayId = "" + dayArrayList.get(position).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spinnerOpenHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // Example: position 1 is PM, so openHour becomes "2".
                openHour = "" + openArrayList.get(position).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        spinnerCloseHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // The closing list is ordered PM then AM, so here position 0 gives "2" and
                // position 1 gives "1".
                closeHour = "" + closeArrayList.get(position).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });



        // The three spinner lists are fixed and need no network, so they are bound straight away,
        // after the listeners are in place.
        catTagList();
        catOpenHour();
        catCloseHour();

        // The location request starts the chain that loads the types: its callback fills
        // mEtlocation and then calls getTypeList.
        requestCurrentLocation(this);


    }

    /**
     * Writes myCalendar into the holiday field using the pattern below. Locale.US keeps the digits
     * in ASCII regardless of the device language.
     */
    private void updateLabel() {

        String myFormat = "yyyy-MM-dd hh:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        mEtHoliday.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Replaces dayArrayList and builds the spinner adapter from that same list, so the listener's
     * positions line up with what is shown.
     */
    private void catTagList() {

        dayArrayList = modelList();

        DayAdapter dayAdapter = new DayAdapter(this, dayArrayList);

        // Binds the Adapter to the Spinner
        spinner.setAdapter(dayAdapter);
    }

    /**
     * Same as catTagList for the opening AM/PM spinner and openArrayList.
     */
    private void catOpenHour() {

        openArrayList = openModelList();

        DayAdapter dayAdapter = new DayAdapter(this, openArrayList);

        // Binds the Adapter to the Spinner
        spinnerOpenHour.setAdapter(dayAdapter);
    }


    /**
     * Same as catTagList for the closing AM/PM spinner and closeArrayList.
     */
    private void catCloseHour() {

        closeArrayList = closeModelList();

        DayAdapter dayAdapter = new DayAdapter(this, closeArrayList);

        // Binds the Adapter to the Spinner
        spinnerCloseHour.setAdapter(dayAdapter);
    }


    /**
     * Day options with server ids that do not follow display order: Sat 3 through Thu 8, then Fri
     * 2 and "7 days open" 1. A new list is built on each call.
     */
    public static List<DayModel> modelList() {
        List<DayModel> modelList = new ArrayList<>();
        modelList.add(new DayModel(3, "Sat"));
        modelList.add(new DayModel(4, "Sun"));
        modelList.add(new DayModel(5, "Mon"));
        modelList.add(new DayModel(6, "Tue"));
        modelList.add(new DayModel(7, "Wed"));
        modelList.add(new DayModel(8, "Thu"));
        modelList.add(new DayModel(2, "Fri"));
        modelList.add(new DayModel(1, "7 days open"));


        return modelList;

    }


    /**
     * AM has id 1 and PM id 2. AM is listed first, so the opening spinner starts on AM.
     */
    public static List<DayModel> openModelList() {
        List<DayModel> modelList = new ArrayList<>();
        modelList.add(new DayModel(1, "AM"));
        modelList.add(new DayModel(2, "PM"));


        return modelList;

    }

    /**
     * Uses the same ids as openModelList in reverse order, so the closing spinner starts on PM.
     */
    public static List<DayModel> closeModelList() {
        List<DayModel> modelList = new ArrayList<>();
        modelList.add(new DayModel(2, "PM"));
        modelList.add(new DayModel(1, "AM"));


        return modelList;

    }

    /**
     * Requests the types under the "filling-station" key. filterNameModels is replaced with an
     * empty list first, so repeated calls never stack old entries. On SUCCESS the parsed types are
     * appended and setData builds the adapter. Both handlers shown hide the progress bar when they
     * finish.
     */
    protected void getTypeList() {
        mProgressbar.setVisibility(View.VISIBLE);
        filterNameModels = new ArrayList<>();
        ServerManager.getFilters(R.string.internet_connection_error_text, this, "filling-station", new JsonHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseData) {
                super.onSuccess(statusCode, headers, responseData);

                Response response = ResponseParser.parseResponse(responseData);
                switch (response.getSuccess()) {
                    case ResponseParser.FAILURE:
                        // A FAILURE reply only shows the server's message, and no adapter is built
                        // from it.
                        Toast.makeText(AddStationActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        List<FilterModel> filterNameModelList = ResponseParser.filterModelList(responseData);
                        filterNameModels.addAll(filterNameModelList);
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
     * Builds a new adapter over filterNameModels on each call. The click callback toggles the
     * tapped entry and then rescans the whole list to rebuild bankNameList and sel_cat. That keeps
     * the selection string in line with the flags, in list order rather than tap order.
     */
    public void setData() {
        adapter = new BankNameAdapter(this, filterNameModels, new ClickCallBack() {
            @Override
            public void clickPosition(int position) {

                FilterModel model = filterNameModels.get(position);
                // A fresh list is created on each tap, so ids from earlier taps are never left
                // behind.
                bankNameList = new ArrayList<>();
                // Any value other than 1 counts as not selected and becomes 1.
                if (model.getIsSelect() == 1) {
                    model.setIsSelect(0);
                } else {
                    model.setIsSelect(1);
                }

                filterNameModels.set(position, model);
                for (int i = 0; i < filterNameModels.size(); i++) {

                    if (filterNameModels.get(i).getIsSelect() == 1) {
                        bankNameList.add("" + filterNameModels.get(i).getId());
                    }
                }
                // One selected id gives, for example, "7". Ids 4, 9 and 12 give "4,9,12", and no
                // selection gives an empty string.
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
                // Only the tapped row's flag changed, so only that row is redrawn.
                adapter.notifyItemChanged(position);
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Redraws every row once after the new adapter is attached.
        adapter.notifyItemRangeChanged(0, filterNameModels.size());
    }


    @Override
    public void onClick(View view) {
        // If requestCameraStoragePermission returns false, nothing opens here. Apart from this
        // call, openDialog is reached only from onRequestPermissionsResult.
        if (view == mImgAddImage) {
            if (AppUtility.requestCameraStoragePermission(this)) {
                openDialog();
            }
        } else if (view == imgMenu) {
            openMenuDialog();
        } else if (view == mEtHoliday) {

            // The picker opens on the date already held in myCalendar, so reopening it shows the
            // last chosen date.
            new DatePickerDialog(AddStationActivity.this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (view == txt_save) {

            // Checks run in a fixed order and only the first empty field is reported: name,
            // number, location, address, open time, close time, type, then image. Description,
            // email, website, service description and holiday may be left empty. Text made only of
            // spaces passes these checks.
            if (mEtName.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this, "Please enter name", Toast.LENGTH_SHORT).show();
            } else if (mEtNumber.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this, "please enter number", Toast.LENGTH_SHORT).show();
            } else if (mEtlocation.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this, "Please enter location", Toast.LENGTH_SHORT).show();
            } else if (mEtAddress.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this, "Please enter address", Toast.LENGTH_SHORT).show();
            } else if (mEtOpenHour.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this, "Please enter open time", Toast.LENGTH_SHORT).show();
            } else if (mEtCloseHour.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this, "Please enter close time", Toast.LENGTH_SHORT).show();
            } else if (sel_cat.equalsIgnoreCase("")) {
                Toast.makeText(this, "Please select type", Toast.LENGTH_SHORT).show();
            } else if (imgPathStore.equalsIgnoreCase("")) {
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            } else {
                // Disabled to stop a second submission while the requests run; a refused or failed
                // send or image upload enables it again, and so does a successful image upload.
                txt_save.setEnabled(false);
                AddStation();
            }


        }
    }

    /**
     * Shows a chooser with gallery, camera and close options that can't be cancelled, so only its
     * buttons close it. Gallery dismisses it after starting the picker. Camera rechecks
     * permissions and dismisses only when they are present, so a refused permission leaves the
     * chooser open.
     */
    public void openDialog() {

        final Dialog dialog;
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.image_pop_up_dialog);

        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        LinearLayout gallery_layout = (LinearLayout) dialog.findViewById(R.id.gallery_layout);
        LinearLayout camera_layout = (LinearLayout) dialog.findViewById(R.id.camera_layout);

        gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtility.openGallery(AddStationActivity.this);
                dialog.dismiss();

            }
        });

        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtility.requestCameraStoragePermission(AddStationActivity.this)) {
                    dialog.dismiss();
                    openCamera(AddStationActivity.this);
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
     * Starts the capture intent only when external storage write permission is held, because the
     * capture file is created on external storage. Otherwise it hands off to AppUtility.showMenu.
     */
    public void openCamera(Activity activity) {

        int writePermission = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            callOpenCameraIntent();
        } else {
            AppUtility.showMenu(1, activity);
        }
    }

    /**
     * createImageFile makes an empty target file and records its path in selectedOutputPath, which
     * the request code 0 branch of onActivityResult reads when the camera returns. The
     * FileProvider Uri, with a read grant, hands that file to the camera app. The intent starts
     * only if some app can handle it; with no such app nothing happens.
     */
    public void callOpenCameraIntent() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri attrOutputUri = null;

        try {
            attrOutputUri = FileProvider.getUriForFile(getApplicationContext(), "com.dalleno.info", createImageFile("attrPickedFile"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, attrOutputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Creates the folder on external storage if needed, then swaps any file of the same name for a
     * new empty one, so each call yields a fresh file. Names are fixed, so a second capture
     * overwrites the first. Each successful call also overwrites selectedOutputPath, including the
     * call from setImages. If createNewFile throws, the error is printed and the File is still
     * returned, while selectedOutputPath keeps its old value.
     */
    private File createImageFile(String fileName) throws IOException {

        File Folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ebdaadt.qckly/Qckly/");
        if (!Folder.exists()) {
            Folder.mkdirs();
        }

        File image = null;
        try {
            image = new File(Folder, fileName + ".jpg");
            if (image.exists()) {
                image.delete();
            }

            image.createNewFile();
            selectedOutputPath = image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * First of the two requests. Sends the user id from saved preferences, every form field and
     * the spinner ids. Each time text is paired with its AM/PM id: open text then openHour, close
     * text then closeHour.
     */
    protected void AddStation() {
        mProgressbar.setVisibility(View.VISIBLE);
        UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
        String userId = "" + userModel.getUser_id();

        ServerManager.AddStation(R.string.internet_connection_error_text, this, userId, mEtName.getText().toString(),
                mEtDesc.getText().toString(), mEtlocation.getText().toString(), mEtServiceDesc.getText().toString(),
                mEtAddress.getText().toString(), mEtNumber.getText().toString(), mEtOpenHour.getText().toString(), openHour,
                mEtCloseHour.getText().toString(), closeHour, sel_cat, dayId, mEtHoliday.getText().toString(), mEtEmail.getText().toString(),
                mEtWebsite.getText().toString(), new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // On a transport failure the progress bar is hidden and Save is enabled
                        // again so the user can retry.
                        mProgressbar.setVisibility(View.GONE);
                        txt_save.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseData) {
                        super.onSuccess(statusCode, headers, responseData);

                        Response response = ResponseParser.parseResponse(responseData);
                        switch (response.getSuccess()) {
                            case ResponseParser.FAILURE:
                                Toast.makeText(AddStationActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                                txt_save.setEnabled(true);
                                break;
                            case ResponseParser.SUCCESS:
                                String response_key = "";
                                try {
                                    response_key = responseData.getString("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Creating the station is step one; the id returned in "data" is
                                // needed for the image upload. If "data" is missing or empty, no
                                // upload is made and Save comes back.
                                if (!response_key.equalsIgnoreCase("")) {
                                    uploadImage(response_key);
                                } else {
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
     * Second request. Sends selectedImagePath, the compressed copy written by setImages, with the
     * user id and the station id from the first response. Success shows the thank-you dialog, and
     * both failure paths hide the progress bar and enable Save.
     */
    public void uploadImage(String stationId) {
        mProgressbar.setVisibility(View.VISIBLE);
        UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
        String userId = "" + userModel.getUser_id();
        String img = selectedImagePath;

        ServerManager.uploadImage(R.string.internet_connection_error_text, this, img, userId,
                stationId, new JsonHttpResponseHandler() {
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
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseData) {
                        super.onSuccess(statusCode, headers, responseData);

                        Response response = ResponseParser.parseResponse(responseData);
                        switch (response.getSuccess()) {
                            case ResponseParser.FAILURE:
                                Toast.makeText(AddStationActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                                mProgressbar.setVisibility(View.GONE);
                                txt_save.setEnabled(true);
                                break;
                            case ResponseParser.SUCCESS:
                                System.out.println("jsonresponseOrder::" + responseData);
                                mProgressbar.setVisibility(View.GONE);
                                txt_save.setEnabled(true);
                                // The done dialog finishes this activity whichever of its buttons
                                // is tapped.
                                openDialogDone();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Asks SingleShotLocationProvider for one fix. The callback stores it in loc and writes
     * "latitude,longitude" into the location field, for example "23.8103,90.4125". It then calls
     * getTypeList, so the type list loads only after a fix arrives.
     */
    public void requestCurrentLocation(Context context) {
        SingleShotLocationProvider.requestSingleUpdate(context, new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                Log.d("Location", "my location is " + location.toString());
                double longitude = location.longitude;
                double latitude = location.latitude;
                loc = new Location("");
                loc.setLatitude(latitude);
                loc.setLongitude(longitude);

                mEtlocation.setText(loc.getLatitude() + "," + loc.getLongitude());

                getTypeList();

            }
        });
    }

    /**
     * A cancelled or failed result returns at once and keeps the earlier image. The other branches
     * point selectedImagePath at the chosen file, and setImages then moves it to a compressed
     * copy. The KITKAT requirement comes from takePersistableUriPermission.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String attrFileShow;

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
            case 6:

                // Starts from the current image path, so when code 6 returns no Uri the earlier
                // selection stays.
                attrFileShow = selectedImagePath;  // default

                if (requestCode == 1) {
                    attrFileShow = AppUtility.getPath(data.getData(), this);
                } else if (requestCode == 6) {
                    Uri attrSAFPath = data.getData();
                    // Only the read and write grant bits can be persisted, so the other flag bits
                    // are masked off. Taking the permission keeps access to this Uri after the app
                    // restarts.
                    final int attrTakeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (attrSAFPath != null) {
                        getContentResolver().takePersistableUriPermission(attrSAFPath, attrTakeFlags);
                        attrFileShow = AppUtility.getPath(attrSAFPath, this);
                    }
                }

                selectedImagePath = attrFileShow;

                // An empty resolved path skips setImages, leaving the preview and imgPathStore
                // unchanged even though selectedImagePath was already overwritten.
                if (UtilFunctions.stringIsNotEmpty(attrFileShow)) {
                    setImages(attrFileShow);
                }

                break;

            // Request code 0 is the capture intent started in callOpenCameraIntent.
            case 0:

                // The picture is in the file whose path createImageFile stored in
                // selectedOutputPath.
                attrFileShow = selectedOutputPath;  // default

                if (requestCode == 1) {
                    attrFileShow = AppUtility.getPath(data.getData(), this);
                } else if (requestCode == 6) {
                    Uri attrSAFPath = data.getData();
                    final int attrTakeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (attrSAFPath != null) {
                        getContentResolver().takePersistableUriPermission(attrSAFPath, attrTakeFlags);
                        attrFileShow = AppUtility.getPath(attrSAFPath, this);
                    }
                }else{
                    attrFileShow = selectedOutputPath;
                }

                selectedImagePath = attrFileShow;

                if (UtilFunctions.stringIsNotEmpty(attrFileShow)) {
                    setImages(attrFileShow);
                }
                break;

            // The returned intent carries the image as a "url" string extra, which is parsed into
            // a Uri and resolved to a path. Unlike the branches above, setImages is called here
            // without an empty-path check.
            case 212:
                if (data != null) {
                    String url = data.getStringExtra("url");
                    Uri attrUri = Uri.parse(url);

                    attrFileShow = AppUtility.getPath(attrUri, this);
                    selectedImagePath = attrFileShow;

                    setImages(attrFileShow);
                }

                break;
            default:

        }
    }

    /**
     * Decodes the picked file through FileUtils, writes the bitmap into the fixed
     * "attrCompressedFile" file and shows it as the preview. The createImageFile call here also
     * moves selectedOutputPath to that compressed file.
     */
    public void setImages(String imagePath) {
        try {

            Bitmap bitmap = FileUtils.decodeFile(imagePath, 100);

            File attrCompressedImage = createImageFile("attrCompressedFile");
            FileUtils.writeFile(this, attrCompressedImage, bitmap, R.mipmap.ic_launcher);
            // From here selectedImagePath points to the compressed copy, which uploadImage sends;
            // imgPathStore keeps the picked path and only serves as the "image chosen" check
            // before saving. If decoding or writing throws, a toast tells the user, and
            // imgPathStore and the preview keep their previous values.
            selectedImagePath = attrCompressedImage.getAbsolutePath();
            profile_image.setImageBitmap(bitmap);
            this.imgPathStore = imagePath;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For this request code, two grants open the chooser at once. Otherwise each permission is
        // rechecked: a missing camera permission is reported first, then a missing storage
        // permission. If both turn out to be granted, the chooser opens anyway.
        if (requestCode == 50004) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openDialog();
            } else if (!AppUtility.checkForCameraPermission(this)) {
                Toast.makeText(this, R.string.phone_camera_permission_not_granted, Toast.LENGTH_SHORT).show();
            } else if (!AppUtility.checkForStoragePermission(this)) {
                Toast.makeText(this, R.string.storage_permission_not_granted, Toast.LENGTH_SHORT).show();
            } else {
                openDialog();
            }

        }
    }

    /**
     * Section menu. Each section entry dismisses the dialog, starts that list activity and
     * finishes this one, so the form's contents are dropped. The dashboard entry only dismisses,
     * and back presses or outside taps cannot cancel the dialog.
     */
    public void openMenuDialog() {

        final Dialog dialog;
        dialog = new Dialog(this, R.style.CustomDialog);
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
                Intent intent = new Intent(AddStationActivity.this, BankListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddStationActivity.this, FillingStationListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddStationActivity.this, FireServiceListActivity.class);
                startActivity(intent);
                finish();
            }
        });


        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddStationActivity.this, RestaurantListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AddStationActivity.this, StoreListActivity.class);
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
     * Shown after the image upload succeeds. The local txt_save here is the dialog's own button,
     * not the form's Save view of the same name. That button and the close icon both dismiss the
     * dialog and finish the activity, and since the dialog can't be cancelled, one of them must be
     * tapped.
     */
    public void openDialogDone() {

        final Dialog dialog;
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_success);

        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        TextView txtInfo = (TextView) dialog.findViewById(R.id.txtInfo);
        TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);

        txtInfo.setText("Thank you for adding Filling Station. Your post will be visible within 24 hours.");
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
