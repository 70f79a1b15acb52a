/*
 * Checks the activity's setup and two other chrome client behaviours: fullscreen custom views and
 * pop-up windows. Each test builds a fresh activity through Robolectric.setupActivity, so the
 * fields and the WebView start clean.
 */
package com.miteza.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity mainActivity = Robolectric.setupActivity(MainActivity.class);
    WebView theWebPage = mainActivity.theWebPage;
    WebChromeClient client = shadowOf(theWebPage).getWebChromeClient();

    @Test
    public void opensTheSite() {
        assertEquals("https://example.com/", shadowOf(theWebPage).getLastLoadedUrl());
        assertTrue(client instanceof MyWebChromeClient);
        assertTrue(theWebPage.getSettings().getJavaScriptEnabled());
        assertEquals(1, mainActivity.IS_ALLOW_LOCATION);
    }

    @Test
    public void fullscreenVideoReplacesEarlierViewAndHideRestoresThePage() {
        View first = new View(mainActivity);
        View second = new View(mainActivity);
        // Scrolling to 300 before fullscreen sets the position that must come back after hiding.
        // Scrolling to 0 later proves that the position is restored rather than kept.
        theWebPage.scrollTo(0, 300);
        client.onShowCustomView(first, null);
        // A second show while one view is active must detach the first, so only one custom view
        // sits on the decor view.
        client.onShowCustomView(second, null);
        assertNull(first.getParent());
        assertSame(mainActivity.getWindow().getDecorView(), second.getParent());
        assertEquals(View.GONE, theWebPage.getVisibility());

        theWebPage.scrollTo(0, 0);
        client.onHideCustomView();
        assertNull(second.getParent());
        assertEquals(View.VISIBLE, theWebPage.getVisibility());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, mainActivity.getWindow().getDecorView().getSystemUiVisibility());
        // The scroll comes back after a delay, so the main looper is advanced 800 ms before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(300, theWebPage.getScrollY());
    }

    @Test
    public void popUpWindowGetsADetachedWebView() {
        assertTrue(theWebPage.getSettings().supportMultipleWindows());
        Object[] sent = new Object[1];
        // Records the object the client sends back with resultMsg, proving the message was
        // dispatched with the transport.
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper(), msg -> {
            sent[0] = msg.obj;
            return true;
        }), 0);
        WebView.WebViewTransport transport = theWebPage.new WebViewTransport();
        resultMsg.obj = transport;

        assertTrue(client.onCreateWindow(theWebPage, false, true, resultMsg));
        // The message is delivered through the looper, so idling it runs the handler.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(transport.getWebView());
        assertNotSame(theWebPage, transport.getWebView());
        assertNull(transport.getWebView().getParent());
        assertSame(transport, sent[0]);
    }
}
