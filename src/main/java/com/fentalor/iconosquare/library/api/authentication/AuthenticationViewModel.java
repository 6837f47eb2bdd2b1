/*
 * Holds the login form's credentials, runs the authentication request and exposes the outcome
 * through two LiveData streams. One carries the User on success, the other a user-facing message
 * on failure. Callers set login and password and then call getUser. The request runs on an IO
 * thread and its result is delivered on the main thread. Subscriptions are collected in a
 * CompositeDisposable that is cleared with the ViewModel.
 */
package com.fentalor.iconosquare.library.api.authentication;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.models.base.User;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class AuthenticationViewModel extends AndroidViewModel {

    private String login;
    private String password;
    private MutableLiveData<User> user = new MutableLiveData<>();
    private MutableLiveData<String> error = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AuthenticationViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<User> getUser() {
        // Starts a request only when no user has loaded yet and both credentials are non-empty;
        // otherwise it just returns the LiveData. After a success, repeated calls do not
        // authenticate again. After a failure, or while a request is still in flight, each call
        // starts a new request.
        if (user.getValue() == null && getLogin() != null && !getLogin().equals("") && getPassword() != null && !getPassword().equals("")) {
            // A new Gson is built on every call because the deserializer captures the current
            // login for the User's email.
            Retrofit retrofit = new API(getApplication()).getRetrofit(AuthenticationDeserializer.createGson(getLogin()));
            AuthenticationAPI api = retrofit.create(AuthenticationAPI.class);

            api.authenticate(getLogin(), getPassword())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<User>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(User loadedUser) {
                            user.setValue(loadedUser);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // HTTP errors take their message from the response body through
                            // AuthenticationErrorHandler. Unknown host and timeout errors map to
                            // the timeout message. Anything else is reported to Crashlytics and
                            // shown as unknown.
                            if (e instanceof retrofit2.HttpException) {
                                AuthenticationErrorHandler errorHandler = new AuthenticationErrorHandler(getApplication(), (HttpException)e);
                                error.setValue(errorHandler.getMessage());
                            } else if (e instanceof UnknownHostException || e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                                error.setValue(getApplication().getString(R.string.authentication_error_timeout));
                            } else {
                                Crashlytics.logException(e);
                                error.setValue(getApplication().getString(R.string.authentication_error_unknown));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        return user;
    }

    public LiveData<String> getError() {
        return error;
    }

    @Override
    protected void onCleared() {
        // Disposes any request still in flight, so it cannot set LiveData after the ViewModel is
        // gone.
        disposables.clear();
        super.onCleared();
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
