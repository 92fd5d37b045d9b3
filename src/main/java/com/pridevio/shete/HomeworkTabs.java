/*
 * Sets up the action bar with an up arrow. It then binds HomeWork_TabsPagerAdapter to the
 * ViewPager and lets TabLayout build its tabs from it before relabelling them.
 */
package com.pridevio.shete;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.pridevio.shete.adapter.HomeWork_TabsPagerAdapter;

/**
 * Hosts HomeWork_TabsPagerAdapter: a Homework tab and an Assignments tab.
 */
public class HomeworkTabs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_pager);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("HOMEWORK");
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager.setAdapter(new HomeWork_TabsPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager creates the tabs from the adapter. getTabAt is only valid after this
        // call, and only for indexes the adapter provides. The labels set below replace any page
        // titles the adapter supplies.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("Homework");
        tabLayout.getTabAt(1).setText("Assignments");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
