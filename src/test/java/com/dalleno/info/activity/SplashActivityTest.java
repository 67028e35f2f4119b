/*
 * Robolectric tests of the splash screen's start-up checks. With the permission granted and a
 * provider on, it opens Home after a short delay and finishes. A denied fine-location permission
 * gets a toast and a new request each time, until the platform reports no rationale; after that
 * nothing more is asked and Home never opens. With both GPS and network off it shows a dialog
 * whose positive button starts the location settings screen, and on return with a provider on it
 * goes on to Home. Permission replies and activity results are fed in by hand through Robolectric
 * shadows.
 */
package com.dalleno.info.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.dalleno.info.R;
import com.dalleno.info.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;
    /**
     * Set fresh in setUp for each test; its shadow is where providers are switched on and off.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Moves the main looper's clock 300 ms ahead so a delayed start of Home can run, then checks
     * that Home was started and the splash is finishing; any delay longer than 300 ms would make
     * this fail.
     */
    private void assertOpensHomeAfterDelay(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedWithAProviderOnOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpensHomeAfterDelay(splash);
    }

    @Test
    public void deniedPermissionToastsAndAsksAgainUntilDeniedForGood() {
        // Denied before the activity is built, so its very first check already sees no permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The request the splash made while starting; its code and permissions are passed back
        // below as the platform's reply.
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        assertEquals(SplashActivity.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, first.requestCode);

        // As the platform does when the permission dialog closes: the request is over, then the
        // result; after a plain denial it would show a rationale.
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        // True here means the user declined only this once, which the splash answers with a toast
        // and a new request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(app.getString(R.string.location_permission_not_granted), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest second = shadowOf(splash).getLastRequestedPermission();
        // Reference inequality shows that a second request object was recorded, not the first one
        // read again.
        assertTrue(second != first);

        // "Don't ask again": the platform would deny any new request at once, so none is made.
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        splash.onRequestPermissionsResult(second.requestCode, second.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // One toast per denial, so the final denial still toasts even though it asks nothing.
        assertEquals(2, ShadowToast.shownToastCount());
        // Still the same object, so no third request was made.
        assertTrue(shadowOf(splash).getLastRequestedPermission() == second);
        // A full second of looper time covers any delayed start. Intents with no component, such
        // as action-only ones, are allowed; one naming any activity fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull("Home opened without the permission", started.getComponent());
        }
    }

    @Test
    public void providersOffAskForSettingsAndGoOnWhenBack() {
        // With both providers off, the splash must ask for settings instead of going on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling lets the click's work finish before the started-for-result intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // The user turns GPS on and comes back.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result is sent as RESULT_CANCELED, so passing shows the splash rechecks the
        // providers on return instead of requiring RESULT_OK.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertOpensHomeAfterDelay(splash);
    }
}
