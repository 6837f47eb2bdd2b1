/*
 * Shows the statistics screen for one stored competitor, chosen by the "id" and "position" string
 * extras. onCreate checks the "competitors" permission, binds the views and a pulse animation,
 * measures the header bar once, and starts a thread that loads the competitor from the database.
 * Recently updated stats are drawn at once. Otherwise refreshData shows a loader and runs
 * RefreshStatsCompetitor; its callback stores the new update time and then draws the list.
 * displayData builds the statistics groups for the adapter and adds a scroll listener that slides
 * the header bar up with the list.
 */
package com.fentalor.iconosquare.app.competitor.instagram;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewCompetitorsListAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewStatisticsAdapter;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.GroupStats;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitor;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompetitorDetailActivity extends GenericActivity {

	public static String STATISTICS_KEY = "DetailCompetitor";
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLlm;
	private RecyclerViewStatisticsAdapter mAdapter;
	private ArrayList<GroupStats> mDataset;
	/**
	 * Row position from the list screen, used only to pick the avatar colour; 0 when the extra is
	 * absent.
	 */
	int competPosition = 0;

	private TextViewCustom nameTV;
	private TextViewCustom createdTimeTV;
    private LinearLayout competBar;

	private long competitorID;

	private Competitor mCompetitor;

    /**
     * Measured height of competBar, which stays 0 until the first layout pass; both the layout
     * listener and displayData push it into the adapter.
     */
    int mInitialHeaderHeight=0;

	private RelativeLayout loaderLayout;
	private TextViewCustom loaderCompetName;
	private AvatarInLetters loaderImage;
	private AnimatorSet pulse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competitor_detail);

		// Runs after setContentView; without the permission it routes to MainActivity and returns
		// before any view is bound or the loading thread starts.
		if (!ACL.isAllowed(this, "competitors")) {

			Router router = new Router(this);
			router.changeActivity(MainActivity.class);
			return;
		}

		nameTV = (TextViewCustom) findViewById(R.id.name);
		createdTimeTV = (TextViewCustom) findViewById(R.id.date);
		loaderLayout = (RelativeLayout) findViewById(R.id.loader);
        competBar = (LinearLayout) findViewById(R.id.compet_bar);

		loaderImage = (AvatarInLetters) findViewById(R.id.icon_competitor);
		loaderCompetName = (TextViewCustom) findViewById(R.id.competitor_name);
		pulse = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.pulse);
		pulse.setTarget(loaderImage);

		Intent intent = getIntent();
		long id = 0;

		String idStr = intent.getStringExtra("id");

		competPosition = intent.hasExtra("position") ? Integer.parseInt(intent.getStringExtra("position")) : 0;

		// A missing "id" gives 0, which retrieveCompetitorData treats as invalid and redirects.
		id = idStr != null ? Long.parseLong(idStr) : 0;

		competitorID = id;

        competBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        competBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        mInitialHeaderHeight = competBar.getMeasuredHeight();

                        // The list may already be shown from cached stats before this pass.
                        if (mAdapter != null) {
                            mAdapter.setExtraTopMargin(mInitialHeaderHeight);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

        (new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, so the database reads and a possible stats refresh do
				// not block the UI; every view change inside is posted back with runOnUiThread.
				retrieveCompetitorData();
			}
		})).start();

		Tracking.doScreenTracking(this, "competitorDetail");

        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
	}

	/**
	 * A non-positive id, a missing row, or a row with a non-positive id sends the user back to
	 * MainActivity. A valid competitor is logged as "openCompetitor" with its Ico id and name, and
	 * is stored on the application through setCompet1 before the views are filled.
	 */
	public void retrieveCompetitorData() {
		boolean redirect = false;
		if (competitorID > 0) {
			mCompetitor = IconosquareApplication
					.from(this).getDatabase().getCompetitorDAO()
					.getById(competitorID);
			if (mCompetitor == null || mCompetitor.getId() <= 0) {
				redirect = true;
			} else {
				Weblogs weblogs = IconosquareApplication
						.from(this).getWeblogs();
				HashMap<String, String> logDataMap = new HashMap<>();
				logDataMap.put("competitorID",
						String.valueOf(mCompetitor.getIdIco()));
				logDataMap.put("competitorName",
						String.valueOf(mCompetitor.getName()));
				weblogs.addLog(weblogs.createFullLog("competitor",
						"openCompetitor", logDataMap));

				IconosquareApplication.from(this)
						.setCompet1(mCompetitor);

				this.runOnUiThread(new Runnable() {
					public void run() {
						nameTV.setText(mCompetitor.getName());

						((TextViewCustom) findViewById(R.id.title)).setText(mCompetitor.getName());

						createdTimeTV
								.setText(getString(
										R.string.added_on,
										Date.convertTimestampLongToDateString(
												mCompetitor.getCreatedTime(), "dd/MM/yyyy",
												CompetitorDetailActivity.this)
								));

						loaderImage.setText(mCompetitor.getName());
                        // Colour comes from the list position, so the loader and header avatars
                        // match the row that was tapped.
                        loaderImage.setBackgroundColor(RecyclerViewCompetitorsListAdapter.getColorByPosition(competPosition));

						((AvatarInLetters) findViewById(R.id.avatar)).setText(mCompetitor.getName());
						((AvatarInLetters) findViewById(R.id.avatar)).setBackgroundColor(RecyclerViewCompetitorsListAdapter.getColorByPosition(competPosition));
					}
				});

				// Cached stats are reused when the last update is at most 1800 behind
				// Date.getCurrentTimestamp(). With now at 10000, a last update at 8500 differs by
				// 1500 and draws at once; one at 8000 differs by 2000 and triggers a refresh.
				if (Date.getCurrentTimestamp() - mCompetitor.getLastUpdate() <= 1800) {

					this.runOnUiThread(new Runnable() {
						public void run() {
							displayData();
						}
					});

				} else {
					refreshData();
				}
			}
		} else {
			redirect = true;
		}
		if (redirect) {
			Router router = new Router(this);
			router.changeActivity(MainActivity.class);
		}
	}

	/**
	 * Runs on the caller's thread, and rsc.run() is called directly there. The callback records
	 * the update time first, then hides the loader and draws on the main thread.
	 */
	public void refreshData() {

		this.showLoader();

		final RefreshStatsCompetitor rsc = new RefreshStatsCompetitor(this, mCompetitor.getIdIco());
		Handler.Callback cb = new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				setCompetitorNewUpdateDate();

				CompetitorDetailActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						hideLoader();
						displayData();
					}
				});

				return true;
			}
		};
		rsc.setCallback(cb);
		rsc.run();

	}

	/**
	 * Account type picks the Instagram-business or the standard DAOs, for both groups and stats.
	 * Groups with no displayed stats are left out of the three maps but stay in mDataset. If no
	 * groups come back, nothing is set up.
	 */
	public void displayData() {
		IconosquareApplication app = IconosquareApplication.from(this);

		if (app == null) {
			return;
		}
		if (app.getCompte() != null && app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
			mDataset = app.getDatabase().getGroupStatsInstagramBusinessDAO()
					.getByPage("DetailCompetitor");
		} else {
			mDataset = app.getDatabase().getGroupStatsDAO()
					.getByPage("DetailCompetitor");
		}

		// Group 3 with stats 10 and 11 gives displayedGroups {3: group}, groupsMapping {3: [10,
		// 11]} and statsAvailable {10: stat, 11: stat}.
		Map<Long, GroupStats> displayedGroups = new HashMap<>();
		Map<Long, ArrayList<Long>> groupsMapping = new HashMap<>();
		Map<Long, DisplayedStats> statsAvailable = new HashMap<>();

		if (mDataset.size() > 0) {

			ArrayList<DisplayedStats> displayedStats;
			for (int i = 0; i < mDataset.size(); i++) {
				GroupStats group = mDataset.get(i);

				if (app.getCompte() != null && app.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
					displayedStats = app.getDatabase()
							.getDisplayedStatsInstagramBusinessDAO()
							.getByGroup(String.valueOf(group.getId()));
				} else {
					displayedStats = app.getDatabase().getDisplayedStatsDAO()
							.getByGroup(String.valueOf(group.getId()));
				}

				if (displayedStats.size() <= 0) {
					continue;
				}

				displayedGroups.put(group.getId(), group);

				ArrayList<Long> groupIds = new ArrayList<>();
				for (int j = 0; j < displayedStats.size(); j++) {

					DisplayedStats stat = displayedStats.get(j);

					groupIds.add(stat.getId());
					statsAvailable.put(stat.getId(), stat);
				}

				groupsMapping.put(group.getId(), groupIds);
			}

			// use a linear layout manager
			mLlm = new LinearLayoutManager(this);

			mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
			// Force every item of the same size to perform better ( Reusable items )
			mRecyclerView.setHasFixedSize(true);

			mRecyclerView.setLayoutManager(mLlm);

			mAdapter = new RecyclerViewStatisticsAdapter(
					this,
					mDataset,
					displayedGroups,
					groupsMapping,
					statsAvailable,
					CompetitorDetailActivity.STATISTICS_KEY);

			mAdapter.setIsCompetitor(true);
			// Statistics are looked up under an id derived from the competitor's Ico id, not from
			// its local row id.
			mAdapter.setIdCompte(Competitor.getStatId(mCompetitor.getIdIco()));
			mAdapter.setOldPeriodCalculation(true);

			mRecyclerView.setAdapter(mAdapter);

            // Is 0 if competBar has not been measured yet; the layout listener then updates it.
            mAdapter.setExtraTopMargin(mInitialHeaderHeight);

			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // The bar moves up with the content until it is fully hidden. With a 120 px
                    // header, an offset of 50 shifts it by -50, and any offset above 120 holds it
                    // at -120.
                    int shiftPos = -mInitialHeaderHeight;
					if(mInitialHeaderHeight >= mRecyclerView.computeVerticalScrollOffset()){
                        shiftPos = -mRecyclerView.computeVerticalScrollOffset();
                    }

                    competBar.setTranslationY(shiftPos);
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
                                                int newState) {
					super.onScrollStateChanged(recyclerView, newState);

				}
			});

		}
	}

	public void setCompetitorNewUpdateDate() {
		// Only a positive row id is stamped; the new time goes into both mCompetitor and its
		// database row, so an opening within the 1800 window skips the refresh.
		if (mCompetitor.getId() > 0) {
			mCompetitor.setLastUpdate(Date.getCurrentTimestamp());
			IconosquareApplication.from(this).getDatabase()
					.getCompetitorDAO()
					.update(mCompetitor);
		}
	}

	public void showLoader() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				loaderLayout.setVisibility(View.VISIBLE);
				// The name is filled only while the label is empty, so later refreshes keep the
				// first text.
				if (loaderCompetName.getText().toString().equals("")) {
					loaderCompetName.setText(mCompetitor.getName());
				}
				pulse.start();
			}
		});
	}

	public void hideLoader() {
		loaderLayout.setVisibility(View.GONE);
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Listeners are removed before end(), so none is notified when the animation is
				// forced to its end; cancel() then stops it.
				pulse.removeAllListeners();
				pulse.end();
				pulse.cancel();
			}
		});
	}

}
