/*
 * Shows the comments of one media item in the comment tracker, loads them page by page from the
 * server, and lets the user mark them read, delete, translate or answer them. onCreate reads the
 * media ID, unread count, photo and type from the intent, wires the header buttons, and requests
 * the first page. getMediaComments then hands each page to displayData, which builds the adapter
 * and the endless-scroll listener on first use and appends rows to mDataset. Each mark, delete or
 * post request ends in a success or error method here. Those methods edit mDataset, the paging
 * offset start and the unreadComms title. mType chooses the endpoint name for every tracker
 * request.
 */
package com.fentalor.iconosquare.app.commentTracker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.translate.Translate;
import com.google.api.services.translate.TranslateRequestInitializer;
import com.google.api.services.translate.model.TranslationsListResponse;
import com.google.common.collect.ImmutableList;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.profile.MediaV2Activity;
import com.fentalor.iconosquare.app.profile.ProfileActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewCommentTrackerCommentListAdapter;
import com.fentalor.iconosquare.library.callbacks.CommentTrackerCommentsListCallback;
import com.fentalor.iconosquare.library.callbacks.CommentTrackerDeleteCommentCallback;
import com.fentalor.iconosquare.library.callbacks.CommentTrackerMarkAllReadCallback;
import com.fentalor.iconosquare.library.callbacks.CommentTrackerMarkOneAsReadCallback;
import com.fentalor.iconosquare.library.callbacks.CommentTrackerPostCommentCallback;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.EndlessRecyclerOnScrollListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Debug;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.EditTextCustom;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CommentTrackerInterface host, so the adapter and the request callbacks, which are
 * all given `this`, can read the shared dataset and selection views and report results back into
 * the success and error methods below.
 */
public class CommentTrackerMediaActivity extends GenericActivity implements CommentTrackerInterface {
    //--#################################
    //- VARIABLES
    public static final String INDEX_INTENT_MEDIA_ID = "mediaID";
    /**
     * The unread count travels as a decimal string, because onCreate parses it with
     * Long.parseLong; a missing or non-numeric value makes that parse throw.
     */
    public static final String INDEX_INTENT_NB_COMMS = "nbComms";
    public static final String INDEX_INTENT_PHOTO = "photo";
    /**
     * Optional; when present it must be an integer string for Integer.parseInt, and when absent
     * the Instagram type is used.
     */
    public static final String INDEX_TYPE = "type";
    /**
     * Step values shared by markAllAsRead, markSelectionAsRead and deleteSelection: 1 only shows a
     * confirmation dialog, whose Yes button calls the same method again with 2, which sends the
     * request. Any value other than 2 takes the dialog branch.
     */
    public static final int STATE_MARK_ALL_API = 2;
    public static final int STATE_MARK_ALL_DIALOG = 1;

    private RecyclerView mRecyclerView;
    RecyclerViewCommentTrackerCommentListAdapter mAdapter;
    LinearLayoutManager mLlm;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * start is the server offset of the next page; it grows by each page's size and shrinks as
     * rows are removed, so the next request does not skip comments that moved up. For example,
     * after one page of 10 start is 10, and marking one comment read brings it to 9. limit is the
     * page size.
     */
    public int start = 0, limit = 10;
    /**
     * canLoadMore lets only one list request run at a time, firstLoad makes the loading overlay
     * appear only on the first request, and noMore stops further paging once a short or empty page
     * arrives.
     */
    boolean canLoadMore = true, firstLoad = true, noMore = false;
    RelativeLayout mNoData;
    /**
     * Read on every tracker request to choose between the Facebook endpoint and the default one.
     */
    int mType = CommentTrackerFragment.TYPE_INSTAGRAM;

    //- Action bar
    RelativeLayout mActionBar;
    TextViewCustom mUsername;

    //- Header
    LinearLayout mTitleBar, mSelectionBar;
    TextViewCustom mTitle;
    ImageView mMediaImage, mCTAMarkAll, mCTASend, mAvatarGeneral, mCTAClose, mCTACheck, mCTATranslate,
    mCTAReply;
    /**
     * Kept in a field because the response handler reads cb.mDataset; each call to
     * getMediaComments replaces it with a new callback.
     */
    CommentTrackerCommentsListCallback cb;

    EditTextCustom mAnswer;
    LinearLayout mGeneralComment;

    String mediaID, mediaPhoto;
    /**
     * Shown in the title and lowered as comments are marked read, never below 0.
     */
    long unreadComms;

    /**
     * Null until the first page arrives, then shared with the adapter. Row positions equal adapter
     * positions, and each row is a string map using keys such as id, comm, usrn, img, ctime and,
     * once translated, commTranslate and tr.
     */
    ArrayList<HashMap<String, String>> mDataset;
    /**
     * Local copy of the comment being posted; its id stays null until successPostComment fills in
     * the id returned by the server.
     */
    HashMap<String, String> tmpPost;

    //- Action Layout
    RelativeLayout mLayoutAction;
    /**
     * Dark layer under the action overlay, shown or hidden by showActionLayout.
     */
    View mLayoutActionBlackLayer;

    //--#################################
    //- INITIALISATION
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_tracker_media);

        //- Init var
        Intent intent = getIntent();
        // Without a media ID nothing can be loaded, so the user is sent to the main screen and
        // onCreate returns before any view is bound or any request is made.
        if (intent.hasExtra(INDEX_INTENT_MEDIA_ID)) {
            mediaID = intent.getStringExtra(INDEX_INTENT_MEDIA_ID);
            // Long.parseLong throws if this extra is missing or not a number, even when the media
            // ID is present.
            unreadComms = Long.parseLong(intent.getStringExtra(INDEX_INTENT_NB_COMMS));
            mediaPhoto = intent.getStringExtra(INDEX_INTENT_PHOTO);
            setType(intent.hasExtra(INDEX_TYPE) ? Integer.parseInt(intent.getStringExtra(INDEX_TYPE)) : CommentTrackerFragment.TYPE_INSTAGRAM);
        } else {
            new Router(this).changeActivity(MainActivity.class);
            return;
        }

        //- Init UI
        mRecyclerView = findViewById(R.id.recyclerview);
        mActionBar = findViewById(R.id.action_bar);
        mUsername = findViewById(R.id.username);
        mTitleBar = findViewById(R.id.title_bar);
        mSelectionBar = findViewById(R.id.header_selection);
        mTitle = findViewById(R.id.title);
        mMediaImage = findViewById(R.id.image);
        mCTAMarkAll = findViewById(R.id.cta_mark_all);
        mCTASend = findViewById(R.id.cta_send);
        mAvatarGeneral = findViewById(R.id.avatar);
        mAnswer = findViewById(R.id.answer);
        mCTAClose = findViewById(R.id.cta_close);
        mCTAReply = findViewById(R.id.cta_reply);
        mCTACheck = findViewById(R.id.cta_check);
        mCTATranslate = findViewById(R.id.cta_translate);
        mGeneralComment = findViewById(R.id.general_comment);
        mNoData = findViewById(R.id.layout_nodata);
        mLayoutAction = findViewById(R.id.layout_action);
        mLayoutActionBlackLayer = findViewById(R.id.layout_action_black_layer);

        // The account may be null here, in which case the name is left empty.
        mUsername.setText(IconosquareApplication.from(this).getCompte() != null ? IconosquareApplication.from(this).getCompte().getName() : "");
        // The format string receives the unread count, so for example 12 fills its placeholder
        // with 12.
        mTitle.setText(getString(R.string.comment_tracker_unread_comments, unreadComms));

        //- Image
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.v2bb_ic_placeholder_media);
        // The media photo is center-cropped and then given 8-pixel rounded corners, with a
        // placeholder shown while it loads.
        Glide.with(this)
                .load(mediaPhoto)
                .apply(options)
                .into(mMediaImage);
        // Tapping the photo opens the media screen for the same media ID.
        mMediaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> mapIntent = new HashMap<>();
                mapIntent.put("media_id", mediaID);
                new Router(CommentTrackerMediaActivity.this)
                        .changeActivity(MediaV2Activity.class, mapIntent);
            }
        });

        //- Avatar
        String url = IconosquareApplication.from(this).getCompte() != null ? IconosquareApplication.from(this).getCompte().getPhoto() : "";
        // The avatar is only loaded when the account gives a non-empty photo URL; otherwise the
        // view keeps its layout default.
        if (!url.equals("")) {
            options = new RequestOptions()
                    .centerCrop()
                    .circleCrop();
            Glide.with(this)
                    .load(url)
                    .apply(options)
                    .into(mAvatarGeneral);
        }


        //- Action
        View.OnTouchListener allElsForAnswer = new View.OnTouchListener() {

            // Shared by several views so that touching anywhere outside the answer field drops its
            // focus and closes the keyboard.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (mAnswer.isFocused()) {
                        Rect outRect = new Rect();
                        mAnswer.getGlobalVisibleRect(outRect);

                        // Both rectangles use screen coordinates: getGlobalVisibleRect gives the
                        // field's visible area and getRawX/getRawY give the touch position, so the
                        // check works whichever view received the touch.
                        if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                            mAnswer.clearFocus();
                            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }

                }
                // Returning false leaves the event unconsumed, so the recycler still scrolls and
                // the send button still receives its click after the keyboard closes.
                return false;
            }
        };
        mRecyclerView.setOnTouchListener(allElsForAnswer);
        mTitleBar.setOnTouchListener(allElsForAnswer);
        mActionBar.setOnTouchListener(allElsForAnswer);
        // On the send button, the touch first hides the keyboard and the click then sends the
        // message.
        mCTASend.setOnTouchListener(allElsForAnswer);

        mCTASend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGeneralMessage();
            }
        });

        mCTAMarkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step 1 only asks for confirmation; the dialog's Yes button sends the request.
                markAllAsRead(STATE_MARK_ALL_DIALOG);
            }
        });
        mCTAClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode by dropping every selected row in the adapter.
                mAdapter.clearSelections(true);
            }
        });
        mCTACheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markSelectionAsRead(STATE_MARK_ALL_DIALOG);
            }
        });
        mCTATranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new worker thread is started for each tap on translate.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // translateSelection does network I/O, so it runs on a worker thread.
                        // errorTranslate posts its Toast to the main thread, and the Looper is
                        // quit once translateSelection returns, so loop() returns and the thread
                        // ends.
                        Looper.prepare();
                        translateSelection();
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                }).start();
            }
        });
        mCTAReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter shows its reply input for the selection.
                mAdapter.showReplyBlock();
            }
        });

        // Runs once after the first layout pass: the listener removes itself, then gives the
        // selection bar the action bar's measured height so the two bars have the same height when
        // they swap.
        mSelectionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSelectionBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mSelectionBar.getLayoutParams().height = mActionBar.getMeasuredHeight();
            }
        });

        // First page request; later pages come from the endless-scroll listener created in
        // displayData.
        getMediaComments();

        Tracking.doScreenTracking(this, "commentTrackerMedia");
        // The media ID is only logged when it is non-empty.
        if (mediaID != null && !mediaID.equals("")) Debug.logKey(Debug.KEY_ID, mediaID);
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        HashMap<String, String> data = new HashMap<>();
        if (mediaID != null && !mediaID.equals("")) data.put("mediaID", mediaID);
        weblogs.addLog(weblogs.createFullLog("commentsTracker", "openListComments", data));

        ((ImageButton) findViewById(R.id.returnButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Only stores the value; the adapter copies it when displayData creates the adapter, so a
     * later change does not reach an adapter that already exists.
     */
    public void setType(int type) {
        this.mType = type;
    }

    @Override
    public void onBackPressed(){
        // While rows are selected, Back only leaves selection mode and restores the mark-all
        // button. Otherwise it flags the app to refresh the previous screen and closes this one
        // with a slide-right animation.
        if (mSelectionBar.getVisibility() == View.VISIBLE) {
            mSelectionBar.setVisibility(View.GONE);
            mCTAMarkAll.setVisibility(View.VISIBLE);
            mAdapter.clearSelections(true);
        } else {
            IconosquareApplication.from(this).setRefreshOnBack(true);
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //- Check Special var
        if (IconosquareApplication.from(this).getCompte() == null) {
            new Router(this).changeActivity(MainActivity.class);
        }
    }

    @Override
    public ArrayList<HashMap<String, String>> getDataset() {
        // Returns the field itself, so the adapter and this activity work on one list; it is null
        // until the first page is shown.
        return this.mDataset;
    }

    @Override
    public LinearLayout getSelectionBar() {
        return mSelectionBar;
    }

    @Override
    public ImageView getCTAMarkAll() {
        return mCTAMarkAll;
    }

    @Override
    public ImageView getCTAReply() {
        return mCTAReply;
    }

    @Override
    public LinearLayout getGeneralComment() {
        return mGeneralComment;
    }

    @Override
    public ImageView getCTATranslate() {
        return mCTATranslate;
    }

    /**
     * Only one request can be in flight: canLoadMore is cleared here and set again when the
     * response arrives or the request throws. A call made while a request is pending does nothing.
     */
    @Override
    public void getMediaComments() {
        if (canLoadMore) {
            canLoadMore = false;
            //- Loading
            if (firstLoad) {
                firstLoad = false;
                showActionLayout(getString(R.string.comment_tracker_loading_get_comments), true);
            }

            // start can drop below 0 after removals, because each removal lowers it, so it is
            // clamped before being sent.
            if (start < 0) start = 0;

            //- Get Params
            String tok = IconosquareApplication.from(this).getUser_2().getToken();
            Map<String, String> paramsData = new HashMap<>();
            paramsData.put("acc", String.valueOf(IconosquareApplication.from(CommentTrackerMediaActivity.this).getCompte().getIdIco()));
            paramsData.put("tok", tok);
            paramsData.put("start", String.valueOf(start));
            paramsData.put("limit", String.valueOf(limit));
            paramsData.put("media_id", mediaID);

            //- Get Data
            cb = new CommentTrackerCommentsListCallback(this);
            cb.setType(2);
            cb.setCallback(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // Moves the offset by the number of rows received. For example, with limit 10
                    // and a page of 7, start rises by 7 and noMore is set because 7 < 10.
                    start += cb.mDataset.size();
                    canLoadMore = true;
                    if (cb.mDataset.size() < limit) {
                        noMore = true;
                    }
                    displayData(cb.mDataset);

                    return true;
                }
            });
            Requester req = new Requester(cb, this);
            //- Execute
            try {
                if (mType == CommentTrackerFragment.TYPE_FACEBOOK) {
                    req.run("comments-tracker-facebook", paramsData, tok);
                } else {
                    req.run("comments-tracker", paramsData, tok);
                }
            } catch (Exception e) {
                canLoadMore = true;
                hideActionLayout();
            }
        }
    }

    /**
     * Adds a page to the list. The first call creates the layout manager, adapter and scroll
     * listener, and every call hides the loading overlay.
     */
    public void displayData(ArrayList<HashMap<String, String>> list) {
        //- Init if first time
        if (mDataset == null) {
            mDataset = new ArrayList<>();

            mLlm = new LinearLayoutManager(this);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLlm);

            //- Adapter
            mAdapter = new RecyclerViewCommentTrackerCommentListAdapter(this);
            mAdapter.setType(mType);
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.setVisibility(View.VISIBLE);

            //- Scrool
            endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLlm) {
                @Override
                public void onLoadMore(int current_page) {
                    // Scrolling near the end asks for the next page only while the server may
                    // still have more.
                    if(!noMore) getMediaComments();
                }
            };
            // Loading starts when 6 or fewer rows remain below the visible ones.
            endlessRecyclerOnScrollListener.setVisibleThreshold(6);
            mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        }

        hideActionLayout();

        // An empty page detaches the scroll listener, so scrolling no longer triggers requests for
        // this screen.
        if (list.size() == 0) {
            noMore = true;
            mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
            endlessRecyclerOnScrollListener = null;
        }

        //- Recycler
        if (mDataset.size() != 0 || list.size() != 0) {
            mNoData.setVisibility(View.GONE);
        } else {
            mNoData.setVisibility(View.VISIBLE);
        }

        //- Add data
        if (list.size() > 0) {
            mDataset.addAll(list);
            mAdapter.setDataset(mDataset);
            // Inserts at the old end of the list. For example, with 10 rows and a page of 7,
            // mDataset becomes 17 and the range starts at 10 with a count of 7.
            mAdapter.notifyItemRangeInserted(mDataset.size() - list.size(), list.size());
        }

    }

    public void showActionLayout(String texte, boolean clearBackground) {
        // Does nothing if the overlay is already shown, so the first message stays. clearBackground
        // true hides the dark layer and uses dark text. false shows the dark layer with white
        // text.
        if (mLayoutAction != null && mLayoutAction.getVisibility() != View.VISIBLE) {
            //- Message
            TextViewCustom message = findViewById(R.id.text_action);
            message.setText(texte);
            //- Show
            mLayoutAction.setVisibility(View.VISIBLE);
            if (clearBackground) {
                mLayoutActionBlackLayer.setVisibility(View.GONE);
                ((TextViewCustom) findViewById(R.id.text_action)).setTextColor(ContextCompat.getColor(this, R.color.v2bb_dark_grey_darker));
            } else {
                mLayoutActionBlackLayer.setVisibility(View.VISIBLE);
                ((TextViewCustom) findViewById(R.id.text_action)).setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            }
        }
    }

    @Override
    public void hideActionLayout() {
        // Calling it while the overlay is already hidden changes nothing.
        if (mLayoutAction != null && mLayoutAction.getVisibility() != View.GONE) {
            mLayoutAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void showActionBar() {
    }

    @Override
    public void hideActionBar() {
    }

    @Override
    public void redirectToProfile(String user_name) {
        // Taps on a user name open the profile only when nothing is selected, so a tap during
        // selection mode does not leave the screen.
        if (mAdapter.getSelectedItemCount() == 0) {
            Map<String, String> mapIntent = new HashMap<>();
            mapIntent.put("user_name", user_name);
            new Router(this).changeActivity(ProfileActivity.class, mapIntent);
        }
    }

    //--#################################
    //- ACTION AVEC API

    //- ACTION ON PARTICULAR COMMENTS
    @Override
    public void markCommentAsRead(int key, String id) {

        // Marks one comment read with a POST to the same endpoint name used for listing. The row
        // position key is given to the callback; successMarkOne treats a key of 0 or more as this
        // single-row case.
        String tok = IconosquareApplication.from(this).getUser_2().getToken();

        Map<String, String> paramsData = new HashMap<>();
        paramsData.put("acc", String.valueOf(IconosquareApplication.from(this).getCompte().getIdIco()));
        paramsData.put("tok", tok);
        paramsData.put("media_id", mediaID);
        paramsData.put("comment_id", id);

        //- Get Data
        CommentTrackerMarkOneAsReadCallback mCallbackSucceed = new CommentTrackerMarkOneAsReadCallback(this, key);
        Requester req = new Requester(mCallbackSucceed, this);
        //- Execute
        try {
            if (mType == CommentTrackerFragment.TYPE_FACEBOOK) {
                req.run("comments-tracker-facebook", paramsData, tok, Requester.METHOD_POST);
            } else {
                req.run("comments-tracker", paramsData, tok, Requester.METHOD_POST);
            }
        } catch (Exception e) {
            errorMarkOne();
        }

        // Logged whether or not the request could be started.
        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("commentsTracker", "markCommentAsRead", null));
    }

    @Override
    public void markCommentAsRead(int key, String payContent, String id, String index) {

    }

    @Override
    public void errorMarkOne() {
        // The overlay that marking a selection shows goes with the failure.
        hideActionLayout();
        Toast.makeText(this, R.string.comment_tracker_cant_mark_one, Toast.LENGTH_LONG).show();
    }

    @Override
    public void successMarkOne(int key) {

        // A non-negative key removes that one row and lowers start and unreadComms by 1, e.g.
        // start 10 and 25 unread become 9 and 24. markSelectionAsRead passes -1, which takes the
        // selection branch instead.
        if (key >= 0) {
            // The bounds check protects the removal from a stale position; the adapter is notified
            // of the key in either case.
            if (mDataset.size() > 0 && key < mDataset.size())
                mDataset.remove(key);
            mAdapter.setDataset(mDataset);
            mAdapter.notifyItemRemoved(key);
            start--;
            unreadComms = unreadComms - 1;
            unreadComms = unreadComms < 0 ? 0 : unreadComms;
            mTitle.setText(getString(R.string.comment_tracker_unread_comments, unreadComms));
        } else {
            removeSelectionFromRecycler();
            hideActionLayout();
        }

        // When fewer than a page of rows remain, a refill is requested; getMediaComments ignores
        // the call while a request is pending.
        if (mDataset.size() < limit) {
            getMediaComments();
        }
    }

    @Override
    public void removeSelectionFromRecycler() {

        if (mAdapter.getSelectedItemCount() > 0) {
            // The offset drops by the number of selected rows, the same way single removals lower
            // it by 1.
            start = start - mAdapter.getSelectedItemCount();
            ArrayList<Integer> items = (ArrayList) mAdapter.getSelectedItems();
            // Sorting and subtracting i keeps the positions right as earlier removals shift later
            // rows up. Selected 2, 5 and 7 remove positions 2, then 4, then 5.
            Collections.sort(items);
            for (int i = 0; i < items.size(); i++) {
                int keyToDelete = items.get(i) - i;
                mDataset.remove(keyToDelete);
                mAdapter.setDataset(mDataset);
                mAdapter.notifyItemRemoved(keyToDelete);
                unreadComms = unreadComms - 1;
                unreadComms = unreadComms < 0 ? 0 : unreadComms;
            }
            mTitle.setText(getString(R.string.comment_tracker_unread_comments, unreadComms));
            // The adapter refreshes its header buttons and then drops the selection without the
            // full reset used by the close button.
            mAdapter.updateRecyclerCTA();
            mAdapter.clearSelections(false);
        }
    }

    //- ACTION ON EVERY COMMENTS
    public void markAllAsRead(int step) {

        // The API step logs the count, drops any selection and shows the dark overlay before
        // sending the request.
        if (step == STATE_MARK_ALL_API) {

            Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
            HashMap<String, String> data = new HashMap<>();
            data.put("nbUnread", String.valueOf(mDataset.size()));
            weblogs.addLog(weblogs.createFullLog("commentsTracker", "markAllAsRead", data));
            mAdapter.clearSelections(true);
            //- Loading
            showActionLayout(getString(R.string.comment_tracker_marking_comment_as_read), false);

            //- UpStringParams
            String id = "";
            // Only rows loaded so far are sent, joined by commas. Rows with ids a, b and c give
            // "a,b,c"; unread comments not yet paged in are not included.
            for (int i = 0; i < mDataset.size(); i++) {
                id += (i > 0 ? "," : "") + mDataset.get(i).get("id");
            }
            String tok = IconosquareApplication.from(this).getUser_2().getToken();
            Map<String, String> paramsData = new HashMap<>();
            paramsData.put("acc", String.valueOf(IconosquareApplication.from(this).getCompte().getIdIco()));
            paramsData.put("tok", tok);
            paramsData.put("media_id", mediaID);
            paramsData.put("comment_id", id);

            //- Get Data
            Requester req = new Requester(new CommentTrackerMarkAllReadCallback(this), this);
            //- Execute
            try {
                if (mType == CommentTrackerFragment.TYPE_FACEBOOK) {
                    req.run("comments-tracker-facebook", paramsData, tok, Requester.METHOD_POST);
                } else {
                    req.run("comments-tracker", paramsData, tok, Requester.METHOD_POST);
                }
            } catch (Exception e) {
                errorMarkAll();
            }

        } else if (mDataset != null && mDataset.size() > 0) {
            //- Dialog d'avertissement
            new AlertDialog.Builder(this)
                    .setIcon(null)
                    .setTitle(getString(R.string.comment_tracker_markeall_title))
                    .setMessage(getString(R.string.comment_tracker_markeall_descrip, mDataset.size()))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes re-enters this method with the API step; the dialog is only
                            // offered when rows are loaded.
                            markAllAsRead(STATE_MARK_ALL_API);
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
        }

    }

    @Override
    public void errorMarkAll() {
        hideActionLayout();
        // A failed mark-all keeps the list as it is and reports the error.
        Toast.makeText(this, R.string.comment_tracker_cant_mark_one, Toast.LENGTH_LONG).show();
    }

    @Override
    public void successMarkAll() {
        // The adapter is told about the removal of every row before the list is replaced with an
        // empty one shared with the adapter.
        int size = mDataset.size();
        mAdapter.notifyItemRangeRemoved(0, size);
        mDataset = new ArrayList<>();
        mAdapter.setDataset(mDataset);

        start = start - size;
        // With 25 unread and 10 rows cleared, the title shows 15.
        unreadComms = unreadComms - size;
        unreadComms = unreadComms < 0 ? 0 : unreadComms;
        mTitle.setText(getString(R.string.comment_tracker_unread_comments, unreadComms));
        hideActionLayout();

        // The offset is then reset to 0 regardless of the subtraction above, so the reload asks
        // for the first page of what is still unread.
        start = 0;
        getMediaComments();
    }

    //- ACTION AVEC MESSAGE
    public void sendGeneralMessage() {
        // The field is cleared as soon as the request starts, not when the server confirms the
        // post.
        sendMessage(mAnswer.getText().toString());
        mAnswer.setText("");
    }

    @Override
    public void sendMessage(String message, String index) {

    }

    /**
     * Builds a local row for the new comment from the account's photo and name and the current
     * timestamp, then POSTs the text. The row is only shown by successPostComment.
     */
    @Override
    public void sendMessage(String message) {
        //- Add tmp Post
        tmpPost = new HashMap<>();
        tmpPost.put("id", null);
        tmpPost.put("img", IconosquareApplication.from(this).getCompte().getPhoto());
        tmpPost.put("usrn", IconosquareApplication.from(this).getCompte().getName());
        tmpPost.put("ctime", String.valueOf(Date.getCurrentTimestamp()));
        tmpPost.put("comm", message);

        //- Get Params
        String tok = IconosquareApplication.from(this).getUser_2().getToken();
        Map<String, String> paramsData = new HashMap<>();
        paramsData.put("acc", String.valueOf(IconosquareApplication.from(CommentTrackerMediaActivity.this).getCompte().getIdIco()));
        paramsData.put("tok", tok);
        paramsData.put("media_id", mediaID);
        paramsData.put("comment_text", message);

        //- Get Data
        CommentTrackerPostCommentCallback mCallbackSucceed = new CommentTrackerPostCommentCallback(this);
        Requester req = new Requester(mCallbackSucceed, this);
        //- Execute
        try {
            if (mType == CommentTrackerFragment.TYPE_FACEBOOK) {
                req.run("comments-tracker-facebook", paramsData, tok, Requester.METHOD_POST);
            } else {
                req.run("comments-tracker", paramsData, tok, Requester.METHOD_POST);
            }
        } catch (Exception e) {
            errorMarkOne();
        }

        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("commentsTracker", "postMessage", null));
    }

    @Override
    public void successPostComment(String id) {
        Toast.makeText(this, R.string.comment_tracker_comment_posted, Toast.LENGTH_LONG).show();
        // Without a pending local row there is nothing to add, so only the toast is shown.
        if (tmpPost == null) {
            return;
        }

        tmpPost.put("id", id);
        // The posted comment is appended only when the end of the list has been reached; while
        // more pages remain it is not added here.
        if (noMore) {
            ArrayList<HashMap<String, String>> mTmp = new ArrayList<>();
            mTmp.add(tmpPost);
            displayData(mTmp);
        }
        // Cleared so a later success cannot add the same row twice.
        tmpPost = null;
    }

    @Override
    public void errorPostComment() {
        Toast.makeText(this, R.string.comment_tracker_cant_post, Toast.LENGTH_LONG).show();
    }

    //- ACTION AVEC SELECTION
    public void markSelectionAsRead(int step) {

        // The API step hides the selection bar, restores the mark-all button, and shows the dark
        // overlay while the request runs.
        if (step == STATE_MARK_ALL_API) {
            Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
            HashMap<String, String> data = new HashMap<>();
            data.put("nbUnread", String.valueOf(mAdapter.getReplyItemCount()));
            weblogs.addLog(weblogs.createFullLog("commentsTracker", "markSelectionAsRead", data));
            mSelectionBar.setVisibility(View.GONE);
            mCTAMarkAll.setVisibility(View.VISIBLE);
            //- Loading
            showActionLayout(getString(R.string.comment_tracker_marking_comment_as_read), false);

            //- UpStringParams
            String id = "";
            int nbItem = mAdapter.getSelectedItemCount();
            for (int i = 0; i < nbItem; i++) {
                // keyAt(i) gives the i-th selected position, which is mapped to that row's id and
                // joined with commas into one parameter.
                id += (i > 0 ? "," : "") + mDataset.get(mAdapter.selectedItems.keyAt(i)).get("id");
            }
            String tok = IconosquareApplication.from(this).getUser_2().getToken();
            Map<String, String> paramsData = new HashMap<>();
            paramsData.put("acc", String.valueOf(IconosquareApplication.from(this).getCompte().getIdIco()));
            paramsData.put("tok", tok);
            paramsData.put("media_id", mediaID);
            paramsData.put("comment_id", id);

            //- Get Data
            Requester req = new Requester(new CommentTrackerMarkOneAsReadCallback(this, -1), this);
            //- Execute
            try {
                if (mType == CommentTrackerFragment.TYPE_FACEBOOK) {
                    req.run("comments-tracker-facebook", paramsData, tok, Requester.METHOD_POST);
                } else {
                    req.run("comments-tracker", paramsData, tok, Requester.METHOD_POST);
                }
            } catch (Exception e) {
                errorMarkOne();
            }

        } else if (mDataset.size() > 0) {
            //- Dialog d'avertissement
            new AlertDialog.Builder(this)
                    .setIcon(null)
                    .setTitle(getString(R.string.comment_tracker_markeselection_title))
                    .setMessage(getString(R.string.comment_tracker_markeall_descrip, mAdapter.getSelectedItemCount()))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            markSelectionAsRead(STATE_MARK_ALL_API);
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
        }


    }

    /**
     * Same two-step confirm-then-send flow as markSelectionAsRead, but the selected comment ids
     * are sent with the DELETE method.
     */
    public void deleteSelection(int step) {

        if (step == STATE_MARK_ALL_API) {
            Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
            HashMap<String, String> data = new HashMap<>();
            data.put("nb", String.valueOf(mAdapter.getSelectedItemCount()));
            weblogs.addLog(weblogs.createFullLog("commentsTracker", "deleteSelectionComment", data));
            mSelectionBar.setVisibility(View.GONE);
            mCTAMarkAll.setVisibility(View.VISIBLE);
            //- Loading
            IconosquareApplication mApp = IconosquareApplication.from(this);
            showActionLayout(getString(R.string.comment_tracker_deletion), false);

            //- UpStringParams
            String id = "";
            ArrayList<Integer> mTmp = (ArrayList) mAdapter.getSelectedItems();
            for (int i = 0; i < mTmp.size(); i++) {
                // The loop runs over the selected-item count and takes each row id by the i-th
                // selected position, in the same way as markSelectionAsRead.
                id += (i > 0 ? "," : "") + mDataset.get(mAdapter.selectedItems.keyAt(i)).get("id");
            }
            String tok = mApp.getUser_2().getToken();
            Map<String, String> paramsData = new HashMap<>();
            paramsData.put("acc", String.valueOf(mApp.getCompte().getIdIco()));
            paramsData.put("tok", tok);
            paramsData.put("media_id", mediaID);
            paramsData.put("comment_id", id);

            //- Get Data
            Requester req = new Requester(new CommentTrackerDeleteCommentCallback(this), this);
            //- Execute
            try {
                if (mType == CommentTrackerFragment.TYPE_FACEBOOK) {
                    req.run("comments-tracker-facebook", paramsData, tok, Requester.METHOD_DELETE);
                } else {
                    req.run("comments-tracker", paramsData, tok, Requester.METHOD_DELETE);
                }
            } catch (Exception e) {
                // If the request cannot start, only the overlay is hidden; the selection bar stays
                // hidden.
                hideActionLayout();
            }

        } else if (mDataset.size() > 0) {
            //- Dialog d'avertissement
            new AlertDialog.Builder(this)
                    .setIcon(null)
                    .setTitle(getString(R.string.comment_tracker_delete_title))
                    .setMessage(getString(R.string.comment_tracker_delete_descrip, mAdapter.getSelectedItemCount()))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelection(STATE_MARK_ALL_API);
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
        }


    }

    /**
     * Runs on the worker thread started by the translate button. Rows that already have a
     * translation only switch between showing the original and the translation. The rest are sent
     * in one request, and the results are written back into mDataset.
     */
    public void translateSelection() {

        if (mAdapter.getSelectedItemCount() > 0) {

            Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
            HashMap<String, String> data = new HashMap<>();
            data.put("nb", String.valueOf(mAdapter.getSelectedItemCount()));
            weblogs.addLog(weblogs.createFullLog("commentsTracker", "translateComment", data));

            try {
                //- UpStringParams
                TranslateRequestInitializer mKey = new TranslateRequestInitializer("YOUR_GOOGLE_TRANSLATE_API_KEY");

                NetHttpTransport mHttpTransport = new NetHttpTransport();
                JacksonFactory mJsonFactory = JacksonFactory.getDefaultInstance();
                // The key is supplied through the request initializer; no HTTP request initializer
                // is passed to the builder.
                Translate mTranslate = new Translate.Builder(mHttpTransport, mJsonFactory, null)
                        .setApplicationName("com.fentalor.iconosquare")
                        .setTranslateRequestInitializer(mKey)
                        .build();

                ImmutableList.Builder<String> builder = ImmutableList.<String>builder();

                // lastKeyList records each untranslated row's position in the same order its text
                // is added to builder, so the k-th translation can be matched to its row.
                ArrayList<Integer> lastKeyList = new ArrayList<>();
                int key;

                //- On bloucle pour les recup
                boolean needToTr = false;
                int nbItem = mAdapter.getSelectedItemCount();
                for (int i = 0; i < nbItem; i++) {
                    key = mAdapter.selectedItems.keyAt(i);
                    if (mDataset.get(key).containsKey("commTranslate")) {
                        //- On bascule entre original et traduction
                        if (mDataset.get(key).containsKey("tr") && mDataset.get(key).get("tr").equals("0")) {
                            mDataset.get(key).put("tr", "1");
                        } else {
                            mDataset.get(key).put("tr", "0");
                        }
                        mAdapter.setDataset(mDataset);
                        final int changed = key;
                        // Adapter notifications must run on the main thread, so they are posted to
                        // the RecyclerView; the final copy lets the Runnable capture the position.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(changed);
                            }
                        });
                    } else {
                        needToTr = true;
                        builder.add(mDataset.get(key).get("comm"));
                        lastKeyList.add(key);
                    }
                }

                //- On bloucle pour traduction
                if (needToTr) {
                    ImmutableList list = builder.build();
                    // Targets the device language, for example "fr" on a French device; all
                    // pending texts go in one call.
                    TranslationsListResponse listResponse = mTranslate.translations().list(list, Locale.getDefault().getLanguage()).execute();
                    // The response's string form is parsed as JSON and its "translations" array is
                    // read below.
                    String rsTmp = String.valueOf(listResponse).trim();

                    JSONObject jObjRes = null;
                    try {
                        jObjRes = new JSONObject(rsTmp);
                    } catch (JSONException e) {
                        errorTranslate();
                    }

                    if (jObjRes != null) {
                        JSONArray jRes = null;
                        try {
                            jRes = jObjRes.getJSONArray("translations");
                        } catch (JSONException e) {
                            errorTranslate();
                        }
                        if (jRes != null && jRes.length() > 0) {
                            String trans;
                            for (int k = 0; k < jRes.length(); k++) {
                                try {
                                    // A translation that cannot be read becomes null and is then
                                    // skipped.
                                    trans = jRes.getJSONObject(k).getString("translatedText");
                                } catch (JSONException e) {
                                    trans = null;
                                }
                                // Skipping still advances k, so later translations stay matched to
                                // their own rows through lastKeyList.
                                if (trans == null || trans.equals("")) continue;
                                int keyWT = lastKeyList.get(k);
                                String replace = "";
                                // Html.fromHtml turns markup and entities in the returned text
                                // into plain text; the flag form is used from API 24 (N) on.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Spanned text = Html.fromHtml(trans, Html.FROM_HTML_MODE_LEGACY);
                                    replace = text.toString();
                                } else {
                                    replace = Html.fromHtml(trans).toString();
                                }

                                mDataset.get(keyWT).put("commTranslate", replace);
                                // Setting tr to "1" marks the row to show commTranslate; a later
                                // tap on translate switches it back through the branch above.
                                mDataset.get(keyWT).put("tr", "1");
                                mAdapter.setDataset(mDataset);
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyItemChanged(keyWT);
                                    }
                                });
                            }
                        }
                    }
                }


            } catch (IOException e) {
                // Network failures from the translate call end here, while JSON problems are
                // handled where they occur.
                errorTranslate();
            }

        }

    }

    public void errorTranslate() {
        // Posting to the main looper means the toast is created on the main thread, whichever
        // thread calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommentTrackerMediaActivity.this, R.string.comment_tracker_cant_translate, Toast.LENGTH_LONG).show();
            }
        });
    }
}
