/*
 * Robolectric tests for the lesson plan screen with a logged-in parent. The screen loads date
 * groups from the server, the test waits for four of them, taps them, and compares the whole text
 * of the list, then checks the toasts for an empty reply, no network and no reply.
 */
package com.pridevio.shete;

import android.widget.LinearLayout;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lesson plan (Lesson Plan tile). */
@RunWith(RobolectricTestRunner.class)
public class ParentLessonPlanTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    @Test
    public void tileOpensDatesNewestFirstWithTimesAndNotes() {
        Parent_LessonPlan a = TestSupport.start(Parent_LessonPlan.class);
        // The groups fill from an asynchronous reply, so the test waits for four children before
        // it taps one.
        LinearLayout dates = TestSupport.awaitChildren((LinearLayout) a.findViewById(R.id.linear_listview), 4);
        TestSupport.tapGroup(dates, 0);
        // the subject, the subject again in the time view, the empty end-time view, then the items
        assertEquals("17-12-2026\nMathematics\nMathematics\n\n09:00 AM - 09:45 AM - Meera\nAdding fractions with unlike denominators.\n"
                + "Science\nScience\n\n10:00 AM - 10:45 AM - Anil\nParts of a plant and their functions.\n"
                + "16-12-2026\n09-12-2026\n28-11-2026\n", TestSupport.text(dates));
        // a tap on another date opens it at once
        TestSupport.tapGroup(dates, 1);
        // The last item of the first date still comes before the second date, now followed by its
        // own subject, so both groups stay open together.
        assertTrue(TestSupport.text(dates).contains("Parts of a plant and their functions.\n16-12-2026\nEnglish\n"));
    }

    @Test
    public void errorPathsToast() {
        // An empty lesson_plans array on the server makes the screen's reply empty, and the screen
        // shows the toast "Empty".
        SchoolServer.data().add("lesson_plans", new JsonArray());
        TestSupport.start(Parent_LessonPlan.class);
        TestSupport.awaitToast("Empty");

        // The screen is started once per failure condition, and each start must show the matching
        // message.
        TestSupport.offlineThenNoReply(() -> TestSupport.start(Parent_LessonPlan.class),
                "Please Check your internet connection", "Unable to contact server.Please Try Again");
    }
}
