/*
 * Refreshes the stats of the application's current account by starting one request per stats kind
 * and waiting for all of them through eight completion flags. Each request gets a callback built
 * with this instance, and isOver posts the final UI update once every flag is set. run clears the
 * flags before starting anything. A request that throws while being started marks its own flag
 * done at once, and non-business accounts mark the five business-only flags done up front, so the
 * refresh can still finish.
 */
package com.fentalor.iconosquare.library.stats;

import android.view.View;
import android.widget.ImageView;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramFollowerIGBCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramFollowersCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramFollowingsCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramMediaCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramMediaIGBCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramProfilCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramReachIGBCallback;
import com.fentalor.iconosquare.library.callbacks.StatsInstagramStoriesCallback;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;

import java.util.HashMap;
import java.util.Map;

public class RefreshStats{

    /**
     * Completion flags, cleared together at the start of run and set to true by the setters below.
     */
    public boolean isMediaOK = false;
    public boolean isMediaIGBOK = false;
    public boolean isFollowerOK = false;
    public boolean isFollowerIGBOK = false;
    public boolean isFollowingOK = false;
    public boolean isProfilOK = false;
    public boolean isReachOK = false;
    public boolean isStoriesOK = false;

    /**
     * One Requester per stats kind, replaced with a new instance on each run.
     */
    public Requester reqMedia;
    public Requester reqMediaIGB;
    public Requester reqFollowers;
    public Requester reqFollowersIGB;
    public Requester reqProfil;
    public Requester reqFollowings;
    public Requester reqReach;
    public Requester reqStories;

    public MainActivity mainActivity;
    /**
     * Made visible again when the refresh finishes.
     */
    private ImageView refreshBtn;

    public RefreshStats(MainActivity activity, ImageView refreshBtn){
        this.mainActivity = activity;
        this.refreshBtn = refreshBtn;
    }

    public void run(){
        final IconosquareApplication application = IconosquareApplication.from(mainActivity);
        // Clearing the flags first keeps flags left over from an earlier run from satisfying
        // isOver before the new requests answer.
        this.isFollowerOK = false;
        this.isFollowingOK = false;
        this.isMediaOK = false;
        this.isProfilOK = false;
        this.isMediaIGBOK = false;
        this.isFollowerIGBOK = false;
        this.isReachOK = false;
        this.isStoriesOK = false;
        // The refresh layout shown here is hidden by isOver only once every flag is set.
        mainActivity.showRefreshLayout();

        String token = application.getUser_2().getToken();

        // One parameter map is shared by every request: acc carries the account's IdIco and tok
        // the token, which is also passed separately to each run call.
        Map<String,String> paramsQuery = new HashMap<>();
        paramsQuery.put("acc", String.valueOf(application.getCompte().getIdIco()));
        paramsQuery.put("tok", token);

        this.reqMedia = new Requester(new StatsInstagramMediaCallback(mainActivity,this), mainActivity);
        try{
            this.reqMedia.run("stats/media",paramsQuery,token);
        }catch(Exception e){
            // If starting the request throws, its flag is marked done and isOver is checked, so
            // one failed start cannot leave the refresh layout shown with no end.
            this.setMediaOK();
            this.isOver();
        }

        this.reqFollowers = new Requester(new StatsInstagramFollowersCallback(mainActivity,this), mainActivity);
        try{
            this.reqFollowers.run("stats/followers",paramsQuery,token);
        }catch(Exception e){
            this.setFollowerOK();
            this.isOver();
        }

        this.reqFollowings = new Requester(new StatsInstagramFollowingsCallback(mainActivity,this), mainActivity);
        try{
            this.reqFollowings.run("stats/followings",paramsQuery,token);
        }catch(Exception e){
            this.setFollowingOK();
            this.isOver();
        }

        // Business accounts get the extra profile, stories, IGB and reach stats
        if(application.getCompte().getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS){
            this.reqProfil = new Requester(new StatsInstagramProfilCallback(mainActivity,this), mainActivity);
            try{
                this.reqProfil.run("stats/profil",paramsQuery,token);
            }catch(Exception e){
                this.setProfilOK();
                this.isOver();
            }

            this.reqStories = new Requester(new StatsInstagramStoriesCallback(mainActivity,this), mainActivity);
            try{
                this.reqStories.run("stats/stories-stats",paramsQuery,token);
            }catch(Exception e){
                this.setStoriesOK();
                this.isOver();
            }

            this.reqMediaIGB = new Requester(new StatsInstagramMediaIGBCallback(mainActivity,this), mainActivity);
            try{
                this.reqMediaIGB.run("stats/media/igbusiness",paramsQuery,token);
            }catch(Exception e){
                this.setMediaIGBOK();
                this.isOver();
            }

            this.reqFollowersIGB = new Requester(new StatsInstagramFollowerIGBCallback(mainActivity,this), mainActivity);
            try{
                this.reqFollowersIGB.run("stats/followers/igbusiness",paramsQuery,token);
            }catch(Exception e){
                this.setFollowerIGBOK();
                this.isOver();
            }

            this.reqReach = new Requester(new StatsInstagramReachIGBCallback(mainActivity,this), mainActivity);
            try{
                this.reqReach.run("stats/reach",paramsQuery,token);
            }catch(Exception e){
                this.setReachOK();
                this.isOver();
            }
        }else{
            // Non-business accounts never start the five business requests, so their flags are set
            // here. If all three base requests threw, each catch saw the business flags still
            // unset, and this isOver call is the one that fires.
            this.setProfilOK();
            this.setMediaIGBOK();
            this.setFollowerIGBOK();
            this.setReachOK();
            this.setStoriesOK();
            this.isOver();
        }
    }

    /**
     * Fires only when the media, follower, following, profil, media-IGB, follower-IGB, reach and
     * stories flags are all set. Each call that finds them set posts another UI refresh.
     */
    public void isOver(){
        if(isMediaOK && isFollowerOK && isFollowingOK && isProfilOK && isMediaIGBOK && isFollowerIGBOK && isReachOK && isStoriesOK){
            // The UI work goes through runOnUiThread, so isOver can be called from any thread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.refreshFragment();
                    refreshBtn.setVisibility(View.VISIBLE);
                    IconosquareApplication application = IconosquareApplication.from(mainActivity);
                    // Only an existing account with a positive id gets its lastUpdate stamped and
                    // saved to the database.
                    if(application.getCompte() != null && application.getCompte().getId() > 0){
                        application.getCompte().setLastUpdate(Date.getCurrentTimestamp());
                        application.getDatabase().getCompteDAO().update(application.getCompte());
                    }
                    mainActivity.refreshUpdatedTime();
                    // Clears the activity's running flag before hiding the refresh layout.
                    mainActivity.refreshStatsIsRunnng = false;
                    mainActivity.hideRefreshLayout();
                }
            });
        }
    }

    /**
     * The setters only ever raise flags; within this class, run is where they are cleared.
     */
    public void setMediaOK(){
        this.isMediaOK = true;
    }
    public void setMediaIGBOK(){
        this.isMediaIGBOK = true;
    }
    public void setFollowerOK(){
        this.isFollowerOK = true;
    }
    public void setFollowerIGBOK(){
        this.isFollowerIGBOK = true;
    }
    public void setFollowingOK(){
        this.isFollowingOK = true;
    }
    public void setProfilOK(){
        this.isProfilOK = true;
    }
    public void setReachOK(){
        this.isReachOK = true;
    }
    public void setStoriesOK(){
        this.isStoriesOK = true;
    }
}
