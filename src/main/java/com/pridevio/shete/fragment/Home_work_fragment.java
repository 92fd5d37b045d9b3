/*
 * Shows homework notes in an expandable list with one group per date, newest first. When the view
 * is created, it reads the school, student and class ids from the first row of the local
 * SchoolParent database. If a connection is available and the school and student ids are
 * non-empty, it posts the school and class ids to the homework script. The callback parses the
 * date keys of the subjects object, sorts them in descending order and builds one Parent per date,
 * whose Child rows carry subject and notes for MyExpandableListAdapter.
 */
package com.pridevio.shete.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.ConnectionDetector;
import com.pridevio.shete.Models.Child;
import com.pridevio.shete.Models.Parent;
import com.pridevio.shete.Parent_HomeworkPOJO;
import com.pridevio.shete.R;
import com.pridevio.shete.adapter.MyExpandableListAdapter;
import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home_work_fragment extends Fragment{
    ExpandableListView list;
    private LinearLayout mLinearListView;
    String itemName,catName;
    String name;
    TextView mItemName,mSubItemName,mProductName;
    /**
     * Gets one entry per date from each response, holding the date and a sub-item list that stays
     * empty. It is cleared only in onCreateView, not before each request.
     */
    public ArrayList<Parent_HomeworkPOJO> pProductArrayList;
    public ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList = new ArrayList<Parent_HomeworkPOJO.SubCategory>();
    ArrayList<String> arrname = new ArrayList<String>();
    ArrayList<String> arrtme = new ArrayList<String>();
    ArrayList<String> arrbody = new ArrayList<String>();
    ArrayList<String> arrSub = new ArrayList<String>();
    ArrayList<String> arrNtf = new ArrayList<String>();
    ArrayList<String> arrStatus = new ArrayList<String>();
    /**
     * The groups handed to the adapter; cleared before each rebuild so a repeated response does
     * not add its dates twice.
     */
    ArrayList<Parent> list_data=new ArrayList<>();
    ArrayList<String> etypes = new ArrayList<String>();
    ArrayList<Date> datetypes = new ArrayList<Date>();
    boolean isFirstViewClick = false;
    boolean isSecondViewClick = false;
    ConnectionDetector cd;
    Boolean isInternetAvailable=false;
    String dbpath;
    private Context context;
    /**
     * Static, so every instance of this fragment shares the path set by the most recent
     * onCreateView.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    String sid="",clsid="",stu_id="";
    ListView inboxlst;
    String stu_ids;
    String[] icolors = {"#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#ffc107",
            "#03a9f4", "#39b885", "#4caf50",
            "#c2185b", "#03a9f4", "#673ab7",
            "#00bcd4", "#c2185b", "#ff9800", "#00bcd4", "#cddc39",
            "#e91e63", "#ffc107", "#03a9f4", "#39b885", "#4caf50",
            "#c2185b", "#03a9f4", "#673ab7", "#00bcd4"};
    String abets = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static String[] parentsList = {"Kiran's Parents", "Meera Mam", "Anil Sir", "Meera's Parents", "Kiran's Parents"};
    public static String[] datelist = {"Mar 28", "Mar 25", "Mar 23", "Mar 20", "Mar 18"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.p_homework2, container, false);
        mLinearListView = (LinearLayout) rootView.findViewById(R.id.linear_listview);
        list = (ExpandableListView) rootView.findViewById(R.id.list);
        context = getActivity();
        // A fresh list is created here, so the clear calls that follow only affect the instance
        // lists that survive when the view is recreated.
        pProductArrayList = new ArrayList<Parent_HomeworkPOJO>();
        pProductArrayList.clear();
        arrname.clear();
        arrtme.clear();
        arrbody.clear();
        arrSub.clear();
        // read the logged-in parent's details from the local database
        Cursor c = null;
        try {
            // From API 17 the data directory comes from ApplicationInfo; older versions derive it
            // from the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
            }
            else {
                DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            // Only the first row is used. An empty or missing table makes a read throw before sid
            // is assigned, so sid stays empty and no request is made.
            c = db.rawQuery("select school_name,school_id,student_id,class_id from SchoolParent", null);
            c.moveToFirst();
            sid = c.getString(c.getColumnIndex("school_id"));
            stu_id = c.getString(c.getColumnIndex("student_id"));
            Log.e("Details", stu_id);
            clsid = c.getString(c.getColumnIndex("class_id"));
            c.close();
            db.close();
        }
        catch (Exception e) {
            if (c != null) c.close();
            if (db != null) db.close();
            e.printStackTrace();
        }
        cd=new ConnectionDetector(getActivity());
        isInternetAvailable=cd.isConnectingToInternet();
        if(isInternetAvailable) {
            if (sid.length() > 0 && stu_id.length() > 0) {
                getHomework();
            }
        } else {
            Toast.makeText(getActivity(),"Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    /**
     * Drains the iterator into a list so the keys can be walked by index, leaving the iterator
     * exhausted. Example: an iterator over k1 and k2 yields a two-item list in that order.
     */
    public static List<String> copyIterator(Iterator<String> iter) {
        List<String> copy = new ArrayList<String>();
        while (iter.hasNext())
            copy.add(iter.next());
        return copy;
    }

    /**
     * Posts only the school and class ids in the JSON body. The request runs asynchronously
     * through CustomAsync, and the list adapter is set only in its callback.
     */
    public  void getHomework()
    {
        try {
            JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("class_id", clsid);
            // get_hw ends with a question mark and nothing is added after it, so the URL carries
            // an empty query string.
            String url = getString(R.string.Link) + ApiEndpoints.get_hw;
            Log.e("url", url);
            Log.e("sending", jb.toString());
            CustomAsync ca = new CustomAsync(getActivity(), jb, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response", response);
                            try {
                                JSONObject job = new JSONObject(response);
                                Log.v("job","job"+job);
                                String status1 = job.getString(getString(R.string.resp));
                                ArrayList<Date> ad=new ArrayList<Date>();
                                if (status1.equals("success")) {
                                    // subjects maps each date string to an array of homework
                                    // entries. The keys are parsed into dates so they can be
                                    // ordered by time, because dd/MM/yyyy text does not sort
                                    // chronologically.
                                    JSONObject jobj=job.getJSONObject("subjects");
                                    Log.v("jobj","jobj"+jobj);
                                    Iterator<String> keys=jobj.keys();
                                    List<String> klist=copyIterator(keys);
                                    for (int i=0;i<klist.size();i++) {
                                        String key = klist.get(i);
                                        // Every key must be a dd/MM/yyyy date. A key that fails to
                                        // parse throws, so the whole response shows the generic
                                        // server message and no list is built.
                                        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                                        Date date = df.parse(key);
                                        ad.add(date);
                                    }
                                    if (!ad.isEmpty()) {
                                        // newest date first
                                        Comparator<Date> comparator = Collections.reverseOrder();

                                        // reverseOrder puts the latest date first, so the top
                                        // group is the most recent homework day.
                                        Collections.sort(ad, comparator);
                                        Log.v("jobadsort", ad.toString());
                                        list_data.clear();
                                        for (int i=0;i<ad.size();i++) {
                                            Date d=ad.get(i);
                                            SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
                                            // The date is formatted back to dd/MM/yyyy and used to
                                            // look up its array, so a key finds its array again
                                            // only if it already had this exact form. For example,
                                            // a day or month written without its leading zero
                                            // parses, but reformats with the zero added, and the
                                            // lookup below then throws.
                                            final String reportDate = df1.format(d);
                                            Parent parent=new Parent();
                                            parent.setDate(reportDate);
                                            Log.v("jobadval", reportDate);
                                            JSONArray jarry = jobj.getJSONArray(reportDate);
                                            final ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList = new ArrayList<Parent_HomeworkPOJO.SubCategory>();
                                            ArrayList<Child> children=new ArrayList<>();
                                            // Each array entry becomes one Child row, with
                                            // subject_name as its subject and notes as its
                                            // syllabus text. An entry missing either key aborts
                                            // the whole response.
                                            for (int s = 0; s < jarry.length(); s++) {

                                                JSONObject innerJObject = jarry.getJSONObject(s);
                                                Child child=new Child();
                                                String sub=innerJObject.getString("subject_name");
                                                String notes=innerJObject.getString("notes");
                                                child.setSubject_name(sub);
                                                child.setSyllabus(notes);
                                                // Type 1 marks homework rows, as against type 2 for
                                                // assignment rows built by the assignment fragment.
                                                child.setType("1");
                                                children.add(child);
                                            }
                                            parent.setChild_data(children);
                                            pProductArrayList.add(new Parent_HomeworkPOJO(reportDate, pSubItemArrayList));
                                            list_data.add(parent);
                                        }
                                        // A new adapter is created over list_data for every
                                        // successful response and replaces the previous one.
                                        MyExpandableListAdapter myExpandableListAdapter=new MyExpandableListAdapter(getActivity(),list_data);
                                        list.setAdapter(myExpandableListAdapter);
                                    } else {
                                        // Shown when subjects has no keys; the adapter is not
                                        // replaced, so any earlier list stays on screen.
                                        Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    // Any status other than success is shown with else appended,
                                    // and the list is left unchanged.
                                    Toast.makeText(getActivity(), status1+" else", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("exception ", e.toString());
                                Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ca.execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
