/*
 * Collects the online fan counts for each time slot from the server reply and hands them to a
 * WidgetFansOnline through fillView. Each key under ok.data.fansOnline is converted by
 * WidgetFansOnline.convertOriginalDateToBestTimeDate and stored with its count in mDataset.
 * onResponse ends with fillView whether or not the status was 2xx, passing whatever was collected,
 * which may be nothing.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.content.Context;

import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetFansOnline;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FansOnlineFacebookCallback implements Callback {
	private WidgetFansOnline widgetFansOnline;
	private Context mContext;
	/**
	 * Created once per callback and never cleared, so a second response through the same instance
	 * would add to the first one's entries.
	 */
	HashMap<String, Long> mDataset;

	public FansOnlineFacebookCallback(WidgetFansOnline widgetFansOnline, Context context) {
		this.widgetFansOnline = widgetFansOnline;
		mContext = context;
		mDataset = new HashMap<>();
	}

	@Override public void onFailure(Call call, IOException e) {
		showError();
	}

	@Override public void onResponse(Call call, Response response) throws IOException {
		if (!response.isSuccessful()) {
			showError();
		} else {
			String responseData = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Successful");
			Str.Log("Icono Requester - API respond : "+responseData);

			JSONObject json = null;
			try {
				json = new JSONObject(responseData);
			} catch (JSONException ignored) {}
			if (json != null && json.has("ok")) {
				JSONObject jsonFans = null;
				try {
					jsonFans = json.getJSONObject("ok").getJSONObject("data").getJSONObject("fansOnline");
				} catch (JSONException ignored) {}

				if (jsonFans != null && jsonFans.length() > 0){
					for (Iterator<String> iter = jsonFans.keys(); iter.hasNext();) {
						String key = iter.next();
						// A count that is missing or not numeric is stored as 0 instead of the key
						// being skipped.
						long value = 0;
						try {
							value = jsonFans.getLong(key);
						} catch (JSONException ignored) {}

						// Two keys that convert to the same value leave only the later count.
						mDataset.put(WidgetFansOnline.convertOriginalDateToBestTimeDate(key), value);
					}
				}

			}
		}
		response.close();

		widgetFansOnline.fillView(mDataset);
	}

	private void showError() {
	}
}
