/*
 * Drives a two-page pager that compares likes or reactions with comments. It creates no views: it
 * returns pages that already sit inside the container, found by id, and gives each page a title
 * chosen at construction.
 */
package com.fentalor.iconosquare.library.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.R;

/**
 * <h1>ViewPagerHashCompare</h1>
 * PagerAdapter used to manage the 2 comparison tabs (Like and comments)
 * */

public class ViewPagerHashCompare extends PagerAdapter {

    private String[] mTitles;

    public ViewPagerHashCompare(Context context, boolean isCompetitorCompare) {
        super();

        // Only the first title depends on the flag: reactions for a competitor comparison, likes
        // otherwise. The second is always the comments title.
        if(isCompetitorCompare)
            mTitles = new String[] { context.getString(R.string.competitor_compare_reactions), context.getString(R.string.hash_compare_hash_comment) };
        else
            mTitles = new String[] { context.getString(R.string.hash_compare_hash_like), context.getString(R.string.hash_compare_hash_comment) };
    }

    @Override
     public Object instantiateItem(ViewGroup container, int position) {

        int layoutId = 0;
        // Position 0 maps to the likes view and position 1 to the comments view. The view found by
        // id is both the page and the key that isViewFromObject compares by identity.
        switch (position) {
            case 0:
                layoutId = R.id.hash_compare_likes;
                break;
            case 1:
                layoutId = R.id.hash_compare_comments;
                break;
        }

        return container.findViewById(layoutId);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view from the container, so it can no longer be found by id if the page
        // is instantiated again.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
