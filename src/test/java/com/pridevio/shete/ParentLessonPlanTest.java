package com.pridevio.shete;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the lesson plan (Lesson Plan tile). */
@RunWith(RobolectricTestRunner.class)
public class ParentLessonPlanTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    private static Parent_LessonPlan open() {
        return TestSupport.start(Parent_LessonPlan.class, new Intent(RuntimeEnvironment.getApplication(), Parent_LessonPlan.class));
    }

    @Test
    public void tileOpensDatesNewestFirstWithTimesAndNotes() {
        Parent_LessonPlan a = open();
        final LinearLayout dates = (LinearLayout) a.findViewById(R.id.linear_listview);
        TestSupport.await(() -> dates.getChildCount() == 4);
        dates.getChildAt(0).findViewById(R.id.linearFirst).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        StringBuilder sb = new StringBuilder();
        TestSupport.collect(dates, sb);
        // the subject, the subject again in the time view, the empty end-time view, then the items
        assertEquals("17-12-2026\nMathematics\nMathematics\n\n09:00 AM - 09:45 AM - Meera\nAdding fractions with unlike denominators.\n"
                + "Science\nScience\n\n10:00 AM - 10:45 AM - Anil\nParts of a plant and their functions.\n"
                + "16-12-2026\n09-12-2026\n28-11-2026\n", sb.toString());
    }

    @Test
    public void errorPathsToast() {
        SchoolServer.data().add("lesson_plans", new JsonArray());
        open();
        TestSupport.awaitToast("Empty");

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        TestSupport.awaitToast("Please Check your internet connection");

        shadowOf(cm).setActiveNetworkInfo(online);
        SchoolServer.stop();
        open();
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
    }
}
