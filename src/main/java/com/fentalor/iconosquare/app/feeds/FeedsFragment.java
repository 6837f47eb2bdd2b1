/*
 * Shows the account's feeds as a two-column grid and opens a feed's detail screen when a cell is
 * tapped. onCreateView builds the grid and starts callAPI on a separate thread, which sends a
 * "feed" request through a Requester with a MyFeedsCallback that holds this fragment. Results come
 * back as a list of string maps through displayData. displayData and the two visibility togglers
 * post their view changes with runOnUiThread, so they can be called from any thread. They do
 * nothing once the fragment has no activity.
 */
package com.fentalor.iconosquare.app.feeds;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewFeedsAdapter;
import com.fentalor.iconosquare.library.callbacks.MyFeedsCallback;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedsFragment extends GenericFragment {
    public static final int TYPE_INSTAGRAM = 1;
    public static final int TYPE_FACEBOOK = 2;

    RecyclerViewFeedsAdapter mAdapter;
    GridLayoutManager mGlm;
    ArrayList<HashMap<String, String>> mDataset;
    TextViewCustom mErrorTV;
    ProgressBar mLoader;
    RecyclerItemClickListener mListener;
    RecyclerView mRecyclerView;
    /**
     * Defaults to TYPE_INSTAGRAM; setType overwrites it with any int, with no range check.
     */
    int mType = TYPE_INSTAGRAM;
    View inflated;

    public void setType(int i) {
        mType = i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        inflated = inflater.inflate(R.layout.fragment_feeds, container,
                false);
        // A null check guards this call, but the title call below casts getActivity() without one.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.hideGlobalDatePicker();
        }
        ((MainActivity) getActivity()).setTopBarTitle(getResources().getString(R.string.title_my_feeds));

        // Init graphical objects
        mLoader = (ProgressBar) inflated.findViewById(R.id.loader);
        mErrorTV = (TextViewCustom) inflated.findViewById(R.id.error_msg);
        mRecyclerView = (RecyclerView) inflated.findViewById(R.id.recycler);
        // The span count of 2 gives two cells per row.
        mGlm = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setLayoutManager(mGlm);

        // Set adapter
        mAdapter = new RecyclerViewFeedsAdapter(mDataset, getContext());
        // The adapter starts with whatever mDataset holds at this point; the real rows arrive
        // later through setDataset in displayData.
        mRecyclerView.setAdapter(mAdapter);

        // Set listener
        if (mListener == null) {
            // Built only on the first onCreateView of this fragment instance; later view creations
            // add the same listener object to the new RecyclerView.
            mListener = new RecyclerItemClickListener(getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The tapped position indexes the list that displayData last installed. The
                    // row's "tag", "name" and "hasUser" values are passed on, with "tag" becoming
                    // the detail screen's "id".
                    redirectToFeedDetail(mDataset.get(position).get("tag"), mDataset.get(position).get("name"), mDataset.get(position).get("hasUser"));
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });
        }
        // Added on every onCreateView, so each newly inflated RecyclerView gets the listener.
        mRecyclerView.addOnItemTouchListener(mListener);

        // Call API
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread, so callAPI must not touch views directly; its error
                // path goes through the runOnUiThread-based togglers.
                callAPI();
            }
        });

        // The view is returned right away while the request is still running; the loader in the
        // layout stays as inflated until displayData or the error path hides it.
        thread.start();

        return inflated;
    }

    /**
     * Call API to retrieve data of my feeds
     */
    private void callAPI() {
        // The worker thread can outlive the fragment's attachment, so a detached fragment sends no
        // request.
        if (getActivity() != null) {
            IconosquareApplication application = IconosquareApplication.from(getActivity());
            if (application != null) {
                // The same token is sent twice: once as the "tok" parameter and once as the third
                // argument to run.
                String token = application.getUser_2().getToken();
                Map<String, String> params = new HashMap<String, String>();
                long accId = application.getCompte().getIdIco();
                params.put("acc", String.valueOf(accId));
                params.put("tok", token);
                params.put("feed_type", "all");
                // The callback gets this fragment and the account's id so that it can hand results
                // back to displayData.
                Requester requester = new Requester(new MyFeedsCallback(this, accId), getActivity());

                try {
                    // Sends "feed" with "acc", "tok" and feed_type "all".
                    requester.run("feed", params, token);
                } catch (Exception e) {
                    // The error text is shown and the loader hidden when the request cannot be
                    // started.
                    Log.e("FeedsFragment", "Could not start feeds request", e);
                    toggleErrorMessageVisibility(View.VISIBLE);
                    toggleLoaderVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Display data related to my feeds
     */
    public void displayData(final ArrayList<HashMap<String, String>> dataset) {
        // A null activity means the results are dropped silently.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-empty list replaces the dataset and shows the grid. An empty list
                    // leaves the old rows in place and only shows the error text.
                    if (dataset.size() > 0) {
                        mDataset = dataset;
                        mAdapter.setDataset(mDataset);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        toggleErrorMessageVisibility(View.VISIBLE);
                    }
                    // Hidden in both branches, so the loader never stays up after a response.
                    toggleLoaderVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Convenience overload that passes -1, the toggle sentinel.
     */
    private void toggleErrorMessageVisibility() {
        toggleErrorMessageVisibility(-1);
    }

    /**
     * Toggle error message visibility between visible and gone
     *
     * @param visible Visibility, or -1 to toggle
     */
    public void toggleErrorMessageVisibility(final int visible) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 flips the view between GONE and VISIBLE. Any visibility other than GONE,
                    // including INVISIBLE, becomes GONE. Any other value is passed straight to
                    // setVisibility.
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

    }

    /**
     * Convenience overload that passes -1, the toggle sentinel.
     */
    private void toggleLoaderVisibility() {
        toggleLoaderVisibility(-1);
    }

    /**
     * Toggle loader visibility between visible and gone
     *
     * @param visible Visibility, or -1 to toggle
     */
    public void toggleLoaderVisibility(final int visible) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Works like the error toggle: with -1, a GONE loader becomes VISIBLE, and
                    // VISIBLE or INVISIBLE becomes GONE.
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
    }

    /**
     * Redirect to feed detail
     *
     * @param id      Feed tag
     * @param name    Feed name
     * @param hasUser Whether the feed has a user
     */
    public void redirectToFeedDetail(String id, String name, String hasUser) {
        // Router is given the current activity; this method is reached from the item click
        // listener while the fragment is attached.
        Router router = new Router(getActivity());
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("id", id);
        extras.put("name", name);
        extras.put("hasUser", hasUser);

        // The extras map keys "id", "name" and "hasUser" must match what FeedDetailActivity reads.
        router.changeActivity(FeedDetailActivity.class, extras);
    }
}
