/*
 * Shows a fixed menu of five place categories in a vertical RecyclerView under a banner ad, and
 * opens a matching list screen when a row is tapped. onCreate binds the views and the title, then
 * calls updateTagList, which builds the category list and hands it to setupAdapter. The tapped
 * row's position, not its model, decides which screen opens. The back and close icons both just
 * finish the activity.
 */
package com.dalleno.info.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.MoreAdapter;
import com.dalleno.info.listener.ItemClickCallBack;
import com.dalleno.info.model.CategoryModel;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBtnBack;
    private ImageView imgclose;
    private RecyclerView mRecyclerView;
    private TextView mTxtTitle;

    private MoreAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts empty and is replaced in updateTagList before the adapter is built, so the adapter is
     * always given the filled list.
     */
    private List<CategoryModel> categoryModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        loadBannerAds((AdView) findViewById(R.id.adViewBanner));

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);

        imgclose = (ImageView) findViewById(R.id.imgclose);

        mTxtTitle.setText(R.string.txt_more);

        mBtnBack.setOnClickListener(this);
        imgclose.setOnClickListener(this);

        // Must run after mRecyclerView is looked up, because setupAdapter attaches the adapter to
        // it.
        updateTagList();
    }

    private void updateTagList() {
        categoryModelArrayList = categoryModelList();
        setupAdapter();
    }

    /**
     * Builds a fresh list on every call. clickPosition relies on the order of these entries: index
     * 0 (Bank) opens BankListActivity, and so on up to index 4 (Store), which opens
     * StoreListActivity. If entries are reordered or inserted here, that if-chain must change to
     * match.
     */
    public static List<CategoryModel> categoryModelList() {
        List<CategoryModel> list = new ArrayList<>();

        list.add(new CategoryModel(1, "Bank", R.drawable.ic_bank, "cat_bank"));
        list.add(new CategoryModel(2, "Filling Station", R.drawable.ic_filling, "cat_bank"));
        list.add(new CategoryModel(3, "Fire Service", R.drawable.ic_fire_station, "cat_bank"));
        list.add(new CategoryModel(4, "Restaurant", R.drawable.ic_restaurant, "cat_bank"));
        list.add(new CategoryModel(5, "Store", R.drawable.ic_store, "cat_bank"));

        return list;
    }

    public void setupAdapter() {
        mAdapter = new MoreAdapter(this, categoryModelArrayList, new ItemClickCallBack() {
            @Override
            public void clickPosition(int pos) {
                // Positions outside 0 to 4 fall through every branch and do nothing.
                if (pos == 0) {
                    Intent intent = new Intent(MoreActivity.this, BankListActivity.class);
                    startActivity(intent);
                } else if (pos == 1) {
                    Intent intent = new Intent(MoreActivity.this, FillingStationListActivity.class);
                    startActivity(intent);
                } else if (pos == 2) {
                    Intent intent = new Intent(MoreActivity.this, FireServiceListActivity.class);
                    startActivity(intent);
                } else if (pos == 3) {
                    Intent intent = new Intent(MoreActivity.this, RestaurantListActivity.class);
                    startActivity(intent);
                } else if (pos == 4) {
                    Intent intent = new Intent(MoreActivity.this, StoreListActivity.class);
                    startActivity(intent);
                }
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Compares by view identity, so only the two views bound in onCreate lead to finish.
        if (v == mBtnBack) {
            finish();
        } else if (v == imgclose) {
            finish();
        }
    }
}
