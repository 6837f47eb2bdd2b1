/*
 * Shows one media post as a RecyclerView: a header row at position 0 followed by comment rows.
 * onCreate redirects to MainActivity when there is no user token, no media id or no current
 * account; otherwise it sends a "user/media" request through MediaCallback. addDataToRecycler
 * takes the loaded header, comments, likes, stats and owner name, swaps them into the adapter, and
 * decides whether the comments/stats tab bar appears. The stats tab needs a current account of
 * type 3, a plan allowed for "pro" and ownership of the media. onBackPressed and onPause release
 * or pause video players in the first laid-out row.
 */
package com.fentalor.iconosquare.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMediaCommentAdapter;
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerSlideshow;
import com.fentalor.iconosquare.library.callbacks.MediaCallback;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.utils.Debug;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.VideoPlayerCustomView;
import com.fentalor.iconosquare.library.views.manager.LinearLayoutManagerWithSmoothScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaV2Activity extends GenericActivity {

	RecyclerView mRecyclerView;

	RecyclerViewMediaCommentAdapter mAdapter;
	LinearLayoutManagerWithSmoothScroller mLlm;

	List<Map<String, String>> mDatasetHeader;
	List<Map<String, String>> mDatasetComment;
	List<Map<String, String>> mDatasetLikes;

	List<Map<String, String>> mDatasetStats;

	TextViewCustom username;

	boolean headerHide = true;
	/**
	 * True when the intent carried a non-empty "account" extra; addDataToRecycler narrows it once
	 * the owner is known.
	 */
	boolean noDetails = false;
	/**
	 * Either "comms" or "stats"; the tab listeners compare against it so a repeated tap does not
	 * reset the adapter mode.
	 */
	String activeTab = "comms";
	/**
	 * The media owner's name, empty until addDataToRecycler runs; changeUsername reads it.
	 */
	String mUsername = "";

	ImageView backButton;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mediav2);

		IconosquareApplication ica = IconosquareApplication.from(this);

		// Everything below needs a non-empty user token; without one, the branch at the end
		// redirects to MainActivity.
		if (ica.getUser_2() != null && ica.getUser_2().getToken() != null && !ica.getUser_2().getToken().equals("")) {

			username = findViewById(R.id.username);

			mRecyclerView = (RecyclerView) findViewById(R.id.recycler_comments);

			//get arguments
			final Intent intent = getIntent();
			String media_id = intent.getStringExtra("media_id");
			String account_id = "";
			if(intent.hasExtra("account")) {
				account_id = intent.getStringExtra("account");
			}

			// For example, an "account" extra of "123" gives true, while a missing extra leaves ""
			// and gives false.
			noDetails = !account_id.equals("");

			// use a linear layout manager
			mLlm = new LinearLayoutManagerWithSmoothScroller(this);
			mRecyclerView.setLayoutManager(mLlm);

			// specify datasets

			mDatasetHeader = new ArrayList<>();
			mDatasetComment = new ArrayList<>();
			mDatasetLikes =  new ArrayList<>();
			mDatasetStats =  new ArrayList<>();

			// A single header map with "preload"="1" fills position 0 until addDataToRecycler
			// replaces the header list.
			Map<String, String> d = new HashMap<>();
			d.put("preload", "1");
			mDatasetHeader.add(d);

			mAdapter = new RecyclerViewMediaCommentAdapter(this);

			mAdapter.setDatasetHeader(mDatasetHeader);
			mAdapter.setDatasetComments(mDatasetComment);
			mAdapter.setDatasetLikes(mDatasetLikes);

			// The owner's name is known only once the media is loaded; addDataToRecycler checks it.
			mAdapter.setNoDetail(noDetails);

			mRecyclerView.setAdapter(mAdapter);

			// Checked after the adapter is attached. A null or empty media id, or no current
			// account, sends the user to MainActivity before any request.
			if(media_id == null || media_id.equals("") || IconosquareApplication.from(this).getCompte() == null) {
				new Router(this).changeActivity(MainActivity.class,true,false);
			}
			else {

				String token = IconosquareApplication.from(this).getUser_2().getToken();

				HashMap<String, String> params = new HashMap<>();
				params.put("acc", String.valueOf(IconosquareApplication.from(this).getCompte().getIdIco()));
				params.put("tok",token);
				params.put("media_id", media_id);

				if(!account_id.equals("")) {
					// Only sent when viewing another account's media, matching noDetails.
					params.put("account_id", account_id);
				}

				Requester req = new Requester(new MediaCallback(this), this);

				// Request errors are swallowed, and the screen stays on the placeholder header.
				try {
						req.run("user/media", params,token);
				}
				catch(Exception e) {

				}

				Tracking.doScreenTracking(this, "mediaDetail");

				// In this branch media_id is already non-empty, so the key is always logged.
				if(media_id != null && !media_id.equals(""))
				{
					Debug.logKey(Debug.KEY_ID, media_id);
				}

				{
					Weblogs wl = IconosquareApplication.from(this).getWeblogs();

					Map<String, String> more = new HashMap<>();

					if(media_id != null && !media_id.equals(""))
					{
						more.put("mediaID", media_id);
					}

					wl.addLog(wl.createFullLog("detailPost", "openDetailPost", more));

					// The back button is wired only here, so it stays inactive on the redirect
					// paths.
					backButton = findViewById(R.id.returnButton);
					backButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MediaV2Activity.this.onBackPressed();
						}
					});
				}
			}

		}
		else {
			new Router(this).changeActivity(MainActivity.class,true,true);
		}

	}

	/**
	 * Replaces every dataset and refreshes the header. It reports comment rows as inserted from
	 * position 1; for example, 5 comments give notifyItemRangeInserted(1, 5), covering positions 1
	 * to 5. The tab bar is then set up only when the stats check passes.
	 */
	public void addDataToRecycler(List<Map<String, String>> header, List<Map<String, String>> comments,List<Map<String,String>> likes,List<Map<String,String>> stats,String mUsername) {

		this.mUsername = mUsername;
		changeUsername();

		// Another account's media shows no detail, unless its owner is the current account.
		Compte currentCompte = IconosquareApplication.from(this).getCompte();
		// Details stay hidden only for another account's media whose owner name differs from the
		// current account's name; with no current account they stay hidden.
		mAdapter.setNoDetail(noDetails && (currentCompte == null || !mUsername.equals(currentCompte.getName())));

		this.mDatasetHeader = header;
		this.mDatasetComment = comments;
		this.mDatasetLikes = likes;
		this.mDatasetStats = stats;

		mAdapter.setDatasetHeader(mDatasetHeader);
		mAdapter.setDatasetComments(mDatasetComment);
		mAdapter.setDatasetLikes(mDatasetLikes);
		mAdapter.setDatasetStats(mDatasetStats);

		mAdapter.notifyItemChanged(0);
		mAdapter.notifyItemRangeInserted(1, mDatasetComment.size());

		//check pro
		if(mDatasetStats != null && mDatasetStats.size() > 0 && Double.parseDouble(mDatasetStats.get(0).get("nbC")) > -1 && Double.parseDouble(mDatasetStats.get(0).get("nbL")) > -1) {

			IconosquareApplication at = IconosquareApplication.from(this);
			// Made visible here, but hidden again below when the stats tab is not allowed, so the
			// comments listener is then unreachable.
			findViewById(R.id.navigation).setVisibility(View.VISIBLE);

			findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((ImageView)findViewById(R.id.tab1_icon)).setColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
					((ImageView)findViewById(R.id.tab3_icon)).setColorFilter(ContextCompat.getColor(view.getContext(), R.color.v2bb_dark_grey_darker));

					// The mode is switched and the whole list rebound only when the tab actually
					// changes.
					if(!activeTab.equals("comms")) {
						activeTab = "comms";
						mAdapter.setMode(RecyclerViewMediaCommentAdapter.MODE_COMMS);
						mAdapter.notifyDataSetChanged();
					}

					// Position 1 is the first row after the header.
					mRecyclerView.smoothScrollToPosition(1);

					MediaV2Activity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							changeUsername();
						}
					});
				}
			});

			// The stats tab appears only when the current account's getTypeAccount() is 3, its
			// plan passes ACL.isAllowedByOrder("pro"), and its name equals the media owner's name.
			if(at.getCompte() != null && at.getCompte().getTypeAccount() == 3 && ACL.isAllowedByOrder("pro",at.getCompte().getPlan()) && at.getCompte() != null && this.mUsername.equals(at.getCompte().getName())) {
				((ImageView)findViewById(R.id.tab1_icon)).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));

				findViewById(R.id.tab3).setVisibility(View.VISIBLE);

				findViewById(R.id.tab3).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((ImageView)findViewById(R.id.tab1_icon)).setColorFilter(ContextCompat.getColor(view.getContext(), R.color.v2bb_dark_grey_darker));
						((ImageView)findViewById(R.id.tab3_icon)).setColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorAccent));

						if(!activeTab.equals("stats")) {
							activeTab = "stats";
							// MODE_STATS goes with the stats tab; MODE_COMMS goes with comments.
							mAdapter.setMode(RecyclerViewMediaCommentAdapter.MODE_STATS);
							mAdapter.notifyDataSetChanged();
						}

						mRecyclerView.smoothScrollToPosition(1);

						MediaV2Activity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								changeUsername();
							}
						});
					}
				});
			}
			else {
				// Without the stats tab, the whole navigation bar is hidden, not only tab3.
				findViewById(R.id.navigation).setVisibility(View.GONE);
				findViewById(R.id.tab3).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Always updates the title. The avatar is chosen only while both avatar views are still GONE,
	 * so later calls leave the first choice in place. The photo avatar is used when the owner is
	 * the current account; otherwise the owner's name is shown in letters.
	 */
	private void changeUsername() {
		username.setText(getString(R.string.users_post, mUsername));

		if(findViewById(R.id.avatarInLetter).getVisibility() == View.GONE && findViewById(R.id.avatar).getVisibility() == View.GONE) {
			Compte current_compte = IconosquareApplication.from(this).getCompte();

			if (mUsername.equals(current_compte.getName())) {
				findViewById(R.id.avatarInLetter).setVisibility(View.GONE);
				findViewById(R.id.avatar).setVisibility(View.VISIBLE);

				// Glide refuses to start a load for a destroyed activity, so the photo is skipped
				// once the screen is gone.
				if (!isDestroyed()) {
					Glide.with(this)
							.load(current_compte.getPhoto())
							.apply(new RequestOptions().centerCrop().circleCrop())
							.into((ImageView) findViewById(R.id.avatar));
				}
			} else {
				findViewById(R.id.avatarInLetter).setVisibility(View.VISIBLE);
				findViewById(R.id.avatar).setVisibility(View.GONE);
				((AvatarInLetters) findViewById(R.id.avatarInLetter)).setText(mUsername);
			}
		}
	}

	/**
	 * getChildAt(0) is the first view currently laid out, which is the header only while it is on
	 * screen. The header's video player and every slideshow player are released, and players is
	 * nulled so they are not released again. The header image's Glide request is cleared before
	 * leaving.
	 */
	@Override
	public void onBackPressed() {
		if (mRecyclerView.getChildAt(0) != null) {
			if ((VideoPlayerCustomView)mRecyclerView.getChildAt(0).findViewById(R.id.post_video) != null) {
				((VideoPlayerCustomView) mRecyclerView.getChildAt(0).findViewById(R.id.post_video)).release();
			}

			if(((RecyclerViewMediaCommentAdapter)mRecyclerView.getAdapter()).mSlideShowAdapter != null) {
				ViewPagerSlideshow vpg = ((RecyclerViewMediaCommentAdapter)mRecyclerView.getAdapter()).mSlideShowAdapter;

				if(vpg.players != null && vpg.players.size() > 0) {
					for (Map.Entry<Integer, VideoPlayerCustomView> entry : vpg.players.entrySet()) {
						entry.getValue().release();
					}

					vpg.players = null;
				}
			}
		}

		if(mRecyclerView != null && mRecyclerView.getChildAt(0) != null && mRecyclerView.getChildAt(0).findViewById(R.id.media_img) != null) {
			Glide.with(this).clear((ImageView)mRecyclerView.getChildAt(0).findViewById(R.id.media_img));
		}

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try
		{
			// On the redirect paths mRecyclerView is never assigned. The resulting
			// NullPointerException is caught, and otherwise the header is rebound on return.
			if (mRecyclerView.getChildAt(0) != null)
			{
				mAdapter.notifyItemChanged(0);
			}
		}
		catch (NullPointerException E) { }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses, rather than releases, the header video so it can resume with the activity.
		if (mRecyclerView.getChildAt(0) != null && (VideoPlayerCustomView)mRecyclerView.getChildAt(0).findViewById(R.id.post_video) != null) {
			((VideoPlayerCustomView) mRecyclerView.getChildAt(0).findViewById(R.id.post_video)).pause();
		}
	}
}
