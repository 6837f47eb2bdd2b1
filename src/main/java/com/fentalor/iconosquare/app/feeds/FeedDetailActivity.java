/*
 * Shows one feed's posts in a two-column grid that is fetched page by page from the "feed/detail"
 * request, and offers a search panel for narrowing the feed to one of its users or hashtags.
 * onCreate wires the views and listeners, then starts a worker thread with its own Looper. That
 * thread computes the query, reads the feed from the database to build the filter lists, and sends
 * the first request. Each page comes back through a MyFeedsDetailCallback into displayData, which
 * posts to the UI thread. The first page creates the grid adapter and later pages are appended.
 * Picking a filter resets the cursor fMax, replaces the scroll listener, clears the rows and
 * requests again, and fCallback makes displayData drop pages that belong to an earlier request.
 */
package com.fentalor.iconosquare.app.feeds;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFeedsDetailAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFeedsSearchAdapter;
import com.fentalor.iconosquare.library.callbacks.MyFeedsDetailCallback;
import com.fentalor.iconosquare.library.listener.EndlessRecyclerOnScrollListener;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Feed;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.EditTextCustom;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FeedDetailActivity extends GenericActivity {

    public static final String KEY_SPECIAL_FEED_LIKED = "myliked";
    public static final String KEY_SPECIAL_FEED_MEDIA = "mymedia";
    public static final String KEY_SPECIAL_FEED_COMPETS = "mycompetitors";
    public static final String KEY_SPECIAL_FEED_MENTIONS = "mymentions";
    /**
     * Keys sent as feed_id exactly as they are; any other key becomes a "cfu-" or "cft-" custom
     * feed id in initParamsForQuery and in the "all" filters.
     */
    public static String[] SPECIAL_KEYS = {KEY_SPECIAL_FEED_LIKED, KEY_SPECIAL_FEED_MEDIA, KEY_SPECIAL_FEED_COMPETS, KEY_SPECIAL_FEED_MENTIONS};
    /**
     * When mKey is one of these, displayData passes true as the third constructor flag of the grid
     * adapter.
     */
    public static String[] SPECIAL_KEYS_USER_NO_DATA = {KEY_SPECIAL_FEED_LIKED, KEY_SPECIAL_FEED_MEDIA};
    /**
     * One of these two values goes to the grid adapter through setType, chosen by fHasUser.
     */
    public static final int FEED_TYPE_USER = 1;
    public static final int FEED_TYPE_HASTAG = 2;
    /**
     * Number of grid columns used by mGlm, which the endless scroll listener also receives.
     */
    public static int NB_COLS = 2;
    private GridLayoutManager mGlm;
    private TextViewCustom mTitle;
    private ProgressBar mLoader;
    private TextViewCustom mErrorTV;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewSearch;
    private FrameLayout mSearchLayout;
    private FrameLayout mSearchNoResult;
    private RecyclerViewFeedsDetailAdapter mAdapter;
    private RecyclerViewFeedsSearchAdapter mAdapterSearch;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Rows shown in the grid; null until the first non-empty page, then replaced by an empty list
     * on each filter change and grown by later pages.
     */
    private ArrayList<HashMap<String, String>> mDataset;
    private ArrayList<HashMap<String, String>> mDatasetSearch;
    /**
     * Complete filter lists parsed once in initSearch, each entry a map with "id" and "name"
     * (users also have "pho"); refreshSearchContent works on clones and never changes these.
     */
    private ArrayList<HashMap<String, String>> mFeedDataUser;
    private ArrayList<HashMap<String, String>> mFeedDataHash;
    /**
     * Value sent as the "feed_id" parameter; set by initParamsForQuery and replaced when a filter
     * is picked.
     */
    private String fType;
    /**
     * Equals mKey while a whole-feed filter is active and is null for a single user or hashtag;
     * the filter label uses this null to decide whether to prefix "@" or "#".
     */
    private String fId;
    /**
     * Pagination cursor taken from the last page; null or "" means the next request asks for the
     * first page.
     */
    private String fMax;
    /**
     * Counts requests sent since the last filter change: callAPI increments it and a filter choice
     * resets it to zero.
     */
    private int fNbLoads = 0;
    /** The latest page request's callback; displayData drops the pages of any other. */
    private MyFeedsDetailCallback fCallback;
    /**
     * True when the intent's "hasUser" extra is "1"; it selects the "u" or "t" feed prefix and the
     * grid adapter type.
     */
    private boolean fHasUser = false;
    /**
     * Gates the endless scroll listener: callAPI clears it so a request in flight is not repeated,
     * and displayData sets it again only for a page with a non-empty cursor.
     */
    private boolean canLoadMore = true;
    private EditTextCustom mSearch;
    private LinearLayout mSearchBar;
    private ImageView mIconCancel;
    private ImageView mCTABack;
    private TextViewCustom mSearchTV;
    private LinearLayoutManager mLlmSearch;
    private String mSelectedID = null;
    private String mSelectedText = null;
    private RecyclerView.OnScrollListener mListenerSearch;
    private TextWatcher fieldValidatorTextWatcher;
    /**
     * Feed key from the intent's "id" extra; it is either one of SPECIAL_KEYS or a custom feed id.
     */
    private String mKey;
    private Feed mFeed;
    /**
     * Written on the worker thread and read in onDestroy on the UI thread, so it is volatile;
     * quitting it ends the worker's Looper.loop.
     */
    private volatile Looper mWorkerLooper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);

        mTitle = (TextViewCustom) findViewById(R.id.title);
        mLoader = (ProgressBar) findViewById(R.id.loader);
        mErrorTV = (TextViewCustom) findViewById(R.id.error_msg);
        mSearch = (EditTextCustom) findViewById(R.id.search);
        mSearchTV = (TextViewCustom) findViewById(R.id.searchTxt);
        mIconCancel = (ImageView) findViewById(R.id.icon_cancel);
        mSearchBar = (LinearLayout) findViewById(R.id.search_bar);
        mCTABack = (ImageView) findViewById(R.id.arrow_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerViewSearch = (RecyclerView) findViewById(R.id.recycler_search);
        mSearchNoResult = (FrameLayout) findViewById(R.id.search_no_result);
        mSearchLayout = (FrameLayout) findViewById(R.id.search_content);
        mFeedDataUser = new ArrayList<>();
        mFeedDataHash = new ArrayList<>();
        // Must exist before initScrollEvent below, because the endless listener is built on this
        // layout manager.
        mGlm = new GridLayoutManager(this, NB_COLS);
        // Shared by the search bar and its label: it opens the panel, focuses the field and asks
        // for the keyboard only when the panel is not already showing.
        View.OnClickListener onClickEvent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSearchLayout.getVisibility() != View.VISIBLE) {
                    displaySearchContent();
                    mSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearch, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        };
        mSearchBar.setOnClickListener(onClickEvent);
        mSearchTV.setOnClickListener(onClickEvent);
        mCTABack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Each edit switches the search adapter into search mode when the text is non-empty and
        // re-filters the lists.
        fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapterSearch != null) {
                    if (mSearch.getText().toString().equals(""))
                        mAdapterSearch.setSearchMode(false);
                    else
                        mAdapterSearch.setSearchMode(true);
                }
                refreshSearchContent();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        mSearch.addTextChangedListener(fieldValidatorTextWatcher);

        // Hides the keyboard as soon as the search list actually scrolls (dy non-zero) while the
        // field has focus; displaySearchContent attaches it and hideSearchContent removes it.
        mListenerSearch = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0 && mSearch.hasFocus()) {
                    mSearch.clearFocus();
                    hideKeyboard();
                }
            }
        };

        // The listener is created now but attached only when displayData builds the grid.
        initScrollEvent();

        Intent intent = getIntent();
        mTitle.setText(intent.getStringExtra("name"));
        mKey = intent.getStringExtra("id");
        // The intent must carry "hasUser", otherwise equals is called on null and throws
        // NullPointerException.
        fHasUser = intent.getStringExtra("hasUser").equals("1");

        // The worker prepares a Looper so that anything posted to this thread's queue is handled
        // here, and Looper.loop keeps the thread alive until onDestroy quits it. The order
        // matters: fType must be set before callAPI, and initSearch must assign mFeed before any
        // page reaches displayData, which reads it.
        Thread t = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                mWorkerLooper = Looper.myLooper();
                initParamsForQuery();
                toggleErrorMessageVisibility(View.GONE);
                toggleLoaderVisibility(View.VISIBLE);

                initSearch();

                callAPI();
                Looper.loop(); // Loop in the message queue
            }
        });
        t.start();

        Tracking.doScreenTracking(this, "feedDetail");

    }

    @Override
    protected void onDestroy() {
        // The looper is still null if the worker has not reached Looper.prepare yet, and then
        // there is nothing to quit.
        if (mWorkerLooper != null)
            mWorkerLooper.quit();
        super.onDestroy();
    }

    /**
     * Sends one page request for the current fType and cursor; it runs on the worker for the first
     * page and on the UI thread for filter changes and endless scrolling.
     */
    private void callAPI() {

        // Cleared before sending so that the endless listener cannot fire a second request until
        // displayData has handled this one.
        canLoadMore = false;
        fNbLoads++;

        String token = IconosquareApplication.from(this).getUser_2().getToken();

        Map<String, String> params = new HashMap<>();

        // With no account nothing is sent, and canLoadMore stays false, so scrolling will not
        // retry either.
        if (IconosquareApplication.from(this).getCompte() != null) {
            params.put("acc", String.valueOf(IconosquareApplication.from(this).getCompte().getIdIco()));
            params.put("tok", token);
            params.put("feed_id", fType);

            // The cursor is left out for a first page, i.e. when fMax is null or "".
            if (fMax != null && !fMax.equals(""))
                params.put("maxid", fMax);

            // A new callback for each request, recorded in fCallback, so that only the newest
            // request's pages are shown.
            MyFeedsDetailCallback callback = new MyFeedsDetailCallback(this);
            fCallback = callback;
            Requester r = new Requester(callback, this);
            try {
                r.run("feed/detail", params, token);
            } catch (Exception e) {
                toggleErrorMessageVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the stored feed, logs that it was opened, parses its users and hashtags into the
     * filter lists, and picks the initial filter label. The search bar appears only when there are
     * at least two entries to choose from. It runs on the worker thread, so all view work is
     * posted to the UI thread.
     */
    public void initSearch() {

        IconosquareApplication app = IconosquareApplication.from(this);

        if (app != null) {

            // Without an account, a new empty Feed is used instead of a database lookup.
            if (app.getCompte() != null)
                mFeed = app.getDatabase().getFeedDAO().getByIdIcoAndCompte(mKey, app.getCompte().getIdIco());
            else
                mFeed = new Feed();

            long nbItems = (mFeed.getNbUsers() + mFeed.getNbHashs());

            // Parsing and logging happen only for a stored feed (positive id) that has at least
            // one user or hashtag.
            if (mFeed.getId() > 0 && nbItems > 0) {

                //Log open feeds
                Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();

                HashMap<String, String> params = new HashMap<>();
                params.put("feedID", String.valueOf(mFeed.getIdIco()));
                params.put("feedName", String.valueOf(mFeed.getName()));
                Map<String, String> log = weblogs.createFullLog("feeds", "openOneFeed", params);
                weblogs.addLog(log);

                boolean hasUser = false;

                if (mFeed.getNbUsers() > 0) {
                    // Entries are joined by Feed.SEPARATOR, and each one splits on ";;" into id,
                    // name and an optional photo; for example "42;;alice" gives id "42", name
                    // "alice" and pho "".
                    String[] users = mFeed.getUsers().split(Feed.SEPARATOR);

                    if (users.length > 0) {
                        hasUser = true;
                        if (users.length > 1) {
                            // With several users, the label is the localized "all users" text
                            // under the token "u-ALL_ICO_TOKEN", which the click handler treats as
                            // the whole feed.
                            setSearchValue("u-ALL_ICO_TOKEN", getString(R.string.custom_feeds_users_all));
                        } else {
                            //display only one user's name
                            String[] user = users[0].split(";;");
                            setSearchValue(user[0], "@" + user[1]);
                        }
                        for (int i = 0; i < users.length; i++) {
                            String[] user = users[i].split(";;");
                            HashMap<String, String> data = new HashMap<>();
                            data.put("id", user[0]);
                            data.put("name", user[1]);
                            // Missing or empty third parts are stored as "", so every user map has
                            // a "pho" value.
                            data.put("pho", (user.length > 2 && user[2] != null && !user[2].equals("")) ? user[2] : "");
                            mFeedDataUser.add(data);
                        }
                    }
                }

                if (mFeed.getNbHashs() > 0) {
                    String[] hashtags = mFeed.getHashs().split(Feed.SEPARATOR);
                    if (hashtags.length > 0) {
                        // Hashtags set the label only when no user entry did, so a user label
                        // always takes precedence.
                        if (!hasUser) {
                            if (hashtags.length > 1) {
                                setSearchValue("h-ALL_ICO_TOKEN", getString(R.string.custom_feeds_hashtags_all));
                            } else {
                                //display only one hashtag's name
                                String[] hashtag = hashtags[0].split(";;");
                                setSearchValue(hashtag[0], "#" + hashtag[1]);
                            }
                        }
                        for (int i = 0; i < hashtags.length; i++) {
                            String[] hashtag = hashtags[i].split(";;");
                            HashMap<String, String> data = new HashMap<>();
                            data.put("id", hashtag[0]);
                            data.put("name", hashtag[1]);
                            mFeedDataHash.add(data);
                        }
                    }
                }
            }

            // With a single user or hashtag (nbItems of 1) there is nothing to switch between, so
            // the bar is faded out instead.
            if (mFeed.getId() > 0 && nbItems > 1) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Restores full opacity in case a previous hideSearchBar fade left the bar
                // transparent.
                if (mSearchBar.getAlpha() == 0)
                    mSearchBar.setAlpha(1);

                showSearchBar();

                // The search list, its adapter and its click handler are built only on the first
                // call.
                if (mAdapterSearch == null) {
                    mLlmSearch = new LinearLayoutManager(FeedDetailActivity.this);
                    mRecyclerViewSearch.setHasFixedSize(false);
                    mRecyclerViewSearch.setLayoutManager(mLlmSearch);

                    mAdapterSearch = new RecyclerViewFeedsSearchAdapter(FeedDetailActivity.this);


                    mRecyclerViewSearch.setAdapter(mAdapterSearch);
                    mRecyclerViewSearch.addOnItemTouchListener(new RecyclerItemClickListener(FeedDetailActivity.this, mRecyclerViewSearch, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (mSearch.hasFocus()) {
                                mSearch.clearFocus();
                                hideKeyboard();
                            }
                            if (view.getTag() != null) {
                                String clickedTag = ((String) view.getTag());
                                // Tags starting with "more-" are section headers: a tap toggles
                                // that section's collapsed state, rotates its arrow to -90 when
                                // collapsed or back to 0, and refreshes the rows below it.
                                if (clickedTag.matches("^more-.*")) {
                                    clickedTag = clickedTag.replace("more-", "");
                                    switch (clickedTag) {
                                        case "user":
                                            mAdapterSearch.setHideUsers(!mAdapterSearch.isHideUsers());
                                            ImageView more = (ImageView) view.findViewById(R.id.more);
                                            if (more != null) {
                                                if (mAdapterSearch.isHideUsers()) {
                                                    more.animate().rotation(-90).setDuration(50);
                                                } else {
                                                    more.animate().rotation(0).setDuration(50);
                                                }
                                            }
                                            // Refreshes getNbUserLines() - 1 rows starting at
                                            // position 1; with 4 user lines that is positions 1 to
                                            // 3.
                                            mAdapterSearch.notifyItemRangeChanged(1, mAdapterSearch.getNbUserLines() - 1);
                                            break;
                                        case "hash":
                                            mAdapterSearch.setHideHash(!mAdapterSearch.isHideHash());
                                            ImageView more2 = (ImageView) view.findViewById(R.id.more);
                                            if (more2 != null) {
                                                if (mAdapterSearch.isHideHash()) {
                                                    more2.animate().rotation(-90).setDuration(50);
                                                } else {
                                                    more2.animate().rotation(0).setDuration(50);
                                                }
                                            }
                                            // The hashtag rows start after the user lines; with 4
                                            // user lines and 3 hashtag lines, positions 5 and 6
                                            // are refreshed.
                                            mAdapterSearch.notifyItemRangeChanged(mAdapterSearch.getNbUserLines() + 1, mAdapterSearch.getNbHashLines() - 1);
                                            break;
                                    }
                                } else {
                                    String name = ((TextViewCustom) view.findViewById(R.id.name)).getText().toString();
                                    // Any other tag is a filter entry whose first character marks
                                    // its kind: "h" for a hashtag, anything else for a user.
                                    boolean isHash = ((String) view.getTag()).substring(0, 1).equals("h");

                                    mAdapterSearch.selectItem(position, clickedTag, view);
                                    if (isHash) {

                                        // "All hashtags" queries the whole feed again; mKey "17"
                                        // gives "cft-17", while a special key such as "mymedia" is
                                        // sent unchanged.
                                        if (clickedTag.equals("h-ALL_ICO_TOKEN")) {
                                            fId = mKey;
                                            fType = (Arrays.asList(SPECIAL_KEYS).contains(mKey) ? "" : "cft-") + fId;
                                        } else {
                                            // A single hashtag's own tag becomes the feed_id.
                                            fType = clickedTag;
                                            fId = null;
                                        }
                                    } else {

                                        if (clickedTag.equals("u-ALL_ICO_TOKEN")) {
                                            fId = mKey;
                                            fType = (Arrays.asList(SPECIAL_KEYS).contains(mKey) ? "" : "cfu-") + fId;
                                        } else {
                                            fType = clickedTag;
                                            fId = null;
                                        }
                                    }
                                    // Resetting the cursor makes the next request fetch the first
                                    // page of the new filter.
                                    fMax = null;
                                    fNbLoads = 0;

                                    // The old scroll listener is swapped for a new one. This also
                                    // re-enables endless loading after displayData has detached
                                    // and dropped the listener at the end of a previous filter's
                                    // data.
                                    if (mRecyclerView != null)
                                        mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);

                                    initScrollEvent();

                                    if (mRecyclerView != null)
                                        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

                                    toggleErrorMessageVisibility(View.GONE);
                                    toggleLoaderVisibility(View.VISIBLE);
                                    hideSearchContent();
                                    // A single entry is labelled "#name" or "@name"; the "all"
                                    // entries keep their name unchanged because fId is set for
                                    // them.
                                    setSearchValue(clickedTag, ((fId == null) ? (isHash ? "#" : "@") : "") + name);

                                    //Log filter feeds
                                    Weblogs weblogs = IconosquareApplication.from(FeedDetailActivity.this).getWeblogs();
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("filterValue", ((fId == null) ? (isHash ? "#" : "@") : "") + name);
                                    Map<String, String> log = weblogs.createFullLog("feeds", "filter", params);
                                    weblogs.addLog(log);

                                    if (mSearch.hasFocus()) {
                                        hideKeyboard();
                                        mSearch.clearFocus();
                                    }

                                    // Clearing the dataset first makes the new results replace the
                                    // old rows instead of being appended. If no adapter exists
                                    // yet, the request is still sent and its first batch creates it.
                                    if (mAdapter != null) {
                                        mDataset = new ArrayList<>();
                                        mAdapter.setDataset(mDataset);

                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Asks for the first page of the new filter; the fCallback set
                                    // inside callAPI makes any pages still arriving for the old
                                    // filter be ignored.
                                    callAPI();
                                }

                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    }));
                }
                refreshSearchContent();
                    }
                });
            } else {
                hideSearchBar();
            }
        }
    }

    /**
     * Rebuilds both search lists from clones of the full lists, keeping only the entries whose
     * name contains the typed text, then refreshes the adapter on the UI thread. The no-result
     * panel appears when the adapter has no items.
     */
    private void refreshSearchContent() {
        if (mSearch != null) {
            // Entries are removed from the clones only, so the full lists survive every search.
            ArrayList<HashMap<String, String>> feedDataSearchUser = (ArrayList<HashMap<String, String>>) mFeedDataUser.clone();
            ArrayList<HashMap<String, String>> feedDataSearchHash = (ArrayList<HashMap<String, String>>) mFeedDataHash.clone();

            if (mAdapterSearch != null && feedDataSearchUser != null && feedDataSearchHash != null) {
                String search = mSearch.getText().toString();

                // the typed text is matched literally, not as a regex
                String find = "(.*)" + Pattern.quote(search) + "(.*)";
                // Empty text keeps every entry; the pattern is case-sensitive, so "cat" keeps
                // "tomcat" but drops "Cat".
                if (!search.equals(""))
                    for (int i = mFeedDataUser.size() - 1; i >= 0; i--) {
                        if (!feedDataSearchUser.get(i).get("name").matches(find)) {
                            feedDataSearchUser.remove(i);
                        }
                    }
                mAdapterSearch.setUserDataset(feedDataSearchUser);
                if (!search.equals(""))
                    for (int i = mFeedDataHash.size() - 1; i >= 0; i--) {
                        if (!feedDataSearchHash.get(i).get("name").matches(find)) {
                            feedDataSearchHash.remove(i);
                        }
                    }
                mAdapterSearch.setHashDataset(feedDataSearchHash);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapterSearch.notifyDataSetChanged();
                        if (mAdapterSearch.getItemCount() > 0) {
                            mSearchNoResult.setVisibility(View.GONE);
                        } else
                            mSearchNoResult.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Receives one page: the rows in dataset and the cursor maxID for the next page. All work is
     * moved to the UI thread, which also serializes it with filter changes.
     */
    public void displayData(final MyFeedsDetailCallback from, final ArrayList<HashMap<String, String>> dataset, final String maxID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A page asked for under a filter the user has since left is not shown.
                if (from != fCallback) return;
                if (dataset.size() > 0) {
                    fMax = maxID;
                    // A "" cursor marks the last page, so endless loading stops after this one.
                    if (fMax.equals(""))
                        canLoadMore = false;
                    else
                        canLoadMore = true;

                    // The first non-empty page creates the grid. That page's list becomes mDataset
                    // itself, and later pages are added to it.
                    if (mAdapter == null) {
                        mDataset = dataset;

                        mRecyclerView.setHasFixedSize(true);
                        mRecyclerView.setVerticalScrollBarEnabled(true);
                        mRecyclerView.setLayoutManager(mGlm);

                        // The flags say whether mKey is in SPECIAL_KEYS_USER_NO_DATA and whether
                        // the feed has more than one user or hashtag, the same condition that
                        // shows the search bar.
                        mAdapter = new RecyclerViewFeedsDetailAdapter(mDataset, FeedDetailActivity.this, Arrays.asList(SPECIAL_KEYS_USER_NO_DATA).contains(mKey), (mFeed.getNbUsers() + mFeed.getNbHashs()) > 1);
                        mAdapter.setType((fHasUser) ? FEED_TYPE_USER : FEED_TYPE_HASTAG);

                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
                        mAdapter.setDataset(mDataset);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The new rows are appended and only their range is announced; with 20
                        // rows shown and 10 arriving, positions 20 to 29 are inserted.
                        int actualSize = FeedDetailActivity.this.mDataset.size();
                        FeedDetailActivity.this.mDataset.addAll(dataset);
                        mAdapter.setDataset(mDataset);
                        mAdapter.notifyItemRangeInserted(actualSize, dataset.size());
                    }
                } else {
                    // An empty page ends loading for this filter: the listener is detached and
                    // dropped, and the error appears only if no rows are shown, which includes a
                    // filter change that returns nothing.
                    canLoadMore = false;

                    mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);

                    endlessRecyclerOnScrollListener = null;
                    if (mDataset == null || mDataset.size() == 0) {
                        toggleErrorMessageVisibility(View.VISIBLE);
                    }

                }

                // The loader is hidden for any page from the current request; pages from a stale
                // request return before reaching this line.
                toggleLoaderVisibility(View.GONE);
            }
        });
    }

    /**
     * Special keys are sent as feed_id unchanged; any other key becomes "cfu-" or "cft-" plus the
     * key, so "17" with fHasUser true gives "cfu-17".
     */
    private void initParamsForQuery() {
        if (Arrays.asList(SPECIAL_KEYS).contains(mKey)) {
            fType = mKey;
            fId = null;
        } else {
            fId = mKey;
            fType = "cf" + ((fHasUser) ? "u" : "t") + "-" + fId;
        }
    }

    private void toggleErrorMessageVisibility() {
        toggleErrorMessageVisibility(-1);
    }

    /**
     * -1 flips between GONE and VISIBLE (an INVISIBLE view becomes GONE), and any other value is
     * applied as given. The change is posted to the UI thread so that the worker can call this
     * method.
     */
    public void toggleErrorMessageVisibility(final int visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible == -1) {
                    if (mErrorTV.getVisibility() == View.GONE) {
                        mErrorTV.setVisibility(View.VISIBLE);
                    } else {
                        mErrorTV.setVisibility(View.GONE);
                    }
                } else {
                    mErrorTV.setVisibility(visible);
                }
            }
        });
    }

    private void toggleLoaderVisibility() {
        toggleLoaderVisibility(-1);
    }

    /**
     * Same rules as toggleErrorMessageVisibility, applied to the loader.
     */
    public void toggleLoaderVisibility(final int visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible == -1) {
                    if (mLoader.getVisibility() == View.GONE) {
                        mLoader.setVisibility(View.VISIBLE);
                    } else {
                        mLoader.setVisibility(View.GONE);
                    }
                } else {
                    mLoader.setVisibility(visible);
                }
            }
        });
    }

    /**
     * Fades the bar out over 250 ms and sets it to GONE when the fade ends; it does nothing if the
     * bar is already GONE.
     */
    private void hideSearchBar() {
        if (mSearchBar.getVisibility() != View.GONE) {
            mSearchBar.animate().alpha(0).setDuration(250L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSearchBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void showSearchBar() {
        // Starting from alpha 0 makes the bar fade in; a bar that is already visible is left
        // alone.
        if (mSearchBar.getVisibility() != View.VISIBLE) {
            mSearchBar.setAlpha(0);
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchBar.animate().alpha(1).setDuration(250L);
        }
    }

    /**
     * Fades in the search panel and its list, and swaps the static label for the editable field.
     * Clearing the text triggers the watcher, which turns search mode off and shows the full
     * lists.
     */
    private void displaySearchContent() {
        mSearchLayout.setAlpha(0);
        mSearchLayout.setVisibility(View.VISIBLE);
        mSearchLayout.animate().alpha(1).setDuration(250L);
        mRecyclerViewSearch.setAlpha(0);
        mRecyclerViewSearch.setVisibility(View.VISIBLE);
        mRecyclerViewSearch.animate().alpha(1).setDuration(250L);
        mSearch.setText("");
        mSearch.setVisibility(View.VISIBLE);
        mSearchTV.setVisibility(View.GONE);

        // The keyboard-hiding scroll listener is attached only after 200 ms, so scrolls reported
        // before then cannot take focus from the field that was just focused.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerViewSearch.addOnScrollListener(mListenerSearch);
            }
        }, 200);
    }

    /**
     * Fades out the panel and its list, and sets both to GONE when the fade ends.
     */
    private void hideSearchContent() {
        mSearchNoResult.setVisibility(View.GONE);

        mSearchLayout.setAlpha(1);
        mSearchLayout.animate().alpha(0).setDuration(250L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSearchLayout.setVisibility(View.GONE);
                // Clearing the listener keeps this end action from running again on later
                // animations of the same view.
                mSearchLayout.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        mRecyclerViewSearch.setAlpha(1);
        mRecyclerViewSearch.animate().alpha(0).setDuration(250L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRecyclerViewSearch.setVisibility(View.GONE);
                mRecyclerViewSearch.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Shows the label again in place of the field, drops the keyboard, and removes the scroll
        // listener that displaySearchContent attaches.
        mSearch.setVisibility(View.GONE);
        mSearchTV.setVisibility(View.VISIBLE);
        hideKeyboard();
        if (mSearch.hasFocus()) {
            mSearch.clearFocus();
        }

        mRecyclerViewSearch.removeOnScrollListener(mListenerSearch);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel and only then leaves the screen.
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            hideSearchContent();
        } else {
            super.onBackPressed();
        }
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to use, and the keyboard is left as it
        // is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Records the current filter token and label, and shows the label when the view exists.
     */
    public void setSearchValue(String id, String text) {
        mSelectedID = id;
        mSelectedText = text;
        if (mSearchTV != null)
            mSearchTV.setText(mSelectedText);
    }

    /**
     * Builds a new endless listener on mGlm that requests the next page only while canLoadMore is
     * true. It is not attached here: displayData or a filter change adds it to the grid.
     */
    private void initScrollEvent() {

        endlessRecyclerOnScrollListener = null;
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGlm) {

            @Override
            public void onLoadMore(int currentPage) {
                if (canLoadMore) {
                    callAPI();
                }
            }
        };

        endlessRecyclerOnScrollListener.setVisibleThreshold(6);

    }


}
