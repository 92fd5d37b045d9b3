/*
 * Reads the saved school and student ids from the local SchoolParent database. If a network is
 * connected, it posts them as JSON through CustomAsync to the Link resource plus
 * ApiEndpoints.vtrack. The reply's status field, whose key is the resp string resource, decides
 * between filling the three text views and toasting the status text. If the database read fails,
 * the ids stay as empty strings and the request is still sent with them.
 */
package com.pridevio.shete;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import org.json.JSONObject;

/**
 * The student's trip: the vehicle, its last reported position and when it was reported, from
 * track-trip.php.
 */
public class Transport extends AppCompatActivity {

    private static String DB_NAME = "SchoolParent";
    String sid = "", stid = "";
    TextView vehicle, position, time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("TRANSPORT");
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        vehicle = (TextView) findViewById(R.id.vehicle);
        position = (TextView) findViewById(R.id.position);
        time = (TextView) findViewById(R.id.time);

        try {
            // Opens the file by path under the app's data directory, creating an empty database if
            // it is absent. In that case the select fails on the missing table, and the catch
            // leaves sid and stid empty.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/databases/" + DB_NAME, null);
            Cursor c = db.rawQuery("select school_id,student_id from SchoolParent", null);
            // Only the first row is read. If the table is empty, moveToFirst returns false and
            // getString throws, so the ids stay empty.
            c.moveToFirst();
            sid = c.getString(c.getColumnIndex("school_id"));
            stid = c.getString(c.getColumnIndex("student_id"));
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a network no request is made, and the text views keep whatever the layout set.
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            getTrip();
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getTrip() {
        try {
            JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("student_id", stid);
            String url = getString(R.string.Link) + ApiEndpoints.vtrack;
            Log.e("url", url);
            CustomAsync ca = new CustomAsync(this, jb, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {
                    // CustomAsync hands over "" on failure, so this check covers both no reply and
                    // a failed request.
                    if (response == null || TextUtils.isEmpty(response)) {
                        Toast.makeText(Transport.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        JSONObject job = new JSONObject(response);
                        // getString throws if a key is missing, and the catch turns that into the
                        // same contact-failure toast.
                        String status = job.getString(getString(R.string.resp));
                        if (status.equals("success")) {
                            vehicle.setText(job.getString("vehicle_no"));
                            // Shown as "lat, lng": latitude 18.5 and longitude 73.8 give "18.5,
                            // 73.8".
                            position.setText(job.getString("latitude") + ", " + job.getString("longitude"));
                            time.setText(job.getString("location_time"));
                        } else {
                            // Any status other than "success" is shown to the user as it came.
                            Toast.makeText(Transport.this, status, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Transport.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            });
            ca.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
