/*
 * Turns incoming cloud push messages into system notifications. onReceive reads the mute flag and
 * school name from the first row of the local SchoolParent table. When allowed, it parses the
 * pushed extra as JSON with target and message fields. sendNotification maps the target to the
 * screen the notification opens, builds the notification for the running API level, and posts it
 * with id 1, so each new push replaces the last. The fields module, job, con and sc_name carry
 * state from onReceive into sendNotification, so that method must run only after they are set.
 */
package com.pridevio.shete;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class SkParentGcmBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "GCMNotificationIntentService";
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    String mute_ntf;
    JSONObject job;
    String mesg,module;
    Context con;
    String sc_name="EXAMPLE ACADEMY";
    Intent notificationIntent;
    /**
     * notifyID and NOTIFICATION_ID are both 1, so every branch of sendNotification overwrites the
     * same notification.
     */
    int notifyID = 1;
    String dbpath;
    /**
     * The same id is used to create the channel and to build notifications on API 26+; the two
     * must match for the notification to appear.
     */
    String CHANNEL_ID = "example_channel_01";// The id of the channel.

    @Override
    public void onReceive(Context context, Intent intent) {
        con=context;
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Cursor c=null;
        try{
            // The path is built the same way as in the activities, so this opens the same
            // SchoolParent database file.
            if (Build.VERSION.SDK_INT >= 17){
                DB_PATH = con.getApplicationInfo().dataDir + "/databases/";
            }
            else {
                DB_PATH = con.getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath=DB_PATH + DB_NAME;
        db=SQLiteDatabase.openOrCreateDatabase(dbpath,null);
        // The cursor and database are closed before the JSON work, so a later parse failure leaves
        // them closed; the catch closes them only if they are still open.
        c=db.rawQuery("select mute,school_name from SchoolParent",null);
        if(c==null) {
            Log.e("Cursor null", "Cursor null");
        }
        else {
            c.moveToFirst();
            mute_ntf = c.getString(c.getColumnIndex("mute"));
            sc_name=c.getString(c.getColumnIndex("school_name"));
            c.close();
            db.close();
            // Only a stored mute value of "1" lets messages through. Any other value, or a null
            // one (which throws into the catch), drops the message with only a log line.
            if (mute_ntf.equals("1")) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {
                    // The extra must be a JSON object string; a missing extra or invalid JSON
                    // throws, and the catch logs it.
                    String notice = intent.getExtras().getString(SkParentConfig.MESSAGE_KEY);
                    job = new JSONObject(notice);
                    Log.e("notification_is:", job.toString());
                    // Both target and message must exist, because getString throws JSONException
                    // when a key is absent; module must be set before sendNotification reads it.
                    module = job.getString("target");
                    mesg = job.getString("message");
                    sendNotification(mesg);

                }
            }
        }
        }catch (Exception e){
            Log.e(TAG, "push not shown", e);
            if (c != null && !c.isClosed()) c.close();
            if (db != null && db.isOpen()) db.close();
        }
        // Reached after both the normal and the failed path, so the broadcast result is RESULT_OK
        // even when nothing was shown.
        setResultCode(Activity.RESULT_OK);
    }
    /**
     * TargetApi only silences lint; the O-only calls inside are still guarded by the SDK check
     * below.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                con.getSystemService(Context.NOTIFICATION_SERVICE);
        // event and holiday both open the calendar screen, and any unrecognised target opens
        // GridActivity.
        if (module.equals("homework")) {
            notificationIntent= new Intent(con, Parent_Homework.class);
        }
        else if (module.equals("trip")) {
            notificationIntent= new Intent(con, Transport.class);

        } else if(module.equals("attendence")) {
            notificationIntent= new Intent(con, Attendance.class);
        }
        else if(module.equals("showcase")) {
            notificationIntent= new Intent(con, ShowCase_updated.class);
        }
        else if(module.equals("event")) {
            notificationIntent= new Intent(con, Callendar_updated.class);
        }
        else if(module.equals("holiday")) {
            notificationIntent= new Intent(con, Callendar_updated.class);
        }
        else if(module.equals("notification")) {

            // For the notification target a popup opens at once as well as the notification;
            // FLAG_ACTIVITY_NEW_TASK is required because con is a receiver context, not an
            // activity. If notification_id is missing, the popup still starts without it.
            Intent notificationIntent1= new Intent(con, Notification_popup.class);
            notificationIntent1.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent1.putExtra("msg",msg);
            try {
                notificationIntent1.putExtra("notification_id",job.getString("notification_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            con.startActivity(notificationIntent1);
            Log.e("msg",msg);
            notificationIntent= new Intent(con, Parent_Notifications1.class);
        }
        else if(module.equals("progress_report")) {
            notificationIntent= new Intent(con, Progress_Report.class);
        }
        else if(module.equals("exam")) {
            notificationIntent= new Intent(con, Examtimetable.class);
        }
        else {
            notificationIntent= new Intent(con, GridActivity.class);
        }

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with flags 0 returns an existing PendingIntent for an equal intent
        // unchanged; these intents differ only by target class.
        PendingIntent intent =
                PendingIntent.getActivity( con,0,notificationIntent , 0);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder mBuilder =
                    new Notification.Builder(con,CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(con.getResources(),
                                    R.mipmap.ic_launcher))
                            .setContentTitle(sc_name)
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setSound(defaultSound)
                            .setContentIntent(intent)
                            .setChannelId(CHANNEL_ID);

            // Re-creating an existing channel id is allowed, and on API 26 and up the channel must
            // exist before notify.
            CharSequence name = "example";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.notify(notifyID, mBuilder.build());
        }
        // Check for Android Marshmallow.
        else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(con)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(con.getResources(),
                                    R.mipmap.ic_launcher))
                            .setContentTitle(sc_name)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setSound(defaultSound)
                            .setContentIntent(intent);
            mNotificationManager.notify(notifyID, mBuilder.build());
        }
        else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(con)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(sc_name)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setSound(defaultSound);
            mBuilder.setContentIntent(intent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
