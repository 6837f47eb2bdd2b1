/*
 * Reports the result of one upload in a batch to MediaLibraryFragment, using that upload's own
 * progress bar and percentage label. Each instance is bound at construction to one upload id and
 * its two views. Success needs a 2xx status and an "ok" object with a "data" entry; the loader is
 * then hidden, checkAllUploadFinished gets the id and the label reads "100%". Every other outcome
 * calls errorSubmit. UI work is skipped when the fragment is null or has no activity.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.view.View;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryMultipleUploadCallback implements Callback {

    private MediaLibraryFragment mFragment;
    private String mUploadID;
    private ProgressBar mLoader;
    private TextViewCustom mProgressText;

    /**
     * uploadID is the value later handed to checkAllUploadFinished; loader and progressText are
     * touched only on success.
     */
    public MediaLibraryMultipleUploadCallback(final MediaLibraryFragment fragment, final String uploadID, final ProgressBar loader, final TextViewCustom progressText) {
        mFragment = fragment;
        mUploadID = uploadID;
        mLoader = loader;
        mProgressText = progressText;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Str.Log("Icono Requester - Failure");
        if (mFragment != null && mFragment.getActivity() != null) {
            mFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mFragment.errorSubmit();
                }
            });
        }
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
            // An error body returns early after its own errorSubmit. A non-2xx reply without an
            // "error" object falls through to the errorSubmit at the end, so each response reports
            // one outcome.
            if (jsonR != null && jsonR.has("error")) {
                String sError = "";
                // Closed here because the early return skips the shared close at the end; the same
                // holds for the success path below.
                response.close();
                try {
                    sError = jsonR.getJSONObject("error").getString("code");
                } catch (JSONException e) {
                }
                if (mFragment != null && mFragment.getActivity() != null) {
                    mFragment.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mFragment.errorSubmit();
                        }
                    });
                }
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
                    response.close();
                    if (mFragment != null && mFragment.getActivity() != null) {
                        mFragment.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Views may only be changed on the UI thread, so hiding the loader
                                // and setting the label run inside the posted Runnable, around the
                                // checkAllUploadFinished call.
                                mLoader.setVisibility(View.INVISIBLE);
                                mFragment.checkAllUploadFinished(mUploadID);
                                mProgressText.setText("100%");
                            }
                        });
                    }
                    return;
                }
            }
        }
        // Reached only when no early return fired: a non-2xx body without an "error" object, or a
        // 2xx body that lacks "ok"."data" or fails to parse.
        response.close();
        if (mFragment != null && mFragment.getActivity() != null) {
            mFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mFragment.errorSubmit();
                }
            });
        }
    }
}
