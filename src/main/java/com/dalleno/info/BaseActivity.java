/*
 * Base activity that other screens extend, giving them email checking, banner ad loading and one
 * shared interstitial ad. Banner and interstitial loading both depend on
 * SupportedClass.checkConnection, and when it fails a banner view is hidden with GONE. The
 * interstitial lives in a static field, so loadInterstitialAds must run before showFullScreenAdd
 * can return true, and every subclass sees the same instance.
 */
package com.dalleno.info;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.dalleno.info.model.UserModel;
import com.dalleno.info.support.SupportedClass;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so one interstitial is shared by every subclass; it stays null until
     * loadInterstitialAds passes its connection check, and each later successful call replaces it.
     */
    static InterstitialAd mInterstitialAd;
    public UserModel userModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Requests a banner only when checkConnection reports a connection; otherwise the view gets
     * GONE so it takes no layout space.
     */
    public void loadBannerAds(AdView mAdView) {
        if (SupportedClass.checkConnection(BaseActivity.this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Every callback only logs under the tag ADSTAG; none changes visibility or retries.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("ADSTAG", "Banner onAdLoaded()");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("ADSTAG", "Banner onAdFailedToLoad()" + errorCode);
                }

                @Override
                public void onAdOpened() {
                    Log.e("ADSTAG", "Banner onAdOpened()");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("ADSTAG", "Banner onAdLeftApplication()");
                }

                @Override
                public void onAdClosed() {
                    Log.e("ADSTAG", "Banner onAdClosed()");
                }
            });
        } else {
            mAdView.setVisibility(View.GONE);
        }

    }


    /**
     * Each connected call builds a new interstitial from the ad unit id in resources and starts
     * loading it; when offline the previous static instance, if any, is kept.
     */
    public void loadInterstitialAds(Activity activity) {
        if (SupportedClass.checkConnection(activity)) {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_ads_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }
            });
        }
    }

    /**
     * Shows the ad and returns true only when connected, an interstitial exists and it has
     * finished loading; every other case returns false without showing anything.
     */
    public boolean showFullScreenAdd(Context activity) {
        if (SupportedClass.checkConnection(activity)) {
            if (mInterstitialAd != null) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }


    }

}
