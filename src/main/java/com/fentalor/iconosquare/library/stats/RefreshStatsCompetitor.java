/*
 * Refreshes the media, follower and following stats of one competitor. run deletes the
 * competitor's stored rows from three local stats tables, then starts three requests whose
 * callbacks get this instance and the competitor's stat id. Three flags track completion, and
 * isOver sends an empty message to the optional Handler callback on the main thread once all three
 * are set.
 */
package com.fentalor.iconosquare.library.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramFollowersCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramFollowingsCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramMediaCallback;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.dao.StatsMediaDAO;
import com.fentalor.iconosquare.library.utils.Requester;

import java.util.HashMap;
import java.util.Map;

public class RefreshStatsCompetitor{

    public boolean isMediaOK = false;
    public boolean isFollowerOK = false;
    public boolean isFollowingOK = false;

    public Requester reqMedia;
    public Requester reqFollowers;
    public Requester reqFollowings;

    public Context mContext;
    /**
     * Competitor id sent as the competitor query parameter; Competitor.getStatId turns it into the
     * id_compte key used in the local tables and passed to the callbacks.
     */
    private long mIcoID;
    /**
     * Optional; set it before run, because with no callback set, completion is silent.
     */
    Handler.Callback mCallback;
    private ImageView refreshBtn;

    public RefreshStatsCompetitor(Context context, long ico_id){
        this.mContext = context;
        this.mIcoID = ico_id;
    }

    public void setCallback(Handler.Callback callback){
        this.mCallback = callback;
    }

    public void run(){
        // Cleared first so that a repeated run on this instance waits for fresh answers.
        this.isFollowerOK = false;
        this.isFollowingOK = false;
        this.isMediaOK = false;

        IconosquareApplication application = IconosquareApplication.from(mContext);

        String token = application.getUser_2().getToken();

        Map<String,String> paramsQuery = new HashMap<>();
        paramsQuery.put("competitor", String.valueOf(mIcoID));
        paramsQuery.put("tok", token);

        StatsMediaDAO statsMediaDAO = application.getDatabase().getStatsMediaDAO();
        // Old rows are deleted before the requests start, so the stored stats come only from this
        // refresh; the stat id is a number concatenated into the SQL.
        statsMediaDAO.execSQL("DELETE FROM statsmedia WHERE id_compte = "+Competitor.getStatId(mIcoID));
        statsMediaDAO.execSQL("DELETE FROM statsfollowers WHERE id_compte = "+Competitor.getStatId(mIcoID));
        statsMediaDAO.execSQL("DELETE FROM statsfollowings WHERE id_compte = "+Competitor.getStatId(mIcoID));

        this.reqMedia = new Requester(new StatsInstagramMediaCallback(mContext,this,Competitor.getStatId(mIcoID)), mContext);
        try{
            this.reqMedia.run("stats/media",paramsQuery,token);
        }catch(Exception e){
            // A request that fails to start counts as done, so isOver can still fire.
            this.setMediaOK();
            this.isOver();
        }

        this.reqFollowers = new Requester(new StatsInstagramFollowersCallback(mContext,this,Competitor.getStatId(mIcoID)), mContext);
        try{
            this.reqFollowers.run("stats/followers",paramsQuery,token);
        }catch(Exception e){
            this.setFollowerOK();
            this.isOver();
        }

        this.reqFollowings = new Requester(new StatsInstagramFollowingsCallback(mContext,this,Competitor.getStatId(mIcoID)), mContext);
        try{
            this.reqFollowings.run("stats/followings",paramsQuery,token);
        }catch(Exception e){
            this.setFollowingOK();
            this.isOver();
        }
    }

    /**
     * Each call that finds all three flags set sends one more message, through a new Handler bound
     * to the main looper, so the callback runs on the main thread.
     */
    public void isOver(){
        if(isMediaOK && isFollowerOK && isFollowingOK){
            if(mCallback != null){
                Handler handler = new Handler(Looper.getMainLooper(), mCallback);
                handler.sendMessage(new Message());
            }
        }
    }

    public void setMediaOK(){
        this.isMediaOK = true;
    }
    public void setFollowerOK(){
        this.isFollowerOK = true;
    }
    public void setFollowingOK(){
        this.isFollowingOK = true;
    }
}
