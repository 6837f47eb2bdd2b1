/*
 * Declares the Retrofit GET endpoints that refresh account data: account info and displayed stats
 * for Instagram, Instagram business and Facebook. Each sends the user token as the "tok" query
 * parameter, and the Gson given to the Retrofit instance decides how each response is parsed.
 */
package com.fentalor.iconosquare.library.api.account;

import com.fentalor.iconosquare.library.api.GenericListDeserializer;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RefreshDataAPI {
    @GET("account-info")
    Observable<GenericObjectDeserializer> accountInfo(@Query("tok") String request);

    @GET("displayed-stats")
    Observable<GenericListDeserializer> displayStatsIG(@Query("tok") String request);

    @GET("displayed-stats-igbusiness")
    Observable<GenericListDeserializer> displayStatsIGB(@Query("tok") String request);

    @GET("displayed-stats-facebook")
    Observable<GenericListDeserializer> displayStatsFB(@Query("tok") String request);
}
