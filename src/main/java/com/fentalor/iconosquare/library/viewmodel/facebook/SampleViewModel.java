/*
 * Serves a list of strings as LiveData, built on a background task the first time getStats is
 * called; the task's list holds the single entry "TEST".
 */
package com.fentalor.iconosquare.library.viewmodel.facebook;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;

import java.util.ArrayList;

public class SampleViewModel extends AndroidViewModel {
    private MutableLiveData<ArrayList<String>> stats;

    public SampleViewModel (Application application) {
        super(application);
    }

    public LiveData<ArrayList<String>> getStats() {
        // A null field means nothing has been requested yet, so the LiveData and its load are
        // created once. After onCleared nulls the field, a further call would start a new load.
        if (this.stats == null) {
            this.stats = new MutableLiveData<>();
            loadStats();
        }
        return this.stats;
    }

    private void loadStats() {
        AsyncTask<Void, Void, ArrayList<String>> task = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                ArrayList<String> ret = new ArrayList<>();
                ret.add("TEST");
                return ret;
            }

            @Override
            protected void onPostExecute(ArrayList<String> arrayList) {
                // Skips publishing when the view model was cleared before the task finished.
                if (stats != null) stats.setValue(arrayList);
            }
        };
        task.execute();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.stats = null;
    }
}
