/*
 * Declares a form-encoded POST to notification-return that reports a notification's status for a
 * user and a device. The reply is decoded into a GenericObjectDeserializer by whatever Gson
 * converter the Retrofit instance was built with.
 */
package com.fentalor.iconosquare.library.api.notification;

import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NotificationAPI {

    @FormUrlEncoded
    @POST("notification-return")
    Observable<GenericObjectDeserializer> postStatus(@Field("id") String idNotif,
                                                     @Field("user_id") String iduser,
                                                     @Field("status") String status,
                                                     @Field("device_id") String device);
}
