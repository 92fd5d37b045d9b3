/*
 * Robolectric tests for composing a message. choose sets the recipient spinner and drains the main
 * looper, pickTeacher fires the suggestion box's item click, and awaitTeachers waits for the
 * adapter the teacher fetch installs. The main test builds a two-recipient list, sends the
 * message, then checks the message the server stored and how it shows in the Sent tab. The other
 * tests cover no teachers, going offline and a send with no reply.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing a message to Admin and teachers. */
@RunWith(RobolectricTestRunner.class)
public class ComposeNotfTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    static void choose(ComposeNotf a, int position) {
        // setSelection with animation off, followed by idling the main looper, lets the spinner's
        // selection listener run before the test reads the fields.
        a.spncomp.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a fetched teacher's suggestion, as a tap on the drop-down row does. */
    static void pickTeacher(ComposeNotf a, int position) {
        // A throwaway ListView holds the suggestion adapter because the click listener is handed a
        // parent view. The position is passed as both the position and the id.
        ListView drop = new ListView(a);
        drop.setAdapter((ListAdapter) a.autoselcomp.getAdapter());
        a.autoselcomp.getOnItemClickListener().onItemClick(drop, null, position, position);
    }

    static void awaitTeachers(final ComposeNotf a) {
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return a.autoselcomp.getAdapter() != null;
            }
        });
    }

    @Test
    public void sendsToAdminAndTeacherAndItShowsInSent() {
        final ComposeNotf a = TestSupport.start(ComposeNotf.class, TestSupport.fromGrid(9));
        // Position 1 adds Admin. Position 2 asks the server for teachers, of which the seed holds
        // three.
        choose(a, 1);
        assertEquals("Admin", a.tvforto.getText().toString());
        choose(a, 2);
        awaitTeachers(a);
        assertEquals(3, a.autoselcomp.getAdapter().getCount());
        pickTeacher(a, 0);
        assertEquals("Admin, Meera Nair", a.tvforto.getText().toString());
        // Picking the same teacher again is refused with a toast. Choosing Admin again adds no
        // duplicate, so to_list stays at two.
        pickTeacher(a, 0);
        TestSupport.awaitToast("Recipient is already selected");
        choose(a, 1);
        assertEquals(2, a.to_list.size());

        // Sending with the subject and message still blank is refused.
        a.subcompose.performClick();
        TestSupport.awaitToast("Fields Should not be empty");
        a.tvforsub.setText("PTM slot");
        a.etcompmes.setText("Can we meet on Friday?");
        a.subcompose.performClick();
        assertEquals(GridActivity.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
        // Index 1 because the seed already holds one sent message; the no-reply test expects that
        // size of 1.
        JsonObject sent = SchoolServer.data().getAsJsonArray("sent").get(1).getAsJsonObject();
        assertEquals("1-1,2-T101", sent.get("sendto").getAsString());
        assertEquals("Can we meet on Friday?", sent.get("message_body").getAsString());

        // The Sent tab shows the recipient names on a line of their own, together with the
        // subject.
        ListView list = NotificationsTest.tab(TestSupport.start(Parent_Notifications1.class, new Intent()), SentNotf.class);
        String row = TestSupport.text(TestSupport.row(list, 0));
        assertTrue(row, row.contains("Admin, Meera Nair\n") && row.contains("PTM slot"));
    }

    @Test
    public void noTeachersAndOfflineToasts() {
        // An empty teachers array gives the fetch nothing to list.
        SchoolServer.data().add("teachers", new JsonArray());
        ComposeNotf a = TestSupport.start(ComposeNotf.class, new Intent());
        choose(a, 2);
        TestSupport.awaitToast("no data found");

        TestSupport.offline();
        // A new activity is started after going offline, so its teacher fetch runs without a
        // network.
        choose(TestSupport.start(ComposeNotf.class, new Intent()), 2);
        TestSupport.awaitToast("Please Check your internet connection");
    }

    @Test
    public void sendWithoutReplyToasts() {
        ComposeNotf a = TestSupport.start(ComposeNotf.class, new Intent());
        choose(a, 1);
        a.tvforsub.setText("PTM slot");
        a.etcompmes.setText("Friday?");
        // Stopping the server only after the fields are filled makes just the send fail, and the
        // sent list stays at its single seeded entry.
        SchoolServer.stop();
        a.subcompose.performClick();
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
        assertEquals(1, SchoolServer.data().getAsJsonArray("sent").size());
    }
}
