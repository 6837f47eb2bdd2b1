/*
 * Loads the Facebook reach statistic groups from the local database and exposes them as LiveData.
 * It then starts a refresh of page, media and reach statistics and signals when the refresh is
 * done through a second LiveData. The first getStats call launches a background task that pairs
 * each stored group with its displayed statistics. When that list is published on the main thread,
 * grabData runs the refresher, and the refresher's callback sets dataReady to true. The launched
 * flag keeps later getStats calls from reloading, and onCleared nulls both LiveData fields so late
 * results are dropped.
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
import com.fentalor.iconosquare.app.statistics.facebook.ReachFragment;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;

import java.util.ArrayList;

public class ReachViewModel extends AndroidViewModel {
    private MutableLiveData<ArrayList<GroupStatsFacebookWrapper>> groupStats;
    private MutableLiveData<Boolean> dataReady;
    /**
     * Set before the task starts, so repeated getStats calls return the same LiveData without
     * starting a second load, even while the first load is still running.
     */
    private boolean groupStatsLaunched = false;

    public ReachViewModel (Application application) {
        super(application);

        this.groupStats = new MutableLiveData<>();
        this.dataReady = new MutableLiveData<>();
    }

    public LiveData<ArrayList<GroupStatsFacebookWrapper>> getStats() {
        if (!this.groupStatsLaunched)
            getGroupsStats();

        return this.groupStats;
    }

    public LiveData<Boolean> isDataReady() {
        return this.dataReady;
    }

    private void getGroupsStats() {
        this.groupStatsLaunched = true;
        AsyncTask<Void, Void, ArrayList<GroupStatsFacebookWrapper>> task = new AsyncTask<Void, Void, ArrayList<GroupStatsFacebookWrapper>>() {
            @Override
            protected ArrayList<GroupStatsFacebookWrapper> doInBackground(Void... voids) {
                ArrayList<GroupStatsFacebookWrapper> ret = new ArrayList<>();
                IconosquareApplication app = (IconosquareApplication) getApplication();

                GroupStatsFacebookDAO groupStatsFacebookDAO = app.getDatabase().getGroupStatsFacebookDAO();
                DisplayedStatsFacebookDAO displayedStatsFacebookDAO = app.getDatabase().getDisplayedStatsFacebookDAO();


                // Groups are selected by the reach screen's statistics key. Each group's id,
                // turned into a string, is the key for its displayed statistics, so one extra
                // database query runs per group.
                ArrayList<GroupStatsFacebook> stats = groupStatsFacebookDAO.getByPage(ReachFragment.STATISTICS_KEY);
                for (int i = 0; i < stats.size(); i++) {
                    GroupStatsFacebookWrapper wrapper = new GroupStatsFacebookWrapper();
                    wrapper.setGroupStats(stats.get(i));
                    wrapper.setDisplayedStats(displayedStatsFacebookDAO.getByGroup(String.valueOf(stats.get(i).getId())));
                    ret.add(wrapper);
                }

                return ret;
            }

            @Override
            protected void onPostExecute(ArrayList<GroupStatsFacebookWrapper> arrayList) {
                // The view model may have been cleared while the task ran; returning here also
                // skips the network refresh.
                if (groupStats == null) {
                    return;
                }
                groupStats.setValue(arrayList);
                // The refresh starts only after the stored groups have been published, so cached
                // values are available first.
                grabData();
            }
        };
        task.execute();
    }

    private void grabData() {
        RefreshStatsFacebook refresher = new RefreshStatsFacebook(getApplication());
        refresher.setQueryPage(true);
        refresher.setQueryMedia(true);
        refresher.setQueryReach(true);
        refresher.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Recreated when null, for example after onCleared, so setValue always has a
                // target.
                if (dataReady == null) {
                    dataReady = new MutableLiveData<>();
                }

                dataReady.setValue(true);

                return true;
            }
        });
        refresher.run();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.groupStats = null;
        this.dataReady = null;
    }
}
