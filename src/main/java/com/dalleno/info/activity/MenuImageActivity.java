/*
 * Shows the comma-separated image URLs from the "IMG" extra as swipeable pages with a dot
 * indicator and a banner ad.
 */
package com.dalleno.info.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.adapter.MyAdapter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class MenuImageActivity extends BaseActivity {
    private ViewPager mPager;
    private static int currentPage;
    private ArrayList<String> imageList = new ArrayList<String>();

    String imgs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_image);
        loadBannerAds((AdView) findViewById(R.id.adViewBanner));

        imgs = getIntent().getStringExtra("IMG");
        // Each comma-separated piece becomes one page, untrimmed: "a.jpg,b.jpg" gives two pages.
        // An empty extra gives one empty entry, and a missing extra throws here.
        String[] split = imgs.split(",");
        for (int i = 0; i < split.length; i++) {
            imageList.add(split[i]);
        }
        init();
    }

    /**
     * Runs after imageList is filled, so the adapter receives every page. The pager gets its
     * adapter before the indicator is attached to it.
     */
    private void init() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MyAdapter(MenuImageActivity.this, imageList));
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
    }


}
