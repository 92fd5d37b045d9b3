/*
 * Builds the home grid from four parallel arrays indexed by tile position: titles, drawables,
 * colour strings and target Activity classes. GridAdap gets the titles, their count, the drawables
 * and the colours, and a tap starts screens[position]. The four arrays must therefore keep the
 * same order and the same length, which is 15 each.
 */
package com.pridevio.shete;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pridevio.shete.adapter.GridAdap;

/**
 * Home screen: one tile per feature. Add Student opens ParentLogin with the "home" extra, so back
 * there returns here.
 */
public class GridActivity extends AppCompatActivity {

    /**
     * The tile count comes from titles.length. If a title is added without matching entries in the
     * other arrays, a tap on the new tile reads past the end of screens.
     */
    String[] titles = {"Homework", "Lesson Plan", "Attendance", "Time Table", "Exams",
            "Progress Report", "Calendar", "Showcase", "Notifications", "Compose", "Fees",
            "Transport", "Profile", "Settings", "Add Student"};
    int[] tiles = {R.drawable.tile_homework, R.drawable.tile_lesson_plan, R.drawable.tile_attendance,
            R.drawable.tile_timetable, R.drawable.tile_exams, R.drawable.tile_progress,
            R.drawable.tile_calendar, R.drawable.tile_showcase, R.drawable.tile_notifications,
            R.drawable.tile_compose, R.drawable.tile_fees, R.drawable.tile_transport,
            R.drawable.tile_profile, R.drawable.tile_settings, R.drawable.tile_add_student};
    String[] colors = {"#c2185b", "#ff9800", "#00bcd4", "#673ab7", "#e91e63", "#39b885",
            "#03a9f4", "#ffc107", "#4caf50", "#c2185b", "#ff9800", "#00bcd4", "#673ab7",
            "#e91e63", "#39b885"};
    Class<?>[] screens = {HomeworkTabs.class, Parent_LessonPlan.class, Attendance.class,
            Timetable.class, Examtimetable.class, Progress_Report.class, Callendar_updated.class,
            ShowCase_updated.class, Parent_Notifications1.class, ComposeNotf.class, Pay_fees.class,
            Transport.class, Myprofile.class, Parent_Settings.class, ParentLogin.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid);
        // The theme must provide a support action bar, because ab is used straight away.
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("HOME");

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new GridAdap(this, titles, titles.length, tiles, colors));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(GridActivity.this, screens[position]);
                // This compares Class identity, so any tile whose target is ParentLogin gets the
                // extra, whatever its position.
                if (screens[position] == ParentLogin.class) {
                    i.putExtra("home", true);
                }
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The other screens reopen this one on back, so back here leaves the app for the launcher.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // The home Intent starts as a new task, so the launcher comes up in its own task rather
        // than inside this one.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
