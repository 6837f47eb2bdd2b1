/*
 * Supplies fragments to a view pager from two maps keyed by page position: one holds the fragment
 * instances and the other holds each fragment's argument bundle, which is attached when the pager
 * asks for that page.
 */
package com.fentalor.iconosquare.library.adapter.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;

public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter
{
    private HashMap mPositionFragmentType;
    private HashMap mPositionDataBundle;

    private int nbFragments;

    public ViewPagerFragmentAdapter(FragmentManager fm, HashMap datasourceFragments, HashMap datasourceBundle) {
        super(fm);
        // The page count is taken once from the fragment map, so entries added to it later are not
        // counted.
        nbFragments = datasourceFragments.size();
        mPositionFragmentType = datasourceFragments;
        mPositionDataBundle = datasourceBundle;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Keys are autoboxed Integer positions. A missing fragment gives null and fails at
        // setArguments, while a missing bundle just sets null arguments.
        Fragment fragmentItem = (Fragment) mPositionFragmentType.get(position);
        Bundle bundleData = (Bundle) mPositionDataBundle.get(position);
        fragmentItem.setArguments(bundleData);
        return fragmentItem;
    }
    @Override
    public int getCount() { return nbFragments; }
}
