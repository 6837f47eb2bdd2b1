/*
 * Builds slideshow pages from a list of string maps, each page being a centred LinearLayout
 * holding either a video player or a Glide-loaded image. Video players are kept by position so
 * destroyItem can release them. setDataset must be called before the pager asks for the count, and
 * the image mode applies to pages built after it is set.
 */
package com.fentalor.iconosquare.library.adapter.viewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.VideoPlayerCustomView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h1>ViewPagerSlideshow</h1>
 * PagerAdapter showing a slideshow of images and videos
 * */

public class ViewPagerSlideshow extends PagerAdapter {

    public static final int IMAGE_MODE_CENTER_CROP = 1;
    public static final int IMAGE_MODE_FIT_CENTER = 2;

    /**
     * Each entry uses the key t for its type, where vid marks a video, and u for the media URL.
     */
    public ArrayList<HashMap<String, String>> mDataset;
    /**
     * Live video players keyed by page position. An entry is added when a video page is built and
     * released and removed when that page is destroyed.
     */
    public HashMap<Integer, VideoPlayerCustomView> players;
    private Context mContext;
    private int mImageMode;

    public ViewPagerSlideshow(Context context) {
        super();
        mContext = context;
        players = new HashMap<>();
        mImageMode = IMAGE_MODE_CENTER_CROP;
    }

    public void setDataset(ArrayList<HashMap<String, String>> dataset) {
        mDataset = dataset;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final HashMap<String, String> item = mDataset.get(position);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);

        // Vidéo
        if (item.get("t").equals("vid")) {

            // A player is created only when none is stored for this position.
            if (!players.containsKey(position)) {
                final VideoPlayerCustomView video = new VideoPlayerCustomView(mContext);
                video.setId(R.id.post_video);
                players.put(position, video);
                // add into layout & start after 100ms
                layout.addView(players.get(position));
                // Playback starts 100 ms later. The identity check skips the start if destroyItem
                // released and removed this player in the meantime, or if another player has
                // replaced it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(players != null && players.get(position) == video) {
                            video.setDatasourceUrl(item.get("u"));
                            video.start();
                        }
                    }
                }, 100); // 100 - small delay value
            }
        }
        else {
            // Image
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(layoutParams);

            layout.addView(imageView);

            RequestOptions requestOptions;
            // Fit-center shows the whole image inside the page, while any other mode value falls
            // back to center-crop, which fills the page and trims the overflow.
            if(mImageMode == IMAGE_MODE_FIT_CENTER)
                requestOptions = new RequestOptions().fitCenter();
            else
                requestOptions = new RequestOptions().centerCrop();

            Glide.with(mContext)
                .load(item.get("u"))
                .apply(requestOptions)
                .into(imageView);
        }

        container.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Releasing the player before removing its view frees the video resources. Image pages
        // have no entry and only have their view removed.
        if(players.containsKey(position)) {
            players.get(position).release();
            players.remove(position);
        }
        container.removeView((View) object);
    }

    public int getImageMode() {
        return mImageMode;
    }

    /**
     * Already built pages keep their current scaling. Only pages instantiated after this call use
     * the new mode.
     */
    public void setImageMode(int imageMode) {
        mImageMode = imageMode;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "test";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
