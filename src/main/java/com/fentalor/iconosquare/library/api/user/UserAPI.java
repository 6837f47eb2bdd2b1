/*
 * Retrofit calls for the account's users: a GET of settings/users that returns a list of UserRole,
 * and a form-encoded POST to user/options that saves one option and value pair.
 */
package com.fentalor.iconosquare.library.api.user;

import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.models.base.UserRole;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * User API
 */
public interface UserAPI {


    @GET("settings/users")
    Observable<ArrayList<UserRole>> getUsersAndRole(@Query("tok") String token);

    /**
     * The token travels in the query string, while device_id, option and value go in the form
     * body.
     */
    @FormUrlEncoded
    @POST("user/options")
    Observable<GenericObjectDeserializer> saveOption(@Query("tok") String token, @Field("device_id") String deviceId, @Field("option") String option, @Field("value") String value);


}
