/*
 * Hosts one WebView that loads the site URL from resources and hands the page's asynchronous
 * answers back through MyWebChromeClient. Pending callbacks are kept in fields: uploadMessage,
 * mUploadMessage and the geolocation pair. The matching result method answers each one once and
 * then clears it, so a request must be stored before its result arrives.
 */
package com.miteza.webapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class MainActivity extends Activity {
    WebView theWebPage;
    int IS_ALLOW_LOCATION;
    ValueCallback<Uri[]> uploadMessage;
    ValueCallback<Uri> mUploadMessage;
    private GeolocationPermissions.Callback pendingGeoCallback;
    private String pendingGeoOrigin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        theWebPage = findViewById(R.id.webView);
        IS_ALLOW_LOCATION = getResources().getInteger(R.integer.is_allow_location);
        theWebPage.getSettings().setJavaScriptEnabled(true);
        // Without it the WebView never calls onCreateWindow.
        theWebPage.getSettings().setSupportMultipleWindows(true);
        theWebPage.setWebChromeClient(new MyWebChromeClient(this));
        theWebPage.loadUrl(getString(R.string.site_url));
    }

    /**
     * Saved so that onRequestPermissionsResult can answer the origin that asked once the system
     * dialog closes. A later call overwrites an earlier pending request.
     */
    public void setPendingGeoCallback(GeolocationPermissions.Callback callback, String origin) {
        pendingGeoCallback = callback;
        pendingGeoOrigin = origin;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1200 must match the request code used when the location permission was asked for. Retain
        // is passed as false, so the grant is not remembered for the origin.
        if (requestCode == 1200) {
            // An empty answer means the request was cancelled: deny.
            pendingGeoCallback.invoke(pendingGeoOrigin,
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
            pendingGeoCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // Stays null when the pick was cancelled or returned nothing. A multiple selection
            // arrives as ClipData, where two items give a two-element array; a single pick arrives
            // only in getData.
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    results = new Uri[]{data.getData()};
                }
            }
            uploadMessage.onReceiveValue(results);
            uploadMessage = null;
        } else if (requestCode == 1) {
            // Request code 1 is the older single-file chooser, which gets one Uri or null.
            mUploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
            mUploadMessage = null;
        }
    }
}
