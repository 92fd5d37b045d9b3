/*
 * Settings screen with two toggles backed by the local SchoolParent table. The first toggle writes
 * the mute flag. The second, when switched on, logs the parent out. onCreate reads mute, ulogin,
 * school_id and student_id from the table's first row into fields, sets both toggles from them,
 * and only then attaches the listeners, which reuse dbpath and those ids. Logout posts the ids and
 * the stored registration id to the logout endpoint; on success it empties the local table, marks
 * the Users preference as empty and opens the login screen.
 */
package com.pridevio.shete;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class Parent_Settings extends AppCompatActivity {
    /**
     * Connectivity is sampled once in onCreate; the logout listener tests this stored value and
     * does not check again.
     */
    ConnectionDetector cd;
    Boolean isInternetAvailable = false;
    private ActionBar ab;
    SQLiteDatabase db;
    /**
     * Static, but rebuilt on every onCreate before dbpath is derived from it.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath;
    String gid;
    /**
     * Both start as "", so a failed read leaves the matching toggle checked.
     */
    String muty = "";
    String lstatus = "";
    String sid;
    ToggleButton tgbtn1, tgbtn2;
    String stid, stu_ids;
    String clstype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_settings);
        ActionBar ab = getSupportActionBar();
        Drawable d = new ColorDrawable(ContextCompat.getColor(Parent_Settings.this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("SETTINGS");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(true);

        // The registration id is read from ParentLogin's preferences, falling back to "" when none
        // is stored, and is later sent as gcm_id.
        SharedPreferences sharedPreferences_regid = getSharedPreferences(
                ParentLogin.class.getSimpleName(), Context.MODE_PRIVATE);
        gid = sharedPreferences_regid.getString("regId", "");

        tgbtn1 = (ToggleButton) findViewById(R.id.togbtn1);
        tgbtn2 = (ToggleButton) findViewById(R.id.togbtn2);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetAvailable = cd.isConnectingToInternet();

        Cursor c = null;
        try {
            // Both branches end in the app's own databases folder; API 17 and up reads dataDir
            // directly, older versions take the parent of the files directory.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = this.getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            // There is no WHERE clause; moveToFirst means only the first row's values are used.
            c = db.rawQuery(
                    "select mute,ulogin,school_id,student_id from " + DB_NAME
                            , null);
            c.moveToFirst();
            muty = c.getString(c.getColumnIndex("mute"));
            lstatus = c.getString(c.getColumnIndex("ulogin"));
            stid = c.getString(c.getColumnIndex("student_id"));
            sid = c.getString(c.getColumnIndex("school_id"));
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) c.close();
            if (db != null) db.close();
        }
        // A stored "1" shows as unchecked and anything else as checked: mute "1" turns tgbtn1 off,
        // and "0" or a missing row turns it on.
        if (muty.equals("1")) {
            tgbtn1.setChecked(false);
        } else {
            tgbtn1.setChecked(true);
        }
        if (lstatus.equals("1")) {
            tgbtn2.setChecked(false);
        } else {
            tgbtn2.setChecked(true);
        }
        // Listeners are attached only after the initial setChecked calls, so restoring the saved
        // state does not trigger a database write or a logout.
        tgbtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Checked writes mute "0" and unchecked writes "1", the inverse of the mapping in
                // onCreate, so reopening the screen shows the same position. Only the row whose id
                // is 1 is updated; if no such row exists, nothing changes.
                if (isChecked) {
                    db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                    ContentValues cv = new ContentValues();
                    cv.put("mute", "0");
                    String where = "id=1";
                    db.update(DB_NAME, cv, where, null);
                    db.close();

                    Toast.makeText(getApplicationContext(), "Notifications are turned off", Toast.LENGTH_SHORT).show();
                } else {
                    db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                    ContentValues cv = new ContentValues();
                    cv.put("mute", "1");
                    String where = "id=1";
                    db.update(DB_NAME, cv, where, null);
                    db.close();
                    Toast.makeText(getApplicationContext(), "Notifications are turned on", Toast.LENGTH_SHORT).show();
                }

            }

        });


        tgbtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Only switching the toggle on acts; switching it off does nothing.
                if (isChecked) {


                    if (isInternetAvailable) {


                                getParent_Seetings();

                    } else {

                        Toast.makeText(
                                getApplicationContext(),
                                "Please Check your internet connection",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it takes the same route back to
        // GridActivity.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back returns to GridActivity (the one below, if any, is restarted in place instead of
        // another stacked on top) and finishes this screen.
        Intent i = new Intent(this, GridActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }


    /**
     * Builds the logout request from the fields onCreate filled and sends it through CustomAsync.
     * The local data is cleared only inside the success branch of the reply.
     */
    public void getParent_Seetings() {


        try {
            JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("student_id", stid);

            jb.put("gcm_id", gid);
            String url = getString(R.string.Link) + ApiEndpoints.plogout;
            Log.e("url", url);

            Log.e("sending", jb.toString());
            CustomAsync ca = new CustomAsync(this, jb, url,
                    new OnAsyncCompleteRequest() {
                        @Override
                        public void asyncResponse(String response) {
                            try {
                                // A null or empty reply is treated as a failed contact with the
                                // server.
                                if (response != null && !TextUtils.isEmpty(response)) {
                                    Log.e("response", response);
                                    try {
                                        JSONObject job = new JSONObject(
                                                response);
                                        // The status key name comes from R.string.resp. Any value
                                        // other than "success" is shown to the user as the toast
                                        // text.
                                        String status = job.getString(getString(R.string.resp));
                                        if (status.equals("success")) {
                                            // ulogin is set to "0" and then every row of the table
                                            // is deleted, so later reads find no row at all.
                                            db = SQLiteDatabase
                                                    .openOrCreateDatabase(dbpath, null);
                                            ContentValues cv = new ContentValues();
                                            cv.put("ulogin", "0");
                                            String where = "id=1";
                                            db.update(DB_NAME, cv, where, null);
                                            db.execSQL("delete  from " + DB_NAME + " ");

                                            db.close();

                                            Toast.makeText(getApplicationContext(), "You are Logged out", Toast.LENGTH_SHORT).show();
                                            // The Users preference gets the literal "empty" in
                                            // user_data; commit writes it synchronously before the
                                            // login screen starts.
                                            SharedPreferences user_data = getSharedPreferences("Users", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = user_data.edit();
                                            editor.putString("user_data", "empty");
                                            editor.commit();
                                            // The login screen is started without finishing this
                                            // activity.
                                            startActivity(new Intent(Parent_Settings.this, ParentLogin.class));


                                        } else {

                                            Toast.makeText(getApplicationContext(), String.valueOf(status), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        // Reached when the reply is not valid JSON or lacks the
                                        // status key.
                                        Toast.makeText(Parent_Settings.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                    }
                                } else {
                                    Toast.makeText(Parent_Settings.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            ca.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
