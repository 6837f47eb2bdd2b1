/*
 * Turns the server reply to a mark-one-as-read request into a call on the comment tracker screen
 * that sent it. Both constructors keep that screen as the CommentTrackerInterface listener and as
 * an Activity. Every listener call is posted to that Activity's UI thread, because OkHttp delivers
 * these callbacks on a background thread. Only a 2xx reply whose JSON has a string at ok.data
 * leads to successMarkOne with the stored position. Network failure, a non-2xx status, bad JSON or
 * any missing field all end in errorMarkOne.
 */
package com.fentalor.iconosquare.library.callbacks;

import android.app.Activity;

import com.fentalor.iconosquare.app.commentTracker.CommentTrackerInterface;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerMediaActivity;
import com.fentalor.iconosquare.app.commentTracker.CommentTrackerV2Fragment;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentTrackerMarkOneAsReadCallback implements Callback {
	/**
	 * Position of the item being marked, returned untouched through successMarkOne so the caller
	 * knows which row to update.
	 */
	int mPosition;
	private Activity mActivity;
	private CommentTrackerInterface mCommentContext;

	public CommentTrackerMarkOneAsReadCallback(CommentTrackerMediaActivity context, int pos) {
		mCommentContext = context;
		mActivity = context;
		mPosition = pos;
	}

	public CommentTrackerMarkOneAsReadCallback(CommentTrackerV2Fragment context, int pos) {
		mCommentContext = context;
		// The Activity is read once, at construction; if the fragment had none then, each later
		// runOnUiThread call would hit a null mActivity.
		mActivity = context.getActivity();
		mPosition = pos;
	}

	@Override public void onFailure(Call call, final IOException e) {
		Str.Log("Icono Requester - Failure");
		mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				mCommentContext.errorMarkOne();
			}
		});
		e.printStackTrace();
	}

	@Override public void onResponse(Call call, final Response response) throws IOException {
		if (!response.isSuccessful()) {
			// The body can be read only once, so all later checks work on this parsed copy.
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
					response.close();

					String errorData = null;
					try {
						errorData = json.getJSONObject("error").getString("code");
					} catch (JSONException ignored) {}

					// Without error.code the code falls through to the shared fallback below, so
					// any non-2xx reply ends in errorMarkOne either way.
					if (errorData != null){
						mActivity.runOnUiThread(new Runnable() {
							@Override public void run() {
								mCommentContext.errorMarkOne();
							}
						});
						return;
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
					String errorData = null;
					try {
						errorData = json.getJSONObject("ok").getString("data");
					} catch (JSONException ignored) {}

					if (errorData != null){
						response.close();
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mCommentContext.successMarkOne(mPosition);
							}
						});
						return;
					}
				}
			}
		}
		// Shared fallback for every reply that did not return early above.
		response.close();
		mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				mCommentContext.errorMarkOne();
			}
		});
	}
}
