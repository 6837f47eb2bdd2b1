/*
 * Turns a profile lookup reply from an OkHttp call into display values for ProfileActivity. The
 * constructor seeds every field with an empty string, zero or false. onResponse then overwrites
 * fields from the JSON body and, for successful and unsuccessful HTTP replies alike, posts them
 * all to refreshViewContent on the UI thread. onFailure only logs, so a connection failure leaves
 * the screen untouched.
 */
package com.fentalor.iconosquare.library.callbacks;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.profile.ProfileActivity;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.URL;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCallback implements Callback {

	/* Object */
	private IconosquareApplication app;
	private ProfileActivity activity;
	
	/* Attributes */
	private long compteId;
	
	private String image;
	private String uid;
	private String username;
	private String caption;
	
	private long media;
	private long fr;
	private long fg;
	
	private boolean unknown;
	
	public ProfileCallback(ProfileActivity activity) {
		super();
		this.activity = activity; 
		this.app = IconosquareApplication.from(this.activity);
		// Read once from the application's current account; getCompte() must return an account
		// here or the constructor throws.
		this.compteId = app.getCompte().getId();
		
		this.image = "";
		this.uid = "";
		this.username = "";
		this.caption = "";
		
		this.media = 0;
		this.fr = 0;
		this.fg = 0;
		
		this.unknown = false;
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
			//response fail - catch error
			String res = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Not successful");
			Str.Log("Icono Requester - API respond : "+res);
			
			JSONObject json = null;
			try {
				json = new JSONObject(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Error bodies are expected as {"error":{"message":...}}, and the profile fields keep
			// their defaults whatever this finds.
			if (json != null && json.has("error")) {
				try {
					JSONObject error = json.getJSONObject("error");
					error(error.getString("message"));
				} catch (JSONException e) {
					//do nothing
				}
			}
		} else {
			//response success
			String res = String.valueOf(response.body().string()).trim();
			Str.Log("Icono Requester - Successful");
			Str.Log("Icono Requester - API respond : "+res);
			
			JSONObject json = null;
			try {
				json = new JSONObject(res);
			} catch (JSONException e) {
				//do nothing
			}
			
			// Success bodies are expected as {"ok":{"data":{...}}}; if either level is missing,
			// data stays null and every field keeps its default.
			if (json != null && json.has("ok")) {
				JSONObject data = null;
				try {
					JSONObject ok = json.getJSONObject("ok");
					data = ok.getJSONObject("data");
				} catch (JSONException e) {
					//do nothing
				}
				
				// Each key has its own try, so a missing key resets only its own field: data with
				// id and u but no nm gives a uid and username with media 0.
				if (data != null) {
					try {
						this.uid = data.getString("id");
					} catch (JSONException e) {
						this.uid = "";
					}
					
					try {
						this.image = URL.getFinalURL(data.getString("a"));
					} catch (JSONException e) {
						this.image = "";
					}
					
					try {
						this.username = data.getString("u");
					} catch (JSONException e) {
						this.username = "";
					}
					
					try {
						this.caption = data.getString("b");
					} catch (JSONException e) {
						this.caption = "";
					}
					
					try {
						this.media = data.getLong("nm");
					} catch (JSONException e) {
						this.media = 0;
					}
					
					try {
						this.fr = data.getLong("nfr");
					} catch (JSONException e) {
						this.fr = 0;
					}
					
					try {
						this.fg = data.getLong("nfg");
					} catch (JSONException e) {
						this.fg = 0;
					}
				}
			}
		}
		
		// An empty uid covers a missing id, a missing ok or data block and any unsuccessful reply,
		// and all of them mark the profile unknown; only the constructor ever sets this flag to
		// false.
		if (this.uid.equals("")) {
			this.unknown = true;
		} 
		
		response.close();
		
		// onResponse runs off the main thread, so the view update is posted; the Runnable reads
		// the fields when it runs, not when it is posted.
		activity.runOnUiThread(new Runnable() {
		      public void run() {
		    	  activity.refreshViewContent(uid, image, username, caption, media, fr, fg, unknown);
		      }
		});
		response.close();
	}
	
	private void error(String string) {}

}
