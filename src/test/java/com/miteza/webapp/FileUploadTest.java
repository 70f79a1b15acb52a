/*
 * Drives the file chooser flow under Robolectric. A test calls the client's chooser hook with a
 * callback that records into received. pick then feeds a result for the started chooser back into
 * MainActivity.onActivityResult, and the test checks what the callback got. received starts as
 * "none", so a callback that delivered null can be told apart from one never called.
 */
package com.miteza.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    MainActivity mainActivity = Robolectric.setupActivity(MainActivity.class);
    MyWebChromeClient client = (MyWebChromeClient) shadowOf(mainActivity.theWebPage).getWebChromeClient();
    Object[] received = {"none"};
    Uri picked = Uri.parse("content://files/1");

    // As the WebView hands them in: createIntent gives an ACTION_GET_CONTENT intent.
    WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
    };

    boolean choose() {
        return client.onShowFileChooser(mainActivity.theWebPage, uris -> received[0] = uris, params);
    }

    /**
     * Removes the next started chooser, so each call answers exactly one request. The shadow then
     * calls onActivityResult with that chooser's own request code.
     */
    void pick(int resultCode, Intent data) {
        ShadowActivity.IntentForResult chooser = shadowOf(mainActivity).getNextStartedActivityForResult();
        shadowOf(mainActivity).receiveResult(chooser.intent, resultCode, data);
    }

    @Test
    public void onePickedFileReachesThePage() {
        assertTrue(choose());
        ShadowActivity.IntentForResult chooser = shadowOf(mainActivity).peekNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        assertEquals("*/*", chooser.intent.getType());
        pick(Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received[0]);
        assertNull(mainActivity.uploadMessage);
    }

    @Test
    public void severalPickedFilesAllReachThePage() {
        Uri second = Uri.parse("content://files/2");
        Intent data = new Intent();
        // Two URIs in ClipData model a multiple selection, and onActivityResult reads them in
        // order.
        data.setClipData(ClipData.newRawUri("", picked));
        data.getClipData().addItem(new ClipData.Item(second));
        choose();
        pick(Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[]{picked, second}, (Uri[]) received[0]);
    }

    @Test
    public void cancelledPickGivesNull() {
        choose();
        pick(Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void secondRequestAnswersTheFirstWithNull() {
        // The first callback is still pending when a second chooser opens. It must be answered
        // with null, while the second stays "none" until a result arrives.
        Object[] first = {"none"};
        client.onShowFileChooser(mainActivity.theWebPage, uris -> first[0] = uris, params);
        choose();
        assertNull(first[0]);
        assertEquals("none", received[0]);
    }

    @Test
    public void noChooserAppGivesFalseAndToast() {
        // With activity checking on, nothing resolves the intent and the chooser cannot start. The
        // client must then return false, show a toast and leave no pending callback.
        shadowOf(mainActivity.getApplication()).checkActivities(true);
        assertFalse(choose());
        assertNull(mainActivity.uploadMessage);
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderFileChooserDeliversToMUploadMessage() {
        // The older hook uses request code 1 and wraps its intent in ACTION_CHOOSER, delivering
        // one Uri rather than an array.
        client.openFileChooser(uri -> received[0] = uri, "image/*", "");
        ShadowActivity.IntentForResult chooser = shadowOf(mainActivity).peekNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        pick(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received[0]);
        assertNull(mainActivity.mUploadMessage);
    }
}
