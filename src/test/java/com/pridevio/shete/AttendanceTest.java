package com.pridevio.shete;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the attendance punches (Attendance tile, "attendence" push). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    private static String open() {
        Attendance a = TestSupport.start(Attendance.class, new Intent(RuntimeEnvironment.getApplication(), Attendance.class));
        final ListView lv = (ListView) a.findViewById(R.id.evhlist);
        TestSupport.await(() -> lv.getAdapter() != null);
        ListAdapter ad = lv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) TestSupport.collect(ad.getView(i, null, lv), sb);
        return sb.toString();
    }

    @Test
    public void punchTimesNewestFirst() {
        String gap = "               ";
        assertEquals("17-12-2026" + gap + "08:02 AM\n16-12-2026" + gap + "02:31 PM\n16-12-2026" + gap + "08:05 AM\n"
                + "15-12-2026" + gap + "07:58 AM\n14-12-2026" + gap + "08:01 AM\n", open());
    }

    @Test
    public void countZeroShowsNoRows() {
        SchoolServer.data().add("attendance", new JsonArray());
        assertEquals("", open());
    }

    @Test
    public void offlineAndEmptyReplyToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.start(Attendance.class, new Intent(RuntimeEnvironment.getApplication(), Attendance.class));
        TestSupport.awaitToast("Please Check your internet connection");

        shadowOf(cm).setActiveNetworkInfo(online);
        SchoolServer.stop();
        TestSupport.start(Attendance.class, new Intent(RuntimeEnvironment.getApplication(), Attendance.class));
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
    }
}
