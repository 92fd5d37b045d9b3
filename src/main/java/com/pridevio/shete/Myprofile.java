/*
 * Loads the signed-in student's profile and lets the user replace the profile picture. onCreate
 * reads the school and student ids from the local SchoolParent table, then getMyprofile posts them
 * with CustomAsync and fills the text views from the JSON reply. Tapping the image opens a
 * camera/gallery chooser; each choice passes through a permission check whose result callback
 * resumes the same path. The camera or gallery result arrives in onActivityResult, which turns it
 * into a file path and MIME type for uploadImage. Both the profile fetch and the upload reply draw
 * the picture through the one shared Glide target into civ.
 */
package com.pridevio.shete;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pridevio.shete.common.ApiEndpoints;
import com.pridevio.shete.intrfc.OnAsyncCompleteRequest;
import com.pridevio.shete.tasks.CustomAsync;
import com.pridevio.shete.tasks.FileAsync;
import com.pridevio.shete.views.CircularImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows the student's profile fetched from the server and offers picking an image by camera or
 * gallery, each behind a runtime permission check. Permission outcomes are kept in the
 * "Pridevio_ParentPerms" preferences: 0 means never asked, 1 granted, 2 denied.
 */
public class Myprofile extends AppCompatActivity {

    /**
     * Round view that actually shows the profile picture; img only takes taps, and every loaded
     * bitmap lands here via target.
     */
    CircularImageView civ;
    Bundle extras;
    /**
     * School and student ids, first read from the local table, then replaced by the values in a
     * successful profile reply; stid is also the id sent with each upload.
     */
    String sid, stid;
    /**
     * Sampled once in onCreate and never refreshed, so going online later does not trigger a fetch
     * until the screen is recreated.
     */
    boolean isInternentAvailable;
    String status;
    public SQLiteDatabase db;
    /**
     * Filled in onCreate according to API level and joined with DB_NAME to form dbpath.
     */
    String DB_PATH = "";
    String DB_NAME = "SchoolParent";
    String dbpath;
    TextView ffname, llname, phone, cname, date, mid, password;
    ImageView img;
    String url = "";

    static {
        // Runs once when the class is loaded, before any instance exists, so vector drawables
        // referenced from resources can be inflated through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        ActionBar ab = getSupportActionBar();
        Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        ab.setBackgroundDrawable(d);
        ab.setTitle("Profile");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // A transparent logo with logo display enabled leaves an empty slot beside the title
        // instead of showing an icon.
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        ffname = (TextView) findViewById(R.id.fname);
        llname = (TextView) findViewById(R.id.lname);
        phone = (TextView) findViewById(R.id.num);
        cname = (TextView) findViewById(R.id.cname);
        date = (TextView) findViewById(R.id.date);
        mid = (TextView) findViewById(R.id.mid);
        password = (TextView) findViewById(R.id.chgepass);
        img = (ImageView) findViewById(R.id.image);
        civ = (CircularImageView) findViewById(R.id.circularImageView);
        // The image only opens the camera/gallery chooser; the picture itself is drawn into civ.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calCamGal();
            }
        });
        // Connectivity is read once here; onCreate uses it further down to choose between fetching
        // and showing a toast.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        isInternentAvailable = cd.isConnectingToInternet();
        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Myprofile.this, Changepassword.class);
                startActivity(intent);

            }
        });


        // API 17 and up read dataDir directly; older builds reach the same data directory as the
        // parent of the files dir. With a data dir of /data/data/pkg, dbpath becomes
        // /data/data/pkg/databases/SchoolParent.
        if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = this.getFilesDir().getParentFile().getPath() + "/databases/";
        }
        dbpath = DB_PATH + DB_NAME;
        // openOrCreateDatabase creates an empty file when none exists, so the query needs the
        // SchoolParent table to have been written beforehand. Only the first row is read; with no
        // rows, moveToFirst returns false and getString on the unpositioned cursor throws.
        db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
        Cursor c = db.rawQuery("select school_id,student_id from SchoolParent", null);
        c.moveToFirst();
        stid = c.getString(c.getColumnIndex("student_id"));
        sid = c.getString(c.getColumnIndex("school_id"));
        c.close();
        // The database is closed straight away; the ids live on only in the sid and stid fields.
        db.close();
        // Offline, the views keep their layout defaults and nothing retries later.
        if (isInternentAvailable) {
            getMyprofile();
        } else {
            Toast.makeText(getApplicationContext(), "No Internent", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow is routed through onBackPressed, so it ends at GridActivity in the same way
        // as the Back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 11 is the storage request from isStoragePermissionGranted and 12 the camera request from
        // isCameraPermissionGranted. An empty grantResults, as after an interrupted request, is
        // treated as a denial.
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences sp = getSharedPreferences("Pridevio_ParentPerms", MODE_PRIVATE);
                    // commit writes synchronously, so the granted state is stored before the
                    // picker opens.
                    sp.edit().putInt("write_sdcard", 1).commit();
                    showFileChooser();
                }
                else
                {
                    SharedPreferences sp = getSharedPreferences("Pridevio_ParentPerms", MODE_PRIVATE);
                    // Storing 2 makes the next gallery tap show the settings dialog instead of
                    // asking the system again.
                    sp.edit().putInt("write_sdcard", 2).commit();
                    Toast.makeText(this, "You have denied the permission required to use gallery", Toast.LENGTH_LONG).show();
                }
                break;
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences sp = getSharedPreferences("Pridevio_ParentPerms", MODE_PRIVATE);
                        // Stored as granted, then the camera starts straight away, so a single tap
                        // finishes the whole flow.
                        sp.edit().putInt("camera", 1).commit();
                    captureImage();
                }
                else
                {
                    SharedPreferences sp = getSharedPreferences("Pridevio_ParentPerms", MODE_PRIVATE);
                    // With 2 stored, isCameraPermissionGranted shows the settings dialog on the
                    // next camera tap.
                    sp.edit().putInt("camera", 2).commit();
                    Toast.makeText(this, "You have denied the permission required to use gallery", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Reuses a two-button yes/no layout: the "no" button is relabelled CAMERA and the "yes" button
     * GALLERY. Each button dismisses the dialog before starting its permission check, so the
     * chooser never stays on screen under a system permission prompt.
     */
    private void calCamGal() {
        final Dialog dialog = new Dialog(this);
        // requestWindowFeature has to be called before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.setContentView(R.layout.mutepup);

        TextView mutetv = (TextView) dialog.findViewById(R.id.mutetv);
        mutetv.setText("Choose anyone to pick an image");
        TextView mute_no = (TextView) dialog.findViewById(R.id.mute_no);
        mute_no.setText("CAMERA");
        TextView mute_yes = (TextView) dialog.findViewById(R.id.mute_yes);
        mute_yes.setText("GALLERY");
        mute_no.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        Myprofile.this.isCameraPermissionGranted();

                    }
                });
        mute_yes.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Myprofile.this.isStoragePermissionGranted();
                    }
                });
        dialog.show();
    }

    /**
     * Back returns to GridActivity (the one below, if any, is restarted in place instead of
     * another stacked on top) and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, GridActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Posts {"school_id", "student_id"} to the student-info endpoint. The reply counts only when
     * the field named by R.string.resp equals "success". Fields are read one at a time and put on
     * screen in order, so a missing key throws a JSONException midway. For example, a reply
     * without "image" still fills all six text views, but the picture is left unchanged. Every
     * exception is caught and only printed.
     */
    public void getMyprofile() {
        try {
            JSONObject jb = new JSONObject();
            jb.put("school_id", sid);
            jb.put("student_id", stid);
            String url = getString(R.string.Link) + ApiEndpoints.get_studnt_info;
            Log.e("url", url);
            Log.e("sending", jb.toString());
            CustomAsync ca = new CustomAsync(this, jb, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {
                    try {

                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response", response);
                            String spic;
                            try {
                                JSONObject jo = new JSONObject(response);
                                // The status key comes from a string resource, so the server field
                                // name can be changed without editing this code.
                                String status = jo.getString(getString(R.string.resp));
                                if (status.equals("success")) {
                                    // The server's ids overwrite the locally read ones, so a later
                                    // uploadImage sends the stid from this reply.
                                    sid = jo.getString("school_id");
                                    stid = jo.getString("student_id");
                                    String f_name = jo.getString("first_name");
                                    String l_name = jo.getString("last_name");
                                    String dob = jo.getString("dob");
                                    String phone_number = jo.getString("residence_phone");
                                    String clas = jo.getString("class_name");
                                    String em = jo.getString("parent_email");
                                    cname.setText(clas);
                                    date.setText(dob);
                                    mid.setText(em);
                                    ffname.setText(f_name);
                                    llname.setText(l_name);
                                    phone.setText(phone_number);
                                    spic= jo.getString("image");
                                    // A non-empty URL goes through Glide with duser as both the
                                    // placeholder and the error image; an empty string sets duser
                                    // directly, without a request.
                                    if(!spic.isEmpty() && spic!=null) {
                                        Glide.with(Myprofile.this).load(spic).asBitmap().placeholder(R.drawable.duser).error(R.drawable.duser).into(target);
                                    }
                                    else
                                    {
                                        civ.setImageResource(R.drawable.duser);
                                    }
                                } else {
                                    Log.e("else", status);
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        } else {
                            // Also reached when CustomAsync hands back an empty string, not only
                            // null.
                            Toast.makeText(Myprofile.this, "Unable to contact server."
                                    + "Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ca.execute();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The single target shared by getMyprofile and uploadImage; whichever load finishes sets its
     * bitmap on civ.
     */
    private SimpleTarget target=new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
            civ.setImageBitmap(bitmap);
        }
    };

    /**
     * With the permission already held, the camera opens directly. Without it, the stored state
     * decides: 2 shows the settings dialog, 0 asks the system, and any other value (granted
     * before, since revoked) asks the system again.
     */
    public void isCameraPermissionGranted() {
        if ((ContextCompat.checkSelfPermission(Myprofile.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            int s = getSharedPreferences("Pridevio_ParentPerms", MODE_PRIVATE).getInt("camera", 0);
            if (s == 2) {
                // The dialog cannot be cancelled by Back or an outside touch, so its button is the
                // only way out, and that button leads to the app's settings page.
                final Dialog dialog = new Dialog(this);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.miss);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                TextView mess = (TextView) dialog.findViewById(R.id.mtextView);
                mess.setText("You have denied the permission to use camera \n You can grant the permissions from Edunest_Parent app permissions in settings.");
                Button popbtn = (Button) dialog.findViewById(R.id.mbutton);
                popbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // A "package:" URI naming this app selects its own details page in system
                        // settings.
                        i.setData(Uri.parse("package:" + Myprofile.this.getPackageName()));
                        // The settings page opens in a separate task and is kept out of history
                        // and recents. Returning from it does not re-run the permission check; the
                        // user has to tap the image again.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Myprofile.this.startActivity(i);
                    }
                });
            } else if (s == 0) {
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(Myprofile.this,
                            new String[]{Manifest.permission.CAMERA},
                            12);
                }
            }  else {
                ActivityCompat.requestPermissions(Myprofile.this,
                        new String[]{Manifest.permission.CAMERA},
                        12);
            }
        } else {
            captureImage();
        }
    }


    /**
     * Same decision flow as isCameraPermissionGranted, applied to WRITE_EXTERNAL_STORAGE: the
     * preference key is "write_sdcard", the request code is 11, and a held permission opens the
     * gallery picker through showFileChooser.
     */
    public void isStoragePermissionGranted() {
        if ((ContextCompat.checkSelfPermission(Myprofile.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            int s = getSharedPreferences("Pridevio_ParentPerms", MODE_PRIVATE).getInt("write_sdcard", 0);
            if (s == 2) {
                final Dialog dialog = new Dialog(this);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.miss);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                TextView mess = (TextView) dialog.findViewById(R.id.mtextView);
                mess.setText("You have denied the permission required to use gallery.\n You can grant the permissions from edunest parent app permissions in settings.");
                Button popbtn = (Button) dialog.findViewById(R.id.mbutton);
                popbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setData(Uri.parse("package:" + Myprofile.this.getPackageName()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Myprofile.this.startActivity(i);
                    }
                });
            }
            else if (s == 0) {
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(Myprofile.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            11);
                }
            }  else{
                ActivityCompat.requestPermissions(Myprofile.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        11);
            }
        } else {
            showFileChooser();
        }
    }

    private static final int SELECT_VIDEO = 2;
    // activity for result code

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    // directory name to store captured images
    private static final String IMAGE_DIRECTORY_NAME = "Edunest_Parent_pics";
    /**
     * Set in captureImage before the camera starts and read back in onActivityResult. It is saved
     * and restored through the instance state under "file_uri", because this activity may be
     * destroyed and recreated while the camera app is in front.
     */
    private Uri fileUri; // file url to store the captured image
    /**
     * The only type getOutputMediaFile turns into a file; any other value yields null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Reserves a file path first and hands it to the camera as EXTRA_OUTPUT, so the full-size
     * picture is written there and the result intent carries no image data. The result returns
     * under CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            Toast.makeText(getApplicationContext(), "Capturing image failed", Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only when there is saved state, so the bundle is non-null here.
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Tells the gallery result (0) apart from the camera result (100) in onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 0;

    /**
     * ACTION_PICK on the external images collection asks a gallery app to return the content URI
     * of one chosen image. If no app can handle the intent, the exception is caught and its text
     * shown as a toast.
     */
    private void showFileChooser() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(i, FILE_SELECT_CODE);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    public Uri getOutputMediaFileUri(int type) {
        File f = getOutputMediaFile(type);
        // A missing file passes through as null, which captureImage turns into a "Capturing image
        // failed" toast.
        return f == null ? null : Uri.fromFile(f);
    }

    /**
     * Returns null when the directory can neither be found nor created, or when type is not
     * MEDIA_TYPE_IMAGE; getOutputMediaFileUri then returns null too. Names
     * follow "IMG_" + 8-digit date + "_" + 6-digit time + ".jpg". Two captures in the same second
     * get the same name.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(
                Environment
                        .getExternalStorageDirectory(),
                IMAGE_DIRECTORY_NAME);

        // mkdirs is tried only when the folder is missing. If it is neither present nor creatable,
        // no name is built and null is returned.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            }
        }
        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK with a null fileUri, nothing is shown and nothing is uploaded.
                if (fileUri != null) {
                    String path = fileUri.getPath();
                    if (path != null) {
                        ContentResolver cR = getContentResolver();
                        uploadImage(path, cR.getType(fileUri));
                    } else {
                        Toast.makeText(getApplicationContext(), "Capturing image failed", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image"+resultCode, Toast.LENGTH_LONG).show();
            }
        }else if(requestCode ==FILE_SELECT_CODE){
            if (resultCode == RESULT_OK) {
                if(data!=null) {
                    Cursor cursor = null;
                    try {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            // A null cursor, an empty result or a missing column all throw in the
                            // lines below and land in the catch, which closes the cursor if one
                            // was opened.
                            cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            ContentResolver cR = getContentResolver();
                            String type = cR.getType(selectedImage);
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);
                            cursor.close();
                            if (picturePath != null) {
                                File sourceFile = new File(picturePath);
                                // The path from MediaStore must name an existing regular file, or
                                // no upload is started.
                                if (!sourceFile.isFile()) {
                                    Toast.makeText(getApplicationContext(), "Source File not exist ", Toast.LENGTH_LONG).show();
                                } else {
                                    uploadImage(picturePath, type);
                                }
                            } else {
                                Toast.makeText(this, "Sorry, Failed to upload image", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "Sorry, Failed to upload image", Toast.LENGTH_LONG).show();
                        }
                    }
                catch (Exception e) {
                        e.printStackTrace();
                        if (cursor != null) cursor.close();
                    }
            }
               else
                {
                    Toast.makeText(getApplicationContext(), "Image Loading Failed", Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "User cancelled file upload", Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to load file", Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Any request code other than 100 or 0 ends here.
            Toast.makeText(getApplicationContext(),
                    "Unable to capture the image..Please try again", Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Sends the file at path, together with stid and the MIME type typ, to the slider_img endpoint
     * through FileAsync. A reply whose "success" is "1" shows a toast and loads the returned
     * "profile_pic" URL, center-cropped, into target. Any other value is shown as the toast text;
     * for example {"success":"0"} shows "0". A reply without "success" throws, and the exception
     * is only printed.
     */
    private void uploadImage(String path, String typ) {

        String m = getString(R.string.Link) + ApiEndpoints.slider_img;
        Log.e("sending data", stid+"\n "+m+"\n "+path+"\n"+typ);
        FileAsync fa = new FileAsync(Myprofile.this, m, path, stid, typ, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String response) {
                Log.e("resp", response);
                String sp;
                if (response != null && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject j = new JSONObject(response);
                        sp = j.getString("success");
                        if (j.getString("success").equals("1")) {
                            Toast.makeText(Myprofile.this, "Saved successfully", Toast.LENGTH_LONG).show();
                            sp= j.getString("profile_pic");
                            Glide.with(Myprofile.this).load(j.getString("profile_pic")).asBitmap().placeholder(R.drawable.duser).centerCrop().error(R.drawable.duser).into(target);
                        }
                        else
                        {
                            Toast.makeText(Myprofile.this, ""+j.getString("success"), Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(Myprofile.this, "Unable to Register."
                            + "Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        });
        fa.execute();
    }

}
