/*
 * Feeds a grid of tiles, each pairing an icon from tiles with a label from title, coloured by
 * colors at the same position. The cell count is the length of title, and a recycled cell reuses
 * the holder stored in its tag.
 */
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

public class GridAdap extends BaseAdapter {

    Context con;
    String[] title;
    String[] colors;
    int[] tiles;
    int count;

    static {
        // Enables vector drawables from resources on older platform versions, process-wide, once
        // the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * tiles and colors must be at least as long as titles. tiles holds drawable ids. count is
     * stored and not read here.
     */
    public GridAdap(Context context, String[] titles, int count, int[] tiles, String[] colors) {
        this.con = context;
        this.title = titles;
        this.colors = colors;
        this.tiles = tiles;
        this.count = count;
    }

    static class ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView time;
        RelativeLayout min_lay;
    }

    @Override
    public int getCount() {
        return title.length;

    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than tile data; the arrays are read directly by index.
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
        vh.ivImage.setImageResource(tiles[position]);
        vh.tvName.setText(title[position]);
        // Color.parseColor accepts forms such as "#RRGGBB" or a colour name and throws
        // IllegalArgumentException on anything else.
        vh.tvName.setTextColor(Color.parseColor(colors[position]));


        return v;
    }
}
