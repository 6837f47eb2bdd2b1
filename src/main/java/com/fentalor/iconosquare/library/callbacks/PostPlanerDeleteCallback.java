/*
 * Handles the response to deleting a scheduled post on SchedulerPostDetailActivity. On success,
 * ok() shows the deleted message, hides the progress view and, after 2 seconds, routes to
 * MainActivity's post_planer fragment with forceRefresh and the post's time. On failure, error()
 * shows the unknown-error text and hides the action layout after 3 seconds. Both update the views
 * through runOnUiThread.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.os.Handler;
import android.view.View;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.main.DownloadActivity;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.schedule.SchedulerPostDetailActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPlanerDeleteCallback implements Callback {
    private SchedulerPostDetailActivity activity;
    /**
     * Sent back as "backTime" when returning to the planner after a deletion.
     */
    private String postTime;

    public PostPlanerDeleteCallback(DownloadActivity activity, String postTime) {
        // The cast makes construction throw ClassCastException for any DownloadActivity that is
        // not a SchedulerPostDetailActivity.
        this.activity = (SchedulerPostDetailActivity) activity;
        this.postTime = postTime;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error();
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
            // Only a parseable body reaches this check. The error() at the end of the method runs
            // for every non-2xx response anyway.
            if (respond != null) {
                if (respond.has("error")) {
                    try {
                        JSONObject err = respond.getJSONObject("error");
                        error();
                    } catch (JSONException e) {

                    }
                }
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
            // Success requires ok.data to be present and readable as a string.
            if (respond != null && respond.has("ok")) {

                String data = null;
                try {
                    data = respond.getJSONObject("ok").getString("data");
                } catch (JSONException e) {

                }

                if (data != null) {
                    // ok() is posted before the close. Only the UI work is queued, so the order of
                    // these two calls does not matter for the body.
                    ok();

                    response.close();
                    return;
                }
            }
        }
        response.close();
        error();
    }

    private void error() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextViewCustom) activity.findViewById(R.id.text_action)).setText(activity.getString(R.string.unknown_error));
                // The Handler is created inside the main-thread Runnable, so the delayed hide also
                // runs on the main thread, 3000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(R.id.layout_action).setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
    }

    private void ok() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextViewCustom) activity.findViewById(R.id.text_action)).setText(activity.getString(R.string.post_deleted));
                // Only success hides the progress view; error() leaves it as it is.
                activity.findViewById(R.id.progess_action).setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // These extras tell MainActivity to open the post_planer fragment, refresh
                        // it and return to the deleted post's time.
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("fragment", "post_planer");
                        hashMap.put("forceRefresh", "1");
                        hashMap.put("backTime", postTime);
                        new Router(activity).changeActivity(MainActivity.class, true, false, hashMap);
                    }
                }, 2000);
            }
        });
    }
}
