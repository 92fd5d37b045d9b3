/*
 * Robolectric tests for the home grid. One test walks all fifteen tiles in order and checks each
 * caption, the activity its click starts, and that only Add Student's intent carries the home
 * extra. The other opens login with that extra and checks that back only finishes it, starting
 * nothing.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home grid, and Add Student's way back. */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    @Test
    public void everyTileOpensItsScreen() {
        String[] titles = {"Homework", "Lesson Plan", "Attendance", "Time Table", "Exams", "Progress Report",
                "Calendar", "Showcase", "Notifications", "Compose", "Fees", "Transport", "Profile", "Settings",
                "Add Student"};
        Class<?>[] screens = {HomeworkTabs.class, Parent_LessonPlan.class, Attendance.class, Timetable.class,
                Examtimetable.class, Progress_Report.class, Callendar_updated.class, ShowCase_updated.class,
                Parent_Notifications1.class, ComposeNotf.class, Pay_fees.class, Transport.class, Myprofile.class,
                Parent_Settings.class, ParentLogin.class};
        GridActivity a = TestSupport.start(GridActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.grid);
        // The adapter must hold exactly the listed titles, so adding or moving a tile means
        // changing both arrays in step.
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // getView with no convert view builds a new tile for each position.
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.imgnames)).getText().toString());
            grid.performItemClick(tile, i, i);
            // getNextStartedActivity takes the recorded intent off the shadow, so each pass reads
            // the intent of its own tile.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(titles[i], screens[i].getName(), next.getComponent().getClassName());
            // Only the last tile, Add Student, marks its login as opened from home.
            assertEquals(titles[i], i == titles.length - 1, next.hasExtra("home"));
        }
    }

    @Test
    public void addStudentLoginBackJustFinishes() {
        Intent fromGrid = new Intent(RuntimeEnvironment.getApplication(), ParentLogin.class).putExtra("home", true);
        ParentLogin login = TestSupport.start(ParentLogin.class, fromGrid);
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // With home set, back finishes the login and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
