/*
 * A stand-in for Google Play services' GoogleCloudMessaging (not served by the registry): it
 * hands out a registration id made once per app install and kept in the app's preferences, and
 * reads a received push intent's message type. Only the members this app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    /** An ordinary data message: the type of a push intent that carries no "message_type". */
    public static final String MESSAGE_TYPE_GCM = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** The install's registration id, made on the first call and kept. */
    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "reg-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    /** Nothing is held open. */
    public void close() {
    }

    /** The type in the intent's "message_type" extra, MESSAGE_TYPE_GCM when there is none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_GCM;
    }
}
