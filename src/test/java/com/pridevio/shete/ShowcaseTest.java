/*
 * Checks the showcase list and its image gallery against the seeded posts. Glide is reset first so
 * that no image load from an earlier test carries over. The main test opens the list from grid
 * tile 7 and taps a video row, which starts ACTION_VIEW on the video's link, and an image row,
 * which opens the gallery. After paging the gallery, the action-bar download only asks for the
 * storage permission; the download is queued once the grant is reported back. The other tests
 * cover the offline and no-reply toasts and the older full-screen viewer's starting page.
 */
package com.pridevio.shete;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The showcase posts, the image gallery with its download, a video post's link. */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {

    @Before
    public void setUp() {
        TestSupport.resetGlide(); // the posts and the gallery are Glide loads
        TestSupport.server();
        TestSupport.login();
    }

    @Test
    public void postsOpenGalleryThatDownloadsCurrentImageAndVideoLink() {
        // fromGrid taps tile 7 on a new GridActivity and returns the intent it sends, which is
        // started as ShowCase_updated.
        ShowCase_updated a = TestSupport.start(ShowCase_updated.class, TestSupport.fromGrid(7));
        // Waits until the reply has set the list's adapter, which means the rows exist.
        ListAdapter posts = TestSupport.awaitAdapter(a.showcase_list).getAdapter();
        assertEquals(3, posts.getCount());
        // newest first: the video, then the two image posts
        TestSupport.row(a.showcase_list, 0).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The data string is the video post's link as the server stores it.
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", video.getDataString());

        TestSupport.row(a.showcase_list, 1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // Replays the intent the image row sent, so the gallery gets that post's extras.
        Showcase_image_gallery g = TestSupport.start(Showcase_image_gallery.class, open);
        assertTrue(TestSupport.text(g).contains("Annual Day 2026"));
        // Item 1 is the second of the three images, and the download must take that one.
        assertEquals(3, g.view_pager.getAdapter().getCount());
        g.view_pager.setCurrentItem(1);

        // without the storage permission it is asked for; granted, the download is queued
        g.getSupportActionBar().getCustomView().performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(g).getLastRequestedPermission().requestedPermissions[0]);
        DownloadManager dm = (DownloadManager) g.getSystemService(Context.DOWNLOAD_SERVICE);
        // Zero requests shows that nothing is queued while the permission is missing.
        assertEquals(0, shadowOf(dm).getRequestCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called directly to deliver the grant as the system would after the permission dialog.
        g.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request r = shadowOf(dm).getRequest(0);
        // The request is for the current page: item 1 gives the file ending "_2", so the pager
        // index chooses the file.
        assertEquals("http://127.0.0.1:18086/uploads/schools/SC1006/annual_day_2.png", shadowOf(r).getUri().toString());
        assertTrue(shadowOf(r).getDestination().getPath().contains("/ExampleApp/images/"));
        TestSupport.awaitToast("downloading...");
    }

    @Test
    public void offlineAndNoReplyToast() {
        // Keeps the connection that offline returns so online can restore the same network below.
        NetworkInfo online = TestSupport.offline();
        TestSupport.start(ShowCase_updated.class, new Intent());
        TestSupport.awaitToast("Your not connected to internet");

        TestSupport.online(online);
        // With the network back but the server stopped, the request gets no reply.
        SchoolServer.stop();
        ShowCase_updated a = TestSupport.start(ShowCase_updated.class, new Intent());
        TestSupport.awaitToast("Please Retry");
        // A null adapter shows that no rows were built from the missing reply.
        assertEquals(null, a.showcase_list.getAdapter());
    }

    @Test
    public void oldFullScreenViewerOpensAtPosition() {
        TestSupport.start(ShowCase_updated.class, new Intent());
        FullScreenViewActivity f = TestSupport.start(FullScreenViewActivity.class,
                new Intent().putExtra("position", 1).putExtra("showcase", "sports_day_1.png,sports_day_2.png"));
        ViewPager pager = (ViewPager) f.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
