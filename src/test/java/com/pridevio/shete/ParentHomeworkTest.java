/*
 * Robolectric tests for the homework screen with a logged-in parent. The screen loads dates from
 * the server, the test waits for four date groups, taps them, and compares the whole text of the
 * list. Other tests check the toasts for an empty reply, for no network, and for no reply.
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

/** The homework screen a "homework" push opens. */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeworkTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    @Test
    public void pushOpensDatesNewestFirstWithSubjectsAndNotes() {
        Parent_Homework a = TestSupport.start(Parent_Homework.class);
        // The date rows come from an asynchronous reply, so the test waits until four children
        // exist before tapping.
        LinearLayout dates = TestSupport.awaitChildren((LinearLayout) a.findViewById(R.id.linear_listview), 4);
        // a tap on the first date opens its subjects
        TestSupport.tapGroup(dates, 0);
        assertEquals("17/12/2026\nMathematics\nExercise 7.2, questions 1 to 10 (fractions).\n"
                + "Science\nDraw and label the parts of a plant.\n16/12/2026\n03/12/2026\n30/11/2026\n", TestSupport.text(dates));
        // a tap on another date opens it at once
        TestSupport.tapGroup(dates, 1);
        // The last note of group 0 still comes before the second date, so opening another group
        // leaves the first one expanded.
        assertTrue(TestSupport.text(dates).contains("plant.\n16/12/2026\nEnglish\nRead chapter 6 and answer the questions at the end.\n03/12/2026\n"));
    }

    @Test
    public void errorPathsToast() {
        // An empty homework array on the server makes the reply empty, and the screen shows the
        // toast "Empty".
        SchoolServer.data().add("homework", new JsonArray());
        TestSupport.start(Parent_Homework.class);
        TestSupport.awaitToast("Empty");

        // The lambda lets the helper start the screen once for each failure condition, and each
        // start is matched with its own message.
        TestSupport.offlineThenNoReply(() -> TestSupport.start(Parent_Homework.class),
                "Please Check your internet connection", "Unable to contact server.Please Try Again");
    }
}
