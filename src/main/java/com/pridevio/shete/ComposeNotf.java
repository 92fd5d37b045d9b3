/*
 * Lets a parent write a message to the admin or chosen teachers and post it to the server.
 * onCreate reads the school and student ids from the first row of the local SchoolParent database.
 * The recipient spinner then fills two parallel lists: spin_select holds display names shown in
 * the To field, and to_list holds codes, "1-1" for the admin or "2-<teacher id>" for a teacher.
 * Choosing Teachers calls getIndividualData, which fills the name-to-id map and the autocomplete;
 * picking a suggested name adds to both lists. Submit checks the fields and connectivity, then
 * getComposeData joins to_list into the sendto value and posts it.
 */
package com.pridevio.shete;

import android.annotation.SuppressLint;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposeNotf extends AppCompatActivity {


    AutoCompleteTextView autoselcomp;
    Spinner spncomp;
    EditText etcompmes;
    EditText tvforsub;
    TextView tvforto;
    Button subcompose;


    /**
     * Display names of the chosen recipients, in selection order. It is shown joined in tvforto.
     */
    ArrayList<String> spin_select = new ArrayList<>();
    /**
     * Recipient codes sent as sendto. Entries are added alongside spin_select when a recipient is
     * picked.
     */
    ArrayList<String> to_list = new ArrayList<>();
    ArrayList<String> teachers_list = new ArrayList<>();


    ConnectionDetector cd;
    /**
     * Set to "2" when Teachers is chosen. The autocomplete handler checks it before adding a
     * teacher code.
     */
    String cont_type;
    /**
     * Sampled once in onCreate. The Teachers fetch and submit both reuse this value, so a
     * connection change while the screen is open is not seen.
     */
    Boolean isInternetAvailable = false;
    /**
     * Index 0 is a placeholder. Indexes 1 and 2 match the switch cases in the spinner listener.
     */
    private String[] cdata = {"Select Recipient", "Admin", "Teachers"};
    /**
     * Maps "first last" display names to teacher_id. Two teachers with the same full name share
     * one key, so the later id replaces the earlier one.
     */
    HashMap<String, String> teachers = new HashMap<>();

    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    String dbpath;

    String stu_id, sid;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notfcompose);

        ActionBar ab = getSupportActionBar();

        Drawable d = new ColorDrawable(ContextCompat.getColor(ComposeNotf.this, R.color.ab_bg));

        ab.setBackgroundDrawable(d);
        ab.setTitle("COMPOSE");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);


        spncomp = (Spinner) findViewById(R.id.spinnercomp);
        autoselcomp = (AutoCompleteTextView) findViewById(R.id.autoselcomp);
        etcompmes = (EditText) findViewById(R.id.etcompmes);
        tvforto = (TextView) findViewById(R.id.tvtocompforto);
        tvforsub = (EditText) findViewById(R.id.tvtocompforsub);


        subcompose = (Button) findViewById(R.id.submitcomp);
        cd = new ConnectionDetector(ComposeNotf.this);
        isInternetAvailable = cd.isConnectingToInternet();

        ArrayAdapter<String> spin = new ArrayAdapter<String>(this, R.layout.act, R.id.ac_textView1, cdata);
        spncomp.setAdapter(spin);

        // Declared outside the try so the catch can close the cursor if the query or a read fails.
        Cursor c = null;
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            // Only the first row is read. An empty table or missing database throws into the
            // catch, leaving sid and stu_id null.
            c = db.rawQuery("select school_id,student_id from SchoolParent", null);
            c.moveToFirst();
            sid = c.getString((c.getColumnIndex("school_id")));
            stu_id = c.getString((c.getColumnIndex("student_id")));
            c.close();
            db.close();
        } catch (Exception e) {
            if (c != null) c.close();
            if (db != null) db.close();
            e.printStackTrace();
        }


        spncomp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String sitem = (String) spncomp.getSelectedItem();
                // Spinner reports its initial position 0 when first laid out. This guard ignores
                // that call and any explicit choice of the placeholder.
                if (sitem.equals("Select Recipient") || position == 0) {
                    // do nothing..select Recipient
                } else {
                    Toast.makeText(ComposeNotf.this, sitem + " " + String.valueOf(position), Toast.LENGTH_LONG).show();
                    switch (position) {
                        case 1: {
                            // Admin can be added only once. A repeat pick just shows a toast.
                            if (!spin_select.contains(sitem)) {
                                autoselcomp.setVisibility(View.GONE);
                                spin_select.add(sitem);
                                to_list.add("1-1");
                                // List.toString gives "[Admin, Mr X]". Cutting between the outer
                                // brackets leaves "Admin, Mr X" for the To field.
                                String i = spin_select.toString();
                                int indexOfOpenBracket = i.indexOf("[");
                                int indexOfLastBracket = i.lastIndexOf("]");
                                tvforto.setText(i.substring(indexOfOpenBracket + 1, indexOfLastBracket));

                            } else {
                                Toast.makeText(ComposeNotf.this, "Recipient is already selected", Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        case 2: {
                            autoselcomp.setVisibility(View.VISIBLE);
                            cont_type = String.valueOf(position);
                            // Clearing before the refetch stops a repeat choice of Teachers from
                            // appending the same names again. Recipients already picked stay in
                            // spin_select and to_list.
                            teachers.clear();
                            teachers_list.clear();
                            if (isInternetAvailable) {
                                getIndividualData();
                            } else {
                                Toast.makeText(ComposeNotf.this, "Please Check your internet connection", Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        autoselcomp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // val is the display name picked from the suggestions. It is also the key into the
                // teachers map.
                String val = (String) parent.getItemAtPosition(position);
                if (!spin_select.contains(val)) {
                    spin_select.add(val);
                    String i = spin_select.toString();
                    int indexOfOpenBracket = i.indexOf("[");
                    int indexOfLastBracket = i.lastIndexOf("]");
                    tvforto.setText(i.substring(indexOfOpenBracket + 1, indexOfLastBracket));

                    // The teacher code is added only when Teachers was the last spinner choice,
                    // which also made the autocomplete visible.
                    if (cont_type.equals("2")) {
                        String v = teachers.get(val);
                        to_list.add("2-" + v);
                    }
                } else {
                    Toast.makeText(ComposeNotf.this, "Recipient is already selected", Toast.LENGTH_LONG).show();
                }
            }
        });

        subcompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty To field means at least one recipient was picked. The lengths
                // counted here are before trimming.
                if (tvforsub.length() != 0 && etcompmes.length() != 0 && tvforto.length() != 0) {
                    if (isInternetAvailable) {
                        getComposeData();
                    } else {
                        Toast.makeText(ComposeNotf.this, "Please Check your internet connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ComposeNotf.this, "Fields Should not be empty", Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Posts the school id to the teachers endpoint through CustomAsync and handles the reply in
     * the callback. On success with a non-zero count, each teacher's name and id go into teachers
     * and teachers_list. The list then becomes the autocomplete's suggestions.
     */
    public void getIndividualData() {
        try {
            JSONObject jb = new JSONObject();

            jb.put("school_id", sid);
            String url = getString(R.string.Link) + ApiEndpoints.get_teachers_info;

            Log.e("url", url);
            Log.e("sending", jb.toString());
            CustomAsync ca = new CustomAsync(this, jb, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response", response);
                            try {
                                JSONObject job = new JSONObject(response);
                                // The key of the status field comes from the resp string resource.
                                // Any status other than "success" is shown as a toast.
                                String status = job.getString(getString(R.string.resp));

                                if (status.equals("success")) {
                                    String count = job.getString("count");

                                    // count is compared as a string, so only the exact text "0"
                                    // counts as empty.
                                    if (count.equals("0")) {
                                        Toast.makeText(ComposeNotf.this, "no data found", Toast.LENGTH_LONG).show();
                                    } else {
                                        JSONArray jarry = job.getJSONArray("teachers");

                                        for (int s = 0; s < jarry.length(); s++) {
                                            JSONObject jobj1 = jarry.getJSONObject(s);
                                            String fname = jobj1.getString("first_name");
                                            String lname = jobj1.getString("last_name");
                                            String sname = fname + " " + lname;
                                            String cid = jobj1.getString("teacher_id");
                                            teachers.put(sname, cid);
                                            // teachers_list was cleared before this call, so index
                                            // s equals the current size and each name is appended.
                                            // For three teachers, the indexes run 0, 1, 2.
                                            teachers_list.add(s, sname);
                                        }
                                        ArrayAdapter<String> arr1 = new ArrayAdapter<String>(ComposeNotf.this, R.layout.act, R.id.ac_textView1, teachers_list);
                                        autoselcomp.setAdapter(arr1);
                                        // Clears earlier typing, and threshold 1 shows suggestions
                                        // after the first typed character.
                                        autoselcomp.setText("");
                                        autoselcomp.setThreshold(1);
                                    }
                                } else {
                                    Toast.makeText(ComposeNotf.this, "" + status, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException je) {
                                Toast.makeText(ComposeNotf.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(ComposeNotf.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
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

    /**
     * Joins the recipient codes and posts them with the ids, subject and body to the compose
     * endpoint. On a success status, it shows the status and opens GridActivity; otherwise it
     * shows the status text.
     */
    public void getComposeData() {
        try {
            // For codes "1-1" and "2-17", toString gives "[1-1, 2-17]". Removing ", " gives
            // "[1-1,2-17]", and the substring below sends "1-1,2-17".
            String i1 = to_list.toString().replaceAll(", ", ",");
            int indexOfOpenBracket1 = i1.indexOf("[");
            int indexOfLastBracket1 = i1.lastIndexOf("]");

            JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("sender_id", stu_id);
            jb.put("sendto", i1.substring(indexOfOpenBracket1 + 1, indexOfLastBracket1));
            // Subject and body are trimmed here. The submit check counted untrimmed length, so a
            // subject of only spaces is sent as "".
            jb.put("subject", tvforsub.getText().toString().trim());
            jb.put("message_body", etcompmes.getText().toString().trim());

            String url = getString(R.string.Link) + ApiEndpoints.compose_notif;

            Log.e("url", url);
            Log.e("sending", jb.toString());
            CustomAsync ca = new CustomAsync(this, jb, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response", response);
                            try {
                                JSONObject job = new JSONObject(response);
                                String status = job.getString(getString(R.string.resp));
                                try {
                                    if (status.equals("success")) {
                                        Toast.makeText(ComposeNotf.this, status, Toast.LENGTH_LONG).show();
                                        // GridActivity is started without finishing this activity,
                                        // so this activity stays on the back stack.
                                        Intent intMain = new Intent(ComposeNotf.this, GridActivity.class);
                                        startActivity(intMain);
                                    } else {
                                        Toast.makeText(ComposeNotf.this, status, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(ComposeNotf.this, e.toString(), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException je) {
                                Toast.makeText(ComposeNotf.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(ComposeNotf.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key. The call then falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
