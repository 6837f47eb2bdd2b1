/*
 * Fetches the scheduled Instagram posts of one month, given as a yyyyMM string, and publishes them
 * through a single LiveData shared by every month. Each getData call first disposes of any request
 * still running. It then either posts the cached list for that month, when the list is younger
 * than DATA_LIFETIME, or calls the scheduler API with the current user's token and account id.
 * Results are filtered to the requested month, cached with their fetch time and set on the
 * LiveData on the main thread. Errors publish an empty list, and onCleared disposes of the pending
 * request.
 */
package com.fentalor.iconosquare.library.viewmodel.instagram;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.api.SchedulerPostAPI;
import com.fentalor.iconosquare.library.api.scheduler.GetPostsDeserializer;
import com.fentalor.iconosquare.library.api.scheduler.SchedulerAPI;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.utils.Date;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

public class SchedulerViewModel extends AndroidViewModel {

    /**
     * Cache lifetime, in the same unit as the values returned by Date.getCurrentTimestamp.
     */
    private static final int DATA_LIFETIME = 600;

    private MutableLiveData<ArrayList<SchedulerPostAPI>> data;
    /**
     * Both maps are keyed by the yyyyMM string: one holds the filtered posts, the other the time
     * they were stored.
     */
    private HashMap<String, ArrayList<SchedulerPostAPI>> cacheData;
    private HashMap<String, Long> updateTime;

    /**
     * Handle to the request in flight; set on subscribe and cleared when a result arrives or when
     * a newer call cancels it.
     */
    private Disposable currentRequest;

    public SchedulerViewModel (@NonNull Application application) {
        super(application);

        this.cacheData = new HashMap<>();
        this.updateTime = new HashMap<>();
        this.data = new MutableLiveData<>();
    }

    public LiveData<ArrayList<SchedulerPostAPI>> getData(String ymDate) {
        return this.getData(ymDate, false);
    }

    public LiveData<ArrayList<SchedulerPostAPI>> getData(String ymDate, boolean forceRefresh) {
        // Cancel the current request (if any)
        if (currentRequest != null) {
            // All months share one LiveData, so disposing keeps a slower, older response from
            // overwriting the month asked for last.
            currentRequest.dispose();
            currentRequest = null;
        }

        // Check if the data are already in the cache (or if "cache is dirty", thus, we want to refresh)
        if (updateTime.containsKey(ymDate) && (updateTime.get(ymDate) + DATA_LIFETIME) >= Date.getCurrentTimestamp() && !forceRefresh) {
            // The cached list is delivered through postValue. A month whose response was empty is
            // never cached, so it is requested again on each call.
            this.data.postValue(this.cacheData.get(ymDate));
        }
        else {
            // Data wasn't in the cache, we are fetching new data
            // Initialize API
            IconosquareApplication icoSQApp = IconosquareApplication.from(this.getApplication());
            String token = icoSQApp.getUser_2().getToken();
            long igAccountICOId = icoSQApp.getCompte().getIdIco();
            API api = new API(this.getApplication());

            // Fetch data
            SchedulerAPI postsService = api.getRetrofit(GetPostsDeserializer.createGson()).create(SchedulerAPI.class);
            postsService.getPosts(token, igAccountICOId, ymDate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<SchedulerPostAPI>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            currentRequest = d;
                        }

                        @Override
                        public void onNext(ArrayList<SchedulerPostAPI> schedulerPostAPIS) {
                            currentRequest = null;

                            if (schedulerPostAPIS != null) {
                                if (schedulerPostAPIS.size() > 0) {
                                    ArrayList<SchedulerPostAPI> ret = new ArrayList<>();
                                    for (int i = 0; i < schedulerPostAPIS.size(); i++) {
                                        // Each post's date string is parsed as a long timestamp
                                        // and formatted as yyyyMM, so posts outside the requested
                                        // month are dropped.
                                        String postYmDate = Date.convertTimestampLongToDateString(Long.parseLong(schedulerPostAPIS.get(i).getDate()), "yyyyMM", getApplication());
                                        if (postYmDate.equals(ymDate)) {
                                            ret.add(schedulerPostAPIS.get(i));
                                        }
                                    }
                                    // Cache data
                                    cacheData.put(ymDate, ret);
                                    updateTime.put(ymDate, Date.getCurrentTimestamp());

                                    // Only non-empty responses are cached and replaced by the
                                    // filtered list. An empty list is published as received, and a
                                    // null one publishes nothing.
                                    schedulerPostAPIS = ret;
                                }
                                // Update data
                                data.setValue(schedulerPostAPIS);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure publishes an empty list, the same value observers get for
                            // a month without posts.
                            data.setValue(new ArrayList<SchedulerPostAPI>());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        return this.data;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (currentRequest != null) {
            currentRequest.dispose();
            currentRequest = null;
        }
    }
}
