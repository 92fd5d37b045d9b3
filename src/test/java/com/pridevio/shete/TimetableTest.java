package com.pridevio.shete;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.imagezoom.ImageAttacher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Time Table tile shows the class's timetable image from the server, with zoom attached. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    @Before
    public void setUp() {
        TestSupport.resetGlide(); // the timetable picture is a Glide load
        TestSupport.server();
        TestSupport.login();
    }

    /** Taps the Time Table tile of the home grid and starts what it sends. */
    private Timetable open() {
        return TestSupport.start(Timetable.class, TestSupport.fromGrid(3));
    }

    @Test
    public void tileShowsServerImageWithZoom() {
        final Timetable a = open();
        final ImageView img = (ImageView) a.findViewById(R.id.ttimg);
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return img.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertTrue(((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() > 0);
        assertTrue(shadowOf(img).getOnTouchListener() instanceof ImageAttacher);
        assertEquals(ImageView.ScaleType.MATRIX, img.getScaleType());
    }

    @Test
    public void emptyReplyToasts() {
        SchoolServer.stop();
        open();
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
    }

    @Test
    public void offlineToasts() {
        TestSupport.offline();
        open();
        TestSupport.awaitToast("Please Check your internet connection");
    }
}
