/*
 * Holds the user list, a selected user and an error message as LiveData for the UI. getUsersRoles
 * fetches the list on an IO thread through a Retrofit instance built from
 * UserAndRoleDeserializer's Gson. It then sets either the result or an error string on the main
 * thread. Each subscription is collected in disposables and cleared in onCleared, so a pending
 * request stops delivering once the model is cleared.
 */
package com.fentalor.iconosquare.library.api.user;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.models.base.UserRole;
import com.fentalor.iconosquare.library.utils.Str;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class UserAndRoleViewModel extends AndroidViewModel {

    private MutableLiveData<UserRole> selected = new MutableLiveData<>();

    private MutableLiveData<String> error = new MutableLiveData<>();
    private MutableLiveData<ArrayList<UserRole>> usersRole = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();


    public UserAndRoleViewModel(@NonNull Application application) {
        super(application);
        this.selected = new MutableLiveData<>();
    }

    public void select(UserRole item) {
        // setValue must be called on the main thread.
        this.selected.setValue(item);
    }

    public LiveData<UserRole> getSelected() {
        return this.selected;
    }

    /**
     * Each call starts a new request but returns the same usersRole LiveData, so observers receive
     * every later result. The request uses the token of the user returned by app.getUser_2().
     */
    public LiveData<ArrayList<UserRole>> getUsersRoles() {
        IconosquareApplication app = IconosquareApplication.from(getApplication());
        API api = new API(getApplication());

        api.getRetrofit(UserAndRoleDeserializer.createGson()).create(UserAPI.class).getUsersAndRole(app.getUser_2().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<UserRole>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ArrayList<UserRole> userRoles) {
                        usersRole.setValue( userRoles);
                    }

                    @Override
                    public void onError(Throwable e) {

                        Str.Log("ERROR", true);
                        Str.Log(e.getMessage(), true);
                        Str.Log(Log.getStackTraceString(e), true);

                        // Both branches set the timeout_error string, and only failures other than
                        // an unknown host or a timeout are sent to Crashlytics.
                        if(e instanceof UnknownHostException || e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                            // Show error (No Network)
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

        return this.usersRole;
    }

    public LiveData<String> getError() {
        return this.error;
    }

    @Override
    protected void onCleared() {
        // clear() disposes the pending request, so its callbacks no longer update this model after
        // it is destroyed.
        disposables.clear();
        super.onCleared();
    }
}
