/*
 * Feeds GCM-style receive broadcasts into the app and checks the notifications it posts and the
 * screen each notification's tap opens. A test can also make the local SchoolParent row muted
 * first, so that the push posts nothing. push() sends the broadcast, runs the main looper and
 * returns the notifications posted so far. For the "notification" target the test also follows the
 * popup that the receiver starts directly: back leaves it open, and OK finishes it once the server
 * has stored the read status.
 */
package com.pridevio.shete;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A GCM data message posts a notification that opens its target's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The Robolectric application, used for broadcasts, the local database and the record of
     * started activities.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    /** Delivers a push as GCM does: the receive broadcast with the "message" JSON. */
    List<Notification> push(String json) {
        // The action, category and package address the app's GCM receiver; the push body is a JSON
        // string in the "message" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.pridevio.shete").setPackage("com.pridevio.shete").putExtra("message", json));
        // Runs the receiver's main-thread work so the notification is posted before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.notifications();
    }

    static String opens(Notification n) {
        // The contentIntent's shadow keeps the Intent it wraps, and that Intent's component names
        // the screen a tap opens.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void showcasePushOpensShowcase() {
        List<Notification> posted = push("{\"target\":\"showcase\",\"message\":\"New photos: Annual Day\"}");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The title is the school_name that login() saved, not text from the push.
        assertEquals("Green Valley Public School", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New photos: Annual Day", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ShowCase_updated.class.getName(), opens(n));
    }

    @Test
    public void mutedPostsNothing() {
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        // login() saves mute='1'; setting every row to '0' is what makes the same showcase push
        // post nothing.
        db.execSQL("update SchoolParent set mute='0'");
        db.close();
        assertEquals(0, push("{\"target\":\"showcase\",\"message\":\"New photos\"}").size());
    }

    @Test
    public void notificationPushOpensPopupWhoseOkMarksReadAndCloses() {
        List<Notification> posted = push("{\"target\":\"notification\",\"message\":\"Bus late today\",\"notification_id\":\"1\"}");
        assertEquals(Parent_Notifications1.class.getName(), opens(posted.get(0)));
        // Besides posting, the receiver starts Notification_popup itself, recorded on the
        // application's shadow.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(Notification_popup.class.getName(), popup.getComponent().getClassName());

        final Notification_popup p = TestSupport.start(Notification_popup.class, popup);
        String shown = TestSupport.text(p);
        assertTrue(shown, shown.contains("Bus late today") && shown.contains("Green Valley Public School - Notification"));
        // Back must not finish the popup; only OK closes it.
        p.onBackPressed();
        assertFalse(p.isFinishing());
        p.submit.performClick();
        // Finishing waits for the server reply on a background thread, so the looper is run until
        // isFinishing holds.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return p.isFinishing();
            }
        });
        // The first inbox item's status "0" is the server's record of notification 1 after OK.
        assertEquals("0", SchoolServer.data().getAsJsonArray("inbox").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void popupOkOfflineOrWithoutReplyStays() {
        // Built with the msg and notification_id extras the receiver sends, without a push.
        Intent popup = new Intent(app, Notification_popup.class).putExtra("msg", "Bus late").putExtra("notification_id", "1");
        Notification_popup p = TestSupport.start(Notification_popup.class, popup);
        // First with no network, then with the network back and the server stopped; neither
        // attempt lets the popup finish.
        TestSupport.offlineThenNoReply(p.submit::performClick, "Please check your Internent Connection", "Please Retry");
        assertFalse(p.isFinishing());
    }
}
