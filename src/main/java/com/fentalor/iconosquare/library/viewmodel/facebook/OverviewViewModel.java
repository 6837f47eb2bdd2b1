/*
 * Gathers every Facebook stat group stored under the overview screen's key, pairs each with its
 * displayed stats in a background task, and publishes the list through LiveData. After publishing,
 * it runs the broadest refresh in this package: fans, page, reach, media and engagement together.
 * The refresh callback then flags readiness on a second LiveData. The first getStats call starts
 * this chain, which runs once per view model. Once onCleared runs, both the publish and the
 * readiness update are skipped.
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
import com.fentalor.iconosquare.app.statistics.facebook.OverviewFragment;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;

import java.util.ArrayList;

public class OverviewViewModel extends AndroidViewModel {

    /**
     * Set before the task is executed, so getStats can only start the load once.
     */
    private boolean groupStatsLaunched;
    private MutableLiveData<ArrayList<GroupStatsFacebookWrapper>> groupStats;
    /**
     * Has no value until the refresh completes, then holds true; nothing sets it back to false.
     */
    private MutableLiveData<Boolean> dataReady;

    public OverviewViewModel(Application application) {
        super(application);
        groupStatsLaunched = false;
        groupStats = new MutableLiveData<>();
        dataReady = new MutableLiveData<>();
    }

    /**
     * Returns the same holder every time; it stays empty until the background task finishes.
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
                // Executed on a worker thread. It issues one getByPage query and one getByGroup
                // query per group, passing the group id as a String. With six groups that means
                // seven queries and six wrappers, kept in DAO order. An empty page produces an
                // empty list, which is still published.
                ArrayList<GroupStatsFacebookWrapper> wrappers = new ArrayList<>();
                IconosquareApplication app = ((IconosquareApplication)getApplication());
                GroupStatsFacebookDAO groupStatsFacebookDAO = app.getDatabase().getGroupStatsFacebookDAO();
                DisplayedStatsFacebookDAO displayedStatsFacebookDAO = app.getDatabase().getDisplayedStatsFacebookDAO();
                ArrayList<GroupStatsFacebook> stats = groupStatsFacebookDAO.getByPage(OverviewFragment.STATISTICS_KEY);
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
                // Both the publish and the refresh are skipped if onCleared has already nulled the
                // holder.
                if(groupStats != null) {
                    groupStats.setValue(result);
                    // Called only after the list is set, so the refresh always follows the cached
                    // data.
                    grabData();
                }
            }
        }.execute();
    }

    private void grabData() {
        RefreshStatsFacebook refreshStatsFacebook = new RefreshStatsFacebook(getApplication());
        // All five refresh flags are set here.
        refreshStatsFacebook.setQueryFans(true);
        refreshStatsFacebook.setQueryPage(true);
        refreshStatsFacebook.setQueryReach(true);
        refreshStatsFacebook.setQueryMedia(true);
        refreshStatsFacebook.setQueryEngagement(true);
        refreshStatsFacebook.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The null check covers a callback arriving after onCleared. setValue requires the
                // main thread.
                if(dataReady != null) {
                    dataReady.setValue(true);
                }
                return true;
            }
        });
        refreshStatsFacebook.run();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // These nulls are what the task and callback test to tell that the view model has been
        // cleared.
        groupStats = null;
        dataReady = null;
    }

}
