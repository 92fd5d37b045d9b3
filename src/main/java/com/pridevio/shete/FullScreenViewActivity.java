/*
 * Opens a swipeable full-screen pager over showcase images and starts at the tapped one.
 * ShowcaePagerAdapter receives the split names and the school id and loads each page.
 */
package com.pridevio.shete;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.pridevio.shete.adapter.ShowcaePagerAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen image viewer. onCreate reads the "position" and "showcase" extras, takes the
 * school id from ShowCase_updated and pages the comma-separated "showcase" names from "position".
 */
public class FullScreenViewActivity extends Activity {

	private ShowCase_updated utils;
	private String upLoadServerUri = null;
	ArrayList<String> posts = new ArrayList<String>();
	static String json = "";
	static JSONObject jObj = null;
    static InputStream is = null;
    private Context context;
    StringBuilder builder = new StringBuilder();
    private ShowcaePagerAdapter adapter;
	private JSONArray jaray;
	static List<String> album;
	private ViewPager viewPager;
	private String schoolid,image;
	ProgressDialog pd;
	String a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		// resources are only available once the activity is attached
		upLoadServerUri = getString(R.string.Link)+ "get-post-images.php";
 
		viewPager = (ViewPager) findViewById(R.id.pager);
		utils = new ShowCase_updated();		
		Intent i = getIntent();	
		// position defaults to 0, so without the extra the first image shows. For example,
		// "a.jpg,b.jpg" with position 1 opens on b.jpg.
		int position = i.getIntExtra("position", 0);	
		// The caller must supply "showcase", because split on a null value throws. split drops
		// trailing empty entries, so "a.jpg,b.jpg," yields two pages.
		String imags=i.getStringExtra("showcase");
		 // The id comes from a newly constructed ShowCase_updated, so it is whatever sid that
		 // instance holds right after construction. It must be non-null for toString.
		 schoolid=utils.sid.toString();
		adapter = new ShowcaePagerAdapter(this, imags.split(","), schoolid);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
	}
}
