/*
 * Fragment that lists inbox notifications for the student recorded in the local SchoolParent
 * database. onCreateView reads school_id and student_id from the first database row. When the
 * device is online and both ids are non-empty, it calls getInboxNotif. That method passes both ids
 * as JSON to the inbox_notif endpoint through CustomAsync, and its callback fills six parallel
 * lists from the notifications array and sets a CustomAdapter over them. Tapping a row reads the
 * texts back from that row's own views and opens Parent_NotificationView with them.
 */
package com.pridevio.shete;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxNotf extends Fragment {
	
	ListView inboxlst;
	public static String[] parentsList =  { "Kiran's Parents", "Meera Mam", "Vikram Sir", "Meera's Parents","Kiran's Parents" };
	public static String[] datelist = { "Mar 28", "Mar 25", "Mar 23", "Mar 20","Mar 18" };
	/**
	 * arrname, arrtme, arrbody, arrSub, arrNtf and arrStatus are parallel lists: index i of each
	 * belongs to the same notification, and CustomAdapter reads them by reference.
	 */
	ArrayList<String> arrname=new ArrayList<String>();
	ArrayList<String> arrtme=new ArrayList<String>();
	ArrayList<String> arrbody=new ArrayList<String>();
	ArrayList<String> arrSub=new ArrayList<String>();
	ArrayList<String> arrNtf=new ArrayList<String>();
	ArrayList<String> arrStatus=new ArrayList<String>();
	Context context;
	private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    ConnectionDetector cd;
	Boolean isInternetAvailable=false;
	/**
	 * sid and stu_id start empty, so the length checks in onCreateView skip the request when the
	 * database read does not set them.
	 */
	String dbpath="",sid="",clsid="",stu_id="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.notficationlist1, container, false);
		inboxlst=(ListView) rootView.findViewById(R.id.lvnotf1);
		context=getActivity();

		// Emptied so a recreated view does not carry the previous load's names, times, bodies and
		// subjects into the next reply.
		arrname.clear();
		arrtme.clear();
		arrbody.clear();
		arrSub.clear();

		Cursor c = null;
		try
		{
			// API 17 and later take the data directory from ApplicationInfo; older versions go up
			// one level from the files directory.
			if (Build.VERSION.SDK_INT >= 17) 
			{
			      DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
			 } 
			else 
			{
			      DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
			}
			dbpath=DB_PATH + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
	         c = db.rawQuery("select school_name,school_id,student_id from SchoolParent", null);
	         // Only the first row counts. An empty table makes getString throw, the catch closes
	         // both handles, and sid and stu_id stay empty, so no request is sent.
	         c.moveToFirst();
	         String sname=c.getString(c.getColumnIndex("school_name"));
	         sid=c.getString(c.getColumnIndex("school_id"));
	         stu_id=c.getString(c.getColumnIndex("student_id"));
	         Log.e("Details",stu_id);
	         c.close();
	         db.close();
		}
		catch(Exception e1)
		{
			if (c != null) c.close();
			if (db != null) db.close();
			e1.printStackTrace();
		}
		cd=new ConnectionDetector(getActivity());
		isInternetAvailable=cd.isConnectingToInternet();
		if(isInternetAvailable)
		{
			// Both ids go into the request body, so the call is skipped unless each one is
			// non-empty.
			if(sid.length()>0 && stu_id.length()>0)
			{
				getInboxNotif();
			}
		}
		else
		{
			Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();	
		}
		inboxlst.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		     @Override
		     public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) 
		     {
		    	 TextView from=(TextView) arg1.findViewById(R.id.tvnotlist1);
		    	 TextView rtime=(TextView) arg1.findViewById(R.id.tvnotlist2);
		    	 TextView subject=(TextView) arg1.findViewById(R.id.tvnotlist3);
		    	 TextView des=(TextView) arg1.findViewById(R.id.tvnotlist4);
		    	 TextView ntff=(TextView) arg1.findViewById(R.id.tvnotlist5);
		          // Reads the tapped row's own TextViews rather than the lists, and opens the
		          // viewer if any of the four main texts is non-empty.
		          if(from.length()>0 || rtime.length()>0 || subject.length()>0 || des.length()>0)
		          {
		           Intent vi = new Intent(getActivity(),Parent_NotificationView.class);
		           vi.putExtra("fromAct", "inbox");
		           vi.putExtra("from",from.getText().toString().trim());
		           vi.putExtra("time", rtime.getText().toString().trim());
		           vi.putExtra("subject", subject.getText().toString().trim());
		           vi.putExtra("body", des.getText().toString().trim());
		           // ntf carries the notification id that the adapter put in tvnotlist5.
		           vi.putExtra("ntf", ntff.getText().toString().trim());		          
		           startActivity(vi);
		          }
		     }
		});
		return rootView;
	}
	
	
	public static class CustomAdapter extends BaseAdapter
	{
	    Context context;
	    ArrayList<String> result1;
	    ArrayList<String> result2;
	    int imageId[];
	    ArrayList<String> result4;
		private static LayoutInflater inflater=null;
		ArrayList<String> result3;
		ArrayList<String> result5,result6;
	 
	    public CustomAdapter(Context con, ArrayList<String> parentsList, ArrayList<String> datelist,
				ArrayList<String> sublist,ArrayList<String> subject,ArrayList<String> ntfid,ArrayList<String> status) 
	    {
	    	result1=parentsList;
	    	result2=datelist;
	    	// The parameter names do not match what getInboxNotif passes. The third list holds
	    	// bodies and goes to result4, shown in tv4. The fourth holds subjects and goes to
	    	// result3, shown in tv3. This matches the click handler, which reads tvnotlist3 as the
	    	// subject and tvnotlist4 as the body.
	    	result4=sublist;
	    	result3=subject;
	    	result5=ntfid;
	    	result6=status;
	    	Log.e("AppTesting",parentsList.toString());
	    	context=con;
	    	inflater = ( LayoutInflater )context.
	            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    @Override
	    public int getCount() 
	    {
	        // The row count follows result1, the sender names, so the other five lists need at
	        // least as many entries.
	        return result1.size();
	    }
	 
	    @Override
	    public Object getItem(int position) 
	    {
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        Holder holder=new Holder();
	        // A new row is inflated on every call, and convertView is not reused.
	        View rowView=inflater.inflate(R.layout.notifacationlist_item, null);
	        holder.tv1=(TextView) rowView.findViewById(R.id.tvnotlist1);
	        holder.tv2=(TextView) rowView.findViewById(R.id.tvnotlist2);
	        holder.tv3=(TextView) rowView.findViewById(R.id.tvnotlist3);
	        holder.tv4=(TextView) rowView.findViewById(R.id.tvnotlist4);
	        holder.tv5=(TextView) rowView.findViewById(R.id.tvnotlist5);
	        // A status of 1 draws the four main texts bold and any other number draws them normal;
	        // tv5 keeps its style either way. A status that is not an integer makes parseInt throw
	        // here.
	        int reading=Integer.parseInt(result6.get(position));
	        if(reading==1)
	        {
	        	holder.tv1.setTypeface(holder.tv1.getTypeface(), Typeface.BOLD);
		        holder.tv2.setTypeface(holder.tv2.getTypeface(), Typeface.BOLD);
		        holder.tv3.setTypeface(holder.tv3.getTypeface(), Typeface.BOLD);
		        holder.tv4.setTypeface(holder.tv4.getTypeface(), Typeface.BOLD);
	        }
	        else
	        {
	        	holder.tv1.setTypeface(holder.tv1.getTypeface(), Typeface.NORMAL);
		        holder.tv2.setTypeface(holder.tv2.getTypeface(), Typeface.NORMAL);
		        holder.tv3.setTypeface(holder.tv3.getTypeface(), Typeface.NORMAL);
		        holder.tv4.setTypeface(holder.tv4.getTypeface(), Typeface.NORMAL);
	        }
	        holder.tv1.setText(result1.get(position));
	        holder.tv2.setText(result2.get(position));
	        holder.tv3.setText(result3.get(position));
	        holder.tv4.setText(result4.get(position));
	        holder.tv5.setText(result5.get(position));
	        
	        return rowView;
	    }
	    public class Holder
	    {
	    	TextView tv1,tv2,tv3,tv4,tv5;
	        
	    }
	}
	
	public void getInboxNotif()
	{
		try
		{
			JSONObject jb = new JSONObject();
			jb.put("school_id", sid);
			jb.put("student_id", stu_id);
			// The base URL comes from the Link string resource and the path from
			// ApiEndpoints.inbox_notif.
			final String url=getString(R.string.Link)+ ApiEndpoints.inbox_notif;
			Log.e("url",url);
			Log.e("sending",jb.toString());

			// CustomAsync receives the body and URL, and asyncResponse gets the raw reply text and
			// does all the parsing.
			CustomAsync ca=new CustomAsync(getActivity(), jb, url, new OnAsyncCompleteRequest()
			{
				@Override
				public void asyncResponse(String response)
				{
					try {
						if(response!=null && !TextUtils.isEmpty(response)) {
							Log.e("response", response);
							try {
								try {
									JSONObject job = new JSONObject(response);
									// The name of the status field comes from the resp string
									// resource, and only the exact value success is processed.
									String status = job.getString(getString(R.string.resp));
									if (status.equals("success")) {

										// count is compared as a string. For 0 only the No Mails
										// toast appears, and the adapter below is still set over
										// the existing lists.
										if (job.getString("count").equals("0")) {
											Toast.makeText(getActivity(), "No Mails", Toast.LENGTH_LONG).show();
										} else {
											JSONArray jarry = job.getJSONArray("notifications");
											for (int s = 0; s < jarry.length(); s++) {
												JSONObject jobj1 = jarry.getJSONObject(s);
												String s_name = jobj1.getString("first_name");
												String tme = jobj1.getString("time");
												String sub = jobj1.getString("subject");
												String msg = jobj1.getString("message_body");
												// user_type arrives as a string. A non-numeric value
												// throws NumberFormatException, which the catch at
												// the end of this block turns into the Unable to
												// contact server toast.
												int user_type = Integer.parseInt(jobj1.getString("user_type"));
												String ntfid = jobj1.getString("id");
												String status1 = jobj1.getString("status");

												// Type 2 is labelled as a teacher: first_name X with
												// user_type 2 is listed as X (Teacher).
												if (user_type == 2) {
													// add(s, ...) inserts at position s; while the lists
													// start empty, this is the same as appending in
													// reply order.
													arrname.add(s, s_name + " " + "(Teacher)");
												} else {
													arrname.add(s, s_name);
												}
												arrtme.add(s, tme);
												arrbody.add(s, msg);
												arrSub.add(s, sub);
												arrStatus.add(s, status1);
												arrNtf.add(s, ntfid);

											}
										}
										// Runs for both the count-0 case and the filled case,
										// binding a new adapter to the shared lists.
										inboxlst.setAdapter(new CustomAdapter(getActivity(), arrname, arrtme, arrbody, arrSub, arrNtf, arrStatus));

									}
								} catch (JSONException je)//Json Exception
								{
									// JSONException from a missing field or a malformed reply ends
									// here; other exceptions go to the next catch, which shows the
									// same toast.
									Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e)//Exception Handling
							{
								Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							// A null, empty or malformed reply shows this message; a non-success
							// reply shows nothing.
							Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
						}
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			ca.execute();
		}
		catch(Exception e)
		{
			// Errors while building the request are only printed, and the user sees nothing.
			e.printStackTrace();
		}
	}
}
