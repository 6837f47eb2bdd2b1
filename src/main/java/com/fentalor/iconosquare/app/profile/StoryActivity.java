/*
 * Shows one story: its image or video, its creation date, the current account's avatar and name,
 * and ten statistics read from intent extras. onCreate parses each statistic from a string extra,
 * formats it with the default locale's NumberFormat, and picks the image or video view from the
 * type extra. The video player follows the activity lifecycle: paused in onPause, released and
 * dropped in onStop, then started again or rebuilt from the stored URL in onResume.
 */
package com.fentalor.iconosquare.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.VideoPlayerCustomView;

import java.text.NumberFormat;
import java.util.HashMap;

public class StoryActivity extends GenericActivity
{

    /* Static keys */
    public static String KEY_TYPE = "type";
    public static String KEY_URL = "url";
    public static String KEY_THUMBNAIL = "thumbnail";

    public static String KEY_IMPRESSION = "impr";
    public static String KEY_REACH = "reach";
    public static String KEY_AVG_IMPRESSIONS = "avg_impr";
    public static String KEY_REACH_RATE = "reach_rate";
    public static String KEY_TAPS_BACK = "taps_back";
    public static String KEY_TAPS_FORWARD = "taps_forward";
    public static String KEY_EXITS = "exits";
    public static String KEY_REPLIES = "replies";
    public static String KEY_COMPLETION_RATE = "compl_rate";
    public static String KEY_EXIT_RATE = "exit_rate";
    public static String KEY_CREATED_TIME = "created_time";


    /* Media */
    String mMediaUrl;
    /**
     * Set to null once onStop releases it; onResume relies on that null to know it must rebuild
     * the player.
     */
    VideoPlayerCustomView mVideo;
    ImageView mImg;

    /* Story infos */
    TextViewCustom impr;
    TextViewCustom reach;
    TextViewCustom avgImpr;
    TextViewCustom reachRate;
    TextViewCustom tapsBack;
    TextViewCustom tapsForward;
    TextViewCustom exits;
    TextViewCustom replies;
    TextViewCustom complRate;
    TextViewCustom exitsRate;
    ProgressBar progress;

    /* Menu */
    ImageButton backButton;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        /* ViewHolder */
        mImg = findViewById(R.id.media_img);
        mVideo = findViewById(R.id.post_video);

        impr = findViewById(R.id.numb_impr);
        reach = findViewById(R.id.numb_reach);
        avgImpr = findViewById(R.id.numb_avg_impr);
        reachRate = findViewById(R.id.numb_reach_rate);
        tapsBack = findViewById(R.id.nb_taps_back);
        tapsForward = findViewById(R.id.nb_taps_forward);
        exits = findViewById(R.id.nb_exits);
        replies = findViewById(R.id.nb_replies);
        complRate = findViewById(R.id.nb_compl_rate);
        exitsRate = findViewById(R.id.nb_exit_rate);
        progress =  findViewById(R.id.progress);

        /* USER INFOS */
        Intent i = getIntent();
        NumberFormat myFormat = NumberFormat.getInstance();
        String tmp;
        long ltmp;
        double dtmp;

        // Long.parseLong throws NumberFormatException on a missing (null) or non-numeric extra, so
        // each count extra must be present.
        ltmp = Long.parseLong(i.getStringExtra(KEY_IMPRESSION));
        impr.setText(myFormat.format(ltmp));

        ltmp = Long.parseLong(i.getStringExtra(KEY_REACH));
        reach.setText(myFormat.format(ltmp));

        dtmp = Double.parseDouble(i.getStringExtra(KEY_AVG_IMPRESSIONS));
        avgImpr.setText(myFormat.format(dtmp));

        dtmp =Double.parseDouble(i.getStringExtra(KEY_REACH_RATE));
        // The rate is printed as parsed with a percent sign added, e.g. "12.5" shows as 12.5%.
        reachRate.setText(myFormat.format(dtmp) + "%");

        ltmp =Long.parseLong(i.getStringExtra(KEY_TAPS_BACK));
        tapsBack.setText(myFormat.format(ltmp));

        ltmp =Long.parseLong(i.getStringExtra(KEY_TAPS_FORWARD));
        tapsForward.setText(myFormat.format(ltmp));

        ltmp =Long.parseLong(i.getStringExtra(KEY_EXITS));
        exits.setText(myFormat.format(ltmp));

        ltmp =Long.parseLong(i.getStringExtra(KEY_REPLIES));
        replies.setText(myFormat.format(ltmp));

        dtmp =Double.parseDouble(i.getStringExtra(KEY_COMPLETION_RATE));
        complRate.setText(myFormat.format(dtmp) + "%");

        dtmp =Double.parseDouble(i.getStringExtra(KEY_EXIT_RATE));
        exitsRate.setText(myFormat.format(dtmp) + "%");

        // dtmp still holds the exit rate here, so the bar shows the remaining share. With a max of
        // 100 and an exit rate of 37.8, the cast truncates to 37 and the progress is 63.
        progress.setProgress((progress.getMax() - (int)dtmp));

        /* Media */
        tmp = i.getStringExtra(KEY_TYPE);
        mMediaUrl = i.getStringExtra(KEY_URL);

        // The type extra must be present because equals is called on it; any value other than
        // "vid" is shown as an image.
        if (tmp.equals("vid"))
        {
            mVideo.setVisibility(View.VISIBLE);
            Handler mH = new Handler();
            // Runs on the main thread 100 ms later, after onCreate has returned; only then is the
            // source set and playback started.
            mH.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mVideo.setDatasourceUrl(mMediaUrl);
                    mVideo.start();
                }
            }, 100);
            mImg.setVisibility(View.GONE);
        }
        else
        {
            mImg.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(mMediaUrl)
                    .into(mImg);

            mVideo.setVisibility(View.GONE);
        }

        // created_time is parsed as a long timestamp and passed to Date for the displayed text.
        ltmp = Long.parseLong(i.getStringExtra(KEY_CREATED_TIME));
        TextViewCustom mediaDate;
        mediaDate =  findViewById(R.id.media_date);
        mediaDate.setText(Date.convertTimestampToPrettyString(ltmp, this));

        /* PROFILE INFOS */
        IconosquareApplication iapp = IconosquareApplication.from(this);
        // Avatar and name come from the app's current account, not from the intent; without an
        // account both views keep their layout defaults.
        if (iapp != null && (iapp.getCompte() != null))
        {
            Glide.with(this)
                    .load(iapp.getCompte().getPhoto())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .circleCrop())
                    .into((ImageView)findViewById(R.id.media_avatar));

            TextViewCustom mediaUsername =  findViewById(R.id.media_username);
            mediaUsername.setText(iapp.getCompte().getName());
        }


        /* Analytics */
        Tracking.doScreenTracking(StoryActivity.this, "storyDetail");
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        HashMap<String, String> weblog_options = new HashMap<String, String>();

        // An empty or missing URL is left out of the log options.
        if (mMediaUrl != null && !mMediaUrl.equals(""))
            weblog_options.put("storyURL", mMediaUrl);
        weblogs.addLog(weblogs.createFullLog("detailStory", "openDetailStory", weblog_options));

        /* Menu */
        backButton = findViewById(R.id.returnButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /* ------------------------------------------ */
    /* LIFECYCLE */
    /* ------------------------------------------ */

    @Override
    protected void onPause()
    {
        super.onPause();
        // Null check because onStop clears mVideo.
        if (mVideo != null)
            mVideo.pause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mVideo != null)
        {
            // Releasing here and nulling the field lets onResume tell a paused player, which is
            // simply started again, from a released one, which is rebuilt.
            mVideo.release();
            mVideo = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A kept player is restarted. Otherwise, for a video story that has a URL, the view is
        // looked up again and given its source before it starts.
        if (mVideo != null)
            mVideo.start();
        else if (mMediaUrl != null && !mMediaUrl.equals("") && "vid".equals(getIntent().getStringExtra(KEY_TYPE)))
        {
            mVideo = findViewById(R.id.post_video);
            mVideo.setDatasourceUrl(mMediaUrl);
            mVideo.start();
        }
    }

}
