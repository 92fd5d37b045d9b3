package com.pridevio.shete.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridevio.shete.fragment.Assignment_fragment;
import com.pridevio.shete.fragment.Home_work_fragment;

/**
 * Two tabs: 0 is a new Home_work_fragment, 1 a new Assignment_fragment.
 */
public class HomeWork_TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for a page that has none yet.
     */
    public HomeWork_TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int index) {

        Fragment f = null;

        switch (index) {

            case 0:
                f = new Home_work_fragment();
                break;

            case 1:
                f = new Assignment_fragment();
                break;


        }
        // Any index other than 0 or 1 returns null; getCount keeps the pager to those two
        // positions.
        return f;
    }
    @Override
    public int getCount() {
        return 2;
    }
}
