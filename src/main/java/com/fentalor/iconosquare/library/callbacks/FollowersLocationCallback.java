/*
 * Parses a follower-location reply into a list of maps and delivers it either to a
 * WidgetFollowerLocation or to FollowersLocationActivity, whichever constructor was used. Each
 * usable entry of ok.data becomes a map with the keys id, cou and perc. The list is sorted by perc
 * from largest to smallest and, when setTop(true) was called, cut to the first maxInTop entries. A
 * non-empty result is passed to setDataset and then parseResult on the UI thread. An empty result,
 * a failure or a non-2xx reply calls error(), which also prefers the widget over the activity.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.app.Activity;
import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.statistics.instagram.FollowersLocationActivity;
import com.fentalor.iconosquare.library.stats.widget.instagram.WidgetFollowerLocation;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersLocationCallback implements Callback {
	private FollowersLocationActivity mActivity;
	private WidgetFollowerLocation widgetFrLoc;
	private Context mContext;
	private IconosquareApplication app;
	/**
	 * setTop and setMaxInTop take effect only if called before the reply arrives, because
	 * onResponse reads these fields at that point.
	 */
	private boolean isTop = false;
	private int maxInTop = 5;

	public FollowersLocationCallback(FollowersLocationActivity context) {
		mActivity = context;
		mContext = context;
		app = IconosquareApplication.from(mContext);
	}

	/**
	 * contextApp must be an Activity, because the widget path casts it to one to reach the UI
	 * thread.
	 */
	public FollowersLocationCallback(WidgetFollowerLocation context, Context contextApp) {
		widgetFrLoc = context;
		mContext = contextApp;
		app = IconosquareApplication.from(mContext);
	}

	public void setTop(boolean top) {
		isTop = top;
	}

	public void setMaxInTop(int maxInTop) {
		this.maxInTop = maxInTop;
	}

	@Override public void onFailure(Call call, IOException e) {
		Str.Log("Icono Requester - Failure");
		error();
		e.printStackTrace();
	}

	@Override public void onResponse(Call call, Response response) throws IOException {
		// Stays empty on every path except a 2xx reply with usable entries, which is what sends
		// all other paths to error() at the end.
		List<Map<String,String>> dataset = new ArrayList<>();
		if (!response.isSuccessful()) {
			String responseData = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Not successful");
			Str.Log("Icono Requester - API respond : "+responseData);

			JSONObject json = null;
			try {
				json = new JSONObject(responseData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json != null){
				if (json.has("error")){
					JSONObject jsonError = null;
					try {
						jsonError = json.getJSONObject("error");
					} catch (JSONException ignored) {}
					if (jsonError != null){
						error();
					}
				}
			}
		} else {
			String responseData = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Successful");
			Str.Log("Icono Requester - API respond : "+responseData);

			JSONObject json = null;
			try {
				json = new JSONObject(responseData);
			} catch (JSONException ignored) {}
			if (json != null){
				if (json.has("ok")){
					JSONArray jsonArray = null;
					try {
						jsonArray = json.getJSONObject("ok").getJSONArray("data");
					} catch (JSONException ignored) {}
					if (jsonArray != null && jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonElement = null;
							try {
								jsonElement = jsonArray.getJSONObject(i);
							} catch (JSONException ignored) {}
							if (jsonElement != null){
								String c = null;
								try {
									c = jsonElement.getString("c");
								} catch (JSONException ignored) {}
								String id = null;
								try {
									id = jsonElement.getString("id");
								} catch (JSONException ignored) {}
								float n = 0;
								try {
									n = (float)jsonElement.getDouble("n");
								} catch (JSONException ignored) {}
								// An entry counts only with both strings and a positive n; a
								// missing n defaults to 0 and is therefore dropped.
								if (c != null && id != null && n > 0){
									HashMap<String,String> mapData = new HashMap<>();
									mapData.put("id", id);
									mapData.put("cou", c);
									// perc keeps n as text, so the sort below has to parse it back
									// to a float.
									mapData.put("perc", String.valueOf(n));

									dataset.add(mapData);
								}
							}
						}

						if (dataset.size() > 0){
							Collections.sort(dataset, new Comparator<Map<String, String>>() {//Sort desc
								@Override
								public int compare(Map<String, String> lhs, Map<String, String> rhs) {
									float lv = Float.parseFloat(lhs.get("perc"));
									float rv = Float.parseFloat(rhs.get("perc"));
									// Larger perc sorts first: for 12.5, 40.0 and 3.2 the order
									// becomes 40.0, 12.5, 3.2.
									return lv == rv ? 0 : lv < rv ? 1 : -1;
								}
							});

							if (isTop){//Top
								List<Map<String,String>> datasetTmp = new ArrayList<>();
								// Copies up to maxInTop entries; when the list is shorter, the
								// caught IndexOutOfBoundsException ends the loop early, so 3
								// entries with maxInTop 5 yield all 3.
								for (int i = 0; i < maxInTop; i++) {
									try {
										if (dataset.get(i) == null) break;
									} catch (IndexOutOfBoundsException e) {
										break;
									}
									datasetTmp.add(dataset.get(i));
								}
								// A maxInTop of 0 or less leaves this list empty, which leads to
								// error() below.
								dataset = datasetTmp;
							}
						}
					}
				}
			}
		}
		response.close();

		if (dataset.size() > 0){
			if (widgetFrLoc != null) {
				final List<Map<String, String>> finalCountries = dataset;
				((Activity) mContext).runOnUiThread(new Runnable(){
					@Override public void run() {
						widgetFrLoc.setDataset(finalCountries);
						widgetFrLoc.parseResult();
					}
				});
			}else if (mActivity != null){
				final List<Map<String, String>> finalCountries = dataset;
				mActivity.runOnUiThread(new Runnable() {
					@Override public void run() {
						mActivity.setDataset(finalCountries);
						mActivity.parseResult();
					}
				});
			}
		} else {
			error();
		}
	}

	private void error() {
		if (widgetFrLoc != null) {
			widgetFrLoc.showError();
		}else if (mActivity != null){
			mActivity.showError();
		}
	}
}
