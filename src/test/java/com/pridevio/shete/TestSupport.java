package com.pridevio.shete;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the tests share: the school server, waiting for replies, a saved login. */
public final class TestSupport {
    public static final String USER = "parent1006", PASSWORD = "welcome123", SCHOOL = "SC1006", STUDENT = "STU101";

    private TestSupport() {
    }

    /** Starts the school server stand-in with its seed data. */
    public static void server() {
        SchoolServer.start();
        SchoolServer.reset();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent awaitStarted(final Activity a) {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Saves the local row a successful login writes, so screens behind the login can start. */
    public static void login() {
        Context c = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = c.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
        ContentValues cv = new ContentValues();
        cv.put("school_id", SCHOOL);
        cv.put("school_name", "Green Valley Public School");
        cv.put("student_name", "Aarav");
        cv.put("student_id", STUDENT);
        cv.put("uemail", USER);
        cv.put("upwd", PASSWORD);
        cv.put("utype", "3");
        cv.put("class_type", "2");
        cv.put("class_id", "C5A");
        cv.put("mute", "1");
        cv.put("ulogin", "1");
        cv.put("gcm_id", "");
        db.insert("SchoolParent", null, cv);
        db.close();
    }

    /** Starts the activity as its caller would (created, started, resumed, visible). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** All the text the activity's window shows, one view a line. */
    public static String text(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
