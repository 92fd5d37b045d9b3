/*
 * Binds ShowCase_model rows into recycled row views, using a ViewHolder cached in each view's tag,
 * and loads each picture with Glide. showCase_models and images are parallel lists read by the
 * same position, so they must line up row for row.
 */
package com.pridevio.shete.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridevio.shete.Models.ShowCase_model;
import com.pridevio.shete.R;
import com.pridevio.shete.Showcase_image_gallery;

import java.util.ArrayList;

/**
 * Showcase posts, a picture and a title per row. images holds, per row, an image post's
 * comma-separated file names (what Showcase_image_gallery pages). A tap on an image post opens
 * the gallery; a tap on a video post ("3") opens the video.
 */
public class ShoeCase_adapter extends BaseAdapter {

    Context con;
    ArrayList<ShowCase_model> showCase_models;
    ArrayList<String> images;

    public ShoeCase_adapter(Context context, ArrayList<ShowCase_model> showCase_models, ArrayList<String> images) {
        this.con = context;
        this.showCase_models = showCase_models;
        this.images = images;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
    }

    @Override
    public int getCount() {
        return showCase_models.size();
    }

    @Override
    public Object getItem(int position) {
        return showCase_models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh;
        // A new row inflates the layout and caches its two child views in the tag. A recycled row
        // takes them back from the tag and skips findViewById.
        if (v == null) {
            vh = new ViewHolder();
            v = LayoutInflater.from(con).inflate(R.layout.row_showcase, parent, false);
            vh.image = (ImageView) v.findViewById(R.id.showcase_image);
            vh.title = (TextView) v.findViewById(R.id.showcase_title);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        final ShowCase_model model = showCase_models.get(position);
        vh.title.setText(model.getShowCase_title());
        // Glide loads into the reused ImageView and replaces any request still pending for the row
        // it showed before.
        Glide.with(con).load(model.getShowCase_image()).centerCrop().into(vh.image);
        // The listener is set on every bind, so it always refers to the current position and
        // model.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any category other than "3" is treated as an image post; category "2" or null
                // opens the gallery.
                if ("3".equals(model.getCategory())) {
                    con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + model.getVideo_id())));
                } else {
                    Intent i = new Intent(con, Showcase_image_gallery.class);
                    // Passes this row's comma-separated file names and the title to
                    // Showcase_image_gallery as extras.
                    i.putExtra("images", images.get(position));
                    i.putExtra("title", model.getShowCase_title());
                    con.startActivity(i);
                }
            }
        });
        return v;
    }
}
