/*
 * Builds the multipart body in three pieces: a head with the two text parts and the image part's
 * headers, the file bytes streamed from disk, and a closing tail. The connection uses fixed-length
 * streaming, so the declared length is head plus file plus tail bytes, and the file must not
 * change size during the upload. Timeouts and reply reading are shared with CustomAsync.
 */
package com.pridevio.shete.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pridevio.shete.OnAsyncCompleteRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the file at path as the multipart/form-data part "image", with the text parts
 * "student_id" and "type", and hands the reply body ("" on failure) to the callback on the main
 * thread.
 */
public class FileAsync extends AsyncTask<Void, Void, String> {

    Context context;
    String url, path, student_id, type;
    OnAsyncCompleteRequest listener;

    public FileAsync(Context context, String url, String path, String student_id, String type, OnAsyncCompleteRequest listener) {
        this.context = context;
        this.url = url;
        this.path = path;
        this.student_id = student_id;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The timestamp makes the boundary unlikely to appear in the file bytes. The same string
        // opens each part and, with a trailing "--", closes the body.
        String boundary = "----SkParent" + System.currentTimeMillis();
        String crlf = "\r\n";
        HttpURLConnection con = null;
        try {
            File file = new File(path);
            byte[] head = (text(boundary, "student_id", student_id) + text(boundary, "type", type)
                    + "--" + boundary + crlf
                    + "Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName() + "\"" + crlf
                    + "Content-Type: " + (type == null || type.length() == 0 ? "application/octet-stream" : type) + crlf
                    + crlf).getBytes("UTF-8");
            byte[] tail = (crlf + "--" + boundary + "--" + crlf).getBytes("UTF-8");
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(CustomAsync.CONNECT_TIMEOUT);
            con.setReadTimeout(CustomAsync.READ_TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // For example, a 200-byte head, a 10,000-byte file and a 60-byte tail declare 10,260
            // bytes. Writing more or fewer bytes than that makes the request fail.
            con.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
            OutputStream out = con.getOutputStream();
            out.write(head);
            // The file is streamed in 8 KB chunks rather than loaded whole, and it is closed even
            // if a write fails.
            FileInputStream fis = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = fis.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                fis.close();
            }
            out.write(tail);
            out.close();
            return CustomAsync.readAll(con.getInputStream());
        } catch (Exception e) {
            Log.e("FileAsync", url + " " + e);
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * One text part: the boundary line, the Content-Disposition header, a blank line, the value
     * and a CRLF. A null value becomes an empty string.
     */
    private static String text(String boundary, String name, String value) {
        return "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n";
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.asyncResponse(result == null ? "" : result);
        }
    }
}
