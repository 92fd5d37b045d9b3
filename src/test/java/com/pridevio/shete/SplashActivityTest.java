/*
 * Launches SplashActivity as the launcher would and follows where it routes once the school-status
 * reply arrives. With no saved login it opens ParentLogin, and with one it opens GridActivity and
 * finishes. A suspended school, or another state such as closed, gets a dialog whose button
 * finishes the splash without starting anything. An empty reply or no network only toasts. One
 * test delays background work so that the status request must still name the saved school.
 */
package com.pridevio.shete;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher checks the school's status and routes to login or the grid. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // No login() here; tests that need a saved login call it themselves, since without one the
        // route is ParentLogin.
        TestSupport.server();
    }

    static SplashActivity launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends to the entry screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return TestSupport.start(SplashActivity.class, launch);
    }

    @Test
    public void launcherShowsSplashThenLogin() {
        SplashActivity a = launch();
        assertNotNull(a.findViewById(R.id.imageView));
        // awaitStarted runs the looper until the status reply leads the splash to start its next
        // screen.
        assertEquals(ParentLogin.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
    }

    @Test
    public void savedLoginOpensGrid() {
        TestSupport.login();
        SplashActivity a = launch();
        assertEquals(GridActivity.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
        // The splash finishes itself after starting the grid.
        assertTrue(a.isFinishing());
    }

    @Test
    public void statusAsksAboutTheSavedSchoolWhenTheLocalReadIsSlow() {
        TestSupport.login();
        // background work starts half a second late, well after the screen is up
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            r.run();
        }).start());
        SplashActivity a = launch();
        assertEquals(GridActivity.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
        // status_checks logs each status request; the last one must carry SCHOOL, the id login()
        // saved, even though the read came late.
        JsonArray checks = SchoolServer.data().getAsJsonArray("status_checks");
        assertEquals(TestSupport.SCHOOL, checks.get(checks.size() - 1).getAsJsonObject().get("school_id").getAsString());
    }

    @Test
    public void suspendedSchoolShowsDialogAndOkCloses() {
        // Changes the seeded school's state; the reset in setUp restores it for the next test.
        SchoolServer.data().getAsJsonObject("school").addProperty("state", "suspended");
        SplashActivity a = launch();
        Dialog d = TestSupport.awaitDialog();
        assertEquals("School has been Suspended. Please contact School Admin",
                ((TextView) d.findViewById(R.id.ocp_tv2)).getText().toString());
        // ocp_button finishes the splash, and nothing is started after it.
        d.findViewById(R.id.ocp_button).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void otherStatusShowsSomethingWentWrong() {
        // A state such as "closed" gets the generic message instead of the suspended one.
        SchoolServer.data().getAsJsonObject("school").addProperty("state", "closed");
        SplashActivity a = launch();
        Dialog d = TestSupport.awaitDialog();
        assertEquals("Something went wrong. Please contact School Admin",
                ((TextView) d.findViewById(R.id.ocp_tv2)).getText().toString());
        d.findViewById(R.id.ocp_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyReplyToastsServerBusy() {
        // With the server stopped, the status request gets no reply.
        SchoolServer.stop();
        SplashActivity a = launch();
        TestSupport.awaitToast("Server Busy");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void offlineToastsNoConnection() {
        TestSupport.offline();
        SplashActivity a = launch();
        // No waiting: the offline toast is already shown when start returns, before any background
        // work.
        assertTrue(ShadowToast.showedToast("No Internent Connection"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
