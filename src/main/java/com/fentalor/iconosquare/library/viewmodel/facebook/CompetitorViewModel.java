/*
 * Reads the Facebook stat groups stored under the competitor detail key and wraps each with its
 * displayed stats in a background task. It publishes them on one LiveData, then runs a fans and
 * page refresh whose callback sets a second LiveData to true. Loading is lazy and happens once:
 * the first getStats call starts it, and the refresh is chained after the publish. If the view
 * model is cleared before the task ends, both the publish and the refresh are skipped.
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
import com.fentalor.iconosquare.app.competitor.facebook.CompetitorDetailActivity;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;

import java.util.ArrayList;

public class CompetitorViewModel extends AndroidViewModel {

    /**
     * Flipped before execute, so repeated getStats calls during a running load do not start a
     * second task.
     */
    private boolean groupStatsLaunched;
    private MutableLiveData<ArrayList<GroupStatsFacebookWrapper>> groupStats;
    /**
     * Has no value until the refresh reports back, and is then set to true; it is never reset to
     * false.
     */
    private MutableLiveData<Boolean> dataReady;

    public CompetitorViewModel(Application application) {
        super(application);
        groupStatsLaunched = false;
        groupStats = new MutableLiveData<>();
        dataReady = new MutableLiveData<>();
    }

    /**
     * Always returns the same holder; observers get the list when the background task finishes.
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
                // Worker-thread step: one query for the groups, then one displayed-stats query per
                // group, using its id as a String. Five groups mean six queries; no groups means
                // an empty list is published.
                ArrayList<GroupStatsFacebookWrapper> wrappers = new ArrayList<>();
                IconosquareApplication app = ((IconosquareApplication)getApplication());
                GroupStatsFacebookDAO groupStatsFacebookDAO = app.getDatabase().getGroupStatsFacebookDAO();
                DisplayedStatsFacebookDAO displayedStatsFacebookDAO = app.getDatabase().getDisplayedStatsFacebookDAO();
                ArrayList<GroupStatsFacebook> stats = groupStatsFacebookDAO.getByPage(CompetitorDetailActivity.STATISTICS_KEY);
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
                // onCleared has nulled the holder, so the result is dropped and grabData is never
                // reached.
                if (groupStats == null) {
                    return;
                }
                groupStats.setValue(result);
                // Chained after the publish, so the refresh never starts until the stored list has
                // been handed out.
                grabData();
            }
        }.execute();
    }

    private void grabData() {
        RefreshStatsFacebook refreshStatsFacebook = new RefreshStatsFacebook(getApplication());
        refreshStatsFacebook.setQueryFans(true);
        refreshStatsFacebook.setQueryPage(true);
        // Any message triggers the ready flag; its content is not read.
        refreshStatsFacebook.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (dataReady != null) {
                    // LiveData.setValue must be called on the main thread, which this callback
                    // assumes.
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
        // Both callbacks test these fields for null, which is how they notice the view model has
        // been cleared.
        groupStats = null;
        dataReady = null;
    }

}
