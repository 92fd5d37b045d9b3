/*
 * Robolectric tests that drive the parent notification tabs against the local school server. Each
 * test starts from a running server and a login. It opens the tabs activity, finds a tab's list
 * through the fragment manager, and checks row counts, bold unread rows and the text of the view
 * screen that a row click opens. The read test also polls the server's inbox data until the opened
 * item's status changes, then follows the back intent into a fresh tabs screen. The other tests
 * cover the view with no saved login row, and the toasts for an empty inbox, no network and a
 * stopped server.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static com.pridevio.shete.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification tabs (Inbox, Sent), a row's view, read status on the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the server up and a login in place.
        // Tests that change server data or stop the server do so after this.
        TestSupport.server();
        TestSupport.login();
    }

    /** The list of the tab whose fragment is of this type, once its reply has filled it. */
    static ListView tab(Parent_Notifications1 a, Class<?> type) {
        // Walks the fragments the tabs activity holds and takes the first whose class matches, so
        // a subclass of the given type also matches. The list is returned only after awaitAdapter,
        // so callers can read counts at once.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return TestSupport.awaitAdapter((ListView) f.getView().findViewById(R.id.lvnotf1));
            }
        }
        // Reached when no attached fragment matches, which fails the test instead of returning
        // null.
        throw new AssertionError("no tab " + type);
    }

    /**
     * A row counts as unread only when its title's typeface style equals BOLD exactly; a
     * bold-italic style (value 3, not 1) would read as not bold.
     */
    static boolean bold(View row) {
        return ((TextView) row.findViewById(R.id.tvnotlist1)).getTypeface().getStyle() == Typeface.BOLD;
    }

    static Intent click(ListView list, int i) {
        View r = row(list, i);
        // The click goes through the list, so its item listener runs with the row view, and with
        // the position and id both set to i. The intent the app then started is returned, or null
        // if none was started.
        list.performItemClick(r, i, i);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void unreadInboxRowOpensViewIsMarkedReadAndBackShowsItNormal() {
        Parent_Notifications1 tabs = TestSupport.start(Parent_Notifications1.class, TestSupport.fromGrid(8));
        ListView inbox = tab(tabs, InboxNotf.class);
        // Three inbox items come from the server data, and row 0 is the newest.
        assertEquals(3, inbox.getAdapter().getCount());
        // newest first: 3 unread (teacher), 2 read, 1 unread (Admin)
        assertTrue(bold(row(inbox, 0)));
        assertFalse(bold(row(inbox, 1)));

        // Robolectric only records started activities, so the intent from the click is started
        // here by hand.
        Parent_NotificationView view = TestSupport.start(Parent_NotificationView.class, click(inbox, 0));
        String shown = TestSupport.text(view);
        assertTrue(shown, shown.contains("From : Anil (Teacher)") && shown.contains("Subject : Science Exhibition"));
        // Marking as read happens asynchronously, so the test polls. Index 2 of the server's inbox
        // array is the item shown first in newest-first order, and the test treats status "0" as
        // read.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return SchoolServer.data().getAsJsonArray("inbox").get(2).getAsJsonObject().get("status").getAsString().equals("0");
            }
        });

        view.onBackPressed();
        Intent back = shadowOf(view).getNextStartedActivity();
        assertEquals(Parent_Notifications1.class.getName(), back.getComponent().getClassName());
        // the view closes and the tabs below are replaced, not stacked again
        assertTrue(view.isFinishing());
        // The mask checks only CLEAR_TOP, so the assertion holds whatever other flags the back
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Parent_Notifications1 again = TestSupport.start(Parent_Notifications1.class, back);
        // The new tabs screen reloads from the server, so a plain first row shows that the read
        // status was stored there.
        assertFalse(bold(row(tab(again, InboxNotf.class), 0)));
    }

    @Test
    public void sentRowOpensView() {
        // A bare intent, unlike the inbox test, so the tabs open without any grid extras.
        Parent_Notifications1 tabs = TestSupport.start(Parent_Notifications1.class, new Intent());
        ListView sent = tab(tabs, SentNotf.class);
        assertEquals(1, sent.getAdapter().getCount());
        Parent_NotificationView view = TestSupport.start(Parent_NotificationView.class, click(sent, 0));
        String shown = TestSupport.text(view);
        assertTrue(shown, shown.contains("To : Admin") && shown.contains("Aarav was absent on 8 December due to fever."));
    }

    @Test
    public void viewOpensWithNoSavedLogin() {
        // Opens the same database file the app uses and deletes every row, so the view must render
        // from its extras alone.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("SchoolParent", 0, null);
        db.execSQL("delete from SchoolParent"); // as after a logout
        db.close();
        Parent_NotificationView view = TestSupport.start(Parent_NotificationView.class, new Intent().putExtra("fromAct", "sent")
                .putExtra("to", "Admin").putExtra("subject", "Leave").putExtra("body", "Aarav was absent."));
        // The exact string also checks the order of the fields and the newline between each of
        // them.
        assertTrue(TestSupport.text(view).contains("To : Admin\nLeave\nAarav was absent."));
    }

    @Test
    public void noMailsAndOfflineToasts() {
        JsonObject data = SchoolServer.data();
        // The inbox is replaced with an empty array before the tabs start, so the reply is empty:
        // the "No Mails" toast shows and the adapter stays at zero rows.
        data.add("inbox", new JsonArray());
        ListView inbox = tab(TestSupport.start(Parent_Notifications1.class, new Intent()), InboxNotf.class);
        TestSupport.awaitToast("No Mails");
        assertEquals(0, inbox.getAdapter().getCount());

        // Once offline, both screens toast instead of loading. Each screen uses its own message
        // text, matched as written.
        TestSupport.offline();
        TestSupport.start(Parent_Notifications1.class, new Intent());
        TestSupport.awaitToast("Please Check your internet connection");
        TestSupport.start(Parent_NotificationView.class, new Intent().putExtra("fromAct", "inbox").putExtra("ntf", "1"));
        TestSupport.awaitToast("Please check your Internent Connection");
    }

    @Test
    public void noReplyToasts() {
        // A stopped server gives a different path from offline (a request that gets no reply), and
        // each screen has its own toast for it.
        SchoolServer.stop();
        TestSupport.start(Parent_Notifications1.class, new Intent());
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
        TestSupport.start(Parent_NotificationView.class, new Intent().putExtra("fromAct", "inbox").putExtra("ntf", "1"));
        TestSupport.awaitToast("Please Retry");
    }
}
