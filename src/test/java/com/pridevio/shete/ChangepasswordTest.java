/*
 * Robolectric tests for the change-password screen. submit fills the two password fields and taps
 * the submit view. The tests check the refusal toasts, that the password stored locally in the
 * SchoolParent table changes only on success, and that the server then refuses the old password
 * and accepts the new one at login.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Change password, as the profile opens it, then logins on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangepasswordTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login();
    }

    static Changepassword open() {
        return TestSupport.start(Changepassword.class);
    }

    /**
     * textView2 takes the new password and textView3 its confirmation; the mismatch test fills
     * them with different values.
     */
    static void submit(Changepassword a, String pwd, String cpwd) {
        ((EditText) a.findViewById(R.id.textView2)).setText(pwd);
        ((EditText) a.findViewById(R.id.textView3)).setText(cpwd);
        a.findViewById(R.id.textView4).performClick();
    }

    @Test
    public void emptyAndMismatchedFieldsAreRefused() {
        Changepassword a = open();
        submit(a, "newpass1", "");
        // This toast is read straight after the click, with no wait, unlike the mismatch toast.
        assertEquals("Fields should not be empty", ShadowToast.getTextOfLatestToast());
        submit(a, "newpass1", "newpass2");
        TestSupport.awaitToast("Password and Confirm Password do not match");
        // A refused change starts no activity and leaves the stored password as the login setup
        // wrote it.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(TestSupport.PASSWORD, localPassword());
    }

    @Test
    public void newPasswordIsSavedAndLogsIn() {
        Changepassword a = open();
        submit(a, "newpass1", "newpass1");
        assertEquals(GridActivity.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
        assertEquals("newpass1", localPassword());

        // Add Student (the grid's tile) logs in again: the old password fails, the new one works.
        ParentLogin l = TestSupport.start(ParentLogin.class,
                new Intent(RuntimeEnvironment.getApplication(), ParentLogin.class).putExtra("home", true));
        // The login opened with the home extra must refuse the old password and accept the new
        // one, which then moves on to Changepassword.
        ParentLoginTest.submit(l, TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.awaitToast("Invalid Password/UserName Please try again");
        ParentLoginTest.submit(l, TestSupport.USER, "newpass1");
        assertEquals(Changepassword.class.getName(), TestSupport.awaitStarted(l).getComponent().getClassName());
    }

    static String localPassword() {
        // Reads the upwd column of the local parent row with id 1.
        return TestSupport.query("select upwd from SchoolParent where id=1");
    }
}
