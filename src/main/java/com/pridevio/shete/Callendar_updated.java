/*
 * Shows a month calendar of school events and lists the events of the selected day. onCreate reads
 * the school, class and student ids from the first row of the local SchoolParent table. When a
 * connection is detected, get_Events sends them as JSON to the calendar endpoint. The callback
 * turns each returned entry into a coloured Event on its start date, adds it to
 * compactCalendarView, then creates calender_events_adapter with today's events. Day clicks set
 * the date label and, once that adapter exists, swap in the clicked day's events; month scrolls
 * update the month heading.
 */
package com.pridevio.shete;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.pridevio.shete.adapter.Calender_events_Adapter;
import com.pridevio.shete.tasks.CustomAsync;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Callendar_updated extends AppCompatActivity {

    CompactCalendarView compactCalendarView;

    List<Event> events;
    Calender_events_Adapter calender_events_adapter = null;
    TextView c_title, datee;
    /**
     * sid receives the school_name column and dsid the school_id column; only dsid, clsid and stid
     * go into the request.
     */
    String sid = "", clsid = "",dsid="",
            stid = "", stu_ids;
    SQLiteDatabase db;
    String dbpath;
    ExpandableHeightGridView events_list;
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    /**
     * Monday-first labels, matching setFirstDayOfWeek(Calendar.MONDAY) below; the two must change
     * together.
     */
    String days[] = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callendar_updated);

        ActionBar ab = getSupportActionBar();
        Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("CALENDAR");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        c_title = (TextView) findViewById(R.id.c_title);
        datee = (TextView) findViewById(R.id.date);
        events_list = (ExpandableHeightGridView) findViewById(R.id.events_list);
        Cursor c = null;
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

            c = db.rawQuery("select school_name,school_id,class_id,student_id,gcm_id from SchoolParent", null);
            // Logs every row of the query; moveToFirst below then places the cursor on the first
            // row whatever the dump left it on.
            Log.e("schol name", DatabaseUtils.dumpCursorToString(c));

            // Only the first row is read; on an empty table getString throws, the catch closes
            // everything and the ids stay empty strings.
            c.moveToFirst();
            sid = c.getString(c.getColumnIndex("school_name"));
            dsid = c.getString(c.getColumnIndex("school_id"));
            stid = c.getString(c.getColumnIndex("student_id"));
            clsid = c.getString(c.getColumnIndex("class_id"));
            c.close();
            db.close();
        } catch (Exception e) {
            if (c != null) c.close();
            if (db != null) db.close();
            e.printStackTrace();
        }

        ConnectionDetector cd=new ConnectionDetector(Callendar_updated.this);
        // No check is made on the ids here, so after a failed read the request still goes out with
        // empty values.
        if (cd.isConnectingToInternet()){
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("school_id", dsid);
                jsonObject.put("class_id", clsid);
                jsonObject.put("student_id", stid);
                Log.e("jsonObject",jsonObject.toString());
                // get_Events's callback uses compactCalendarView, which is assigned only further
                // down in this method.
                get_Events(jsonObject,getResources().getString(R.string.Link)+"get-calendar-notifications.php");
            }catch (Exception e){
                Log.e("Exception",e.toString());
            }
        }else{
            Toast.makeText(Callendar_updated.this,"Please Check your internet connectivity",Toast.LENGTH_SHORT).show();
            }



        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setDayColumnNames(days);

        // The heading starts at the current month in MMM-yyyy form; onMonthScroll keeps it in step
        // afterwards.
        String date = new SimpleDateFormat("MMM-yyyy").format(new Date());
        c_title.setText(date);
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                setDate(dateClicked);
                // Until get_Events succeeds the adapter is null, so a click only updates the date
                // label. Both branches pass the day's events to the adapter, so an empty day
                // clears the list as well as showing the toast.
                if (calender_events_adapter != null) {
                    events = compactCalendarView.getEvents(dateClicked);
                    Log.d("TAG1", "Day was clicked: " + dateClicked + " with events " + events);
                    if (events.isEmpty()) {
                        if (calender_events_adapter != null) {
                            calender_events_adapter.update(Callendar_updated.this, events);
                        }
                        Toast.makeText(Callendar_updated.this, "No Events Found !", Toast.LENGTH_SHORT).show();
                    }else {
                        if (calender_events_adapter != null) {
                            calender_events_adapter.update(Callendar_updated.this, events);
                        }
                    }
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                setDate(firstDayOfNewMonth);
                Log.d("TAG2", "Month was scrolled to: " + firstDayOfNewMonth);
                DateFormat formatter = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.US);
                DateFormat formatter2 = new SimpleDateFormat("MMM-yyyy");
                try {
                    // Same round trip as setDate: the Date's toString text is parsed back, then
                    // formatted as MMM-yyyy for the heading.
                    Date date = formatter.parse(firstDayOfNewMonth + "");
                    String heading = formatter2.format(date);
                    c_title.setText(heading + "");

                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("ParseException", "Events: " + e);
                }
            }
        });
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
     * Writes the given date to the date label in dd-MMM-yyyy form, after parsing the Date's
     * toString output back into a Date. A failed parse leaves the label unchanged and is only
     * logged.
     */
    public void setDate(Date dateee) {

        // Date.toString() is always English, so it is parsed with English names.
        DateFormat formatter = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.US);
        // No locale is given, so the month abbreviation follows the device's default locale.
        DateFormat formatter2 = new SimpleDateFormat("dd-MMM-yyyy");
        try {
            Date date = formatter.parse(dateee + "");
            String heading = formatter2.format(date);
            datee.setText( heading + "");

        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("ParseException", "Events: " + e);
        }
    }

    /**
     * Sends jo to url through CustomAsync; all calendar and list updates happen in the callback,
     * and only on a non-empty response whose status is success.
     */
    private void get_Events(JSONObject jo, String url) {
        CustomAsync ca = new CustomAsync(Callendar_updated.this, jo, url,
                new OnAsyncCompleteRequest() {
                    @Override
                    public void asyncResponse(String result) {
                        if (result != null && !result.equals("")) {
                            try {
                                JSONObject j = new JSONObject(result);
                                // A status other than success, or any JSON error, leaves the
                                // calendar without events and the list without an adapter.
                                if (j.getString("status").equals("success")) {
                                    JSONArray jsonArray = j.getJSONArray("calendarEvents");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Event ev = null;
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // type selects colour and label: 1 is Holiday in yellow, 2
                                        // is Attendance in red, 3 is Event with its description in
                                        // green, and 4 is Exam with subject and description in
                                        // blue. Every label ends with a comma and the type code.
                                        if (jsonObject.getString("type").equals("1")) {
                                            ev = new Event(getResources().getColor(R.color.yello), milliseconds(jsonObject.getString("start")), "Holiday - " + jsonObject.getString("title") + "," + jsonObject.getString("type"));
                                        } else if (jsonObject.getString("type").equals("2")) {
                                            ev = new Event(getResources().getColor(R.color.red), milliseconds(jsonObject.getString("start")), "Attendance - " + jsonObject.getString("title") + "," + jsonObject.getString("type"));
                                        } else if (jsonObject.getString("type").equals("3")) {
                                            ev = new Event(getResources().getColor(R.color.green2), milliseconds(jsonObject.getString("start")), "Event ( " + jsonObject.getString("title") + " ) - " + jsonObject.getString("description") + "," + jsonObject.getString("type"));
                                        } else if (jsonObject.getString("type").equals("4")) {
                                            ev = new Event(getResources().getColor(R.color.blue), milliseconds(jsonObject.getString("start")), "Exam ( " + jsonObject.getString("title") + " ) - " + jsonObject.getString("subject") + "-" + jsonObject.getString("description") + "," + jsonObject.getString("type"));
                                        }
                                        compactCalendarView.addEvent(ev);

                                    }
                                    compactCalendarView.setSelected(true);
                                    // Today's events are looked up by the current time. The
                                    // adapter is created only here, which is what lets onDayClick
                                    // start updating the list.
                                    events = compactCalendarView.getEvents(Calendar.getInstance().getTimeInMillis());
                                    calender_events_adapter = new Calender_events_Adapter(Callendar_updated.this, events);
                                    events_list.setAdapter(calender_events_adapter);
                                    events_list.setFocusableInTouchMode(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(Callendar_updated.this, "Please Retry", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        ca.execute();
    }


    /**
     * Parses a yyyy-MM-dd string in the default time zone, giving local midnight of that day in
     * epoch milliseconds. Trailing text after the date, such as a time, is ignored by parse. On a
     * parse failure it returns 0, which places the event at the epoch.
     */
    public long milliseconds(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long millSeconds=0;
        try {
            Date mDate = sdf.parse(date);
            millSeconds = mDate.getTime();
            System.out.println("Date in milli :: " + millSeconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millSeconds;
    }

}
