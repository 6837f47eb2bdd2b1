/*
 * Turns an HTTP error from the login call into a localized message for display. The constructor
 * reads the error body once, and getMessage picks the message lazily and caches it in
 * errorMessage, so later calls return the same string.
 */
package com.fentalor.iconosquare.library.api.authentication;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.exception.AuthenticationException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class AuthenticationErrorHandler {
    String exceptionBody;
    String errorMessage;
    Context mContext;


    public AuthenticationErrorHandler(Context context, HttpException e) {
        mContext = context;
        try {
            // Any failure while reading the body leaves an empty string. This covers a missing
            // response, a missing error body and an IO error. The empty string then fails JSON
            // parsing in getMessage and yields the unknown-error message.
            exceptionBody = e.response().errorBody().string().trim();
        } catch (Exception ignored) {
            exceptionBody = "";
        }
    }

    public String getMessage() {
        if (errorMessage == null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(exceptionBody);
            } catch (JSONException ignored) { }

            // Only the presence of an error key matters. Its value is never shown, so every error
            // the server reports maps to the same generic string.
            if (jsonObject != null && jsonObject.has("error")) {
                errorMessage = mContext.getString(R.string.authentication_error_generic);
            } else {
                Crashlytics.log(exceptionBody);
            }
        }

        // Reached when the body cannot be parsed or is JSON without an error key. The body is
        // logged to Crashlytics before the fallback message is returned.
        if (errorMessage == null) {
            errorMessage = mContext.getString(R.string.authentication_error_unknown);
            Crashlytics.log("Exception launched on JSON decode, jsonBody : " + exceptionBody);
            Crashlytics.logException(new AuthenticationException("Can't determine error, see log for more detail"));
        }

        return errorMessage;
    }
}
