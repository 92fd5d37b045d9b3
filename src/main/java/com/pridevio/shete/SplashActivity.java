/*
 * Splash screen that decides where the app starts. A background CreateDb task makes sure the
 * SchoolParent table exists and reads the login flag and school id from its first row. With a
 * network connection, onCreate waits for that task and posts the school id to the school-status
 * endpoint through CustomAsync; reCheck then reads the reply. A success reply leads to jump, which
 * opens the login or home screen depending on the flag, while other statuses show a blocking
 * dialog. Without a network only a toast is shown and no further screen is opened.
 */
package com.pridevio.shete;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.pridevio.shete.tasks.CustomAsync;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    VideoView videoHolder;
    SQLiteDatabase db;
    /**
     * ul is the ulogin column: "0" means not logged in and is also the value when there is no row
     * or the read fails; "1" means logged in. scId stays empty when no row was read.
     */
    String ul="0";
    boolean isNet;
    String scId="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CreateDb fills ul and scId on a background thread; the status request waits for it, so
        // it sends the saved school id.
        final AsyncTask<String, Void, String> read = new CreateDb().execute();
        setContentView(R.layout.splash);
        final ImageView view = (ImageView) findViewById(R.id.imageView);
        Animation Animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        ConnectionDetector cd=new ConnectionDetector(this);
        isNet=cd.isConnectingToInternet();
        if(isNet) {
            try {
                // get blocks the main thread until doInBackground returns; an exception here or
                // while building the request is only printed, and no status request follows.
                read.get();
                JSONObject jo = new JSONObject();
                // The request body is {"school_id": scId}, so an empty id is sent when no row
                // exists.
                jo.put("school_id", scId);
                Log.e("TheJsonObject", "133   " + jo);
                reCheck(jo, getString(R.string.Link) + "school-status.php");

            } catch (Exception e1) {
                e1.printStackTrace();
            }


        }
        else{
            Toast.makeText(this, "No Internent Connection",Toast.LENGTH_SHORT).show();
        }
        Animation1.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation arg0) {
                Timer timer = new Timer();
                TimerTask t = new TimerTask() {

                    @Override
                    public void run() {
                    }
                };
                timer.schedule(t, 1000);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

    }
    private void jump() {
        // The reply can arrive after the activity has started finishing, for example after Back
        // was pressed; in that case no screen is started.
        if(isFinishing())
            return;
        if (ul.equals("0")) {
            // Login opens without finish, so the splash stays under it on the back stack; the
            // logged-in case finishes first, so the splash is not kept under the grid. A ul other
            // than 0 or 1 opens nothing.
            startActivity(new Intent(this, ParentLogin.class));
        } else if (ul.equals("1")) {
            finish();
            startActivity(new Intent(this, GridActivity.class));
        }
    }
    /**
     * A "success" status continues to jump(), "3" shows the suspension dialog, and any other
     * status shows a generic error. An empty or unparsable response shows "Server Busy".
     */
    public void reCheck(JSONObject jo, String url) {

        CustomAsync ca = new CustomAsync(this, jo, url,
                new OnAsyncCompleteRequest() {
                    @Override
                    public void asyncResponse(String result) {
                        if (result != null && !result.equals("")) {
                            try {
                                JSONObject jo = new JSONObject(result);
                                if (jo.getString("status").equals("success")) {
                                    jump();
                                } else if (jo.getString("status").equals("3")) {
                                    final Dialog alertDialog = new Dialog(SplashActivity.this);
                                    // The dialog cannot be cancelled, so only the OK button closes
                                    // it, and OK also finishes the splash.
                                    alertDialog.setCancelable(false);
                                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                    // requestWindowFeature has to be called before setContentView,
                                    // which would otherwise make it throw.
                                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                    alertDialog.setContentView(R.layout.ocnfrm_pop);
                                    Button ok = (Button) alertDialog.findViewById(R.id.ocp_button);
                                    TextView ome = (TextView) alertDialog.findViewById(R.id.ocp_tv1);
                                    TextView oid = (TextView) alertDialog.findViewById(R.id.ocp_tv2);
                                    TextView omsg = (TextView) alertDialog.findViewById(R.id.ocp_tv3);

                                    oid.setText("School has been Suspended. Please contact School Admin");
                                    ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                                else {
                                    final Dialog alertDialog = new Dialog(SplashActivity.this);
                                    alertDialog.setCancelable(false);
                                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                    alertDialog.setContentView(R.layout.ocnfrm_pop);
                                    Button ok = (Button) alertDialog.findViewById(R.id.ocp_button);
                                    TextView ome = (TextView) alertDialog.findViewById(R.id.ocp_tv1);
                                    TextView oid = (TextView) alertDialog.findViewById(R.id.ocp_tv2);
                                    TextView omsg = (TextView) alertDialog.findViewById(R.id.ocp_tv3);

                                    oid.setText("Something went wrong. Please contact School Admin");
                                    ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                            finish();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            } catch (Exception e) {
                                // A reply without a status key also lands here, since getString
                                // throws on a missing key.
                                e.printStackTrace();
                                Toast.makeText(SplashActivity.this, "Server Busy",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SplashActivity.this, "Server Busy",Toast.LENGTH_SHORT).show();
                        }
                    }

                });
        ca.execute();
    }




    /**
     * Runs the table setup and first-row read off the main thread; results go into the activity's
     * ul and scId fields rather than the return value, which is null on every path.
     */
    private class CreateDb extends AsyncTask<String, Void,String> {
        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                db=openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
                // IF NOT EXISTS leaves an existing table untouched; these columns, among them
                // mute, ulogin, school_id and school_name, are the ones the other screens read.
                db.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
                Cursor c=db.rawQuery("select ulogin,school_id from SchoolParent",null);
                if(c==null) {
                    Log.e("Cursor null", "Cursor null");
                }
                else if(c.getCount()==  0){
                    ul="0";
                }
                else {
                    Log.e("Cursor", DatabaseUtils.dumpCursorToString(c));
                    c.moveToFirst();
                    // Column 0 is ulogin and column 1 is school_id, in the order of the select;
                    // only the first row counts.
                    ul=  c.getString(0);
                    scId=c.getString(1);
                }
                if(c!=null) c.close();
                db.close();

            } catch (Exception e) {
                // On failure ul and scId keep their defaults, "0" and empty, so a successful
                // status check leads to the login screen.
                e.printStackTrace();
            }
            return null;
        }
    }
}
