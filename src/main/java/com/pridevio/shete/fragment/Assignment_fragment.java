/*
 * Shows a student's assignments in an expandable list grouped by date. When the view is created,
 * it reads the school, student and login details from the first row of the local SchoolParent
 * database. If a connection is available and both the school and student ids are non-empty, it
 * posts the login to the assignments script. The response callback rebuilds names and list_data,
 * where each date owns one Parent row holding its assignments as Child rows, and hands list_data
 * to MyExpandableListAdapter.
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
import android.widget.Toast;

import com.pridevio.shete.ConnectionDetector;
import com.pridevio.shete.Models.Child;
import com.pridevio.shete.Models.Parent;
import com.pridevio.shete.Models.ShowCase_model;
import com.pridevio.shete.R;
import com.pridevio.shete.adapter.MyExpandableListAdapter;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Assignment_fragment extends Fragment {
    ExpandableListView assignment_list;
    ConnectionDetector cd;
    Boolean isInternetAvailable=false;
    ArrayList<String> images=new ArrayList<String>();
    ArrayList<Parent> list_data=new ArrayList<>();
    ArrayList<String> names=new ArrayList<>();
    String sid="",clsid="",stu_id="",dctype="",drid="",dpwd="";
    String dbpath;
    private static Context context;
    /**
     * Static, so all instances of this fragment share the path computed by the most recent
     * onCreateView.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    String stu_ids;
    String[] icolors = {"#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#ffc107",
            "#03a9f4", "#39b885", "#4caf50",
            "#c2185b", "#03a9f4", "#673ab7",
            "#00bcd4", "#c2185b", "#ff9800", "#00bcd4", "#cddc39",
            "#e91e63", "#ffc107", "#03a9f4", "#39b885", "#4caf50",
            "#c2185b", "#03a9f4", "#673ab7", "#00bcd4"};
    String abets = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    ArrayList<ShowCase_model> showCase_models;
    public ArrayList<ShowCase_model> pProductArrayList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.p_homework2, container, false);
        assignment_list=(ExpandableListView)rootView.findViewById(R.id.list);
        showCase_models=new ArrayList<>();
        // read the logged-in parent's details from the local database
        Cursor c = null;
        try {
            // From API 17 the data directory comes from ApplicationInfo; older versions derive it
            // from the parent of the files directory. Both paths end in the app's databases
            // folder.
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
            }
            else {
                DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            // openOrCreateDatabase creates an empty file if none exists. The query below then
            // throws because the SchoolParent table is missing, and the catch leaves the ids as
            // empty strings.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            c = db.rawQuery("select school_name,school_id,class_id,class_type,student_id,uemail,upwd from SchoolParent", null);
            // Only the first row is read. If the table is empty, moveToFirst returns false and the
            // next getString throws, so the ids keep whatever was assigned before the failure.
            c.moveToFirst();
            sid = c.getString(c.getColumnIndex("school_id"));
            stu_id = c.getString(c.getColumnIndex("student_id"));
            dctype =  c.getString(c.getColumnIndex("class_type"));
            drid = c.getString(c.getColumnIndex("uemail"));
            dpwd = c.getString(c.getColumnIndex("upwd"));
            Log.e("Details", stu_id);
            clsid = c.getString(c.getColumnIndex("class_id"));
            c.close();
            db.close();
        }
        catch (Exception e) {
            // Closes the cursor and database on failure too, since the success path closes them
            // only after every column has been read.
            if (c != null) c.close();
            if (db != null) db.close();
            e.printStackTrace();
        }
        cd=new ConnectionDetector(getActivity());
        isInternetAvailable=cd.isConnectingToInternet();
        if(isInternetAvailable) {
            // Without both ids no request is sent, and the list stays empty with no message to the
            // user.
            if (sid.length() > 0 && stu_id.length() > 0) {
                getAssignment();
            }
        } else {
            Toast.makeText(getActivity(),"Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }
    /**
     * Sends one asynchronous request through CustomAsync and fills the list in its callback, so
     * the adapter is set only after the response arrives. A later call rebuilds the lists from
     * scratch.
     */
    public  void getAssignment()
    {
        try {
            // The login goes in the request body.
            JSONObject jb = new JSONObject();
            jb.put("reg_id", drid);
            jb.put("password", dpwd);
            // The school id travels as a query parameter while the credentials go in the JSON
            // body. This path is written out here rather than taken from ApiEndpoints.
            String url = getString(R.string.Link) + "/assignments_listview.php?school_id=" + sid;
            Log.e("url", getString(R.string.Link) + "/assignments_listview.php?school_id=" + sid);
            CustomAsync ca = new CustomAsync(getActivity(), jb, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response", response);
                            JSONObject job = null;
                            try {
                                job = new JSONObject(response);
                                Log.v("job","job"+job);
                                // The status key name comes from the resp string resource. Any
                                // status other than success is shown in a toast with else
                                // appended.
                                String status1 = job.getString(getString(R.string.resp));
                                if (status1.equals("success")) {
                                    JSONArray jsonArray = job.getJSONArray("assignments");
                                    // Clearing all three lists first stops a repeated response
                                    // from adding duplicate dates or rows. names and list_data
                                    // must stay in step, because the index of a date in names is
                                    // used as the index of its Parent in list_data.
                                    showCase_models.clear();
                                    names.clear();
                                    list_data.clear();
                                    // group assignments by date: one parent row per date
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Example: dates A, B, A. The first entry creates Parent A
                                        // with one child and the second creates Parent B. The
                                        // third finds A at index 0 in names and appends its child
                                        // to list_data item 0, so A ends with two children. Groups
                                        // keep the order in which their dates first appear in the
                                        // response.
                                        if (!names.contains(jsonObject.getString("date"))) {
                                            ArrayList<Child> children = new ArrayList<>();
                                            Parent parent = new Parent();
                                            parent.setDate(jsonObject.getString("date"));
                                            names.add(parent.getDate());
                                            Child child = new Child();
                                            child.setSubject_name(jsonObject.getString("subject_name"));
                                            child.setSyllabus(jsonObject.getString("assignment_title"));
                                            // Type 2 marks assignment rows; the homework fragment
                                            // builds rows of type 1 for the same adapter.
                                            child.setType("2");
                                            // The file link is imageUri from the top level of the
                                            // response plus only the first comma-separated name in
                                            // assignment. For a value of a.pdf,b.jpg the link ends
                                            // in a.pdf, while the file type receives the whole
                                            // unsplit string.
                                            child.setFile_uri(job.getString("imageUri")+jsonObject.getString("assignment").split(",")[0]);
                                            child.setFile_type(jsonObject.getString("assignment"));
                                            children.add(child);
                                            parent.setChild_data(children);
                                            list_data.add(parent);
                                        } else {
                                            Child child = new Child();
                                            child.setSubject_name(jsonObject.getString("subject_name"));
                                            child.setSyllabus(jsonObject.getString("assignment_title"));
                                            child.setType("2");
                                            child.setFile_uri(job.getString("imageUri")+jsonObject.getString("assignment").split(",")[0]);
                                            child.setFile_type(jsonObject.getString("assignment"));
                                            list_data.get(names.indexOf(jsonObject.getString("date"))).getChild_data().add(child);
                                        }
                                    }
                                    MyExpandableListAdapter myExpandableListAdapter = new MyExpandableListAdapter(getActivity(), list_data);
                                    assignment_list.setAdapter(myExpandableListAdapter);
                                } else {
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
