/*
 * Pages through views that the caller has already built, adding each one to the pager container
 * when it is instantiated and removing it when it is destroyed. Titles come from a separate list
 * read by the same position. Both lists must be set before the pager queries the adapter.
 */
package com.fentalor.iconosquare.library.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * <h1>ViewPagerStatsGeneric</h1>
 * PagerAdapter showing a given list of views with their titles
 * */

public class ViewPagerStatsGeneric extends PagerAdapter {

    private ArrayList<View> mDataset;
    private ArrayList<String> mTitles;

    private Context mContext;

    public ViewPagerStatsGeneric(Context context) {
        super();
        mContext = context;
    }

    /**
     * Page order follows this list. Each page shows the same View instance every time, so it must
     * not have another parent when it is added.
     */
    public void setDataset(ArrayList<View> dataset) {
        mDataset = dataset;
    }
    /**
     * Read in parallel with the dataset, so it needs at least as many entries as there are pages
     * that get a title.
     */
    public void setTitles(ArrayList<String> titles) {
        mTitles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mDataset.get(position);
        container.addView(view);
        return view;

    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching the view lets the same instance be added again when the page is recreated.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
