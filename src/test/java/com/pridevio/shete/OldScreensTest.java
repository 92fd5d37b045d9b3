package com.pridevio.shete;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The old screens kept as they are open without a crash when given what their callers pass. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldScreensTest.PostingWebView.class)
public class OldScreensTest {

    /** Keeps the address and form body a page is posted with (Robolectric's WebView loads nothing). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String url, body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            body = new String(postData);
        }
    }

    @Test
    public void oldScreensOpenWithTheirCallersExtras() {
        TestSupport.server();
        TestSupport.login();
        Showcase web = TestSupport.start(Showcase.class);
        // the login goes in the form body, not in the address
        PostingWebView page = Shadow.extract(web.findViewById(R.id.parent_webView1));
        assertEquals("http://127.0.0.1:18086/android-parent-home.php", page.url);
        assertEquals("school_id=" + TestSupport.SCHOOL + "&reg_id=" + TestSupport.USER + "&password=" + TestSupport.PASSWORD, page.body);
        assertFalse(TestSupport.start(Comments.class, new Intent().putExtra("showcase", "1")).isFinishing());
        Full_desc_holidays holiday = TestSupport.start(Full_desc_holidays.class, new Intent().putExtra("holiday_id", "1"));
        assertFalse(holiday.isFinishing());
        holiday.onBackPressed();
        assertTrue(holiday.isFinishing());
    }
}
