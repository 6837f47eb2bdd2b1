/*
 * Lists the current account's saved hashtags and offers a compare screen when there are two or
 * more. onCreateView checks the "hashtags" permission and otherwise inflates the layout, then
 * schedules displayData with a 50 ms delay on a Handler. displayData wires the RecyclerView,
 * adapter and click listener, then calls refreshList. refreshList reads hashtags from the local
 * database, turns each into an "id", "name", "nbMedia" string map and chooses between the list,
 * the compare button and the no-data text. A tapped row opens HashtagDetailActivity with the row
 * view's tag as the hashtag id.
 */
package com.fentalor.iconosquare.app.hashtag;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewHashtagsListAdapter;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.models.base.Hashtag;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment representing the list of hashtags of the account.
 */
public class HashtagListFragment extends GenericFragment {

    RecyclerView mRecyclerView;
    LinearLayoutManager mLlm;
    RecyclerViewHashtagsListAdapter mAdapter;
    TextViewCustom mNoDataTV;
    LinearLayout mCompareTV;
    /**
     * Starts empty in onCreateView and is replaced wholesale by refreshList.
     */
    ArrayList<Map<String, String>> mDataset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If user is not granted, redirect to home fragment
        MainActivity mainActivity = (MainActivity) getActivity();
        // Without the permission the host switches to the overview fragment, and this fragment
        // returns an empty placeholder view so that none of the layout is inflated.
        if (!ACL.isAllowed(mainActivity, "hashtags")) {
            mainActivity.loadFragment("overview");
            return new View(getContext());
        }

        ((MainActivity) getActivity()).setTopBarTitle(getResources().getString(R.string.title_hashtags));

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_hashtags, container, false);
        MainActivity mainActivity1 = (MainActivity) getActivity();
        if (mainActivity1 != null) {
            mainActivity1.hideGlobalDatePicker();
        }

        this.mNoDataTV = (TextViewCustom) rootView.findViewById(R.id.no_data);
        this.mCompareTV = (LinearLayout) rootView.findViewById(R.id.compare);

        // The adapter is created with this empty list so that it has something to show before
        // refreshList fills it.
        this.mDataset = new ArrayList<Map<String, String>>();


        // Display the list after a short delay
        Handler handler = new Handler();
        // The Handler is created on the thread running onCreateView, the main thread, so
        // displayData runs there 50 ms after the view is returned.
        handler.postDelayed(new Runnable() {
            public void run() {
                displayData(rootView);
            }
        }, 50);


        return rootView;
    }

    /*
     * Display data
     */
    public void displayData(View rootView) {
        // Nothing is built when the application object cannot be obtained from the context.
        if (IconosquareApplication.from(getContext()) != null) {
            // A null argument falls back to the fragment's current view; when that is also null,
            // nothing is built.
            if (rootView == null) {
                rootView = getView();
            }
            if (rootView != null) {

                this.mLlm = new LinearLayoutManager(getContext());

                mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(this.mLlm);
                mAdapter = new RecyclerViewHashtagsListAdapter(getContext(), mDataset);

                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(final View v, int position) {
                                // Navigation happens on a new thread; the hashtag id comes from
                                // the tapped view's tag, not from the list position.
                                Thread changeFragment = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> extras = new HashMap<String, String>();
                                        // HashtagDetailActivity parses this string as a long, so
                                        // the tag must hold the numeric database id.
                                        extras.put("id", String.valueOf(v.getTag()));
                                        Router router = new Router(getActivity());
                                        router.changeActivity(HashtagDetailActivity.class, extras);
                                    }
                                });

                                changeFragment.start();
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        })
                );

                // Must run after the adapter is set, because refreshList calls setDataset on
                // mAdapter and may hide mRecyclerView.
                refreshList();
            }
        }
    }

    /**
     * Refresh the list
     */
    public void refreshList() {
        IconosquareApplication application = IconosquareApplication.from(getContext());
        // Hashtags are selected by the local id of the current account, unlike the remote ids used
        // in requests.
        ArrayList<Hashtag> hashtags = application.getDatabase().getHashtagDAO().getByIdCompte(application.getCompte().getId());

        if (hashtags != null && hashtags.size() > 0) {
            ArrayList<Map<String, String>> dataset = new ArrayList<Map<String, String>>();

            for (int i = 0; i < hashtags.size(); i++) {
                Map<String, String> h = new HashMap<String, String>();
                h.put("id", String.valueOf(hashtags.get(i).getId()));
                h.put("name", String.valueOf(hashtags.get(i).getName()));
                // Concatenating with "" turns the media count into its decimal string.
                h.put("nbMedia", "" + hashtags.get(i).getNbMedia());
                dataset.add(h);
            }

            mDataset = dataset;
            mAdapter.setDataset(mDataset);
            mAdapter.notifyDataSetChanged();

            // Comparing needs two hashtags, so a single hashtag hides the button. With two or
            // more, only a click listener is attached and the visibility is left as it was.
            if (mDataset.size() < 2) {
                mCompareTV.setVisibility(View.GONE);
            } else {
                mCompareTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router router = new Router((Activity) v.getContext());
                        router.changeActivity(HashtagCompareActivity.class);
                    }
                });
            }
        } else {
            // With no hashtags, or a null result, the list and compare button are hidden and the
            // no-data text is shown.
            mRecyclerView.setVisibility(View.GONE);
            mCompareTV.setVisibility(View.GONE);
            mNoDataTV.setVisibility(View.VISIBLE);
        }
    }
}
