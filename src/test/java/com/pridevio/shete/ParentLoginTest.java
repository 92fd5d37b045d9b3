/*
 * Robolectric tests for parent login as reached from the splash screen. open() launches the splash
 * and builds the login activity from the intent the splash started. It then waits until the school
 * suggestions adapter is set and a push id is stored. submit() fills both fields and clicks login.
 * Successful tests check the started Changepassword screen, the row saved in the SchoolParent
 * table, the Users preference JSON and the logins the server recorded. Other tests cover an empty
 * field, a wrong password, a deactivated school and a user already in Users.
 */
package com.pridevio.shete;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static com.pridevio.shete.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login from the splash, with push registration, the school list and the rejected cases. */
@RunWith(RobolectricTestRunner.class)
public class ParentLoginTest {

    @Before
    public void setUp() {
        // Only the server starts here, because each test performs its own login.
        TestSupport.server();
    }

    /** The login screen as the splash opens it, once the school list and push id have arrived. */
    static ParentLogin open() {
        SplashActivity s = SplashActivityTest.launch();
        // setup() takes the activity through create, start and resume, so the screen's own
        // requests begin.
        final ParentLogin a = Robolectric.buildActivity(ParentLogin.class, TestSupport.awaitStarted(s)).setup().get();
        // The adapter and the push id both arrive asynchronously, and tests read regId as soon as
        // open() returns, so the wait has to cover both.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((AutoCompleteTextView) a.findViewById(R.id.mrng1)).getAdapter() != null
                        && !prefs(ParentLogin.class.getSimpleName()).getString("regId", "").isEmpty();
            }
        });
        return a;
    }

    static void submit(ParentLogin a, String user, String pwd) {
        ((EditText) a.findViewById(R.id.etparenUsername1)).setText(user);
        ((EditText) a.findViewById(R.id.etparenpwd1)).setText(pwd);
        // This only clicks; the caller waits for any work the click starts.
        a.findViewById(R.id.login_parensub1).performClick();
    }

    @Test
    public void loginSavesRowAndUsersThenOpensChangepassword() throws Exception {
        ParentLogin a = open();
        assertEquals("Green Valley Public School",
                ((AutoCompleteTextView) a.findViewById(R.id.mrng1)).getAdapter().getItem(0));
        // Read before submitting, so it can be compared with the gcm_id saved in the row and with
        // the one the server received.
        String regId = prefs(ParentLogin.class.getSimpleName()).getString("regId", "");
        submit(a, TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(Changepassword.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());

        SQLiteDatabase db = a.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("select id,student_id,uemail,upwd,ulogin,mute,gcm_id from SchoolParent", null);
        // There must be exactly one row. Its columns are joined with "|" so a single assertion
        // shows every mismatch: id 1, the student, the login name and password, both flags 1, and
        // the push id.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("1|STU101|parent1006|welcome123|1|1|" + regId, c.getInt(0) + "|" + c.getString(1) + "|"
                + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(6));
        c.close();
        db.close();
        // The "empty" default would make JSONArray throw, so the test also fails if nothing was
        // saved to Users.
        JSONArray users = new JSONArray(prefs("Users").getString("user_data", "empty"));
        assertEquals(1, users.length());
        assertEquals(TestSupport.USER, users.getJSONObject(0).getString("uemail"));
        JsonArray logins = SchoolServer.data().getAsJsonArray("logins");
        // The last login the server received carries the same push id, so the id flows from
        // preferences into the request.
        assertEquals(regId, logins.get(logins.size() - 1).getAsJsonObject().get("gcm_id").getAsString());
    }

    @Test
    public void parentOfTwoStudentsHasBothSaved() throws Exception {
        JsonObject data = SchoolServer.data();
        // Copies of the first student and of the parent, with a second student id, give one login
        // two students.
        JsonObject sister = data.getAsJsonArray("students").get(0).getAsJsonObject().deepCopy();
        sister.addProperty("student_id", "STU102");
        data.getAsJsonArray("students").add(sister);
        JsonObject parent = data.getAsJsonArray("parents").get(0).getAsJsonObject().deepCopy();
        parent.addProperty("student_id", "STU102");
        data.getAsJsonArray("parents").add(parent);
        ParentLogin a = open();
        submit(a, TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(Changepassword.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
        JSONArray users = new JSONArray(prefs("Users").getString("user_data", "empty"));
        // Users lists both students in order, while the table row with id 1 keeps the first one.
        assertEquals("STU101 STU102", users.getJSONObject(0).getString("student_id") + " " + users.getJSONObject(1).getString("student_id"));
        assertEquals(TestSupport.STUDENT, TestSupport.query("select student_id from SchoolParent where id=1"));
    }

    @Test
    public void chosenSchoolsIdIsSent() {
        // The server's school id is changed and the school is picked by name, so the saved
        // school_id must follow the server's list.
        SchoolServer.data().getAsJsonObject("school").addProperty("school_id", "SC2001");
        ParentLogin a = open();
        ((AutoCompleteTextView) a.findViewById(R.id.mrng1)).setText("Green Valley Public School");
        submit(a, TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(Changepassword.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
        assertEquals("SC2001", TestSupport.query("select school_id from SchoolParent where id=1"));
    }

    @Test
    public void loginScreenThatMakesTheTableSavesTheRow() {
        // Started directly, skipping the splash, so the login screen itself has to create the
        // table before it saves the row.
        ParentLogin a = TestSupport.start(ParentLogin.class);
        submit(a, TestSupport.USER, TestSupport.PASSWORD);
        assertEquals(Changepassword.class.getName(), TestSupport.awaitStarted(a).getComponent().getClassName());
        assertEquals(TestSupport.STUDENT, TestSupport.query("select student_id from SchoolParent where id=1"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsToast() {
        ParentLogin a = open();
        submit(a, TestSupport.USER, "");
        // The empty password is rejected before any request, so the toast can be read at once with
        // no wait.
        assertEquals("fields should not be empty", ShadowToast.getTextOfLatestToast());
        submit(a, TestSupport.USER, "wrong-password");
        TestSupport.awaitToast("Invalid Password/UserName Please try again");
        // A wrong password starts no screen and leaves Users untouched.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("empty", prefs("Users").getString("user_data", "empty"));
    }

    @Test
    public void deactivatedSchoolShowsDialog() {
        ParentLogin a = open();
        // Set after open(), so it affects only requests made from here on.
        SchoolServer.data().getAsJsonObject("school").addProperty("deactivated", true);
        submit(a, TestSupport.USER, TestSupport.PASSWORD);
        Dialog d = TestSupport.awaitDialog();
        assertEquals("Your School has been deactivated. Please contact School Admin",
                ((TextView) d.findViewById(R.id.mtextView)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        d.findViewById(R.id.mbutton).performClick();
        assertFalse(d.isShowing());
        // Dismissing the dialog starts the home screen through CATEGORY_HOME.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(a).getNextStartedActivity().getCategories().iterator().next());
    }

    @Test
    public void userAlreadyInUsersIsRefused() {
        // The stored name is capitalised, unlike the uemail the other tests save, yet the login is
        // still refused.
        prefs("Users").edit().putString("user_data", "[{\"uemail\":\"Parent1006\"}]").commit();
        ParentLogin a = open();
        submit(a, TestSupport.USER, TestSupport.PASSWORD);
        assertEquals("Student Already Added !", ShadowToast.getTextOfLatestToast());
        // No login request reaches the server; the has() check covers a logins list that was never
        // created.
        assertEquals(0, SchoolServer.data().has("logins") ? SchoolServer.data().getAsJsonArray("logins").size() : 0);
    }
}
