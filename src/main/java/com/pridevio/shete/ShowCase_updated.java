/*
 * Lists the school's showcase posts, images and videos, in a ListView. onCreate reads the school
 * id and other login fields from the first row of the local SchoolParent table. If the device is
 * online, it posts the school id to get-showcase.php through get_showCase_list. The callback turns
 * each post of category "2" or "3" into a ShowCase_model with a thumbnail URL and appends an entry
 * to the images list. Both lists then go to ShoeCase_adapter, and posts of any other category are
 * dropped.
 */
package com.pridevio.shete;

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
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.pridevio.shete.Models.ShowCase_model;
import com.pridevio.shete.adapter.ShoeCase_adapter;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowCase_updated extends AppCompatActivity {

    /**
     * This field is static, so the last school id read is shared by every instance of this class.
     * The callback also uses it to build image URLs.
     */
    static String sid;
    String stid,gid;
    ListView showcase_list;
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath;
    SQLiteDatabase db;
    String muty="",lstatus="",clstype="";
    String stu_ids;
    /**
     * For each kept post, one model and one image string are appended, and both lists are passed
     * to the adapter side by side.
     */
    ArrayList<ShowCase_model> showCase_models;
    ArrayList<String> images=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_case_updated);
        ActionBar ab = getSupportActionBar();
        Drawable d = new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("SHOWCASE");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow); // set a custom icon for the default home button
        ab.setDisplayHomeAsUpEnabled(true);
        showcase_list=(ListView)findViewById(R.id.showcase_list);
        showCase_models = new ArrayList<>();

        Cursor c = null;
        try {
            // From API 17 the data directory comes from ApplicationInfo, and earlier from the
            // files directory's parent. Both point at the app's databases folder.
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }

            dbpath = DB_PATH + DB_NAME;

            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            c = db.rawQuery(
                    "select mute,ulogin,school_id,student_id from SchoolParent", null);
            // Only the first row is read. If the table is empty, getString throws, and the catch
            // leaves sid null (its static default) and the other fields at their initial values.
            c.moveToFirst();

            muty = c.getString(c.getColumnIndex("mute"));
            lstatus = c.getString(c.getColumnIndex("ulogin"));
            stid = c.getString(c.getColumnIndex("student_id"));

            // sid is the only value read here that is sent in the request below.
            sid = c.getString(c.getColumnIndex("school_id"));
            c.close();
            db.close();
        } catch (Exception e) {
            if (c != null) c.close();
            if (db != null) db.close();

        }


        // Without a connection no request is made and the list stays empty.
        if (new ConnectionDetector(this).isConnectingToInternet())
        {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("school_id", sid);
                Log.e("Exception", jsonObject.toString());

                // The endpoint path is appended directly to the base link from the R.string.Link
                // resource.
                get_showCase_list(jsonObject, getResources().getString(R.string.Link) + "get-showcase.php");
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }
        else
        {
            Toast.makeText(ShowCase_updated.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like Back, and the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends jo to url through CustomAsync. All list building happens in the completion callback.
     */
    private void get_showCase_list(JSONObject jo, String url)
    {
        CustomAsync ca=new CustomAsync(ShowCase_updated.this, jo, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String result) {

                // A null or empty response only asks the user to retry and leaves the current list
                // as it is.
                if(result==null||result.equals("")) {
                    Toast.makeText(ShowCase_updated.this,"Please Retry",Toast.LENGTH_SHORT).show();
                }
                else
                    {
                       try{
                            JSONObject j=new JSONObject(result);
                            String status=j.getString("status");

                            if(status.equals("success")) {

                                JSONArray jsonArray=j.getJSONArray("posts");

                                // Models are reset on each successful response, so a reload does
                                // not stack old posts.
                                showCase_models.clear();
                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);

                                    // Category "2" is an image post, whose "images" field is a
                                    // comma-separated list of file names under the school's
                                    // folder.
                                    if(jsonObject.getString("category").equals("2"))
                                    {
                                        ShowCase_model showCase_model=new ShowCase_model();
                                        // Only the first file becomes the thumbnail. With images
                                        // "a.jpg,b.jpg" and sid 7, the URL is the Image_url
                                        // resource followed by "7/a.jpg". The images list below
                                        // keeps the whole "a.jpg,b.jpg".
                                        showCase_model.setShowCase_image(getResources().getString(R.string.Image_url)+sid+"/"+jsonObject.getString("images").split(",")[0]);
                                        showCase_model.setShowCase_title(jsonObject.getString("title"));
                                        showCase_model.setCategory("2");
                                        showCase_model.setVideo_id("");
                                        images.add(jsonObject.getString("images"));
                                        showCase_models.add(showCase_model);
                                    }
                                    else if(jsonObject.getString("category").equals("3"))
                                    {
                                        // Category "3" is a video post. Its video_link is used as
                                        // a YouTube video id, and the thumbnail is YouTube's
                                        // preview image for that id.
                                        ShowCase_model showCase_model=new ShowCase_model();
                                        showCase_model.setShowCase_image("http://img.youtube.com/vi/"+jsonObject.getString("video_link")+"/0.jpg");
                                        showCase_model.setShowCase_title(jsonObject.getString("title"));
                                        showCase_model.setVideo_id(jsonObject.getString("video_link"));
                                        showCase_model.setCategory("3");
                                        showCase_models.add(showCase_model);
                                        // For videos, the images entry is the thumbnail URL
                                        // instead of a file list.
                                        images.add(showCase_model.getShowCase_image());

                                    }
                                }

                                showcase_list.setAdapter(new ShoeCase_adapter(ShowCase_updated.this,showCase_models,images));

                            }
                            else
                            {
                                // Any non-success status is shown to the user as returned.
                                Toast.makeText(ShowCase_updated.this,""+status,Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e)
                       {
                           // Any parse error, such as a missing key in one post, stops the whole
                           // list build and is only logged.
                           Log.e("Exception",e.toString());
                           e.printStackTrace();
                           }
                    }
            }
        });

        ca.execute();
    }
}
