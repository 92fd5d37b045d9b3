/*
 * Robolectric tests for the attendance screen. Each test opens the activity, waits for its list
 * adapter and joins the text of every row, then compares the result with the punch times from the
 * seeded server data, with an emptied attendance array, or with the two failure toasts.
 */
package com.pridevio.shete;

import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;

/** The attendance punches (Attendance tile, "attendence" push). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    /**
     * Starts a fresh activity on each call and concatenates every row's text in adapter order, so
     * one string checks both the content and the ordering.
     */
    private static String open() {
        Attendance a = TestSupport.start(Attendance.class);
        ListView lv = TestSupport.awaitAdapter((ListView) a.findViewById(R.id.evhlist));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(TestSupport.text(TestSupport.row(lv, i)));
        return sb.toString();
    }

    @Test
    public void punchTimesNewestFirst() {
        // The expected rows put this run of spaces between the date and the time.
        String gap = "               ";
        assertEquals("17-12-2026" + gap + "08:02 AM\n16-12-2026" + gap + "02:31 PM\n16-12-2026" + gap + "08:05 AM\n"
                + "15-12-2026" + gap + "07:58 AM\n14-12-2026" + gap + "08:01 AM\n", open());
    }

    @Test
    public void countZeroShowsNoRows() {
        // Replacing the seeded attendance array with an empty one must leave the list with no rows
        // at all.
        SchoolServer.data().add("attendance", new JsonArray());
        assertEquals("", open());
    }

    @Test
    public void offlineAndEmptyReplyToast() {
        TestSupport.offlineThenNoReply(() -> TestSupport.start(Attendance.class),
                "Please Check your internet connection", "Unable to contact server.Please Try Again");
    }
}
