/*
 * Shows the comment-tracker post list for Instagram or Facebook, fetched from a remote endpoint.
 * onCreateView inflates the root view once, wires the sort arrow and pull-to-refresh, then calls
 * crawlData. crawlData posts the account id and token through a Requester, and its callback passes
 * the received list to displayData. displayData switches between the loader, the list and the
 * empty message, builds the RecyclerView on the first non-empty result, and opens a media detail
 * screen on item tap. onResume clears the list and reloads it when the application's
 * refresh-on-back flag is set.
 */
package com.fentalor.iconosquare.app.commentTracker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewCommentTrackerListAdapter;
import com.fentalor.iconosquare.library.callbacks.CommentTrackerMediaListCallback;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.utils.Requester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * CommentTrackerFragment class.
 * Display one of the main view : the comment tracker posts list
 */
public class CommentTrackerFragment extends GenericFragment {

    /**
     * Only TYPE_FACEBOOK selects the Facebook endpoint; the default and any other value use the
     * Instagram one. The value is also passed as the "type" extra when a post is opened.
     */
    int mType = TYPE_INSTAGRAM;
    public static final int TYPE_INSTAGRAM = 1;
    public static final int TYPE_FACEBOOK = 2;
    CommentTrackerMediaListCallback cb;
    View rootView;
    SwipeRefreshLayout swipeLayout;
    RecyclerViewCommentTrackerListAdapter mAdapter;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLlm;
    /**
     * Holds the last non-empty list shown. The same object is handed to the adapter, so the
     * in-place reverse done by the sort arrow changes what the adapter holds.
     */
    ArrayList<HashMap<String, String>> mDataset;
    ImageView sortArrow;

    /**
     * Set entry type
     *
     * @param type
     */
    public void setType(int type) {
        // Must be called before onCreateView runs its first crawl for that crawl to hit the
        // matching endpoint. Later calls affect the next crawl and the data sent on item taps.
        this.mType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setTopBarTitle(getResources().getString(R.string.title_comment_tracker));

        // The inflated view is kept across onCreateView calls and reused. Listeners are reattached
        // and a fresh crawl starts every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_comment_tracker, container, false);
        }

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.hideGlobalDatePicker();
        }

        sortArrow = (ImageView) rootView.findViewById(R.id.cta_comp_arrow_1);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);

        sortArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reverses the current list in place, so taps toggle between the two
                // orders. A null or empty list is left alone, but the tap is still logged.
                if (mDataset != null && mDataset.size() > 0) {
                    Collections.reverse(mDataset);
                    CommentTrackerFragment.this.displayData(mDataset);
                }

                Weblogs weblogs = IconosquareApplication.from(getContext()).getWeblogs();
                weblogs.addLog(weblogs.createFullLog("commentsTracker", "hitSortCTracker", null));
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CommentTrackerFragment.this.crawlData(false);
            }

        });

        // The first load passes true, so the full-screen loader shows until data arrives.
        CommentTrackerFragment.this.crawlData(true);

        return rootView;
    }

    /**
     * With showLoader true, the list, swipe layout and empty message are hidden behind the loader.
     * Pull-to-refresh passes false, so the swipe spinner is the only indicator.
     */
    public void crawlData(boolean showLoader) {
        if (showLoader) {
            CommentTrackerFragment.this.rootView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
            CommentTrackerFragment.this.rootView.findViewById(R.id.recyclerview).setVisibility(View.GONE);
            CommentTrackerFragment.this.rootView.findViewById(R.id.swipeToRefresh).setVisibility(View.GONE);
            CommentTrackerFragment.this.rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }

        String jToken = IconosquareApplication.from(getContext()).getUser_2().getToken();

        Map<String, String> postArgs = new HashMap<String, String>();
        postArgs.put("acc", String.valueOf(IconosquareApplication.from(getContext()).getCompte().getIdIco()));
        postArgs.put("tok", jToken);
        cb = new CommentTrackerMediaListCallback(getContext());
        // Captures this request's callback so the handler reads the dataset of its own request,
        // even if a later crawl replaces cb.
        final CommentTrackerMediaListCallback requestCb = cb;

        cb.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                CommentTrackerFragment.this.displayData(requestCb.mDataset);
                return true;
            }
        });

        Requester loginRequester = new Requester(cb, getContext());
        try {
            if (mType == TYPE_FACEBOOK) {
                loginRequester.run("comments-tracker-facebook/media", postArgs, jToken);
            } else {
                loginRequester.run("comments-tracker/media", postArgs, jToken);
            }

        } catch (Exception e) {
        }
    }

    /**
     * A null or empty list shows the empty message. The swipe layout stays visible so the user can
     * pull to retry. Both branches stop the refresh spinner.
     */
    public void displayData(ArrayList<HashMap<String, String>> list) {
        if (list != null && list.size() > 0) {
            final IconosquareApplication mApp = IconosquareApplication.from(getContext());
            this.mDataset = list;
            if (mApp != null) {
                CommentTrackerFragment.this.rootView.findViewById(R.id.loader).setVisibility(View.GONE);
                CommentTrackerFragment.this.rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
                CommentTrackerFragment.this.rootView.findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
                CommentTrackerFragment.this.rootView.findViewById(R.id.swipeToRefresh).setVisibility(View.VISIBLE);

                // The RecyclerView, adapter and click listener are created once. Later calls only
                // swap in the new dataset and notify the adapter.
                if (mRecyclerView == null) {
                    mLlm = new LinearLayoutManager(getContext());
                    mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setLayoutManager(mLlm);
                    mAdapter = new RecyclerViewCommentTrackerListAdapter(getContext());
                    mRecyclerView.setAdapter(mAdapter);

                    mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The row tag is split on ";;" into media id, comment count and photo.
                            // A two-part tag such as "123;;4" becomes ["123", "4", ""], so the
                            // photo extra is an empty string.
                            String[] arr = view.getTag().toString().split(";;");
                            if (arr.length == 2) {
                                arr = new String[]{arr[0], arr[1], ""};
                            }
                            HashMap<String, String> data = new HashMap<>();
                            data.put("mediaID", arr[0]);
                            data.put("nbComms", arr[1]);
                            data.put("photo", arr[2]);
                            data.put("type", mType + "");
                            Router router = new Router(getActivity());
                            router.changeActivity(CommentTrackerMediaActivity.class, data);
                            try {
                                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));

                }
                mAdapter.setDataset(mDataset);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            CommentTrackerFragment.this.rootView.findViewById(R.id.loader).setVisibility(View.GONE);
            CommentTrackerFragment.this.rootView.findViewById(R.id.recyclerview).setVisibility(View.GONE);
            CommentTrackerFragment.this.rootView.findViewById(R.id.swipeToRefresh).setVisibility(View.VISIBLE);
            CommentTrackerFragment.this.rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        }

        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // A non-null adapter means data was shown at least once. The flag is reset before
            // reloading, so one set flag causes exactly one reload. The list is cleared first so
            // stale rows disappear while the loader shows.
            if (mAdapter != null && IconosquareApplication.from(getContext()).isRefreshOnBack()) {
                IconosquareApplication.from(getContext()).setRefreshOnBack(false);
                mDataset = new ArrayList<>();
                mAdapter.setDataset(mDataset);
                mAdapter.notifyDataSetChanged();

                crawlData(true);
            }
        } catch (Exception e) {

        }
    }
}
