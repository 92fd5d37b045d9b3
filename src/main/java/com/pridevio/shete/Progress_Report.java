/*
 * Progress report screen. It reads school, class and student ids from the first row of the local
 * SchoolParent table and asks the exam-results endpoint for marks. The marks are rendered as
 * collapsible groups: one group per key of the reply's exam_marks object, with one row per
 * subject. The whole reply is also kept in shared preferences under graph_data. The header layout
 * opens Graph_updated only once a reply has set count to a non-zero value. addToList draws from
 * pProductArrayList, which the response handler fills, into mLinearListView, which onCreate looks
 * up after starting the request.
 */
package com.pridevio.shete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.google.gson.Gson;
import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Progress_Report extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    private LinearLayout mLinearListView;
    TextView mProductName, mItemName, mSubItemName, mSubItemName1;
    ConnectionDetector cd;
    SQLiteDatabase db;
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath;
    RelativeLayout RelativeLayout1;
    ArrayList<String> etypes = new ArrayList<String>();
    /**
     * Shared by all groups: a newly added group opens or closes according to the last toggle made
     * on any group.
     */
    boolean isFirstViewClick = false;
    boolean isSecondViewClick = false;
    public ArrayList<Progress_resultPOJO> pProductArrayList;
    private static Context context;
    /**
     * Scratch fields that each loop iteration overwrites; only the value from the last row remains
     * after rendering.
     */
    String name, itemName, marks, catName, catMarks;
    Boolean isInternetAvailable = false;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    String sid = "";
    String clsid = "";
    String clstype = "";
    String stu_id = "";
    /**
     * Stays 0 until a reply sets it, so the header shows the "no reports" toast before then or
     * when the server reports none.
     */
    int count = 0;

    HashMap<String, String> progress_data = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_report);
        ActionBar ab = getSupportActionBar();
        RelativeLayout1 = (RelativeLayout) findViewById(R.id.compose_rlay);
        RelativeLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Graph_updated is started without extras; the data it needs is the graph_data
                // preference written by the response handler.
                if (count != 0) {
                    Intent i = new Intent(Progress_Report.this, Graph_updated.class);

                    startActivity(i);

                } else {
                    Toast.makeText(Progress_Report.this, "You Don't have any reports", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The preference file name must stay exactly as written, since the graph_data value is
        // stored under it.
        sharedPreferences = getSharedPreferences("Progreaa_report_data", Context.MODE_PRIVATE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(Progress_Report.this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("PROGRESS REPORT");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);


        Cursor c = null;
        try {
            // Both branches resolve to the app's databases folder, so dbpath points at the same
            // SchoolParent file on every version.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = this.getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

            // There is no WHERE clause; moveToFirst means only the first row is used, and
            // school_name is read but not kept.
            c = db
                    .rawQuery(
                            "select school_name,school_id,class_id,class_type,student_id from "
                                    + DB_NAME
                            , null);
            c.moveToFirst();
            String sname = c.getString(c.getColumnIndex("school_name"));

            sid = c.getString(c.getColumnIndex("school_id"));
            clsid = c.getString(c.getColumnIndex("class_id"));
            clstype = c.getString(c.getColumnIndex("class_type"));
            stu_id = c.getString(c.getColumnIndex("student_id"));

            c.close();
            db.close();

        } catch (Exception e) {
            // On failure, such as an empty table, all ids stay "" and the length check below skips
            // the request.
            if (c != null) c.close();
            if (db != null) db.close();
            e.printStackTrace();
        }
         // Created fresh for each onCreate; the response handler appends one entry per exam_marks
         // key.
         pProductArrayList = new ArrayList<Progress_resultPOJO>();
        pProductArrayList.clear();
        cd = new ConnectionDetector(getApplicationContext());
        isInternetAvailable = cd.isConnectingToInternet();
        if (isInternetAvailable) {
            // All four ids must be non-empty; if any is missing, no request is made and no message
            // is shown.
            if (sid.length() > 0 && clsid.length() > 0 && clstype.length() > 0 && stu_id.length() > 0) {

                getProgress_Report();
            }
        } else {

            Toast.makeText(
                    getApplicationContext(),
                    "Please Check your internet connection",
                    Toast.LENGTH_LONG).show();
        }

        mLinearListView = (LinearLayout) findViewById(R.id.linear_listview);

    }

    @Override
    public void onBackPressed() {

        Intent i = new Intent(this, GridActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InflateParams")
    private void addToList() {
        // Builds one expandable block per entry: a header with the group name and an arrow, and a
        // container holding one row per subject.
        for (int i = 0; i < pProductArrayList.size(); i++) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View mLinearView = mInflater.inflate(
                    R.layout.p_homewrk_listitem, null);
            mProductName = (TextView) mLinearView
                    .findViewById(R.id.textViewName);
            final RelativeLayout mLinearFirstArrow = (RelativeLayout) mLinearView
                    .findViewById(R.id.linearFirst);
            final ImageView mImageArrowFirst = (ImageView) mLinearView
                    .findViewById(R.id.imageFirstArrow);
            final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView
                    .findViewById(R.id.linear_scroll);
            // set default state for First Arrow

            if (!isFirstViewClick) {
                mLinearScrollSecond.setVisibility(View.GONE);

                mImageArrowFirst.setImageResource(R.drawable.ic_right_arrow);
            } else {
                mLinearScrollSecond.setVisibility(View.VISIBLE);

                mImageArrowFirst.setImageResource(R.drawable.ic_down_arrow);
            }
            // arrow First
            mLinearFirstArrow.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (mLinearScrollSecond.getVisibility() != View.VISIBLE) {
                        isFirstViewClick = true;
                        mImageArrowFirst.setImageResource(R.drawable.ic_down_arrow);
                        mLinearScrollSecond.setVisibility(View.VISIBLE);

                    } else {
                        isFirstViewClick = false;
                        mImageArrowFirst
                                .setImageResource(R.drawable.ic_right_arrow);
                        mLinearScrollSecond.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            // set data

            name = pProductArrayList.get(i).getpName();
            mProductName.setText(name);

            // MySubGroup

            for (int j = 0; j < pProductArrayList.get(i).getmSubCategoryList()
                    .size(); j++) {
                LayoutInflater mInflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View mLinearView2 = mInflater2.inflate(
                        R.layout.progress_textalign, null);
                this.mSubItemName = (TextView) mLinearView2
                        .findViewById(R.id.textViewTitle);
                this.mSubItemName1 = (TextView) mLinearView2
                        .findViewById(R.id.marks);
                RelativeLayout mLinearSecondArrow = (RelativeLayout) mLinearView2
                        .findViewById(R.id.linearSecond);
                LinearLayout mLinearScrollThird = (LinearLayout) mLinearView2
                        .findViewById(R.id.linear_scroll_third);

                catName = pProductArrayList.get(i).getmSubCategoryList().get(j)
                        .getpSubCatName();
                catMarks = pProductArrayList.get(i).getmSubCategoryList()
                        .get(j).getpSubCatMarks();

                this.mSubItemName.setText(catName);
                this.mSubItemName1.setText(catMarks);


                // Subject rows go into the group's own collapsible container, so they hide and
                // show with the header arrow.
                mLinearScrollSecond.addView(mLinearView2);
            }

            // Groups are appended in list order beneath anything already in mLinearListView.
            mLinearListView.addView(mLinearView);
        }
    }


    /**
     * Posts the four ids to the exam-results endpoint and fills pProductArrayList from the reply
     * before addToList draws it.
     */
    public void getProgress_Report() {

        try {
            JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("class_id", clsid);
            jb.put("student_id", stu_id);
            jb.put("class_type", clstype);

            String url = getString(R.string.Link) + ApiEndpoints.get_examresults;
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
                                        // The reply is parsed a second time; this copy supplies
                                        // exam_marks, while job supplies the status and count.
                                        JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
                                        String status = job.getString(getString(R.string.resp));
                                        // count is read as a string for the zero test and as an
                                        // int for the graph check. A non-numeric count makes
                                        // getInt throw, so nothing is rendered and only a log line
                                        // results.
                                        String cnt = job.getString("count");
                                        count = job.getInt("count");
                                        if (status.equals("success")) {
                                            // The zero test is a string comparison, so a count of
                                            // "0" shows the toast and skips parsing, while any
                                            // other text is treated as reports present.
                                            if (cnt.equals("0")) {
                                                Toast.makeText(getApplicationContext(), "No report is available", Toast.LENGTH_LONG).show();

                                            } else {
                                                JSONObject jobj = json.getJSONObject("exam_marks");
                                                // Gson turns the String into a quoted, escaped JSON
                                                // string literal, and that text is what gets stored.
                                                putMyObject("graph_data",
                                                        response.toString());

                                                // Each key of exam_marks becomes a group. For
                                                // example, {"Term
                                                // 1":[{"subject_name":"Maths","marks":"80"},{"subject_name":"Science","marks":"72"}]}
                                                // gives a group "Term 1" with rows "Maths 80" and
                                                // "Science 72".
                                                for (Iterator<String> keys = jobj.keys(); keys.hasNext(); ) {
                                                    String key = keys.next();

                                                    JSONArray jarry = jobj.getJSONArray(key);
                                                    ArrayList<Progress_resultPOJO.SubCategory> pSubItemArrayList = new ArrayList<Progress_resultPOJO.SubCategory>();

                                                    for (int s = 0; s < jarry.length(); s++) {
                                                        JSONObject innerJObject = jarry.getJSONObject(s);
                                                        Log.e("innerJObject ", innerJObject.toString());
                                                        String sub = innerJObject.getString("subject_name");
                                                        marks = innerJObject.getString("marks");
                                                        // The marks text is stored as received, and the
                                                        // third SubCategory argument is always null here.
                                                        pSubItemArrayList.add(new Progress_resultPOJO.SubCategory(sub, marks + "", null));
                                                    }
                                                    pProductArrayList.add(new Progress_resultPOJO(key, pSubItemArrayList));


                                                }
                                            }
                                            // addToList runs on every success reply, including a
                                            // zero count, when it only redraws whatever the list
                                            // already holds.
                                            addToList();


                                        }


                                    } catch (Exception e) {
                                        // Any parsing or rendering error is only logged, so the
                                        // screen stays empty without a message.
                                        Log.e("Null pointer exception ", e.toString());
                                    }
                                } else {
                                    Toast.makeText(Progress_Report.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e("exce", e.toString());
                                e.printStackTrace();
                            }
                        }
                    });
            ca.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serialises obj with Gson and stores it under key; apply writes it asynchronously.
     */
    public void putMyObject(String key, Object obj) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Returns the stored Gson text as is, or "" when the key is absent; the text is not decoded
     * back into an object.
     */
    public String getMyObject(String key) {

        Gson gson = new Gson();
        String json = sharedPreferences.getString(key, "");
        if (json == null) return new String();
        return json;
    }


}
