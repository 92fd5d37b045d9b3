/*
 * Shows a student's attendance punch times as a list. onCreate reads the school, class and student
 * ids from the first row of the local SchoolParent table. If ConnectionDetector reports a
 * connection and all three ids are non-empty, getAttendance sends them as JSON through
 * CustomAsync. Its callback reformats each PunchTime and appends it to the static text list, which
 * CustomAdapter shows one row per entry. The up arrow and the back key both return to
 * GridActivity.
 */
package com.pridevio.shete;

import android.content.Context;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance extends AppCompatActivity {

	String name;
	SQLiteDatabase db;
	/**
	 * Overwritten in onCreate with the app's databases directory before it is joined with DB_NAME.
	 */
	private static String DB_PATH = "";
	private static String DB_NAME = "SchoolParent";
	ConnectionDetector cd;
	/**
	 * Empty-string defaults keep the length checks in onCreate working when the database read
	 * fails and leaves some ids unset.
	 */
	String dsid = "", dclsid = "",std_id="",dctype="",drid="",dpwd="",dbpath;
	Boolean isInternetAvailable = false;
	ListView lv;
	/**
	 * Static, so it outlives the activity; onCreate clears it first, otherwise a second visit
	 * would add the new punch times after the old ones.
	 */
	static ArrayList<String> text=new ArrayList<>();
	TextView tv,mProductName;
	private LinearLayout mLinearListView;
	View mLinearView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("ATTENDANCE");
        text.clear();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);


        Cursor c = null;
        try{if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = getFilesDir().getParentFile().getPath()
                    + "/databases/";
        }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            c=db.rawQuery("select school_name,school_id,class_id,student_id,class_type,uemail,upwd from SchoolParent", null);

            // Only the first row is read. On an empty table moveToFirst returns false and
            // getString throws, so the catch below runs and the ids stay empty.
            c.moveToFirst();
            dsid=c.getString(c.getColumnIndex("school_id"));
            dclsid=c.getString(c.getColumnIndex("class_id"));
            std_id=c.getString(c.getColumnIndex("student_id"));
            dctype=c.getString(c.getColumnIndex("class_type"));
            drid=c.getString(c.getColumnIndex("uemail"));
            dpwd=c.getString(c.getColumnIndex("upwd"));
            c.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
            if (c != null) c.close();
            if (db != null) db.close();
        }

        // The layout is set only after the database read, so the view lookups below must stay
        // after this call.
        setContentView(R.layout.list);
        tv=(TextView)findViewById(R.id.absent_textView1);
        lv=(ListView)findViewById(R.id.evhlist);


        cd = new ConnectionDetector(getApplicationContext());
        isInternetAvailable = cd.isConnectingToInternet();
        if(isInternetAvailable){
            // If any id is empty, no request is sent and no message is shown; the list simply
            // stays empty.
            if (dclsid.length()>0 && dsid.length()>0 && std_id.length()>0){
                getAttendance();
            }
        }
        else {
            Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid=item.getItemId();
        if(itemid==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

	/**
	 * Builds the request body from the ids loaded in onCreate, and the URL from the Link string
	 * resource plus the attendance endpoint. The list is filled later, in the CustomAsync
	 * callback.
	 */
	public void getAttendance() {
		try {
			JSONObject jb = new JSONObject();
			jb.put("school_id", dsid);
			jb.put("class_id", dclsid);
			jb.put("student_id", std_id);
			String url = getString(R.string.Link)+ApiEndpoints.get_attendance;
			Log.e("url", url);
			Log.e("sending", jb.toString());
			CustomAsync ca = new CustomAsync(this, jb, url,
					new OnAsyncCompleteRequest() {
						@Override
						public void asyncResponse(String response) {
							try {
								if (response != null && !TextUtils.isEmpty(response)) {
									Log.e("response", response);
									try {
										JSONObject job = new JSONObject(response);
										// The status key name comes from the resp string resource;
										// any status other than success leaves the list untouched
										// and shows nothing.
										if (job.getString(getString(R.string.resp)).equals("success")) {

			                                // count is compared as a string, so a count of 0 skips
			                                // the loop but the adapter is still set, on an empty
			                                // list.
			                                if(!job.getString("count").equals("0")){
												String punchTime ;
												// Converts the server's 24-hour timestamp into
												// day-month-year, a fixed run of spaces, then
												// 12-hour time with a marker, so 14:05:00 becomes
												// 02:05 PM in an English locale.
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy               hh:mm a");
												JSONArray jarry=job.getJSONArray("attendance");
												for(int s=0;s<jarry.length();s++){
													// If one PunchTime fails to parse, the exception
													// jumps to the catch below: later entries are
													// skipped and the adapter is not set, though earlier
													// ones stay in text.
													punchTime=sdf2.format(sdf.parse(jarry.getJSONObject(s).getString("PunchTime")));
													text.add(punchTime);
												}
											}
											lv.setAdapter(new CustomAdapter(getApplicationContext(),text));

										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									Toast.makeText(Attendance.this,
											"Unable to contact server.Please Try Again", Toast.LENGTH_LONG)
											.show();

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
    
    @Override
    public void onBackPressed() {
    	// If GridActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears the activities
    	// above it rather than adding another on top; finish then removes this screen.
    	Intent i=new Intent(Attendance.this,GridActivity.class);
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	startActivity(i);
       	finish();
    }
    
    /**
     * Turns each string of the given list into one attendance row; only result2 is filled, and it
     * refers to the caller's list rather than a copy.
     */
    public static class CustomAdapter extends BaseAdapter{
        
        
        Context context;
        ArrayList<String> result4;
        ArrayList<String> result5;
        ArrayList<String> result2;
        ArrayList<String> result3;
        /**
         * Static, so every new adapter replaces the inflater shared by all instances.
         */
        private static LayoutInflater inflater=null;

        public CustomAdapter(Context applicationContext, ArrayList<String> text){
        	context=applicationContext;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result2=text;
        }

        @Override
        public int getCount() {
        	return result2.size();
        }
        @Override
        public Object getItem(int position) {
                return position;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// Inflates a fresh row on each call without reusing convertView; the Holder is only a
        	// local and is not attached to the row.
        	Holder holder=new Holder();
            View rowView;
            rowView = inflater.inflate(R.layout.attendance, null);
            holder.tv1=(TextView) rowView.findViewById(R.id.atnd);
            holder.tv1.setText(result2.get(position));
            return rowView;
        }
        public class Holder
    	{
    		TextView tv1;
    	}
}
}
