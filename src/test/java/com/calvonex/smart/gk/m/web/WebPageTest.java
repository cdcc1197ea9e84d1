/*
 * Starts WebActivity with a title and a page URL from the test server. It then checks the toolbar
 * text, the URL handed to the web view and how its chrome client treats JavaScript alerts: an
 * alert other than "success" is only confirmed, while "success" finishes the activity.
 */
package com.calvonex.smart.gk.m.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.widget.TextView;
import com.calvonex.smart.gk.m.AppTest;
import com.calvonex.smart.gk.m.R;
import com.calvonex.smart.gk.m.ui.activity.WebActivity;
import com.tencent.smtt.sdk.WebView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebPageTest extends AppTest {
    @Test
    public void showsTitleLoadsUrlAndClosesOnSuccessAlert() {
        String url = server.apiUrl().replace("/api/", "/page/news/1");
        WebActivity activity = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.TITLE, "Porcelain").putExtra(WebActivity.URL, url));
        // Runs the main looper's queued work so the load and layout have happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Porcelain", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = activity.findViewById(R.id.webView);
        // Takes the view behind the X5 WebView as a system WebView, whose shadow records the last
        // loaded URL and the chrome client.
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        assertEquals(url, shadowOf(inner).getLastLoadedUrl());
        android.webkit.WebChromeClient chrome = shadowOf(inner).getWebChromeClient();
        boolean[] confirmed = {false};
        chrome.onJsAlert(inner, url, "other", new JsResult(r -> confirmed[0] = true));
        assertTrue(confirmed[0]);
        assertFalse(activity.isFinishing());
        chrome.onJsAlert(inner, url, "success", new JsResult(r -> {}));
        assertTrue(activity.isFinishing());
    }
}
