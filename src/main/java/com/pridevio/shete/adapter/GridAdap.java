package com.pridevio.shete.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.shete.R;

/**
 * A grid of image tiles, each with a coloured label.
 */
public class GridAdap extends BaseAdapter {

    Context con;
    String[] title;
    String[] time;
    int[] sids;
    int x;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * des and time must be at least as long as sname. des holds drawable ids. simages is stored in
     * x and not read here.
     */
    public GridAdap(Context context, String[] sname, int simages, int[] des, String[] time) {
        this.con = context;
        this.title = sname;
        this.time = time;
        sids = des;
        this.x = simages;
    }

    static class ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView time;
        RelativeLayout min_lay;
    }

    @Override
    public int getCount() {
        // The tile count comes from title alone, so the shorter arrays must not fall short of it.
        return title.length;

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh;

        if (v == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(con);
            v = inflater.inflate(R.layout.gridview_layout, parent, false);
            vh.ivImage = (ImageView) v.findViewById(R.id.images);
            vh.tvName = (TextView) v.findViewById(R.id.imgnames);


            v.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.ivImage.setImageResource(sids[position]);
        vh.tvName.setText(title[position]);
        // Each entry must be a colour string Color.parseColor accepts, such as "#FF0000".
        // Otherwise it throws IllegalArgumentException.
        vh.tvName.setTextColor(Color.parseColor(time[position]));


        return v;
    }
}
