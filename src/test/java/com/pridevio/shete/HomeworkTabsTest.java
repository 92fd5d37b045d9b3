/*
 * Robolectric tests for the homework screen's two pager tabs, homework and assignments. tab waits
 * until the pager's fragment for a position exists. shown flattens that fragment's expandable list
 * into text, each group header followed by its children, so one string checks the grouping by
 * date, the order and the content. Other tests rebuild the tabs' views, log in with a password
 * holding & and #, empty both lists, and run the offline and no-reply cases.
 */
package com.pridevio.shete;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.JsonArray;
import com.pridevio.shete.fragment.Assignment_fragment;
import com.pridevio.shete.fragment.Home_work_fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Homework tile's tabs, homework and assignments by date. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTabsTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    private static Fragment tab(HomeworkTabs a, int i) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so the
        // lookup finds the tab without a reference from the activity.
        TestSupport.await(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i) != null);
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    /** Waits for the tab's list, then gives its groups and children as the adapter draws them. */
    private static String shown(Fragment f) {
        // Groups and children come straight from the adapter's getGroupView and getChildView, so
        // the result does not depend on which groups are expanded on screen.
        ExpandableListView l = TestSupport.awaitAdapter((ExpandableListView) f.getView().findViewById(R.id.list));
        ExpandableListAdapter ad = l.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            sb.append(TestSupport.text(ad.getGroupView(g, true, null, l)));
            for (int c = 0; c < ad.getChildrenCount(g); c++) sb.append(TestSupport.text(ad.getChildView(g, c, false, null, l)));
        }
        return sb.toString();
    }

    @Test
    public void tabsShowHomeworkAndAssignmentsByDate() {
        HomeworkTabs a = TestSupport.start(HomeworkTabs.class);
        assertTrue(tab(a, 0) instanceof Home_work_fragment);
        // Dates run newest first, and subjects set on the same day share one date header.
        assertEquals("17/12/2026\nMathematics\nExercise 7.2, questions 1 to 10 (fractions).\n"
                + "Science\nDraw and label the parts of a plant.\n"
                + "16/12/2026\nEnglish\nRead chapter 6 and answer the questions at the end.\n"
                + "03/12/2026\nMathematics\nLearn tables 12 to 15.\n"
                + "30/11/2026\nEnglish\nWrite a short essay on My Favourite Festival (150 words).\n", shown(tab(a, 0)));
        Fragment assignments = tab(a, 1);
        assertTrue(assignments instanceof Assignment_fragment);
        assertEquals("15/12/2026\nMathematics\nFractions worksheet\nView attachment\n"
                + "Science\nWater cycle model\nView attachment\n"
                + "02/12/2026\nEnglish\nBook review: Charlotte's Web\nView attachment\n", shown(assignments));

        ExpandableListView l = (ExpandableListView) assignments.getView().findViewById(R.id.list);
        // The first assignment's child view opens its attachment as an ACTION_VIEW on a URL under
        // the test server's uploads path.
        l.getExpandableListAdapter().getChildView(0, 0, false, null, l).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18086/uploads/schools/SC1006/assignment_maths.png", view.getDataString());
    }

    @Test
    public void recreatedTabsShowEachDateOnce() {
        HomeworkTabs a = TestSupport.start(HomeworkTabs.class);
        Fragment homework = tab(a, 0), assignments = tab(a, 1);
        String hw = shown(homework), as = shown(assignments);
        // the pager takes the tabs' views down and builds them again, as when they leave the screen
        FragmentManager fm = a.getSupportFragmentManager();
        // commitNow runs each transaction at once, so both fragments' views are destroyed and
        // rebuilt before the comparison. The text must match, with no date header repeated.
        fm.beginTransaction().detach(homework).detach(assignments).commitNow();
        fm.beginTransaction().attach(homework).attach(assignments).commitNow();
        assertEquals(hw, shown(homework));
        assertEquals(as, shown(assignments));
    }

    @Test
    public void assignmentsLoadForAPasswordWithAmpersandAndHash() {
        // & and # must be encoded to survive in a URL query. The password is changed both on the
        // server and in the local row, so the two still match.
        String password = "we&l#come 1";
        SchoolServer.data().getAsJsonArray("parents").get(0).getAsJsonObject().addProperty("password", password);
        ContentValues cv = new ContentValues();
        cv.put("upwd", password);
        // Opens the app's SchoolParent database directly, updates row 1 and closes it before the
        // activity reads it.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("SchoolParent", 0, null);
        db.update("SchoolParent", cv, "id=1", null);
        db.close();
        // Only the start is checked: the first assignment group showing means the request carrying
        // this password was answered.
        assertTrue(shown(tab(TestSupport.start(HomeworkTabs.class), 1)).startsWith("15/12/2026\nMathematics\nFractions worksheet\n"));
    }

    @Test
    public void noHomeworkToastsEmptyAndNoAssignmentsShowsNoDates() {
        // With both arrays empty, the homework tab toasts "Empty" while the assignments tab just
        // shows nothing.
        SchoolServer.data().add("homework", new JsonArray());
        SchoolServer.data().add("assignments", new JsonArray());
        HomeworkTabs a = TestSupport.start(HomeworkTabs.class);
        TestSupport.awaitToast("Empty");
        assertEquals("", shown(tab(a, 1)));
    }

    @Test
    public void offlineAndEmptyReplyToast() {
        TestSupport.offlineThenNoReply(() -> TestSupport.start(HomeworkTabs.class),
                "Please Check your internet connection", "Unable to contact server.Please Try Again");
    }
}
