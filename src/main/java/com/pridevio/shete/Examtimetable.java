/*
 * Shows a student's exam timetable as an expandable list. onCreate reads the school id, class id
 * and class type from the first row of the local SchoolParent database. When the device is online
 * and all three are non-empty, getExamtimetable sends them as JSON through CustomAsync. The
 * callback turns the "time_table" object into a Parent_HomeworkPOJO tree: one group per key, one
 * subcategory per exam and one item holding that exam's notes. addToList then inflates the tree
 * into nested views under mLinearListView, and both Back and the up button return to GridActivity.
 */
package com.pridevio.shete;

import android.annotation.SuppressLint;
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
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;
import com.pridevio.shete.views.RoundedLetterView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Examtimetable extends AppCompatActivity {
	TextView mProductName, mItemName, mSubItemName;
	/**
	 * Static and rebuilt on every onCreate from the app's data directory, so all instances share
	 * and overwrite it.
	 */
	private static String DB_PATH = "";
	private static String DB_NAME = "SchoolParent";
	ConnectionDetector cd;
	SQLiteDatabase db;
	String dbpath;
	/**
	 * sid, clsid and clstype start empty, so the length checks in onCreate skip the request when
	 * the database read fails.
	 */
	String sid = "";
	ArrayList<String> etypes = new ArrayList<String>();
	String clsid = "";
	String clstype = "";
	String catName;
	String itemName;
	String name;
	private LinearLayout mLinearListView;
	/**
	 * Shared by every first-level row. A touch on any row sets it, and addToList uses it to pick
	 * the initial expanded or collapsed state of each row it builds afterwards.
	 */
	boolean isFirstViewClick = false;
	boolean isSecondViewClick = false;
	ImageView imageSecondArrow;
	private static Context context;
	static{
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	Boolean isInternetAvailable = false;
	/**
	 * Filled by the response callback and read by addToList; each entry is one group key with its
	 * exams.
	 */
	public ArrayList<Parent_HomeworkPOJO> pProductArrayList;
	String stu_ids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examtt);
		ActionBar ab = getSupportActionBar();
		Drawable d=new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
		ab.setBackgroundDrawable(d);
		ab.setTitle("EXAMS");
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
		ab.setDisplayUseLogoEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
		ab.setDisplayHomeAsUpEnabled(true);
		Cursor c = null;
		try {			
			if (Build.VERSION.SDK_INT >= 17) {
				DB_PATH = getApplicationInfo().dataDir+ "/databases/";
			} else {
				DB_PATH = getFilesDir().getParentFile().getPath()+ "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			c = db.rawQuery("select school_name,school_id,class_id,class_type from SchoolParent", null);
			// Only the first row is read. On an empty table getString throws, and the catch leaves
			// the ids empty.
			c.moveToFirst();
			String school_name = c.getString(c.getColumnIndex("school_name"));
			sid = c.getString(c.getColumnIndex("school_id"));
			clsid = c.getString(c.getColumnIndex("class_id"));
			clstype = c.getString(c.getColumnIndex("class_type"));
			
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) c.close();
			if (db != null) db.close();
			e.printStackTrace();
		}
		// Created before the request starts, because the callback appends to it.
		pProductArrayList = new ArrayList<Parent_HomeworkPOJO>();
		pProductArrayList.clear();
		cd = new ConnectionDetector(getApplicationContext());
		isInternetAvailable = cd.isConnectingToInternet();
		if (isInternetAvailable) {
			// If any id is empty, the screen stays blank with no message, unlike the offline case,
			// which shows a toast.
			if (sid.length() > 0&& clsid.length() > 0 && clstype.length() > 0) {
				getExamtimetable();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check your internet connection", Toast.LENGTH_LONG)
					.show();
		}

		// Assigned only after getExamtimetable has started. addToList writes into this layout, so
		// the response must be delivered after onCreate returns.
		mLinearListView = (LinearLayout) findViewById(R.id.linear_listview);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow goes through onBackPressed, so it also clears back to GridActivity.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	@SuppressLint("InflateParams")
	private void addToList() {
		// Builds three levels: a row per group, inside it a row per exam heading, and inside that
		// a row per notes item. Each level is inflated with a null parent and attached with
		// addView.
		for (int i = 0; i < pProductArrayList.size(); i++) {
			LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLinearView = inflater1.inflate(R.layout.p_homewrk_listitem,null);
			mProductName = (TextView) mLinearView
					.findViewById(R.id.textViewName);
			RelativeLayout mLinearFirstArrow = (RelativeLayout) mLinearView.findViewById(R.id.linearFirst);
			final ImageView mImageArrowFirst = (ImageView) mLinearView.findViewById(R.id.imageFirstArrow);
			final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView.findViewById(R.id.linear_scroll);
			if(!isFirstViewClick)
			{
				mLinearScrollSecond.setVisibility(View.GONE);
				mImageArrowFirst.setImageResource(R.drawable.ic_right_arrow);
			}
			else
			{
				mLinearScrollSecond.setVisibility(View.VISIBLE);
				mImageArrowFirst.setImageResource(R.drawable.ic_down_arrow);
			}
			// Toggles on every touch event delivered to the header and returns false, so the event
			// still reaches the view's own handling.
			mLinearFirstArrow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mLinearScrollSecond.getVisibility() != View.VISIBLE)
					{
						isFirstViewClick =  true;
						mImageArrowFirst.setImageResource(R.drawable.ic_down_arrow);
						mLinearScrollSecond.setVisibility(View.VISIBLE);						
					}
					else
					{					
						isFirstViewClick = false;
						mImageArrowFirst.setImageResource(R.drawable.ic_right_arrow);	
						mLinearScrollSecond.setVisibility(View.GONE);
					}
					
					return false;
				}
			});
			name = pProductArrayList.get(i).getpName();
			mProductName.setText(name);

			for (int j = 0; j < pProductArrayList.get(i).getmSubCategoryList().size(); j++) {
				LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mLinearView2 = inflater2.inflate(R.layout.exam_timetable,null);
				mSubItemName = (TextView) mLinearView2.findViewById(R.id.textViewTitle);
				RoundedLetterView rlv=(RoundedLetterView)mLinearView2.findViewById(R.id.rlv_name_view);
				rlv.setVisibility(View.GONE);
				RelativeLayout mLinearSecondArrow = (RelativeLayout) mLinearView2.findViewById(R.id.linearSecond);
				final ImageView mImageArrowSecond = (ImageView) mLinearView2.findViewById(R.id.imageSecondArrow);
				final LinearLayout mLinearScrollThird = (LinearLayout) mLinearView2.findViewById(R.id.linear_scroll_third);
				catName = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();				
				mSubItemName.setText(catName);
				for (int k = 0; k < pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++) {
					LayoutInflater inflater3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View mLinearView3 = inflater3.inflate(R.layout.p_homework_listitem2, null);
					mItemName = (TextView) mLinearView3.findViewById(R.id.textViewItemName);
					itemName = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getItemName();
					mItemName.setText(itemName);
					mLinearScrollThird.addView(mLinearView3);
				}
				mLinearScrollSecond.addView(mLinearView2);
			}
			mLinearListView.addView(mLinearView);
		}
	}
	@Override
	public void onBackPressed() {
			// CLEAR_TOP brings an existing GridActivity forward and removes the activities above
			// it; finish() closes this screen in any case.
			Intent i = new Intent(this,GridActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
	}
	/**
	 * The request body has the form {"school_id":sid,"class_id":clsid,"class_type":clstype}; it
	 * goes to the R.string.Link base plus the get_exam_ttable endpoint.
	 */
	public void getExamtimetable() {
		try {
			final JSONObject jb = new JSONObject();
			jb.put("school_id", sid);
			jb.put("class_id", clsid);
			jb.put("class_type", clstype);
			String url = getString(R.string.Link) + ApiEndpoints.get_exam_ttable;
			Log.e("url",url);
			Log.e("sending",jb.toString());
			CustomAsync ca = new CustomAsync(this, jb, url,new OnAsyncCompleteRequest() {
						@Override
						public void asyncResponse(String response) {
							try {
							if (response != null && !TextUtils.isEmpty(response)) {
								Log.e("response", response);
								JSONObject job;
								try {
								 job = new JSONObject(response);
								// The response is parsed twice, with the same content each time:
								// job supplies the status and count, and json supplies the
								// time_table object.
								JSONTokener json_tokener = new JSONTokener(response);
								JSONObject json=(JSONObject)json_tokener.nextValue();
								// The status key name comes from the R.string.resp resource. Any
								// status other than "success" stops here without a message.
								final String status=job.getString(getString(R.string.resp));										
									if (status.equals("success")) {
										String cnt = job.getString("count");
										// count is compared as a string, so only the exact text
										// "0" takes this branch.
										if (cnt.equals("0")) {
											Toast.makeText(getApplicationContext(), "No Exam details are available", Toast.LENGTH_LONG).show();
										} else {
												final JSONObject jobj=json.getJSONObject("time_table");											
												// Each key of time_table becomes one group, visited
												// in the order the keys iterator yields them. Each
												// value must be an array, or getJSONArray throws.
												Iterator<String> temp = jobj.keys();
												while(temp.hasNext()) {
													final String key = temp.next();
													final JSONArray jarry = jobj.getJSONArray(key);
													final ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList = new ArrayList<Parent_HomeworkPOJO.SubCategory>();
													for (int s = 0; s < jarry.length(); s++) {														
															final JSONObject innerJObject = jarry.getJSONObject(s);
															// getString throws when a field is missing. The
															// catch then drops the whole response with a toast,
															// and the list is never built.
															final String sub = innerJObject.getString("subject_name");
															final String examdate = innerJObject.getString("exam_date");
															final String notes = innerJObject.getString("notes");
															final ArrayList<Parent_HomeworkPOJO.SubCategory.ItemList> mItemListArray1 = new ArrayList<Parent_HomeworkPOJO.SubCategory.ItemList>();
															// Each exam becomes a subcategory titled date, four
															// spaces, subject; for example, exam_date D and
															// subject_name S give "D    S". It holds a single
															// item with the notes and an empty second field.
															mItemListArray1.add(new Parent_HomeworkPOJO.SubCategory.ItemList(notes, ""));
															pSubItemArrayList.add(new Parent_HomeworkPOJO.SubCategory(examdate +"    "+sub, mItemListArray1));
												  	    }
													
													final Parent_HomeworkPOJO pData = new Parent_HomeworkPOJO(key, pSubItemArrayList);
													pProductArrayList.add(pData);
													}
											}
										// Runs for every success status, including count "0"; in
										// that case the list is empty and no rows are added.
										addToList();
										}
								}
								catch (Exception e) {
									Toast.makeText(Examtimetable.this,"Unable to contact server.Please Try Again",Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(Examtimetable.this,"Unable to contact server.Please Try Again",Toast.LENGTH_LONG).show();
							}
							}catch (Exception e) {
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
