/*
 * Lets the user create or edit a scheduled post, save it as a draft, or publish it straight away
 * through an Instagram share. onCreate reads the intent extras: create mode uses one ";;"-joined
 * params string, and edit mode uses separate keys. It then sets a default date and time, fits the
 * layout to the media type, and after a short delay calls loadContent, which wires the listeners.
 * Button presses go through submitScheduledPost, which picks a draft save, a token check, an ACL
 * bypass or a server quota check before savePost sends a file upload or a plain request.
 * successSubmit either starts the share, continuing in afterDownload for remote media, or routes
 * back to MainActivity. All of these steps share state through mMode, mUri, mType, mYmd/mHi,
 * mNeedShare and mPostType.
 */
package com.fentalor.iconosquare.app.schedule;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.DownloadActivity;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.security.IsValidTokenDeserializer;
import com.fentalor.iconosquare.library.api.security.SecurityAPI;
import com.fentalor.iconosquare.library.callbacks.PostMediaCallback;
import com.fentalor.iconosquare.library.exception.BadEditPostException;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.icono.InstagramShare;
import com.fentalor.iconosquare.library.icono.Permissions;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.PostPlannerPostsCache;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.models.generic.SettingsOption;
import com.fentalor.iconosquare.library.okhttp.CountingFileRequestBody;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Debug;
import com.fentalor.iconosquare.library.utils.Device;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.EditTextCustom;
import com.fentalor.iconosquare.library.views.customViews.SlideShow;
import com.fentalor.iconosquare.library.views.customViews.SquareLayout;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.dialog.DialogDatePicker;
import com.fentalor.iconosquare.library.views.dialog.DialogRevalidateToken;
import com.fentalor.iconosquare.library.views.dialog.DialogTimePicker;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DownloadActivity so that the download started by InstagramShare.download() for remote
 * media ends in the afterDownload override at the bottom of this class. Every network result is
 * handed back to this activity's public methods (successSubmit, errorSubmit and the loader
 * helpers), so those must keep their signatures.
 */
public class SchedulerPostEditActivity extends DownloadActivity {

    /** Key for Schedule Mode */
    public static final String MODE_CREATE = "create";
    /**
     * Compared with the "mode" intent extra in onCreate and with mMode in savePost and
     * successSubmit; successSubmit can switch mMode to the literal "edit" once the server returns
     * an id for a newly created post.
     */
    public static final String MODE_EDIT = "edit";

    /** Key for the caller of the edit activity */
    public static final String FROM_LOCAL = "loc";
    /**
     * Expected as the first ";;"-separated field of the create-mode "params" extra;
     * validateParamString sets mIsLocal for "loc" and reads a media library id for "mdlib".
     */
    public static final String FROM_MEDIA_LIBRARY = "mdlib";

    /** Caption limit chars */
    static final int NB_MAX_CHAR = 2200;
    /**
     * The caption watcher shows each limit minus the current count without clamping, so both
     * counters can show negative numbers once the caption goes past a limit.
     */
    static final int NB_MAX_HASHTAG = 30;
    /**
     * Id of the post being edited, read from the "icoId" extra; it is sent as "post_id" by
     * savePost in edit mode and used to look up the cached row in successSubmit, which replaces it
     * with a returned editPostId.
     */
    String mIcoIdPost = null;

    /** Intent extra extracted values */
    String mMode, mUri, mType, mYmd, mHi, mFrom, mIcoId;

    /** Local? */
    boolean mIsLocal = false;

    /** To know if we have to share the post once we finished publishing this */
    boolean mNeedShare = false;
    /** When updating some params in the view, this boolean provides info of just updated view or not */
    boolean mJustUpdated = false;

    /**
     * Built only by initShare, and only for the "img", "pho" and "vid" types; for any other type
     * it keeps its earlier value, which is null on first use, so every caller that dereferences it
     * depends on the type.
     */
    private InstagramShare instagramShare;
    /**
     * Filled in successSubmit only when mNeedShare is set; initShare reads its type, image or
     * video path and caption to build instagramShare.
     */
    private PostPlannerPostsCache postToShare;

    /**
     * Starts as regular and is switched to draft only by the draft branch of submitScheduledPost;
     * successSubmit reads it to add the "dialog_congratz_isDraft" parameter when routing back.
     */
    String mPostType = API.SCHEDULER_STATE_REGULAR;

    /** ArrayList containing non-needed-download extra media files (for stories) */
    private ArrayList<HashMap<String, String>> mExtraUrls;

    /** XML Elements */
    ConstraintLayout mContainer;
    ScrollView mScrollView;
    EditTextCustom mCaption;
    Switch mAutopost;
    TextViewCustom mUsername, mNbChar, mNbHashtag, mDate, mTime;
    ImageView mThumbnail;
    LinearLayout mDateContainer, mTimeContainer, mCTAContainer;
    Button mScheduleAction, mDraftAction, mPostAction;
    /**
     * Overlay faded in by displayLoader and out by hideLoader; mActionText inside it carries
     * progress, security-check, quota and error messages while a submission runs.
     */
    RelativeLayout mActionLoader;
    TextViewCustom mActionText;
    private SlideShow mSlideshow;
    private SquareLayout mSlideshowContainer;

    /** Base Height cache, for the good display of view when the keyboard appear / disappear */
    int baseContentHeight = 0;

    /**
     * Steps run in a fixed order: layout, user check, view lookups, default date, intent parsing,
     * layout listener, type-based visibility, logging, then either a redirect or a deferred
     * loadContent. Without a "mode" extra the whole parsing block is skipped, so no listener,
     * redirect or loadContent happens and only the return button gets wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post_edit);
        //Force logout if no User saved in app instance
        if(IconosquareApplication.from(this).getUser_2() == null){
            // Returning here leaves every view field null, so nothing below may run when there is
            // no stored user.
            User.logout(this);
            return;
        }

        /** Reference Elements */
        mContainer = findViewById(R.id.activity_add_post_edit);
        mScrollView = findViewById(R.id.scrollView);
        mCaption = findViewById(R.id.post_caption);
        mAutopost = findViewById(R.id.autopost);
        mUsername = findViewById(R.id.post_username);
        mNbChar = findViewById(R.id.nb_char);
        mNbHashtag = findViewById(R.id.nb_hash);
        mDate = findViewById(R.id.date);
        mTime = findViewById(R.id.time);
        mThumbnail = findViewById(R.id.post_image);
        mDateContainer = findViewById(R.id.date_container);
        mTimeContainer = findViewById(R.id.time_container);
        mCTAContainer = findViewById(R.id.block_cta);
        mScheduleAction = findViewById(R.id.schedule);
        mDraftAction = findViewById(R.id.draft);
        mPostAction = findViewById(R.id.publish);
        mActionLoader = findViewById(R.id.layout_action);
        mActionText = findViewById(R.id.text_action);
        mSlideshow = findViewById(R.id.slideshow);
        mSlideshowContainer = findViewById(R.id.slideshow_container);

        //Set initial text from xml id's
        mNbChar.setText(getString(R.string.nb_char, NB_MAX_CHAR));
        mNbHashtag.setText(getString(R.string.nb_hastag, NB_MAX_HASHTAG));
        mActionText.setText(getString(R.string.schedule_in_progress));

        //Define initial date for the popup
        long timestamp = Date.getCurrentTimestamp() + 600; //10min later
        // mHi holds only the hour and colon at this point; the minutes are appended after rounding
        // so the two-digit minute is always taken from the final timestamp.
        mYmd = Date.convertTimestampLongToDateString(timestamp, "yyyy-MM-dd", this); //yyyy-MM-dd
        mHi = Date.convertTimestampLongToDateString(timestamp, "HH:", this); //HH:mm
        int nextMinutesSubmultiple = Integer.parseInt(Date.convertTimestampLongToDateString(timestamp, "mm", this)); //mm
        // Rounds the default up to the next multiple of five minutes. For example, if now plus 600
        // seconds reads 14:37, then 37 % 5 = 2 and (5 - 2) * 60 = 180 seconds are added, giving
        // 14:40. mYmd and mHi are recomputed because the shift can cross an hour or a day: 23:58
        // becomes 00:00 on the next date.
        if(nextMinutesSubmultiple%5 != 0) {
            timestamp += (5 - nextMinutesSubmultiple % 5) * 60;
            mYmd = Date.convertTimestampLongToDateString(timestamp, "yyyy-MM-dd", this);
            mHi = Date.convertTimestampLongToDateString(timestamp, "HH:", this);
            nextMinutesSubmultiple = Integer.parseInt(Date.convertTimestampLongToDateString(timestamp, "mm", this));
        }
        // Zero-pads the minutes by prefixing "0" and keeping the last two characters: 5 gives "05"
        // and 40 gives "040", which becomes "40". The date and time fields must stay in
        // "yyyy-MM-dd" and "HH:mm" form because the pickers and every submission parse them back
        // with those patterns.
        mHi += ("0" + String.valueOf(nextMinutesSubmultiple)).substring(("0" + String.valueOf(nextMinutesSubmultiple)).length() - 2);
        mDate.setText(mYmd);
        mTime.setText(mHi);

        /** Get Params from intent */
        Intent intent = getIntent();
        boolean validData = false;
        // Only this block fills mType, mUri and the other inputs. validData stays false unless one
        // of the two mode branches accepts its extras.
        if(intent.hasExtra("mode")){
            mMode = intent.getStringExtra("mode");
            // Create mode delegates to validateParamString, which also sets mFrom, mType, mUri
            // and, depending on the source, mIsLocal or mIcoId.
            if ((mMode.equals(MODE_CREATE) && intent.hasExtra("params"))) {
                //Mode Create - Params in one string separated by ";;"
                validData = validateParamString(intent.getStringExtra("params"));
            } else if(mMode.equals(MODE_EDIT) && intent.hasExtra("icoId") && !intent.getStringExtra("icoId").equals("")
                    && intent.hasExtra("caption") && intent.hasExtra("date") && intent.hasExtra("uri") && intent.hasExtra("type")){
                //Mode EDIT - Different keys for all params
                validData = true;
                //Set old value to the inputs
                ((TextViewCustom) findViewById(R.id.title)).setText(getString(R.string.edit_post));
                //Caption
                mCaption.setText(intent.getStringExtra("caption") != null ? intent.getStringExtra("caption") : "");
                //Autopost
                mAutopost.setChecked(!intent.hasExtra("autopost") || intent.getStringExtra("autopost").equals("1"));
                //Date
                mDate.setText(intent.getStringExtra("date") != null ? Date.convertTimestampLongToDateString(Long.parseLong(intent.getStringExtra("date")), "yyyy-MM-dd", this) : "");
                // The "date" extra is a timestamp string parsed with Long.parseLong and split into
                // the two display fields; the "autopost" extra above counts as on when it is
                // absent or equal to "1".
                mTime.setText(intent.getStringExtra("date") != null ? Date.convertTimestampLongToDateString(Long.parseLong(intent.getStringExtra("date")), "HH:mm", this) : "");
                //Media Url info
                mUri = intent.getStringExtra("uri");
                // Edit mode never sets mIsLocal, so the thumbnail is loaded from the string form
                // of this uri even when it is a local path.
                mType = intent.getStringExtra("type");
                //Extra Urls
                if(intent.hasExtra("extraUrls")) {
                    // "extraUrls" holds entries separated by ";;", each written as "url!!type" and
                    // stored under keys "u" and "t" for the slideshow. For example,
                    // "a.jpg!!img;;b.mp4!!vid" gives two maps: {u=a.jpg, t=img} and {u=b.mp4,
                    // t=vid}.
                    mExtraUrls = new ArrayList<>();
                    String[] s = TextUtils.split(intent.getStringExtra("extraUrls"), ";;");
                    for (int i = 0; i < s.length; i++) {
                        String[] temp = TextUtils.split(s[i], "!!");
                        HashMap<String, String> ms = new HashMap<>();
                        ms.put("u", temp[0]);
                        ms.put("t", temp[1]);
                        mExtraUrls.add(ms);
                    }
                }
                //ID
                mIcoIdPost = intent.getStringExtra("icoId");
            }
            //Keep the CTA block at the bottom when the content is smaller than the scroll view
            mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // baseContentHeight is captured only on the first pass, while it is still 0,
                    // so later height changes in the scroll view, such as the keyboard resizing
                    // it, are compared against the original content height. When the content is
                    // shorter, the scroll view fills the viewport and the CTA block is pinned to
                    // the parent bottom; otherwise the pin is cleared. The layout change itself
                    // causes another global layout pass, so mJustUpdated makes the listener skip
                    // exactly one pass instead of reacting to its own change.
                    ConstraintLayout constraintLayout = findViewById(R.id.content);
                    if (baseContentHeight == 0)
                        baseContentHeight = constraintLayout.getHeight();
                    if (!mJustUpdated) {
                        if (baseContentHeight < mScrollView.getHeight()) {
                            if (!mScrollView.isFillViewport()) {
                                mScrollView.setFillViewport(true);
                                mJustUpdated = true;
                                ConstraintSet set = new ConstraintSet();
                                set.clone(constraintLayout);
                                set.connect(R.id.block_cta, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                                set.applyTo(constraintLayout);
                            }
                        } else if (baseContentHeight >= mScrollView.getHeight()) {
                            if (mScrollView.isFillViewport()) {
                                mScrollView.setFillViewport(false);
                                mJustUpdated = true;
                                ConstraintSet set = new ConstraintSet();
                                set.clone(constraintLayout);
                                set.clear(R.id.block_cta, ConstraintSet.BOTTOM);
                                set.applyTo(constraintLayout);
                            }
                        }
                    } else {
                        mJustUpdated = false;
                    }
                }
            });
            //That's the good to know if we can post content or not & for variable init
            switch(mType == null ? "" : mType){
                case "vid":
                default:
                    findViewById(R.id.publish).setVisibility(View.VISIBLE);
                    findViewById(R.id.block_autopost).setVisibility(View.GONE);
                    mAutopost.setChecked(false);
                    break;
                case "img":
                case "pho":
                    // When the account can autopost images, the publish button is hidden, so the
                    // share path is reachable for images only when autopost is not offered.
                    if (IconosquareApplication.from(this).getCompte().getCanAutopost()) {
                        findViewById(R.id.block_autopost).setVisibility(View.VISIBLE);
                        findViewById(R.id.publish).setVisibility(View.GONE);
                        findViewById(R.id.info_autopost).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(SchedulerPostEditActivity.this, getString(R.string.post_planer_edit_intel), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        findViewById(R.id.block_autopost).setVisibility(View.GONE);
                        mAutopost.setChecked(false);
                        findViewById(R.id.publish).setVisibility(View.VISIBLE);
                    }
                    break;
                case "sli": //Slideshow
                case "sto": //Story
                    findViewById(R.id.publish).setVisibility(View.GONE);
                    findViewById(R.id.block_autopost).setVisibility(View.GONE);
                    mAutopost.setChecked(false);
                    // Stories hide the caption and both counters and show the slideshow; the
                    // slideshow gets data only from extraUrls, which only edit mode fills, and it
                    // is skipped when that list is empty.
                    if (mType.equals("sto")) {
                        findViewById(R.id.nb_char).setVisibility(View.GONE);
                        findViewById(R.id.nb_hash).setVisibility(View.GONE);
                        findViewById(R.id.post_caption).setVisibility(View.GONE);
                        mSlideshowContainer.setVisibility(View.VISIBLE);
                        mSlideshow.setIconToStory();
                        if (mExtraUrls != null && mExtraUrls.size() > 0) {
                            mSlideshow.setDataset(mExtraUrls);
                        }
                    }
                    break;
            }

            //Tracking
            Tracking.doScreenTracking(this, "addPostEdit");
            //Debug mode
            if(mMode != null && !mMode.equals("")){
                // The mode is logged only when non-empty; the weblog below records it as-is, which
                // can be null.
                Debug.logKey(Debug.KEY_MODE, mMode);
            }
            //Weblogs
            Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
            HashMap<String, String> wparams = new HashMap<>();
            wparams.put("mode", mMode);
            weblogs.addLog(weblogs.createFullLog("PostScheduler", "SubmitPostScreen", wparams));

            //Validator not OK, redirect to Main
            if(!validData) {
                // Invalid input is reported to Crashlytics and the user is sent to MainActivity;
                // returning here means loadContent never runs, so none of the action buttons get
                // listeners.
                Crashlytics.logException(new BadEditPostException("Invalid mode or params - MODE : " + mMode));
                new Router(SchedulerPostEditActivity.this).changeActivity(MainActivity.class);
                return;
            } else {
                /** Start data loading on UI thread */
                new Handler().postDelayed(new Runnable() {
                    // The Handler is created on the main thread, so loadContent runs there about
                    // 100 ms later, after the first layout has been posted.
                    @Override
                    public void run() {
                        loadContent();
                    }
                }, 100);
            }
        }

        // The return button is wired on every path that gets past the user check, including the
        // invalid-data redirect path and the case with no "mode" extra.
        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Param validation for MODE_CREATE
     * MODE_CREATE is used by app to store new post draft or shedule it
     *
     * @return true if the params are valid
     */
    private boolean validateParamString(String params){
        // String.split drops trailing empty fields, so "loc;;/p/x.jpg;;" yields two fields and is
        // rejected. An empty string yields [""], which falls to the default case. For example,
        // "loc;;/p/x.jpg;;img" passes with mUri "/p/x.jpg", mType "img" and mIsLocal true, and
        // "mdlib;;<url>;;vid;;42" passes with mIcoId "42".
        String[] splitedParams = params.split(";;");
        mFrom = splitedParams[0];
        switch (mFrom){
            case FROM_LOCAL:
                //0 = 'loc', 1 = '$path', 2 = '$type'
                if(splitedParams.length == 3){
                    //Correct params length
                    mType = splitedParams[2];
                    mUri = splitedParams[1];
                    mIsLocal = true;
                    return true;
                }
                return false;
            case FROM_MEDIA_LIBRARY:
                //0 = 'mdlib', 1 = '$url', 2 = '$type', 3 = '$id'
                if(splitedParams.length == 4){
                    //Correct params length
                    mIcoId = splitedParams[3];
                    mType = splitedParams[2];
                    mUri = splitedParams[1];
                    return true;
                }
                return false;
            default:
                return false;
        }


    }

    /**
     * Validation OK, loadContent View
     */
    private void loadContent(){

        // On ACTION_DOWN outside the caption's global visible rectangle, the caption loses focus
        // and the soft keyboard is hidden. Returning false lets the touch continue to normal
        // handling.
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mCaption.isFocused()) {
                        Rect outRect = new Rect();
                        mCaption.getGlobalVisibleRect(outRect);
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            mCaption.clearFocus();
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });

        // Same dismissal as the container listener, but checked on ACTION_UP; returning false
        // keeps scrolling working.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mCaption.isFocused()) {
                        Rect outRect = new Rect();
                        mCaption.getGlobalVisibleRect(outRect);
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            mCaption.clearFocus();
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });

        /**
         * Data display
         * Caption and nb left char & hashtag
         */
        mUsername.setText(IconosquareApplication.from(this).getCompte().getName());
        // Remaining characters are 2200 minus the caption length. Hashtags are counted as "#"
        // followed by at least one letter, digit, "_" or "-": "Hi #sun #sea-side #" counts 2,
        // since the bare "#" does not match, and shows 28. The edit-mode caption is set in
        // onCreate before this watcher is attached, so the counters keep their full initial values
        // until the first change.
        TextWatcher mCaptionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNbChar.setText(getString(R.string.nb_char, NB_MAX_CHAR - s.length()));
                Pattern MY_PATTERN = Pattern.compile("#([A-Za-z0-9_-]+)");
                Matcher mat = MY_PATTERN.matcher(s);
                int count_hashtag = 0;
                while (mat.find()) {
                    count_hashtag++;
                }
                mNbHashtag.setText(getString(R.string.nb_hastag, NB_MAX_HASHTAG - count_hashtag));
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mCaption.addTextChangedListener(mCaptionWatcher);

        /**
         *
         * Dates Actions
         *
         */
        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] ymd = mDate.getText().toString().split("-");
                // Splits the "yyyy-MM-dd" text and subtracts one from the month, since the picker
                // is given a zero-based month: "03" becomes 2. The callback writes back whatever
                // getFullDate returns, which must keep the same pattern for later parsing.
                final DialogDatePicker dialog = new DialogDatePicker(view.getContext(), Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1])-1, Integer.parseInt(ymd[2]));
                dialog.setCallback(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        mDate.setText(dialog.getFullDate());
                        return true;
                    }
                });
            }
        });

        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] hi = mTime.getText().toString().split(":");
                // Splits the "HH:mm" text into hour and minute for the picker; as with the date,
                // the callback's text must stay in "HH:mm" form for submitScheduledPost and
                // savePost to parse it.
                final DialogTimePicker dialog = new DialogTimePicker(view.getContext(), Integer.parseInt(hi[0]), Integer.parseInt(hi[1]));
                dialog.setCallback(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        mTime.setText(dialog.getFullDate());
                        return true;
                    }
                });
            }
        });

        /**
         * Image/Video preview
         *
         * As Post's URI is Local or String, we send both possibilities and Glide take care of the rest
         */
        RequestOptions options = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(8)).placeholder(R.drawable.v2bb_ic_placeholder_media);
        // Local create-mode media is loaded as a File and every other uri as a string; both are
        // center-cropped with rounded corners, and the placeholder shows until the load finishes.
        Glide.with(this).load(mIsLocal ? new File(mUri) : mUri).apply(options).into(mThumbnail);

        /**
         * Action buttons management
         */
        mScheduleAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date and time are combined and parsed with "yyyy-MM-dd HH:mm"; a moment
                // earlier than now is rejected with a toast before the loader appears, so no
                // request is sent.
                mNeedShare = false; //False = No share at the end

                /** Parse Scheduled time and date to standardized timestamp */
                long timestamp = Date.convertStringDateToTimestamp(mDate.getText().toString() + " " + mTime.getText().toString(), "yyyy-MM-dd HH:mm", SchedulerPostEditActivity.this);
                if(timestamp < Date.getCurrentTimestamp())
                    Toast.makeText(view.getContext(), getString(R.string.error_date_too_old), Toast.LENGTH_LONG).show();
                else {
                    //Weblogs
                    Weblogs weblogs = IconosquareApplication.from(SchedulerPostEditActivity.this).getWeblogs();
                    weblogs.addLog(weblogs.createFullLog("PostScheduler", "SchedulePost", null));
                    //Send data to the API
                    displayLoader();
                    submitScheduledPost(timestamp, API.SCHEDULER_STATE_REGULAR);
                }
            }
        });
        mDraftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the same past-date check as scheduling; the draft state then lets
                // submitScheduledPost skip the token check and the quota check.
                mNeedShare = false; //False = No share at the end

                /** Parse Scheduled time and date to standardized timestamp */
                long timestamp = Date.convertStringDateToTimestamp(mDate.getText().toString() + " " + mTime.getText().toString(), "yyyy-MM-dd HH:mm", SchedulerPostEditActivity.this);
                if(timestamp < Date.getCurrentTimestamp())
                    Toast.makeText(view.getContext(), getString(R.string.error_date_too_old), Toast.LENGTH_LONG).show();
                else {
                    //Weblogs
                    Weblogs weblogs = IconosquareApplication.from(SchedulerPostEditActivity.this).getWeblogs();
                    weblogs.addLog(weblogs.createFullLog("PostScheduler", "SaveAsDraftPost", null));
                    //Send data to the API
                    displayLoader();
                    submitScheduledPost(timestamp, API.SCHEDULER_STATE_DRAFT);
                }
            }
        });
        mPostAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting mNeedShare makes successSubmit start an Instagram share instead of
                // routing back. When verifyStoragePermissions returns false, launchShare is
                // reached only through onRequestPermissionsResult with the storage request code.
                mNeedShare = true; //True = Share the post at the end
                //Weblogs
                Weblogs weblogs = IconosquareApplication.from(SchedulerPostEditActivity.this).getWeblogs();
                weblogs.addLog(weblogs.createFullLog("PostScheduler", "ScheduleAndSharePost", null));
                /** Check Read/Write storage permission */
                if(Permissions.verifyStoragePermissions(SchedulerPostEditActivity.this))
                    launchShare();
            }
        });


    }

    /**
     * Entry point for button presses: it always allows the security check, and only the retries
     * from that check pass false.
     */
    private void submitScheduledPost(final long timestamp, final String typePost) {
        this.submitScheduledPost(timestamp, typePost, true);
    }

    /** Send post listing HashMap params to the API with a new Requester */
    private void submitScheduledPost(final long timestamp, final String typePost, final boolean checkPwdIfNeeded){
        // Snapshots the fields into mYmd and mHi; the quota request reads month and year from this
        // snapshot, and successSubmit later uses it for the congratulation date and "backTime".
        mYmd = mDate.getText().toString();
        mHi = mTime.getText().toString();
        // The decision runs after 250 ms on the main thread. The order is: a draft saves at once;
        // an autoposted post with the check enabled and limitAuth above 0 goes through the token
        // check; an account with the "illimited_posts" ACL saves directly; every other post first
        // asks the server for quota.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(typePost.equals(API.SCHEDULER_STATE_DRAFT)) { //Takes precedence over auth & ACL
                    mPostType = API.SCHEDULER_STATE_DRAFT;
                    savePost(SchedulerPostEditActivity.this, typePost, timestamp);
                } else {
                    int limitAuth = getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE).getInt("limitAuthForAutoPost", SettingsOption.SECURITY_OPTION_DEFAULT);
                    // limitAuth comes from the app's shared preferences, with
                    // SECURITY_OPTION_DEFAULT as the default. The check is skipped when autopost
                    // is off, when this is already a retry, or when the stored value is 0 or less.
                    if(mAutopost.isChecked() && checkPwdIfNeeded && limitAuth > 0) {
                        mActionText.setText(getString(R.string.autopost_security_loading_message));
                        final IconosquareApplication app = IconosquareApplication.from(getApplication());
                        // The security call runs on the io scheduler and is observed on the main
                        // thread, so the dialog and any resubmission happen on the UI thread. A
                        // retry passes false and so lands in the ACL or quota branch after another
                        // 250 ms.
                        new API(getApplication()).getRetrofit(IsValidTokenDeserializer.createGson()).create(SecurityAPI.class).isLimitOK(app.getUser_2().getToken(), IconosquareApplication.DEVICE_ID, app.getCompte().getIdIco())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GenericObjectDeserializer>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(final GenericObjectDeserializer securityObject) {
                                // A false state opens the revalidation dialog: a validated
                                // dismissal resubmits, and any other dismissal shows the relogin
                                // error. A null result or a true state resubmits at once.
                                if (securityObject != null && !securityObject.isState()) {
                                    final DialogRevalidateToken dialog = new DialogRevalidateToken(SchedulerPostEditActivity.this);
                                    dialog.showTips();
                                    dialog.run();
                                    dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            if (dialog.isAuthValidated()) {
                                                submitScheduledPost(timestamp, typePost, false);
                                            } else {
                                                errorReLogin();
                                            }
                                        }
                                    });
                                } else {
                                    submitScheduledPost(timestamp, typePost, false);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any failure of the security request, including network errors,
                                // ends in the generic error message and hides the loader three
                                // seconds later.
                                errorSubmit();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } else if (ACL.isAllowed(SchedulerPostEditActivity.this, "illimited_posts")){
                        savePost(SchedulerPostEditActivity.this, typePost, timestamp);
                    } else {
                        mActionText.setText(getString(R.string.plus_check_nb_posts));
                        String token = IconosquareApplication.from(SchedulerPostEditActivity.this).getUser_2().getToken();
                        Map<String, String> args = new HashMap<>();
                        args.put("acc", String.valueOf(IconosquareApplication.from(SchedulerPostEditActivity.this).getCompte().getIdIco()));
                        args.put("tok", token);
                        // In "yyyy-MM-dd", characters 5 and 6 are the month and characters 0 to 3
                        // the year, so the quota is checked for the month of the chosen date, not
                        // the current month.
                        args.put("month", mYmd.substring(5, 7));
                        args.put("year", mYmd.substring(0, 4));
                        // Every UI update in this callback is posted with runOnUiThread, since the
                        // views can only be touched on the main thread.
                        Requester ro = new Requester(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        errorSubmit();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body can be read only once, so it is read and trimmed here
                                // before the success check, and both branches use this string.
                                String rawRes = String.valueOf(response.body().string()).trim();
                                Str.Log("Icono Requester - Successful");
                                Str.Log("Icono Requester - API respond : "+rawRes);
                                if (!response.isSuccessful()) {
                                    //API is not available right now or user is not connected.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            errorSubmit();
                                        }
                                    });
                                } else {
                                    // A body that is not JSON leaves jsonObject null and ends in
                                    // errorSubmit. The expected shape is an "ok" object whose
                                    // "data" reads "true"; a missing "data" keeps res at "false",
                                    // which counts as over quota.
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(rawRes);
                                    } catch (JSONException e) {

                                    }
                                    if(jsonObject != null && jsonObject.has("ok")){
                                        String res = "false";
                                        try {
                                            res = jsonObject.getJSONObject("ok").getString("data");
                                        } catch (JSONException e) {

                                        }
                                        //Release the response
                                        response.close();

                                        // "true" means the limit is not reached and the post is
                                        // saved. Any other value shows the account's maximum post
                                        // count in a toast and hides the loader, without calling
                                        // errorSubmit.
                                        if(res.equals("true")){
                                            /** Only call if the user don't have reached the posts limit */
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    savePost(SchedulerPostEditActivity.this, typePost, timestamp);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(SchedulerPostEditActivity.this, getString(R.string.plus_too_much_post, IconosquareApplication.from(SchedulerPostEditActivity.this).getCompte().getMaxPosts()), Toast.LENGTH_LONG).show();
                                                    hideLoader();
                                                }
                                            });
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                errorSubmit();
                                            }
                                        });
                                    }

                                }
                            }
                        }, SchedulerPostEditActivity.this);
                        // An exception thrown while starting the request is handled on this
                        // thread, which is the main thread because the Handler runnable runs
                        // there.
                        try {
                            ro.run("scheduler/create_available", args, token);
                        } catch (Exception e) {
                            errorSubmit();
                        }
                    }
                }
            }
        }, 250);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Permissions.REQUEST_EXTERNAL_STORAGE) {
            // Only the storage request code is handled; the grant is read from the first result,
            // and any denial shows a toast and leaves the loader hidden.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchShare();
            } else {
                Toast.makeText(this, getString(R.string.need_write_perms), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void launchShare(){
        // Reached from the publish button or after a granted permission. It repeats the past-date
        // check with its own publishing message, then submits as regular; mNeedShare has already
        // been set by the publish button.
        long timestamp = Date.convertStringDateToTimestamp(mDate.getText().toString() + " " + mTime.getText().toString(), "yyyy-MM-dd HH:mm", SchedulerPostEditActivity.this);
        if(timestamp < Date.getCurrentTimestamp())
            Toast.makeText(SchedulerPostEditActivity.this, getString(R.string.error_date_too_old_publishing), Toast.LENGTH_LONG).show();
        else {
            //Send data to the API, we just post the media (API.SCHEDULER_STATE_REGULAR)
            displayLoader();
            submitScheduledPost(timestamp, API.SCHEDULER_STATE_REGULAR);
        }
     }

    /**
     * Save post / Send it to the API
     */
    public void savePost(Context context, String state, long timestamp) {
        // Create and edit send the same core fields. Create either references a media library item
        // or uploads the file, while edit only sends a plain POST with "post_id". With any other
        // mode nothing is sent and the loader stays visible.
        if(mMode.equals(MODE_CREATE)) {
            String token = IconosquareApplication.from(context).getUser_2().getToken();
            Map<String, String> args = new HashMap<>();
            args.put("acc", String.valueOf(IconosquareApplication.from(context).getCompte().getIdIco()));
            args.put("tok", token);
            args.put("device_id", IconosquareApplication.DEVICE_ID);
            args.put("caption", mCaption.getText().toString());
            args.put("date", String.valueOf(timestamp));
            args.put("type", mType);
            args.put("state", state);
            args.put("autopost", mAutopost.isChecked() ? "1" : "0");

            // The result of every request built here goes to PostMediaCallback, constructed with
            // this activity.
            Requester rq = new Requester(new PostMediaCallback(this), context);

            //Upload function depends on the file existence (distant or local)
            if (mIcoId != null && !mIcoId.equals("")) {
                //Add the Ico id of the media library item
                args.put("media_lib_id", mIcoId);
                // A media library item is already stored server-side, so only its id is sent and
                // no file is uploaded; the return keeps the upload below from running.
                try {
                    rq.run("scheduler", args, token, Requester.METHOD_POST);
                } catch (Exception e) {
                    errorSubmit();
                }
                return;
            }

            try {

                CountingFileRequestBody.ProgressListener progressListener = new CountingFileRequestBody.ProgressListener() {
                    @Override
                    public void transferred(final long num, final long total) {
                        // Percent is transferred over total times 100; for example, 512 of 2048
                        // bytes gives 25.0, shown as "25%". The text changes are posted to the UI
                        // thread, and the final message appears only when the percent truncates to
                        // exactly 100.
                        final double percent = ((double)num / total)*100;
                        SchedulerPostEditActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(percent < 100) { //Progress
                                    mActionText.setText(getString(R.string.schedule_in_progress_percent, String.valueOf((int)percent) + "%"));
                                } else if((int) percent == 100){ //Done
                                    mActionText.setText(getString(R.string.schedule_in_progress_upload_over));
                                }
                            }
                        });
                    }
                };

                // Takes the text after the last dot: "/x/clip.mp4" gives "mp4". A path with no dot
                // makes substring(-1) throw, and an extension not in AUTHORIZED_EXT_UPLOAD throws
                // on purpose; both are caught below and end in errorSubmit.
                String ext = mUri.substring(mUri.lastIndexOf(".")).replace(".", "");
                if(!Requester.AUTHORIZED_EXT_UPLOAD.contains(ext))
                    throw new Exception();
                // Uri.parse plus getPath turns both a plain path and a "file" scheme uri into a
                // filesystem path for the File.
                Uri videoURI = Uri.parse(mUri);
                File file = new File(videoURI.getPath());
                // A false return from uploadFile is turned into an exception so that every upload
                // failure goes through the same catch.
                if(!rq.uploadFile(file, "scheduler", args, token, progressListener)) throw new Exception();
            } catch (Exception e) {
                errorSubmit();
            }
        } else if(mMode.equals(MODE_EDIT)) {
            String token = IconosquareApplication.from(context).getUser_2().getToken();
            Map<String, String> args = new HashMap<>();
            args.put("acc", String.valueOf(IconosquareApplication.from(context).getCompte().getIdIco()));
            args.put("tok", token);
            args.put("device_id", IconosquareApplication.DEVICE_ID);
            args.put("post_id", mIcoIdPost);
            args.put("caption", mCaption.getText().toString());
            // Edit mode recomputes the date from the fields with the same pattern instead of using
            // the timestamp argument; both come from the same text, so they normally match.
            args.put("date", String.valueOf(Date.convertStringDateToTimestamp(mDate.getText().toString() + " " + mTime.getText().toString(), "yyyy-MM-dd HH:mm", this)));
            args.put("type", mType);
            args.put("state", state);
            args.put("autopost", mAutopost.isChecked() ? "1" : "0");

            Requester rq = new Requester(new PostMediaCallback(this), context);

            try {
                rq.run("scheduler", args, token, Requester.METHOD_POST);
            } catch (Exception e) {
                errorSubmit();
            }
        }
    }

    /**
     * Networkcalls
     */
    public void successSubmit(){
        // Defaults for a response without an edit id: no id, autopost "0" and an empty autopost
        // error.
        successSubmit(null,"0", "");
    }
    public void successSubmit(String editPostId, @Nonnull String isAutoPost, @Nonnull String autoPostError){
        // With mNeedShare set, the post is saved and then shared: remote media is downloaded
        // first, and the share continues in afterDownload, while local media is copied to the
        // share folder and shared at once. Without it, the loader hides and the user is routed to
        // MainActivity's post planner with the congratulation parameters.
        if(mNeedShare) {
            mActionText.setText(getString(R.string.creating_media_share));
            /** Cache the Media to publish because we might need it to copy file and cache it, we also want to display it */
            postToShare = new PostPlannerPostsCache();
            // The cached post is never a draft here, and only the "vid" type stores the uri as a
            // video; every other type stores it as an image, which initShare reads back.
            postToShare.setIsDraft(0);
            postToShare.setCaption(mCaption.getText().toString());
            postToShare.setType(mType);
            if(mType.equals("vid"))
                postToShare.setVideo(mUri);
            else
                postToShare.setImg(mUri);

            /** Set a new instance of image to SHARE for the post */
            initShare();

            /** If edit/get from media lib and the media is distant, it has to be downloaded first */
            if((mMode.equals(MODE_EDIT) || (mIcoId != null && !mIcoId.equals(""))) && !Device.isLocalFile(mUri)){
                /** Sharing continues in afterDownload() */
                ((TextViewCustom) findViewById(R.id.title)).setText(getString(R.string.edit_post));
                // initShare only builds a share for "pho", "img" and "vid". For other types
                // instagramShare keeps its previous value, which may be null.
                if (instagramShare != null) {
                    // This branch runs for edit mode or media library items whose uri is not a
                    // local file; the loader stays visible until afterDownload hides it.
                    instagramShare.download();
                } else {
                    Toast.makeText(this, getString(R.string.cant_post), Toast.LENGTH_LONG).show();
                }
            } else { /** Media is local */
                //Copy temp scheduler file to the share dir then do an instagram share
                try {
                    File source = new File(mUri);
                    // Keeps the source file name in the share folder: "/a/b/pic.jpg" is copied to
                    // InstagramShare.getFilePath() plus "pic.jpg". The loader is hidden only when
                    // the copy and share call complete without an IOException.
                    File dest = new File(InstagramShare.getFilePath() + mUri.substring(mUri.lastIndexOf('/') + 1, mUri.length()));
                    Device.copy(source, dest);
                    /** We launch the sharing method */
                    instagramShare.share();
                    hideLoader();
                } catch (IOException e) {
                    Toast.makeText(this, getString(R.string.cant_post), Toast.LENGTH_LONG).show();
                }
            }

            //Keep the id of the created post
            if (editPostId != null) {
                // Storing the returned id and switching to edit mode means a second publish press
                // updates the same post through savePost's edit branch instead of creating another
                // one.
                this.mIcoIdPost = editPostId;
                this.mMode = "edit";
            }

            //Update cached post data if needed
            PostPlannerPostsCache postPlannerPostsCache = IconosquareApplication.from(this).getDatabase().getPostPlannerPostsCacheDAO().getByIdIco(mIcoIdPost);
            // A cached row is updated only if one exists for mIcoIdPost with a positive id; its
            // date is re-parsed from the fields, so it matches what was submitted.
            if (postPlannerPostsCache != null && postPlannerPostsCache.getId() > 0) {
                long timestamp = Date.convertStringDateToTimestamp(mDate.getText().toString() + " " + mTime.getText().toString(), "yyyy-MM-dd HH:mm", SchedulerPostEditActivity.this);
                postPlannerPostsCache.setIsDraft(0);
                postPlannerPostsCache.setCaption(mCaption.getText().toString());
                postPlannerPostsCache.setDate("" + timestamp);
                postPlannerPostsCache.setAutopost(mAutopost.isChecked() ? "1" : "0");
                IconosquareApplication.from(this).getDatabase().getPostPlannerPostsCacheDAO().update(postPlannerPostsCache);
            }

        } else {
            hideLoader();
            // Routing is delayed by 190 ms, giving the loader's 200 ms fade a head start.
            // "backTime" re-parses the mYmd and mHi snapshot into a timestamp, and "forceRefresh"
            // is always sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("fragment", "post_planer");
                    params.put("dialog_congratz", "1");
                    if(mIsLocal)
                        params.put("dialog_congratz_isLocal", "1");
                    if(mPostType.equals(API.SCHEDULER_STATE_DRAFT))
                        params.put("dialog_congratz_isDraft", "1");
                    params.put("dialog_congratz_type", mType);
                    params.put("dialog_congratz_uri", mUri);
                    params.put("dialog_congratz_text", mCaption.getText().toString());
                    params.put("dialog_congratz_date", mYmd + " " + mHi);
                    params.put("dialog_congratz_isAutoPost", isAutoPost);
                    params.put("dialog_congratz_autoPostError", autoPostError);
                    params.put("forceRefresh", "1");
                    params.put("backTime", String.valueOf(Date.convertStringDateToTimestamp(mYmd + " " + mHi, "yyyy-MM-dd HH:mm", SchedulerPostEditActivity.this)));
                    new Router(SchedulerPostEditActivity.this).changeActivity(MainActivity.class, true, false, params);
                }
            }, 190);
        }
    }

    /** When ready to launch share, we init the instagramShare object */
    public void initShare(){
        // Any type other than "img", "pho" or "vid" builds nothing, leaving instagramShare
        // unchanged.
        switch(postToShare.getType()){
            case "img":
            case "pho":
                String image = postToShare.getImg();
                // The share file name is the part after the last "/" in the path: ".../p/pic.jpg"
                // gives "pic.jpg". This matches the name successSubmit uses when copying local
                // media.
                instagramShare = new InstagramShare(SchedulerPostEditActivity.this, InstagramShare.MediaType.IMAGE, image.substring(image.lastIndexOf('/') + 1, image.length()), image, postToShare.getCaption());
                break;
            case "vid":
                String video = postToShare.getVideo();
                instagramShare = new InstagramShare(SchedulerPostEditActivity.this, InstagramShare.MediaType.VIDEO, video.substring(video.lastIndexOf('/') + 1, video.length()), video, postToShare.getCaption());
                break;
        }
    }

    /**
     * Loader and errors
     */
    public void errorReLogin(){
        // The relogin message stays on the overlay for five seconds before the loader fades out,
        // longer than the three seconds used by the other error helpers.
        mActionText.setText(getString(R.string.error_schedule_relogin));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoader();
            }
        }, 5000);
    }
    public void errorSubmit(){
        // Shared failure path for network, parse, upload and request errors; the message shows for
        // three seconds, then hideLoader fades the overlay.
        mActionText.setText(getString(R.string.error_schedule));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoader();
            }
        }, 3000);
    }
    public void errorTooManyPost(){
        // Same three-second message then hide as errorSubmit, with the too-many-posts text.
        mActionText.setText(getString(R.string.error_schedule_too_many_post));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoader();
            }
        }, 3000);
    }
    public void displayLoader(){
        // The overlay is made visible before fading its alpha to 1 over 200 ms, so the fade can be
        // seen. setListener replaces any listener left by an earlier hideLoader on the same
        // animator, and the end callback sets VISIBLE again.
        mActionLoader.setVisibility(View.VISIBLE);
        mActionLoader.animate().alpha(1).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mActionLoader != null) {
                    mActionLoader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    public void hideLoader()
    {
        // Fades alpha to 0 over 200 ms and then sets GONE, which removes the overlay from layout;
        // the null check covers a callback that arrives after the field is cleared.
        mActionLoader.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mActionLoader != null) {
                    mActionLoader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void afterDownload(){
        /** When Downloading of the media is finished in background by DownloadActivity*/
        if(instagramShare.isDownloadOK()) {
            // share() returning false and a failed download each show their own toast; in every
            // case the loader is hidden, ending the share flow started in successSubmit.
            if (!instagramShare.share())
                Toast.makeText(SchedulerPostEditActivity.this, getString(R.string.cant_post), Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(SchedulerPostEditActivity.this, getString(R.string.cant_post_download), Toast.LENGTH_LONG).show();
        // This is the only place the loader is hidden for remote media in the share flow, because
        // successSubmit leaves it visible while the download runs.
        hideLoader();
    }
}
