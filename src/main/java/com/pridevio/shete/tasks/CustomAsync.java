/*
 * Callers create one and call execute(). doInBackground builds the JSON body and posts it, readAll
 * drains the reply, and onPostExecute passes the result to the listener. FileAsync reuses the
 * timeouts and readAll.
 */
package com.pridevio.shete.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pridevio.shete.OnAsyncCompleteRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * POSTs the JSON text to the url on a background thread and hands the reply body to the callback
 * on the main thread: "" when there is no reply or the request fails.
 */
public class CustomAsync extends AsyncTask<Void, Void, String> {

    /**
     * Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
     */
    static final int CONNECT_TIMEOUT = 15000;
    static final int READ_TIMEOUT = 30000;

    Context context;
    JSONObject jo;
    String url;
    OnAsyncCompleteRequest listener;

    public CustomAsync(Context context, JSONObject jo, String url, OnAsyncCompleteRequest listener) {
        this.context = context;
        this.jo = jo;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection con = null;
        try {
            // A null object is sent as "{}", so the server always receives a JSON object.
            byte[] body = (jo == null ? "{}" : jo.toString()).getBytes("UTF-8");
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The length must be the encoded byte count, not the string length: "é" is one char
            // but two UTF-8 bytes.
            con.setFixedLengthStreamingMode(body.length);
            OutputStream os = con.getOutputStream();
            os.write(body);
            os.close();
            // getInputStream throws for error status codes such as 404 or 500, so those replies
            // also come back as "".
            return readAll(con.getInputStream());
        } catch (Exception e) {
            Log.e("CustomAsync", url + " " + e);
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.asyncResponse(result == null ? "" : result);
        }
    }

    static String readAll(InputStream is) throws java.io.IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // The reply is decoded as UTF-8 and trimmed, so a reply of only whitespace becomes "",
            // the same as a failure.
            return bos.toString("UTF-8").trim();
        } finally {
            is.close();
        }
    }
}
