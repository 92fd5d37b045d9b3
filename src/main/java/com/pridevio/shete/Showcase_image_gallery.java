/*
 * Shows a swipeable gallery of showcase images and downloads the one on screen. onCreate takes the
 * title and a comma-separated image list from the launching intent, reads the school id from the
 * first row of the local SchoolParent table, and hands both to the pager adapter. The download
 * icon in the action bar calls file_download, which needs write-storage permission. Without that
 * permission it asks for it, and onRequestPermissionsResult calls file_download again once access
 * is granted. add_image then passes the URL to the system DownloadManager, which saves into one
 * folder on external storage.
 */
package com.pridevio.shete;

import android.Manifest;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.shete.adapter.ShowcaePagerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Showcase_image_gallery extends AppCompatActivity {
    /**
     * sid holds school_id from the database; it is the folder segment of every download URL and is
     * also passed to the pager adapter.
     */
    String sid,stu_ids,stid;
    TextView title;
    String muty="",lstatus="",clstype="", gid;
    ViewPager view_pager;
    String[] images;
    String dbpath;
    /**
     * Recomputed in onCreate before the database is opened.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    DownloadManager.Request request;
    DownloadManager mgr;
    /**
     * Id returned by DownloadManager.enqueue for the latest queued download.
     */
    private long enqueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase_image_gallery);
        ActionBar ab = getSupportActionBar();

        title=(TextView)findViewById(R.id.title);

        title.setText(getIntent().getStringExtra("title"));
        Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("SHOWCASE");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayOptions(ab.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        // The download icon sits as a custom view at the right of the action bar with a 40 pixel
        // right margin, and its click goes straight to file_download.
        ImageView imageView = new ImageView(ab.getThemedContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.downloadd);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layoutParams.rightMargin = 40;
        imageView.setLayoutParams(layoutParams);
        ab.setCustomView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                file_download();
            }
        });
        Cursor c = null;
        try{
            // API 17 and up take the data directory from ApplicationInfo; older versions use the
            // parent of the files directory; both end in <data dir>/databases/.
            if (Build.VERSION.SDK_INT >= 17){
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            }
            else {
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath=DB_PATH+DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            // Only the first row is read, so the table is treated as holding one login record. An
            // empty or missing table makes the getString calls throw, the catch closes what was
            // opened, and sid stays null.
            c=db.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent",null);
            c.moveToFirst();
            muty = c.getString(c.getColumnIndex("mute"));
            lstatus = c.getString(c.getColumnIndex("ulogin"));
            stid = c.getString(c.getColumnIndex("student_id"));
            sid = c.getString(c.getColumnIndex("school_id"));
            c.close();
            db.close();

        }catch (Exception e){
            if (c != null) c.close();
            if (db != null) db.close();

        }
        view_pager =(ViewPager)findViewById(R.id.view_pager);
        // The images extra must be present and holds file names separated by commas, e.g.
        // "a.jpg,b.jpg" gives two pages; each name is later appended to the download URL.
        images=getIntent().getStringExtra("images").split(",");
        view_pager.setAdapter(new ShowcaePagerAdapter(Showcase_image_gallery.this, images, sid));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reports whether read access to external storage is currently granted.
     */
    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        //If permission is not granted returning false
        return false;
    }
    /**
     * Asks for write access under request code 0; a grant for that code makes
     * onRequestPermissionsResult run file_download again, so the tap that triggered the request
     * still downloads.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
            //Here you can explain why you need this permission
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    /**
     * Asks for read access under request code 3, whose result is only logged when denied.
     */
    private void requestReadPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
            //Here you can explain why you need this permission
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //Checking the request code of our request
        switch (requestCode){
            case 0:{
                // An empty grantResults array means the request was interrupted, and it is treated
                // like a denial.
                if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    file_download();
                }
                break;
            }
            case  3:{
                if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                }else
                {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
            }
        }
    }
    public void file_download() {
        Log.e("delete7", "del");
        if (iswriteStorageAllowed()) {
            // The URL is the Image_url resource, then sid, a slash and the name of the page on
            // screen; e.g. page 1 of "a.jpg,b.jpg" gives <Image_url><sid>/b.jpg.
            String url=getResources().getString(R.string.Image_url)+sid+"/"+images[view_pager.getCurrentItem()];
            Log.e("delete7", url);
            add_image(url);
        } else {
            requestStoragePermission();
        }
    }
    private boolean iswriteStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        //If permission is not granted returning false
        return false;
    }
    public void add_image(String url) {
        Log.e("delete8", "del");
        // Files go under ExampleApp/images at the external storage root; mkdirs also creates
        // missing parent folders, and its result is not checked.
        File direct1 = new File(Environment.getExternalStorageDirectory() + "/ExampleApp/images");

        if (!direct1.exists()) {
            direct1.mkdirs();
        }


        mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        Date dNow = new Date();
        // A 24-hour clock and milliseconds, so each download gets its own file name.
        SimpleDateFormat ft = new SimpleDateFormat("yyMMddHHmmssSSS");
        // yy, MM, dd, HH, mm and ss give two digits each and SSS gives three, so each file name is
        // 15 digits plus .jpg.
        String datetime = ft.format(dNow);


        Uri downloadUri = Uri.parse(url);
        request = new DownloadManager.Request(
                downloadUri);

        // The request may use Wi-Fi or mobile data but not roaming, and it writes to the
        // timestamped file inside the folder made above.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Demo")
                .setDescription("Something useful. No, really.")
                .setDestinationUri(Uri.fromFile(new File(direct1, datetime+".jpg")));
        // enqueue returns at once; the download runs in the system service, so the toast only
        // confirms that the download was queued.
        enqueue = mgr.enqueue(request);
        Toast.makeText(this,"downloading...",Toast.LENGTH_SHORT).show();

        Log.e("add_banner_images_size", "size");
    }



    /**
     * Same check as iswriteStorageAllowed, made through ActivityCompat.
     */
    protected boolean checkPermission(){
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result== PackageManager.PERMISSION_GRANTED;
    }
    /**
     * When a rationale is due it only shows a toast and does not ask; otherwise, on API 23 and up,
     * it asks with request code 100, which no case in onRequestPermissionsResult matches.
     */
    protected void requestPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(this,"Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }



}
