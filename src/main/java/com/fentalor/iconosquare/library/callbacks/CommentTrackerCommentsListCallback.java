package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a comment list into mDataset and records the next-page token and unread count. It then
 * signals mCallback on the main thread with an empty Message, so callers read the public fields.
 */
public class CommentTrackerCommentsListCallback implements Callback {

    public Handler.Callback mCallback;

    private long compteId;
    private Context mContext;
    private IconosquareApplication app;

    public ArrayList<HashMap<String, String>> mDataset;

    /**
     * Set through setType before the request runs.
     */
    private int mType = 1;// 1: comments under data.comments; otherwise data is the array

    public String tokenNext;
    public long nbUnread;

    public CommentTrackerCommentsListCallback(Context c) {
        this.mContext = c;

        app = IconosquareApplication.from(mContext);
        // A current account must exist when this is built.
        compteId = app.getCompte().getId();
    }

    public void setCallback(Handler.Callback cb) {
        this.mCallback = cb;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        // On network failure no field changes and mCallback is never called.
        Str.Log("Icono Requester - Failure");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        JSONObject responseRoot;
        JSONArray tempArr;
        // Reset on every reply, so a failed or empty reply leaves an empty list rather than the
        // previous page.
        mDataset = new ArrayList<HashMap<String, String>>();

        if (!response.isSuccessful()) {

            String responseStr = String.valueOf(response.body().string()).trim();
            Str.Log("Icono Requester - Not successful");
            Str.Log("Icono Requester - API respond : " + responseStr);

            try {
                responseRoot = new JSONObject(responseStr);
            } catch (JSONException e) {
                // Throwing here skips response.close() and mCallback below.
                throw new IOException("Unexpected code " + response);
            }

            if(responseRoot.has("error")){
                try {
                    JSONObject errorObj = responseRoot.getJSONObject("error");
                    // An "error" object ends the method with this IOException, since only
                    // JSONException is caught. An "error" that is not an object falls through, and
                    // the callback gets an empty list.
                    throw new IOException("Unexpected error " + errorObj.toString());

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
                throw new IOException("Unexpected code " + response);
            }

            if(responseRoot.has("ok")){

                // GET NextToken
                tokenNext = "";
                try {
                    // Stays "" when "next" is missing, which callers can take as the last page.
                    tokenNext = responseRoot.getJSONObject("ok").getJSONObject("data").getString("next");
                } catch (JSONException e) {

                }

                // GET NbUnRead
                nbUnread = 0;
                try {
                    // Stays 0 when "count" is missing.
                    nbUnread = responseRoot.getJSONObject("ok").getJSONObject("data").getLong("count");
                } catch (JSONException e) {

                }

                tempArr = null;
                try {

                    // Type 1 reads ok.data.comments. Any other value treats ok.data itself as the
                    // array, and then next and count keep "" and 0.
                    if(mType == 1){
                        tempArr = responseRoot.getJSONObject("ok").getJSONObject("data").getJSONArray("comments");
                    }else{
                        tempArr = responseRoot.getJSONObject("ok").getJSONArray("data");
                    }

                } catch (JSONException e) {

                }

                if(tempArr != null && tempArr.length() > 0){

                    for (int i = 0; i < tempArr.length(); i++) {

                        // A comment lacking its id, author (data_comment.a.u) or text
                        // (data_comment.t) is dropped. Media id and image default to "", and the
                        // date may be null.
                        String tempToken = null;
                        try {
                            tempToken = tempArr.getJSONObject(i).getString("id_comment");
                        } catch (JSONException e) {

                        }

                        String tempMedId = "";
                        try {
                            tempMedId = tempArr.getJSONObject(i).getString("id_media");
                        } catch (JSONException e) {

                        }

                        String tempMedImg = "";
                        try {
                            tempMedImg = tempArr.getJSONObject(i).getString("img_media");
                        } catch (JSONException e) {

                        }

                        String tempDate = null;
                        try {
                            tempDate = tempArr.getJSONObject(i).getString("date_comment");
                        } catch (JSONException e) {

                        }

                        String tempAttr = null;
                        try {
                            tempAttr = tempArr.getJSONObject(i).getJSONObject("data_comment").getJSONObject("a").getString("u");
                        } catch (JSONException e) {

                        }

                        String tempText = null;
                        try {
                            tempText = tempArr.getJSONObject(i).getJSONObject("data_comment").getString("t");
                        } catch (JSONException e) {

                        }

                        if( tempToken != null && tempAttr != null && tempText != null){

                            HashMap<String, String> tempHash = new HashMap<String, String>();

                            // Consumers look up these fixed keys. "tr" is always "0" here.
                            tempHash.put("id", tempToken);
                            tempHash.put("usrn", tempAttr);
                            tempHash.put("ctime", tempDate);
                            tempHash.put("comm", tempText);
                            tempHash.put("medImg", tempMedImg);
                            tempHash.put("medId", tempMedId);
                            tempHash.put("tr", "0");

                            mDataset.add(tempHash);
                        }

                    }

                }
            }
        }

        // The body was already read by string(), so closing first loses nothing.
        response.close();

        if(mCallback != null){
            // Posting through the main looper runs mCallback on the UI thread.
            Handler responseHandler = new Handler(Looper.getMainLooper(), mCallback);
            Message msg = new Message();
            responseHandler.sendMessage(msg);
        }

    }

    public void setType(int type) {
        this.mType = type;
    }
}
