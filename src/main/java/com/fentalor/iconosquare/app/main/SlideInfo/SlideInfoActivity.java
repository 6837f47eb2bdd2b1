/*
 * Slideshow activity hosting a ViewPager filled from a scenario id taken from the "scenario"
 * intent extra. A bullet-style tab strip is bound to that pager as its page indicator, and tapping
 * the close label finishes the activity.
 */
package com.fentalor.iconosquare.app.main.SlideInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.viewPager.viewPagerScenario;
import com.fentalor.iconosquare.library.views.customViews.SlidingTabLayoutSlideshow;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class SlideInfoActivity extends AppCompatActivity {


    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_info);

        TextViewCustom close = (TextViewCustom) findViewById(R.id.close);

        // Default scenario, used when the launching intent carries no "scenario" extra.
        String idScenario = "1";

        Intent intent = getIntent();

        if( intent.hasExtra("scenario") )
            idScenario = intent.getStringExtra("scenario");

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // fills the pager with the pages of the chosen scenario
        new viewPagerScenario(idScenario, mViewPager, getSupportFragmentManager());

        SlidingTabLayoutSlideshow mTabLayout = (SlidingTabLayoutSlideshow) findViewById(R.id.viewpager_tabs);
        // These are static fields, so the bullet colours chosen here apply to every
        // SlidingTabLayoutSlideshow in the process, not just this one.
        SlidingTabLayoutSlideshow.SELECTED_BULLET_COLOR = R.color.v2bb_blue_main;
        SlidingTabLayoutSlideshow.UNSELECTED_BULLET_COLOR = R.color.colorWhite;
        // The tab strip gets its custom tab layout and bullet colours before setViewPager binds it
        // to the already filled pager.
        mTabLayout.setCustomTabView(R.layout.viewpager_tab_slidshow, R.id.tab_title);
        mTabLayout.setViewPager(mViewPager);

        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
