/*
 * Checks how the chrome client answers a page's geolocation prompt. The callback writes origin,
 * allow and retain into one string, so each test compares a single value. The tests cover location
 * turned off through IS_ALLOW_LOCATION, the permission already held, and a runtime request whose
 * result is fed by hand to onRequestPermissionsResult with code 1200.
 */
package com.miteza.webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    MainActivity mainActivity = Robolectric.setupActivity(MainActivity.class);
    String answer = "none";
    GeolocationPermissions.Callback callback = (origin, allow, retain) -> answer = origin + " " + allow + " " + retain;

    void ask() {
        shadowOf(mainActivity.theWebPage).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
    }

    @Test
    public void locationOffDenies() {
        // With 0 the origin is denied at once.
        mainActivity.IS_ALLOW_LOCATION = 0;
        ask();
        assertEquals("https://example.com false false", answer);
    }

    @Test
    public void permissionHeldAllows() {
        shadowOf(mainActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ask();
        assertEquals("https://example.com true false", answer);
    }

    @Test
    public void askedThenGrantedAllowsThatOrigin() {
        ask();
        // Without the permission the prompt stays unanswered until the runtime request returns.
        assertEquals("none", answer);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(mainActivity).getLastRequestedPermission().requestedPermissions[0]);
        mainActivity.onRequestPermissionsResult(1200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("https://example.com true false", answer);
    }

    @Test
    public void askedThenRefusedDenies() {
        ask();
        mainActivity.onRequestPermissionsResult(1200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("https://example.com false false", answer);
    }

    @Test
    public void askedThenCancelledDenies() {
        ask();
        // Empty arrays are what a cancelled dialog delivers, and they must count as a denial.
        mainActivity.onRequestPermissionsResult(1200, new String[0], new int[0]);
        assertEquals("https://example.com false false", answer);
    }
}
