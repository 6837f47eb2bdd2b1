/*
 * Opens activities through the stored Context, and can also finish the current Activity, clear the
 * task stack and add string extras. Every overload funnels into the five-argument changeActivity.
 * By default it first checks that the application has a user with a non-empty email and an account
 * with a non-empty name. If the user is missing it logs out, and if only the account is missing it
 * goes to the account refresh; in both cases no activity is opened. Only the Activity constructor
 * sets mActivity, so finishing the current screen works only then.
 */
package com.fentalor.iconosquare.library.icono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Router {

	Context mContext;
	Activity mActivity;
	IconosquareApplication mApp;

	public Router(Context mContext) {
		this.mContext = mContext;
		this.mActivity = null;
	}

	public Router(Activity mContext) {
		this.mContext = mContext;
		this.mActivity = mContext;
	}

	public void changeActivity (Class activityToOpen) {
		changeActivity(activityToOpen, false, false, new HashMap<String, String>(), true);
	}

	public void changeActivity (Class activityToOpen, boolean shouldFinishCurrent, boolean shouldClearHistory) {
		changeActivity(activityToOpen, shouldFinishCurrent, shouldClearHistory, new HashMap<String, String>(), true);
	}

	public void changeActivity (Class activityToOpen, Map<String, String> extras) {
		changeActivity(activityToOpen, false, false, extras, true);
	}

	public void changeActivity (Class activityToOpen, boolean shouldFinishCurrent, boolean shouldClearHistory, Map<String, String> extras) {
		changeActivity(activityToOpen, shouldFinishCurrent, shouldClearHistory, extras, true);
	}

	public void changeActivity (Class activityToOpen, boolean shouldFinishCurrent, boolean shouldClearHistory, Map<String, String> extras, boolean shouldCheckAppVars) {

		if ( shouldCheckAppVars == false || areAppVarsValid() ) {
			Intent mIntentObj = new Intent(mContext, activityToOpen);
			if (shouldClearHistory) {
				clearAllHistoryStack(mIntentObj);
			}
			// The current activity is finished before startActivity runs; the new one is still
			// started from mContext.
			if (mActivity != null && shouldFinishCurrent == true) {
				mActivity.finish();
			}
			// Values are cast to String, so the map must hold only String keys and values.
			if (extras != null && extras.size() > 0) {
				Iterator it = extras.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					mIntentObj.putExtra((String) pair.getKey(), (String) pair.getValue());
				}
			}

			mContext.startActivity(mIntentObj);
		}
	}

	public void clearAllHistoryStack(Intent mIntentObj) {
		// setFlags replaces any existing flags; NEW_TASK together with CLEAR_TASK makes the
		// started activity the root of a fresh task with no back stack.
		mIntentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}


	private boolean areAppVarsValid() {

		// Looked up on the first check and cached for later calls.
		if (mApp == null) mApp = IconosquareApplication.from(mContext);

		// Empty strings count as missing, just like null.
		if ( mApp.getUser_2() != null && mApp.getUser_2().getEmail() != null && !mApp.getUser_2().getEmail().equals("") ) {
			if ( mApp.getCompte() != null && mApp.getCompte().getName() != null && !mApp.getCompte().getName().equals("") ) {
				return true;
			} else {
				User.gotoRefreshAccount(mActivity);
			}
		} else {
			User.logout(mActivity);
		}

		return false;

	}

}
