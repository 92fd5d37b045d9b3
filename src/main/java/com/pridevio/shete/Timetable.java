/*
 * Shows the class timetable as one zoomable image fetched from the server. onCreate first reads
 * the school and class ids from the first row of the local SchoolParent SQLite table. Only when a
 * connection is reported and both ids are non-empty does it call getTimetable. That method posts
 * the ids as JSON through CustomAsync, and its callback loads the returned image address into
 * ttimg with Glide, then attaches pinch zoom through usingSimpleImage.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.imagezoom.ImageAttacher;
import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class Timetable extends AppCompatActivity {

    ImageView ttimg;
    ConnectionDetector cd;
    Boolean isInternetAvailable = false;
    /**
     * Static, so the path written in onCreate is shared by every instance of this class; onCreate
     * rebuilds it before each use.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath = "";
    SQLiteDatabase db;
    /**
     * Both ids start empty and stay empty if the database read fails, in which case onCreate sends
     * no request and no timetable loads.
     */
    String sid = "";
    String clsid = "", stu_ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_img);
        ActionBar ab = getSupportActionBar();
        Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("TIME TABLE");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);


        ttimg = (ImageView) findViewById(R.id.ttimg);
        Cursor c = null;
        try {
            // API 17 and later take the data directory from ApplicationInfo; older versions use
            // the parent of the files directory. Either way the database file is
            // databases/SchoolParent under that directory.
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            c = db
                    .rawQuery(
                            "select school_name,school_id,class_id from SchoolParent",
                            null);
            // Only the first row is read. On an empty table getString throws, the catch below
            // closes the handles, and sid and clsid keep their empty values.
            c.moveToFirst();
            String sch_name = c.getString(c.getColumnIndex("school_name"));
            sid = c.getString(c.getColumnIndex("school_id"));
            clsid = c.getString(c.getColumnIndex("class_id"));
            c.close();

            db.close();
        } catch (Exception e) {
            // Both handles are closed here as well because the exception can come before the
            // closes above.
            if (c != null) c.close();
            if (db != null) db.close();
            e.printStackTrace();
        }
        cd = new ConnectionDetector(getApplicationContext());

        isInternetAvailable = cd.isConnectingToInternet();
        if (isInternetAvailable) {
            // Both ids must be present; if either is missing no request is made and, unlike the
            // offline case, no message is shown.
            if (clsid.length() > 0 && sid.length() > 0) {
                getTimetable();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // onBackPressed finishes this screen and starts GridActivity; super is still called
        // afterwards and its result returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back, and the Up arrow through onOptionsItemSelected, return to GridActivity (the one below,
     * if any, is restarted in place instead of another stacked on top) and finish this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, GridActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }


    /**
     * Sends {"school_id": sid, "class_id": clsid} to the timetable endpoint appended to the base
     * address in R.string.Link. CustomAsync hands the raw response text to the callback below. Any
     * exception while building or starting the task is only printed.
     */
    public void getTimetable() {
        try {

            JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("class_id", clsid);
            String url = getString(R.string.Link) + ApiEndpoints.get_timetable;
            Log.e("url", url);
            Log.e("sending", jb.toString());

            CustomAsync ca = new CustomAsync(Timetable.this, jb, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {


                    try {


                        // A null or empty response gets the same toast as malformed JSON.
                        if (response != null && !(TextUtils.isEmpty(response))) {
                            Log.e("response", response);

                            try {

                                JSONObject job = new JSONObject(response);

                                // The status key name comes from R.string.resp. Only "success"
                                // loads the image. Any other value is dropped without a message;
                                // malformed JSON shows the server toast.
                                if (job.getString(getString(R.string.resp)).equals("success")) {
                                    // time_table holds the image address; a missing key throws
                                    // JSONException and shows the server toast.
                                    String img = job.getString("time_table");
                                    Log.e("TimeTable", img);

                                    try {

                                        // Glide loads the bitmap in the background and sets it on
                                        // ttimg when it arrives; the overridden setResource only
                                        // defers to the default.
                                        Glide.with(getApplicationContext()).load(img).asBitmap().into(new BitmapImageViewTarget(ttimg) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                super.setResource(resource);
                                            }
                                        });

                                        // Zoom is attached right after the load starts, before the
                                        // bitmap has been set.
                                        usingSimpleImage(ttimg);


                                    } catch (Exception e) {

                                        Log.d("img in catch  is: ", e.toString());
                                    }

                                }
                            } catch (JSONException e) {
                                Toast.makeText(Timetable.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Timetable.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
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
     * Wraps the view in an ImageAttacher for pinch zoom between half and double size. MAX_ZOOM and
     * MIN_ZOOM are static fields, so these limits apply to every ImageAttacher in the process. The
     * tap and matrix listeners have empty bodies, so taps and zoom changes trigger nothing further
     * here.
     */
    public void usingSimpleImage(ImageView imageView) {
        ImageAttacher mAttacher = new ImageAttacher(imageView);
        ImageAttacher.MAX_ZOOM = 2.0f;
        ImageAttacher.MIN_ZOOM = 0.5f;
        MatrixChangeListener mMaListener = new MatrixChangeListener();
        mAttacher.setOnMatrixChangeListener(mMaListener);
        PhotoTapListener mPhotoTap = new PhotoTapListener();
        mAttacher.setOnPhotoTapListener(mPhotoTap);

    }

    private class PhotoTapListener implements ImageAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {

        }
    }

    private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {

        }
    }


}
