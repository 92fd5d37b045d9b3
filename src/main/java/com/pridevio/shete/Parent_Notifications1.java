/*
 * Hosts two tabs over a ViewPager whose pages come from the FragmentPagerAdapter below; the
 * TabLayout takes its tab labels from getPageTitle.
 */
package com.pridevio.shete;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The notification tabs: Inbox (InboxNotf) and Sent (SentNotf).
 */
public class Parent_Notifications1 extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_pager);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        getSupportActionBar().setTitle("NOTIFICATIONS");
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is Inbox and any other position is Sent, which with a count of 2
                // means position 1. FragmentPagerAdapter calls this only when a page has no
                // fragment yet, so each tab keeps its first fragment.
                return position == 0 ? new InboxNotf() : new SentNotf();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Inbox" : "Sent";
            }
        });
        // Runs after setAdapter, so the tabs are built from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
