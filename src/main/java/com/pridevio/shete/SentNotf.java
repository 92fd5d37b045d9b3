/*
 * Shows the messages the signed-in parent has sent, as a list fragment. onCreateView reads the
 * school and student ids from the first row of the local SchoolParent table. When the device is
 * online and both ids are non-empty, it calls getSentNotif, which posts them to the
 * sent-notifications endpoint. The response callback fills four parallel lists (recipient, time,
 * body, subject) and hands them to CustomAdapter. Tapping a row copies that row's four visible
 * texts into Parent_NotificationView.
 */
package com.pridevio.shete;

import android.content.Context;
import android.content.Intent;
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

public class SentNotf extends Fragment {
	public static String[] parentsList = { "Ravi's Parents", "Meena Mam",
			"Anil Sir", "Meena's Parents", "Ravi's Parents",

	};

	public static String[] datelist = { "Mar 28", "Mar 25", "Mar 23", "Mar 20",
			"Mar 18",
	};

	Context context;
	private static String DB_PATH = "";
	private static String DB_NAME = "SchoolParent";
	ConnectionDetector cd;
	SQLiteDatabase db;

	ListView senList;
	/**
	 * Four parallel lists holding one notification per index. Only the getSentNotif callback fills
	 * them, and they are cleared each time the view is created.
	 */
	ArrayList<String> arrto = new ArrayList<String>();
	ArrayList<String> arrtme = new ArrayList<String>();
	ArrayList<String> arrbody = new ArrayList<String>();
	ArrayList<String> arrSub = new ArrayList<String>();

	Boolean isInternetAvailable = false;

	String dbpath = "";
	/**
	 * These stay empty unless read from the database. An empty sid or stu_id stops the request
	 * from being sent.
	 */
	String sid = "", clsid = "";
	String stu_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.notficationlist1, container,
				false);
		senList = (ListView) rootView.findViewById(R.id.lvnotf1);

		// Clearing before any request keeps the lists empty, so the callback's index-based adds
		// land at the end.
		arrto.clear();
		arrtme.clear();
		arrbody.clear();
		arrSub.clear();

		Cursor c = null;
		try {
			// From API 17 the data directory comes from ApplicationInfo, and earlier from the
			// files directory's parent. Both paths lead to the app's private databases folder.
			if (Build.VERSION.SDK_INT >= 17)
				DB_PATH = getActivity().getApplicationInfo().dataDir
						+ "/databases/";
			else
				DB_PATH = getActivity().getFilesDir().getParentFile().getPath()
						+ "/databases/";

			dbpath = DB_PATH + DB_NAME;

			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

			c = db
					.rawQuery(
							"select school_name,school_id,student_id from SchoolParent",
							null);
			// Only the first row is used. If the table is empty or missing, getString throws and
			// the catch leaves sid and stu_id empty.
			c.moveToFirst();

			String scnm = c.getString(c.getColumnIndex("school_name"));
			sid = c.getString(c.getColumnIndex("school_id"));
			stu_id = c.getString(c.getColumnIndex("student_id"));

			c.close();
			db.close();
		} catch (Exception e) {
			// Closes whatever was opened before the failure, while the ids keep their empty
			// defaults.
			if (c != null) c.close();
			if (db != null) db.close();
			e.printStackTrace();
		}

		cd = new ConnectionDetector(getActivity());
		isInternetAvailable = cd.isConnectingToInternet();

		if (isInternetAvailable) {

			if ((sid.length() > 0) && (stu_id.length() > 0)) {
				getSentNotif();
			}

		} else {
			Toast.makeText(getActivity(),
					"Please Check your internet connection", Toast.LENGTH_LONG)
					.show();
		}
		
		

		// The texts are read back from the tapped row's own TextViews, not from the lists, so the
		// detail screen gets exactly what is shown.
		senList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView to = (TextView) view.findViewById(R.id.tvnotlist1);
				TextView rtime = (TextView) view.findViewById(R.id.tvnotlist2);
				TextView subject = (TextView) view.findViewById(R.id.tvnotlist3);
				TextView des = (TextView) view.findViewById(R.id.tvnotlist4);

				// TextView.length() is the text length, so the detail screen opens when any of the
				// four fields has text.
				if (to.length() > 0 || rtime.length() > 0 || subject.length() > 0 || des.length() > 0) {
					Intent vi = new Intent(getActivity(), Parent_NotificationView.class);
					// The value "sent" tells the detail screen which list it was opened from.
					vi.putExtra("fromAct", "sent");
					vi.putExtra("to", to.getText().toString().trim());
					vi.putExtra("time", rtime.getText().toString().trim());
					vi.putExtra("subject", subject.getText().toString().trim());
					vi.putExtra("body", des.getText().toString().trim());
					startActivity(vi);
				}

			}
		});

		context = getActivity();

		return rootView;
	}
	
	/**
	 * Builds a JSON body with school_id and student_id and posts it through CustomAsync. The list
	 * is only filled in the callback, once the response arrives.
	 */
	public void getSentNotif(){
		
		try{
			
			JSONObject jb=new JSONObject();
			jb.put("school_id", sid);
			jb.put("student_id", stu_id);
			
			String url = getString(R.string.Link) + ApiEndpoints.sent_notif;
			Log.e("url", url);
			Log.e("sending", jb.toString());
			
			
			CustomAsync ca=new CustomAsync(getActivity(), jb, url, new OnAsyncCompleteRequest() {
				
				@Override
				public void asyncResponse(String response) {
					try{
						if (response == null || TextUtils.isEmpty(response)) {
							Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
							}else{
								Log.e("response", response);	
							
							try{
								try{
								JSONObject job=new JSONObject(response);
								// The name of the status key comes from the R.string.resp
								// resource.
								String status=job.getString(getString(R.string.resp));
								
								if(status.equals("success")){
									
									// A count of "0" shows a toast but still falls through to
									// setAdapter, which then shows an empty list.
									if(job.getString("count").equals("0")){
										Toast.makeText(getActivity(), "No Mails", Toast.LENGTH_LONG).show();
									}else{
										JSONArray jarry=job.getJSONArray("notifications");
									
										for(int s=0;s<jarry.length();s++){
											
											JSONObject jobj1=jarry.getJSONObject(s);
											
											String s_name=jobj1.getString("to_address");
											String tme=jobj1.getString("time");
											String sub=jobj1.getString("subject");
											String msg=jobj1.getString("message_body");
											
											// Because the lists start empty, index s equals the
											// current size, so each add appends. For example, the
											// third notification (s = 2) lands at index 2 of all
											// four lists.
											arrto.add(s, s_name);
											arrtme.add(s, tme);
											arrbody.add(s, msg);
											arrSub.add(s,sub);
										}
									}
									
									// The arguments go in the order recipient, time, body,
									// subject, matching the adapter's constructor parameters in
									// order.
									senList.setAdapter(new CustomAdapter(getActivity(), arrto, arrtme, arrbody, arrSub));
								}else{
									// Any status other than success is shown to the user as
									// returned.
									Toast.makeText(getActivity(), status, Toast.LENGTH_LONG).show();
								}
							}catch (JSONException ej) {
								Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
							}
							}catch (Exception e) {
							}
						}
			}catch (Exception e) {
				e.printStackTrace();
			}
			}
			});
			ca.execute();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Binds the four lists to rows of notifacationlist_item. result1 drives getCount, so the other
	 * three lists must be at least as long.
	 */
	public static class CustomAdapter extends BaseAdapter {

		int[] imageId;
		Context context;
		ArrayList<String> result1,result2,result3,result4;

		private static LayoutInflater inflater = null;

		public CustomAdapter(Context con, ArrayList<String> parentsList,
				ArrayList<String> datelist, ArrayList<String> sublist,ArrayList<String> subject) {

			result1 = parentsList;
			result2 = datelist;
			// The last two arguments are stored crosswise: result3 gets the subject list and
			// result4 the body list. As a result tv3 shows the subject and tv4 the body, which is
			// what onItemClick reads back.
			result3=subject;
			result4 = sublist;
			context = con;
			// The inflater is static, so each new adapter replaces the one shared by all
			// instances.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return result1.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position itself rather than a row's data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = new Holder();
			View rowView;
			// A fresh row is inflated on every call instead of reusing convertView, so the Holder
			// only groups this row's lookups.
			rowView = inflater.inflate(R.layout.notifacationlist_item, null);

			holder.tv1 = (TextView) rowView.findViewById(R.id.tvnotlist1);
			holder.tv2 = (TextView) rowView.findViewById(R.id.tvnotlist2);
			holder.tv3 = (TextView) rowView.findViewById(R.id.tvnotlist3);
			holder.tv4 = (TextView) rowView.findViewById(R.id.tvnotlist4);
			
			

			holder.tv1.setText(result1.get(position));
			holder.tv2.setText(result2.get(position));
			holder.tv3.setText(result3.get(position));
			holder.tv4.setText(result4.get(position));

			return rowView;
		}

		public class Holder {
			TextView tv1, tv2,tv3,tv4;

		}

	}

}
