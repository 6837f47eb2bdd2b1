/*
 * A RecyclerView adapter that shows one media header row at position 0, followed by rows from one
 * of three lists: comments, likes or stats. Which list is used depends on mMode, which
 * getItemCount and getItemViewType both switch on. The row count is that list's size plus one, and
 * every position after the header reads entry position-1. Callers fill the lists and set the mode
 * and no-detail flag through setters, none of which notify the adapter, so the caller must refresh
 * it afterwards. The header shows a slideshow, a video or an image depending on the keys in its
 * map. The slideshow adapter and video player are kept in fields so the page listener and like-row
 * clicks can reach them, and onViewRecycled releases the header's video and image load.
 */
package com.fentalor.iconosquare.library.adapter.recyclerview;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.profile.ProfileActivity;
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerSlideshow;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.SlidingTabLayoutSlideshow;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.VideoPlayerCustomView;
import com.fentalor.iconosquare.library.views.customViews.ViewPagerWrapContent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewMediaCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // ATTRIBUTES

    private Context mContext;
    /**
     * Header data. Only entry 0 is read, because the header is always position 0. Its keys include
     * "preload", "slideshowNb", "slideshow<i>", "video", "img", "dt", "cptn", "lik" and "com".
     */
    private List<Map<String, String>> mDatasetHeader;
    /**
     * Comment rows keyed "id", "usrn", "dt" and "txt". "dt" must be a numeric timestamp string,
     * because Long.parseLong throws on null or non-numeric text.
     */
    private List<Map<String, String>> mDatasetComments;
    /**
     * Like rows keyed "id" and "usrn". The id becomes the row's tag and is passed on as user_id
     * when the row is clicked.
     */
    private List<Map<String, String>> mDatasetLikes;
    /**
     * Stats rows. "nbL", "nbC", "saves", "impr" and "reach" are parsed as longs, and "reach_rate",
     * "nbERate" and "nbEReach" are parsed as doubles. All eight must be present and numeric or
     * binding throws.
     */
    private List<Map<String, String>> mDatasetStats;


    /**
     * Values for setMode. Any value other than MODE_LIKES or MODE_STATS falls to the default
     * branches and behaves as comments mode.
     */
    public static final int MODE_COMMS = 0;
    public static final int MODE_LIKES = 1;
    public static final int MODE_STATS = 2;

    /**
     * Returned by getItemViewType and matched in onCreateViewHolder, which throws for any value
     * not listed here.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_COMM = 1;
    private static final int TYPE_ITEM_LIKES = 2;
    private static final int TYPE_ITEM_STATS = 3;

    private int mMode = MODE_COMMS;
    /**
     * When true, item rows are bound with their layout set to GONE and none of their data is read.
     * The header row is unaffected.
     */
    private boolean mNoDetail = false;

    /**
     * Replaced with a new instance on every slideshow header bind. The page listener reads its
     * players map to pause off-screen videos.
     */
    public ViewPagerSlideshow mSlideShowAdapter;
    /**
     * The video player from the last header bound with a "video" key. Clicking a like row releases
     * it before leaving for the profile screen.
     */
    private VideoPlayerCustomView mPlayerVideo;

    // ACCESSORS

    public void setDatasetHeader(List<Map<String, String>> datasetHeader) { mDatasetHeader = datasetHeader; }
    /**
     * These setters only swap the list reference. The caller must call a notify method for the
     * change to show.
     */
    public void setDatasetComments(List<Map<String, String>> datasetContent) { mDatasetComments = datasetContent; }
    public void setDatasetLikes(List<Map<String, String>> datasetLikes) { mDatasetLikes = datasetLikes; }
    public void setDatasetStats(List<Map<String, String>> datasetStats) { mDatasetStats = datasetStats; }



    // CONSTRUCTORS

    public RecyclerViewMediaCommentAdapter(Context context) {
        // All lists start empty so the size checks in onBindViewHolder and getItemCount work
        // before any setter is called. With empty lists the adapter reports one row, the header.
        mContext = context;
        mDatasetHeader = new ArrayList<>();
        mDatasetComments = new ArrayList<>();
        mDatasetLikes = new ArrayList<>();
        mDatasetStats = new ArrayList<>();
    }





    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout that matches the view type from getItemViewType. Each row type has
        // its own holder class that looks up its views once.
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_ITEM_COMM) {

            // COMMENTS ITEM ROW

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_media_comment, parent, false);
            vh = new VHItemComm(v);
        } else if (viewType == TYPE_ITEM_LIKES) {

            // LIKES ITEM ROW

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_media_like, parent, false);
            vh = new VHItemLike(v);
        } else if (viewType == TYPE_ITEM_STATS) {

            // STATS ITEM ROW

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_media_stats, parent, false);
            vh = new VHItemStats(v);
        } else if (viewType == TYPE_HEADER) {

            // HEADER ROW

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_media_header, parent, false);
            vh = new VHHeader(v);
        } else {
            // Reached only if a view type other than the four TYPE_ constants is passed in.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Item positions are offset by one because the header occupies position 0, so adapter
        // position 3 shows entry 2. The size > 0 guards skip binding when the matching list is
        // empty.
        if (holder instanceof VHItemComm && mDatasetComments.size() > 0) {

            // COMMENTS ITEM ROW

            if (mNoDetail) {
                // NO DETAIL
                ((VHItemComm) holder).mLayout.setVisibility(View.GONE);
            } else {
                // DETAIL ok
                ((VHItemComm) holder).mLayout.setVisibility(View.VISIBLE);
                ((VHItemComm) holder).mId = mDatasetComments.get(position-1).get("id");
                ((VHItemComm) holder).mAvatar.setText(mDatasetComments.get(position-1).get("usrn"));
                ((VHItemComm) holder).mUsername.setText(mDatasetComments.get(position-1).get("usrn"));
                ((VHItemComm) holder).mDate.setText(Date.convertTimestampToPrettyString(Long.parseLong(mDatasetComments.get(position-1).get("dt")), mContext));
                ((VHItemComm) holder).mText.setText(mDatasetComments.get(position-1).get("txt"));
                ((VHItemComm) holder).mText.colorActiveText();
                ((VHItemComm) holder).mLayout.setTag(((VHItemComm) holder).mId);
            }
        } else if (holder instanceof VHItemLike && mDatasetLikes.size() > 0) {

            // LIKES ITEM ROW

            if (mNoDetail) {
                // NO DETAIL
                ((VHItemLike) holder).mLayout.setVisibility(View.GONE);
            } else {
                // DETAIL ok
                ((VHItemLike) holder).mLayout.setVisibility(View.VISIBLE);
                ((VHItemLike) holder).mId = mDatasetLikes.get(position-1).get("id");
                ((VHItemLike) holder).mAvatar.setText(mDatasetLikes.get(position-1).get("usrn"));
                ((VHItemLike) holder).mUsername.setText(mDatasetLikes.get(position-1).get("usrn"));
                ((VHItemLike) holder).mLayout.setTag(((VHItemLike) holder).mId);
                ((VHItemLike) holder).mLayout.setOnClickListener(new View.OnClickListener() {
                    // Opens the profile screen for the liked user. mContext is cast to Activity
                    // here, so the adapter must be built with an Activity context for like clicks
                    // to work.
                    @Override
                    public void onClick(View v) {
                        // Stops the header video before navigating away so it does not keep
                        // playing.
                        if (mPlayerVideo != null)
                            mPlayerVideo.release();
                        HashMap<String, String> extras = new HashMap<String, String>();
                        // The tag was set to this row's "id" during bind. String.valueOf turns a
                        // missing tag into the text "null".
                        extras.put("user_id", String.valueOf(v.getTag()));
                        Router router = new Router((Activity) mContext);
                        router.changeActivity(ProfileActivity.class, extras);
                    }
                });
            }
        } else if (holder instanceof VHItemStats && mDatasetStats.size() > 0) {

            // STATS ITEM ROW

            if (mNoDetail) {
                // NO DETAIL
                ((VHItemStats) holder).mLayout.setVisibility(View.GONE);
            } else {
                // DETAIL ok
                ((VHItemStats) holder).mLayout.setVisibility(View.VISIBLE);
                ((VHItemStats) holder).mNumbLikes.setText(NumberFormat.getInstance().format(Long.parseLong(mDatasetStats.get(position-1).get("nbL"))));
                ((VHItemStats) holder).mNumbComments.setText(NumberFormat.getInstance().format(Long.parseLong(mDatasetStats.get(position-1).get("nbC"))));
                ((VHItemStats) holder).mNumbSaves.setText(NumberFormat.getInstance().format(Long.parseLong(mDatasetStats.get(position-1).get("saves"))));
                ((VHItemStats) holder).mNumbImpressions.setText(NumberFormat.getInstance().format(Long.parseLong(mDatasetStats.get(position-1).get("impr"))));
                ((VHItemStats) holder).mNumbReach.setText(NumberFormat.getInstance().format(Long.parseLong(mDatasetStats.get(position-1).get("reach"))));
                ((VHItemStats) holder).mNumbReachRate.setText(NumberFormat.getInstance().format(Double.parseDouble(mDatasetStats.get(position-1).get("reach_rate"))) + "%");
                ((VHItemStats) holder).mNumbEngRate.setText(NumberFormat.getInstance().format(Double.parseDouble(mDatasetStats.get(position-1).get("nbERate"))) + "%");
                ((VHItemStats) holder).mNumbEngReach.setText(NumberFormat.getInstance().format(Double.parseDouble(mDatasetStats.get(position-1).get("nbEReach"))) + "%");
            }
        } else if (holder instanceof VHHeader && mDatasetHeader.size() > 0) {

            // HEADER ROW

            final Map<String, String> item = mDatasetHeader.get(position);
            // A header map that contains "preload" leaves the whole header unbound, so the loader
            // and the previous contents stay as they are.
            if (item.get("preload") == null) {

                // Fades the loader out over 300 ms and sets it to GONE once the fade ends.
                final ProgressBar fLoader = ((VHHeader) holder).mLoader;
                // Start Fade Animation
                fLoader.animate().alpha(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fLoader.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // Load either an Image(cover or single std) OR a video OR a slideshow (TAB with viewPager)
                if (item.containsKey("slideshowNb")) {

                    // SLIDESHOW

                    ((VHHeader) holder).mSlideshowContainer.setVisibility(View.VISIBLE);
                    // "slideshowNb" gives how many "slideshow<i>" keys to read, from slideshow0 up
                    // to slideshow(N-1).
                    int slideshowNb = Integer.parseInt(item.get("slideshowNb"));

                    ArrayList<HashMap<String, String >> dataset = new ArrayList<HashMap<String, String >>();
                    for (int i = 0 ; i < slideshowNb ; i++) {
                        Map<String, String> preloadInfo = new HashMap<>();
                        // Each slide string holds two parts joined by ";;". For "a;;b", u is "a"
                        // and t is "b". A missing key or a string without ";;" throws here.
                        String[] subitems = item.get("slideshow" + i).split(";;");
                        preloadInfo.put("u", subitems[0]);
                        preloadInfo.put("t", subitems[1]);
                        // The raw cast lets the Map-typed entry be added to a list of HashMap. It
                        // succeeds because the entry was created as a HashMap.
                        dataset.add((HashMap) preloadInfo);
                    }

                    ((VHHeader) holder).mSlidingTabLayout.setDividerColors(android.R.color.transparent);
                    ((VHHeader) holder).mSlidingTabLayout.setCustomTabView(R.layout.viewpager_tab_slidshow, R.id.tab_title);
                    // A new slideshow adapter is built on every bind and replaces the field, so
                    // the page listener below always looks at the newest one.
                    mSlideShowAdapter = new ViewPagerSlideshow(mContext);
                    mSlideShowAdapter.setDataset(dataset);
                    ((VHHeader) holder).mSlideshowIcon.setVisibility(View.VISIBLE);
                    ((VHHeader) holder).mSlideshow.setAdapter(mSlideShowAdapter);
                    mSlideShowAdapter.notifyDataSetChanged();
                    ((VHHeader) holder).mSlidingTabLayout.setViewPager(((VHHeader) holder).mSlideshow);

                    // Removes the listener added by an earlier bind of this holder. Without this,
                    // a recycled holder would collect listeners that all run on each page change.
                    if (((VHHeader) holder).mPageListener != null)
                        ((VHHeader) holder).mSlideshow.removeOnPageChangeListener(((VHHeader) holder).mPageListener);
                    ((VHHeader) holder).mPageListener = new ViewPager.OnPageChangeListener() {
                        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                        @Override public void onPageScrollStateChanged(int state) { }
                        // Pauses each player in the slideshow adapter's map whose key differs from
                        // the newly selected page position and leaves the matching one alone.
                        @Override public void onPageSelected(int position) {
                            // Pause all video workers except for the one that is currently onscreen
                            for (Map.Entry<Integer, VideoPlayerCustomView> entry : mSlideShowAdapter.players.entrySet()) {
                                int key = entry.getKey();
                                VideoPlayerCustomView player = entry.getValue();
                                if (key != position) {
                                    player.pause();
                                }
                            }
                        }
                    };
                    ((VHHeader) holder).mSlideshow.addOnPageChangeListener(((VHHeader) holder).mPageListener);

                    ((VHHeader) holder).mLoader.setVisibility(View.GONE);
                    ((VHHeader) holder).mVideo.setVisibility(View.GONE);
                    ((VHHeader) holder).mImg.setVisibility(View.GONE);

                } else if (item.containsKey("video")) {

                    // VIDEO

                    ((VHHeader) holder).mVideo.setVisibility(View.VISIBLE);
                    // Kept so a like-row click can release this player. onViewRecycled releases it
                    // through the holder instead.
                    mPlayerVideo = ((VHHeader) holder).mVideo; // Keep a reference to the player so we can clean it.
                    // Start the video after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((VHHeader) holder).mVideo.setDatasourceUrl(item.get("video"));
                            ((VHHeader) holder).mVideo.start();
                        }
                    }, 100);
                    ((VHHeader) holder).mLoader.setVisibility(View.GONE);
                    ((VHHeader) holder).mImg.setVisibility(View.GONE);
                    ((VHHeader) holder).mSlideshowContainer.setVisibility(View.GONE);
                } else {

                    // SINGLE IMG

                    ((VHHeader) holder).mImg.setVisibility(View.VISIBLE);
                    // Glide loads the "img" URL center-cropped into the image view. onViewRecycled
                    // clears this request when the row is recycled.
                    Glide.with(mContext).load(item.get("img")).apply(new RequestOptions().centerCrop()).into(((VHHeader) holder).mImg);
                    ((VHHeader) holder).mLoader.setVisibility(View.GONE);
                    ((VHHeader) holder).mVideo.setVisibility(View.GONE);
                    ((VHHeader) holder).mSlideshowContainer.setVisibility(View.GONE);
                }

                ((VHHeader) holder).mDate.setText(Date.convertTimestampToPrettyString(Long.parseLong(item.get("dt")), mContext));
                ((VHHeader) holder).mCaption.setText(item.get("cptn"));
                ((VHHeader) holder).mCaption.colorActiveText();
                ((VHHeader) holder).mLikes.setText(item.get("lik"));
                ((VHHeader) holder).mComments.setText(item.get("com"));
                // In stats mode the header hides its caption and like/comment details. Every other
                // mode shows them again, which resets holders that were reused across modes.
                if (mMode==MODE_STATS) {
                    ((VHHeader) holder).mCaption.setVisibility(View.GONE);
                    ((VHHeader) holder).mDetails.setVisibility(View.GONE);
                } else {
                    ((VHHeader) holder).mCaption.setVisibility(View.VISIBLE);
                    ((VHHeader) holder).mDetails.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Releases the header's video player and cancels its Glide load so a reused header holder
        // does not keep playing or loading old media.
        super.onViewRecycled(holder);

        if (holder instanceof VHHeader && ((VHHeader) holder).mVideo != null) {
            ((VHHeader) holder).mVideo.release();
        }
        // Glide.with throws IllegalArgumentException when given an Activity that has been
        // destroyed. In that case the clear is skipped and the error ignored.
        try {
            if (holder instanceof VHHeader && ((VHHeader) holder).mImg != null) {
                Glide.with(mContext).clear(((VHHeader) holder).mImg);
            }
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Counts the list for the current mode plus one for the header. For example, 5 likes in
     * MODE_LIKES gives 6 rows, with positions 1 to 5 showing likes 0 to 4.
     */
    @Override
    public int getItemCount() {

        int size;
        switch (mMode) {
            case MODE_LIKES:
                size = mDatasetLikes.size();
                break;
            case MODE_STATS:
                size=mDatasetStats.size();
                break;
            default:
                size=mDatasetComments.size();
                break;
        }
        return size+1;

    }

    /**
     * Position 0 is always the header. Every other position takes the item type of the current
     * mode, so all item rows share one type at a time.
     */
    @Override
    public int getItemViewType(int position) {


            if (isPositionHeader(position))
                return TYPE_HEADER;
            switch (mMode) {
                case MODE_LIKES:
                    return TYPE_ITEM_LIKES;
                case MODE_STATS:
                    return TYPE_ITEM_STATS;
                default:
                    return TYPE_ITEM_COMM;
        }
    }



    /**
     * Changes which list getItemCount and getItemViewType use. It does not notify the adapter, so
     * the caller must refresh it.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setNoDetail(boolean noDetail) {
        mNoDetail = noDetail;
    }


    /**
     * The header is the only row at position 0, which is why item lookups subtract one.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    // HEADER ROW VIEWHOLDER

    class VHHeader extends RecyclerView.ViewHolder {

        ImageView             mImg;
        VideoPlayerCustomView mVideo;
        ViewPagerWrapContent  mSlideshow;
        ImageView             mSlideshowIcon;
        TextViewCustom        mDate;
        TextViewCustom        mComments;
        TextViewCustom        mCaption;
        TextViewCustom        mLikes;
        ProgressBar           mLoader;
        LinearLayout          mDetails;
        LinearLayout          mSlideshowContainer;
        SlidingTabLayoutSlideshow mSlidingTabLayout;
        /**
         * Stored on the holder so the next bind can remove the previous listener before adding a
         * new one.
         */
        ViewPager.OnPageChangeListener mPageListener;

        public VHHeader(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.media_img);
            mVideo = itemView.findViewById(R.id.post_video);
            mSlideshow = itemView.findViewById(R.id.viewpager_slideshow);
            mSlideshowIcon = itemView.findViewById(R.id.viewpager_slideshow_icon);
            mDate = itemView.findViewById(R.id.media_date);
            mCaption = itemView.findViewById(R.id.media_caption);
            mComments = itemView.findViewById(R.id.comments);
            mLikes = itemView.findViewById(R.id.likes);
            mLoader = itemView.findViewById(R.id.loader);
            mDetails = itemView.findViewById(R.id.details);
            mSlideshowContainer = itemView.findViewById(R.id.slideshow_container);
            mSlidingTabLayout = itemView.findViewById(R.id.viewpager_tabs);
        }
    }

    // COMMENTS ROW VIEWHOLDER

    class VHItemComm extends RecyclerView.ViewHolder {

        LinearLayout   mLayout;
        /**
         * The comment's "id", also stored as the layout's tag.
         */
        String         mId;
        AvatarInLetters mAvatar;
        TextViewCustom  mUsername;
        TextViewCustom  mDate;
        TextViewCustom mText;

        public VHItemComm(View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.media_comment_main);
            mAvatar = itemView.findViewById(R.id.media_comment_avatar);
            mUsername = itemView.findViewById(R.id.media_comment_username);
            mDate = itemView.findViewById(R.id.media_comment_date);
            mText = itemView.findViewById(R.id.media_comment_text);
        }
    }

    // LIKES ROW VIEWHOLDER

    class VHItemLike extends RecyclerView.ViewHolder {

        LinearLayout    mLayout;
        /**
         * The liker's "id". It is also put in the layout's tag, which the click listener reads as
         * user_id.
         */
        String          mId;
        AvatarInLetters mAvatar;
        TextViewCustom  mUsername;


        public VHItemLike(View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.media_comment_main);
            mAvatar = itemView.findViewById(R.id.media_comment_avatar);
            mUsername = itemView.findViewById(R.id.media_comment_username);

        }
    }

    // STATS ROW VIEWHOLDER

    class VHItemStats extends RecyclerView.ViewHolder {

        /**
         * Hidden in no-detail mode. Otherwise it holds the eight formatted figures below, grouped
         * by NumberFormat's default locale; rates keep up to three decimals and get a "%" suffix.
         */
        LinearLayout    mLayout;

        TextViewCustom  mNumbLikes;
        TextViewCustom  mNumbComments;
        TextViewCustom  mNumbSaves;
        TextViewCustom  mNumbImpressions;
        TextViewCustom  mNumbReach;
        TextViewCustom  mNumbReachRate;
        TextViewCustom  mNumbEngRate;
        TextViewCustom  mNumbEngReach;

        public VHItemStats(View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.media_comment_main);
            mNumbLikes = itemView.findViewById(R.id.numb_likes);
            mNumbComments = itemView.findViewById(R.id.numb_comms);
            mNumbSaves = itemView.findViewById(R.id.numb_saves);
            mNumbImpressions = itemView.findViewById(R.id.numb_impr);
            mNumbReach = itemView.findViewById(R.id.numb_reach);
            mNumbReachRate = itemView.findViewById(R.id.numb_reach_rate);
            mNumbEngRate = itemView.findViewById(R.id.numb_eng_rate);
            mNumbEngReach = itemView.findViewById(R.id.numb_eng_reach);

        }
    }
}
