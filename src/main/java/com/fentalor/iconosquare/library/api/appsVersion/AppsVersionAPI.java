/*
 * Declares a Retrofit GET on apps-version that emits one parsed AppsVersion through an RxJava
 * Observable.
 */
package com.fentalor.iconosquare.library.api.appsVersion;

import com.fentalor.iconosquare.library.models.generic.AppsVersion;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface AppsVersionAPI {

    @GET("apps-version")
    Observable<AppsVersion> getAppsVersions();
}
