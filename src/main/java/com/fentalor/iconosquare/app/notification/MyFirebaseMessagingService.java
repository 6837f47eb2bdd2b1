/*
 * Stores each refreshed push token in the static IconosquareApplication.DEVICE_TOKEN and in the
 * local app-params table under the name "device_token". When a user is loaded, it then re-sends an
 * "authentication" request with that user's email. onNewToken always calls
 * sendRegistrationToServer with logged=false; other callers can pass true to store the token
 * without the request.
 */
package com.fentalor.iconosquare.app.notification;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.DefaultCallback;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.utils.Str;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
        Str.Log(TAG, "Refreshed token: " + token);
        IconosquareApplication.DEVICE_TOKEN = token;

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(token, this,false);
    }

    public static void sendRegistrationToServer(String token,Context context,boolean logged) {
        String method;
        // A stored row with a non-empty value is updated in place; a missing row, a null value or
        // an empty value leads to add instead. For example, a stored value of "" gives "create".
        AppParams appParams = IconosquareApplication.from(context).getDatabase().getAppParamsDAO().getById("device_token");
        if (appParams != null && appParams.getValue() != null && !appParams.getValue().equals(""))
        {
            method = "update";
        }
        else
        {
            method = "create";
        }

        appParams.setName("device_token");
        appParams.setValue(token);

        if (method.equals("update"))
        {
            IconosquareApplication.from(context).getDatabase().getAppParamsDAO().update(appParams);
        }
        else
        {
            IconosquareApplication.from(context).getDatabase().getAppParamsDAO().add(appParams);
        }

        // The request runs only when logged is false and a user object exists, so a login flow can
        // pass true and avoid a second authentication call.
        if (!logged && IconosquareApplication.from(context).getUser_2() != null)
        {
            Map<String, String> params = new HashMap<>();
            params.put("l", IconosquareApplication.from(context).getUser_2().getEmail());
            params.put("p", "no");

            Requester req = new Requester(new DefaultCallback(), context);

            // Any failure of the request is swallowed, and the token stays saved locally either
            // way.
            try {
                req.run("authentication",params);
            } catch (Exception ignored) {
            }
        }

    }

}
