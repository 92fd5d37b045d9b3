/*
 * Full-screen acknowledgement for one pushed notification. The message text and notification id
 * come from the launching intent's "msg" and "notification_id" extras, and the header uses the
 * school name from the first SchoolParent row. Pressing submit posts the school id and
 * notification id to the read-status endpoint when a connection is present. The screen closes only
 * on a successful reply, and Back is ignored, so a confirmed submit is the only normal way to
 * leave.
 */
package com.pridevio.shete;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.tasks.CustomAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification_popup extends AppCompatActivity {
    TextView message,scholname;
    Button submit;
    /**
     * sid and schoolname come from the local table; nt is the notification id, sent back to the
     * server unchanged.
     */
    String sid,schoolname,nt,dbpath;
    SQLiteDatabase db,sbd;
    String DB_NAME = "SchoolParent", DB_PATH = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_popup);
        message=(TextView)findViewById(R.id.message);
        scholname=(TextView)findViewById(R.id.schoolname);
        submit=(Button)findViewById(R.id.submit);
        Log.e("msgasd",getIntent().getStringExtra("msg"));
        message.setText(getIntent().getStringExtra("msg"));
        // A missing extra leaves nt null, and the request is then built without a
        // "notification_id" entry.
        nt =getIntent().getStringExtra("notification_id");
        if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = this.getFilesDir().getParentFile().getPath() + "/databases/";
        }
        dbpath = DB_PATH + DB_NAME;
        db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
        // Only the first row is read; the school name is used only for the header.
        Cursor c = db.rawQuery("select school_id,school_name from SchoolParent", null);
        c.moveToFirst();
        sid = c.getString(c.getColumnIndex("school_id"));
        schoolname=c.getString(c.getColumnIndex("school_name"));
        c.close();
        db.close();
        scholname.setText(schoolname+" - Notification");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on every tap, so the user can retry after reconnecting
                // without reopening the screen.
                boolean inet = new ConnectionDetector(Notification_popup.this).isConnectingToInternet();
                if (inet) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("school_id", sid);
                        jsonObject.put("notification_id",nt);
                        Log.e("Json_dta_Id", jsonObject.toString());
                        Change_msg_read_status(jsonObject, getString(R.string.Link) + ApiEndpoints.update_notification_status);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please check your Internent Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    @Override
    public void onBackPressed() {
        // Back does nothing, so the popup stays until the server confirms the read status.
        return;
    }
    /**
     * Posts jo to url with CustomAsync; the callback below decides whether the screen closes.
     */
    private void Change_msg_read_status(JSONObject jo, String url) {

        CustomAsync ca = new CustomAsync(this, jo, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String result) {
                String got_status;
                // Only a reply whose "status" is exactly "success" closes the screen. Any other
                // status is shown as a toast, and an empty or unreadable reply asks to retry.
                if(result!=null && !result.equals("")){
                    try {
                        got_status=new JSONObject(result).getString("status");
                        if(got_status.equals("success")){
                           finish();
                        }
                        else{
                            Toast.makeText(Notification_popup.this,""+got_status,Toast.LENGTH_SHORT).show();}
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(Notification_popup.this,"Please Retry",Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(Notification_popup.this,"Please Retry",Toast.LENGTH_SHORT).show();
                }
            }
        });
        ca.execute();
    }
}
