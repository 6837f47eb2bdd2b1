/*
 * Refreshes a competitor's Facebook fans, media and engagement stats. It deletes the competitor's
 * rows from three local tables, starts one request per kind with a callback holding this instance
 * and the stat id, and reports completion through an optional Handler callback on the main thread.
 * Unlike RefreshStatsCompetitor, each flag is cleared just before its own request starts, and
 * isOver also returns whether all three flags are set.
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
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.dao.StatsEngagementFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsFansFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.StatsMediaFacebookDAO;
import com.fentalor.iconosquare.library.utils.Requester;

import java.util.HashMap;
import java.util.Map;

public class RefreshStatsCompetitorFacebook {

    /**
     * Private completion flags, raised only by the setters below and cleared one by one in run.
     */
    private boolean isFansOK = false;
    private boolean isMediaOK = false;
    private boolean isEngagementOK = false;

    public Context mContext;
    /**
     * Sent as the competitor parameter and mapped by Competitor.getStatId to the id_compte key of
     * the stored stats rows.
     */
    private long mIcoID;
    private Requester reqMedia;
    private Requester reqFans;
    private Requester reqEngagement;
    private Handler.Callback mCallback;

    public RefreshStatsCompetitorFacebook(Context context, long ico_id){
        this.mContext = context;
        this.mIcoID = ico_id;
    }

    public void setCallback(Handler.Callback callback){
        this.mCallback = callback;
    }

    public void run(){
        IconosquareApplication application = IconosquareApplication.from(mContext);

        String token = application.getUser_2().getToken();

        Map<String,String> paramsQuery = new HashMap<>();
        paramsQuery.put("competitor", String.valueOf(mIcoID));
        paramsQuery.put("tok", token);

        // Each DAO issues the delete for its own table, and all three deletes are issued before
        // any request starts.
        StatsMediaFacebookDAO statsMediaFacebookDAO = application.getDatabase().getStatsMediaFacebookDAO();
        StatsFansFacebookDAO statsFansFacebookDAO = application.getDatabase().getStatsFansFacebookDAO();
        StatsEngagementFacebookDAO statsEngagementFacebookDAO = application.getDatabase().getStatsEngagementFacebookDAO();
        statsMediaFacebookDAO.execSQL("DELETE FROM statsmedia_facebook WHERE id_compte = "+Competitor.getStatId(mIcoID));
        statsFansFacebookDAO.execSQL("DELETE FROM statsfans_facebook WHERE id_compte = "+Competitor.getStatId(mIcoID));
        statsEngagementFacebookDAO.execSQL("DELETE FROM statsengagement_facebook WHERE id_compte = "+Competitor.getStatId(mIcoID));
        this.isFansOK = false;
        this.reqFans = new Requester(new StatsFacebookFansCallback(mContext, this, Competitor.getStatId(mIcoID)), mContext);
        try{
            this.reqFans.run("stats-facebook/fans",paramsQuery,token);
        }catch(Exception e){
            // A failed start marks fans done and checks isOver, which cannot fire yet on a first
            // run because the media and engagement flags are still false.
            this.setFansOK();
            this.isOver();
        }

        this.isMediaOK = false;
        this.reqMedia = new Requester(new StatsFacebookMediaCallback(mContext, this, Competitor.getStatId(mIcoID)), mContext);
        try{
            this.reqMedia.run("stats-facebook/media",paramsQuery,token);
        }catch(Exception e){
            this.setMediaOK();
            this.isOver();
        }

        this.isEngagementOK = false;
        this.reqEngagement = new Requester(new StatsFacebookEngagementCallback(mContext, this, Competitor.getStatId(mIcoID)), mContext);
        try{
            this.reqEngagement.run("stats-facebook/engagement",paramsQuery,token);
        }catch(Exception e){
            this.setEngagementOK();
            this.isOver();
        }
    }

    /**
     * Returns true exactly when all three flags are set. In that case it also sends one empty
     * message to the callback, if one is set, through a new main-looper Handler; otherwise it
     * returns false and does nothing.
     */
    public boolean isOver(){
        boolean isOver = false;
        if(this.isFansOK && this.isMediaOK && this.isEngagementOK){
            isOver = true;
        }

        if(isOver){
            if(mCallback != null){
                Handler handler = new Handler(Looper.getMainLooper(), mCallback);
                handler.sendMessage(new Message());
            }
        }

        return isOver;
    }
    public void setFansOK(){
        this.isFansOK = true;
    }
    public void setMediaOK(){
        this.isMediaOK = true;
    }
    public void setEngagementOK(){
        this.isEngagementOK = true;
    }
}
