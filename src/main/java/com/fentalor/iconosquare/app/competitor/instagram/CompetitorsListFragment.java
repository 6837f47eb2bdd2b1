/*
 * Lists the Instagram competitors stored for the current account and routes to this package's
 * detail and compare screens. onCreateView returns an empty view when the "competitors" permission
 * is missing. Otherwise it inflates the layout and schedules displayData 50 ms later. displayData
 * builds the RecyclerView, its adapter and the click handling, then calls refreshList to load
 * competitors from the database into string maps. The compare control is wired only when two or
 * more competitors exist, and an empty result shows a no-data text instead of the list.
 */
package com.fentalor.iconosquare.app.competitor.instagram;

import android.app.Activity;
import android.content.Context;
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
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewCompetitorsListAdapter;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompetitorsListFragment extends GenericFragment {

	RecyclerView mRecyclerView;
	LinearLayoutManager mLlm;
	RecyclerViewCompetitorsListAdapter mAdapter;
	/**
	 * The adapter's rows, with keys "id", "name", "nbFr" and "avatar"; empty until refreshList
	 * swaps in a new list.
	 */
	ArrayList<Map<String, String>> mDataset;

	TextViewCustom mNoDataTV;
	LinearLayout mCompareTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final MainActivity mainActivity = (MainActivity) getActivity();

		// When access is denied, MainActivity loads the overview and a bare View stands in for the
		// layout; no fields are bound and no list is built.
		if (!ACL.isAllowed(mainActivity, "competitors")) {
			mainActivity.loadFragment("overview");
			return new View(this.getContext());
		}

		mainActivity.setTopBarTitle(getResources().getString(R.string.title_competitors));

		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_competitors,
				container, false);

		MainActivity ma = (MainActivity) getActivity();
		if (ma != null) {
			ma.hideGlobalDatePicker();
		}
		mNoDataTV = (TextViewCustom) rootView.findViewById(R.id.no_data);
		mCompareTV = (LinearLayout) rootView.findViewById(R.id.compare);

		mDataset = new ArrayList<>();

		Handler handler = new Handler();

		// Deferred by 50 ms on the main thread; rootView is captured so displayData works before
		// getView() is available.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				displayData(rootView);
			}
		}, 50);

		return rootView;
	}

	/**
	 * Falls back to getView() for a null argument and returns early if the view or the application
	 * is missing.
	 */
	public void displayData(View rootView) {
		if (rootView == null) {
			rootView = this.getView();
		}

		IconosquareApplication app = IconosquareApplication
				.from(getContext());

		if (app == null || rootView == null) {
			return;
		}

		mLlm = new LinearLayoutManager(getContext());

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		mRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mRecyclerView.setLayoutManager(mLlm);

		mAdapter = new RecyclerViewCompetitorsListAdapter(getContext(),
				mDataset);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
				getContext(), mRecyclerView,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(final View view, final int position) {
						(new Thread(new Runnable() {
							@Override
							public void run() {
								Map<String, String> data = new HashMap<>();
								data.put("id", String.valueOf(view.getTag()));
								data.put("position", String.valueOf(position));
								Router router = new Router(getActivity());
								router.changeActivity(CompetitorDetailActivity.class, data);
							}
						})).start();
					}

					@Override
					public void onItemLongClick(View view, int position) {

					}
				}));

		refreshList();
	}

	public void refreshList() {
		IconosquareApplication app = IconosquareApplication
				.from(getContext());

		ArrayList<Competitor> competitors = app.getDatabase()
				.getCompetitorDAO().getByIdCompte(app.getCompte().getId());

		if (competitors != null && competitors.size() > 0) {

			ArrayList<Map<String, String>> data = new ArrayList<>();

			for (int i = 0; i < competitors.size(); i++) {
				Map<String, String> competitorData = new HashMap<>();
				competitorData.put("id", String.valueOf(competitors.get(i).getId()));
				competitorData.put("name", String.valueOf(competitors.get(i).getName()));
				// Plain string concatenation with no grouping, so 12345 stays "12345".
				competitorData.put("nbFr", "" + competitors.get(i).getNbFr());
				competitorData.put("avatar", competitors.get(i).getAvatar());

				data.add(competitorData);
			}
			mDataset = data;

			// The adapter is given the new list, because mDataset was replaced after the adapter
			// was built.
			mAdapter.setDataset(mDataset);
			mAdapter.notifyDataSetChanged();

			// Fewer than two competitors hides the compare control; otherwise a click opens
			// CompetitorCompareActivity from the clicked view's context, cast to Activity.
			if (mDataset.size() < 2) {
				mCompareTV.setVisibility(View.GONE);

			} else {
				mCompareTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Context activityContext = view.getContext();
						Router router = new Router((Activity) activityContext);
						router.changeActivity(CompetitorCompareActivity.class);
					}
				});
			}

		} else {
			// With no competitors, or a null result, only the no-data text stays visible.
			mRecyclerView.setVisibility(View.GONE);
			mCompareTV.setVisibility(View.GONE);
			mNoDataTV.setVisibility(View.VISIBLE);
		}
	}
}
