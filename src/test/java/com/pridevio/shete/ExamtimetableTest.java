package com.pridevio.shete;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: a push "exam" opens Examtimetable: one group per exam, "<date>    <subject>" rows and notes. */
@RunWith(RobolectricTestRunner.class)
public class ExamtimetableTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    /** As the push receiver opens it. */
    private Examtimetable open() {
        Context c = RuntimeEnvironment.getApplication();
        return TestSupport.start(Examtimetable.class, new Intent(c, Examtimetable.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void pushShowsExamGroupsWithDatedSubjectsAndNotes() {
        Examtimetable a = open();
        final ViewGroup list = (ViewGroup) a.findViewById(R.id.linear_listview);
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        assertTrue(TestSupport.text(a).contains("Unit Test 2\nHalf Yearly\nUnit Test 1\n"));
        assertFalse(TestSupport.text(a).contains("Mathematics"));
        // a tap on a group's header opens its papers, earliest first, each with its notes
        list.getChildAt(1).findViewById(R.id.linearFirst)
                .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(TestSupport.text(a).contains("Half Yearly\n07-12-2026    Mathematics\nChapters 1 to 6, bring geometry box.\n"
                + "09-12-2026    English\nGrammar and chapters 1 to 5.\n11-12-2026    Science\nChapters 1 to 6.\nUnit Test 1\n"));
    }

    @Test
    public void noExamsToasts() {
        SchoolServer.data().add("exams", new JsonArray());
        Examtimetable a = open();
        TestSupport.awaitToast("No Exam details are available");
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.linear_listview)).getChildCount());
    }

    @Test
    public void emptyReplyToasts() {
        SchoolServer.stop();
        open();
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
    }

    @Test
    public void offlineToasts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        TestSupport.awaitToast("Please Check your internet connection");
    }
}
