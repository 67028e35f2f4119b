/*
 * Lists stores handed over by the launching screen and offers three actions per row: opening
 * StoreActivity, getting directions in a maps app, and rating. onCreate first asks
 * SingleShotLocationProvider for one location fix, then binds the views, sets the title from the
 * "TITLE" extra, takes the list from the "DATA" extra, and calls setData to build a
 * StorePopularAdapter wired to those actions. The fix lands in loc asynchronously and is read only
 * when directions are requested. Ratings go from openRateDialog to ratePost, whose reply is
 * written into the tapped StoreModel before only that row is refreshed.
 */
package com.dalleno.info.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.StorePopularAdapter;
import com.dalleno.info.listener.ListStoreClickCallBack;
import com.dalleno.info.model.RateModel;
import com.dalleno.info.model.StoreModel;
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

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

public class PopularStoreListActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtTitle;
    private TextView mTxtNoReviews;
    private ImageView mBtnBack;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressbar;
    /**
     * loc is assigned only in the location callback and stays null until a fix arrives.
     */
    public Location loc,newLoc;

    private StorePopularAdapter adapter;
    private ArrayList<StoreModel> storeModelArrayList = new ArrayList<>();

    LinearLayoutManager mLayoutManager;


    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_list);

        loadBannerAds((AdView) findViewById(R.id.adViewBanner));

        // Requested before the list is built so that a fix can arrive before any directions tap.
        requestCurrentLocation(this);
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mTxtNoReviews = (TextView) findViewById(R.id.txt_no_reviews);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mTxtTitle.setText(getIntent().getStringExtra("TITLE"));

        mBtnBack.setOnClickListener(this);

        // The intent's list replaces the empty initial one. This is the same list the adapter
        // reads and whose elements ratePost changes.
        storeModelArrayList = (ArrayList<StoreModel>) getIntent().getSerializableExtra("DATA");

        setData();

    }


    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    public void setData() {

        // Built once; rating results refresh rows through notifyItemChanged on this instance.
        adapter = new StorePopularAdapter(this, storeModelArrayList, new ListStoreClickCallBack() {
            @Override
            public void clickPosition(StoreModel storeModel) {
                Intent intent = new Intent(PopularStoreListActivity.this, StoreActivity.class);
                intent.putExtra("CLASS", storeModel);
                startActivity(intent);
            }

            @Override
            public void clickDitectionPosition(StoreModel detectionPositionModel) {

                // The store location must be "latitude,longitude". For example, "23.81,90.41"
                // splits into "23.81" and "90.41", which are inserted as text without being parsed
                // into numbers.
                String[] locSplit = detectionPositionModel.getLocation().split(",");
                String latitude = locSplit[0];
                String longitude = locSplit[1];
                // Without a location fix yet, let the maps app start from the current position
                String source = loc != null ? "saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&" : "";
                // With loc at 23.7, 90.4 the query becomes saddr=23.7,90.4&daddr=23.81,90.41, and
                // ACTION_VIEW leaves the choice of app to the system.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + source + "daddr=" + latitude + "," +longitude ));
                startActivity(intent);
            }

            @Override
            public void clickRate(StoreModel rateModel, int rateModelPosition) {
                // Reads the "is_login" preference on every tap, with false when it is absent;
                // logged-out users only get a toast.
                boolean isLogin = SharedPreferencesHelper.getInstance().getBoolean("is_login",false);
                if (isLogin) {
                    // The id stays an int here and becomes text only when ratePost is called.
                    openRateDialog(rateModel.getTitle(),rateModel.getId(),rateModel,rateModelPosition);
                }else{
                    Toast.makeText(PopularStoreListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void openRateDialog(String titlemain, final int id, final StoreModel rateModel, final int rateModelPosition) {
        // Holds the latest rating as text inside an array, because the anonymous listeners can
        // only capture final variables. It starts as an empty string until the bar is moved.
        final String[] rateGive = new String[]{""};
        final Dialog dialog = new Dialog(PopularStoreListActivity.this, R.style.CustomDialog);
        // Back presses and outside taps cannot close the dialog; only the close icon or save can.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ratting);

        ImageView dialog_close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        MaterialRatingBar dialog_rating_bar = (MaterialRatingBar) dialog.findViewById(R.id.rating_bar);
        TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);
        TextView txt_name = (TextView) dialog.findViewById(R.id.txt_name);
        txt_name.setText(titlemain);

        dialog_rating_bar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                // Float becomes text, so 2.5 stars gives "2.5" and 5 stars gives "5.0".
                rateGive[0] = rating + "";
            }
        });

        dialog_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name sent with the rating falls back to the username when the saved first
                // name is empty or null.
                UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
                if (TextUtils.isEmpty(userModel.getFirst_name())) {
                    ratePost(rateGive[0] + "", userModel.getUsername(), userModel.getUser_id() + "", id + "", rateModel, rateModelPosition);
                } else {
                    ratePost(rateGive[0] + "", userModel.getFirst_name(), userModel.getUser_id() + "", id + "", rateModel, rateModelPosition);

                }
                // Closes immediately, without waiting for the server; the result shows up later as
                // a toast.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void ratePost(String rateNum, String username, String userId, String id, final StoreModel rateModel, final int rateModelPosition) {

        // The progress bar becomes visible in onStart and is hidden again in onFailure and in
        // onSuccess.
        ServerManager.rating(R.string.internet_connection_error_text, this, rateNum, username, userId, id, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                Toast.makeText(PopularStoreListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                mProgressbar.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mProgressbar.setVisibility(View.GONE);

                // The success flag chooses the branch; any value other than FAILURE or SUCCESS
                // skips both cases.
                Response res = ResponseParser.parseResponse(response);

                switch (res.getSuccess()) {
                    case ResponseParser.FAILURE:
                        Toast.makeText(PopularStoreListActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case ResponseParser.SUCCESS:
                        Toast.makeText(PopularStoreListActivity.this, "" + res.getMessage(), Toast.LENGTH_SHORT).show();

                        List<RateModel> rateModelList = ResponseParser.getRateList(response);

                        // Only the first entry of the returned list is used. Its average and user
                        // count are written into the model that the adapter's list holds.
                        rateModel.setRatings_average(rateModelList.get(0).getRatings_average());
                        rateModel.setRatings_users(rateModelList.get(0).getRatings_users());

                        // Sends the model as a payload so that RecyclerView rebinds only that row
                        // instead of the whole list.
                        adapter.notifyItemChanged(rateModelPosition, rateModel);
                        break;
                }
            }
        });
    }

    public void requestCurrentLocation(Context context) {

        SingleShotLocationProvider.requestSingleUpdate(context,
                new SingleShotLocationProvider.LocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        double longitude = location.longitude;
                        double laatitude=location.latitude;
                        // A Location with an empty provider name, used only to carry the
                        // coordinates to the directions callback.
                        loc = new Location("");
                        loc.setLatitude(laatitude);
                        loc.setLongitude(longitude);


                    }
                });
    }
}
