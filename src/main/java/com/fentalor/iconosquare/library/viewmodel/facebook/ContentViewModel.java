/*
 * Builds the list of Facebook stat groups stored for the content screen's key on a background
 * thread, pairing each group with its displayed stats. It posts the list to a LiveData, then
 * triggers a media-only refresh whose callback marks a second LiveData ready. The load starts on
 * the first getStats call and runs once per view model, and the refresh only follows a successful
 * publish. Clearing the view model nulls both holders, which stops the publish and the readiness
 * update.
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
import com.fentalor.iconosquare.app.statistics.facebook.ContentFragment;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.DisplayedStatsFacebookDAO;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.fentalor.iconosquare.library.stats.wrapper.GroupStatsFacebookWrapper;

import java.util.ArrayList;

public class ContentViewModel extends AndroidViewModel {

    /**
     * Guards against starting a second task. It is set before execute, so a quick second getStats
     * call sees it.
     */
    private boolean groupStatsLaunched;
    private MutableLiveData<ArrayList<GroupStatsFacebookWrapper>> groupStats;
    /**
     * Only ever set to true, by the refresh callback, and has no value before that.
     */
    private MutableLiveData<Boolean> dataReady;

    public ContentViewModel(Application application) {
        super(application);
        groupStatsLaunched = false;
        groupStats = new MutableLiveData<>();
        dataReady = new MutableLiveData<>();
    }

    /**
     * Later calls return the same holder without reloading, and its value is empty until the task
     * completes.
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
                // Off the main thread, it runs getByPage once, then getByGroup for each group id
                // converted to a String. For example, two groups produce two wrappers and three
                // queries in all. An empty result still flows through to the publish and refresh.
                ArrayList<GroupStatsFacebookWrapper> wrappers = new ArrayList<>();
                IconosquareApplication app = ((IconosquareApplication)getApplication());
                GroupStatsFacebookDAO groupStatsFacebookDAO = app.getDatabase().getGroupStatsFacebookDAO();
                DisplayedStatsFacebookDAO displayedStatsFacebookDAO = app.getDatabase().getDisplayedStatsFacebookDAO();
                ArrayList<GroupStatsFacebook> stats = groupStatsFacebookDAO.getByPage(ContentFragment.STATISTICS_KEY);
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
                // After onCleared, the holder is gone; returning here also skips the refresh.
                if(groupStats == null) {
                    return;
                }
                groupStats.setValue(result);
                // Ordering matters here: the media refresh is started only once the stored list
                // has been published.
                grabData();
            }
        }.execute();
    }

    private void grabData() {
        RefreshStatsFacebook refreshStatsFacebook = new RefreshStatsFacebook(getApplication());
        // Only media data is requested for this screen.
        refreshStatsFacebook.setQueryMedia(true);
        refreshStatsFacebook.setCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The callback may arrive after onCleared, so the null check skips the update.
                // setValue must run on the main thread.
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
        // Nulling the holders is how the task and callback detect that the view model was cleared.
        groupStats = null;
        dataReady = null;
    }

}
