/*
 * Fragment that builds the compose screen. It inflates the notfcompose layout, reads the school
 * and student ids from the first row of the local SchoolParent database, and sets up a recipient
 * spinner, an autocomplete and a submit button. Spinner and autocomplete picks add display names
 * to spin_select, shown joined in the To field, and codes to to_list, "1-1" for the admin or "2-"
 * plus a teacher id. Choosing Teachers shows the autocomplete and clears the teacher map and list.
 * Submit only checks the fields and connectivity and shows toasts.
 */
package com.pridevio.shete;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ComposeNotf_old extends Fragment {

    AutoCompleteTextView autoselcomp;
    Spinner spncomp;
    EditText etcompmes;
    EditText tvforsub;
    TextView tvforto;
    Button subcompose;

    ArrayList<String> spin_select = new ArrayList<String>();
    ArrayList<String> to_list = new ArrayList<String>();
    ArrayList<String> teachers_list = new ArrayList<String>();

    ConnectionDetector cd;
    /**
     * Set to "2" when Teachers is chosen. The autocomplete handler checks it before adding a
     * teacher code.
     */
    String cont_type;
    Boolean isInternetAvailable = false;

    /**
     * Index 0 is a placeholder. Indexes 1 and 2 match the switch cases below.
     */
    private String[] cdata = { "Select Recipient", "Admin", "Teachers" };
	/**
	 * Maps a teacher's display name to the id used in "2-" codes.
	 */
	HashMap<String, String> teachers = new HashMap<String, String>();

    private static String DB_PATH = "";
	private static String DB_NAME = "SchoolParent";
	SQLiteDatabase db;
	String dbpath;

    String stu_id,sid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notfcompose, container,
                false);

        spncomp = (Spinner)rootView.findViewById(R.id.spinnercomp);
        autoselcomp = (AutoCompleteTextView)rootView.findViewById(R.id.autoselcomp);
        etcompmes = (EditText) rootView.findViewById(R.id.etcompmes);
        tvforto = (TextView) rootView.findViewById(R.id.tvtocompforto);
        tvforsub = (EditText) rootView.findViewById(R.id.tvtocompforsub);
        subcompose = (Button) rootView.findViewById(R.id.submitcomp);



        cd = new ConnectionDetector(getActivity());
		// Sampled once when the view is created. The spinner and submit handlers reuse it.
		isInternetAvailable = cd.isConnectingToInternet();
		
		

        
        ArrayAdapter<String> spin = new ArrayAdapter<String>(getActivity(),
                R.layout.act, R.id.ac_textView1, cdata);
        spncomp.setAdapter(spin);
        
        
        // Declared outside the try so the catch can close it after a failed query or read.
        Cursor c = null;
        try {
			// From API 17, the path uses applicationInfo.dataDir. Earlier releases use the files
			// directory's parent. Both end in "/databases/" under the app's data directory.
			if (Build.VERSION.SDK_INT >= 17) {
				DB_PATH = getActivity().getApplicationInfo().dataDir
						+ "/databases/";
			} else {
				DB_PATH = getActivity().getFilesDir().getParentFile().getPath()
						+ "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			c = db
					.rawQuery(
							"select school_id,student_id from SchoolParent",
							null);
			// Only the first row is read. With no rows, getString throws and sid and stu_id stay
			// null.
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
				// Skips the placeholder, including the call Spinner makes for position 0 on first
				// layout.
				if (sitem.equals("Select Recipient") || position == 0) {
					// do nothing..select Recipient
				} else {
					Toast.makeText(getActivity(),
							sitem + " " + String.valueOf(position),
							Toast.LENGTH_LONG).show();
					switch (position) {
					case 1: {						
						autoselcomp.setVisibility(View.GONE);
						spin_select.add(sitem);
						to_list.add("1-1");
						// "[Admin, Mr X]" becomes "Admin, Mr X" by cutting between the outer
						// brackets.
						String i = spin_select.toString();
						int indexOfOpenBracket = i.indexOf("[");
						int indexOfLastBracket = i.lastIndexOf("]");
						tvforto.setText(i.substring(indexOfOpenBracket + 1,
								indexOfLastBracket));
						break;
					}
					case 2: {
						autoselcomp.setVisibility(View.VISIBLE);
						cont_type = String.valueOf(position);
						// Clears the teacher data on each Teachers choice. Recipients already in
						// spin_select and to_list are kept.
						teachers.clear();
						teachers_list.clear();
						if (!isInternetAvailable) {
							Toast.makeText(getActivity(),
									"Please Check your internet connection",
									Toast.LENGTH_LONG).show();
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
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                String val = (String) parent.getItemAtPosition(position);
                spin_select.add(val);
                String i = spin_select.toString();
                int indexOfOpenBracket = i.indexOf("[");
                int indexOfLastBracket = i.lastIndexOf("]");
                tvforto.setText(i.substring(indexOfOpenBracket + 1,
                        indexOfLastBracket));

                // Only a pick made after choosing Teachers adds a "2-" code; the name is still
                // shown either way.
                if (cont_type.equals("2")) {
                    String v = teachers.get(val);
                    to_list.add("2-" + v);
                }

            }
        });

        subcompose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields must be non-empty, counting untrimmed length. The To field is
				// non-empty once any recipient is picked.
				if (tvforsub.length()!=0 && etcompmes.length()!=0 && tvforto.length()!=0) {
					if (!isInternetAvailable) {
						Toast.makeText(getActivity(),
								"Please Check your internet connection",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"Fields Should not be empty",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		return rootView;
	}

}
