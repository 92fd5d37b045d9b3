package com.pridevio.shete.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridevio.shete.fragment.Home_work_fragment;

/**
 * Two tabs, each given a new Home_work_fragment with no arguments, so nothing set here tells the
 * two apart.
 */
public class HomeWork_TabsPagerAdapter extends FragmentPagerAdapter {

    public HomeWork_TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int index) {

        Fragment f = null;

        switch (index) {

            case 0:
                Home_work_fragment home_work_fragment = new Home_work_fragment();
                f = home_work_fragment;
                break;

            case 1:
                Home_work_fragment home_work_fragment1 = new Home_work_fragment();
                f = home_work_fragment1;
                break;


        }
        // An index outside 0 and 1 would return null. getCount keeps the pager within that range.
        return f;
    }
    @Override
    public int getCount() {
        return 2;
    }
}
