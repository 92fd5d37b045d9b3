/*
 * Robolectric tests for the settings screen with a logged-in parent. Each click on the mute toggle
 * must write the mute column of row 1. The logout toggle must clear the SchoolParent table and the
 * Users preference, report the logout to the server, and open the login screen, after which a new
 * login saves row 1 again.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

import static com.pridevio.shete.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Settings, as the grid's Settings tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class Parent_SettingsTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    @Test
    public void muteToggleWritesMuteColumn() {
        ToggleButton mute = (ToggleButton) TestSupport.start(Parent_Settings.class).findViewById(R.id.togbtn1);
        // The toggle starts unchecked while the saved mute is 1, so the first click writes 0 and
        // the second writes 1 back.
        assertFalse(mute.isChecked());
        mute.performClick();
        assertEquals("0", query("select mute from SchoolParent where id=1"));
        mute.performClick();
        assertEquals("1", query("select mute from SchoolParent where id=1"));
    }

    @Test
    public void logoutEmptiesTableAndUsersThenOpensLogin() {
        TestSupport.prefs("Users").edit().putString("user_data", "[{\"uemail\":\"parent1006\"}]").commit();
        Parent_Settings a = TestSupport.start(Parent_Settings.class);
        ToggleButton logout = (ToggleButton) a.findViewById(R.id.togbtn2);
        assertFalse(logout.isChecked());
        logout.performClick();
        Intent next = TestSupport.awaitStarted(a);
        assertEquals(ParentLogin.class.getName(), next.getComponent().getClassName());
        // A count of zero means every row was deleted, not only row 1.
        assertEquals("0", query("select count(*) from SchoolParent"));
        assertEquals("empty", TestSupport.prefs("Users").getString("user_data", ""));
        JsonArray logouts = SchoolServer.data().getAsJsonArray("logouts");
        // The server records the logout with the student id that was logged in.
        assertEquals(TestSupport.STUDENT, logouts.get(0).getAsJsonObject().get("student_id").getAsString());

        // Logging in again saves the row under id 1 again, the row every screen updates.
        ParentLogin l = Robolectric.buildActivity(ParentLogin.class, next).setup().get();
        ParentLoginTest.submit(l, TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.awaitStarted(l);
        // group_concat over all ids gives "1", which means exactly one row exists and it got id 1
        // again rather than a later id.
        assertEquals("1", query("select group_concat(id) from SchoolParent"));
    }
}
