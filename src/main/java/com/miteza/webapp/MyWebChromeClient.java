/*
 * Connects a MainActivity's WebView to device features: location prompts, fullscreen custom views,
 * popup windows and file pickers. It reads and writes the activity's fields directly, including
 * IS_ALLOW_LOCATION, the pending geolocation callback and the uploadMessage and mUploadMessage
 * callbacks. Those callbacks are left on the activity because the permission and activity results
 * come back to the activity rather than to this client. The fullscreen methods keep one custom
 * view on the window's decor view at a time, and restore the page and its scroll position when
 * that view is hidden.
 */
package com.miteza.webapp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MyWebChromeClient extends WebChromeClient {
    MainActivity mainActivity;
    WebView theWebPage;
    /**
     * The custom view now shown over the window, or null when there is none; the show and hide
     * methods keep it in step with the decor view.
     */
    View fullscreen=null;
    /**
     * Vertical scroll offset of the page, taken when a custom view opens and applied again after
     * it closes.
     */
    private int lastScrollY=0;

    public MyWebChromeClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        theWebPage =mainActivity.theWebPage;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Only the value 1 enables location; any other value denies every origin without a prompt.
        if (mainActivity.IS_ALLOW_LOCATION == 1) {
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted yet. We need to ask for permission.
                ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1200);
                // The callback is parked on the activity, since the permission answer arrives
                // there under request code 1200.
                mainActivity.setPendingGeoCallback(callback, origin);
            } else {
                // Permission granted. allow the website to access the current location
                callback.invoke(origin, true, false);
            }
        } else {
            // Location disabled for this app. Disallow the website to access the current location.
            callback.invoke(origin, false, false);
        }
    }
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        mainActivity.theWebPage.setVisibility(View.GONE);
        lastScrollY = mainActivity.theWebPage.getScrollY();
        // Removing an earlier custom view first keeps at most one attached, even when the page
        // asks for fullscreen twice without hiding in between.
        if (fullscreen != null) { ((FrameLayout) mainActivity.getWindow().getDecorView()).removeView(fullscreen); }
        fullscreen   = view;
        ((FrameLayout) mainActivity.getWindow().getDecorView()).addView(fullscreen,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        fullscreen.setVisibility(View.VISIBLE);
        // Immersive sticky mode hides the status and navigation bars, and a swipe shows them only
        // briefly.
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public void onHideCustomView() {
        if (fullscreen != null) {
            fullscreen.setVisibility(View.GONE);
            ((FrameLayout) mainActivity.getWindow().getDecorView()).removeView(fullscreen);
            fullscreen = null;
        }
        mainActivity.theWebPage.setVisibility(View.VISIBLE);
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE);
        // The scroll restore waits 800 ms so the page, just made visible again, has time to lay
        // out first.
        mainActivity.theWebPage.postDelayed(() -> mainActivity.theWebPage.scrollTo(0,lastScrollY),800);
    }

    @Override
    public boolean onCreateWindow(
            WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new window goes to a detached WebView, so it is never shown.
        WebView childView = new WebView(view.getContext());

        final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(childView);
        // Sending the message hands childView back to WebView, and returning true reports that a
        // window was created.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only one chooser may be outstanding, so an older callback gets null, which WebView
        // treats as a cancel, before it is replaced.
        if (mainActivity.uploadMessage != null) {
            mainActivity.uploadMessage.onReceiveValue(null);
            mainActivity.uploadMessage = null;
        }

        mainActivity.uploadMessage = filePathCallback;

        Intent intent = fileChooserParams.createIntent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            mainActivity.startActivityForResult(intent, 100);

        } catch (ActivityNotFoundException e) {
            // Returning false tells WebView that no chooser is handling the request, so the stored
            // callback is dropped as well.
            mainActivity.uploadMessage = null;
            Toast.makeText(mainActivity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Each openFileChooser overload stores a single-Uri callback in mUploadMessage, unlike
     * onShowFileChooser, and starts a system chooser under request code 1 instead of 100.
     */
    protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
    {
        mainActivity.mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mainActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }

    protected void openFileChooser(ValueCallback<Uri> uploadMsg)
    {
        mainActivity.mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mainActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
    {
        mainActivity.mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mainActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
    }
}
