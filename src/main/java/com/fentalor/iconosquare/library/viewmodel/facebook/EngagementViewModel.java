/*
 * Loads the Facebook stat groups stored under the engagement screen's key, wraps each with its
 * displayed stats in an AsyncTask, and posts the list on LiveData. After posting, it refreshes
 * media and engagement data, and the refresh callback sets a readiness flag to true. The first
 * getStats call starts the chain and later calls just return the holder. A cleared view model
 * skips the publish and the refresh. If the refresh reports back after clearing, the callback
 * makes a new flag holder instead of skipping.
 */
package com.fentalor.iconosquare.library.viewmodel.facebook;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.statistics.facebook.EngagementFragment;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;

import java.util.ArrayList;

public class EngagementViewModel extends AndroidViewModel {

    /**
     * Set before execute, so a second getStats call while loading does not queue another task.
     */
    private boolean groupStatsLaunched;
    private MutableLiveData<ArrayList<GroupStatsFacebookWrapper>> groupStats;
    /**
     * Receives true once the refresh reports back; it never holds false.
     */
    private MutableLiveData<Boolean> dataReady;

    public EngagementViewModel(Application application) {
        super(application);
        groupStatsLaunched = false;
        groupStats = new MutableLiveData<>();
        dataReady = new MutableLiveData<>();
    }

    /**
     * Same holder each call; its value appears when the background work ends.
     */
    public LiveData<ArrayList<GroupStatsFacebookWrapper>> getStats() {
        if(!groupStatsLaunched) {
            getGroupsStats();
        }
        return groupStats;
    }

    public LiveData<Boolean> isDataReady() {
        return dataReady;
    }

    private void getGroupsStats() {
        groupStatsLaunched = true;
        new AsyncTask<Void, Void, ArrayList<GroupStatsFacebookWrapper>>() {
            @Override
            protected ArrayList<GroupStatsFacebookWrapper> doInBackground(Void... voids) {
                // Worker thread: one getByPage query, then one getByGroup query per group keyed by
                // its id as a String. Four groups give five queries and four wrappers; zero groups
                // give an empty list that is still posted.
                ArrayList<GroupStatsFacebookWrapper> wrappers = new ArrayList<>();
                IconosquareApplication app = ((IconosquareApplication)getApplication());
                GroupStatsFacebookDAO groupStatsFacebookDAO = app.getDatabase().getGroupStatsFacebookDAO();
                DisplayedStatsFacebookDAO displayedStatsFacebookDAO = app.getDatabase().getDisplayedStatsFacebookDAO();
                ArrayList<GroupStatsFacebook> stats = groupStatsFacebookDAO.getByPage(EngagementFragment.STATISTICS_KEY);
                for(int i = 0; i < stats.size(); ++i) {
                    GroupStatsFacebookWrapper wrapper = new GroupStatsFacebookWrapper();
                    wrapper.setGroupStats(stats.get(i));
                    wrapper.setDisplayedStats(displayedStatsFacebookDAO.getByGroup(String.valueOf(stats.get(i).getId())));
                    wrappers.add(wrapper);
                }
                return wrappers;
            }
            @Override
            protected void onPostExecute(ArrayList<GroupStatsFacebookWrapper> result) {
                // onCleared has run; returning here means no refresh is started either.
                if(groupStats == null) {
                    return;
                }
                groupStats.setValue(result);
                // The refresh begins only after the cached list has been published.
                grabData();
            }
        }.execute();
    }

    private void grabData() {
        RefreshStatsFacebook refreshStatsFacebook = new RefreshStatsFacebook(getApplication());
        refreshStatsFacebook.setQueryMedia(true);
        // Both media and engagement data are requested, unlike the content screen's media-only
        // refresh.
        refreshStatsFacebook.setQueryEngagement(true);
        refreshStatsFacebook.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // After onCleared, a fresh holder is created and set, but nothing can observe it,
                // because isDataReady handed out the old one.
                if(dataReady == null) {
                    dataReady = new MutableLiveData<>();
                }
                // setValue is only allowed on the main thread, so this assumes the callback is
                // delivered there.
                dataReady.setValue(true);
                return true;
            }
        });
        refreshStatsFacebook.run();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The task's null check reads groupStats to detect that clearing happened.
        groupStats = null;
        dataReady = null;
    }

}
