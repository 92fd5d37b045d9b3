/*
 * Shows the parent home page inside a WebView, logging in by POST. onCreate reads the school id,
 * class type, email and password from the first row of the local SchoolParent table. Only when the
 * class type is non-empty does it build the URL and form body, and only then is the page loaded.
 * Page JavaScript can call back into the app through the "Android" interface to show toasts or
 * download images. Back and the up arrow both return to GridActivity.
 */
package com.pridevio.shete;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Showcase extends AppCompatActivity {

    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";

    ConnectionDetector cd;

    Boolean isInternetAvailable = false;

    SQLiteDatabase db;

    String dbpath;
    WebView wv;

    /**
     * These are the login fields read from the database. If the read fails they stay empty, which
     * leaves url empty and no page loaded.
     */
    String dsid = "", dclsid = "", dctype = "", drid = "", dpwd = "";
    String url = "", post = "", stu_ids;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        Drawable d = new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("Showcase");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow); // set a custom icon for the default home button
        ab.setDisplayHomeAsUpEnabled(true);

        Cursor c = null;
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }

            dbpath = DB_PATH + DB_NAME;

            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            // Only the first row is read. An empty or missing table throws, and the catch leaves
            // all fields empty.
            c = db.rawQuery("select school_name,school_id,class_id,class_type,student_id,uemail,upwd from SchoolParent", null);
            c.moveToFirst();

            String scnm = c.getString(c.getColumnIndex("school_name"));
            dsid = c.getString(c.getColumnIndex("school_id"));
            dclsid = c.getString(c.getColumnIndex("class_id"));
            dctype = c.getString(c.getColumnIndex("class_type"));
            // The uemail column is what gets sent to the server as reg_id.
            drid = c.getString(c.getColumnIndex("uemail"));
            dpwd = c.getString(c.getColumnIndex("upwd"));

            c.close();
            db.close();
        } catch (Exception e) {
            if (c != null) c.close();
            if (db != null) db.close();
            e.printStackTrace();
        }

        if (dctype.length() > 0) {
            // The login goes in the form body, encoded.
            url = getString(R.string.Link) + "android-parent-home.php";
            post = new Uri.Builder().appendQueryParameter("school_id", dsid).appendQueryParameter("reg_id", drid)
                    .appendQueryParameter("password", dpwd).build().getEncodedQuery();
        }

        // The layout is set only after the database read, since the action bar was already styled
        // above.
        setContentView(R.layout.web);
        wv = (WebView) findViewById(R.id.parent_webView1);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(false);
        wv.getSettings().setSupportZoom(true);

        // Exposes MyJavascriptInterface to page scripts as window.Android, and only its
        // @JavascriptInterface methods can be called.
        wv.addJavascriptInterface(new MyJavascriptInterface(this), "Android");

        wv.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            public void onPageFinished(WebView view, String url) {
            }

            public void onLoadResource(WebView view, String url) {
            }

            // On a load error the page is replaced by a plain text message.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wv.loadData("Please check Your internet & restart app.",
                        "text/html", "UTF-8");
            }

        });

        // postUrl sends the encoded query as the request body. With no class type nothing is
        // loaded and the WebView stays blank.
        if (url.length() > 0) {
            wv.postUrl(url, post.getBytes());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed below, so it also returns to GridActivity.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings an existing GridActivity in the task forward and removes the activities
        // above it. finish then closes this screen as well.
        Intent i=new Intent(Showcase.this,GridActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    class MyJavascriptInterface {
        Context mContext;

        MyJavascriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Page scripts call this as Android.showToast(text).
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Queues the URL with the system DownloadManager and saves the file in the public
         * Downloads folder under the URL's last path segment. For example, a URL ending in
         * "/img/p1.jpg" is saved as "p1.jpg".
         */
        @JavascriptInterface
        public void downloadImage(String imageUrl) {
            DownloadManager mdDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));

            String extension = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);

            String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());

            request.setDescription("Downloading ...");

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // The system notification stays visible while downloading and after the download
            // completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            mdDownloadManager.enqueue(request);
        }
    }
}
