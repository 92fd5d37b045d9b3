/*
 * Shows a parent the homework for one class, grouped by date. onCreate reads the school and class
 * ids from the first row of a local SQLite table, then, if a connection is available, getHomework
 * sends both ids as JSON to a homework endpoint through CustomAsync. The callback parses a
 * "subjects" object whose keys are dd/MM/yyyy dates, orders the dates newest first and fills
 * pProductArrayList with date → subject → notes entries. addToList then inflates that list into a
 * three-level expandable view. The ids must be loaded before getHomework runs, and addToList only
 * draws what the callback has already added.
 */
package com.pridevio.shete;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parent_Homework extends AppCompatActivity{

	/**
	 * Root container; addToList appends one inflated date block to it per pProductArrayList entry.
	 */
	private LinearLayout mLinearListView;
	TextView mProductName,mItemName,mSubItemName;
	/**
	 * One entry per homework date, appended in the getHomework callback and read only by
	 * addToList.
	 */
	public ArrayList<Parent_HomeworkPOJO> pProductArrayList;
	public ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList = new ArrayList<Parent_HomeworkPOJO.SubCategory>();

	String name,catName,itemName;
	ArrayList<String> etypes = new ArrayList<String>();
	ArrayList<Date> datetypes = new ArrayList<Date>();
	/**
	 * Shared by every date block: read once per block in addToList to pick its initial expanded
	 * state, and rewritten by any block's touch listener.
	 */
	boolean isFirstViewClick = false;
	boolean isSecondViewClick = false;
	Boolean isInternetAvailable = false;
	ConnectionDetector cd;
	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	ImageView lessonplan;
	String sid="",clsid="";
	SQLiteDatabase db;
	/**
	 * Subject badge colours, indexed by the subject's position within a date; 26 entries, the same
	 * as the length of abets.
	 */
	String[] icolors= {"#c2185b", "#ff9800", "#00bcd4","#cddc39", "#e91e63", "#ffc107","#03a9f4", "#39b885", "#4caf50", "#c2185b", "#03a9f4", "#673ab7", "#00bcd4", "#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#ffc107","#03a9f4", "#39b885", "#4caf50", "#c2185b", "#03a9f4", "#673ab7", "#00bcd4"};
	/**
	 * Only its length, 26, is used, as the bound for indexing icolors.
	 */
	String abets="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static String DB_PATH = "";
	/**
	 * Used both as the database file name and as the table name in the query below.
	 */
	private static String DB_NAME = "SchoolParent";
	private static Context context;
	String dbpath,stu_ids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_homework);
		mLinearListView = (LinearLayout) findViewById(R.id.linear_listview);

		ActionBar ab = getSupportActionBar();
		Drawable d = new ColorDrawable(ContextCompat.getColor(this, (R.color.ab_bg)));
		ab.setBackgroundDrawable(d);
		ab.setTitle("HOMEWORK");
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
		ab.setDisplayUseLogoEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
		ab.setDisplayHomeAsUpEnabled(true);
		Cursor c = null;
		try {

			// Both branches resolve to the app's private "databases" directory; dataDir is only
			// used from API 17 on.
			if (Build.VERSION.SDK_INT >= 17) {
				DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
			} else {
				DB_PATH = this.getFilesDir().getParentFile().getPath()
						+ "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

			// Only the first row is read. On an empty table moveToFirst returns false and
			// getString throws, so the catch runs and sid and clsid stay "".
			c = db.rawQuery(
					"select school_name,school_id,class_id from " + DB_NAME,
					null);
			c.moveToFirst();
			String schoolname = c.getString(c.getColumnIndex("school_name"));
			sid = c.getString(c.getColumnIndex("school_id"));
			clsid = c.getString(c.getColumnIndex("class_id"));

			c.close();
			db.close();
		} catch (Exception e) {
			// Releases whatever was opened before the failure.
			if (c != null) c.close();
			if (db != null) db.close();
			e.printStackTrace();
		}

		pProductArrayList = new ArrayList<Parent_HomeworkPOJO>();
		pProductArrayList.clear();

		cd = new ConnectionDetector(getApplicationContext());
		isInternetAvailable = cd.isConnectingToInternet();

		// With either id empty, no request is made and the screen stays blank without a message.
		if (isInternetAvailable) {
			if (clsid.length() > 0&&sid.length()>0)
				getHomework();
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check your internet connection",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar's up arrow behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Builds three nested levels per date: a date header with a collapsible container, one row per
	 * subject with a letter badge, and one row per item showing the notes text. Each level is
	 * inflated into the container of the level above it.
	 */
	@SuppressLint("InflateParams")
	private void addToList() {

		for (int i = 0; i < pProductArrayList.size(); i++) {

			LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View mLinearView = inflater1.inflate(R.layout.p_homewrk_listitem, null);
			mProductName = (TextView) mLinearView.findViewById(R.id.textViewName);
			final RelativeLayout mLinearFirstArrow = (RelativeLayout) mLinearView.findViewById(R.id.linearFirst);
			final ImageView mImageArrowFirst = (ImageView) mLinearView.findViewById(R.id.imageFirstArrow);
			final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView.findViewById(R.id.linear_scroll);

			// Blocks start collapsed with a right arrow unless a date header has been expanded
			// earlier, in which case later-built blocks start expanded.
			if (!isFirstViewClick) {
				mLinearScrollSecond.setVisibility(View.GONE);
				mImageArrowFirst.setImageResource(R.drawable.ic_right_arrow);
			} else {
				mLinearScrollSecond.setVisibility(View.VISIBLE);
				mImageArrowFirst.setImageResource(R.drawable.ic_down_arrow);
			}

			// Toggles this block from its current visibility, so it works independently of the
			// shared flag it also updates.
			mLinearFirstArrow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (mLinearScrollSecond.getVisibility() != View.VISIBLE) {
						isFirstViewClick = true;
						mImageArrowFirst.setImageResource(R.drawable.ic_down_arrow);
						mLinearScrollSecond.setVisibility(View.VISIBLE);
					} else {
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

				LayoutInflater inflater2 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mLinearView2 = inflater2.inflate(R.layout.p_homework_listitem1, null);

				final RoundedLetterView rlview=(RoundedLetterView)mLinearView2.findViewById(R.id.rlv_name_view);
				mSubItemName = (TextView) mLinearView2.findViewById(R.id.textViewTitle);
				final RelativeLayout layout = (RelativeLayout) mLinearView2.findViewById(R.id.linearSecond);
				final ImageView view = (ImageView) mLinearView2.findViewById(R.id.imageSecondArrow);
				LinearLayout mLinearScrollThird = (LinearLayout) mLinearView2.findViewById(R.id.linear_scroll_third);

				catName = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();
				mSubItemName.setText(catName);

				// An empty subject name gets the badge "A", because substring(0, 1) would throw on
				// it.
				if(catName.length()==0){
					rlview.setTitleText("A");

				}
				else
					rlview.setTitleText(catName.substring(0, 1).toUpperCase());

				// Positions 0–25 take a palette colour, so j = 3 gives "#cddc39". Position 26 and
				// beyond falls back to dark gray.
				if (j < abets.toCharArray().length)
					rlview.setBackgroundColor(Color.parseColor(icolors[j]));
				else
					rlview.setBackgroundColor(Color.DKGRAY);


				// In the lists built by getHomework, each subject holds exactly one item, which
				// carries its notes.
				for (int k = 0; k < pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++) {

					LayoutInflater inflater3 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	/**
	 * Drains the iterator into a new list, so the iterator is exhausted afterwards. It is used so
	 * the JSON keys can be indexed.
	 */
	public static List<String> copyIterator(Iterator<String> iter) {
		List<String> copy = new ArrayList<String>();
		while (iter.hasNext())
			copy.add(iter.next());
		return copy;
	}

	public void getHomework() {
		try {
			JSONObject jb = new JSONObject();
			jb.put("school_id", sid);
			jb.put("class_id", clsid);

			// The base address comes from a string resource and the path from ApiEndpoints.get_hw.
			String url = getString(R.string.Link) + ApiEndpoints.get_hw;
			Log.e("url", url);
			Log.e("sending", jb.toString());

			CustomAsync ca = new CustomAsync(this, jb, url,
					new OnAsyncCompleteRequest() {

						@Override
						public void asyncResponse(final String response) {

							try {
								if (response != null
										&& !TextUtils.isEmpty(response)) {
									Log.e("response", response);
									try {

										JSONObject job = new JSONObject(response);

										Log.v("job", "job" + job);
										// The name of the status field comes from a string
										// resource, and its value must equal "success" exactly.
										String status1=job.getString(getString(R.string.resp));
										ArrayList<Date> ad=new ArrayList<Date>();
										int s;
										if (status1.equals("success")) {
											JSONObject jobj = job.getJSONObject("subjects");
											Log.v("jobj", "jobj" + jobj);
											// Each key must parse as dd/MM/yyyy. Otherwise parse
											// throws, the catch below logs it, and nothing is
											// shown.
											Iterator<String> keys = jobj.keys();
											List<String> klist=copyIterator(keys);
											for(s=0;s<klist.size();s++){
												String key=klist.get(s);
												SimpleDateFormat df = new SimpleDateFormat(
														"dd/MM/yyyy");
												Date date = df.parse(key);
												ad.add(date);
											}
											if (!ad.isEmpty()) {
												// newest dates first
												Comparator<Date> comparator = Collections.reverseOrder();
												Collections.sort(ad, comparator);
												Log.v("jobadsort",ad.toString());
												for(int i=0;i<ad.size();i++){
													SimpleDateFormat df1 = new SimpleDateFormat(
															"dd/MM/yyyy");
													// Formatting the sorted Date back to dd/MM/yyyy is
													// how the original key is recovered for the lookup.
													// A key written without zero padding would parse but
													// reformat with padding, so getJSONArray would throw
													// and the catch below would end the whole response.
													String reportDate = df1.format(ad.get(i));
													Log.v("jobadval", reportDate);
													JSONArray jarry=jobj.getJSONArray(reportDate);
													ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList=new ArrayList<Parent_HomeworkPOJO.SubCategory>();
													// s is reused here as the subject counter. Its
													// earlier use as the key counter has already
													// finished.
													for (s = 0; s < jarry.length(); s++) {
														JSONObject innerJObject = jarry.getJSONObject(s);
														String sub=innerJObject.getString("subject_name");
														String notes=innerJObject.getString("notes");
														ArrayList<Parent_HomeworkPOJO.SubCategory.ItemList> mItemListArray1=new ArrayList<Parent_HomeworkPOJO.SubCategory.ItemList>();
														// The notes become the single item for this subject,
														// with "" as the second constructor value.
														mItemListArray1.add(new Parent_HomeworkPOJO.SubCategory.ItemList(notes, ""));
														pSubItemArrayList.add(new Parent_HomeworkPOJO.SubCategory(sub,mItemListArray1));
													}
													pProductArrayList.add(new Parent_HomeworkPOJO( reportDate,pSubItemArrayList));
												}
												// Runs only after every date has been added, so the
												// whole list is drawn in one pass.
												addToList();

											} else {
												// Reached when the "subjects" object has no keys.
												Toast.makeText(
														Parent_Homework.this,
														"Empty", Toast.LENGTH_SHORT).show();
											}
										} else {
											// Any status other than "success" is shown as its raw
											// text followed by " else".
											Toast.makeText(
													Parent_Homework.this,
													status1+" else", Toast.LENGTH_SHORT).show();
										}

									} catch (Exception e1) {
										e1.printStackTrace();
										Log.e("exception ", e1.toString());
									}
								} else {
									// Null or empty response.
									Toast.makeText(
											Parent_Homework.this,
											"Unable to contact server.Please Try Again",
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// Starts the task. The response is handled only in the asyncResponse callback above.
			ca.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
