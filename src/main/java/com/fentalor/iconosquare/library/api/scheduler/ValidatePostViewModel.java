/*
 * Loads the posts awaiting validation for the application's current user and account and exposes
 * them through LiveData, with a second LiveData for user-facing messages. Each getDataset call
 * cancels any earlier request and starts a new one. The request runs on an IO thread and its
 * result is delivered on the main thread. Subscriptions are held in a CompositeDisposable that is
 * also cleared when the ViewModel is cleared.
 */
package com.fentalor.iconosquare.library.api.scheduler;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.icono.API;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;

public class ValidatePostViewModel extends AndroidViewModel {

    private MutableLiveData<ArrayList<HashMap<String, String>>> dataset = new MutableLiveData<>();
    private MutableLiveData<String> error = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ValidatePostViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ArrayList<HashMap<String, String>>> getDataset() {
        final IconosquareApplication app = IconosquareApplication.from(getApplication());
        // Clearing first disposes any earlier request that is still running, so only the latest
        // call can update dataset or error.
        disposables.clear();

        Retrofit retrofit = new API(getApplication()).getRetrofit(ValidatePostDeserializer.createGson());
        SchedulerAPI api = retrofit.create(SchedulerAPI.class);

        // The token and the account id are read once, on the caller's thread, when getDataset is
        // called. Later changes to the user or account need another call.
        api.validateList(app.getUser_2().getToken(), app.getCompte().getIdIco())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ArrayList<HashMap<String, String>> retrievedElements) {
                        // A null or empty result sets the no-post message, and the result is still
                        // published to dataset. Observers of both streams are therefore notified.
                        if (retrievedElements == null || retrievedElements.size() == 0) {
                            error.setValue(getApplication().getString(R.string.autopost_validate_no_post));
                        }

                        dataset.setValue(retrievedElements);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both branches show the same timeout message. Only errors other than
                        // unknown host and timeout are also reported to Crashlytics.
                        if (e instanceof UnknownHostException || e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                            error.setValue(getApplication().getString(R.string.timeout_error));
                        } else {
                            error.setValue(getApplication().getString(R.string.timeout_error));
                            Crashlytics.logException(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return dataset;
    }

    public LiveData<String> getError() {
        return error;
    }

    @Override
    protected void onCleared() {
        // Disposes any request still running, so it cannot post to LiveData after the ViewModel is
        // gone.
        disposables.clear();
        super.onCleared();
    }
}
