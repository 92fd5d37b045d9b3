package com.pridevio.shete;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the tests share: the school server, waiting for replies, a saved login, ways in, reading screens. */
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

    /** Waits until the activity's window shows this text. */
    public static void awaitText(final Activity a, final String part) {
        await(() -> text(a).contains(part));
    }

    /** Waits for a showing dialog, and returns it. */
    public static Dialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the list has its adapter (its reply has arrived), and returns the list. */
    public static <L extends AdapterView<?>> L awaitAdapter(final L list) {
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** Waits until the view group holds n children (the rows a reply builds), and returns it. */
    public static <G extends ViewGroup> G awaitChildren(final G group, final int n) {
        await(() -> group.getChildCount() == n);
        return group;
    }

    /** Takes the network away; returns the connection that was up, for {@link #online}. */
    public static NetworkInfo offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return was;
    }

    /** Brings back the connection {@link #offline} returned. */
    public static void online(NetworkInfo was) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(was);
    }

    /** Does the step offline and waits for the first toast, then online with the server down and waits for the second. */
    public static void offlineThenNoReply(Runnable step, String offlineToast, String noReplyToast) {
        NetworkInfo online = offline();
        step.run();
        awaitToast(offlineToast);

        online(online);
        SchoolServer.stop();
        step.run();
        awaitToast(noReplyToast);
    }

    /** Forgets Glide's JVM-wide instance, so a picture load cut off by an earlier test holds no url here. */
    public static void resetGlide() {
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The app's shared preferences of this name. */
    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The first column of the first row the SQL gives from the local SchoolParent database. */
    public static String query(String sql) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String v = c.getString(0);
        c.close();
        db.close();
        return v;
    }

    /** The notifications posted so far. */
    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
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

    /** Starts the activity from an explicit intent for it, as the app's other screens send. */
    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity as the push receiver opens it (a new task). */
    public static <T extends Activity> T startFromPush(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Taps this tile (its position) of the home grid and returns the intent it sends. */
    public static Intent fromGrid(int tile) {
        GridActivity g = start(GridActivity.class, new Intent());
        ((GridView) g.findViewById(R.id.grid)).performItemClick(null, tile, tile);
        return awaitStarted(g);
    }

    /** Touches the header of group i in a list of groups (Exams, Progress Report, Homework, Lesson Plan). */
    public static void tapGroup(ViewGroup list, int i) {
        list.getChildAt(i).findViewById(R.id.linearFirst)
                .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /** Row i as the list's adapter draws it. */
    public static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** All the text the activity's window shows, one view a line. */
    public static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /** All the text the view and those in it show, one view a line. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
