/*
 * Builds a swipeable media slideshow: a ViewPager filling the spare height with a corner badge,
 * above a page indicator strip. setDataset hands the list of string maps to a ViewPagerSlideshow
 * adapter and wires up the pager and indicator. It also registers a listener that pauses the
 * adapter's video players on pages that are not selected. setIconToStory and setIconToCarousel
 * switch the badge and the isStory flag, which setDataset reads to choose the image mode, so they
 * must run before setDataset to affect the images.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerSlideshow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlideShow extends LinearLayout {


    private ArrayList<HashMap<String,String>> dataset;

    private ViewPager.OnPageChangeListener viewPagerListener;
    private ViewPagerSlideshow mSlideShowAdapter;

    private ViewPagerWrapContent viewPager;
    private RelativeLayout viewPagerContainer;
    private SlidingTabLayoutSlideshow tabs;
    private ImageView icon;

    /**
     * This is read only in setDataset, so changing it does not alter images already shown until
     * setDataset runs again.
     */
    private boolean isStory = false;

    public SlideShow(Context context) {
        super(context);

        createSubViews();
    }

    public SlideShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        createSubViews();
    }

    public SlideShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createSubViews();
    }

    public SlideShow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createSubViews();
    }

    private void createSubViews(){
        // MainLayout Init
        ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.setLayoutParams(mainLayoutParams);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);


        // ViewPager init
        LinearLayout.LayoutParams vpContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
        // A height of 0 with weight 1 lets the pager container take all the height left after the
        // indicator strip.
        viewPagerContainer = new RelativeLayout(getContext());
        viewPagerContainer.setLayoutParams(vpContainerLayoutParams);
        viewPager = new ViewPagerWrapContent(getContext());
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));


        // Icon Init
        int size = (int) getContext().getResources().getDimension(R.dimen.picto_base_size);
        int space = (int) getContext().getResources().getDimension(R.dimen.v2bb_margin_half);
        icon = new ImageView(this.getContext());


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size,size);
        // ALIGN_PARENT_END exists only from API 17. ALIGN_PARENT_RIGHT is added on every version
        // so older devices still pin the badge to the right edge.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(space,space,space,space);
        icon.setLayoutParams(params);
        icon.setImageResource(R.drawable.v2bb_ic_carousel);


        // Indicator Init
        RelativeLayout.LayoutParams tabsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tabsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tabsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tabsLayoutParams.topMargin = (int) getContext().getResources().getDimension(R.dimen.v2bb_margin_small);
        tabs = new SlidingTabLayoutSlideshow(getContext());
        tabs.setLayoutParams(tabsLayoutParams);


        // The pager is added before the icon so the badge is drawn on top of the images; the
        // container comes first vertically, so the indicator sits below.
        this.viewPagerContainer.addView(viewPager);
        this.viewPagerContainer.addView(icon);

        this.addView(viewPagerContainer);
        this.addView(tabs);
    }



    /**
     * Returns the same list object last passed to setDataset, or null before the first call.
     */
    public ArrayList<HashMap<String, String>> getDataset() {
        return dataset;
    }

    public void setDataset(ArrayList<HashMap<String, String>> dataset) {
        this.dataset = dataset;

        // The adapter is created on the first call and reused afterwards, so later calls give it
        // new data instead of building another one.
        if(mSlideShowAdapter == null) {
            mSlideShowAdapter = new ViewPagerSlideshow(getContext());
        }

        // Image mode: fit center for stories, center crop otherwise
        if(isStory){
            mSlideShowAdapter.setImageMode(ViewPagerSlideshow.IMAGE_MODE_FIT_CENTER);
        }else{
            mSlideShowAdapter.setImageMode(ViewPagerSlideshow.IMAGE_MODE_CENTER_CROP);
        }

        mSlideShowAdapter.setDataset(this.dataset);
        this.viewPager.setAdapter(mSlideShowAdapter);





        this.tabs.setDividerColors(android.R.color.transparent);
        this.tabs.setCustomTabView(R.layout.viewpager_tab_slidshow, R.id.tab_title);
        this.tabs.setViewPager(viewPager);

        mSlideShowAdapter.notifyDataSetChanged();


        // The listener is built only once; removing it before adding keeps a single registration
        // when setDataset runs several times.
        if(viewPagerListener == null){
            viewPagerListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Players are keyed by page position. Selecting page 2 with players at 0 and 2
                    // pauses the one at 0 and leaves the one at 2 untouched; nothing here starts
                    // playback.
                    for(Map.Entry<Integer,VideoPlayerCustomView> entry : mSlideShowAdapter.players.entrySet()) {
                        int key = entry.getKey();
                        VideoPlayerCustomView player = entry.getValue();
                        if(key != position) {
                            player.pause();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
        }

        viewPager.removeOnPageChangeListener(viewPagerListener);
        viewPager.addOnPageChangeListener(viewPagerListener);
    }

    /**
     * Shows the story pictogram tinted light grey and marks the slideshow as a story, so the next
     * setDataset uses fit-centre images.
     */
    public void setIconToStory(){
        this.icon.setImageResource(R.drawable.v2bb_ic_story);
        this.icon.setColorFilter(ContextCompat.getColor(getContext(),R.color.v2bb_grey_lighter));

        this.isStory = true;
    }
    /**
     * Undoes setIconToStory: the carousel badge with the same tint, and centre-crop images on the
     * next setDataset.
     */
    public void setIconToCarousel(){
        this.icon.setImageResource(R.drawable.v2bb_ic_carousel);
        this.icon.setColorFilter(ContextCompat.getColor(getContext(),R.color.v2bb_grey_lighter));

        this.isStory = false;
    }
}
