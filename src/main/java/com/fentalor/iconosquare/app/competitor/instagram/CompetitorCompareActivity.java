/*
 * Lets the user pick two accounts, the current account or any stored competitor, and shows their
 * statistics side by side with growth, likes and comments charts. The pick list is built once from
 * the database with the current account first, and each tap in it goes through setCompet into one
 * of two slots chosen by activeList. Once both slots are filled, refreshDataData runs after a
 * short delay and re-fetches statistics for any slot that is stale. displayComparedData draws the
 * comparison only when both ready flags are set, then saves the pair so the next visit restores
 * it.
 */
package com.fentalor.iconosquare.app.competitor.instagram;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.statistics.instagram.GraphDetailActivity;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewCompetitorsListAdapter;
import com.fentalor.iconosquare.library.adapter.viewpager.ViewPagerHashCompare;
import com.fentalor.iconosquare.library.icono.ACL;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.stats.RefreshStatsCompetitor;
import com.fentalor.iconosquare.library.stats.StatsConfig;
import com.fentalor.iconosquare.library.stats.chart.LineChart;
import com.fentalor.iconosquare.library.stats.competitor.ComparedStats;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.Animate;
import com.fentalor.iconosquare.library.views.customViews.AvatarInLetters;
import com.fentalor.iconosquare.library.views.customViews.LegendItemView;
import com.fentalor.iconosquare.library.views.customViews.SlidingTabLayout;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.ViewPagerWrapContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompetitorCompareActivity extends GenericActivity {


	/**
	 * Shown only when the list holds more than two rows, that is the account plus at least two
	 * competitors.
	 */
	ImageView arrow1;
	ImageView arrow2;
	ScrollView comparedData;
	RelativeLayout competListGroup;
	LinearLayout competSection;
	LinearLayout competSection1;
	LinearLayout competSection2;
	/**
	 * Rows built by initList, with the current account at index 0. Entries are mutated in place by
	 * showCompetitorList, and the list stays null until initList finds at least one competitor.
	 */
	ArrayList<Map<String,String>> competitorsList;
	
	View darkLayer;
	AvatarInLetters placeholderCompet1Letters;
	AvatarInLetters placeholderCompet2Letters;
	TextViewCustom nameCompet1;
	TextViewCustom nameCompet2;
	View underline1;
	View underline2;
	
	/**
	 * Created only on Lollipop and later, so both animator sets stay null on older devices.
	 */
	private AnimatorSet elevationDown;
	private AnimatorSet elevationUp;
	/**
	 * Set before an elevation animation starts and cleared when it ends, so scroll events in
	 * between don't start a second animation on the same view.
	 */
	private boolean isAnimating = false;

	/**
	 * True when at least one slot needed a network refresh. In that case drawing is left to the
	 * refresh callbacks instead of being done at once.
	 */
	public boolean needRefreshData;
	/**
	 * Each flag turns true when its slot's statistics are fresh or its refresh has answered.
	 * displayComparedData draws only when both are true.
	 */
	public boolean compet1Ready = false;
	public boolean compet2Ready = false;
	
	
//List view content
	RecyclerViewCompetitorsListAdapter mAdapter;
	RecyclerView mRecyclerView;
	LinearLayoutManager mLlm;
	/**
	 * Slot that the next setCompet call fills: 1 or 2. With 0, setCompet assigns nothing, and
	 * initList resets it to 0 after an automatic selection.
	 */
	public int activeList = 0;
   	/**
   	 * A non-positive id marks the current account, built in memory rather than loaded from the
   	 * database.
   	 */
   	public Competitor compet1 = null;
   	public Competitor compet2 = null;
	/**
	 * After initList this is the same list object as competitorsList.
	 */
	ArrayList<Map<String, String>> mDataset;
	/**
	 * Made visible when no saved pair exists and only the first slot could be filled. Hidden again
	 * when a comparison starts loading.
	 */
	RelativeLayout tutoGroup;
	ProgressBar loader;
	
//Graph pager
	SlidingTabLayout mSlidingTabLayout;
    ViewPagerWrapContent mPager;
    PagerAdapter mPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competitor_compare);
		
		// Users without the competitors permission are sent to MainActivity, and nothing else is
		// set up.
		if(!ACL.isAllowed(this, "competitors")){
			Router router = new Router(this);
			router.changeActivity(MainActivity.class);
			return;
		}
	
		competSection = (LinearLayout) findViewById(R.id.competitor_section);
		competSection1 = (LinearLayout) findViewById(R.id.comp_section_1);
		competSection2 = (LinearLayout) findViewById(R.id.comp_section_2);
		placeholderCompet1Letters = (AvatarInLetters) findViewById(R.id.cta_comp_1_letters);
		placeholderCompet2Letters = (AvatarInLetters) findViewById(R.id.cta_comp_2_letters);
		nameCompet1 = (TextViewCustom) findViewById(R.id.comp_name_1);
		nameCompet2 = (TextViewCustom) findViewById(R.id.comp_name_2);
		arrow1 = (ImageView) findViewById(R.id.cta_comp_arrow_1);
		arrow2 = (ImageView) findViewById(R.id.cta_comp_arrow_2);
		underline1 = findViewById(R.id.comp_underline_1);
		underline2 = findViewById(R.id.comp_underline_2);
        loader = (ProgressBar) findViewById(R.id.loader);
		comparedData = (ScrollView) findViewById(R.id.compared_data);

		// translationZ exists only on Lollipop and later, so the scroll-driven elevation effect is
		// installed only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			elevationUp = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.elevation_up);
			elevationUp.setTarget(competSection);
			elevationUp.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Cancel is not handled. Only a normal end clears the guard.
					isAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			elevationDown = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.elevation_down);
			elevationDown.setTarget(competSection);
			elevationDown.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			// Raises the header as soon as the scroll view leaves the top, and lowers it when
			// scrolling returns to 0. Each animation starts only if translationZ is not already in
			// the target state.
			comparedData.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					if (isAnimating) {
						return;
					}

					// For example, scrollY 40 with translationZ 0 starts elevationUp. A later
					// event with scrollY 0 and translationZ above 0 starts elevationDown.
					if (comparedData.getScrollY() > 0) {
						if (competSection.getTranslationZ() == 0) {
							isAnimating = true;
							elevationUp.start();
						}
					} else if(competSection.getTranslationZ() > 0) {
						isAnimating = true;
						elevationDown.start();
					}
				}
			});
		}

//Initialisation Pager
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.viewpager_tabs);
       	// Tabs share the width equally and use the custom tab layout for their titles.
       	mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setDividerColors(android.R.color.transparent);
        //theme to use for the Text
        mSlidingTabLayout.setCustomTabView(R.layout.stats_viewpager_tab,R.id.tab_title);
        mPager = (ViewPagerWrapContent) findViewById(R.id.viewpager);
        // The second constructor argument is false. The pager and tabs are linked after the
        // adapter is set.
        mPagerAdapter = new ViewPagerHashCompare(this, false);
        mPager.setAdapter(mPagerAdapter);
        mSlidingTabLayout.setViewPager(mPager);
        
    	tutoGroup = (RelativeLayout) findViewById(R.id.tuto);
        competListGroup = (RelativeLayout) findViewById(R.id.competlist_group);
        darkLayer = findViewById(R.id.darklayer);

//Listeners
        competSection1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a header opens the list for that slot. activeList must be set first
				// because showCompetitorList filters and highlights rows by it.
				activeList = 1;
				showCompetitorList();
			}
		});
        
        competSection2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeList = 2;
				showCompetitorList();
			}
		});
        
        // Tapping the dimmed backdrop closes the list without changing either slot.
        darkLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCompetList();
				
			}
		});
        
        placeholderCompet1Letters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detail is opened only for a competitor whose idIco is positive. Other entries,
				// such as the synthesized account entry, do nothing.
				if(compet1!=null && compet1.getIdIco()>0){
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(compet1.getId()));
					Router router = new Router(CompetitorCompareActivity.this);
					router.changeActivity(CompetitorDetailActivity.class, params);
				}
				
			}
		});
         
        placeholderCompet2Letters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(compet2!=null && compet2.getIdIco()>0){
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(compet2.getId()));
					
					Router router = new Router(CompetitorCompareActivity.this);
					router.changeActivity(CompetitorDetailActivity.class, params);
				}
			}
		});
        
//Show data
		Handler handler = new Handler();
        // The list and selections are built 50 ms after onCreate rather than inline, so initList
        // and its database reads run in a later message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	showData();
            }
        }, 50L);
        
		StatsConfig statsConfig = new StatsConfig(this);
		String timePeriod = statsConfig.getStatisticsPeriods(this, "competitorcompare", "table");
        // A stored period of 30D for this widget is replaced by ComparedStats.DEFAULT_PERIOD,
        // using the application-wide period table.
        if (timePeriod.equals("30D"))
        {
			Map<String, Map<String, String>> periods = IconosquareApplication.from(this).getStatisticsPeriods();
			statsConfig.setStatisticsPeriodsWidget(periods, "competitorcompare", "table", ComparedStats.DEFAULT_PERIOD);
        }

		// Opens the full-screen growth chart for the current pair. The ids are read on each tap,
		// so the chart always follows the latest selection.
		findViewById(R.id.compet_comp_wrapper_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("graph", "Competitor_compare_growth");
				mapParams.put("compet1", String.valueOf(compet1.getId()));
				mapParams.put("compet2", String.valueOf(compet2.getId()));
				Router router = new Router((Activity) v.getContext());
				router.changeActivity(GraphDetailActivity.class, mapParams);
			}
		});

		findViewById(R.id.hash_compare_likes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("graph", "Competitor_compare_likes");
				mapParams.put("compet1", String.valueOf(compet1.getId()));
				mapParams.put("compet2", String.valueOf(compet2.getId()));
				Router router = new Router((Activity) v.getContext());
				router.changeActivity(GraphDetailActivity.class, mapParams);
			}
		});
		findViewById(R.id.hash_compare_comments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("graph", "Competitor_compare_comments");
				mapParams.put("compet1", String.valueOf(compet1.getId()));
				mapParams.put("compet2", String.valueOf(compet2.getId()));
				Router router = new Router((Activity) v.getContext());
				router.changeActivity(GraphDetailActivity.class, mapParams);
			}
		});



		Tracking.doScreenTracking(this, "competitorCompare");
		
		// Delegates to the normal back behaviour.
		findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				CompetitorCompareActivity.this.onBackPressed();
			}
		});
		
	}
	
	
	
	public void showData(){
		
		// Builds the list only when the application object is available. Otherwise the list,
		// selections and log are all skipped.
		if(IconosquareApplication.from(this)!=null){
			mLlm = new LinearLayoutManager(this);
	        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_competlist);
	        mRecyclerView.setHasFixedSize(true);
	        mRecyclerView.setLayoutManager(mLlm);
	        // mDataset is still unset at this point. initList supplies the real rows right after.
	        mAdapter = new RecyclerViewCompetitorsListAdapter(this, mDataset);
	        mRecyclerView.setAdapter(mAdapter);
	        initList();
	        // setCompet reads the id from the row view's tag, so the adapter must tag each row
	        // with its "id" value. The list is closed before the slot changes.
	        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this , mRecyclerView , new RecyclerItemClickListener.OnItemClickListener() {
		        @Override 
		        public void onItemClick(View view, int position) {
			        hideCompetList();
					setCompet(view.getTag().toString());
			      
		        }
	
		        @Override
		        public void onItemLongClick(View view, int position) {
		        }
	        }));
		}
		
	}
	
	public void showCompetitorList(){
		// Before initList has found competitors there is nothing to show, so taps on the headers
		// do nothing.
		if(competitorsList == null){
			return;
		}
		// on cascade filter all the active, except for the current in case
		ArrayList<Map<String, String>> ds = new ArrayList<Map<String, String>>();
		// Builds the visible rows. The competitor held by the other slot is skipped, so the same
		// id can't fill both slots. The skip applies only when that slot's id is non-zero.
		for(int i=0; i< competitorsList.size(); i++){
			// remove selected account
			if(activeList == 1 && compet2!=null && compet2.getId()!=0 && compet2.getId() == Long.parseLong(competitorsList.get(i).get("id"))){
				continue;
			}
			if(activeList == 2 && compet1!=null && compet1.getId()!=0 && compet1.getId() == Long.parseLong(competitorsList.get(i).get("id"))){
				continue;
			}
			
			// Rows are the same maps held by competitorsList, so the "active" and "bgcolor" keys
			// stay on them between openings. That is why "active" is removed from every row that
			// isn't the current slot's.
			Map<String, String> row = competitorsList.get(i);
			// add active
			if(activeList == 1 && compet1!=null && compet1.getId() == Long.parseLong(row.get("id"))){
				row.put("active", "1");
			}
			else if(activeList == 2 && compet2!=null && compet2.getId() == Long.parseLong(row.get("id"))){
				// Example: with activeList 2 and compet2 id 57, the row whose id is "57" gets
				// "active" set to 1, and the row held by slot 1 has already been dropped.
				row.put("active", "1");
			}
			else{
				row.remove("active");
			}
			// Only competitor rows carry "position". The account row gets no background colour
			// here.
			if(competitorsList.get(i).containsKey("position")){
				
				row.put("bgcolor", String.valueOf(RecyclerViewCompetitorsListAdapter.getColorByPosition(Integer.parseInt(competitorsList.get(i).get("position")))));
			}
			
			ds.add(row);
		}
		
		// The adapter receives a new filtered list, while competitorsList keeps every row.
		mAdapter.setDataset(ds);
		mAdapter.notifyDataSetChanged();
		
		// The group becomes visible before the expand and fade. hideCompetList sets it back to
		// GONE when its fade ends.
		competListGroup.setVisibility(View.VISIBLE);
		Animate.expand(mRecyclerView);
		// The listener is cleared so that the GONE listener attached by an earlier hideCompetList
		// can't hide the group once this fade ends.
		darkLayer.animate()
	    .alpha(0.75f)
	    .setDuration(200)
	    .setListener(null);
// change opacity both elem
        if(activeList == 1){
			// The header of the other slot is dimmed to 0.7 and made inert while the list is open.
			competSection2.setAlpha((float)0.7);
        	competSection2.setClickable(false);
			competSection2.setFocusable(false);
			competSection1.setAlpha((float)1);
        	competSection1.setClickable(true);
			competSection1.setFocusable(true);
        }
        else if(activeList == 2){
        	competSection1.setAlpha((float)0.7);
        	competSection1.setClickable(false);
			competSection1.setFocusable(false);
        	competSection2.setAlpha((float)1);
        	competSection2.setClickable(true);
			competSection2.setFocusable(true);
        }
	}
	
	public void hideCompetList(){
		// The group is hidden only once the 200 ms fade ends, so the backdrop stays touchable
		// until then.
		Animate.collapse(mRecyclerView);
		darkLayer.animate()
	    .alpha(0.0f)
	    .setDuration(200)
	    .setListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				competListGroup.setVisibility(View.GONE);				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
        // Both headers return to full opacity and become tappable again, whichever slot was open.
        competSection1.setAlpha((float)1);
        competSection1.setClickable(true);
		competSection1.setFocusable(true);
		competSection2.setAlpha((float)1);
		competSection2.setClickable(true);
		competSection2.setFocusable(true);
	}

	public void initList(){
		// Loads every competitor stored for the current account. When there are none, the list is
		// hidden and no slot is filled.
		IconosquareApplication app = IconosquareApplication.from(this);
		// get list of compets for this compte
        ArrayList<Competitor> competitors = app.getDatabase().getCompetitorDAO().getByIdCompte(app.getCompte().getId());
        if(competitors!=null && competitors.size()>0){
        	            	
	    	ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
            // insert current account in first position
        	Map<String, String>  infosCompte = new HashMap<String, String>();
        	// The current account's id is negated, so setCompet and the restore below can tell it
        	// apart from database competitors by sign. For example, account 12 becomes "-12".
        	infosCompte.put("id", String.valueOf(-app.getCompte().getId()));
        	infosCompte.put("name", String.valueOf(app.getCompte().getName()));
        	infosCompte.put("nbFr", ""+app.getCompte().getNbFollowers());
        	infosCompte.put("avatar", app.getCompte().getPhoto());
        	infosCompte.put("account", "true");
        	mData.add(infosCompte);

			for(int i=0;i<competitors.size();i++){
				Map<String, String>  infos = new HashMap<String, String>();
				infos.put("id", String.valueOf(competitors.get(i).getId()));
				infos.put("name", String.valueOf(competitors.get(i).getName()));
				infos.put("nbFr", ""+competitors.get(i).getNbFr());
				infos.put("avatar", competitors.get(i).getAvatar());
				// "position" is the competitor's index without the account row. setCompet rebuilds
				// it as row index minus 1 to pick the same colour.
				infos.put("position", String.valueOf(i));
				mData.add(infos);
				
			}
			competitorsList = mData;
			mDataset = mData;
			// add all listview
			mAdapter.setDataset(mDataset);
			// The adapter is first filled with all rows, the account included.
			mAdapter.notifyDataSetChanged();
			
			if(competitorsList.size()>0){
				if(competitorsList.size()>2){
					arrow1.setVisibility(View.VISIBLE);
					arrow2.setVisibility(View.VISIBLE);
				}
				// get previously saved competitors
				AppParams params = app.getDatabase().getAppParamsDAO().getById("compet_"+app.getUser_2().getId()+"_"+app.getCompte().getId());
				
				// The saved pair is stored under a key made from the user id and the account id.
				// With no saved value, two rows (account plus one competitor) fill both slots at
				// once. Otherwise only slot 1 gets the account and the tutorial is shown.
				if(params==null || params.getValue()==null || params.getValue().equals("")){
					// Example: account row and one competitor row give size 2, so slot 1 gets
					// "-12", slot 2 gets the competitor, and activeList returns to 0.
					if(competitorsList.size()==2){
						activeList = 1;
						setCompet(competitorsList.get(0).get("id"));
						activeList = 2;
						setCompet(competitorsList.get(1).get("id"));
						activeList = 0;
					}
					else{
						activeList = 1;
						setCompet(competitorsList.get(0).get("id"));
		    			tutoGroup.setVisibility(View.VISIBLE);
					}
				}
				else{
					// The saved value is two idIco values joined by ";;", as written by
					// displayComparedData. Any other number of parts leaves both slots empty.
					String[] correspList = params.getValue().split(";;");
					if(correspList.length==2){
						ArrayList<Competitor> forAuto = new ArrayList<Competitor>();
						for(int j=0; j<competitorsList.size(); j++){
							Competitor c = null;
							// Each row is turned into a Competitor so its idIco can be compared.
							// Positive ids come from the database, and the account row is rebuilt
							// with a negated idIco, the same way setCompet builds it.
							if(Long.parseLong(competitorsList.get(j).get("id"))>0){
								// existing competitors
								c = app.getDatabase().getCompetitorDAO().getById(Long.parseLong(competitorsList.get(j).get("id")));
							}
							else{
								// fake, current account.
								long accountId = Long.parseLong(competitorsList.get(j).get("id"));
								c = new Competitor();
								c.setId(accountId);
								c.setIdCompte(accountId);
								c.setLastUpdate(Date.getCurrentTimestamp());
								c.setAvatar(IconosquareApplication.from(this).getCompte().getPhoto());
								c.setCreatedTime(0);
								c.setIdIco(-IconosquareApplication.from(this).getCompte().getIdIco());
								c.setName(IconosquareApplication.from(this).getCompte().getName());
								c.setNbFr(IconosquareApplication.from(this).getCompte().getNbFollowers());
							}
							// A row matches if its idIco equals either saved value, and the scan
							// stops at the second match. Slots are therefore filled in list order,
							// not in the saved order.
							if(c.getIdIco()==Long.parseLong(correspList[0]) 
									|| c.getIdIco()==Long.parseLong(correspList[1])){
								forAuto.add(c);
							}
							if(forAuto.size()==2){
								break;
							}
						}
						// The pair is restored only if both saved competitors still exist. If one
						// was removed, both slots stay empty.
						if(forAuto.size()==2){
							activeList = 1;
							setCompet(String.valueOf(forAuto.get(0).getId()));
							activeList = 2;
							setCompet(String.valueOf(forAuto.get(1).getId()));
							activeList = 0;
						}
					}
				}     			
 			}
		}
		else{
			// Without competitors the list view is hidden and the headers stay empty.
			mRecyclerView.setVisibility(View.GONE);
		}
		// log
		Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
		HashMap<String, String> hashLog = new HashMap<String, String>();
		if(compet1!=null){
			hashLog.put("competitor1ID", String.valueOf(compet1.getIdIco()));
			hashLog.put("competitor1Name", String.valueOf(compet1.getName()));
		}
		if(compet2!=null){
			hashLog.put("competitor2ID", String.valueOf(compet2.getIdIco()));
			hashLog.put("competitor2Name", String.valueOf(compet2.getName()));
		}
		weblogs.addLog(weblogs.createFullLog("competitor", "compareCompetitor", hashLog));
	
	}

	public void setCompet(String idCompet){
		Competitor c = null;
		// The sign of the id picks the source: positive ids are loaded from the database, and zero
		// or negative ids build an in-memory entry for the current account.
		if(Long.parseLong(idCompet)>0){
			// existing competitors
			c = IconosquareApplication.from(this).getDatabase().getCompetitorDAO().getById(Long.parseLong(idCompet));
		}
		else{
			// fake, current account.
			long accountId = Long.parseLong(idCompet);
			// The synthesized entry gets a current timestamp as lastUpdate, so refreshDataData
			// treats it as fresh and starts no refresh for it.
			c = new Competitor();
			c.setId(accountId);
			c.setIdCompte(-accountId);
			c.setLastUpdate(Date.getCurrentTimestamp());
			c.setAvatar(IconosquareApplication.from(this).getCompte().getPhoto());
			c.setCreatedTime(0);
			c.setIdIco(-IconosquareApplication.from(this).getCompte().getIdIco());
			c.setName(IconosquareApplication.from(this).getCompte().getName());
			c.setNbFr(IconosquareApplication.from(this).getCompte().getNbFollowers());
		}
		
		// A failed database lookup or a zero id changes no slot, though a refresh may still be
		// scheduled below if both slots were already set.
		if(c!=null && c.getId()!=0){
			// Fills slot 1 with its name, avatar letters and a colour. The colour comes from the
			// entry's row in competitorsList, so the header matches the list.
			if(activeList ==1){
				compet1 = c;
				nameCompet1.setText(c.getName());
				int color = 0;
				for(int i=0; i<competitorsList.size(); i++){
					if(compet1.getId() == Long.parseLong(competitorsList.get(i).get("id"))){
						// pick the color matching the list entry
						if(!c.getName().equals(IconosquareApplication.from(this).getCompte().getName())){
							// Competitors use their position colour. Example: row index 3 gives
							// getColorByPosition(2), the same value showCompetitorList stores as
							// "bgcolor". The account's colour is chosen by name, so a competitor
							// named like the account also gets it.
							color = RecyclerViewCompetitorsListAdapter.getColorByPosition(i-1);
						}
						else{
							color = Color.parseColor(RecyclerViewCompetitorsListAdapter.mColorCurrentAccount);
						}
						underline1.setBackgroundColor(color);
						placeholderCompet1Letters.setBackgroundColor(color);
						break;
					}
				}
								
				placeholderCompet1Letters.setText(c.getName());
				placeholderCompet1Letters.setVisibility(View.VISIBLE);
			}
			else if(activeList ==2){
				// Same steps for slot 2, with its own underline and placeholder.
				compet2 = c;
				nameCompet2.setText(c.getName());
				int color = 0;
				for(int i=0; i<competitorsList.size(); i++){
					if(compet2.getId() == Long.parseLong(competitorsList.get(i).get("id"))){
						// pick the color matching the list entry
						if(!c.getName().equals(IconosquareApplication.from(this).getCompte().getName())){
							color = RecyclerViewCompetitorsListAdapter.getColorByPosition(i-1);
						}
						else{
							color = Color.parseColor(RecyclerViewCompetitorsListAdapter.mColorCurrentAccount);
						}
						underline2.setBackgroundColor(color);
						placeholderCompet2Letters.setBackgroundColor(color);					
						break;
					}
				}
				
				
				placeholderCompet2Letters.setText(c.getName());
				placeholderCompet2Letters.setVisibility(View.VISIBLE);
			}
		}
		// if data to show
		if(compet1!=null && compet2 !=null){
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	refreshDataData();
	            }
	        }, 200L);		
		}
	}
	
	public void refreshDataData(){
		// Both slots need a non-null competitor with a non-zero id. Otherwise the current view is
		// left as it is.
		if(compet1!=null && compet2 !=null  && compet1.getId()!=0 && compet2.getId() !=0){
			// refresh stats
			tutoGroup.setVisibility(View.GONE);
			// The comparison is hidden behind the loader until displayComparedData finds both
			// flags set.
			comparedData.setVisibility(View.GONE);
			loader.setVisibility(View.VISIBLE);
			   
			@SuppressWarnings("unused")
			String token = IconosquareApplication.from(this).getUser_2().getToken();
		   
		    // The flags are reset on every run, so callbacks left over from an earlier pair can't
		    // combine with the new one.
		    needRefreshData = false;
		    compet1Ready = false;
			compet2Ready = false;
		    
		    
			// A competitor is refreshed when its lastUpdate is more than 30*60 (1800) units of
			// Date.getCurrentTimestamp old. Example: with 1000 as the current time, a lastUpdate
			// of 800 is fresh, while -900 needs a refresh.
			if(compet1.getLastUpdate()< (Date.getCurrentTimestamp()-30*60)){
		    	needRefreshData = true;

		    	// refresh the current one
		    	final Competitor refreshed1 = compet1;
		    	// The refresh is keyed by idIco. The callback keeps a reference to the competitor
		    	// object it was started for.
		    	RefreshStatsCompetitor rsc = new RefreshStatsCompetitor(this, compet1.getIdIco());
				rsc.setCallback(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// If the user switched slot 1 to another competitor in the meantime, the
						// answer is ignored and the flag stays false.
						if(compet1 != refreshed1){
							return true;
						}
						// The comparison is drawn before the new timestamp is stored, and
						// displayComparedData does nothing while the other slot is still loading.
						compet1Ready = true;
						displayComparedData();
						// The timestamp is stored in the database, so the next visit within the
						// window skips the network call.
						refreshed1.setLastUpdate(Date.getCurrentTimestamp());
						IconosquareApplication.from(CompetitorCompareActivity.this).getDatabase().getCompetitorDAO().update(refreshed1);
						return true;
					}
				});
		    	rsc.run();
		    }
		    else{
		    	// Fresh data counts as ready at once. If only compet1 is stale, this flag is
		    	// already true when its callback fires, so that callback draws both.
		    	compet1Ready = true;
		    }
		     	
	    	if(compet2.getLastUpdate()<(Date.getCurrentTimestamp()-30*60)){
		    	needRefreshData = true;
		    	// refresh the current one
		    	final Competitor refreshed2 = compet2;
		    	RefreshStatsCompetitor rsc = new RefreshStatsCompetitor(this, compet2.getIdIco());
				rsc.setCallback(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if(compet2 != refreshed2){
							return true;
						}
						compet2Ready = true;
						displayComparedData();
						refreshed2.setLastUpdate(Date.getCurrentTimestamp());
						IconosquareApplication.from(CompetitorCompareActivity.this).getDatabase().getCompetitorDAO().update(refreshed2);
						return true;
					}
				});
		    	rsc.run();
		    }
		    else{
		    	compet2Ready = true;
		    }
	    	// if no refresh needed, display all the data
			if(needRefreshData==false){
				// Draws right away only when neither slot started a refresh. Otherwise the last
				// callback to answer does the drawing.
				displayComparedData();
			}
			
			
		}
		
	}
	
	/**
	 * Draws with the default period. Both ready flags must still be set.
	 */
	public void displayComparedData(){
		displayComparedData(ComparedStats.DEFAULT_PERIOD);
	}
	
	public void displayComparedData(String period){
		// Both slots must be ready. Refresh callbacks call this once per slot, and only the call
		// that finds both flags true draws anything.
		if(compet1Ready && compet2Ready){
			loader.setVisibility(View.GONE);
			comparedData.setVisibility(View.VISIBLE);
			 
			// Each update call writes one metric for both competitors into a pair of text views.
			// Rows 1 to 7 of the layout are filled in this order.
			ComparedStats comparedStats = new ComparedStats(this, compet1, compet2);
			comparedStats.setPeriod(period);
			comparedStats.updateNbFollowers((TextViewCustom) findViewById(R.id.compet_comp_numb_1_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_1_2));
			comparedStats.updateFrGrowth((TextViewCustom) findViewById(R.id.compet_comp_numb_2_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_2_2));
			comparedStats.updateMediaPosted((TextViewCustom) findViewById(R.id.compet_comp_numb_3_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_3_2));
			comparedStats.updateMostPostOn((TextViewCustom) findViewById(R.id.compet_comp_numb_4_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_4_2));
			comparedStats.updateAvgLikes((TextViewCustom) findViewById(R.id.compet_comp_numb_5_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_5_2));
			comparedStats.updateAvgComms((TextViewCustom) findViewById(R.id.compet_comp_numb_6_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_6_2));
			comparedStats.updateEngRate((TextViewCustom) findViewById(R.id.compet_comp_numb_7_1), (TextViewCustom) findViewById(R.id.compet_comp_numb_7_2));
			
			// Each chart's legend is emptied before its two entries are added, because this method
			// can run again for a new pair. Blue always names compet1 and yellow compet2.
			comparedStats.updateFrGrowthGraph((LineChart) findViewById(R.id.block_chart_compet_growth));
			// legend
			((LinearLayout)findViewById(R.id.wrapper_legend)).removeAllViews();
			((LinearLayout)findViewById(R.id.wrapper_legend)).addView(new LegendItemView(this).setText(compet1.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_blue_main)));
			((LinearLayout)findViewById(R.id.wrapper_legend)).addView(new LegendItemView(this).setText(compet2.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_yellow_main)));
			comparedStats.updateHistory((LineChart) findViewById(R.id.block_chart_compet_like), ComparedStats.POST_HISTORY_LIKES);
			((LinearLayout)findViewById(R.id.wrapper_legend2)).removeAllViews();
			((LinearLayout)findViewById(R.id.wrapper_legend2)).addView(new LegendItemView(this).setText(compet1.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_blue_main)));
			((LinearLayout)findViewById(R.id.wrapper_legend2)).addView(new LegendItemView(this).setText(compet2.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_yellow_main)));
			comparedStats.updateHistory((LineChart) findViewById(R.id.block_chart_compet_comment), ComparedStats.POST_HISTORY_COMMS);
			((LinearLayout)findViewById(R.id.wrapper_legend3)).removeAllViews();
			((LinearLayout)findViewById(R.id.wrapper_legend3)).addView(new LegendItemView(this).setText(compet1.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_blue_main)));
			((LinearLayout)findViewById(R.id.wrapper_legend3)).addView(new LegendItemView(this).setText(compet2.getName()).setColor(ContextCompat.getColor(this, R.color.v2bb_yellow_main)));
			
			// The shown pair is saved so initList can restore it. The key is the same one initList
			// reads.
			IconosquareApplication app = IconosquareApplication.from(this);
			AppParams params = app.getDatabase().getAppParamsDAO().getById("compet_"+app.getUser_2().getId()+"_"+app.getCompte().getId());
			// Stores the two idIco values joined by ";;". For example, 123 and -45 become
			// "123;;-45", which initList splits back into two parts.
			params.setValue(compet1.getIdIco()+";;"+compet2.getIdIco());
			// A fetched record with no name is treated as new: it is named with the key and added.
			// Otherwise the existing record is updated.
			if(params.getName()==null || params.getName().equals("")){
				params.setName("compet_"+app.getUser_2().getId()+"_"+app.getCompte().getId());
				app.getDatabase().getAppParamsDAO().add(params);
			}
			else{
				app.getDatabase().getAppParamsDAO().update(params);
			}
		}
	}

}
