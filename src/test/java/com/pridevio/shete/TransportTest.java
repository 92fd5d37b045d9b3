/*
 * Checks the Transport screen opened from grid tile 11 and from a "trip" push, against the seeded
 * trip data. The tile test waits for the vehicle, the last position and the update time to appear.
 * The push test removes the first seeded trip, follows the posted notification's intent into
 * Transport, and expects a toast with no vehicle shown. The error tests cover no network and a
 * stopped server.
 */
package com.pridevio.shete;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The student's trip, from the Transport tile and from the "trip" push; its error paths. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    static Transport openFromTile() {
        // fromGrid taps tile 11 and returns the intent the grid sends, which is then started as
        // Transport.
        return TestSupport.start(Transport.class, TestSupport.fromGrid(11));
    }

    @Test
    public void tileShowsVehicleLastPositionAndItsTime() {
        Transport t = openFromTile();
        assertEquals("TRANSPORT", t.getSupportActionBar().getTitle());
        // awaitText polls until the reply has filled the labels; the text has one visible TextView
        // per line.
        TestSupport.awaitText(t, "Vehicle\nKA-01-F-1234\nLast position\n12.9716, 77.5946\nUpdated at\n2026-12-17 08:05:00\n");
    }

    @Test
    public void tripPushOpensTransportAndNoTripToasts() {
        // Dropping the first trip makes the trip lookup come back empty; the reset in setUp
        // restores it.
        SchoolServer.data().getAsJsonArray("trips").remove(0);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.pridevio.shete")
                .putExtra("message", "{\"target\":\"trip\",\"message\":\"The bus has left school\"}"));
        // Runs the looper until the receiver has posted its notification.
        TestSupport.await(() -> !TestSupport.notifications().isEmpty());
        List<Notification> shown = TestSupport.notifications();
        // The Intent inside the notification's PendingIntent is what a tap would start, and it is
        // started directly below.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Transport.class.getName(), tap.getComponent().getClassName());
        Transport t = TestSupport.start(Transport.class, tap);
        TestSupport.awaitToast("No trip found");
        // No plate text shows that nothing from a trip was drawn.
        assertFalse(TestSupport.text(t).contains("KA-01"));
    }

    @Test
    public void offlineToasts() {
        TestSupport.offline();
        openFromTile();
        // Read without waiting, since the offline toast is already shown when start returns.
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noReplyToasts() {
        SchoolServer.stop();
        openFromTile();
        TestSupport.awaitToast("Unable to contact server.Please Try Again");
    }
}
