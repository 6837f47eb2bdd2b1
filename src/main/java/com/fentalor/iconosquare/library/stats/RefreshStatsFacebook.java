/*
 * Refreshes several groups of Facebook statistics for the current account by starting one network
 * request per enabled group, skipping any group whose last crawl time, stored as an app parameter,
 * is still within STATS_CACHE_TIME of now. The setQuery methods choose which groups run, and run
 * clears every group's OK flag before dispatching. A group is marked done here when its cache is
 * fresh or its request throws; the callback objects it hands to Requester receive this instance.
 * isOver checks that every enabled group is done and then posts an empty message to the registered
 * Handler.Callback on the main looper. setStatsDateCrawl writes the timestamp that
 * checkStatsUpToDate later reads.
 */
package com.fentalor.iconosquare.library.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookEngagementCallback;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookFansCallback;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookMediaCallback;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookPageCallback;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookPagePerfCallback;
import com.fentalor.iconosquare.library.callbacks.StatsFacebookReachCallback;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.dao.AppParamsDAO;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;

import java.util.HashMap;
import java.util.Map;

public class RefreshStatsFacebook {

	/**
	 * 60*15 = 900, added to a stored crawl timestamp and compared with Date.getCurrentTimestamp,
	 * so the stored value and that method must use the same unit.
	 */
	public static int STATS_CACHE_TIME = 60*15;
	/**
	 * Parameter keys are the account id followed by this prefix and one of the kind constants
	 * below. For example, id 42 with STATS_CACHE_FANS gives "42_stats_cache_facebook_fans".
	 */
	public static String STATS_CACHE_PREFIX = "_stats_cache_facebook_";
	public static String STATS_CACHE_FANS = "fans";
	public static String STATS_CACHE_PAGE = "page";
	public static String STATS_CACHE_MEDIA = "media";
	public static String STATS_CACHE_ENGAGEMENT = "engagement";
	public static String STATS_CACHE_REACH = "reach";
	public static String STATS_CACHE_PAGE_PERF = "page_performance";
	
	private Context mContext;
	/**
	 * Receives one empty Message on the main looper each time isOver finds all enabled groups
	 * done. When it is null, nothing is posted.
	 */
	private Handler.Callback mCallback;
	
	/**
	 * These flags pick the groups to fetch and must be set before run. If all are false, run
	 * starts nothing and never calls isOver, so the callback is never notified.
	 */
	private boolean queryFans = false,queryPage = false,queryMedia = false,queryEngagement = false,queryReach = false,queryPagePerf = false;
	
	/**
	 * These flags record per-group completion. isOver only looks at a flag whose matching query
	 * flag is on.
	 */
	private boolean isFansOK = false,isPageOK = false,isMediaOK = false,isEngagementOK = false,isReachOK = false,isPagePerfOK = false;
	
	private Requester reqFans,reqPage,reqMedia,reqEngagement,reqReach,reqPagePerf;
	
	public RefreshStatsFacebook(Context context){
		mContext = context;
	}
	
	public void setCallback(Handler.Callback callback){
		mCallback = callback;
	}
	
	public void run(){
		IconosquareApplication app = IconosquareApplication.from(mContext);
		String token = app.getUser_2().getToken();
		
		// The same account id and token map is passed to every request started below.
		Map<String,String> querys = new HashMap<String,String>();
		querys.put("acc", String.valueOf(app.getCompte().getIdIco()));
		querys.put("tok", token);
		
		// Cleared first so that completions left over from an earlier run are not counted.
		isFansOK = false;isPageOK = false;isMediaOK = false;isEngagementOK = false;isReachOK = false;isPagePerfOK = false;
		// Every group follows this pattern. A fresh cache marks the group done; otherwise a
		// Requester with the group's callback is started, and an exception from run also marks the
		// group done so the refresh can still finish. Enabled groups further down are still unset
		// here, so isOver reports completion only once the last pending group is done.
		if(queryFans){
			if(checkStatsUpToDate(app.getCompte().getId(), STATS_CACHE_FANS)){
				setFansOK();
				isOver();
			}else{
				reqFans = new Requester(new StatsFacebookFansCallback(mContext, this),mContext);
				try {
					reqFans.run("stats-facebook/fans", querys, token);
				} catch (Exception e) {
					setFansOK();
					isOver();
				}
			}
		}
		
		if(queryPage){
			if(checkStatsUpToDate(app.getCompte().getId(), STATS_CACHE_PAGE)){
				setPageOK();
				isOver();
			}else{
				reqPage = new Requester(new StatsFacebookPageCallback(mContext, this),mContext);
				try {
					reqPage.run("stats-facebook/page", querys, token);
				} catch (Exception e) {
					setPageOK();
					isOver();
				}
			}
		}
		
		if(queryMedia){
			if(checkStatsUpToDate(app.getCompte().getId(), STATS_CACHE_MEDIA)){
				setMediaOK();
				isOver();
			}else{
				reqMedia = new Requester(new StatsFacebookMediaCallback(mContext, this),mContext);
				try {
					reqMedia.run("stats-facebook/media", querys, token);
				} catch (Exception e) {
					setMediaOK();
					isOver();
				}
			}
		}
		
		if(queryEngagement){
			if(checkStatsUpToDate(app.getCompte().getId(), STATS_CACHE_ENGAGEMENT)){
				setEngagementOK();
				isOver();
			}else{
				reqEngagement = new Requester(new StatsFacebookEngagementCallback(mContext, this),mContext);
				try {
					reqEngagement.run("stats-facebook/engagement", querys, token);
				} catch (Exception e) {
					setEngagementOK();
					isOver();
				}
			}
		}
		
		if(queryReach){
			if(checkStatsUpToDate(app.getCompte().getId(), STATS_CACHE_REACH)){
				setReachOK();
				isOver();
			}else{
				reqReach = new Requester(new StatsFacebookReachCallback(mContext, this),mContext);
				try {
					reqReach.run("stats-facebook/reach", querys, token);
				} catch (Exception e) {
					setReachOK();
					isOver();
				}
			}
		}
		
		if(queryPagePerf){
			if(checkStatsUpToDate(app.getCompte().getId(), STATS_CACHE_PAGE_PERF)){
				setPagePerfOK();
				isOver();
			}else{
				reqPagePerf = new Requester(new StatsFacebookPagePerfCallback(mContext, this),mContext);
				try {
					reqPagePerf.run("stats-facebook/page-performance", querys, token);
				} catch (Exception e) {
					setPagePerfOK();
					isOver();
				}
			}
		}
		
	}
	
	/**
	 * Returns true only when every enabled group is done. Each true result with a callback set
	 * posts another message through a new main-looper Handler, so calling it again after
	 * completion notifies again.
	 */
	public boolean isOver(){
		boolean isOver = true;
		
		if(queryFans && !isFansOK) isOver = false;
		if(queryPage && !isPageOK) isOver = false;
		if(queryMedia && !isMediaOK) isOver = false;
		if(queryEngagement && !isEngagementOK) isOver = false;
		if(queryReach && !isReachOK) isOver = false;
		if(queryPagePerf && !isPagePerfOK) isOver = false;
			
		if(isOver && mCallback != null){
			Message m = new Message();
			new Handler(Looper.getMainLooper(),mCallback).sendMessage(m);
		}
		return isOver;
	}

	/**
	 * These setters only set a flag and do not check completion, so callers must call isOver
	 * afterwards, as run does.
	 */
	public void setFansOK(){
		isFansOK = true;
	}
	
	public void setPageOK(){
		isPageOK = true;
	}
	
	public void setMediaOK(){
		isMediaOK = true;
	}
	
	public void setEngagementOK(){
		isEngagementOK = true;
	}
	
	public void setReachOK(){
		isReachOK = true;
	}
	
	public void setPagePerfOK(){
		isPagePerfOK = true;
	}
	
	public boolean isQueryFans() {
		return queryFans;
	}
	public void setQueryFans(boolean queryFans) {
		this.queryFans = queryFans;
	}
	public boolean isQueryPage() {
		return queryPage;
	}
	public void setQueryPage(boolean queryPage) {
		this.queryPage = queryPage;
	}
	public boolean isQueryMedia() {
		return queryMedia;
	}
	public void setQueryMedia(boolean queryMedia) {
		this.queryMedia = queryMedia;
	}
	public boolean isQueryEngagement() {
		return queryEngagement;
	}
	public void setQueryEngagement(boolean queryEngagement) {
		this.queryEngagement = queryEngagement;
	}
	public boolean isQueryReach() {
		return queryReach;
	}
	public void setQueryReach(boolean queryReach) {
		this.queryReach = queryReach;
	}
	public boolean isQueryPagePerf() {
		return queryPagePerf;
	}
	public void setQueryPagePerf(boolean queryPagePerf) {
		this.queryPagePerf = queryPagePerf;
	}
	public Requester getReqFans() {
		return reqFans;
	}
	public void setReqFans(Requester reqFans) {
		this.reqFans = reqFans;
	}
	public Requester getReqPage() {
		return reqPage;
	}
	public void setReqPage(Requester reqPage) {
		this.reqPage = reqPage;
	}
	public Requester getReqMedia() {
		return reqMedia;
	}
	public void setReqMedia(Requester reqMedia) {
		this.reqMedia = reqMedia;
	}
	public Requester getReqEngagement() {
		return reqEngagement;
	}
	public void setReqEngagement(Requester reqEngagement) {
		this.reqEngagement = reqEngagement;
	}
	public Requester getReqReach() {
		return reqReach;
	}
	public void setReqReach(Requester reqReach) {
		this.reqReach = reqReach;
	}
	public Requester getReqPagePerf() {
		return reqPagePerf;
	}
	public void setReqPagePerf(Requester reqPagePerf) {
		this.reqPagePerf = reqPagePerf;
	}
	
	/**
	 * Returns true only when the app and its database exist and the keyed parameter has a
	 * non-empty name. Its value parsed as an int plus STATS_CACHE_TIME must also exceed now. For
	 * example, a stored 1000 with now at 1800 gives 1900 > 1800, which is fresh; at 2000 it is
	 * stale. A non-numeric value makes Integer.parseInt throw out of this method.
	 */
	public boolean checkStatsUpToDate(long compte_id,String kind){
		if(IconosquareApplication.from(mContext) != null && IconosquareApplication.from(mContext).getDatabase() != null){
			AppParams param = IconosquareApplication.from(mContext).getDatabase().getAppParamsDAO().getById(compte_id+STATS_CACHE_PREFIX+kind);
			if(param != null && param.getName() != null && !param.getName().equals("")){
				if(Integer.parseInt(param.getValue()) + STATS_CACHE_TIME > Date.getCurrentTimestamp())
					return true;	
				else
					return false;
			}else
				return false;
		}else
			return false;
	}
	
	/**
	 * Stores the current timestamp as a string, which is the form checkStatsUpToDate parses back.
	 */
	public void setStatsDateCrawl(long compte_id,String kind){
		setStatsDateCrawl(compte_id, kind,String.valueOf(Date.getCurrentTimestamp()));
	}
	
	/**
	 * Inserts or updates the crawl time for one account and kind. A failed lookup is swallowed and
	 * treated as absent, so a new row is added. Nothing is written when the app or database is
	 * unavailable. The date should parse as an int for checkStatsUpToDate.
	 */
	public void setStatsDateCrawl(long compte_id,String kind,String date){
		if(IconosquareApplication.from(mContext) != null && IconosquareApplication.from(mContext).getDatabase() != null){
			AppParamsDAO dao = IconosquareApplication.from(mContext).getDatabase().getAppParamsDAO();
			
			AppParams param = null;
			try{param = dao.getById(compte_id+STATS_CACHE_PREFIX+kind);}catch(Exception e){}
			if(param != null && param.getName() != null && !param.getName().equals("")){
				param.setValue(date);
				dao.update(param);
			}else{
				param = new AppParams();
				param.setName(compte_id+STATS_CACHE_PREFIX+kind);
				param.setValue(date);
				dao.add(param);
			}
		}
	}
	
}
