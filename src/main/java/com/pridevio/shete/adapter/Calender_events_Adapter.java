/*
 * Lists calendar events, one row per Event, each with a description and a coloured marker. Each
 * event's data is turned into a string and split on commas: the first part is the text shown and
 * the second a colour code. update swaps in a new list and context and refreshes the list.
 */
package com.pridevio.shete.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.pridevio.shete.R;

import java.util.List;

public class Calender_events_Adapter extends BaseAdapter {
    Context con;
    List<Event> events;

    static {
        // Lets vector drawables load from resources on older platform versions; this is a
        // process-wide setting applied once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Calender_events_Adapter(Context context, List<Event> events) {
        this.con = context;
        this.events = events;
    }


    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Event; callers that need the event must read the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView desc;
        View view;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder vh;

        if (v == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(con);
            v = inflater.inflate(R.layout.calendar_event_list_item, parent, false);
            v.setTag(vh);

            vh.desc = (TextView) v.findViewById(R.id.event_description);
            vh.view = v.findViewById(R.id.event_color);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // For data "Exam,2" the row shows "Exam" and, through the checks below, the red shape. The
        // data must contain a comma, or reading index 1 throws.
        vh.desc.setText(events.get(position).getData().toString().split(",")[0]);

        // Codes 1 to 4 pick yellow, red, green and blue in turn; any other code leaves the marker
        // background unchanged.
        if (events.get(position).getData().toString().split(",")[1].equals("1")) {
            vh.view.setBackground(con.getResources().getDrawable(R.drawable.event_shape_yellow));

        } else if (events.get(position).getData().toString().split(",")[1].equals("2")) {
            vh.view.setBackground(con.getResources().getDrawable(R.drawable.event_shape_red));

        } else if (events.get(position).getData().toString().split(",")[1].equals("3")) {
            vh.view.setBackground(con.getResources().getDrawable(R.drawable.event_shape_green));

        } else if (events.get(position).getData().toString().split(",")[1].equals("4")) {
            vh.view.setBackground(con.getResources().getDrawable(R.drawable.event_shape_blue));

        }
        return v;
    }

    public void update(Context con, List<Event> events) {
        this.con = con;
        this.events = events;
        notifyDataSetChanged();
    }
}
