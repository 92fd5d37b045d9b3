/*
 * Robolectric tests for the exam timetable, opened as a push would open it. The seeded exams give
 * three groups whose papers stay hidden until a header is tapped, and tapping one group does not
 * close another. The remaining tests swap in an empty exams array, stop the server or go offline,
 * and check the toast each case gives.
 */
package com.pridevio.shete;

import android.view.ViewGroup;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A push "exam" opens Examtimetable: one group per exam, "<date>    <subject>" rows and notes. */
@RunWith(RobolectricTestRunner.class)
public class ExamtimetableTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    @Test
    public void pushShowsExamGroupsWithDatedSubjectsAndNotes() {
        Examtimetable a = TestSupport.startFromPush(Examtimetable.class);
        // Waits for the three group headers, which must appear in the order asserted next.
        ViewGroup list = TestSupport.awaitChildren((ViewGroup) a.findViewById(R.id.linear_listview), 3);
        assertTrue(TestSupport.text(a).contains("Unit Test 2\nHalf Yearly\nUnit Test 1\n"));
        // No paper text shows while every group is closed.
        assertFalse(TestSupport.text(a).contains("Mathematics"));
        // a tap on a group's header opens its papers, earliest first, each with its notes
        TestSupport.tapGroup(list, 1);
        // Inside a group, the papers run by date, each line followed by its notes. The next header
        // comes straight after, so only this group is open.
        assertTrue(TestSupport.text(a).contains("Half Yearly\n07-12-2026    Mathematics\nChapters 1 to 6, bring geometry box.\n"
                + "09-12-2026    English\nGrammar and chapters 1 to 5.\n11-12-2026    Science\nChapters 1 to 6.\nUnit Test 1\n"));
        // another group opens on the first tap too, and the first stays open
        TestSupport.tapGroup(list, 2);
        // Half Yearly still shows its first paper after Unit Test 1 has opened.
        assertTrue(TestSupport.text(a).contains("Half Yearly\n07-12-2026    Mathematics\n"));
        assertTrue(TestSupport.text(a).contains("Unit Test 1\n07-09-2026    Mathematics\nNumbers and place value.\n"));
    }

    @Test
    public void noExamsToasts() {
        SchoolServer.data().add("exams", new JsonArray());
        Examtimetable a = TestSupport.startFromPush(Examtimetable.class);
        TestSupport.awaitToast("No Exam details are available");
        // With no exams, the list gets no rows.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.linear_listview)).getChildCount());
    }

    @Test
    public void emptyReplyToasts() {
        SchoolServer.stop();
        TestSupport.startFromPush(Examtimetable.class);
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
    }

    @Test
    public void offlineToasts() {
        TestSupport.offline();
        TestSupport.startFromPush(Examtimetable.class);
        TestSupport.awaitToast("Please Check your internet connection");
    }
}
