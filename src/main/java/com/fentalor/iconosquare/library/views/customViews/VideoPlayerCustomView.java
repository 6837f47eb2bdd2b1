/*
 * Plays a looping video from a URL on a SurfaceView, with a centered loading spinner and a
 * play/pause indicator. start creates the surface if needed; surfaceCreated or start then calls
 * startVideo, which builds a MediaPlayer and prepares it asynchronously. onPrepared seeks to the
 * saved position, plays or stays paused depending on the auto-start flag, and fits the surface to
 * the video's aspect ratio. Clicks, pause, stop and release update shared play flags, while onInfo
 * and onBufferingUpdate show or hide the spinner.
 */
package com.fentalor.iconosquare.library.views.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.Views;

public class VideoPlayerCustomView extends RelativeLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener
{
    Context mContext;

    int mControlsSizePX;
    /**
     * mIsPlaying is the intended state, which start sets before playback begins; mNeedStart marks
     * a start requested before a surface existed; mIsPrepared goes false with each new player and
     * true in onPrepared; mCurrentPos is the millisecond offset onPrepared seeks to.
     */
    boolean mIsPlaying = false;
    boolean mIsSurfaceCreated = false;
    boolean mNeedStart = false;
    boolean mIsPrepared = false;
    int mCurrentPos = 0;
    ImageView mPlayControl;
    ImageView mPauseControl;

    RelativeLayout mLoaderViewGroup;
    View mLoaderBGLayer;
    ProgressBar mLoaderProgress;

    /**
     * Set only from XML attributes in the attribute-taking constructors; the one-argument
     * constructor leaves both false.
     */
    boolean mNeedZOrder = false;
    boolean mAutoStart = false;

    boolean mDisplayControl = true;
    int mControlsSizeDP = 32;

    MediaPlayer mMediaPlayer;
    String mVideoURL;
    SurfaceHolder mSurfaceHolder;
    SurfaceView mSurface;

    /**
     * One LayoutParams object shared by both controls, so the margin set in setVideoSize moves
     * both.
     */
    RelativeLayout.LayoutParams paramsControls;

    public VideoPlayerCustomView(Context context)
    {
        super(context);
        initInnerViews();
    }

    public VideoPlayerCustomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The flags are read before initInnerViews because initSurfaces checks mNeedZOrder when it
        // creates the surface. Index 1 feeds mNeedZOrder and index 0 feeds mAutoStart.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerCustomView, 0, 0);
        try
        {
            mNeedZOrder = a.getBoolean(1, false);
            mAutoStart = a.getBoolean(0, false);
        }
        finally
        {
            a.recycle();
        }
        initInnerViews();
    }

    public VideoPlayerCustomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerCustomView, 0, 0);
        try
        {
            mNeedZOrder = a.getBoolean(1, false);
            mAutoStart = a.getBoolean(0, false);
        }
        finally
        {
            a.recycle();
        }
        initInnerViews();
    }

    public void initInnerViews()
    {
        mContext = this.getContext();

        mControlsSizePX = Views.convertDpToPx(mControlsSizeDP, mContext);

        // The surface is built first and added at index 0, so the loader and controls added later
        // sit above it, and its id already exists for the controls' RIGHT_OF rule.
        initSurfaces();

        RelativeLayout.LayoutParams paramsLoaderWrapper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLoaderWrapper.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoaderViewGroup = new RelativeLayout(mContext);

        mLoaderViewGroup.setLayoutParams(paramsLoaderWrapper);

        mLoaderBGLayer = new View(mContext);
        mLoaderBGLayer.setAlpha(1f);
        mLoaderBGLayer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.v2bb_background_black_radius));
        ViewGroup.LayoutParams paramsloaderBG = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The background and spinner are both 50 dp squares stacked in the centered wrapper, and
        // the 10 dp padding shrinks the spinner inside the background drawable.
        paramsloaderBG.width = Views.convertDpToPx(50, mContext);
        paramsloaderBG.height = Views.convertDpToPx(50, mContext);
        mLoaderBGLayer.setLayoutParams(paramsloaderBG);

        mLoaderViewGroup.addView(mLoaderBGLayer);

        ViewGroup.LayoutParams paramsloaderProgress = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsloaderProgress.width = Views.convertDpToPx(50, mContext);
        paramsloaderProgress.height = Views.convertDpToPx(50, mContext);
        mLoaderProgress = new android.widget.ProgressBar(mContext);
        mLoaderProgress.setLayoutParams(paramsloaderProgress);

        int smallSize = Views.convertDpToPx(10, mContext);
        mLoaderProgress.setPadding(smallSize, smallSize, smallSize, smallSize);

        mLoaderViewGroup.addView(mLoaderProgress);
        // The loader starts visible; onInfo and onBufferingUpdate hide it once rendering starts,
        // buffering ends or buffering reaches 100 percent.
        addView(mLoaderViewGroup);

        if (mDisplayControl)
        {

            paramsControls = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsControls.height = paramsControls.width = mControlsSizePX;
            // No vertical rule is added, so the controls sit at the top, just right of the
            // surface, until setVideoSize pulls them back over its edge.
            paramsControls.addRule(RelativeLayout.RIGHT_OF, mSurface.getId());

            mPlayControl = new ImageView(mContext);
            mPlayControl.setLayoutParams(paramsControls);
            // mPlayControl carries the pause drawable and is shown while playing; mPauseControl
            // carries the play drawable and is shown while paused. Both stay hidden until the
            // player is prepared or the view is clicked.
            mPlayControl.setImageResource(R.drawable.v2bb_ic_pause);
            mPlayControl.setVisibility(GONE);
            addView(mPlayControl);

            mPauseControl = new ImageView(mContext);
            mPauseControl.setLayoutParams(paramsControls);
            mPauseControl.setImageResource(R.drawable.v2bb_ic_play);
            mPauseControl.setColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite));
            mPauseControl.setVisibility(GONE);
            addView(mPauseControl);
        }


        // A click toggles playback only once a player is prepared. The flag is flipped first, and the
        // new state decides the action.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mMediaPlayer != null && mIsPrepared)
                {
                    Str.Log("PLAYING : " + String.valueOf(mIsPlaying));
                    mIsPlaying = !mIsPlaying;
                    if (mIsPlaying)
                    {
                        mMediaPlayer.start();
                        showPlayBtn();
                    }
                    else
                    {
                        mMediaPlayer.pause();
                        showPauseBtn();
                    }
                }
            }
        });
    }

    public void initSurfaces()
    {
        // Does nothing while a surface exists, so start can call it repeatedly; after
        // releaseSurfaces it builds a fresh one.
        if (mSurface == null)
        {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mSurface = new SurfaceView(mContext);
            mSurface.setId(R.id.post_video);
            mSurface.setLayoutParams(params);

            if (!mSurface.isInEditMode()) { /* need to do this cause of xml render */
                if (mNeedZOrder) {
                    mSurface.setZOrderOnTop(true);
                }
            }

            mSurfaceHolder = mSurface.getHolder();
            // Registering this view as the holder's callback lets surfaceCreated and
            // surfaceDestroyed track mIsSurfaceCreated and hand the holder to the player.
            mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            mSurfaceHolder.addCallback(this);
            addView(mSurface, 0);
        }
    }

    public void releaseSurfaces()
    {
        mSurfaceHolder = null;
        removeView(mSurface);
        mSurface = null;
    }

    public void setDatasourceUrl(String url)
    {
        mVideoURL = url;
    }

    public boolean start()
    {
        // Without a surface, the request is stored in mNeedStart, and surfaceCreated calls
        // startVideo later.
        if (mIsSurfaceCreated == false)
        {
            mNeedStart = true;
            initSurfaces();
        }
        else
        {
            mNeedStart = false;
            // startVideo builds a player only if none exists, and a newly built player is not yet
            // prepared; so only an existing prepared player starts here, and a new one starts in
            // onPrepared when mAutoStart is set.
            startVideo();
            if (mMediaPlayer != null && mIsPrepared)
            {
                mMediaPlayer.start();
                showPlayBtn();
            }
        }

        // Set even when playback is deferred; onPrepared resets it to false if mAutoStart is off.
        mIsPlaying = true;
        return mIsPlaying;
    }

    public boolean startVideo()
    {
        // A null or empty URL, or an existing player, skips setup and still returns true; false
        // means only that setup threw.
        if (mVideoURL != null && !mVideoURL.equals("") &&
                mMediaPlayer == null)
        {
            try
            {
                mMediaPlayer = new MediaPlayer();
                // Preparation runs asynchronously; until onPrepared sets this flag, clicks, start
                // and pause leave the player alone.
                mIsPrepared = false;
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setDataSource(mVideoURL);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepareAsync(); // prepare async to not block main thread
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnInfoListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);
            }
            catch(Exception e)
            {
                Str.Log("POST VIDEO PLAYER EXCEPTION");
                Str.Log(e.toString());
                // The partly built player is released and nulled, so the next call starts over.
                if (mMediaPlayer != null)
                {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                return false;
            }
        }
        return true;
    }

    public boolean pause()
    {
        if (mMediaPlayer != null)
        {
            // The position is saved whenever a player exists, so release, which calls this, keeps
            // the offset that a rebuilt player's onPrepared seeks to; stop resets it to 0 instead.
            mCurrentPos = mMediaPlayer.getCurrentPosition();
        }
        if (mMediaPlayer != null && mIsPlaying && mIsPrepared)
        {
            mMediaPlayer.pause();
        }
        mIsPlaying = false;
        return true;
    }

    public boolean stop()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPlaying = false;
        // Resetting to 0 makes the next prepared player start from the beginning. The player
        // is released and nulled, so a later start builds a new one.
        mCurrentPos = 0;
        return true;
    }

    public boolean release()
    {
        if (mMediaPlayer != null)
        {
            // The surface is removed before the player is released, and pause then stores the
            // position for the next player; with no player, nothing here runs, including the
            // surface removal.
            releaseSurfaces();
            pause();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPlaying = false;
        return true;
    }

    private void setVideoSize()
    {
        // Fits the video inside the view and keeps its aspect ratio. A 1920x1080 video (1.78) in a
        // 1000x1000 view (1.0) is wider, so the surface becomes 1000x562; a 720x1280 video
        // (0.5625) becomes 562x1000.
        float videoProportion = (float) mMediaPlayer.getVideoWidth() / (float) mMediaPlayer.getVideoHeight();
        int width = this.getWidth();
        int height = this.getHeight();
        float viewProportion = (float) width / (float) height;

        ViewGroup.LayoutParams lp = mSurface != null ? mSurface.getLayoutParams() : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (videoProportion > viewProportion) {
            lp.width = width;
            lp.height = (int) ((float) width / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) height);
            lp.height = height;
        }

        if (mSurface != null)
        {
            mSurface.setLayoutParams(lp);
        }
        // The controls are laid out RIGHT_OF the surface; a negative left margin equal to their
        // own width moves them back inside its right edge, over the video.
        paramsControls.setMargins(-mControlsSizePX, 0, 0, 0);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mIsSurfaceCreated = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mIsSurfaceCreated = true;
        // An existing player is given the new holder; a player built by startVideo uses
        // mSurfaceHolder instead.
        if (mMediaPlayer != null)
        {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
        if (mNeedStart)
        {
            startVideo();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Seeks to mCurrentPos, which is 0 unless pause saved a position, and then plays or stays
        // paused; the surface is resized here because the video dimensions are known only once the
        // player is prepared.
        mIsPrepared = true;
        mediaPlayer.seekTo(mCurrentPos);
        if (mAutoStart)
        {
            mediaPlayer.start();
            showPlayBtn();
        }
        else
        {
            mIsPlaying = false;
            showPauseBtn();
        }
        setVideoSize();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                Str.Log("Media player", "Rendering start");
                mLoaderViewGroup.setVisibility(GONE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Str.Log("Media player", "Buffering starts");
                mLoaderViewGroup.setVisibility(VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Str.Log("Media player", "Buffering ends");
                mLoaderViewGroup.setVisibility(GONE);
                break;
            default:
                Str.Log("Mediaplayer - onInfo default", String.valueOf(what));
                break;
        }
        // Returning false reports the event as not handled.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Str.Log("Media player - buffering", String.valueOf(percent) + "%");
        // Reaching 100 percent hides the spinner even without a MEDIA_INFO_BUFFERING_END event.
        if (percent >= 100)
        {
            mLoaderViewGroup.setVisibility(GONE);
        }
    }

    public void showPlayBtn()
    {
        // Both toggles do nothing when mDisplayControl is false, since the control views are then
        // never created.
        if (mDisplayControl)
        {
            mPlayControl.setVisibility(View.VISIBLE);
            mPauseControl.setVisibility(View.GONE);
        }
    }
    public void showPauseBtn()
    {
        if (mDisplayControl)
        {
            mPlayControl.setVisibility(View.GONE);
            mPauseControl.setVisibility(View.VISIBLE);
        }
    }
}
