/*
 * Runs as a JUnit test, so the Robolectric runner supplies the app's manifest and resources.
 */
package com.miteza.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: does the Android host's part under Robolectric, which stands in for the device.
// It starts the activity that the manifest's launch intent names and prints what it opened.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loading the class by the name in the launch intent keeps this start independent of which
        // activity is the launcher.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, as a device would before showing the activity.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        WebView theWebPage = activity.findViewById(R.id.webView);
        // Prints the title and the URL the WebView last loaded.
        System.out.println(activity.getTitle() + ": " + shadowOf(theWebPage).getLastLoadedUrl());
    }
}
