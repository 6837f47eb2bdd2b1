/*
 * Handles the response to submitting a post from SchedulerPostEditActivity. Each outcome is
 * delivered through runOnUiThread, so the activity methods run on the main thread. The error code
 * PostsScheduledLimitExceeded in a non-2xx body gives errorTooManyPost. An ok.data object gives
 * successSubmit with the post id and autopost fields, and everything else gives errorSubmit.
 */
package com.fentalor.iconosquare.library.callbacks;

import com.fentalor.iconosquare.app.schedule.SchedulerPostEditActivity;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMediaCallback implements Callback {
    /**
     * Compared with error.code in a non-2xx body to choose errorTooManyPost instead of
     * errorSubmit.
     */
    private static final String ERROR_TOO_MANY_POSTS = "PostsScheduledLimitExceeded";

    private SchedulerPostEditActivity mActivity;

    public PostMediaCallback(SchedulerPostEditActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");

        // runOnUiThread posts the call to the main thread, or runs it at once if already there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.errorSubmit();
            }
        });

        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            String r = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + r);

            JSONObject respond = null;
            try {
                respond = new JSONObject(r);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a non-2xx body with an "error" key is routed by code. A missing code or any
            // other value gives errorSubmit, and a non-JSON body falls through to the generic
            // error at the end.
            if (respond != null && respond.has("error")) {

                response.close();
                String code = null;
                try {
                    code = respond.getJSONObject("error").getString("code");
                } catch (JSONException ignored) {
                }

                if (code != null && code.equals(ERROR_TOO_MANY_POSTS)) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.errorTooManyPost();
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.errorSubmit();
                        }
                    });
                }

                return;
            }
        } else {
            String r = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + r);

            JSONObject respond = null;
            try {
                respond = new JSONObject(r);
            } catch (JSONException ignored) {

            }
            // A successful status still needs an ok.data object. Unlike the feed callbacks, an
            // empty data object is accepted.
            if (respond != null && respond.has("ok")) {

                JSONObject data = null;
                try {
                    data = respond.getJSONObject("ok").getJSONObject("data");
                } catch (JSONException ignored) {
                }
                if (data != null) {
                    response.close();

                    String idPost = null;
                    String autopost = null;
                    String autopostError = "";

                    try {
                        idPost = data.getString("post_id");
                    } catch (JSONException ignored) {
                    }
                    // autopost defaults to "0" and autopostError to "" when absent. post_id stays
                    // null and is passed on as-is.
                    try {
                        autopost = data.getString("autopost");
                    } catch (JSONException ignored) {
                        autopost = "0";
                    }
                    try {
                        autopostError = data.getString("autopost_error");
                    } catch (JSONException ignored) {
                    }

                    // Final copies are needed because the anonymous Runnable can only capture
                    // effectively final locals.
                    final String finalIdPost = idPost;
                    final String finalAutopost = autopost;
                    final String finalAutopostError = autopostError;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.successSubmit(finalIdPost, finalAutopost, finalAutopostError);
                        }
                    });

                    return;
                }
            }
        }
        // Reached for unparseable or unexpected bodies on either status.
        response.close();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.errorSubmit();
            }
        });
    }
}
