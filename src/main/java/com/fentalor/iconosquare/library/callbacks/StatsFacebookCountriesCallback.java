/*
 * Reads fan country statistics from an OkHttp response into a list of maps and passes it to
 * whichever target the constructor stored: a WidgetFanCountries with an entry limit, or a
 * LocationRecyclerActivity with no limit. Each entry of ok.data.countries_fans becomes a map
 * holding name from key c, iso from key id and perc from key n. The list is delivered only for
 * successful HTTP replies. The target is called directly on the thread running onResponse.
 */
package com.fentalor.iconosquare.library.callbacks;

import com.fentalor.iconosquare.app.statistics.facebook.LocationRecyclerActivity;
import com.fentalor.iconosquare.library.stats.widget.facebook.WidgetFanCountries;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsFacebookCountriesCallback implements Callback {

	/* Object */
	private int mLimit;
	/**
	 * Exactly one of these two is set per instance, depending on which constructor ran; the other
	 * stays null and is skipped at delivery.
	 */
	private WidgetFanCountries mWidgetFanCountries;
	private LocationRecyclerActivity mLocationRecyclerActivity;
	
	public StatsFacebookCountriesCallback(int limit, WidgetFanCountries widget) {
		super();
		mLimit = limit;
		mWidgetFanCountries = widget;
	}
	
	public StatsFacebookCountriesCallback(LocationRecyclerActivity activity) {
		super();
		mLocationRecyclerActivity = activity;
		// A limit of 0 disables the cap in the loop below, so the activity receives every usable
		// entry.
		mLimit = 0;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		//Failed to connect ...
		Str.Log("Icono Requester - Failure");
		error("An unknown error occured ... please try again later.");
		e.printStackTrace();
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		//Successfully connect
		if (!response.isSuccessful()) {
			// An unsuccessful reply is only logged; neither target receives any data.
			String res = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Not successful");
			Str.Log("Icono Requester - API respond : "+res);
			
			JSONObject json = null;
			try {
				json = new JSONObject(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (json != null && json.has("error")) {
				try {
					JSONObject error = json.getJSONObject("error");
					error(error.getString("message"));
				} catch (JSONException e) {
				}
			}
		} else {
			String res = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Successful");
			Str.Log("Icono Requester - API respond : "+res);
			
			ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
			
			// If the body is not JSON, or ok, data or countries_fans is missing, the still-empty
			// list is delivered below.
			JSONObject json = null;
			try {
				json = new JSONObject(res);
			} catch (JSONException e) {
				e.printStackTrace();
				error("An unknown error occured ... Please try again later ...");
			}
			
			if (json != null && json.has("ok")) {
				JSONObject ok = null;
				try {
					ok = json.getJSONObject("ok");
				} catch (JSONException e) {
				}
				
				if (ok != null) {
					JSONObject stats = null;
					try {
						stats = ok.getJSONObject("data");
					} catch (JSONException e) {
					}
					
					if (stats != null) {
						JSONArray countries = null;
						try {
							countries = stats.getJSONArray("countries_fans");
						} catch (JSONException e) {
						}
						
						if (countries != null && countries.length() > 0) {
							for (int i = 0, length = countries.length(); i < length; i++) {
								JSONObject info = null;
								try {
									info = countries.getJSONObject(i);
								} catch (JSONException e) {
								}
								
								// An entry needs all three of c, id and n. An entry holding c and
								// n but no id is dropped whole rather than delivered without an
								// iso code.
								if (info != null) {
									boolean skip = false;
									Map<String, String> item = new HashMap<String, String>();
									
									try {
										item.put("name", info.getString("c"));
									} catch (JSONException e) {
										skip = true;
									}
									try {
										item.put("iso", info.getString("id"));
									} catch (JSONException e) {
										skip = true;
									}
									try {
										item.put("perc", info.getString("n"));
									} catch (JSONException e) {
										skip = true;
									}
									
									if (!skip) {
										data.add(item);
									}
								}
								
								// The limit counts array positions, not kept entries: with limit 3
								// and the second entry missing id, positions 0 and 2 are kept and
								// the loop stops after position 2, delivering two items.
								if (mLimit > 0 && i+1 >= mLimit) {
									break;
								}
							}
						}
					}
				}
			}

			response.close();
			
			if (mWidgetFanCountries != null) {
				mWidgetFanCountries.fillView(data);
			}
			
			if (mLocationRecyclerActivity != null) {
				mLocationRecyclerActivity.displayData(data);
			}
		}
	}
	
	private void error(String string) {}

}
