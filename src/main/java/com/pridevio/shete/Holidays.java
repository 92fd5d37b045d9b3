/*
 * Fragment that inflates a holiday list screen and reads the school and class ids from the first
 * row of the local SchoolParent database. It shows a toast when there is no internet connection.
 * Tapping a row opens Full_desc_holidays with that position's entry from ar_holidayid, so that
 * list must stay index-aligned with the titles the adapter shows. CustomAdapter renders one row
 * per title from four parallel lists: title, start date, end date and description.
 */
package com.pridevio.shete;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Holidays  extends Fragment{
	
	ConnectionDetector cd;
	Boolean isInternetAvailable=false;
	String dsid="",dclsid="";
	ListView lv;
	String holiday,stu_ids,clsid,sid;
	/**
	 * ar_tit, ar_start, ar_end, ar_desc and ar_holidayid are parallel lists, and index i of each
	 * describes the same holiday.
	 */
	ArrayList<String> ar_tit=new ArrayList<String>();
	ArrayList<String> ar_start=new ArrayList<String>();
	ArrayList<String> ar_end=new ArrayList<String>();
	ArrayList<String> ar_desc=new ArrayList<String>();
	static ArrayList<Bitmap> temp=new ArrayList<Bitmap>();
	ArrayList<String> ar_holidayid=new ArrayList<String>();
	TextView title, startdate, enddate, desc;
	/**
	 * Static, so every Holidays instance shares the directory computed last in onCreateView.
	 */
	private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    String dbpath;
    public static  class CustomAdapter extends BaseAdapter
	{
	    Context context;
	    ArrayList<String> result2;
	    ArrayList<String> result3;
	    ArrayList<String> result4;
	    ArrayList<String> result5;
	    /**
	     * Static and reassigned by each constructor, so all CustomAdapter instances use the
	     * inflater of the one built most recently.
	     */
	    private static LayoutInflater inflater=null;
	    public CustomAdapter(Context con, ArrayList<String> ar_tit, ArrayList<String> ar_start, ArrayList<String> ar_end, ArrayList<String> ar_desc) {
	    		context=con;
	    		inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		result2=ar_tit;
	    		result3 = ar_start;
	    		result4 = ar_end;
	    		result5=ar_desc;
	           }
	    @Override
		public int getCount() {
			// The row count comes from the title list alone, so the other three lists need at
			// least as many items or getView throws IndexOutOfBoundsException.
			return result2.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a holiday, so callers index the lists themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=new Holder();		
			// A new row is inflated on every call and convertView is ignored, so row views are not
			// reused while scrolling.
			View rowView=inflater.inflate(R.layout.holidays, null);
			
			holder.tv1=(TextView) rowView.findViewById(R.id.title);
			holder.tv2=(TextView) rowView.findViewById(R.id.startdate);
			holder.tv3=(TextView) rowView.findViewById(R.id.enddate);
			holder.tv4=(TextView) rowView.findViewById(R.id.desc);
			
			holder.tv1.setText(result2.get(position));
			// Dates are shown as stored with a prefix only; a start value of 12-08 appears as
			// Start date: 12-08.
			holder.tv2.setText("Start date: "+result3.get(position));
			holder.tv3.setText("End date: "+result4.get(position));
			holder.tv4.setText(result5.get(position));
			
			return rowView;
		}

		public class Holder
		{
			TextView tv1,tv2,tv3,tv4;
			
		}
	
	}
	    
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.evholist, container, false);
		
		Cursor c = null;
		try{
			// API 17 and later take the data directory from ApplicationInfo; older versions go up
			// one level from the files directory to reach the same data directory.
			if (Build.VERSION.SDK_INT >= 17) {
	              DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
	           } else {
	              DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
	           }
	           dbpath=DB_PATH + DB_NAME;
	           db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
	           c = db.rawQuery("select school_name,school_id,class_id from SchoolParent", null);
	           // Only the first row is read. With an empty table moveToFirst returns false,
	           // getString throws, the catch closes both handles, and dsid and dclsid keep their
	           // empty defaults.
	           c.moveToFirst();
	           String sname=c.getString(c.getColumnIndex("school_name"));
	           dsid=c.getString(c.getColumnIndex("school_id"));
	           dclsid=c.getString(c.getColumnIndex("class_id"));
	           c.close();
	           db.close();
		}
		catch(Exception e)
		{
			if (c != null) c.close();
			if (db != null) db.close();
			e.printStackTrace();
		}
		
		
		lv=(ListView) rootView.findViewById(R.id.evhlist);
		cd=new ConnectionDetector(getActivity());
		isInternetAvailable=cd.isConnectingToInternet();
		if(isInternetAvailable)
		{
			if(dsid.length()>0 && dclsid.length()<=0)
			{
			}
		}
		else
		{
			Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();	
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			//its keep track of which item has been clicked
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
				Intent i=new Intent(getActivity(),Full_desc_holidays.class);
				// Reads the id at the clicked position, so ar_holidayid needs an entry for every
				// row the list shows.
				i.putExtra("holiday_id", ar_holidayid.get(position));
				startActivity(i);
			}
			
		});
		return rootView;
	}
}
