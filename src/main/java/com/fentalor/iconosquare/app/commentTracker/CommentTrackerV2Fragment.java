/*
 * Shows the current account's tracked comments as a paged RecyclerView list and lets the user mark
 * them read, delete them, reply, post a new comment and translate them. getMediaComments requests
 * one page with the stored pagination token. Its callback updates start, paginationToken and
 * unreadComms, then hands the page to displayData, which appends the rows. Each selection action
 * shows a confirmation dialog in state STATE_MARK_ALL_DIALOG, then calls itself again with
 * STATE_MARK_ALL_API to send the request. The request callbacks report back through the
 * CommentTrackerInterface methods, which change mDataset, the adapter and the unread counter that
 * all actions share.
 */
package com.fentalor.iconosquare.app.commentTracker;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.fentalor.iconosquare.app.profile.ProfileActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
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
 * The adapter and the request callbacks hold this fragment as their CommentTrackerInterface and
 * call back into it; the adapter reads rows through getDataset and the CTA getters.
 */
public class CommentTrackerV2Fragment extends GenericFragment implements CommentTrackerInterface {

    /**
     * Phase selector for the two-step actions: 1 opens a confirmation dialog, 2 sends the request;
     * markSelectionAsRead and deleteSelection also use STATE_MARK_ALL_API as their send phase.
     */
    public static final int STATE_MARK_ALL_DIALOG = 1;
    public static final int STATE_MARK_ALL_API = 2;

    public Context mContext;
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance while
     * the findViewById lookups below run every time.
     */
    private View rootView;

    CommentTrackerCommentsListCallback cb;

    RecyclerView mRecyclerView;
    LinearLayoutManager mLlm;
    RecyclerViewCommentTrackerCommentListAdapter mAdapter;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    LinearLayout mActionBar;
    LinearLayout mTitleBar;
    TextViewCustom mTitle;
    ImageView mAvatarGeneral;
    ImageView mCTAMarkAll;
    ImageView mCTASend;
    ImageView mCTAClose;
    ImageView mCTACheck;
    ImageView mCTAReply;
    ImageView mCTATranslate;
    ImageView mCTADelete;
    EditTextCustom mAnswer;
    LinearLayout mGeneralComment;
    RelativeLayout mNoData;
    RelativeLayout mLayoutAction;
    View mLayoutActionBlackLayer;

    /**
     * Server count from the last page response, lowered locally by each mark-read success and
     * clamped at zero, so the title never shows a negative number.
     */
    long unreadComms = 0;
    String mediaPhoto;
    /**
     * Stays null until the first page arrives; displayData uses that null to build the adapter and
     * scroll listener once. Each row maps keys such as id, ctime, medId and comm, plus
     * commTranslate and tr once translated.
     */
    ArrayList<HashMap<String,String>> mDataset;
    /**
     * Row for the comment currently being posted. It is completed by successPostComment and then
     * cleared; only one is held, so a second send before the first reply replaces it.
     */
    HashMap<String,String> tmpPost;

    /**
     * Sent as the "next" parameter; it starts empty for the first page and is replaced by each
     * response's next token.
     */
    public String paginationToken = "";
    /**
     * Running count of rows loaded minus rows removed locally; it is not sent with the page
     * request.
     */
    public int start = 0; //begin at which index
    public int limit = 10; //how much items per scroll
    /**
     * canLoadMore is false while a page request is in flight, firstLoad limits the loading overlay
     * to the first request, and noMore stops all further paging once set.
     */
    boolean canLoadMore = true;
    boolean firstLoad = true;
    boolean noMore = false;

    /**
     * The adapter receives this type only when displayData creates it, so setType has to be called
     * before the first page is displayed.
     */
    int mType = CommentTrackerFragment.TYPE_INSTAGRAM;

    /**
     * Has no effect on an adapter that already exists.
     */
    public void setType(int type) {
        this.mType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setTopBarTitle(getResources().getString(R.string.title_comment_tracker));
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_comment_tracker_v2, container, false);
        }
        mContext = getContext();
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            mainActivity.hideGlobalDatePicker();
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mTitleBar = (LinearLayout) rootView.findViewById(R.id.title_bar);
        mTitle = (TextViewCustom) rootView.findViewById(R.id.title);
        mCTAMarkAll = (ImageView) rootView.findViewById(R.id.cta_mark_all);
        mCTASend = (ImageView) rootView.findViewById(R.id.cta_send);
        mAvatarGeneral = (ImageView) rootView.findViewById(R.id.avatar);
        mAnswer = (EditTextCustom) rootView.findViewById(R.id.answer);
        mGeneralComment = (LinearLayout) rootView.findViewById(R.id.general_comment);
        mNoData = (RelativeLayout) rootView.findViewById(R.id.layout_nodata);
        mLayoutAction = (RelativeLayout) rootView.findViewById(R.id.layout_action);
        mLayoutActionBlackLayer = rootView.findViewById(R.id.layout_action_black_layer);

        mTitle.setText(getString(R.string.comment_tracker_unread_comments, unreadComms));

        // With no account the photo is the empty string and the Glide load is skipped, leaving the
        // avatar view as laid out.
        String photo = IconosquareApplication.from(mContext).getCompte() != null ? IconosquareApplication.from(mContext).getCompte().getPhoto() : "";
        if (!photo.equals("")) {
            Glide.with(this).load(photo).apply(new RequestOptions().centerCrop().circleCrop()).into(mAvatarGeneral);
        }
        // Shared handler that drops focus from the answer field and hides the keyboard when a
        // touch starts outside it. It returns false so the touched view still gets the event and
        // scrolling and clicks work as usual.
        View.OnTouchListener mainTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //TOUCH ATTEMPT OUTSIDE EDITTEXT WHILE FOCUSED

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mAnswer.isFocused()) {

                        Rect outRect = new Rect();
                        mAnswer.getGlobalVisibleRect(outRect);

                        // The field's visible rectangle is compared with the raw touch position; a
                        // touch inside the field keeps focus and the keyboard.
                        if(!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                            mAnswer.clearFocus();
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        };
        mRecyclerView.setOnTouchListener(mainTouchListener);
        mTitleBar.setOnTouchListener(mainTouchListener);
        // The send button gets both listeners, so pressing it first hides the keyboard and then
        // runs the click handler that sends the text.
        mCTASend.setOnTouchListener(mainTouchListener);
        mCTASend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGeneralMessage();
            }
        });
        mCTAMarkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markAllAsRead(STATE_MARK_ALL_DIALOG);
            }
        });

        // Starts the first page request; the loading overlay shows until displayData or a failed
        // request hides it.
        getMediaComments();

        //TRACKING
        Tracking.doScreenTracking(mContext, "commentTrackerMedia");
        //<WEBLOGS>
        Weblogs weblogs = IconosquareApplication.from(mContext).getWeblogs();
        // Empty details map; only the event names identify this log entry.
        HashMap<String,String> infos = new HashMap<>();
        weblogs.addLog(weblogs.createFullLog(
                "commentsTracker", "openListComments", infos));
        //</WEBLOGS>
        return rootView;
    }

    @Override
    public ArrayList<HashMap<String,String>> getDataset() {
        return mDataset;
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
    public ImageView getCTATranslate() {
        return mCTATranslate;
    }
    @Override
    public LinearLayout getGeneralComment() {
        return mGeneralComment;
    }

    @Override
    public void getMediaComments() {
        // Returns at once while a request is in flight or after paging ended, so repeated scroll
        // callbacks never start overlapping requests.
        if (canLoadMore && !noMore) {
            canLoadMore = false;
            if (firstLoad) {
                firstLoad = false;
                showActionLayout(getString(R.string.comment_tracker_loading_get_comments), true);
            }
            IconosquareApplication application = IconosquareApplication.from(mContext);
            String token = application.getUser_2().getToken();
            // The page size sent is limit, 10 rows, and the same value later decides whether the
            // page was the last one.
            Map<String, String> paramsList = new HashMap();
            paramsList.put("acc", String.valueOf(application.getCompte().getIdIco()));
            paramsList.put("tok", token);
            paramsList.put("next", paginationToken);
            paramsList.put("page_size", String.valueOf(limit));

            cb = new CommentTrackerCommentsListCallback(mContext);
            // Runs when the request completes and reads its results from the cb fields: rows, next
            // token and unread count. Setting canLoadMore back to true here allows the next page
            // to be requested.
            cb.setCallback(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    start += cb.mDataset.size();
                    paginationToken = cb.tokenNext;
                    unreadComms = cb.nbUnread;
                    mTitle.setText(mContext.getString(R.string.comment_tracker_unread_comments, unreadComms));
                    canLoadMore = true;
                    // A short page or an empty next token ends paging; for example, 7 rows with
                    // limit 10 sets noMore, and so does a full page of 10 with an empty token.
                    if (cb.mDataset.size() < limit || paginationToken == null || paginationToken.equals("")) {
                        noMore = true;
                    }
                    displayData(cb.mDataset);
                    return true;

                }
            });
            Requester requester = new Requester(cb, mContext);
            try {
                requester.run("comments-tracker-v2", paramsList, token);
            } catch (Exception e) {
                canLoadMore = true;
                hideActionLayout();
            }
        }
    }

    /**
     * Appends one page to the list. On its first call it also sets up the RecyclerView, adapter
     * and endless-scroll listener.
     */
    public void displayData(ArrayList<HashMap<String,String>> data) {

        // Only a null dataset triggers setup; successMarkAll swaps in an empty list, not null, so
        // this block runs only once.
        if (mDataset == null) {
            mDataset = new ArrayList<HashMap<String,String>>();
            mLlm = new LinearLayoutManager(mContext);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLlm);
            mAdapter = new RecyclerViewCommentTrackerCommentListAdapter(this);
            mAdapter.setType(mType);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Each load-more callback goes through getMediaComments, whose canLoadMore guard drops
            // calls made while a page is still loading.
            endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLlm) {
                @Override
                public void onLoadMore(int current_page) {
                    if(!noMore) {
                        getMediaComments();
                    }
                }
            };
            // Threshold value passed to the endless-scroll listener, which decides when onLoadMore
            // fires.
            endlessRecyclerOnScrollListener.setVisibleThreshold(6);
            mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        }

        hideActionLayout();

        // An empty page ends paging for good: the scroll listener is removed and dropped, and
        // because setup never runs again it is not re-added.
        if(data.size() == 0) {
            noMore = true;
            mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
            endlessRecyclerOnScrollListener = null;
        }
        // The no-data view shows only when nothing has been loaded and this page is empty too; an
        // empty page after earlier rows keeps the list visible.
        if(mDataset.size() == 0 && data.size() == 0) {
            mNoData.setVisibility(View.VISIBLE);
        }
        else {
            mNoData.setVisibility(View.GONE);
        }
        if(data.size() > 0) {
            mDataset.addAll(data);
            mAdapter.setDataset(mDataset);
            // New rows sit after the old ones; for example, with 10 rows already shown and 5
            // arriving, the insert starts at index 10 with count 5.
            mAdapter.notifyItemRangeInserted(mDataset.size() - data.size(), data.size());
        }
    }

    /**
     * Does nothing while the overlay is already visible, so the text of the first caller stays
     * until hideActionLayout runs. showDarkBG true hides the black layer and uses dark grey text;
     * false shows the layer with white text.
     */
    public void showActionLayout(String text, boolean showDarkBG) {
        if(mLayoutAction != null && mLayoutAction.getVisibility() != View.VISIBLE) {

            TextViewCustom actionTextView = (TextViewCustom) rootView.findViewById(R.id.text_action);
            actionTextView.setText(text);

            mLayoutAction.setVisibility(View.VISIBLE);

            if (showDarkBG) {
                mLayoutActionBlackLayer.setVisibility(View.GONE);
                actionTextView.setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));
            } else {
                mLayoutActionBlackLayer.setVisibility(View.VISIBLE);
                actionTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            }
        }
    }

    @Override
    public void hideActionLayout() {
        // Safe to call repeatedly and before the view exists, because of the null and visibility
        // checks.
        if(mLayoutAction != null && mLayoutAction.getVisibility() != View.GONE) {
            mLayoutAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void redirectToProfile(String username) {
        // While rows are selected a tap on a user name does nothing, so selection mode does not
        // leave the screen.
        if(mAdapter.getSelectedItemCount() == 0) {
            Map<String, String> paramsList = new HashMap();
            paramsList.put("user_name", username);

            //redirection to profile
            Router router = new Router(mContext);
            router.changeActivity(ProfileActivity.class, paramsList);
        }
    }

    /**
     * Posts a one-element array of {id, date, media_id} for the comment. The callback gets pos so
     * successMarkOne can remove that row.
     */
    @Override
    public void markCommentAsRead(int pos, String comId, String date, String postId) {
        //Launch call to mark comment as read
        IconosquareApplication application = IconosquareApplication.from(mContext);
        String token = application.getUser_2().getToken();
        Map<String, String> paramsList = new HashMap();
        JSONArray arrayJSON = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        // If a put throws, the object is never added and the request goes out with an empty array.
        try {
            jsonObject.put("id", comId);
            jsonObject.put("date", date);
            jsonObject.put("media_id", postId);
            arrayJSON.put(jsonObject);
        } catch (JSONException e) {
        }

        paramsList.put("acc", String.valueOf(application.getCompte().getIdIco()));
        paramsList.put("tok", token);
        paramsList.put("comments", arrayJSON.toString());
        Requester requester = new Requester(new CommentTrackerMarkOneAsReadCallback(this, pos), mContext);
        try {
            // The same endpoint as the list request, sent with POST and a comments payload.
            requester.run("comments-tracker-v2", paramsList,token,Requester.METHOD_POST);
        } catch (Exception e) {
            // Covers only a failure to start the request; a server-side failure reaches
            // errorMarkOne through the callback.
            errorMarkOne();
        }

        //<WEBLOGS>
        Weblogs weblogs = application.getWeblogs();
        // Logged when the request starts, before its outcome is known.
        weblogs.addLog(weblogs.createFullLog(
                "commentsTracker", "markCommentAsRead", null));
        //</WEBLOGS>
    }

    @Override
    public void errorMarkOne() {
        // The overlay that marking a selection shows goes with the failure.
        hideActionLayout();
        Toast.makeText(mContext, R.string.comment_tracker_cant_mark_one, Toast.LENGTH_LONG).show();
    }

    @Override
    public void successMarkOne(int pos) {
        // A position of zero or more means one row; the -1 passed from markSelectionAsRead takes
        // the selection branch below.
        if(pos >= 0) {
            // The row is removed only when pos is inside the list; the adapter is notified of the
            // removal in either case.
            if (mDataset.size() > 0 && pos < mDataset.size()) {
                mDataset.remove(pos);
            }
            mAdapter.setDataset(mDataset);
            mAdapter.notifyItemRemoved(pos);

            // Both counters drop by one; the unread count is clamped, so 0 stays 0.
            start -= 1;
            long remaining = unreadComms - 1;
            if (remaining < 0) {
                remaining = 0;
            }
            unreadComms = remaining;
            mTitle.setText(getString(R.string.comment_tracker_unread_comments, unreadComms));
        }
        else {
            // Clears the selected rows from the list, then hides the "marking" overlay that
            // markSelectionAsRead showed.
            removeSelectionFromRecycler();
            hideActionLayout();
        }
        // Once fewer than limit rows remain, the next page is requested to refill the list;
        // getMediaComments itself skips the call if paging ended or a request is pending.
        if(mDataset.size() < limit) {
            getMediaComments();
        }
    }

    @Override
    public void removeSelectionFromRecycler() {
        // Removes every selected row from mDataset and the adapter, lowers start and unreadComms,
        // then clears the selection.
        if(mAdapter.getSelectedItemCount() > 0) {
            int tmpPlace = 0;
            start -= mAdapter.getSelectedItemCount();

            ArrayList<Integer> newSelectedItems = (ArrayList<Integer>) mAdapter.getSelectedItems();

            // Sorting ascending lets each removal subtract the number of rows already removed. For
            // example, selection [5, 2, 7] becomes [2, 5, 7] and removes indexes 2, 4 and 5, which
            // are the original rows once earlier removals have shifted them.
            Collections.sort(newSelectedItems);

            for (int i = 0; i < newSelectedItems.size(); i++) {
                int index = newSelectedItems.get(i) - tmpPlace++;
                mDataset.remove(index);
                mAdapter.setDataset(mDataset);
                mAdapter.notifyItemRemoved(index);

                // One unread is counted off per removed row, clamped at zero.
                long remaining = unreadComms - 1;
                if (remaining < 0) {
                    remaining = 0;
                }
                unreadComms = remaining;
            }
            mTitle.setText(getString(R.string.comment_tracker_unread_comments, unreadComms));

            mAdapter.updateRecyclerCTA();
            mAdapter.clearSelections(false);
        }
    }

    /**
     * In dialog state it asks for confirmation, and Yes calls it again in API state. That second
     * pass posts every loaded row as read and skips the dialog.
     */
    public void markAllAsRead(int state_markall) {
        boolean isDialog = true;

        if(state_markall == STATE_MARK_ALL_API) {
            IconosquareApplication application = IconosquareApplication.from(mContext);

            //<WEBLOGS>
            Weblogs weblogs = application.getWeblogs();
            HashMap<String,String> infos = new HashMap<>();
            // The logged figure is the number of loaded rows, which can differ from unreadComms.
            infos.put("nbUnread",String.valueOf(mDataset.size()));
            weblogs.addLog(weblogs.createFullLog(
                    "commentsTracker", "markAllAsRead", infos));
            //</WEBLOGS>
            isDialog = false;

            // Selection is cleared first, so the mark-all request does not run while selection
            // mode is active.
            mAdapter.clearSelections(true);
            showActionLayout(getString(R.string.comment_tracker_marking_comment_as_read), false);
            JSONArray arrayJSON = new JSONArray();
            int i = 0;
            // Only rows already loaded are sent; ctime is sent as date and medId as media_id, the
            // same shape markCommentAsRead uses.
            while(i < mDataset.size()) {
                HashMap<String,String> map = mDataset.get(i);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", map.get("id"));
                    jsonObject.put("date", map.get("ctime"));
                    jsonObject.put("media_id", map.get("medId"));
                    arrayJSON.put(jsonObject);
                } catch (JSONException e) {
                }
                i++;
            }

            String token = application.getUser_2().getToken();
            Map<String, String> paramsList = new HashMap();
            paramsList.put("acc", String.valueOf(application.getCompte().getIdIco()));
            paramsList.put("tok", token);
            paramsList.put("comments", arrayJSON.toString());
            Requester requester = new Requester(new CommentTrackerMarkAllReadCallback(this), mContext);
            try {
                requester.run("comments-tracker-v2", paramsList,token,Requester.METHOD_POST);
            } catch (Exception e) {
                errorMarkAll();
            }
        }

        // With a null or empty list the button does nothing; the dialog message gets the loaded
        // row count.
        if(isDialog) {
            if (mDataset != null && mDataset.size() > 0) {
                new AlertDialog.Builder(mContext)

                        .setIcon(null)
                        .setTitle(getString(R.string.comment_tracker_markeall_title))
                        .setMessage(getString(R.string.comment_tracker_markeall_descrip, mDataset.size()))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                markAllAsRead(STATE_MARK_ALL_API);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        }
    }

    @Override
    public void errorMarkAll() {
        hideActionLayout();
        // A failed mark-all keeps the local list as it is and reports the error.
        Toast.makeText(mContext, R.string.comment_tracker_cant_mark_one, Toast.LENGTH_LONG).show();
    }

    @Override
    public void successMarkAll() {
        // The adapter is told all rows are gone before the list is replaced, so the removal range
        // matches the rows it still holds.
        int size = mDataset.size();
        mAdapter.notifyItemRangeRemoved(0,size);
        mDataset = new ArrayList<HashMap<String,String>>();
        mAdapter.setDataset(mDataset);

        start -= size;
        // Unread drops by the number of rows marked; for example, 25 unread with 10 loaded rows
        // leaves 15, and 5 unread with 10 rows clamps to 0.
        long remaining = unreadComms - size;
        if(remaining < 0) {
            remaining = 0;
        }
        unreadComms = remaining;
        mTitle.setText(getString(R.string.comment_tracker_unread_comments, unreadComms));

        hideActionLayout();

        // start is set to 0 before the reload, whatever the subtraction above produced.
        start = 0;
        // The reload sends the current paginationToken, so it asks for the page after the last one
        // loaded, not the first page.
        getMediaComments();
        // getMediaComments does not change noMore before its response arrives, so this shows the
        // no-data view only when paging had already ended.
        if (noMore) {
            mNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The field is cleared as soon as the request starts, whether or not the post later succeeds.
     */
    public void sendGeneralMessage() {
        sendMessage(mAnswer.getText().toString());
        mAnswer.setText("");
    }

    /**
     * Builds a local row for the new comment with a null id, then posts the text.
     * successPostComment fills in the id the server returns.
     */
    @Override
    public void sendMessage(String text) {
        IconosquareApplication application = IconosquareApplication.from(mContext);
        tmpPost = new HashMap<>();
        tmpPost.put("id", null);
        tmpPost.put("img", application.getCompte().getPhoto());
        tmpPost.put("usrn", application.getCompte().getName());
        tmpPost.put("ctime", String.valueOf(Date.getCurrentTimestamp()));
        tmpPost.put("comm", text);
        String token = application.getUser_2().getToken();
        Map<String, String> paramsList = new HashMap();
        paramsList.put("acc", String.valueOf(application.getCompte().getIdIco()));
        paramsList.put("tok", token);
        paramsList.put("comment_text", text);
        Requester requester = new Requester(new CommentTrackerPostCommentCallback(this), mContext);
        try {
            requester.run("comments-tracker-v2", paramsList,token,Requester.METHOD_POST);
        } catch (Exception e) {
            errorPostComment();
        }

        //<WEBLOGS>
        Weblogs weblogs = application.getWeblogs();
        weblogs.addLog(weblogs.createFullLog(
                "commentsTracker", "postMessage", null));
        //</WEBLOGS>
    }

    /**
     * Empty implementation of this interface variant; marking is done by the four-argument
     * version.
     */
    @Override
    public void markCommentAsRead(int pos, String id) {
    }

    /**
     * Reply variant: the same as sendMessage, but it sends comment_id for the comment being
     * answered and sets medImg on the local row.
     */
    @Override
    public void sendMessage(String text, String id) {
        IconosquareApplication application = IconosquareApplication.from(mContext);
        tmpPost = new HashMap<>();
        tmpPost.put("id", null);
        tmpPost.put("img", application.getCompte().getPhoto());
        tmpPost.put("medImg", application.getCompte().getPhoto());
        tmpPost.put("usrn", application.getCompte().getName());
        tmpPost.put("ctime", String.valueOf(Date.getCurrentTimestamp()));
        tmpPost.put("comm", text);
        String token = application.getUser_2().getToken();
        Map<String, String> paramsList = new HashMap();
        paramsList.put("acc", String.valueOf(application.getCompte().getIdIco()));
        paramsList.put("tok", token);
        paramsList.put("comment_text", text);
        paramsList.put("comment_id", id);
        Requester requester = new Requester(new CommentTrackerPostCommentCallback(this), mContext);
        try {
            requester.run("comments-tracker-v2", paramsList,token,Requester.METHOD_POST);
        } catch (Exception e) {
            errorPostComment();
        }

        //<WEBLOGS>
        Weblogs weblogs = application.getWeblogs();
        weblogs.addLog(weblogs.createFullLog(
                "commentsTracker", "postMessage", null));
        //</WEBLOGS>
    }

    /**
     * The toast shows even when no local row is pending. The row is appended only once every page
     * has been loaded; otherwise it is dropped locally.
     */
    @Override
    public void successPostComment(String new_id) {
        Toast.makeText(mContext, R.string.comment_tracker_comment_posted, Toast.LENGTH_LONG).show();
        if (tmpPost == null) {
            return;
        }
        tmpPost.put("id", new_id);
        if(noMore) {
            ArrayList<HashMap<String, String>> newArray = new ArrayList<>();
            newArray.add(tmpPost);
            displayData(newArray);
        }
        tmpPost = null;
    }

    @Override
    public void errorPostComment() {
        Toast.makeText(mContext, R.string.comment_tracker_cant_post, Toast.LENGTH_LONG).show();
    }



    /**
     * Two-phase like markAllAsRead, but for the adapter's selected rows. It uses the mark-one
     * callback with -1, so success clears the selection through removeSelectionFromRecycler.
     */
    public void markSelectionAsRead(int state_markselection) {
        boolean isDialog = true;

        if(state_markselection == STATE_MARK_ALL_API) {
            IconosquareApplication application = IconosquareApplication.from(mContext);

            //<WEBLOGS>
            Weblogs weblogs = application.getWeblogs();
            HashMap<String,String> infos = new HashMap<>();
            // The logged count comes from getReplyItemCount, not from the selection size used
            // below.
            infos.put("nbUnread",String.valueOf(mAdapter.getReplyItemCount()));
            weblogs.addLog(weblogs.createFullLog(
                    "commentsTracker", "markSelectionAsRead", infos));
            //</WEBLOGS>
            isDialog = false;

            // Shows the mark-all button again while the request runs.
            mCTAMarkAll.setVisibility(View.VISIBLE);
            showActionLayout(getString(R.string.comment_tracker_marking_comment_as_read), false);
            JSONArray arrayJSON = new JSONArray();
            int i = 0;
            int size = mAdapter.getSelectedItemCount();
            while(i < size) {
                // keyAt(i) gives the dataset position of the i-th selected entry, which is used to
                // read that row's id, ctime and medId.
                HashMap<String,String> map = mDataset.get(mAdapter.selectedItems.keyAt(i));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", map.get("id"));
                    jsonObject.put("date", map.get("ctime"));
                    jsonObject.put("media_id", map.get("medId"));
                    arrayJSON.put(jsonObject);
                } catch (JSONException e) {
                }
                i++;
            }

            String token = application.getUser_2().getToken();
            Map<String, String> paramsList = new HashMap();
            paramsList.put("acc", String.valueOf(application.getCompte().getIdIco()));
            paramsList.put("tok", token);
            paramsList.put("comments", arrayJSON.toString());
            Requester requester = new Requester(new CommentTrackerMarkOneAsReadCallback(this, -1), mContext);
            try {
                requester.run("comments-tracker-v2", paramsList,token,Requester.METHOD_POST);
            } catch (Exception e) {
                errorMarkOne();
            }
        }

        if(isDialog) {
            // The dialog depends only on the list being non-empty, so it can open with a selection
            // count of zero.
            if (mDataset.size() > 0) {
                new AlertDialog.Builder(mContext)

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
    }

    /**
     * Two-phase like the mark actions; in API state it sends the selected rows as {id, date,
     * media_id} with the DELETE method to the same endpoint.
     */
    public void deleteSelection(int state_deleteselection) {
        boolean isDialog = true;

        if(state_deleteselection == STATE_MARK_ALL_API) {
            IconosquareApplication application = IconosquareApplication.from(mContext);

            //<WEBLOGS>
            Weblogs weblogs = application.getWeblogs();
            HashMap<String, String> infos = new HashMap<>();
            infos.put("nb", String.valueOf(mAdapter.getSelectedItemCount()));
            weblogs.addLog(weblogs.createFullLog(
                    "commentsTracker", "deleteSelectionComment", infos));
            //</WEBLOGS>
            isDialog = false;

            mCTAMarkAll.setVisibility(View.VISIBLE);
            showActionLayout(getString(R.string.comment_tracker_deletion), false);
            JSONArray arrayJSON = new JSONArray();
            // This list is used only for its size; rows are read through selectedItems.keyAt.
            ArrayList<Integer> items = (ArrayList<Integer>) mAdapter.getSelectedItems();
            int i = 0;
            while (i < items.size()) {
                HashMap<String, String> map = mDataset.get(mAdapter.selectedItems.keyAt(i));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", map.get("id"));
                    jsonObject.put("date", map.get("ctime"));
                    jsonObject.put("media_id", map.get("medId"));
                    arrayJSON.put(jsonObject);
                } catch (JSONException e) {
                }
                i++;
            }

            String token = application.getUser_2().getToken();
            Map<String, String> paramsList = new HashMap();
            paramsList.put("acc", String.valueOf(application.getCompte().getIdIco()));
            paramsList.put("tok", token);
            paramsList.put("comments", arrayJSON.toString());
            Requester requester = new Requester(new CommentTrackerDeleteCommentCallback(this), mContext);
            try {
                requester.run("comments-tracker-v2", paramsList, token, Requester.METHOD_DELETE);
            } catch (Exception e) {
                // A failure to start only hides the overlay; no error message is shown.
                hideActionLayout();
            }
        }

        if(isDialog) {
            if (mDataset.size() > 0) {
                new AlertDialog.Builder(mContext)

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
    }

    /**
     * Runs on a worker thread started from the translate button. Rows that already have a
     * translation toggle between original and translation. The rest go in one batch request to the
     * device language, and the replies are written back by index.
     */
    public void translateSelection() {
        if(mAdapter.getSelectedItemCount() > 0) {
            IconosquareApplication application = IconosquareApplication.from(mContext);

            //<WEBLOGS>
            Weblogs weblogs = application.getWeblogs();
            HashMap<String, String> infos = new HashMap<>();
            infos.put("nb", String.valueOf(mAdapter.getSelectedItemCount()));
            weblogs.addLog(weblogs.createFullLog(
                    "commentsTracker", "translateComment", infos));
            //</WEBLOGS>
            try {
                final Translate translator;

                TranslateRequestInitializer initializer = new TranslateRequestInitializer("YOUR_API_KEY");
                final NetHttpTransport httpTransport = new NetHttpTransport();
                final JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

                Translate.Builder translatorBuilder = new Translate.Builder(httpTransport, jsonFactory, null).setApplicationName("com.fentalor.iconosquare").setTranslateRequestInitializer(initializer);
                // The client keeps its own root URL unless this system property points it at another server.
                String translateUrl = System.getProperty("iconosquare.translate.url");
                if (translateUrl != null && !translateUrl.equals(""))
                    translatorBuilder.setRootUrl(translateUrl);
                translator = translatorBuilder.build();

                // builder and positions grow together, so the n-th text sent belongs to the row at
                // positions[n]. For example, untranslated rows 3 and 8 give input [row 3, row 8],
                // and reply 1 is written to row 8.
                ImmutableList.Builder<String> builder = ImmutableList.builder();
                ArrayList<Integer> positions = new ArrayList<>();
                boolean needcall = false;

                int i = 0;
                int size = mAdapter.getSelectedItemCount();
                while(i < size) {
                    final int place = mAdapter.selectedItems.keyAt(i);

                    // Already translated: toggle between original and translation
                    if (mDataset.get(place).containsKey("commTranslate")) {

                        // "0" becomes "1"; any other value, or no tr key, becomes "0".
                        if (mDataset.get(place).containsKey("tr") && mDataset.get(place).get("tr").equals("0")) {
                            mDataset.get(place).put("tr", "1");
                        } else {
                            mDataset.get(place).put("tr", "0");
                        }
                        mAdapter.setDataset(mDataset);
                        // Adapter notifications are posted to the RecyclerView because this code
                        // runs off the main thread.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(place);
                            }
                        });
                    } else {
                        builder.add(mDataset.get(place).get("comm"));
                        positions.add(place);
                        needcall = true;
                    }
                    i++;
                }

                if(needcall) {
                    ImmutableList<String> input = builder.build();
                    // execute is a blocking network call, which is why this method runs on a
                    // worker thread; the target is the default locale's language code, such as
                    // "fr".
                    TranslationsListResponse trad = translator.translations().list(input, Locale.getDefault().getLanguage()).execute();

                    // The response's string form, which the API client renders as JSON, is parsed
                    // back with org.json to read the translations array.
                    String translatedText = String.valueOf(trad).trim();
                    JSONObject mainObject = null;
                    try {
                        mainObject = new JSONObject(translatedText);
                    } catch (JSONException e) {
                        // String is not a valid JSON object
                        errorTranslate();
                    }
                    if (mainObject != null) {
                        JSONArray translationsArray = null;
                        try {
                            translationsArray = mainObject.getJSONArray("translations");
                        } catch (JSONException e) {
                            errorTranslate();
                        }
                        // A missing or empty array leaves every row unchanged; only a parse
                        // failure shows the error toast.
                        if (translationsArray != null && translationsArray.length() > 0) {
                            for (int b = 0; b < translationsArray.length(); b++) {
                                String tr = null;
                                try {
                                    tr = translationsArray.getJSONObject(b).getString("translatedText");
                                } catch (JSONException e) {
                                }

                                // An empty or unreadable translatedText is skipped, so that row
                                // gets no commTranslate and stays untranslated.
                                if (tr != null && !tr.equals("")) {
                                    final int position = positions.get(b);
                                    String unescape;
                                    // Html.fromHtml turns HTML entities in the returned text into
                                    // plain characters; the flagged overload is used on API 24 and
                                    // later, the one-argument form below it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        unescape = Html.fromHtml(tr, Html.FROM_HTML_MODE_LEGACY).toString();
                                    } else {
                                        unescape = Html.fromHtml(tr).toString();
                                    }

                                    // Storing commTranslate with tr "1" shows the translation now
                                    // and makes the next translate tap toggle it without a
                                    // request.
                                    mDataset.get(position).put("commTranslate", unescape);
                                    mDataset.get(position).put("tr", "1");
                                    mAdapter.setDataset(mDataset);
                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyItemChanged(position);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                errorTranslate();
            }
        }
    }

    /**
     * Posts the toast to the main looper because translateSelection calls it from the worker
     * thread.
     */
    public void errorTranslate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, R.string.comment_tracker_cant_translate, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns null whenever the bar is not shown, since hideActionBar clears it.
     */
    @Override
    public LinearLayout getSelectionBar() {
        return mActionBar;
    }
    /**
     * Asks MainActivity to add the selection bar and wires its five buttons. If the bar comes back
     * null, the button fields stay null.
     */
    @Override
    public void showActionBar() {
        mActionBar = (LinearLayout) ((MainActivity) getActivity()).addActionBar(R.layout.action_bar_comment_tracker);
        if(mActionBar != null) {
            mCTAClose = (ImageView) mActionBar.findViewById(R.id.cta_close);
            mCTAClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the bar clears every selection in the adapter.
                    mAdapter.clearSelections(true);
                }
            });

            mCTACheck = (ImageView) mActionBar.findViewById(R.id.cta_check);
            mCTACheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelectionAsRead(STATE_MARK_ALL_DIALOG);
                }
            });

            mCTADelete = (ImageView) mActionBar.findViewById(R.id.cta_delete);
            mCTADelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelection(STATE_MARK_ALL_DIALOG);
                }
            });

            mCTATranslate = (ImageView) mActionBar.findViewById(R.id.cta_translate);
            mCTATranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looper.prepare lets code on this thread that needs a Looper run there. The
                    // Toast in errorTranslate is posted to the main thread, and the Looper is quit
                    // once translateSelection returns, so Looper.loop returns and the thread ends.
                    new Thread(new Runnable() {
                        public void run() {
                            Looper.prepare(); //For Preparing Message Pool for the child Thread
                            // Runs the blocking translate request on this worker thread; its
                            // adapter updates are posted to the RecyclerView, and its error toast
                            // goes to the main looper.
                            translateSelection();
                            Looper.myLooper().quit();
                            Looper.loop(); //Loop in the message queue
                        }
                    }).start();
                }
            });

            mCTAReply = (ImageView) mActionBar.findViewById(R.id.cta_reply);
            mCTAReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the adapter's reply block for the current selection.
                    mAdapter.showReplyBlock();
                }
            });
        }
    }
    /**
     * Removes the bar only while attached to an activity, then drops all bar references so the CTA
     * getters return null until showActionBar runs again.
     */
    @Override
    public void hideActionBar() {
        if(getActivity() != null) {
            ((MainActivity) getActivity()).removeActionBar();
        }
        mCTAClose = null;
        mCTAReply = null;
        mCTACheck = null;
        mCTATranslate = null;
        mCTADelete = null;
        mActionBar = null;
    }
}
