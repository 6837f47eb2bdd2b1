/*
 * Declares two Retrofit GET calls, each sending the token as query parameter tok and returning a
 * GenericObjectDeserializer. What its state means depends on which Gson built the Retrofit
 * instance.
 */
package com.fentalor.iconosquare.library.api.security;

import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface for the security checks
 */
public interface SecurityAPI {


    @GET("check-token")
    Observable<GenericObjectDeserializer> isTokenStillValid(@Query("tok") String token, @Query("acc") long currentAccountId);

    @GET("scheduler/check-limit")
    Observable<GenericObjectDeserializer> isLimitOK(@Query("tok") String token, @Query("device_id") String deviceId, @Query("acc") long accountId);

}
