/*
 * Runs the parent login screen and saves each login on the device in two places: a local SQLite
 * table and a JSON array in the "Users" shared preferences. onCreate makes sure the SchoolParent
 * table exists and counts its rows, then opens a second handle to the same database file by path.
 * It also starts push registration in the background and, when online, loads the school list into
 * the autocomplete field. On submit, the typed school name is resolved to an id and the username
 * is checked against the saved users; cplogin then posts the credentials together with the
 * registration id. On success cplogin writes each returned student to the table and the
 * preferences array, then opens Changepassword.
 */
package com.pridevio.shete;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentLogin extends Activity {
	EditText p_username, p_pwd;
	AutoCompleteTextView p_schoolname;
	/**
	 * db is used only in onCreate to create the table and count its rows, and is closed there; sdb
	 * opens the same file by path and stays open until onDestroy.
	 */
	SQLiteDatabase db, sdb;
	String sc_name, sc_id;
	ImageView iv;
	/**
	 * Row count read once at startup; in cplogin, 0 selects an insert with id 1 and any other
	 * value selects an update of the row with id 1.
	 */
	int cnt;
	TextView tv;
	/**
	 * Maps the trimmed school name to its id, so a trimmed name typed by the user can be looked
	 * up; slist keeps the untrimmed names in server order for the adapter.
	 */
	HashMap<String, String> snames = new HashMap<>();
	ArrayList<String> slist = new ArrayList<>();
	/**
	 * DB_NAME matches the name passed to openOrCreateDatabase, so dbpath points at the same file
	 * that db created.
	 */
	private static String DB_PATH = "";
	private static String DB_NAME = "SchoolParent";
	String dbpath;
	Context context;
	/**
	 * The register loop stops once noOfAttempts exceeds this, so it makes at most 16 register
	 * calls, each followed by a 3 second sleep.
	 */
	int noOfAttemptsAllowed = 15;
	int noOfAttempts = 0;
	boolean stopFetching = false;
	ConnectionDetector cd;
	/**
	 * Set only in onCreate; the click handler uses this snapshot and does not check the connection
	 * again.
	 */
	Boolean isInternetAvailable = false;
	Button p_submit;
	String l_name, l_pwd;
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        try
		{
            db = this.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);

			db.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
			
			context = this;
			
			// The count decides later whether cplogin inserts or updates the row.
			Cursor c = db.rawQuery("select count(*) from SchoolParent", null);
		   	 c.moveToFirst();
		      cnt = c.getInt(0);
			c.close();
			db.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	
		// Both branches give the app's data directory plus "/databases/", where
		// openOrCreateDatabase(name, ...) puts its files.
		if(Build.VERSION.SDK_INT >= 17)
		{	
			 DB_PATH = getApplicationInfo().dataDir + "/databases/";
		}else
		{
		 DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";	
		}
		dbpath = DB_PATH + DB_NAME;
		
		sdb = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
		

		cd = new ConnectionDetector(getApplicationContext());
		isInternetAvailable = cd.isConnectingToInternet();
		setContentView(R.layout.paren_newlogin1);
		// Registration runs off the main thread, so regId can still be null or empty when the user
		// submits and cplogin reads it.
		new CreateGcm().execute();
		// Must be assigned before the click handler or cplogin reads it.
		user_data = getSharedPreferences("Users", Context.MODE_PRIVATE);

		// Replaces the activity with the application context, which getRegistrationId and
		// registerInBackground later use.
		context = getApplicationContext();
		p_username = (EditText) findViewById(R.id.etparenUsername1);
		p_pwd = (EditText) findViewById(R.id.etparenpwd1);
		p_schoolname = (AutoCompleteTextView)findViewById(R.id.mrng1);
		p_submit=(Button)findViewById(R.id.login_parensub1);

		
		// The school list is fetched only when the device is online at startup; otherwise snames
		// stays empty and every name falls back to the default id.
		if(!isInternetAvailable)
		{
			Toast.makeText(getApplicationContext(), "Please Check your internet connection",Toast.LENGTH_LONG).show();
		} else {
			getSchools();
		}
		
        p_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

			
				 if(isInternetAvailable)
				 {
	            	
					 // The length check is on the untrimmed text, so input made only of spaces
					 // passes and is then trimmed to an empty string.
					 if (p_username.length() > 0 && p_pwd.length() > 0) 
					 {
						 sc_name=p_schoolname.getText().toString().trim();					
						 // A name not in snames, such as partly typed text, gets a fixed default
						 // school id. Because both sides are trimmed, "Green Hill " matches the
						 // key "Green Hill".
						 sc_id = snames.containsKey(sc_name) ? snames.get(sc_name) : "SC1006";
						 l_name = p_username.getText().toString().trim();
						 l_pwd = p_pwd.getText().toString().trim();
						 // The string "empty" marks that no user has been saved yet.
						 if (!user_data.getString("user_data", "empty").equals(
									"empty")) {
							 try {
							JSONArray jArray = new JSONArray(user_data
										.getString("user_data", "empty"));
													ArrayList<String> posts = new ArrayList<String>();
													for (int n = 0; n < jArray.length(); n++) {
														JSONObject object = jArray.getJSONObject(n);
														posts.add(object.getString("uemail").toLowerCase());
														Log.e("dataaa", object.getString("uemail")+"   "+l_name);
													}
													// Only log in when this user is not stored yet
													if (!(posts.contains(l_name.toLowerCase()))) {
														
														cplogin();
														
													} else {
														Toast.makeText(ParentLogin.this,"Student Already Added !", Toast.LENGTH_SHORT).show();
													}
							 
							 } catch (JSONException e) {
								e.printStackTrace();
							}
							 }else
							 {
								 cplogin();
							 }
					 }else
					 {
						 Toast.makeText(getApplicationContext(), "fields should not be empty",Toast.LENGTH_LONG).show(); 
					 }
				 }else
				 {
					Toast.makeText(getApplicationContext(), "Please Check your internet connection",Toast.LENGTH_LONG).show();
				 }
				
			}

		});

	}

	@Override
	public void onBackPressed() {

		// With the "home" extra the screen closes back to its caller; without it, the launcher
		// home screen is shown and this activity is not finished.
		if (getIntent().hasExtra("home")) {
			
			finish();
		} else {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startMain);
		}
    }
	
	
	
	 /**
	  * These keys live in a preferences file named after this class's simple name, separate from
	  * the "Users" file.
	  */
	 public static final String REG_ID = "regId";
	 private static final String APP_VERSION = "appVersion";
	 GoogleCloudMessaging gcm;
	 SharedPreferences user_data;
	 String regId;
	 static final String TAG = "Register Activity";
	 AsyncTask<Void, Void, Void> mRegisterTask;

	 /**
	  * Returns the saved id if it is valid for this app version. Otherwise it starts
	  * registerInBackground and returns "" at once; the regId field is filled in later by the
	  * background task.
	  */
	 public String registerGCM() 
	 {

		 gcm = GoogleCloudMessaging.getInstance(this);
		 regId = getRegistrationId(context);

		 if (TextUtils.isEmpty(regId)) 
		 {
			 registerInBackground();
		 } else {
			 gcm.close();
		 }
		 return regId;
	}
	
	 // Stored id is only valid for the app version it was registered with
	 private String getRegistrationId(Context context) 
	 {
		 final SharedPreferences prefs = getSharedPreferences(ParentLogin.class.getSimpleName(),Context.MODE_PRIVATE);
		 String registrationId = prefs.getString(REG_ID, "");
		 // With no saved id, there is no need to look at the version.
		 if (TextUtils.isEmpty(registrationId)) 
		 {
			 return "";
		 }
		 // If no version is saved, Integer.MIN_VALUE is used, so the id is not treated as valid.
		 int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
		 int currentVersion = getAppVersion(context);
		 if (registeredVersion != currentVersion) 
		 {
			 return "";
		 }
		 return registrationId;
	 }

	 private static int getAppVersion(Context context) 
	 {
		 try {
			 PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 return packageInfo.versionCode;
		 } 
		 catch (PackageManager.NameNotFoundException e) 
		 {
			 // A lookup of the app's own package is wrapped as an unchecked exception instead of
			 // returning a version.
			 throw new RuntimeException(e);
		 }
	 }

	 private void registerInBackground() 
	 {
		
		 new AsyncTask<Void, Void, String>() 
		 {
			 @Override
			 protected String doInBackground(Void... params) 
			 {
				 String msg = "";
				 try {
					 // gcm is normally set already by registerGCM; this covers being called on its
					 // own.
					 if (gcm == null) 
					 {
						 gcm = GoogleCloudMessaging.getInstance(context);
					 }

					 // Retry until an id arrives or the attempts run out
					 while (!stopFetching) {
					 	 
					 	 noOfAttempts++;
					 	 // Writes the shared regId field from a background thread; cplogin reads
					 	 // it on the main thread.
					 	 regId = gcm.register(SkParentConfig.GOOGLE_PROJECT_ID);

					 	 try {
					 		 Thread.sleep(3000); 
						 } catch (InterruptedException e) {
					 		 e.printStackTrace();
						 }

					 	 // Ends the loop on a non-empty id, or after the 16th attempt:
					 	 // noOfAttempts reaches 16, which is greater than 15.
					 	 if (!regId.isEmpty() || noOfAttempts > noOfAttemptsAllowed) {
					 		 stopFetching = true;
					 		 msg = "Device registered, registration ID=" + regId;
					 	 }
					 	 
					 	 // Only a non-empty id is saved, together with the current app version.
					 	 if (!regId.isEmpty()) {
						 	 msg = "Device registered, registration ID=" + regId;
						 	 storeRegistrationId(context, regId);
					 	 }
					 	 
					 }
					 gcm.close();
				 }catch(IOException ex) 
				 {
					 // An IOException from register leaves the loop through this catch, skips
					 // close, and saves nothing. msg is returned but onPostExecute does not use
					 // it.
					 msg = "Error :" + ex.getMessage();
				 }
				 return msg;
			 }

			 @Override
			 protected void onPostExecute(String msg) 
			 {
			 }
		 }.execute(null, null, null);
	 }

	private void storeRegistrationId(Context context, String regId) 
	 {
		 SharedPreferences prefs = getSharedPreferences(ParentLogin.class.getSimpleName(),Context.MODE_PRIVATE);
		 int appVersion = getAppVersion(context);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putString(REG_ID, regId);
		 editor.putInt(APP_VERSION, appVersion);
		 // commit writes synchronously, so the id is stored before the loop goes on.
		 editor.commit();
	 }

	
	/**
	 * Posts an empty JSON object to the schools endpoint and fills snames, slist and the
	 * autocomplete adapter from the reply.
	 */
	public void getSchools()
	{
		try {
			JSONObject jb = new JSONObject();
			
			String url = getString(R.string.Link)+ApiEndpoints.get_schools;
			Log.e("url", url);
			Log.e("sending", jb.toString());
	
			CustomAsync ca=new CustomAsync(ParentLogin.this,jb,url, new OnAsyncCompleteRequest() {
					
					@Override
					public void asyncResponse(String response) {

						try{
							
						if(response!=null && !TextUtils.isEmpty(response))
						{
							Log.e("response", response);
							JSONObject jo = new JSONObject(response);
							// The status key name comes from a string resource; any value other
							// than "success" is shown to the user as it is.
							String st = jo.getString(getString(R.string.resp));

							if(st.equals("success"))
							{	
								// A count of "0" leaves the list empty and shows no message.
								if(!jo.getString("count").equals("0"))
								{
								try
								{
										
											JSONArray jarray = jo.getJSONArray("schools");
											
											for(int s=0;s<jarray.length();s++)
											{

												JSONObject jobj = jarray.getJSONObject(s);
												String scname = jobj.getString("school_name");
												String scid = jobj.getString("school_id");
												snames.put(scname.trim(), scid);
												// The list starts empty and s counts up from 0, so
												// adding at index s has the same effect as
												// appending.
												slist.add(s, scname);
												// A new adapter is built on every pass; the one set
												// last holds the whole list, and a threshold of 1
												// shows suggestions after one typed character.
												ArrayAdapter<String> arr = new ArrayAdapter<String>(getApplicationContext(), R.layout.act, R.id.ac_textView1,slist);
												
												p_schoolname.setAdapter(arr);
												p_schoolname.setThreshold(1);
											}
											
										}catch(JSONException e)
										{
											e.printStackTrace();
										}
								}
								
							}else
							{
								Toast.makeText(ParentLogin.this, ""+st, Toast.LENGTH_LONG).show();
							}
					
						}
						else
						{
							Toast.makeText(ParentLogin.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
							
					}
				});
				
				ca.execute();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Sends the username as reg_id, along with the resolved school id, the password and whatever
	 * regId holds at this moment.
	 */
	public void cplogin()
	{
		try {
			JSONObject jb = new JSONObject();
			jb.put("reg_id", l_name);
			jb.put("school_id", sc_id);
			jb.put("password", l_pwd);
			jb.put("gcm_id", regId);
			String url = getString(R.string.Link)+ApiEndpoints.plogin;
			Log.e("url", url);
	
			CustomAsync ca=new CustomAsync(ParentLogin.this,jb,url, new OnAsyncCompleteRequest() {
					
					@Override
					public void asyncResponse(String response) {

						try{
							
						if(response!=null && !TextUtils.isEmpty(response))
						{
							Log.e("response", response);
							JSONObject jo = new JSONObject(response);
							String status = jo.getString(getString(R.string.resp));
							// Stays "0" unless at least one student row has been written; it
							// decides which toast follows.
							String sdstatus="0";
							if(status.equals("success"))
							{
											try
											{
												
												JSONArray jarray = jo.getJSONArray("student_details");
												
												// The same account can return several students; each
												// gets its own preferences entry, and each one's
												// values are aimed at the table row with id 1.
												for(int s=0;s<jarray.length();s++)
												{
			
													JSONObject jobj = jarray.getJSONObject(s);
													
													String stu_fname=jobj.getString("first_name");
													String scid = jobj.getString("school_id");			
													String cls_id = jobj.getString("class_id");
													String utype = jobj.getString("user_type");						
													String cls_type = jobj.getString("class_type");
													String stu_id=jobj.getString("student_id");
													String schoolname = jobj.getString("school_name");
													
													Log.e("schoolname", schoolname+"   "+ jobj.getString("school_name"));
												
													ContentValues cv = new ContentValues();
													
													cv.put("school_id", scid);
													// Username and password are read again from the
													// fields here, not from l_name and l_pwd.
													cv.put("uemail", p_username.getText().toString().trim());
													cv.put("upwd",p_pwd.getText().toString().trim());
													cv.put("utype", utype);
													cv.put("mute", "1");
													cv.put("ulogin", "1");
													cv.put("school_name", schoolname);
													cv.put("student_name", stu_fname);
													cv.put("student_id",stu_id);
													cv.put("class_id", cls_id);
													cv.put("class_type", cls_type);
													cv.put("gcm_id" ,regId);
													// cnt comes from onCreate and is not changed here.
													if(cnt==0)
													{
														cv.put("id", 1);
														sdb.insert("SchoolParent", null, cv);
														sdstatus="1";
													}else
													{
														String where = "id=1";
														sdb.update("SchoolParent", cv, where, null);
														sdstatus="1";
													}
							
													SharedPreferences.Editor editor = user_data.edit();
													// The first saved user starts a new array; later
													// users are parsed from the saved string and
													// appended.
													if (user_data.getString("user_data", "empty").equals(
															"empty")) {

														JSONArray jsonArray = new JSONArray();
														JSONObject jsonObject = new JSONObject();
														jsonObject.put("school_id", scid);
														jsonObject.put("uemail", p_username.getText().toString().trim());
														jsonObject.put("upwd", p_pwd.getText().toString().trim());
														jsonObject.put("utype",  utype);
														jsonObject.put("mute", "1");
														jsonObject.put("ulogin", "1");
														jsonObject.put("school_name", schoolname);
														jsonObject.put("student_name", stu_fname);
														jsonObject.put("student_id",stu_id);
														jsonObject.put("class_id", cls_id);
														jsonObject.put("class_type", cls_type);
														jsonObject.put("gcm_id" ,regId);
														// student_profile is built from a fixed uploads
														// base, the school id and the image file name from
														// the reply.
														jsonObject.put("student_profile","https://app.example/uploads/schools/"+scid+"/"+jobj.getString("image"));
														jsonArray.put(jsonObject);

														editor.putString("user_data", jsonArray.toString());
														editor.commit();
													}else
													{
														


														JSONArray editjsonarray = new JSONArray(user_data
																					.getString("user_data", "empty"));

														JSONObject editjsonObj = new JSONObject();
														
														editjsonObj.put("school_id", scid);
														editjsonObj.put("uemail", p_username.getText().toString().trim());
														editjsonObj.put("upwd", p_pwd.getText().toString().trim());
														editjsonObj.put("utype",  utype);
														editjsonObj.put("mute", "1");
														editjsonObj.put("ulogin", "1");
														editjsonObj.put("school_name", schoolname);
														editjsonObj.put("student_name", stu_fname);
														editjsonObj.put("student_id",stu_id);
														editjsonObj.put("class_id", cls_id);
														editjsonObj.put("class_type", cls_type);
														editjsonObj.put("gcm_id" ,regId);
														editjsonObj.put("student_profile","https://app.example/uploads/schools/"+scid+"/"+jobj.getString("image"));
														editjsonarray.put(editjsonObj);

														editor.putString("user_data",editjsonarray.toString());
														editor.commit();

													}
												}															
		
										}catch(Exception e)
										{
											e.printStackTrace();
										}
										
							
								
										
									
								}else if(status.equals("3"))
								{
									final Dialog dialog = new Dialog(ParentLogin.this);
									dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.miss);
									dialog.setCancelable(false);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
									TextView pop = (TextView) dialog.findViewById(R.id.mtextView);
									String message = "Your School has been deactivated. Please contact School Admin";
									pop.setText(message);
									Linkify.addLinks(pop, Linkify.PHONE_NUMBERS);
									Button popbtn = (Button) dialog.findViewById(R.id.mbutton);
			
									popbtn.setOnClickListener(new View.OnClickListener() {
			
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											Intent startMain = new Intent(Intent.ACTION_MAIN);
											startMain.addCategory(Intent.CATEGORY_HOME);
											startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(startMain);
										}
									});
									dialog.show();					
								}
						
						// Because sdstatus is still "0" for status "3", for other non-success
						// statuses, and for a success with no students, all of these cases also
						// show the invalid-credentials toast.
						if(sdstatus.equals("0"))
						{
							Toast.makeText(getApplicationContext(), "Invalid Password/UserName Please try again", Toast.LENGTH_LONG).show();
						}else
						{
							Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG).show();
							// This activity is not finished, so going back returns to the login
							// screen.
							startActivity(new Intent(ParentLogin.this,Changepassword.class));
							
						}					
					
					}else
					{
						Toast.makeText(ParentLogin.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
						
						}
					});
						
					ca.execute();
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the handle opened by path in onCreate.
		sdb.close();
	}

	/**
	 * Calls registerGCM in the background only while regId is empty; onPostExecute does nothing
	 * with the returned value.
	 */
	private class CreateGcm extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPostExecute(String result) {
			
		}
		
		@Override
		protected String doInBackground(String... params) {

			if(TextUtils.isEmpty(regId))
            {
           	 regId = registerGCM();
            }
			
			
			return regId;
		}
	}

}
