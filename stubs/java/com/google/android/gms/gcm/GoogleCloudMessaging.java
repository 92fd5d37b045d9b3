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
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /** The same type under the name SkParentGcmBroadcastReceiver compares against. */
    public static final String MESSAGE_TYPE_GCM = MESSAGE_TYPE_MESSAGE;

    private static final String PREFS = "gcm_standin";
    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /** The install's registration id for these senders, made on the first call and kept. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        StringBuilder key = new StringBuilder("token");
        for (String s : senderIds) {
            if (s == null || s.length() == 0) {
                throw new IOException("INVALID_PARAMETERS");
            }
            key.append(':').append(s);
        }
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(key.toString(), null);
            if (token == null) {
                token = "reg-" + UUID.randomUUID().toString().replace("-", "")
                        + UUID.randomUUID().toString().replace("-", "");
                if (!prefs.edit().putString(key.toString(), token).commit()) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
            return token;
        }
    }

    /** Nothing is held open; the instance stays usable (ParentLogin registers after closing). */
    public void close() {
    }

    /** The type in the intent's "message_type" extra, MESSAGE_TYPE_MESSAGE when there is none. */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
