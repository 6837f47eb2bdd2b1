/*
 * OkHttp callback for a mark-all-read request that reports to a comment tracker activity or
 * fragment through CommentTrackerInterface. successMarkAll is called only when the HTTP status is
 * successful and the JSON holds ok.data. An error body with error.code, any other response, or a
 * network failure in onFailure all lead to errorMarkAll. Every interface call is posted with
 * runOnUiThread, since OkHttp runs the callback off the UI thread.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.app.Activity;

import com.fentalor.iconosquare.app.commentTracker.CommentTrackerInterface;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerMediaActivity;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerV2Fragment;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentTrackerMarkAllReadCallback implements Callback {

    private Activity mActivity;
    private CommentTrackerInterface mCommentContext;

    public CommentTrackerMarkAllReadCallback(CommentTrackerMediaActivity c) {
        this.mCommentContext = c;
        this.mActivity = c;
    }

    public CommentTrackerMarkAllReadCallback(CommentTrackerV2Fragment c) {
        this.mCommentContext = c;
        // getActivity() is read once here, so the fragment must be attached when the callback is
        // built.
        this.mActivity = c.getActivity();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        // The UI is notified before the stack trace is printed, and the exception itself is not
        // passed to the interface.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCommentContext.errorMarkAll();
            }
        });

        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        JSONObject responseRoot;
        if (!response.isSuccessful()) {

            String responseStr = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + responseStr);

            try {
                responseRoot = new JSONObject(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
                responseRoot = null;
            }

            if(responseRoot != null && responseRoot.has("error")){

                // The body was already read into responseStr, so closing here does not affect
                // reading the error code below.
                response.close();

                String tempError = null;
                try {
                    tempError = responseRoot.getJSONObject("error").getString("code");
                } catch (JSONException e) {

                }

                // Without a value at error.code the method does not return here and continues to
                // the shared errorMarkAll at the end.
                if(tempError != null){

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mCommentContext.errorMarkAll();
                        }
                    });

                    return;
                }

            }

        } else {

            String responseStr = String.valueOf(response.body().string()).trim();

            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + responseStr);

            try {
                responseRoot = new JSONObject(responseStr);
            } catch (JSONException e) {
                responseRoot = null;
            }

            if(responseRoot != null && responseRoot.has("ok")){

                // GET Data
                String tempData = null;
                try {
                    // getString converts any data value to text, so {"ok":{"data":true}} counts as
                    // success just like a string.
                    tempData = responseRoot.getJSONObject("ok").getString("data");
                } catch (JSONException e) {

                }

                if(tempData != null){

                    response.close();

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mCommentContext.successMarkAll();
                        }
                    });

                    return;
                }

            }
        }

        // Reached for a non-2xx response without error.code, a body that is not JSON, or a 2xx
        // response without ok.data. All three are reported the same way.
        response.close();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mCommentContext.errorMarkAll();
            }
        });
    }
}
