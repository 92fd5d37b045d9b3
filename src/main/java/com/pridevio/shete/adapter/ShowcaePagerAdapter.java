/*
 * A PagerAdapter that builds a fresh ImageView for each page when the ViewPager asks for it and
 * removes it in destroyItem. The view itself is the page key that isViewFromObject matches
 * against.
 */
package com.pridevio.shete.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridevio.shete.R;

/**
 * One page per image name; each page loads Image_url + sid + "/" + name.
 */
public class ShowcaePagerAdapter extends PagerAdapter {

    Context con;
    String[] images;
    String sid;

    public ShowcaePagerAdapter(Context context, String[] images, String sid) {
        this.con = context;
        this.images = images;
        this.sid = sid;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(con);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Names are trimmed so that a name with stray spaces still forms the path. For example,
        // sid "7" and name " b.jpg" give Image_url + "7/b.jpg".
        Glide.with(con).load(con.getString(R.string.Image_url) + sid + "/" + images[position].trim()).into(imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
