/*
 * Shows one notification passed in through Intent extras, taken from either the inbox or the sent
 * list, and returns to the notification tabs on Back. onCreate first reads the school id from the
 * local SchoolParent database, then branches on the fromAct extra. An inbox item is shown with
 * bold labels and tappable web links, and Change_msg_read_status reports it to the server as read.
 * A sent item is shown as plain text with no server call. The inbox branch runs only while the
 * device is online.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.tasks.CustomAsync;

import org.json.JSONObject;

public class Parent_NotificationView extends AppCompatActivity {

    TextView tvforfrom, tvforsub, tvformes;
    Button notfviewsub;
    boolean isInternentAvailable;
    String DB_PATH = "";
    SQLiteDatabase sbd, db;
    String DB_NAME = "SchoolParent", nt, sid, dbpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationview);

        tvforfrom = (TextView) findViewById(R.id.tvViewfrom);
        tvforsub = (TextView) findViewById(R.id.tvViewforsub);
        tvformes = (TextView) findViewById(R.id.tvViewforMes);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        isInternentAvailable = cd.isConnectingToInternet();

        ActionBar ab = getSupportActionBar();
        ColorDrawable d = new ColorDrawable(ContextCompat.getColor(Parent_NotificationView.this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("View Notifications");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = getApplicationContext().getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
        }
        dbpath = DB_PATH + DB_NAME;
        db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
        // Only the first row's school_id is used. An empty table makes getString throw; sid then
        // stays null and the notification is still shown.
        Cursor c = null;
        try {
            c = db.rawQuery("select school_id from SchoolParent", null);
            c.moveToFirst();
            sid = c.getString(c.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            db.close();
        }

        try {
            Intent vn = getIntent();
            String frmAct = vn.getStringExtra("fromAct");
            // A missing fromAct extra makes equals throw; the catch shows the exception as a
            // toast, and the fields stay blank. A value other than inbox or sent shows nothing.
            if (frmAct.equals("inbox")) {
                if (isInternentAvailable) {
                    String frm = vn.getStringExtra("from");
                    nt = vn.getStringExtra("ntf");
                    String subj = vn.getStringExtra("subject");
                    String bdy = vn.getStringExtra("body");

                    // Each extra is placed into an HTML string so only the label is bold. Markup
                    // inside an extra is also rendered by Html.fromHtml, and a missing extra shows
                    // as the text null.
                    String sourceString = "<b>From :</b> " + frm;
                    String sourceString1 = "<b>Subject :</b> " + subj;
                    String sourceString2 = "<b>Description :</b> " + bdy;
                    tvforfrom.setText(Html.fromHtml(sourceString));
                    tvforsub.setText(Html.fromHtml(sourceString1));
                    tvformes.setText(Html.fromHtml(sourceString2));

                    Log.e("MessageBody", tvformes.getText().toString());
                    Log.e("Id", nt);
                    // Only the description gets links, and only web URLs become tappable.
                    Linkify.addLinks(tvformes, Linkify.WEB_URLS);

                    // mark the notification as read on the server
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("school_id", sid);
                    jsonObject.put("notification_id", nt);
                    Log.e("Json_dta_Id", jsonObject.toString());
                    Change_msg_read_status(jsonObject, getString(R.string.Link) + ApiEndpoints.update_notification_status);
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your Internent Connection", Toast.LENGTH_SHORT).show();
                }
            } else if (frmAct.equals("sent")) {
                // The sent view needs no connection and sends no read update.
                String to = vn.getStringExtra("to");
                String subj = vn.getStringExtra("subject");
                String bdy = vn.getStringExtra("body");

                tvforfrom.setText("To : " + to);
                tvforsub.setText(subj);
                tvformes.setText(bdy);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, which opens the notification list and finishes this
        // screen.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens Parent_Notifications1 (a fresh list; one already below is replaced, not
        // stacked again) and finishes this screen.
        Intent i = new Intent(Parent_NotificationView.this, Parent_Notifications1.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Posts jo to url through CustomAsync and checks only the reply's status. Anything other than
     * success is shown as a toast, and a null or empty reply asks the user to retry. Nothing on
     * screen changes in any of these cases.
     */
    private void Change_msg_read_status(JSONObject jo, String url) {
        CustomAsync ca = new CustomAsync(Parent_NotificationView.this, jo, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String result) {
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jLogin = new JSONObject(result);
                        String status = jLogin.getString("status");
                        if (!status.equals("success")) {
                            Toast.makeText(Parent_NotificationView.this, "" + status, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Parent_NotificationView.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ca.execute();
    }
}
