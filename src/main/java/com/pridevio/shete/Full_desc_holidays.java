/*
 * Sets up the holiday detail screen. onCreate styles the action bar, takes the holiday id from the
 * intent extras and reads the school id from the first row of the local SchoolParent database. It
 * then finds the title, date and description views and checks connectivity, showing a toast when
 * the device is offline.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one holiday, chosen by the "holiday_id" extra. Back returns to Callendar_updated.
 */
public class Full_desc_holidays extends AppCompatActivity {
	/**
	 * Static and rebuilt on every onCreate from the app's data directory.
	 */
	private static String DB_PATH = "";
	private static String DB_NAME = "SchoolParent";
	SQLiteDatabase db;
	String singlehol;
	String stu_ids;
	ConnectionDetector cd;
	Boolean isInternetAvailable = false;
	TextView title, startdate, enddate,desc;
	String dbpath = "";
	String sid = "";
	String clsid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_desc_holidays);
		ActionBar ab = getSupportActionBar();
		Drawable d=new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
		ab.setBackgroundDrawable(d);
		ab.setTitle("HOLIDAYS");
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
		ab.setDisplayUseLogoEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.back_arrow);
		ab.setDisplayHomeAsUpEnabled(true);
		// getExtras() returns null when the intent carries no extras, so callers must supply at
		// least one. singlehol stays null unless "holiday_id" is among them.
		Bundle data = getIntent().getExtras();
		if (data.getString("holiday_id") != null) {
			singlehol = data.getString("holiday_id");
			
		}

		Cursor c = null;
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				DB_PATH = getApplicationInfo().dataDir+ "/databases/";
			} else {
				DB_PATH = getFilesDir().getParentFile().getPath()+ "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			// openOrCreateDatabase makes an empty file if none exists; the query then throws and
			// sid stays empty.
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			c = db.rawQuery("select school_id from SchoolParent", null);
			// Only the first row is used; an empty table makes getString throw into the catch.
			c.moveToFirst();
			sid = c.getString(c.getColumnIndex("school_id"));
			
			
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) c.close();
			if (db != null) db.close();
			e.printStackTrace();
		}

		title=(TextView) findViewById(R.id.title);
		startdate=(TextView) findViewById(R.id.startdate);
		enddate=(TextView) findViewById(R.id.enddate);
		desc=(TextView) findViewById(R.id.desc);

		ab.setDisplayUseLogoEnabled(true);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetAvailable = cd.isConnectingToInternet();
		if (isInternetAvailable) {
			if (sid.length() > 0 && singlehol.length() > 0) {
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check your internet connection", Toast.LENGTH_LONG)
					.show();
		}
	
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow goes through onBackPressed, so both routes leave the screen the same way.
		if (item.getItemId() == android.R.id.home) {
				this.onBackPressed();
			}
			return super.onOptionsItemSelected(item);
		}

@Override
	public void onBackPressed() {
			Intent i = new Intent(this,Callendar_updated.class);
			// CLEAR_TOP removes any activities above an existing Callendar_updated and brings it
			// forward; finish() then closes this screen.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
	}

}
