/*
 * Hosts the three ways of picking media for a new scheduled post as swipeable tabs: phone gallery,
 * media library and camera. onCreate builds the tab titles, gives them to a pager adapter that
 * creates one fragment per position, and binds a sliding tab strip to the pager. Storage
 * permission results that reach the activity are passed on to every attached fragment, and each
 * fragment decides whether the result concerns it. Screen tracking and a post-creation log entry
 * are recorded on each onCreate.
 */
package com.fentalor.iconosquare.app.schedule;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.views.customViews.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class AddPostActivity extends GenericActivity {

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    private SlidingTabLayout mSlidingTabLayout;

    /**
     * Source tags that begin the ";;"-separated media descriptor passed to the preview and edit
     * screens. For example, the camera tab sends "loc;;/x/a.jpg;;pho" for a local file.
     */
    public static final String TYPE_MEDIA_LIBRARY = "mdlib";
    public static final String TYPE_LOCAL = "loc";

    ArrayList<String> mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);

        // Init titles array
        mTitles = new ArrayList<>();
        // The title order must match the positions in ScreenSlidePagerAdapter.getItem: index 0 is
        // the phone library, 1 the media library and 2 the camera.
        mTitles.add(getString(R.string.add_media_phone_library));
        mTitles.add(getString(R.string.add_media_media_library));
        mTitles.add(getString(R.string.add_media_take_photo));

        // Tabs
        mPager = findViewById(R.id.viewpager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), mTitles);
        mPager.setAdapter(mPagerAdapter);

        mSlidingTabLayout = findViewById(R.id.viewpager_tabs);
        mSlidingTabLayout.setDividerColors(android.R.color.transparent);
        mSlidingTabLayout.setCustomTabView(R.layout.stats_viewpager_tab_nostrip, R.id.tab_title);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setDrawStripTop(true);
        mSlidingTabLayout.setViewPager(mPager);

        // Listeners
        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Tracking.doScreenTracking(this,"addPost");

        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("PostScheduler", "CreateNewPost", null));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment the manager holds receives the result. The tabs check the request code
        // themselves, so codes they do not expect are ignored there. The list and its entries may
        // be null, which is why both checks are needed.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * As a state pager adapter, it can destroy off-screen fragments and later recreate them
     * through getItem, so each call returns a fresh instance.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> mTitles;

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment r;
            switch (position) {
                // Any position outside 0 to 2 also falls back to the phone library tab.
                case 0:
                default:
                    r = new AddPostPhoneLibraryFragment();
                    break;
                case 1:
                    r = new MediaLibraryFragment();
                    break;
                case 2:
                    r = new AddPostDirectPhotoFragment();
                    break;
            }
            return r;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // This throws for a position past the end of the titles list, so the list must hold at
            // least getCount() entries.
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the three titles and the three getItem cases.
            return 3;
        }
    }
}
