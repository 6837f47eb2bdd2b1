/*
 * OkHttp callback for a comment delete request that reports back to either
 * CommentTrackerMediaActivity or CommentTrackerV2Fragment through CommentTrackerInterface.
 * onResponse reads and logs the body, then calls ok() only for a successful HTTP status whose JSON
 * holds a value at ok.data. Every other outcome, including a network failure in onFailure, ends in
 * error(). Both helpers post their work with runOnUiThread because OkHttp invokes callbacks on its
 * own background thread.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.fentalor.iconosquare.R;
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

public class CommentTrackerDeleteCommentCallback implements Callback {

    private Activity mActivity;
    private CommentTrackerInterface mCommentContext;

    public CommentTrackerDeleteCommentCallback(CommentTrackerMediaActivity c) {
        this.mCommentContext = c;
        this.mActivity = c;
    }

    public CommentTrackerDeleteCommentCallback(CommentTrackerV2Fragment c) {
        this.mCommentContext = c;
        // The activity is captured at construction, so the fragment must already be attached; a
        // null activity here would make later UI updates throw.
        this.mActivity = c.getActivity();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error();
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        JSONObject responseRoot;
        if (!response.isSuccessful()) {

            // body().string() consumes the stream and can be read only once, so the text is kept
            // for both logging and parsing.
            String responseStr = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + responseStr);

            try {
                responseRoot = new JSONObject(responseStr);
            } catch (JSONException e) {
                e.printStackTrace();
                responseRoot = null;
            }

            // An error object ends the request early. Anything else, including text that is not
            // JSON, falls through to the same error() at the end.
            if(responseRoot != null && responseRoot.has("error")){
                try {
                    responseRoot.getJSONObject("error");
                    response.close();
                    error();
                    return;

                } catch (JSONException e) {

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
                    tempData = responseRoot.getJSONObject("ok").getString("data");
                } catch (JSONException e) {

                }

                // getString also converts non-string data such as true or 5 to text, so any
                // present data value counts as success.
                if(tempData != null){

                    response.close();
                    ok();
                    return;
                }

            }
        }

        // The response is closed before the UI is notified, which releases the connection.
        response.close();

        error();
    }

    private void error(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(mActivity, R.string.comment_tracker_cant_delete, Toast.LENGTH_LONG).show();

                mCommentContext.hideActionLayout();
            }
        });
    }

    private void ok(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mCommentContext.removeSelectionFromRecycler();
                mCommentContext.hideActionLayout();

                // After removal, fewer than ten remaining comments triggers getMediaComments to
                // reload the list. For example, deleting one of ten comments leaves nine, which
                // starts a refetch.
                if(mCommentContext.getDataset().size() < 10){
                    mCommentContext.getMediaComments();
                }
            }
        });
    }
}
