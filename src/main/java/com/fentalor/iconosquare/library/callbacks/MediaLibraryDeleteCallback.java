/*
 * Turns the server's reply to a media library delete into one of two outcomes on
 * MediaLibraryFragment. Success needs a 2xx status and a JSON body whose "ok" object has a "data"
 * entry that getString can read. Everything else, including a network failure, shows a
 * cannot-delete toast and hides the action layout. On success the fragment either removes the
 * selected items from its list or, with nothing selected, resets its dataset and paging and
 * reloads.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryDeleteCallback implements Callback {

    private MediaLibraryFragment mFragment;

    public MediaLibraryDeleteCallback(MediaLibraryFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        error();
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        boolean success = false;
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
            // The error object is only logged; the outcome is decided by success staying false.
            if (jsonR != null && jsonR.has("error")) {
                try {
                    final JSONObject jsonError = jsonR.getJSONObject("error");
                    Str.Log("Icono Requester - API error : " + jsonError);
                } catch (JSONException e) {
                }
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
                    success = true;
                }
            }
        }
        response.close();
        // Decided after the response is closed, so both outcomes run with the body already
        // released.
        if (success) {
            ok();
        } else {
            error();
        }
    }

    /**
     * getActivity() is used without a null check, so the fragment must still be attached when a
     * failure arrives; ok() has the same precondition.
     */
    private void error() {
        final Activity activity = mFragment.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.comment_tracker_cant_delete, Toast.LENGTH_LONG).show();
                mFragment.hideActionLayout();
            }
        });
    }

    private void ok() {
        mFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With items selected, the deleted selection is removed from the recycler in
                // place. With none selected, both datasets and the page are cleared before
                // loadContent, so the list is fetched again from page zero.
                if (mFragment.getSelectedItemCount() > 0) {
                    mFragment.removeSelectionFromRecycler();
                } else {
                    mFragment.mDatasetOriginal = null;
                    mFragment.mDataset = null;
                    mFragment.mPage = 0;
                    mFragment.loadContent();
                }
            }
        });
    }
}
