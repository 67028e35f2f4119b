/*
 * Shows a list of items passed in by the starting screen and lets a logged-in user rate any of
 * them. The list and title come from intent extras, and setData wraps them in an adapter whose
 * callbacks either open a detail screen or start the rating flow. Rating goes from openRateDialog,
 * which collects a star value, to ratePost, which sends it. On success ratePost writes the
 * returned average and user count back into the same model object and refreshes only that row.
 */
package com.dalleno.info.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.FeturedPopularAdapter;
import com.dalleno.info.listener.ItemBack;
import com.dalleno.info.model.FeturedModel;
import com.dalleno.info.model.RateModel;
import com.dalleno.info.model.UserModel;
import com.dalleno.info.network.Response;
import com.dalleno.info.network.ResponseParser;
import com.dalleno.info.network.ServerManager;
import com.dalleno.info.shared.SharedPreferencesHelper;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

public class FeturedListActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtTitle, mTxtNoReviews;
    private ImageView mBtnBack;
    private RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressbar;
    /**
     * Replaced in onCreate by the list from the "DATA" extra; the adapter and the click callbacks
     * both read from this same list.
     */
    private ArrayList<FeturedModel> feturedModelList = new ArrayList<>();
    private FeturedPopularAdapter adapter;
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_list);
        // ADS
        AdView mAdView = (AdView) findViewById(R.id.adViewBanner);
        loadBannerAds(mAdView);
        ///ADS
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

        // The caller must put a serializable ArrayList of FeturedModel under "DATA"; setData
        // relies on it.
        feturedModelList = (ArrayList<FeturedModel>) getIntent().getSerializableExtra("DATA");
        setData();

    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        }
    }

    public void setData() {
        // Callback positions index into feturedModelList, so the adapter and the callbacks must
        // share the same list.
        adapter = new FeturedPopularAdapter(FeturedListActivity.this, feturedModelList, new ItemBack() {
            @Override
            public void clickPosition(int pos) {
                FeturedModel modelList = feturedModelList.get(pos);
                // Only "restaurant" has its own screen here; every other post type opens
                // StoreActivity.
                if (modelList.getPost_type().equalsIgnoreCase("restaurant")) {
                    Intent intent = new Intent(FeturedListActivity.this, RestaurantActivity.class);
                    intent.putExtra("CLASS_POPULAR", modelList);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FeturedListActivity.this, StoreActivity.class);
                    intent.putExtra("CLASS_POPULAR", modelList);
                    startActivity(intent);
                }
            }

            @Override
            public void clickRate(FeturedModel modelList, int pos) {
                // Rating needs the "is_login" flag in preferences, which defaults to false when
                // unset; otherwise the user only sees a toast.
                if (SharedPreferencesHelper.getInstance().getBoolean("is_login", false)) {
                    openRateDialog(modelList.getTitle(), "" + modelList.getId(), modelList, pos);
                } else {
                    Toast.makeText(FeturedListActivity.this, "Please login first for give Rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }


    /**
     * Builds a non-cancelable rating dialog for one item and sends the chosen rating when Save is
     * tapped; id is the post id, and f and pos are passed on so the row can be updated afterwards.
     */
    public void openRateDialog(String value, final String id, final FeturedModel f, final int pos) {
        Dialog dialog;
        // A one-element array lets the rating listener, an inner class, update a value the Save
        // handler reads; it holds the latest rating as text, e.g. 3.5 becomes "3.5".
        final String[] rateGive = {""};
        dialog = new Dialog(FeturedListActivity.this, R.style.CustomDialog);
        // Back and outside taps do not close it, so only the close button or Save dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ratting);
        ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
        MaterialRatingBar rating_bar = (MaterialRatingBar) dialog.findViewById(R.id.rating_bar);
        TextView txt_save = (TextView) dialog.findViewById(R.id.txt_save);
        TextView txt_name = (TextView) dialog.findViewById(R.id.txt_name);
        txt_name.setText(value);
        rating_bar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                rateGive[0] = "" + rating;
            }
        });
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final UserModel userModel = SharedPreferencesHelper.getInstance().getSavedUserModel();
                // The name sent with the rating is the first name, falling back to the username
                // when the first name is empty.
                if (TextUtils.isEmpty(userModel.getFirst_name())) {
                    ratePost("" + rateGive[0], userModel.getUsername(), "" + userModel.getUser_id(), "" + id, f, pos);
                } else {
                    ratePost("" + rateGive[0], userModel.getFirst_name(), "" + userModel.getUser_id(), "" + id, f, pos);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the rating; the spinner shows from request start until a response or failure, and only
     * a SUCCESS result changes the shown data.
     */
    private void ratePost(String rate, String name, String userId, String postId, final FeturedModel f, final int pos) {
        ServerManager.rating(R.string.internet_connection_error_text, this, rate, name, userId, postId, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // called before request is started
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("jsonresponseuserACT" + throwable);
                Toast.makeText(FeturedListActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                mProgressbar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                super.onSuccess(statusCode, headers, data);
                mProgressbar.setVisibility(View.GONE);
                Response response = ResponseParser.parseResponse(data);
                switch (response.getSuccess()) {
                    case ResponseParser.SUCCESS:
                        Toast.makeText(FeturedListActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        List<RateModel> rateModelList = ResponseParser.getRateList(data);
                        // The first entry of the returned rate list holds the new average and user
                        // count, copied into the model already held in the list.
                        f.setRatings_average(rateModelList.get(0).getRatings_average());
                        f.setRatings_users(rateModelList.get(0).getRatings_users());
                        // Refreshes only the rated row, passing the updated model as the change
                        // payload.
                        adapter.notifyItemChanged(pos, f);
                        break;
                    case ResponseParser.FAILURE:
                        Toast.makeText(FeturedListActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });
    }
}
