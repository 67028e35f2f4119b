/*
 * Runs the launch screen, which moves on only once fine location permission is granted and at
 * least one of the GPS or network providers is on. onCreate starts checkGpsPermission, which
 * either requests the permission, with onRequestPermissionsResult resuming the chain, or goes
 * straight on to isLocationServiceEnabled. When both providers are off, a dialog opens the system
 * location settings and onActivityResult checks again on return. Otherwise HomeActivity starts
 * after a short delay and the splash finishes.
 */
package com.dalleno.info.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;

public class SplashActivity extends BaseActivity {

    public int REQUEST_CODE_LOCATION = 131;
    /**
     * Request code that onRequestPermissionsResult matches.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 50001;
    /**
     * Request code for the settings screen, matched in onActivityResult.
     */
    public static int REQUEST_OPEN_LOCATION_SETTING = 151;
    /**
     * Delay in milliseconds before HomeActivity starts.
     */
    private final static int SPLASH_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why this call comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        checkGpsPermission();
    }

    public void checkGpsPermission() {
        if ((ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            isLocationServiceEnabled(this);
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            // An empty result array, as on a cancelled request, counts as a denial.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                isLocationServiceEnabled(this);

            } else {
                Toast.makeText(this, getString(R.string.location_permission_not_granted), Toast.LENGTH_SHORT).show();
                // After a denial the permission is requested again, so the splash does not advance
                // without it. After "don't ask again" the system would deny at once, so it is not
                // requested again and the splash waits.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkGpsPermission();
                }
            }
        }

    }

    /**
     * Checks the GPS and network providers; either one being on is enough to continue.
     */
    public void isLocationServiceEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps_enabled && !network_enabled) {
            showSettingAlert(activity);
        } else {
            // The Handler posts to the main thread's queue; finish removes the splash, so Back
            // from HomeActivity does not return to it.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    },
                    SPLASH_DURATION);
        }
    }

    /**
     * Offers only an OK button, which opens the system location settings for a result.
     */
    public void showSettingAlert(Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.gps_setting));
        alertDialog.setMessage(activity.getString(R.string.enable_gps));
        alertDialog.setPositiveButton(activity.getString(R.string.txt_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_OPEN_LOCATION_SETTING);
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings: check the providers again.
        if (requestCode == REQUEST_OPEN_LOCATION_SETTING) {
            isLocationServiceEnabled(this);
        }
    }

    /**
     * Requests fine location under the code that onRequestPermissionsResult matches; either branch
     * makes the same request.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

}
