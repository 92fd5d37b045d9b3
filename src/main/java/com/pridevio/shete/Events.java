/*
 * Builds the event list screen. onCreateView reads the school and class ids from the first row of
 * the on-device SchoolParent SQLite file, checks connectivity, and hooks row taps to a detail
 * activity keyed by ar_eventid. Row content comes from parallel lists of titles, start and end
 * dates and times, and descriptions, which CustomAdapter renders by position. RetrieveImage
 * downloads event images and appends each decoded bitmap to the static temp list. CustomAdapter
 * reads that same static list by row index, so every instance of the fragment shares the image
 * state.
 */
package com.pridevio.shete;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fragment that lists events. It reads the school and class ids from the local SchoolParent
 * database. Tapping a row opens Full_desc_holidays with that row's event id.
 */
public class Events extends Fragment {
    /**
     * Rebuilt on every onCreateView from the app's data directory; because it is static, every
     * instance of the fragment shares and overwrites it.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
	SQLiteDatabase db;
	String stu_ids;
	ConnectionDetector cd;
	Boolean isInternetAvailable = false;
	ListView lv;
	TextView title, startdate, enddate, desc;
	ImageView iv1;
	/**
	 * Shared by RetrieveImage and CustomAdapter: downloads append here in the order they finish,
	 * and getView reads by row position.
	 */
	static ArrayList<Bitmap> temp = new ArrayList<Bitmap>();
	static Drawable draw;

	ArrayList<String> ar_tit= new ArrayList<String>();
	ArrayList<String> ar_start = new ArrayList<String>();
	static ArrayList<String> ar_starttime = new ArrayList<String>();
	ArrayList<String> ar_end = new ArrayList<String>();
	static ArrayList<String> ar_endtime = new ArrayList<String>();
	ArrayList<String> ar_desc=new ArrayList<String>();
	/**
	 * onCreateView never sets sid and clsid, because it reads into local variables of the same
	 * names; dsid and dclsid carry the values instead.
	 */
	String dbpath, event,sid,clsid;
	ArrayList<String> ar_eventid = new ArrayList<String>();
	String dsid="";
	String dclsid="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.evholist, container, false);
		Cursor c = null;
		try
		{
			// Both branches resolve to the databases folder under the app's data directory: API 17
			// and up use ApplicationInfo.dataDir, older releases use the parent of getFilesDir().
			if (Build.VERSION.SDK_INT >= 17)
			{
				DB_PATH = getActivity().getApplicationInfo().dataDir
						+ "/databases/";
			}
			else
			{
				DB_PATH = getActivity().getFilesDir().getParentFile()
						.getPath()
						+ "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			// openOrCreateDatabase creates an empty file if none exists; the query then fails on
			// the missing table, and the catch leaves dsid and dclsid empty.
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			c = db.rawQuery("select school_name,school_id,class_id from SchoolParent", null);
			// Only the first row is read. On an empty table moveToFirst returns false and
			// getString throws, and the catch below absorbs that.
			c.moveToFirst();
			String school_name = c.getString(c.getColumnIndex("school_name"));
			String sid = c.getString(c.getColumnIndex("school_id"));
			dsid=sid;
			String clsid = c.getString(c.getColumnIndex("class_id"));
			dclsid=clsid;
			
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			if (c != null) c.close();
			if (db != null) db.close();
			e.printStackTrace();
		}
		
		lv=(ListView)rootView.findViewById(R.id.evhlist);
		cd = new ConnectionDetector(getActivity());
		isInternetAvailable = cd.isConnectingToInternet();
		if (isInternetAvailable) {
			if (dsid.length()>0 && dclsid.length()>0) {
			}
		} else {
			Toast.makeText(getActivity(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i = new Intent(getActivity(),Full_desc_holidays.class);
				// The tapped position indexes ar_eventid, so that list must hold one id per row,
				// in the same order as the adapter's title list.
				i.putExtra("event_id", ar_eventid.get(position));
				startActivity(i);
				
			}
		});
		return rootView;
	}
	
	/**
	 * Downloads one image from the URL in args[0] and shows it in invoice, which must be assigned
	 * before execute() is called.
	 */
	private class RetrieveImage extends AsyncTask<String, String, Bitmap> {

		ImageView invoice;
		Bitmap bitmap;
		
		@Override

		protected void onPreExecute() {
		}
		     String ierror="noerror";
		 	@Override
			protected Bitmap doInBackground(String... args) {
				try {
				bitmap = BitmapFactory
							.decodeStream((InputStream) new URL(
									args[0]).getContent());
				}
				catch (FileNotFoundException e)
				{
					ierror="File Not Found";
				}
				catch(Exception e)
				{
					// Keeps the text before the first colon. For example,
					// "java.net.UnknownHostException: host" gives "java.net.UnknownHostException";
					// a message without a colon is kept whole.
					if(e.toString().contains(":"))
					{
						String s[]=e.toString().split(":");
						ierror=s[0];
					}
					else
					{
						ierror=e.toString();
					}
				}
				
		 		
		 		return bitmap;
			}
		     @Override
		     protected void onPostExecute(Bitmap image) {
				// An image is shown and stored only when no exception occurred and decoding
				// returned a bitmap.
				if(ierror.equals("noerror"))
				{
					if(image != null)
					{
					    temp.add(bitmap);
					    invoice.setImageBitmap(image);
					}
				}
		     }		  
	}

	
	/**
	 * Renders one row per entry in result2. The other lists are read at the same position, so each
	 * must be at least as long as result2 or getView throws IndexOutOfBoundsException.
	 */
	public static class CustomAdapter extends BaseAdapter
	{
		/**
		 * Static, so the inflater from the most recently constructed adapter's context serves
		 * every adapter instance.
		 */
		private static LayoutInflater inflater = null;
		Context context;
		ArrayList<Bitmap> result1;
		ArrayList<String> result2;
		ArrayList<String>  result3;
		ArrayList<String>  result4;
		ArrayList<String>  result5;
		ArrayList<String> result6;
		ArrayList<String>  result7;
		int [] imageId;

		public class Holder{
			TextView tv1, tv2,tv4,tv6,tv3,tv5;
			ImageView img;

		}

		public CustomAdapter(Context con, ArrayList<Bitmap> temp,
				ArrayList<String> ar_tit,ArrayList<String> ar_start,ArrayList<String> ar_starttime, ArrayList<String> ar_end,ArrayList<String> ar_endtime,ArrayList<String> ar_desc) {
			context = con;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result1 = temp;
			result2=ar_tit;
			result3=ar_start;
			result4=ar_starttime;
			result5=ar_end;
			result6=ar_endtime;
			result7=ar_desc;
		}

		@Override
		public int getCount() {
			return result2.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder=new Holder();
			View rowView;
			// A fresh row is inflated on every call and convertView is ignored, so the Holder
			// lives only for this call.
			rowView = inflater.inflate(R.layout.events, null);
			holder.tv1=(TextView) rowView.findViewById(R.id.title);
			holder.tv2=(TextView) rowView.findViewById(R.id.startdate);
			holder.tv3=(TextView) rowView.findViewById(R.id.starttime);
			holder.img=(ImageView) rowView.findViewById(R.id.iv1);
			holder.tv4=(TextView) rowView.findViewById(R.id.enddate);
			holder.tv5=(TextView) rowView.findViewById(R.id.endtime);
			holder.tv6=(TextView) rowView.findViewById(R.id.desc);


	try {
		// Reads the outer static temp, not result1. A missing bitmap at this index throws, and the
		// empty catch leaves the row without a background.
		draw = new BitmapDrawable(context.getResources(),temp.get(position));
		holder.img.setBackgroundDrawable(draw);
	}
	catch (Exception e) {
	 }
				holder.tv1.setText(result2.get(position));
				holder.tv2.setText("start date:"+result3.get(position));
				holder.tv3.setText("start time:"+result4.get(position));
				holder.tv4.setText("end date:"+result5.get(position));
				holder.tv5.setText("end time:"+result6.get(position));
				holder.tv6.setText(result7.get(position));


			return rowView;
		}
	}
}
