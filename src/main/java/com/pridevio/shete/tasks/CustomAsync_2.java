package com.pridevio.shete.tasks;

import android.content.Context;

import com.pridevio.shete.OnAsyncCompleteRequest;

import org.json.JSONObject;

/**
 * The same JSON POST as CustomAsync, for the callers that name this class.
 */
public class CustomAsync_2 extends CustomAsync {

    public CustomAsync_2(Context context, JSONObject jo, String url, OnAsyncCompleteRequest listener) {
        super(context, jo, url, listener);
    }
}
