/*
 * Declares the login call, a GET on authentication that sends the credentials as query parameters
 * l and p and emits the resulting User.
 */
package com.fentalor.iconosquare.library.api.authentication;

import com.fentalor.iconosquare.library.models.base.User;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AuthenticationAPI {

    @GET("authentication")
    Observable<User> authenticate(@Query("l") String login, @Query("p") String password);

}
