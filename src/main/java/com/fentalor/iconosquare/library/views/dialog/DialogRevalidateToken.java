/*
 * Shows a password prompt that re-checks the stored user's credentials against the authentication
 * API. The constructor only loads the button animation on a background thread; run() must be
 * called to build and show the dialog, and setDismissListener and setDescription do nothing before
 * it. Submitting hashes the typed password with SHA-1 and sends it with the stored email. On
 * success it replaces the saved user, records the login email, sets the validated flag and
 * dismisses. On failure it shows an error message and re-enables the submit button through the
 * shared switchSubmitButtonStatus toggle.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.api.authentication.AuthenticationAPI;
import com.fentalor.iconosquare.library.api.authentication.AuthenticationDeserializer;
import com.fentalor.iconosquare.library.api.authentication.AuthenticationErrorHandler;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.EditTextCustom;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class DialogRevalidateToken {

	public Context mContext;
	/**
	 * Null until run() is called; the public setters check for this before touching it.
	 */
	public Dialog mDialog;
	private EditTextCustom mPassword;
    private Button mSubmit;
    private TextViewCustom mError;
    /**
     * Loaded off the main thread by the constructor and played on each submit click.
     */
    private Animation mAnimationSubmit;
	
    // placé à 1 si le mot de passe a été vérifié et est valide
    private boolean authValidated = false;
    /**
     * Remembered by showTips so that run() can reveal the tips view when it builds the layout
     * later.
     */
    private boolean displayTips = false;

	public DialogRevalidateToken (Context context) {
		mContext = context;
        authValidated = false;
        displayTips = false;

        // The animation is loaded on a separate thread so the constructor returns without waiting
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAnimationSubmit = AnimationUtils.loadAnimation(mContext, R.anim.button_scale);
            }
        }).start();
	}
	
	/**
	 * Builds, sizes and shows the dialog, then looks up its views and wires the keyboard and
	 * submit handlers; each call creates a new Dialog and replaces mDialog.
	 */
	public void run() {
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_autopost_security);
		mDialog.setTitle(mContext.getResources().getString(R.string.autopost_security_dialog_title));
		mDialog.getWindow().getAttributes().windowAnimations = R.style.v2bb_dialog_animation_push_up;
		mDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mDialog.show();
		
		mPassword = (EditTextCustom)mDialog.findViewById(R.id.password);
        mSubmit = (Button)mDialog.findViewById(R.id.btn_login);
        mError = (TextViewCustom)mDialog.findViewById(R.id.error);
        // Applies a showTips() call made before run().
        if (displayTips) mDialog.findViewById(R.id.tips).setVisibility(View.VISIBLE);
		
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			    // Returning true consumes the Done action; any other action returns false and
			    // keeps the default handling.
			    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 6) {
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Routes keyboard submission through the same click handler, so both paths
                    // share the request logic.
                    mSubmit.performClick();
			        return true;
			      }
			      return false;
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSubmit.startAnimation(mAnimationSubmit);
                // Puts the button into the disabled "connecting" state so a second request cannot
                // start while one is pending; every error branch toggles it back, while success
                // dismisses the dialog instead.
                switchSubmitButtonStatus();
                final IconosquareApplication app = IconosquareApplication.from(mContext);
                String tmp_password = "";
                try {
                    // If hashing throws, the empty string set above is what gets sent.
                    tmp_password = Str.SHA1(mPassword.getText().toString());
                } catch (NoSuchAlgorithmException| UnsupportedEncodingException e) {
                }
                final String encryptedPassword = tmp_password;
                // The deserializer's Gson is built with the stored user's email, the same email
                // that is sent with the request.
                Gson gson = AuthenticationDeserializer.createGson(app.getUser_2().getEmail());
                Retrofit retrofit = new API(mContext).getRetrofit(gson);
                AuthenticationAPI service = retrofit.create(AuthenticationAPI.class);
                // The request runs on the IO scheduler and its callbacks on the main thread, so
                // onNext and onError can update views and dismiss the dialog.
                service.authenticate(app.getUser_2().getEmail(), encryptedPassword).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Observer<User>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(User user_auth) {
                                // Read later through isAuthValidated(), for example from a dismiss
                                // listener.
                                authValidated = true;
                                // The stored user's timezone is copied onto the freshly
                                // authenticated user before it is saved.
                                user_auth.setTimezoneISO(app.getUser_2().getTimezoneISO());
                                // Truncating first leaves the user table with just this row; the
                                // id returned by add is written back onto the object.
                                app.getDatabase().getUserDAO().truncate();
                                user_auth.setId(app.getDatabase().getUserDAO().add(user_auth));

                                app.setUser(user_auth);
                                Str.Log("User " + user_auth.getEmail() + " saved to DB.");

                                AppParams email = app.getDatabase().getAppParamsDAO().getById("email_login");
                                // A params row with a null or empty name counts as absent: it is
                                // given the "email_login" name and added; otherwise only its value
                                // is updated in place.
                                if (email.getName() != null && !email.getName().equals("")) {
                                    email.setValue(app.getUser_2().getEmail());
                                    app.getDatabase().getAppParamsDAO().update(email);
                                } else {
                                    email.setName("email_login");
                                    email.setValue(app.getUser_2().getEmail());
                                    app.getDatabase().getAppParamsDAO().add(email);
                                }
                                mDialog.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof HttpException) {
                                    // The handler is constructed for its own handling of the HTTP
                                    // error; the password error text is then shown as well.
                                    new AuthenticationErrorHandler(mContext, (HttpException) e);
                                    mError.setText(mContext.getString(R.string.error_schedule_relogin_password));
                                    mError.setVisibility(View.VISIBLE);
                                    switchSubmitButtonStatus();
                                } else if (e instanceof UnknownHostException || e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                                    mError.setText(mContext.getString(R.string.authentication_error_timeout));
                                    mError.setVisibility(View.VISIBLE);
                                    mSubmit.setVisibility(View.VISIBLE);
                                    switchSubmitButtonStatus();
                                } else {
                                    // Any other failure is reported to Crashlytics before the
                                    // generic message appears.
                                    Crashlytics.logException(e);
                                    mError.setText(mContext.getString(R.string.authentication_error_unknown));
                                    mError.setVisibility(View.VISIBLE);
                                    switchSubmitButtonStatus();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
			}
		});
	}
	
	/**
	 * True only after a successful authentication through this instance.
	 */
	public boolean isAuthValidated()
	{
		return this.authValidated;
	}
	
	/**
	 * Only takes effect once run() has created the dialog.
	 */
	public void setDismissListener(DialogInterface.OnDismissListener listener)
	{
		if (mDialog != null)
			mDialog.setOnDismissListener(listener);
	}
	
	/**
	 * Works before or after run(): the flag covers a later build, and an existing dialog is
	 * updated at once.
	 */
	public void showTips()
	{
		this.displayTips = true;
		if (mDialog != null)
			mDialog.findViewById(R.id.tips).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Ignored if run() has not been called yet.
	 */
	public void setDescription(String desc)
	{
		if (mDialog != null)
			((TextViewCustom)mDialog.findViewById(R.id.descrip)).setText(desc);
	}

    /**
     * Toggles by comparing the button's current text with the "connecting" string: if it matches,
     * the normal label, accent background and clickability return; otherwise the button shows
     * "connecting", turns blue and stops taking clicks. Does nothing before run() has found the
     * button.
     */
    private void switchSubmitButtonStatus()
    {
        if (mSubmit != null) {
            if (mSubmit.getText().equals(mContext.getString(R.string.connecting))) {
                mSubmit.setText(R.string.autopost_security_dialog_button);
                mSubmit.setBackgroundResource(R.drawable.v2bb_button_accent_rounded);
                mSubmit.setFocusable(true);
                mSubmit.setClickable(true);
            } else {
                mSubmit.setText(R.string.connecting);
                mSubmit.setBackgroundResource(R.drawable.v2bb_button_blue_rounded);
                mSubmit.setFocusable(false);
                mSubmit.setClickable(false);
            }
        }
    }
}
