/*
 * Builds the slides of one scenario and hands them to the pager as two maps keyed by page
 * position. One map holds the fragments and the other holds the argument bundles. The constructor
 * picks the slides from the scenario id. addSlide then appends each one at the next free position,
 * so both maps grow in step.
 */
package com.fentalor.iconosquare.library.viewPager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.main.SlideInfo.SlideInfoFirstFragment;
import com.fentalor.iconosquare.app.main.SlideInfo.SlideInfoFragment;
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerFragmentAdapter;

import java.util.HashMap;

/**
 * Fills a pager with the slides of a scenario: "1" is the presentation shown before sign-in, "2"
 * the latest news. Only the last slide has a button, which closes the slideshow.
 */
public class viewPagerScenario {

    private final Context mContext;
    private final HashMap<Integer, Fragment> mFragments = new HashMap<>();
    private final HashMap<Integer, Bundle> mBundles = new HashMap<>();

    public viewPagerScenario(String idScenario, ViewPager pager, FragmentManager fm) {
        // The pager's context resolves the string resources that are put into the bundles.
        mContext = pager.getContext();
        // Comparing from the constant also handles a null id; any id other than "2" gets the
        // presentation slides.
        if ("2".equals(idScenario)) {
            addSlide(R.string.slide_news_competitors_title, R.string.slide_news_competitors_txt, 0);
            // The last news slide is the only one given a button, the close label.
            addSlide(R.string.slide_news_facebook_title, R.string.slide_news_facebook_txt, R.string.slide_btn_close);
        } else {
            // The first presentation page is a different fragment with an empty bundle. Because it
            // takes key 0, the slides added next land at 1, 2 and 3.
            mFragments.put(0, new SlideInfoFirstFragment());
            mBundles.put(0, new Bundle());
            addSlide(R.string.slide_stats_title, R.string.slide_stats_txt, 0);
            addSlide(R.string.slide_schedule_title, R.string.slide_schedule_txt, 0);
            addSlide(R.string.slide_comments_title, R.string.slide_comments_txt, R.string.slide_btn_start);
        }
        // The adapter receives both maps only after every slide has been added.
        pager.setAdapter(new ViewPagerFragmentAdapter(fm, mFragments, mBundles));
    }

    /**
     * Appends a SlideInfoFragment page; btn 0 means no button.
     */
    private void addSlide(int title, int txt, int btn) {
        // Using the current size as the key keeps positions contiguous from 0. For example, in the
        // news scenario the two slides take keys 0 and 1.
        int position = mFragments.size();
        Bundle args = new Bundle();
        args.putString("title", mContext.getString(title));
        args.putString("txt", mContext.getString(txt));
        // When btn is 0, the bundle has no "btn" key at all.
        if (btn != 0) {
            args.putString("btn", mContext.getString(btn));
        }
        // The fragment and its bundle are stored under the same position key.
        mFragments.put(position, SlideInfoFragment.newInstance(position));
        mBundles.put(position, args);
    }
}
