package com.pridevio.shete;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old screens kept as they are open without a crash when given what their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @Test
    public void oldScreensOpenWithTheirCallersExtras() {
        TestSupport.server();
        TestSupport.login();
        Showcase web = TestSupport.start(Showcase.class);
        String page = shadowOf((WebView) web.findViewById(R.id.parent_webView1)).getLastLoadedUrl();
        assertTrue(page, page.contains("android-parent-home.php?school_id=" + TestSupport.SCHOOL));
        assertFalse(TestSupport.start(Comments.class, new Intent().putExtra("showcase", "1")).isFinishing());
        assertFalse(TestSupport.start(Full_desc_holidays.class, new Intent().putExtra("holiday_id", "1")).isFinishing());
    }
}
