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

public class CommentTrackerMediaListCallback implements Callback {
	private Context mContext;
	private IconosquareApplication app;
	private long compteId;
	public ArrayList<HashMap<String,String>> mDataset;
	public Handler.Callback mCallback;

	public CommentTrackerMediaListCallback(Context context) {
		mContext = context;
		app = IconosquareApplication.from(context);
		compteId = app.getCompte().getId();
	}

	public void setCallback(Handler.Callback mCallback) {
		this.mCallback = mCallback;
	}

	@Override public void onFailure(Call call, IOException e) {
		Str.Log("Icono Requester - Failure");
	}

	@Override public void onResponse(Call call, Response response) throws IOException {
		mDataset = new ArrayList<>();
		if (!response.isSuccessful()) {
			String responseData = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Not successful");
			Str.Log("Icono Requester - API respond : "+responseData);
			JSONObject json = null;
			try {
				json = new JSONObject(responseData);
			} catch (JSONException e) {
				throw new IOException("Unexpected code " + response);
			}
			if (json.has("error")){
				try {
					JSONObject jsonError = json.getJSONObject("error");
					throw new IOException("Unexpected error " + jsonError.toString());
				} catch (JSONException ignored) {}
			}
		} else {
			String responseData = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Successful");
			Str.Log("Icono Requester - API respond : "+responseData);
			JSONObject json = null;
			try {
				json = new JSONObject(responseData);
			} catch (JSONException e) {
				throw new IOException("Unexpected code " + response);
			}
			if (json.has("ok")){
				JSONArray jsonData = null;
				try {
					jsonData = json.getJSONObject("ok").getJSONArray("data");
				} catch (JSONException ignored) {}
				if (jsonData != null && jsonData.length() > 0) {
					for (int j = 0; j < jsonData.length(); j++) {
						String id = null;
						try {
							id = jsonData.getJSONObject(j).getString("id");
						} catch (JSONException ignored) {}
						String url = null;
						try {
							url = jsonData.getJSONObject(j).getString("url");
						} catch (JSONException ignored) {}
						String ctime = null;
						try {
							ctime = jsonData.getJSONObject(j).getString("created_time");
						} catch (JSONException ignored) {}
						String comms = null;
						try {
							comms = jsonData.getJSONObject(j).getString("nbUnread");
						} catch (JSONException ignored) {}
						if (id != null && url != null && ctime != null && comms != null){
							HashMap<String,String> data = new HashMap<>();
							data.put("id", id);
							data.put("img", url);
							data.put("ctime", ctime);
							data.put("comms", comms);

							mDataset.add(data);
						}
					}
				}
			}
		}
		response.close();

		if (mCallback != null){//Notify the end of the fetch on the main thread
			Handler handler = new Handler(Looper.getMainLooper(), mCallback);
			Message message = new Message();
			handler.sendMessage(message);
		}
	}
}
