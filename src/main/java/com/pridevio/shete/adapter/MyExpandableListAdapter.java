/*
 * Serves a list of Parent date groups to an ExpandableListView. Child counts and rows are read
 * straight from each Parent's Child list, so the list must not change without the adapter being
 * notified. Group views show the date. Child views show subject and notes, and each row decides
 * whether to show the attachment icon and open the file.
 */
package com.pridevio.shete.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pridevio.shete.Models.Child;
import com.pridevio.shete.Models.Parent;
import com.pridevio.shete.R;

import java.util.ArrayList;

/**
 * Dates as groups, each date's homework or assignments (subject and notes) as children. An
 * assignment with an attachment opens it on a tap.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    Context con;
    ArrayList<Parent> list_data;

    public MyExpandableListAdapter(Context context, ArrayList<Parent> list_data) {
        this.con = context;
        this.list_data = list_data;
    }

    @Override
    public int getGroupCount() {
        return list_data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list_data.get(groupPosition).getChild_data().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list_data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list_data.get(groupPosition).getChild_data().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is, and only the date text is rewritten.
        if (v == null) {
            v = LayoutInflater.from(con).inflate(R.layout.row_expand_group, parent, false);
        }
        ((TextView) v.findViewById(R.id.group_date)).setText(list_data.get(groupPosition).getDate());
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(con).inflate(R.layout.row_expand_child, parent, false);
        }
        final Child child = list_data.get(groupPosition).getChild_data().get(childPosition);
        ((TextView) v.findViewById(R.id.child_subject)).setText(child.getSubject_name());
        ((TextView) v.findViewById(R.id.child_notes)).setText(child.getSyllabus());
        // The attachment shows only for type "2" with a non-blank file_type. For example, type "2"
        // with file_type " " has no attachment, and type "1" never has one, whatever its other
        // fields.
        final boolean attached = "2".equals(child.getType()) && child.getFile_type() != null
                && child.getFile_type().trim().length() > 0;
        v.findViewById(R.id.child_attachment).setVisibility(attached ? View.VISIBLE : View.GONE);
        if (attached) {
            // A new listener is set on every bind and the else branch clears it, so a recycled row
            // never keeps the previous child's click target.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the viewer through the adapter's Context, with file_uri parsed as
                    // given.
                    con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(child.getFile_uri())));
                }
            });
        } else {
            v.setOnClickListener(null);
            // setOnClickListener always makes the view clickable, even with a null listener, so
            // clickable is reset here.
            v.setClickable(false);
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, whether or not it has an attachment.
        return true;
    }
}
