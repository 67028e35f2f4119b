/*
 * Collects a fire service listing (name, phone number, coordinates, address and one or more
 * control room numbers) and posts it through ServerManager.AddFire. onCreate wires the views and
 * starts a one-shot location request, which later fills the location field. The plus icon adds
 * extra control-number rows to container. Save checks the required fields, joins the main control
 * number and any non-empty extra rows into sel_cat, disables itself and calls AddFire. The
 * response callbacks show a toast and, on success, a dialog that closes the activity, while the
 * menu icon opens a dialog for moving to the listing screens.
 */
package com.dalleno.info.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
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

public class AddFireActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_save,mTxtTitle;
    private EditText mEtlocation,mEtName,mEtNumber,mEtAddress,mEtControlNumber;
    /**
     * Device position, written only by the location callback and null until the first fix arrives.
     */
    public Location loc;
    private ProgressBar mProgressbar;
    ImageView imgPlus;
    private ImageView mBtnBack,imgMenu;
    private LinearLayout parentLinearLayout,container;
    /**
     * Rebuilt from scratch on every save that passes the checks, then joined into sel_cat.
     */
    List<String> ControlNumberList=new ArrayList<String>();
    /**
     * Comma-joined control room numbers that AddFire sends, e.g. "101,102".
     */
    String sel_cat="";
    View v=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fire);

        AdView adView = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(adView);

        mTxtTitle = findViewById(R.id.txtTitle);

        mBtnBack = findViewById(R.id.back_btn);
        imgMenu = findViewById(R.id.imgMenu);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mProgressbar=findViewById(R.id.mProgressbar);
        txt_save=findViewById(R.id.txt_save);
        mEtlocation=findViewById(R.id.mEtlocation);
        mEtName=findViewById(R.id.mEtName);
        mEtNumber=findViewById(R.id.mEtNumber);
        mEtAddress=findViewById(R.id.mEtAddress);
        mEtControlNumber=findViewById(R.id.mEtControlNumber);
        imgPlus=findViewById(R.id.imgPlus);
        parentLinearLayout=findViewById(R.id.parentLinearLayout);
        container = (LinearLayout) findViewById(R.id.container);
        txt_save.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        // Runs after mEtlocation is bound, because the callback writes into that field.
        requestCurrentLocation(this);
    }
    /**
     * Sends the fields as typed, plus sel_cat and the saved user's id. The progress bar stays
     * visible until one of the callbacks hides it. The save button, disabled before this call, is
     * enabled again on failure and on success 0 and 1.
     */
    protected void AddFire() {
        mProgressbar.setVisibility(View.VISIBLE);
        ServerManager.AddFire(R.string.internet_connection_error_text, AddFireActivity.this,
                SharedPreferencesHelper.getInstance().getSavedUserModel().getUser_id()+"",mEtName.getText().toString(),mEtlocation.getText().toString(),
                mEtAddress.getText().toString(),mEtNumber.getText().toString(),sel_cat,new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        mProgressbar.setVisibility(View.GONE);
                        txt_save.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Response mResponse = ResponseParser.parseResponse(response);
                        // The parsed success code picks the branch; an unrecognized code shows
                        // nothing and leaves the save button disabled.
                        switch (mResponse.getSuccess()) {
                            case ResponseParser.FAILURE:
                                Toast.makeText(AddFireActivity.this, ""+mResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                txt_save.setEnabled(true);
                                break;
                            case ResponseParser.SUCCESS:
                                Toast.makeText(AddFireActivity.this, mResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                // The dialog's buttons finish this activity, so after a successful
                                // post the user leaves the form.
                                openDialog();
                                txt_save.setEnabled(true);
                                break;
                            default:
                                break;
                        }
                        // Reached after every parsed response, so the progress bar is hidden
                        // whichever branch ran.
                        mProgressbar.setVisibility(View.GONE);
                    }
                });
    }


    // Fills the location field with the current coordinates once they are available
    public void requestCurrentLocation(Context c)
    {
        SingleShotLocationProvider.requestSingleUpdate(c,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double longitude=location.longitude;
                        double latitude=location.latitude;
                        loc=new Location("");
                        loc.setLatitude(latitude);
                        loc.setLongitude(longitude);
                        // Writes the coordinates as "latitude,longitude", e.g. 23.81 and 90.41
                        // give "23.81,90.41". The user can still edit this text before saving.
                        mEtlocation.setText(loc.getLatitude()+","+loc.getLongitude());
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Compares against the stored view references, so each click is routed by identity rather
        // than by id.
        if(v==imgPlus){
            LayoutInflater inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent so that container.addView attaches it. The row's delete icon
            // later detaches the row through getParent, which is why its values vanish from the
            // next save.
            final View addView = inflater.inflate(R.layout.field, null);

            final ImageView btnRemove = ((ImageView) addView.findViewById(R.id.delete_button));
            EditText mEtControlerNumber = ((EditText) addView.findViewById(R.id.mEtControlerNumber));
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LinearLayout)addView.getParent()).removeView(addView);
                }

            });
        container.addView(addView);
        }else if(v==imgMenu){
            openMenuDialog();
        }
        else if(v==txt_save){
            // Checks the fields in order and reports only the first one that is empty. Text made
            // only of spaces counts as filled, because only an exactly empty string matches here.
            if(mEtName.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"Please enter name" , Toast.LENGTH_SHORT).show();
            }else if(mEtNumber.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"please enter number" , Toast.LENGTH_SHORT).show();
            }else if(mEtlocation.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"Please enter location" , Toast.LENGTH_SHORT).show();
            }else if(mEtAddress.getText().toString().equalsIgnoreCase("")){
                Toast.makeText(this,"Please enter address" , Toast.LENGTH_SHORT).show();
            }else if(mEtControlNumber.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this,"Please enter control room number" , Toast.LENGTH_SHORT).show();
            }else {
                // The list always has at least one entry after this line, so the join below never
                // sees an empty list. It starts empty, so a retried save does not repeat numbers.
                ControlNumberList.clear();
                ControlNumberList.add(mEtControlNumber.getText().toString());
                // Each extra row is read by the mEtControlerNumber id inside it, and blank rows
                // are skipped. For example, main "101" with rows "102", "" and "103" gives the
                // list [101, 102, 103].
                int count = container.getChildCount();
                for (int f = 0; f < count; f++) {
                    View view = container.getChildAt(f);
                    EditText mEtControlerNumber = view.findViewById(R.id.mEtControlerNumber);
                    if (!TextUtils.isEmpty(mEtControlerNumber.getText().toString())) {
                        ControlNumberList.add(mEtControlerNumber.getText().toString());
                    }
                }

                sel_cat="";
                // Joins the list with commas and no spaces, so [101, 102, 103] becomes
                // "101,102,103" and a single entry [101] stays "101".
                if(ControlNumberList.size()!=0) {
                    if (ControlNumberList.size() > 1) {
                        for (int i = 0; i < ControlNumberList.size(); i++) {
                            if (i == 0) {
                                sel_cat = (ControlNumberList.get(i));
                            } else {
                                sel_cat = sel_cat + "," + ControlNumberList.get(i);
                            }
                        }
                    } else {
                        sel_cat = ControlNumberList.get(0);
                    }
                }
                // Disabled before the request so a second tap cannot send the same listing twice;
                // the response callbacks enable it again.
                txt_save.setEnabled(false);
                AddFire();
            }
        }
    }






    /**
     * Not cancelable, so only its buttons close it. Each listing entry dismisses the dialog,
     * starts its screen and finishes this one, discarding the unsaved form, while Dashboard and
     * the close icon only dismiss it.
     */
    public void openMenuDialog(){
        final Dialog dialog = new Dialog(this,R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_menu);
        ImageView close_btn = dialog.findViewById(R.id.close_btn);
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
                Intent intent=new Intent(AddFireActivity.this,BankListActivity.class);
                startActivity(intent);
                AddFireActivity.this.finish();

            }
        });

        idStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(AddFireActivity.this,FillingStationListActivity.class);
                startActivity(intent);
                AddFireActivity.this.finish();

            }
        });
        idFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(AddFireActivity.this,FireServiceListActivity.class);
                startActivity(intent);
                AddFireActivity.this.finish();
            }
        });


        idRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(AddFireActivity.this,RestaurantListActivity.class);
                startActivity(intent);
                AddFireActivity.this.finish();
            }
        });
        idStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent(AddFireActivity.this,StoreListActivity.class);
                startActivity(intent);
                AddFireActivity.this.finish();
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
     * The local txt_save is the dialog's own button and hides the form's field of the same name.
     * Both of the dialog's buttons dismiss it and finish the activity.
     */
    public void openDialog(){
        TextView txt_save,txtInfo;

        final Dialog dialog = new Dialog(this,R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_success);
        ImageView close_btn = dialog.findViewById(R.id.close_btn);
        txtInfo= (TextView) dialog.findViewById(R.id.txtInfo);
        txt_save= (TextView) dialog.findViewById(R.id.txt_save);
        txtInfo.setText("Thank you for adding Fire Service. Your post will be visible within 24 hours.");

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AddFireActivity.this.finish();
            }
        });


        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AddFireActivity.this.finish();
            }
        });
        dialog.show();
    }

}
