/*
 * Lets the user change the password. The new password and its confirmation are sent with the
 * stored school and student ids to the ApiEndpoints.cp endpoint; on success the trimmed new
 * password is written into the local SchoolParent row with id 1. onCreate opens two handles to the
 * same database: db reads the ids once and is closed, while sbd stays open for the update in the
 * CP callback. Submit checks connectivity and that both fields are filled before calling CP. Home,
 * back and a successful change all open GridActivity.
 */
package com.pridevio.shete;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import org.json.JSONObject;

public class Changepassword extends Activity {

	EditText password, cnfmpassword;
	TextView home, submit;
	/**
	 * db is closed right after the id read; sbd is held until a successful update or onDestroy.
	 */
	SQLiteDatabase db,sbd;
    String DB_PATH = "";
    String dbpath, sid, stid;
    String DB_NAME = "SchoolParent";
    String Pass,CPass,status;
    String url="";
    boolean isInternentAvailable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepw);

		password = (EditText) findViewById(R.id.textView2);
		cnfmpassword = (EditText) findViewById(R.id.textView3);
		submit = (TextView) findViewById(R.id.textView4);
		home = (TextView) findViewById(R.id.back);
		final ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());
		isInternentAvailable = cd.isConnectingToInternet();

		if (Build.VERSION.SDK_INT >= 17) {
			DB_PATH = getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_PATH = getFilesDir().getParentFile().getPath()
					+ "/databases/";
		}

		dbpath = DB_PATH + DB_NAME;
		// Requires at least one row in SchoolParent: on an empty table getString throws, and
		// nothing in onCreate catches it.
		db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
        sbd = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

        Cursor c = db.rawQuery("select school_id, student_id from SchoolParent", null);
        c.moveToFirst();
        sid = c.getString(c.getColumnIndex("school_id"));
        stid = c.getString(c.getColumnIndex("student_id"));
        c.close();
        db.close();

		// Starts GridActivity without finishing this activity, unlike onBackPressed.
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Changepassword.this,
                        GridActivity.class);
                startActivity(intent);
			}
		});

		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 // Connectivity is checked again on each tap, not just at creation.
				 isInternentAvailable = cd.isConnectingToInternet();
				 if (isInternentAvailable) {
                    // Only emptiness is checked; the two fields are not compared here, and both
                    // are sent as typed.
                    if (password.getText().toString().equals("")
                            || cnfmpassword.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(),
                                "Fields should not be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        Pass = password.getText().toString();
                        CPass = cnfmpassword.getText().toString();
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("password", Pass);
                            jo.put("cpassword", CPass);
                            jo.put("school_id", sid);
                            jo.put("student_id", stid);
                            String ur=getString(R.string.Link) + ApiEndpoints.cp;
                            CP(jo, ur);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
					 Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
				 }

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The success path in CP already closes sbd, so it is closed here only if it is still
		// open.
		if (sbd.isOpen()) sbd.close();
	}

	@Override
	public void onBackPressed() {
		// Back starts GridActivity and then finishes this screen, so this screen does not stay on
		// the back stack.
		Intent intent1 = new Intent(Changepassword.this,GridActivity.class);
        startActivity(intent1);
		finish();

	}
	
	/**
	 * Sends jb to url through CustomAsync; the outcome is handled entirely in the callback, and a
	 * failure building or starting the task is only logged.
	 */
	public void CP(JSONObject jb, String url) {
		try {

			Log.e("url", url);
			CustomAsync ca = new CustomAsync(this, jb, url,
                    new OnAsyncCompleteRequest() {
                        @Override
                        public void asyncResponse(String response) {
                            try {
                                if (response != null && !TextUtils.isEmpty(response)) {
                                    try {
                                        JSONObject job = new JSONObject(response);
                                        // The status key comes from the resp string resource; any
                                        // status other than success is shown to the user word for
                                        // word as a toast.
                                        String status = job.getString(getString(R.string.resp));
                                        Log.e("Values", status);
                                        if (status.equals("success")) {
                                            // sid takes the school_id returned by the server, so a
                                            // later submit in this screen sends that value.
                                            sid=job.getString("school_id");
                                            Pass=job.getString("password");
                                            CPass=job.getString("cpassword");
                                            // The stored password is read from the field again and
                                            // trimmed, not taken from the response.
                                            String P = password.getText().toString().trim();
                                            ContentValues cv = new ContentValues();
                                            cv.put("upwd", P.toString().trim());
                                            // Only the row with id 1 is updated; the ids were read
                                            // from whichever row the query returned first.
                                            String where = "id=1";
                                            sbd.update("SchoolParent", cv, where, null);
                                            sbd.close();
                                            Toast.makeText(getApplicationContext(),
                                                    "Password changed successfully!", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(Changepassword.this,
                                                    GridActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    "" + status, Toast.LENGTH_SHORT).show();
                                            Log.e("else", status);
                                        }
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                        Log.e("Catch", ee.toString());
                                    }
                                } else {
                                    Toast.makeText(Changepassword.this,
                                            "Unable to contact server.Please Try Again",
                                            Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
			ca.execute();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
