/*
 * Shows a single image, loaded with Glide from the "IMG" intent extra, under a titled bar with a
 * back button and a banner ad.
 */
package com.dalleno.info.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.google.android.gms.ads.AdView;

public class ImageActivity extends BaseActivity {
    private ImageView mBtnBack;
    private ImageView img;
    private TextView mTxtTitle;
    String imgs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        loadBannerAds((AdView) findViewById(R.id.adViewBanner));
        mBtnBack = (ImageView) findViewById(R.id.back_btn);
        img = (ImageView) findViewById(R.id.img);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mTxtTitle.setText(getString(R.string.txt_image));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The "IMG" extra must be present: a missing extra leaves imgs null, and the empty check
        // below would then throw.
        imgs = getIntent().getStringExtra("IMG");

        // An empty string loads nothing and leaves the image view as the layout defines it.
        if (!imgs.equalsIgnoreCase("")) {
            // Both listener methods return false, so Glide still applies its own handling. It sets
            // the loaded drawable on img, or applies its error behavior on failure.
            Glide.with(this).load(imgs).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(img);


        }
    }

}
