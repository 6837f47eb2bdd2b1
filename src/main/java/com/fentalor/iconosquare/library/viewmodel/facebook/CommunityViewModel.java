/*
 * Loads the Facebook stat groups stored under the community screen's key, pairs each with its
 * displayed stats on a background thread, and publishes the list through LiveData. Once the list
 * is out, it starts a Facebook refresh of fans and page data and then flags completion on a second
 * LiveData. The first getStats call triggers the load, so observers see cached data before
 * dataReady turns true. onCleared drops both holders, and the later steps check for that.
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
import com.fentalor.iconosquare.app.statistics.facebook.CommunityFragment;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;

import java.util.ArrayList;

public class CommunityViewModel extends AndroidViewModel {

    /**
     * Set before the task starts, so getStats launches the load at most once per view model, even
     * if it is called again while the task is still running.
     */
    private boolean groupStatsLaunched;
    private MutableLiveData<ArrayList<GroupStatsFacebookWrapper>> groupStats;
    /**
     * Only ever receives true, from the refresh callback, and holds no value before then, so an
     * absent value means not ready yet.
     */
    private MutableLiveData<Boolean> dataReady;

    public CommunityViewModel(Application application) {
        super(application);
        groupStatsLaunched = false;
        groupStats = new MutableLiveData<>();
        dataReady = new MutableLiveData<>();
    }

    /**
     * Returns the same holder on every call. Its value stays empty until the background load ends,
     * and later calls never reload.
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
                // Runs off the main thread. It makes one getByPage query, then one getByGroup
                // query per group, keyed by the group id as a String. For example, three stored
                // groups give four queries and three wrappers, in the DAO's order. An empty page
                // yields an empty list, which is still published.
                ArrayList<GroupStatsFacebookWrapper> wrappers = new ArrayList<>();
                IconosquareApplication app = ((IconosquareApplication)getApplication());
                GroupStatsFacebookDAO groupStatsFacebookDAO = app.getDatabase().getGroupStatsFacebookDAO();
                DisplayedStatsFacebookDAO displayedStatsFacebookDAO = app.getDatabase().getDisplayedStatsFacebookDAO();
                ArrayList<GroupStatsFacebook> stats = groupStatsFacebookDAO.getByPage(CommunityFragment.STATISTICS_KEY);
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
                // After onCleared the field is null, so a new holder is made here. The result is
                // still stored and the refresh below still runs, but the old holder receives
                // nothing.
                if(groupStats == null) {
                    groupStats = new MutableLiveData<>();
                }
                groupStats.setValue(result);
                // The refresh starts only after the cached list is set, on the main thread where
                // onPostExecute runs.
                grabData();
            }
        }.execute();
    }

    private void grabData() {
        RefreshStatsFacebook refreshStatsFacebook = new RefreshStatsFacebook(getApplication());
        refreshStatsFacebook.setQueryFans(true);
        refreshStatsFacebook.setQueryPage(true);
        // The message content is ignored, and any callback marks the data as ready.
        refreshStatsFacebook.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(dataReady != null) {
                    // setValue is only allowed on the main thread, so this depends on the callback
                    // being delivered there.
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
        // The refresh callback tests dataReady for null and skips the update after this point.
        groupStats = null;
        dataReady = null;
    }
}
