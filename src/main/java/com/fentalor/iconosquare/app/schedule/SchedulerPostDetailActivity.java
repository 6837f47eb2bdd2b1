/*
 * Shows one scheduled post and lets the user share it to Instagram, edit it or delete it.
 * refreshPostData fetches the post named by the intent's "id" extra from the "scheduler" endpoint
 * and stores it in mediaAPI and downloadURLs, then calls displayData on the UI thread. displayData
 * picks a layout by post type, builds the InstagramShare used for single media, and can fire the
 * share at once when the intent asked for autopost. Sharing copies the caption, downloads the
 * media (one file through InstagramShare, or several through MultipleLinearDownload for carousels
 * and stories), then hands off to afterDownload or to a tutorial dialog. Because every action
 * reads mediaAPI, a load must have succeeded before any button does anything.
 */
package com.fentalor.iconosquare.app.schedule;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.notification.HandleNotifications;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.DownloadActivity;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.DownloadActivityInterface;
import com.fentalor.iconosquare.library.api.SchedulerPostAPI;
import com.fentalor.iconosquare.library.api.scheduler.GetPostsDeserializer;
import com.fentalor.iconosquare.library.callbacks.PostPlanerDeleteCallback;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.icono.InstagramShare;
import com.fentalor.iconosquare.library.icono.MultipleLinearDownload;
import com.fentalor.iconosquare.library.icono.Permissions;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.SlideShow;
import com.fentalor.iconosquare.library.views.customViews.SquareLayout;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.VideoPlayerCustomView;
import com.fentalor.iconosquare.library.views.dialog.DialogMultiPostTuto;
import com.fentalor.iconosquare.library.views.spannable.CustomTypefaceSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Extends DownloadActivity and implements DownloadActivityInterface, so a single-file download
 * reports back through afterDownload. The activity also acts as its own PopupMenu listener for the
 * more-option menu.
 */
public class SchedulerPostDetailActivity extends DownloadActivity implements PopupMenu.OnMenuItemClickListener, DownloadActivityInterface {
    /*------------- ATTRIBUTES -------------*/
    private ImageView postImg, avatar, moreOption;
    /**
     * postId comes from the intent's "id" extra, or is "" if there never was one. videoUrl is
     * filled only for "vid" posts. editUri, editType and editIcoId are set by displayData and
     * passed on to the edit screen and the delete request.
     */
    private String postId, videoUrl = "", editUri = "", editType = "pho", editIcoId = "";
    /**
     * needAutoPost and isPostDone are read from the "autopost" and "post_done" extras on each
     * refresh. isRefreshingData stops a second request from starting while one is still in flight.
     */
    private boolean needAutoPost = false, isPostDone = false, shouldRefreshOnResume = false, isRefreshingData = false;
    private TextViewCustom username, postDate, postCaption, title, progressText, draftLabel;
    private Button submit;
    private ProgressBar progressBar;
    /**
     * Built only in the video and image branches of displayData. The single-file branch of startDL
     * shows an error while this is null.
     */
    private InstagramShare instagramShare;
    /**
     * Released in onPause, onStop and goBack, but set to null only in onDestroy. onResume looks
     * the view up again if it is null.
     */
    VideoPlayerCustomView mPlayer;
    private LinearLayout progressLayout;
    private RelativeLayout playerContainer;
    private SlideShow mSlideshow;
    /**
     * Each entry maps "u" to a media URL and "t" to a second value that is passed to the edit
     * screen. Set to null for video and image posts, and whenever the server sends no extra URLs.
     */
    private ArrayList<HashMap<String, String>> downloadURLs;
    private SquareLayout mSlideshowContainer;
    /**
     * Null until a load succeeds with at least one post. displayData renders nothing from it while
     * it is null.
     */
    private SchedulerPostAPI mediaAPI;

    private RelativeLayout multiDLContainer;
    private LinearLayout multiDLRow1, multiDLRow2, multiDLRow3, multiDLRow4;
    private TextViewCustom textMultipleAction;
    /**
     * Joined with a row position from 1 to 4 to get the resource names of the four thumbnail rows
     * in the layout.
     */
    private String multiDLBaseRowID = "items_multiple_row_";
    /**
     * Maps a row position to the view id that was resolved for it. SparseIntArray.get returns 0
     * for a missing key, so 0 means the id has not been looked up yet.
     */
    private SparseIntArray multiDLRowToIds = new SparseIntArray();

    // region - LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduler_post_detail);
        postImg = (ImageView) this.findViewById(R.id.post_image);
        avatar = (ImageView) this.findViewById(R.id.post_user_avatar);
        username = (TextViewCustom) this.findViewById(R.id.post_username);postDate = (TextViewCustom) this.findViewById(R.id.post_date);
        postCaption = (TextViewCustom) this.findViewById(R.id.post_caption);
        submit = (Button) this.findViewById(R.id.post_submit);
        title = (TextViewCustom) this.findViewById(R.id.title);
        moreOption = (ImageView) this.findViewById(R.id.more_option);
        progressBar = (ProgressBar)this.findViewById(R.id.post_dl_progress_bar);
        mPlayer = (VideoPlayerCustomView) this.findViewById(R.id.post_video);
        progressText = (TextViewCustom)this.findViewById(R.id.post_dl_progress_text);
        progressLayout = (LinearLayout)this.findViewById(R.id.post_dl_progress);
        playerContainer = (RelativeLayout) this.findViewById(R.id.post_player_container);
        draftLabel = (TextViewCustom)this.findViewById(R.id.draft_label);
        mSlideshow = (SlideShow)this.findViewById(R.id.slideshow);
        mSlideshowContainer = (SquareLayout) this.findViewById(R.id.slideshow_container);

        // multiple download container
        multiDLRow1 = (LinearLayout)this.findViewById(R.id.items_multiple_row_1);
        multiDLRow2 = (LinearLayout)this.findViewById(R.id.items_multiple_row_2);
        multiDLRow3 = (LinearLayout)this.findViewById(R.id.items_multiple_row_3);
        multiDLRow4 = (LinearLayout)this.findViewById(R.id.items_multiple_row_4);
        multiDLContainer = (RelativeLayout)this.findViewById(R.id.layout_multiple_download);
        textMultipleAction = (TextViewCustom)this.findViewById(R.id.text_multiple);

        // The application object can be missing, and so can its account, so both are checked
        // before any screen setup that depends on the account.
        IconosquareApplication app = IconosquareApplication.from(this);

        // The back button and the data load are only set up when an account exists. Without one, a
        // user with a non-empty token is sent to refresh the account, and anyone else is logged
        // out.
        if(app != null && app.getCompte() != null) {
            // button return to parent
            final ImageView button = (ImageView) findViewById(R.id.returnButton);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When this activity is the root of its task, going back would leave the app.
                    // So it opens MainActivity on the post_planer fragment instead of finishing.
                    if (SchedulerPostDetailActivity.this.isTaskRoot()) {
                        HashMap<String, String> options = new HashMap<String, String>();
                        options.put("fragment", "post_planer");
                        Router mRouter = new Router(SchedulerPostDetailActivity.this);
                        mRouter.changeActivity(MainActivity.class, true, true, options, false);
                    }else{
                        goBack();
                    }
                }
            });

            // First load. onNewIntent calls refreshPostData again when the activity is reused with
            // a new intent.
            this.refreshPostData();

            Tracking.doScreenTracking(this, "postPlannerPost");
        }else{
            if(app != null && app.getUser_2() != null && app.getUser_2().getToken() != null && !app.getUser_2().getToken().equals("")){
                Str.Log("SchedulerPostDetail - Can't find account in app -> goto refreshAccount");
                User.gotoRefreshAccount(this);
            }else{
                Str.Log("SchedulerPostDetail - Can't find user in app -> logout");
                User.logout(this);
            }
        }
    }

    /**
     * Loads the post named by the intent and then calls displayData on the UI thread.
     * isRefreshingData blocks overlapping loads and is cleared when the request ends, on success
     * just before displayData.
     */
    private void refreshPostData() {
        if(this.isRefreshingData){
            return;
        }
        this.isRefreshingData = true;

        final IconosquareApplication app = IconosquareApplication.from(this);

        // The account name is shown at once, before the request returns.
        this.username.setText(app.getCompte().getName());

        Intent intent = getIntent();
        // An intent without "id" keeps the postId already held. For example, a new intent that
        // only sets "post_done" reloads the post that is already on screen.
        if(intent.hasExtra("id")){
            postId = intent.getStringExtra("id");
        }else if(this.postId == null){
            postId = "";
        }

        // Each flag is true only when its extra holds exactly "1", and both are read again on
        // every refresh.
        this.needAutoPost = intent.hasExtra("autopost") && intent.getStringExtra("autopost").equals("1") ? true : false;
        this.isPostDone = intent.hasExtra("post_done") && intent.getStringExtra("post_done").equals("1") ? true : false;
        if(this.needAutoPost){
            // we need to clear the push notifications
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification posted for this post (tag = post id).
            mNotificationManager.cancel(postId, HandleNotifications.NOTIFICATION_ID_SCHEDULER_POST);
        }

        // Only a non-empty id is fetched. The delete action sends the same acc, tok and post_id
        // parameters, but with editIcoId as the id.
        if(!postId.equals("")){

            String token =  app.getUser_2().getToken();

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("acc", String.valueOf(app.getCompte().getIdIco()));
            urlParams.put("tok", token);
            urlParams.put("post_id", postId);
            // The callbacks move every change to the flag and to the UI onto the UI thread with
            // runOnUiThread.
            Requester req = new Requester(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            SchedulerPostDetailActivity.this.isRefreshingData = false;
                            Toast.makeText(SchedulerPostDetailActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read as a string before the status code is checked, so it can be
                    // logged either way.
                    String apiContent = String.valueOf(response.body().string()).trim();
                    if(response.isSuccessful()){
                        Str.Log("Icono Requester - Successful");
                        Str.Log("Icono Requester - API respond : " + apiContent);

                        JsonElement jElement = new JsonParser().parse(apiContent);
                        JsonObject jObject = jElement.getAsJsonObject();

                        // Expects a body of the form {"ok":{"data":[...]}}. Only the first element
                        // is used, and an empty array leaves the previous mediaAPI and
                        // downloadURLs unchanged.
                        JsonObject ok = jObject.get("ok").getAsJsonObject();
                        JsonArray data = ok.get("data").getAsJsonArray();

                        JsonObject mediaJSON = data.size() > 0 ? data.get(0).getAsJsonObject() : null;
                        if(mediaJSON != null) {
                            SchedulerPostDetailActivity.this.mediaAPI = GetPostsDeserializer.getMediaAPIFromJSON(mediaJSON);
                            // Stored as null instead of an empty list, so later checks for null
                            // followed by a size check cover both cases.
                            if(SchedulerPostDetailActivity.this.mediaAPI.getSuppURLs() != null && SchedulerPostDetailActivity.this.mediaAPI.getSuppURLs().size() > 0){
                                SchedulerPostDetailActivity.this.downloadURLs = SchedulerPostDetailActivity.this.mediaAPI.getSuppURLs();
                            }else{
                                SchedulerPostDetailActivity.this.downloadURLs = null;
                            }
                        }

                        Str.Log("Post planner IMPORTED - " + SchedulerPostDetailActivity.this.postId);

                        // The flag is cleared before rendering, so a refresh started from within
                        // displayData would not be blocked.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                SchedulerPostDetailActivity.this.isRefreshingData = false;
                                SchedulerPostDetailActivity.this.displayData();
                            }
                        });
                    }else{
                        // A response that is not a success only clears the flag. No message is
                        // shown and the screen stays as it was.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                SchedulerPostDetailActivity.this.isRefreshingData = false;
                            }
                        });
                    }
                }
            }, this);
            try {
                req.run("scheduler", urlParams, token);
            } catch (Exception e) { }
        }
    }

    /**
     * Renders mediaAPI after each successful load. When postId is empty it goes back to the post
     * planner list instead. The order matters here: initDLProgress shows the submit button, and
     * the checks that follow decide whether it stays visible.
     */
    public void displayData(){
        submit.setVisibility(View.GONE);
        IconosquareApplication app = IconosquareApplication.from(this);
        boolean redirect = false;
        try{
            // A failure while loading the avatar is ignored so that it cannot stop the rest of the
            // rendering.
            Glide.with(this).load(app.getCompte().getPhoto()).apply(new RequestOptions().centerCrop().circleCrop()).into(avatar);
        }catch(Exception e){}
        // Cleared so that a video from an earlier post is not restarted by onResume when the
        // current post is not a video.
        this.videoUrl = "";
        this.initDLProgress();
        if(!postId.equals("")){
            Weblogs weblogs = app.getWeblogs();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("postID", String.valueOf(postId));
            weblogs.addLog(weblogs.createFullLog("PostScheduler", "postDetail", params));
            // Facebook accounts do not get the paste hint.
            if(app.getCompte().getTypeAccount()==Compte.TYPE_FACEBOOK) this.findViewById(R.id.text_paste).setVisibility(View.GONE);
            if(mediaAPI!=null) {
                // The share button is offered only to Instagram and Instagram business accounts.
                if (app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM || app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
                    this.submit.setVisibility(View.VISIBLE);
                }else{
                    this.submit.setVisibility(View.GONE);
                }

                // Runs after the account check so that it can hide the button again for old
                // drafts.
                this.checkDateDraftTooOld();

                if(mediaAPI.isDraft()){
                    this.title.setText(getString(R.string.draft_title));
                    this.draftLabel.setVisibility(View.VISIBLE);
                }else{
                    this.title.setText(getString(R.string.post_ready));
                    this.draftLabel.setVisibility(View.GONE);
                }

                // Kept for the delete request, which identifies the post by this id rather than by
                // postId.
                this.editIcoId = this.mediaAPI.getIdIco();

                // The more-option menu is wired only when the scheduled timestamp is more than 60
                // past the current one, or when the post is a draft. For example, a non-draft post
                // due 30 from now gets no menu listener.
                if(Long.parseLong(mediaAPI.getDate()) > (Date.getCurrentTimestamp()+60) || this.mediaAPI.isDraft()) {
                    this.moreOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup is anchored to the more-option icon, and its item clicks
                            // go to onMenuItemClick.
                            PopupMenu popup = new PopupMenu(SchedulerPostDetailActivity.this, SchedulerPostDetailActivity.this.moreOption);
                            popup.setOnMenuItemClickListener(SchedulerPostDetailActivity.this);

                            popup.inflate(R.menu.post_more_option);

                            // The delete entry is restyled with spans over its whole title: a red
                            // color plus the app's default typeface.
                            MenuItem delete = popup.getMenu().findItem(R.id.delete);
                            if (delete != null) {
                                String rowTitle = getString(R.string.delete);

                                SpannableString s = new SpannableString(rowTitle);
                                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(v.getContext(), R.color.v2bb_red_darker)), 0, rowTitle.length(), 0);
                                Typeface myFontType = TextViewCustom.getDefautTypeface(SchedulerPostDetailActivity.this);
                                s.setSpan(new CustomTypefaceSpan("", myFontType), 0, rowTitle.length(), 0);

                                delete.setTitle(s);
                            }

                            // Edit is offered only to Instagram accounts. For any other account
                            // type the item is hidden.
                            MenuItem edit = popup.getMenu().findItem(R.id.edit);
                            if (edit != null) {
                                if (app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM || app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
                                    String rowTitle = getString(R.string.edit);

                                    SpannableString s = new SpannableString(rowTitle);
                                    s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(v.getContext(), R.color.colorPrimaryDark)), 0, rowTitle.length(), 0);
                                    Typeface myFontType = TextViewCustom.getDefautTypeface(SchedulerPostDetailActivity.this);
                                    s.setSpan(new CustomTypefaceSpan("", myFontType), 0, rowTitle.length(), 0);

                                    edit.setTitle(s);
                                } else {
                                    edit.setVisible(false);
                                }
                            }

                            popup.show();
                        }
                    });
                    this.moreOption.setVisibility(View.VISIBLE);
                }

                this.postCaption.setText(mediaAPI.getCaption());
                this.postCaption.colorActiveText();
                // mediaAPI's date string is parsed as a long and shown as dd/MM/yyyy HH:mm.
                this.postDate.setText(Date.convertTimestampLongToDateString(Long.parseLong(mediaAPI.getDate()), "dd/MM/yyyy HH:mm", this));

                // editUri starts as the image URL. The video branch replaces it with the video
                // URL, so the edit screen always gets the main media.
                this.editUri = mediaAPI.getImg();
                this.editType = mediaAPI.getType();

                // Type codes decide the layout. Because default sits directly above "pho" and
                // "img", any unknown code falls through into the image branch.
                switch(this.editType){
                    case "vid":
                        // A video post downloads through InstagramShare, so the list of extra URLs
                        // is dropped.
                        this.downloadURLs = null;
                        this.playerContainer.setVisibility(View.VISIBLE);
                        this.postImg.setVisibility(View.GONE);
                        this.mSlideshowContainer.setVisibility(View.GONE);
                        this.videoUrl = mediaAPI.getVideo();
                        this.editUri = this.videoUrl;
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The player is started 100 ms after layout. If it is missing, the
                                // case is logged to Crashlytics instead.
                                if (SchedulerPostDetailActivity.this.mPlayer != null) {
                                    SchedulerPostDetailActivity.this.mPlayer.setDatasourceUrl(SchedulerPostDetailActivity.this.videoUrl);
                                    SchedulerPostDetailActivity.this.mPlayer.start();
                                }else{
                                    Crashlytics.logException(new RuntimeException("SchedulerPostDetail - mPlayer is null"));
                                }
                            }
                        }, 100);
                        // The file name is the text after the last '/'. For example,
                        // ".../media/clip.mp4" gives "clip.mp4", and a URL with no '/' is used
                        // whole because lastIndexOf returns -1.
                        this.instagramShare = new InstagramShare(SchedulerPostDetailActivity.this, InstagramShare.MediaType.VIDEO, this.videoUrl.substring(this.videoUrl.lastIndexOf('/')+1, this.videoUrl.length()), this.videoUrl, mediaAPI.getCaption());
                    break;

                    // Stories and carousels share one branch, which shows the slideshow. Their
                    // media is downloaded later through downloadURLs rather than InstagramShare.
                    case "sto":
                    case "sli":

                        // Drafts keep their draft title. Only ready posts get a title specific to
                        // the type, and stories also get their own paste hint.
                        if(!mediaAPI.isDraft()) {
                            if (this.editType.equals("sli")) {
                                this.title.setText(this.getString(R.string.post_ready_carousel));
                            } else {
                                this.title.setText(this.getString(R.string.post_ready_story));
                                ((TextViewCustom) this.findViewById(R.id.text_paste)).setText(this.getString(R.string.post_planer_paste_text_story));
                            }
                        }

                        // Returning true consumes every touch on the overlay, so the views behind
                        // it cannot be used while the multi-download progress is shown.
                        this.multiDLContainer.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        this.mSlideshowContainer.setVisibility(View.VISIBLE);
                        this.postImg.setVisibility(View.GONE);
                        this.playerContainer.setVisibility(View.GONE);

                        if(this.editType.equals("sto")){
                            this.mSlideshow.setIconToStory();
                        }else{
                            this.mSlideshow.setIconToCarousel();
                        }

                        // The slideshow is filled only when extra URLs exist. Otherwise it keeps
                        // whatever dataset it already had.
                        if(this.downloadURLs != null && this.downloadURLs.size() > 0) {
                            this.mSlideshow.setDataset(this.downloadURLs);
                        }
                    break;
                    // For this type the whole content area is hidden, and no InstagramShare is
                    // built.
                    case "sta":
                        this.findViewById(R.id.content).setVisibility(View.GONE);
                    break;

                    default :
                    case "pho":
                    case "img":

                        this.downloadURLs = null;
                        this.postImg.setVisibility(View.VISIBLE);
                        this.playerContainer.setVisibility(View.GONE);
                        this.mSlideshowContainer.setVisibility(View.GONE);

                        String url = mediaAPI.getImg();
                        // Glide refuses to start a load for a destroyed activity, and the load
                        // result can arrive after the activity is gone.
                        if(!isDestroyed()) {
                            Glide.with(this).load(url).apply(new RequestOptions().centerCrop()).into(this.postImg);
                        }

                        // The file name is derived the same way as in the video branch: the text
                        // after the last '/'.
                        this.instagramShare = new InstagramShare(SchedulerPostDetailActivity.this, InstagramShare.MediaType.IMAGE, url.substring(url.lastIndexOf('/')+1, url.length()), url, mediaAPI.getCaption());

                    break;
                }

                // Runs only after the share target and downloadURLs are set, because shareAction
                // leads to startDL, which needs them.
                this.triggerAutopost();
                // A post that is already published overrides the title set above, hides the paste
                // hint and hides the submit button. The flag is cleared once it has been applied.
                if(this.isPostDone) {
                    this.title.setText(getString(R.string.post_successfully_posted));
                    this.title.setTextColor(ContextCompat.getColor(this, R.color.v2bb_green_main));
                    this.findViewById(R.id.text_paste).setVisibility(View.GONE);
                    this.submit.setVisibility(View.GONE);
                    this.isPostDone = false;
                }

                // Shows the autopost badge only when the server value is exactly "1".
                if(mediaAPI.getAutopost().equals("1")) {
                    this.findViewById(R.id.autopost).setVisibility(View.VISIBLE);

                } else {
                    this.findViewById(R.id.autopost).setVisibility(View.GONE);
                }

                // The listener is set again on every display, so it always calls shareAction with
                // the current mediaAPI.
                this.submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchedulerPostDetailActivity.this.shareAction();
                    }
                });
            }
        }else{
            // Without a post id there is nothing to show, so the user goes back to the planner
            // list.
            redirect = true;
        }
        if(redirect){
            this.redirectToPostPlanerActivity();
        }
    }

    /**
     * Copies the caption to the clipboard, labelled as a link for stories, and toasts to confirm.
     * The download starts here only if storage permission is already granted. Otherwise
     * onRequestPermissionsResult starts it once the user grants it.
     */
    private void shareAction(){
        if (!mediaAPI.getType().equals("sto")) {
            ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("InstagramShare post's caption", mediaAPI.getCaption());
            cb.setPrimaryClip(clip);

            Toast.makeText(SchedulerPostDetailActivity.this, getString(R.string.caption_copied_to_clipboard), Toast.LENGTH_SHORT).show();
        } else {
            ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("InstagramShare story's link", mediaAPI.getCaption());
            cb.setPrimaryClip(clip);

            Toast.makeText(SchedulerPostDetailActivity.this, getString(R.string.link_copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }

        if (Permissions.verifyStoragePermissions(SchedulerPostDetailActivity.this)) {
            this.startDL();
        }
    }

    /**
     * One-shot share that the intent can request. The flag is cleared first, so another display
     * from the same load does not share twice.
     */
    private void triggerAutopost() {
        if (this.needAutoPost) {
            this.needAutoPost = false;
            this.shareAction();
        }
    }

    /**
     * Opens MainActivity on the post_planer fragment through Router.
     */
    private void redirectToPostPlanerActivity(){
        Map<String, String> options = new HashMap<String, String>();
        options.put("fragment", "post_planer");
        Router mRouter = new Router(this);
        mRouter.changeActivity(MainActivity.class, true, false, options);
    }

    /**
     * Releases the player before the default back handling finishes the activity.
     */
    public void goBack() {
        this.mPlayer.release();
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (postImg != null && postImg.getDrawable() != null) {
            Glide.with(this).clear(postImg);
        }
        this.finish();
        this.goBack();
    }
    // endregion

    // region - DOWNLOAD
    @Override
    public void afterDownload(){
        if(this.instagramShare.isDownloadOK()) {
            if (this.mediaAPI.isDraft()) {
                API.schedulerMarkDraftAsNormal(this, mediaAPI.getIdIco());

                // The local flag is updated as well, so later code that checks isDraft treats the
                // post as a normal post.
                this.mediaAPI.setDraft(false);
                ((TextViewCustom) findViewById(R.id.title)).setText(this.getString(R.string.post_ready));
                ((TextViewCustom) findViewById(R.id.title)).setTextColor(ContextCompat.getColor(this, R.color.v2bb_dark_grey_darker));
            }

            if (!this.instagramShare.share()) {
                Toast.makeText(SchedulerPostDetailActivity.this, this.getString(R.string.cant_post), Toast.LENGTH_LONG).show();
            }

            Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("postID", String.valueOf(this.postId));
            weblogs.addLog(weblogs.createFullLog("PostScheduler", "sharePost", params));
        } else {
            Toast.makeText(SchedulerPostDetailActivity.this, getString(R.string.cant_post_download), Toast.LENGTH_LONG).show();
        }
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                SchedulerPostDetailActivity.this.initDLProgress();
            }
        }, 500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage request code is handled, and only the first result in the array is
        // checked.
        if (requestCode == Permissions.REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startDL();
            } else {
                Toast.makeText(SchedulerPostDetailActivity.this, this.getString(R.string.need_write_perms), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Puts the download progress back to its starting state and brings back the submit button that
     * startDL hid.
     */
    public void initDLProgress(){
        this.progressBar.setProgress(0);
        this.progressText.setText(getResources().getString(R.string.post_dl_progress_init_text));
        this.progressLayout.setVisibility(View.GONE);
        this.submit.setVisibility(View.VISIBLE);
    }

    /**
     * Carousels and stories download each URL in downloadURLs through MultipleLinearDownload and
     * show the thumbnail grid. Every other type, "sta" included, downloads the single file through
     * instagramShare.
     */
    public void startDL(){

        String type = this.mediaAPI.getType();
        switch(type) {
            case "sli":
            case "sto":
                if (this.downloadURLs != null && downloadURLs.size() > 0) {

                    this.showMultiDownloadAction();

                    // Files are queued in list order, so the index a callback reports is also the
                    // view id of the matching thumbnail.
                    MultipleLinearDownload mld = new MultipleLinearDownload(this);
                    // Files are queued in list order, so a file's index is its thumbnail's id.
                    for (int i = 0; i < this.downloadURLs.size(); i++) {
                        mld.addFileToFileslist(this.downloadURLs.get(i).get("u"));
                    }

                    mld.addOnFinishedListener(new MultipleLinearDownload.DownloadListener() {
                        @Override
                        public void onProgressUpdate(int idx, long progress, long progressTotal) {
                            // Fills the message with the 1-based file number, the total count and
                            // the overall percentage. For example, the second of three files at
                            // 40% gives 2, 3 and "40%".
                            SchedulerPostDetailActivity.this.textMultipleAction.setText(SchedulerPostDetailActivity.this.getString(R.string.multi_dl_action_message_inprogress, idx + 1, (SchedulerPostDetailActivity.this.downloadURLs != null) ? SchedulerPostDetailActivity.this.downloadURLs.size() : 0, progressTotal + "%"));

                            // Works because showMultiDownloadAction set each thumbnail's id to its
                            // index in the list.
                            FrameLayout item = (FrameLayout) SchedulerPostDetailActivity.this.findViewById(idx);
                            if (item != null) {
                                TextViewCustom prgTxt = (TextViewCustom) item.findViewById(R.id.items_multiple_txt);
                                if (prgTxt != null) {
                                    prgTxt.setText(progress + "%");
                                }
                            }
                        }

                        @Override
                        public void onFileFinished(int idx) {
                            FrameLayout item = (FrameLayout) SchedulerPostDetailActivity.this.findViewById(idx);
                            if (item != null) {
                                item.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAllFinished(final int nbDownloaded) {
                            // Waits 2 s, then compares the number of files downloaded with the
                            // list size. If all files arrived, it shows the tutorial dialog. If
                            // any failed, for example 3 of 4, it hides the grid and shows an
                            // error.
                            SchedulerPostDetailActivity.this.textMultipleAction.setText(SchedulerPostDetailActivity.this.getString(R.string.multi_dl_action_message_over));
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    SchedulerPostDetailActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (nbDownloaded == SchedulerPostDetailActivity.this.downloadURLs.size()) {
                                                SchedulerPostDetailActivity.this.hideAndMultiShare();
                                            }else {
                                                SchedulerPostDetailActivity.this.hideMultiDownloadAction();
                                                Toast.makeText(SchedulerPostDetailActivity.this, SchedulerPostDetailActivity.this.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }, 2000);
                        }
                    });

                    mld.download();
                } else {
                    // A carousel or story with no extra URLs has nothing to download.
                    Toast.makeText(SchedulerPostDetailActivity.this, this.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                }
            break;

            case "sta":
            default :
                // instagramShare is built only in the video and image branches of displayData. For
                // other types this branch can reach the error toast.
                if(this.instagramShare != null) {
                    this.progressLayout.setVisibility(View.VISIBLE);
                    this.submit.setVisibility(View.GONE);
                    // A video post's player is paused while its file downloads.
                    if (this.mPlayer != null && !mediaAPI.getVideo().equals("")) {
                        this.mPlayer.pause();
                    }
                    // InstagramShare updates this bar and text while downloading. Completion comes
                    // back through afterDownload.
                    this.instagramShare.download(progressBar, progressText);
                } else {
                    Toast.makeText(SchedulerPostDetailActivity.this, this.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                }

            break;
        }
    }

    /**
     * Inflates one thumbnail per URL and gives each one its list index as view id. The thumbnails
     * are spread four to a row over rows 1 to 4.
     */
    private void showMultiDownloadAction() {
        if (downloadURLs != null && downloadURLs.size() > 0) {
            this.textMultipleAction.setText(getString(R.string.multi_dl_action_message_inprogress, 1, downloadURLs.size(), "0%"));

            LayoutInflater mInflater = LayoutInflater.from(this);
            for(int i = 0 ; i < downloadURLs.size() ; i++) {
                // Inflated without a parent. The view is attached to its row further down.
                FrameLayout item = (FrameLayout) mInflater.inflate(R.layout.media_library_multiple_upload, null);
                item.setId(i);
                Glide.with(this).load(downloadURLs.get(i).get("u")).apply(new RequestOptions().centerCrop().circleCrop()).into((ImageView) item.findViewById(R.id.items_multiple_img));

                // Four items go in each row, and anything past the sixteenth item stays in row 4.
                // For example, i = 5 gives 5/4+1 = 2, so row 2, while i = 17 gives 5, which is
                // clamped to 4.
                int position = (i / 4) + 1;
                if (position > 4) {
                    position = 4;
                }

                int rowId = 0;
                // The row's view id is cached after the first lookup by name, so getIdentifier
                // runs at most once per row.
                if (this.multiDLRowToIds.get(position) > 0) {
                    rowId = this.multiDLRowToIds.get(position);
                } else {
                    rowId = this.getResources().getIdentifier(this.multiDLBaseRowID + position, "id", this.getPackageName());
                    this.multiDLRowToIds.put(position, rowId);
                }

                ((LinearLayout) this.findViewById(rowId)).addView(item);
            }
            multiDLContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes every thumbnail so the next download starts with an empty grid. Leftover views would
     * otherwise share ids with the new ones.
     */
    private void hideMultiDownloadAction() {
        multiDLContainer.setVisibility(View.GONE);
        multiDLRow1.removeAllViews();
        multiDLRow2.removeAllViews();
        multiDLRow3.removeAllViews();
        multiDLRow4.removeAllViews();
    }

    /**
     * After a complete multi-file download, the tutorial dialog for this post type is shown.
     */
    private void hideAndMultiShare() {
        this.hideMultiDownloadAction();
        (new DialogMultiPostTuto(this, this.mediaAPI.getType())).show();
    }
    // endregion

    // region - VIDEO
    @Override
    protected void onPause() {
        super.onPause();
        // The player is released whenever the activity leaves the foreground. onResume starts it
        // again.
        this.mPlayer.release();
    }

    @Override
    protected void onResume() {
        // Restarts playback 100 ms after resuming. If the player field has been cleared, it finds
        // the view again and sets videoUrl as its source. Otherwise it only calls start on the
        // existing player.
        super.onResume();
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                if (SchedulerPostDetailActivity.this.mPlayer == null) {
                    SchedulerPostDetailActivity.this.mPlayer = (VideoPlayerCustomView) SchedulerPostDetailActivity.this.findViewById(R.id.post_video);
                    if (SchedulerPostDetailActivity.this.mPlayer != null) {
                        SchedulerPostDetailActivity.this.mPlayer.setDatasourceUrl(SchedulerPostDetailActivity.this.videoUrl);
                        SchedulerPostDetailActivity.this.mPlayer.start();
                    }
                } else {
                    SchedulerPostDetailActivity.this.mPlayer.start();
                }
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released here as well as in onPause.
        this.mPlayer.release();
    }
    // endregion

    // region - MORE OPTION
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles the two popup entries. Delete asks for confirmation, then sends a DELETE
        // request. Edit opens SchedulerPostEditActivity with the post's fields.
        switch (item.getItemId()) {
            case R.id.delete:
                // Captured so the dialog's inner listener can reach the activity.
                final SchedulerPostDetailActivity activity = this;
                new AlertDialog.Builder(this)
                    .setTitle("Delete post")
                    .setMessage("Are you sure you want to delete this?")
                    .setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Weblogs weblogs = IconosquareApplication.from(SchedulerPostDetailActivity.this).getWeblogs();
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("postID", String.valueOf(SchedulerPostDetailActivity.this.editIcoId));
                            weblogs.addLog(weblogs.createFullLog("PostScheduler", "postDetail", params));


                            // Shows the in-progress overlay while the request runs.
                            // PostPlanerDeleteCallback receives the result, together with the
                            // post's date.
                            activity.findViewById(R.id.layout_action).setVisibility(View.VISIBLE);
                            ((TextViewCustom) activity.findViewById(R.id.text_action)).setText(activity.getString(R.string.post_delete_inprogres));

                            // The token and account id are read again when the user confirms, not
                            // at the time the menu opened.
                            String token =  IconosquareApplication.from(activity).getUser_2().getToken();

                            HashMap<String, String> urlParams = new HashMap<>();
                            urlParams.put("acc", String.valueOf(IconosquareApplication.from(activity).getCompte().getIdIco()));
                            urlParams.put("tok", token);
                            urlParams.put("post_id", SchedulerPostDetailActivity.this.editIcoId);

                            Requester req = new Requester(new PostPlanerDeleteCallback(activity, mediaAPI.getDate()), activity);
                            try {
                                req.run("scheduler", urlParams, token, Requester.METHOD_DELETE);
                            } catch (Exception e) { }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
            break;

            case R.id.edit:
                if(this.mediaAPI != null){
                    Weblogs weblogs = IconosquareApplication.from(SchedulerPostDetailActivity.this).getWeblogs();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("postID", String.valueOf(this.mediaAPI.getIdIco()));
                    weblogs.addLog(weblogs.createFullLog("PostScheduler", "editPost", params));

                    // The caption is taken from the on-screen text view, not from mediaAPI.
                    String caption = ((TextViewCustom) this.findViewById(R.id.post_caption)).getText().toString();
                    String date = this.mediaAPI.getDate();

                    HashMap<String, String> extras = new HashMap<String, String>();
                    extras.put("mode", "edit");
                    extras.put("caption", caption);
                    extras.put("date", date);
                    extras.put("uri", this.editUri);
                    extras.put("type", this.editType);
                    extras.put("icoId", this.mediaAPI.getIdIco());
                    // A missing or unexpected autopost value is sent as "0".
                    extras.put("autopost", (this.mediaAPI.getAutopost() != null && this.mediaAPI.getAutopost().equals("1")) ? "1" : "0");

                    // Only stories pass their extra media. Each entry becomes "u!!t" and entries
                    // are joined with ";;", so two entries a/x and b/y become "a!!x;;b!!y".
                    if(this.mediaAPI.getType().equals("sto")){
                        if(this.downloadURLs != null && this.downloadURLs.size() > 0){
                            List<String> array = new ArrayList<String>();
                            for(int i = 0;i < this.downloadURLs.size(); i++){
                                array.add(this.downloadURLs.get(i).get("u") + "!!" + this.downloadURLs.get(i).get("t"));
                            }
                            extras.put("extraUrls", TextUtils.join(";;", array));
                        }
                    }

                    Router mRouter = new Router(this);
                    mRouter.changeActivity(SchedulerPostEditActivity.class, extras);
                }
            break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }
    // endregion

    // region - UTILS
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that refreshPostData reads its extras. A refresh
        // is skipped if a load is still running.
        this.setIntent(intent);

        this.refreshPostData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player field is set to null only here, which is what makes onResume look the view up
        // again.
        if(this.mPlayer != null) {
            this.mPlayer.release();
            this.mPlayer = null;
        }
    }

    /**
     * Hides the share button for a draft whose scheduled timestamp is earlier than 10 past the
     * current one. For example, a draft due 5 from now is hidden, while one due 20 from now keeps
     * the button.
     */
    private void checkDateDraftTooOld(){
        if(this.mediaAPI != null && this.mediaAPI.isDraft()) {
            if (Long.parseLong(this.mediaAPI.getDate()) < (Date.getCurrentTimestamp() + 10)) {
                this.submit.setVisibility(View.GONE);
            }
        }
    }
    // endregion
}
