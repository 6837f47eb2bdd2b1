/*
 * Collects the Facebook stat groups stored under the page-performance screen's key and wraps each
 * with its displayed stats on a background thread. It publishes the list on LiveData, then starts
 * a page-performance refresh whose callback sets a readiness flag. The first getStats call
 * triggers the load, and the refresh runs only after a successful publish. If the view model is
 * cleared first, the publish and refresh are dropped. A callback that arrives after clearing still
 * creates and sets a new flag holder.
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
import com.fentalor.iconosquare.app.statistics.facebook.PagePerformanceFragment;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;

import java.util.ArrayList;

public class PagePerformanceViewModel extends AndroidViewModel {

    /**
     * Set before execute, so overlapping getStats calls never start a second background load.
     */
    private boolean groupStatsLaunched;
    private MutableLiveData<ArrayList<GroupStatsFacebookWrapper>> groupStats;
    /**
     * Set to true when the refresh answers, and holds no value before that.
     */
    private MutableLiveData<Boolean> dataReady;

    public PagePerformanceViewModel(Application application) {
        super(application);
        groupStatsLaunched = false;
        groupStats = new MutableLiveData<>();
        dataReady = new MutableLiveData<>();
    }

    /**
     * The same holder is returned each time; its value arrives when the task completes.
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
                // Worker-thread work: getByPage once, then getByGroup for each group's id as a
                // String. Two groups mean three queries and two wrappers; with no groups, an empty
                // list is still published and the refresh still starts.
                ArrayList<GroupStatsFacebookWrapper> wrappers = new ArrayList<>();
                IconosquareApplication app = ((IconosquareApplication)getApplication());
                GroupStatsFacebookDAO groupStatsFacebookDAO = app.getDatabase().getGroupStatsFacebookDAO();
                DisplayedStatsFacebookDAO displayedStatsFacebookDAO = app.getDatabase().getDisplayedStatsFacebookDAO();
                ArrayList<GroupStatsFacebook> stats = groupStatsFacebookDAO.getByPage(PagePerformanceFragment.STATISTICS_KEY);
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
                // A cleared view model has no holder, so the result is dropped and no refresh is
                // started.
                if(groupStats == null) {
                    return;
                }
                groupStats.setValue(result);
                // The refresh is started only after the list has been handed to observers.
                grabData();
            }
        }.execute();
    }

    private void grabData() {
        RefreshStatsFacebook refreshStatsFacebook = new RefreshStatsFacebook(getApplication());
        // Only page-performance data is requested.
        refreshStatsFacebook.setQueryPagePerf(true);
        refreshStatsFacebook.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // After onCleared a new holder is made, but observers hold the previous one, so
                // they are not told.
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
        // The task reads groupStats to detect that the view model was cleared.
        groupStats = null;
        dataReady = null;
    }

}
