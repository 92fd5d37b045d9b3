/*
 * Shows a class's lesson plan as a three-level expandable list: dates, then the subjects on each
 * date, then a time-slot line and a notes line under each subject. onCreate reads school_id and
 * class_id from the first row of the local SchoolParent table. When the device is online and both
 * values are non-empty, it calls getHomework. getHomework posts those ids to the lesson plan
 * endpoint, fills pProductArrayList newest date first, then calls addToList, which inflates rows
 * into mLinearListView. addToList only draws what is already in pProductArrayList, so it has to
 * run after the list is filled.
 */
package com.pridevio.shete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parent_LessonPlan extends AppCompatActivity {

    ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList = new ArrayList<>();
    TextView mProductName, mSubItemName, mStartTime, mEndTime, mItemName;
    /**
     * Filled by getHomework with one entry per date in display order and read by addToList; each
     * entry's name is a yyyy-MM-dd string.
     */
    public ArrayList<Parent_HomeworkPOJO> pProductArrayList;
    String name, itemName, catName;
    ArrayList<String> etypes = new ArrayList<>();
    ArrayList<Date> datetypes = new ArrayList<>();
    /**
     * isFirstViewClick decides whether each date row that addToList builds starts expanded, and
     * every tap on any date row rewrites it.
     */
    boolean isFirstViewClick = false, isSecondViewClick = false;
    private LinearLayout mLinearListView;
    SQLiteDatabase db;
    ConnectionDetector cd;
    Boolean isInternetAvailable = false;
    ImageView lessonplan;
    private static Context context;
    String[] dates;
    String sid = "", clsid = "", stu_ids;
    String dbpath;
    /**
     * Rebuilt in onCreate from the app's data directory; the name serves as both the database file
     * name and the table that is queried.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    /**
     * Badge colours chosen by a subject's position: 26 entries, one per letter of abets, so
     * icolors[j] stays in range whenever j is below abets' length.
     */
    String[] icolors = {"#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#ffc107", "#03a9f4", "#39b885", "#4caf50", "#c2185b", "#03a9f4", "#673ab7", "#00bcd4", "#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#ffc107", "#03a9f4", "#39b885", "#4caf50", "#c2185b", "#03a9f4", "#673ab7", "#00bcd4",};
    String abets = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    static {
        // Lets AppCompat load vector drawables from resources; this is set once, when the class
        // loads, before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_homework);

        mLinearListView = (LinearLayout) findViewById(R.id.linear_listview);

        ActionBar ab = getSupportActionBar();
        ColorDrawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("LESSON PLAN");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        Cursor c = null;
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = getApplicationContext().getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;

            // Opens the app's local database file directly by its path; only the first row is
            // read. With no rows or a missing column, getString throws and the catch closes what
            // was opened. sid and clsid then stay empty, which stops getHomework from running
            // below.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

            c = db.rawQuery("select school_name,school_id,class_id from SchoolParent", null);
            c.moveToFirst();
            String sname = c.getString(c.getColumnIndex("school_name"));
            sid = c.getString(c.getColumnIndex("school_id"));
            clsid = c.getString(c.getColumnIndex("class_id"));

            c.close();
            db.close();

        } catch (Exception e) {
            if (c != null) c.close();
            if (db != null) db.close();
            e.printStackTrace();
        }

        // Starts empty, so the entries that getHomework appends are the only ones addToList will
        // draw.
        pProductArrayList = new ArrayList<>();
        pProductArrayList.clear();

        cd = new ConnectionDetector(getApplicationContext());
        isInternetAvailable = cd.isConnectingToInternet();

        // When offline, a toast is shown and nothing loads; when online but an id is empty,
        // nothing is shown at all.
        if (isInternetAvailable) {
            if (clsid.length() > 0 && sid.length() > 0) {
                getHomework();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button acts like Back, and the call still falls through to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For each date entry, inflates a header row, then one row per subject with a letter badge,
     * then one row per item under each subject. Views are nested from the bottom up: item rows go
     * into the subject's linear_scroll_third, subject rows into the date's linear_scroll, and the
     * date row into mLinearListView. Rows therefore appear in list order.
     */
    @SuppressLint("InflateParams")
    private void addToList() {

        for (int i = 0; i < pProductArrayList.size(); i++) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View mLinearView = inflater.inflate(R.layout.p_homewrk_listitem, null);

            mProductName = (TextView) mLinearView.findViewById(R.id.textViewName);

            final RelativeLayout mLinearFirstArrow = (RelativeLayout) mLinearView.findViewById(R.id.linearFirst);
            final ImageView mImageArrowFirst = (ImageView) mLinearView.findViewById(R.id.imageFirstArrow);
            final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView.findViewById(R.id.linear_scroll);

            // isFirstViewClick is a single flag shared by every date row. New rows start expanded
            // or collapsed from its current value; a tap flips that row's own state.
            if (!isFirstViewClick) {
                mLinearScrollSecond.setVisibility(View.GONE);
                mImageArrowFirst.setImageResource(R.drawable.ic_right_arrow);
            } else {
                mLinearScrollSecond.setVisibility(View.VISIBLE);
                mImageArrowFirst.setImageResource(R.drawable.ic_down_arrow);
            }

            // Each tap flips this date row's subject list between shown and hidden and stores the
            // new state in the shared flag; returning false leaves the touch event unconsumed.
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

            // The header shows the yyyy-MM-dd key as dd-MM-yyyy. If the key does not parse, the
            // exception is only logged and the header keeps the layout's own text.
            SimpleDateFormat dmyformat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat ymdformat = new SimpleDateFormat("yyyy-MM-dd");
            name = pProductArrayList.get(i).getpName();
            try {
                mProductName.setText(dmyformat.format(ymdformat.parse(name)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            for (int j = 0; j < pProductArrayList.get(i).getmSubCategoryList().size(); j++) {

                LayoutInflater inflater1 = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                View mLinearView1 = inflater1.inflate(R.layout.lesson_plan_chilslist, null);
                RoundedLetterView rlview = (RoundedLetterView) mLinearView1.findViewById(R.id.rlv_name_view);
                mSubItemName = (TextView) mLinearView1.findViewById(R.id.textViewTitle);
                mStartTime = (TextView) mLinearView1.findViewById(R.id.time);
                mEndTime = (TextView) mLinearView1.findViewById(R.id.end_time);
                RelativeLayout mLinearSecondArrow = (RelativeLayout) mLinearView1.findViewById(R.id.linearSecond);
                final ImageView mImageArrowSecond = (ImageView) mLinearView1.findViewById(R.id.imageSecondArrow);

                final LinearLayout mLinearScrollThird = (LinearLayout) mLinearView1.findViewById(R.id.linear_scroll_third);

                catName = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();
                String tme = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();

                mSubItemName.setText(catName);
                mStartTime.setText(tme);

                Log.e("mItemName", "itemName" + "   " + catName);
                // The badge shows the subject's first letter in upper case, so "maths" gives "M";
                // an empty name falls back to "A".
                if (catName.length()==0)
                {
                    rlview.setTitleText("A");
                }else {
                    rlview.setTitleText(catName.substring(0, 1).toUpperCase());
                }

                // Colour depends on position within the date, not on the letter: the first subject
                // gets icolors[0] and the fifth gets icolors[4]. From the 27th subject on (j of 26
                // or more), the badge is dark gray.
                if (j < abets.toCharArray().length) {
                    rlview.setBackgroundColor(Color.parseColor(icolors[j]));
                } else {
                    rlview.setBackgroundColor(Color.DKGRAY);
                }

                // Each subject that getHomework builds carries two items, so two rows are added
                // here: the time range with first_name, then the notes.
                for (int k = 0; k < pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++) {
                    LayoutInflater inflater2 = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

                    View mLinearView2 = inflater2.inflate(R.layout.p_homework_listitem2, null);
                    mItemName = (TextView) mLinearView2.findViewById(R.id.textViewItemName);

                    itemName = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getItemName();

                    mItemName.setText(itemName);

                    mLinearScrollThird.addView(mLinearView2);
                }
                mLinearScrollSecond.addView(mLinearView1);
            }

            mLinearListView.addView(mLinearView);
        }


    }

    /**
     * Drains the iterator into a new list in iteration order; the iterator is spent afterwards,
     * and an empty iterator gives an empty list.
     */
    public static List<String> copyIterator(Iterator<String> iter) {
        List<String> copy = new ArrayList<String>();
        while (iter.hasNext())
            copy.add(iter.next());
        return copy;
    }

    /**
     * Sends school_id and class_id to the Link resource plus ApiEndpoints.lessonplan through
     * CustomAsync and handles the reply in its callback. A success status builds pProductArrayList
     * and renders it, and any other status is toasted with " else" appended. An empty reply asks
     * the user to try again, and any parse failure is only logged, which leaves the screen empty.
     */
    public void getHomework() {
        try {
            final JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("class_id", clsid);

            String url = getString(R.string.Link) + ApiEndpoints.lessonplan;
            Log.e("url", url);
            Log.e("sending", jb.toString());

            CustomAsync ca = new CustomAsync(Parent_LessonPlan.this, jb, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String result) {
                    try {
                        if (result != null && !TextUtils.isEmpty(result)) {
                            Log.e("response", result);
                            JSONObject job = null;
                            try {
                                job = new JSONObject(result);
                                Log.v("job", "job" + job);
                                // The key of the status field comes from the resp string resource,
                                // not from a literal.
                                String status1 = job.getString(getResources().getString(R.string.resp));
                                // Dates are collected as Date objects so they sort by time, not as
                                // text.
                                ArrayList<Date> ad = new ArrayList<Date>();
                                if (status1.equals("success")) {
                                    JSONObject jobj = job.getJSONObject("subjects");

                                    // "dates" is a comma-separated list of yyyy-MM-dd keys ("" for none). Each
                                    // must also be a key in "subjects", or getJSONArray throws and
                                    // the whole response is dropped at the catch below with
                                    // nothing shown.
                                    dates = TextUtils.split(job.getString("dates"), ",");
                                    JSONArray ja = null;
                                    JSONObject subObj = null;
                                    for (int i = 0; i < dates.length; i++) {
                                        ja = jobj.getJSONArray(dates[i]);
                                        String key = dates[i];
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = format.parse(key);
                                        ad.add(date);
                                        for (int j = 0; j < ja.length(); j++) {
                                            subObj = ja.getJSONObject(j);
                                            Log.e("ThesubData", "380" + "    " + subObj.toString());
                                        }
                                    }
                                    Log.v("jobj", "jobj" + jobj);
                                    Iterator<String> keys = jobj.keys();
                                    List<String> klist = copyIterator(keys);

                                    // A reply with no dates has nothing to show and reports this
                                    // with an "Empty" toast.
                                    if (!ad.isEmpty()) {
                                        // newest date first
                                        Comparator<Date> comparator = Collections.reverseOrder();
                                        Collections.sort(ad, comparator);
                                        Log.v("jobadsort", ad.toString());

                                        for (int k = 0; k < ad.size(); k++) {

                                            SimpleDateFormat dmyformat = new SimpleDateFormat("dd-MM-yyyy");
                                            SimpleDateFormat ymdformat = new SimpleDateFormat("yyyy-MM-dd");
                                            SimpleDateFormat hourformat = new SimpleDateFormat("HH:mm:ss");
                                            SimpleDateFormat minformat = new SimpleDateFormat("hh:mm a");

                                            // The key is recovered by formatting the sorted Date,
                                            // so the lookup in subjects matches only when the
                                            // server's keys are already zero-padded yyyy-MM-dd.
                                            String reportDate = ymdformat.format(ad.get(k));
                                            Log.v("jobadval", reportDate);

                                            JSONArray jarry = jobj.getJSONArray(reportDate);

                                            ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList1 = new ArrayList<>();

                                            for (int s = 0; s < jarry.length(); s++) {
                                                JSONObject innerJObject = jarry.getJSONObject(s);

                                                String sub = innerJObject.getString("subject_name");
                                                String notes = innerJObject.getString("notes");
                                                String strtime = innerJObject.getString("start_time");
                                                String endtime = innerJObject.getString("end_time");
                                                String name = innerJObject.getString("first_name");
                                                // Converts 24-hour times to 12-hour ones. In an
                                                // English locale, a start of 14:30:00 and an end of
                                                // 15:15:00 with first_name X give "02:30 PM - 03:15
                                                // PM - X". An unparseable time throws, and the whole
                                                // response is dropped.
                                                String titme = minformat.format(hourformat.parse(strtime)) + " - " + minformat.format(hourformat.parse(endtime)) + " - " + name;
                                                Log.e("titme", titme);

                                                ArrayList<Parent_HomeworkPOJO.SubCategory.ItemList> mItemListArray1 = new ArrayList<>();
                                                // Both items get an empty second constructor
                                                // argument.
                                                mItemListArray1.add(new Parent_HomeworkPOJO.SubCategory.ItemList(titme, ""));
                                                mItemListArray1.add(new Parent_HomeworkPOJO.SubCategory.ItemList(notes, ""));

                                                pSubItemArrayList1.add(new Parent_HomeworkPOJO.SubCategory(sub, mItemListArray1));

                                            }
                                            // Entries are appended in sorted order, so index 0
                                            // holds the newest date.
                                            pProductArrayList.add(new Parent_HomeworkPOJO(reportDate, pSubItemArrayList1));
                                        }


                                        // Runs once, after every date has been added.
                                        addToList();
                                    } else {
                                        Toast.makeText(Parent_LessonPlan.this, "Empty", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(Parent_LessonPlan.this, status1 + " else", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("exception ", e.toString());
                            }
                        } else {
                            Toast.makeText(Parent_LessonPlan.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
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
