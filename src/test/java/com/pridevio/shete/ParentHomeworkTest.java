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

/** Job 6: the homework screen a "homework" push opens. */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeworkTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    private static Parent_Homework open() {
        return TestSupport.start(Parent_Homework.class, new Intent(RuntimeEnvironment.getApplication(), Parent_Homework.class));
    }

    @Test
    public void pushOpensDatesNewestFirstWithSubjectsAndNotes() {
        Parent_Homework a = open();
        final LinearLayout dates = (LinearLayout) a.findViewById(R.id.linear_listview);
        TestSupport.await(() -> dates.getChildCount() == 4);
        // a tap on the first date opens its subjects
        dates.getChildAt(0).findViewById(R.id.linearFirst).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        StringBuilder sb = new StringBuilder();
        TestSupport.collect(dates, sb);
        assertEquals("17/12/2026\nMathematics\nExercise 7.2, questions 1 to 10 (fractions).\n"
                + "Science\nDraw and label the parts of a plant.\n16/12/2026\n03/12/2026\n30/11/2026\n", sb.toString());
    }

    @Test
    public void errorPathsToast() {
        SchoolServer.data().add("homework", new JsonArray());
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
