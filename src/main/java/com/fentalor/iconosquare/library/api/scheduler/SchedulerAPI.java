/*
 * Declares the scheduler endpoints: fetching posts for an account and a date, setting a post's
 * validation state, checking whether autopost is on, and listing the posts awaiting validation.
 * Each response type is decoded by the Gson given to Retrofit, so a matching deserializer must be
 * registered there.
 */
package com.fentalor.iconosquare.library.api.scheduler;

import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.SchedulerPostAPI;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SchedulerAPI {
    /**
     * The values sent as the state field of validatePost.
     */
    int STATE_VALIDATION = 1;
    int STATE_INVALIDATION = 0;

    @GET("scheduler?strict=1")
    Observable<ArrayList<SchedulerPostAPI>> getPosts(@Query("tok") String token, @Query("acc") long idCompte, @Query("date") String date);

    /**
     * The token travels twice, as the tok query parameter and as the tok form field, and the two
     * come from separate arguments.
     */
    @FormUrlEncoded
    @POST("scheduler/validate")
    Observable<GenericObjectDeserializer> validatePost(@Query("tok") String userToken, @Field("tok") String token, @Field("acc") long idCompte, @Field("post_id") String postId, @Field("state") int state);

    @GET("scheduler/autopost")
    Observable<GenericObjectDeserializer> autopostActivated(@Query("tok") String token, @Query("acc") long idCompte);

    @GET("scheduler/to_validate")
    Observable<ArrayList<HashMap<String, String>>> validateList(@Query("tok") String token, @Query("acc") long idCompte);
}
