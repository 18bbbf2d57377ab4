/*
 * Pager adapter over a fixed array of fragments; position indexes the array and the count is its
 * length.
 */
package com.ixvivio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 固定页面的Fragment适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public MyFragmentPagerAdapter(FragmentManager fragmentManager, Fragment[] fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance from the array; FragmentPagerAdapter asks only when its manager
        // holds no fragment for that position yet.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
