/*
 * Builds a comment screen. It reads the school and student ids from the first row of the local
 * SchoolParent SQLite database, adds an input footer to the list, and sets up a submit button that
 * reads the typed text and warns when it is empty. Pressing back finishes the screen and starts
 * ShowCase_updated. The nested adapter shows two parallel string lists as rows of "name:" followed
 * by text, with the row count taken from the name list.
 */
package com.pridevio.shete;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Comments extends Activity {

	TextView comment, cmtby;
	EditText edit;
	String scid, event, value;
	Button submit;
	ArrayList<String> ar_cmnt = new ArrayList<String>();
	ArrayList<String> fname = new ArrayList<String>();
	ArrayList<String> fname1 = new ArrayList<String>();
	String at_id;
	String clsid;
	ListView lv;
	String sid = "";

	private static String DB_PATH = "";
	private static String DB_NAME = "SchoolParent";
	SQLiteDatabase db;
	String dbpath;
	private String showcase;
	String showcid;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fbcomments_list);
		lv = (ListView) findViewById(R.id.listcmt);
		comment = (TextView) findViewById(R.id.cmnts);

		showcase = getIntent().getStringExtra("showcase");
		showcid = getIntent().getStringExtra("showcase");

		try {
			// From API 17, the path comes from applicationInfo.dataDir. Older releases use the
			// parent of the files directory. Both give the app's data directory plus
			// "/databases/".
			if (Build.VERSION.SDK_INT >= 17) {
				DB_PATH = this.getApplicationContext().getApplicationInfo().dataDir + "/databases/";
			} else {
				DB_PATH = this.getApplicationContext().getFilesDir().getParentFile().getPath() + "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			// openOrCreateDatabase makes an empty file if none exists. The query below then throws
			// for the missing table, and the catch leaves sid as "" and at_id null.
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			Cursor c = db.rawQuery("select school_id,student_id from SchoolParent", null);
			// Only the first row is used. With no rows, moveToFirst returns false and getString
			// throws into the catch.
			c.moveToFirst();
			sid = c.getString((c.getColumnIndex("school_id")));
			at_id = c.getString((c.getColumnIndex("student_id")));
			c.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.comments_footer, null);
		lv.addFooterView(view);
		// This reassigns comment from the activity's cmnts view to the footer's textView2.
		comment = (TextView) view.findViewById(R.id.textView2);
		edit = (EditText) view.findViewById(R.id.editText1);
		submit = (Button) findViewById(R.id.submitbt);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value = edit.getText().toString();
				// Empty input only shows a toast; value is taken from the field either way.
				if (edit.length() == 0) {
					Toast.makeText(getApplicationContext(), "please enter some text", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Back both finishes this screen and launches ShowCase_updated.
		Intent i = new Intent(Comments.this, ShowCase_updated.class);
		startActivity(i);
	}

	/**
	 * Binds parallel lists, where result3 holds names and result2 holds texts. Both must be at
	 * least as long as result3, or getView throws IndexOutOfBoundsException.
	 */
	public class CustomAdapter extends BaseAdapter {

		Context context;
		int[] imageId;
		ArrayList<String> result2;
		ArrayList<String> result3;
		private LayoutInflater inflater = null;

		public CustomAdapter(Context con, ArrayList<String> ar_tit, ArrayList<String> fname) {

			context = con;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result2 = ar_tit;
			result3 = fname;

		}

		@Override
		public int getCount() {
			return result3.size();
		}

		/**
		 * Returns the boxed position, not the list entry.
		 */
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
			// convertView is ignored, so every call inflates a new row and a new Holder.
			Holder holder = new Holder();
			View rowView;

			rowView = inflater.inflate(R.layout.cmnttext, null);
			holder.tv1 = (TextView) rowView.findViewById(R.id.textView1);
			holder.tv2 = (TextView) rowView.findViewById(R.id.textView2);

			holder.tv1.setText(result3.get(position) + ":");
			holder.tv2.setText(result2.get(position));
			return rowView;

		}

		public class Holder {
			TextView tv1;
			TextView tv2;

		}

	}

}
