/*
 * Maps the reply to a single media library upload onto the fragment's successSubmit or
 * errorSubmit, calling one of them per response or network failure. Success needs a 2xx status and
 * a JSON body whose "ok" object has a "data" entry; every other outcome is an error. All fragment
 * calls go through the private runOnUiThread helper, which posts them to the fragment's activity.
 */
package com.fentalor.iconosquare.library.callbacks;

import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.library.utils.Str;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryUploadCallback implements Callback {

    private MediaLibraryFragment mFragment;

    public MediaLibraryUploadCallback(MediaLibraryFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        runOnUiThread(new Runnable() {
            public void run() {
                mFragment.errorSubmit();
            }
        });
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (!response.isSuccessful()) {
            final String r = response.body().string().trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + r);
            JSONObject jsonR = null;
            try {
                jsonR = new JSONObject(r);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An error body returns early after closing the response itself. A non-2xx reply
            // without an "error" object falls through to the final close and errorSubmit.
            if (jsonR != null && jsonR.has("error")) {
                String sError = "";
                response.close();
                try {
                    sError = jsonR.getJSONObject("error").getString("code");
                } catch (JSONException e) {
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        mFragment.errorSubmit();
                    }
                });
                return;
            }
        } else {
            final String r = response.body().string().trim();
            Str.Log("Icono Requester - Successful");
            Str.Log("Icono Requester - API respond : " + r);
            JSONObject jsonR = null;
            try {
                jsonR = new JSONObject(r);
            } catch (JSONException e) {
            }
            if (jsonR != null && jsonR.has("ok")) {
                String sJsonOk = null;
                try {
                    sJsonOk = jsonR.getJSONObject("ok").getString("data");
                } catch (JSONException e) {
                }
                if (sJsonOk != null) {
                    // Closed here because the return below skips the shared close at the end.
                    response.close();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mFragment.successSubmit();
                        }
                    });
                    return;
                }
            }
        }
        // Reached for a 2xx body without "ok"."data", an unparseable 2xx body, or a non-2xx body
        // with no "error" object.
        response.close();
        runOnUiThread(new Runnable() {
            public void run() {
                mFragment.errorSubmit();
            }
        });
    }

    /**
     * Skipped once the fragment has left its activity (the user left the screen during the
     * upload), as there is nothing left to show the result on.
     */
    private void runOnUiThread(Runnable runnable) {
        // The activity is read when each result arrives, not at construction, so detaching between
        // the request and its reply is caught.
        Activity activity = mFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
