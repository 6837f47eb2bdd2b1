/*
 * Runs the sign-in screen: an info panel and a login form that slide past each other, and a submit
 * path that hashes the password and hands the credentials to AuthenticationViewModel. onCreate
 * binds the views, prefills stored default credentials, registers listeners through addListeners
 * and shows any customMessage extra as a toast. On submit the button is swapped for a loader. An
 * error result shows a fading message and restores the button. A user with a non-empty idIco
 * replaces the stored user, is remembered as the next login email, gets a default security option
 * sent, and the screen moves on to RefreshDataActivity.
 */
package com.fentalor.iconosquare.app.authentication;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.account.RefreshDataActivity;
import com.fentalor.iconosquare.app.main.SlideInfo.SlideInfoActivity;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.authentication.AuthenticationViewModel;
import com.fentalor.iconosquare.library.api.security.ValidationDeserializer;
import com.fentalor.iconosquare.library.api.user.UserAPI;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.models.generic.SettingsOption;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.utils.Views;
import com.fentalor.iconosquare.library.views.customViews.EditTextCustom;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class AuthenticationActivity extends AppCompatActivity {

    /**
     * Arguments for changeSubmitState; any other value leaves both the button and the loader
     * unchanged.
     */
    private static final int SUBMIT_STATE_SHOWN = 1;
    private static final int SUBMIT_STATE_HIDDEN = 2;

    private EditTextCustom mLogin;
    private EditTextCustom mPassword;
    private ImageView mShowPassword;
    private ImageView mArrowBack;
    private TextViewCustom mForgetPassword;
    private TextViewCustom mKnow_more;
    private TextViewCustom mCreateAccount;
    private AppCompatButton mSubmitForm;
    private RelativeLayout mLoader;
    private TextViewCustom mErrorField;
    private LinearLayout mForm;
    private LinearLayout mInfo;
    private AppCompatButton mLoginInfo;

    private AuthenticationViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication);

        this.mLogin = (EditTextCustom) findViewById(R.id.login);
        this.mPassword = (EditTextCustom) findViewById(R.id.password);
        this.mShowPassword = (ImageView) findViewById(R.id.cta_pwd);
        this.mArrowBack = (ImageView) findViewById(R.id.arrow_back);
        this.mForgetPassword = (TextViewCustom) findViewById(R.id.forgot_pwd);
        this.mKnow_more = (TextViewCustom) findViewById(R.id.know_more);
        this.mSubmitForm = (AppCompatButton) findViewById(R.id.btn_login);
        this.mLoader = (RelativeLayout) findViewById(R.id.loading);
        this.mCreateAccount = (TextViewCustom) findViewById(R.id.create_acc);
        this.mErrorField = (TextViewCustom) findViewById(R.id.auth_error);
        this.mForm = (LinearLayout) findViewById(R.id.form);
        this.mInfo = (LinearLayout) findViewById(R.id.info);
        this.mLoginInfo = (AppCompatButton) findViewById(R.id.login_info);

        // Getting view model
        this.viewModel = ViewModelProviders.of(this).get(AuthenticationViewModel.class);

        // Loader style
        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        // Tints the indeterminate spinner white using MULTIPLY mode.
        progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorWhite),  PorterDuff.Mode.MULTIPLY);

        final IconosquareApplication application = IconosquareApplication.from(this);

        // Each field is prefilled only when the stored default login or password is non-empty.
        if(!application.getDefaultLogin().equals("")) this.mLogin.setText(application.getDefaultLogin());
        if(!application.getDefaultPwd().equals("")) this.mPassword.setText(application.getDefaultPwd());

        // Must run after viewModel is assigned, because the listeners observe its user and error
        // values.
        addListeners();

        Intent caller = getIntent();
        String customMessage = "";
        if(caller.hasExtra("customMessage")){
            customMessage = caller.getStringExtra("customMessage");
        }
        // An absent, null or empty customMessage shows no toast.
        if(customMessage != null && !customMessage.equals("")){
            Toast.makeText(this, customMessage, Toast.LENGTH_LONG).show();
        }

        // Clears the application's logout-request flag once the sign-in screen has been created.
        application.logOutRequested = false;
        Tracking.doScreenTracking(this, "authentication");
    }

    private void addListeners(){
        // Login info pressed, go to second step
        this.mLoginInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animation in and out
                Animation in = AnimationUtils.loadAnimation(AuthenticationActivity.this, R.anim.slide_in_right);
                Animation out = AnimationUtils.loadAnimation(AuthenticationActivity.this, R.anim.slide_out_left);
                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The form becomes visible as soon as the slide starts, so both panels are
                        // on screen during it. The info panel is set GONE only when its own
                        // animation ends.
                        mForm.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation.cancel();
                        mInfo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mInfo.startAnimation(out);
                mForm.startAnimation(in);
            }
        });

        // Login info back button pressed
        this.mArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the forward step, but closes the keyboard first. The info panel
                // reappears and slides in from the left, and the form slides out to the right and
                // is set GONE at the end.
                hideKeyboard();
                // Animation in and out
                Animation in = AnimationUtils.loadAnimation(AuthenticationActivity.this, R.anim.slide_in_left);
                Animation out = AnimationUtils.loadAnimation(AuthenticationActivity.this, R.anim.slide_out_right);
                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mInfo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation.cancel();
                        mForm.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mInfo.startAnimation(in);
                mForm.startAnimation(out);
            }
        });

        // Fetching user
        this.viewModel.getUser().observe(this, new Observer<User>() {
            @Override
            public void onChanged(@Nullable User user) {
                // A user whose idIco is null or empty is ignored here; only a complete user is
                // saved and moves the screen on.
                if(user != null && user.getIdIco() != null && !user.getIdIco().equals("")) {

                    IconosquareApplication application = IconosquareApplication.from(AuthenticationActivity.this);

                    // Replace user in DB
                    application.getDatabase().getUserDAO().truncate();
                    user.setId(application.getDatabase().getUserDAO().add(user));

                    application.setUser(user);

                    Str.Log("User " + user.getEmail() + " saved to DB.");

                    // Save value to autocomplete login next time
                    AppParams email_login = application.getDatabase().getAppParamsDAO().getById("email_login");
                    // getById's result is used directly. A null or empty name means no stored
                    // parameter, so the same object is given the name and added; otherwise its
                    // value is updated in place.
                    if(email_login.getName() != null && !email_login.getName().equals("")) {
                        email_login.setValue(application.getUser_2().getEmail());
                        application.getDatabase().getAppParamsDAO().update(email_login);
                    } else {
                        email_login.setName("email_login");
                        email_login.setValue(application.getUser_2().getEmail());
                        application.getDatabase().getAppParamsDAO().add(email_login);
                    }

                    // Memory cleanup
                    viewModel = null;

                    // Set the limit settings to 10 for new account from app
                    UserAPI userAPI = new API(AuthenticationActivity.this).getRetrofit(ValidationDeserializer.createGson()).create(UserAPI.class);
                    // Sends SettingsOption.SECURITY_OPTION_DEFAULT as the limitAuthForAutoPost
                    // option on an io thread. The result and any error are ignored, and the
                    // navigation below does not wait for the call.
                    userAPI.saveOption(application.getUser_2().getToken(), IconosquareApplication.DEVICE_ID, "limitAuthForAutoPost", String.valueOf(SettingsOption.SECURITY_OPTION_DEFAULT))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.Observer<GenericObjectDeserializer>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(GenericObjectDeserializer savedOption) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                    Router nav = new Router(AuthenticationActivity.this);
                    // Opens the refresh screen with an empty extras map, so RefreshDataActivity
                    // starts without a fragment extra.
                    nav.changeActivity(RefreshDataActivity.class, true, false, new java.util.HashMap<String, String>(), false);
                }
            }
        });

        // Handling error in auth process
        this.viewModel.getError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String errorMessage) {
                // Every error emission shows the message and restores the submit button, so the
                // user can retry.
                showError(errorMessage);
                changeSubmitState(SUBMIT_STATE_SHOWN);
            }
        });

        // Submit on keyboard "Done" clicked
        this.mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    // Routes through the submit button's click listener, so the same validation
                    // and hashing apply.
                    mSubmitForm.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Submit on click
        this.mSubmitForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden before validation, and each failing branch below shows it
                // again.
                changeSubmitState(SUBMIT_STATE_HIDDEN);
                // Both fields must be non-empty. The text is not trimmed, so a single space counts
                // as filled.
                if(!mLogin.getText().toString().equals("") && !mPassword.getText().toString().equals("")){
                    String password = "";
                    try {
                        // Only the SHA-1 digest of the password reaches the view model. If hashing
                        // throws, an error is shown and nothing is sent.
                        password = Str.SHA1(mPassword.getText().toString());
                    } catch(Exception exception){
                        showError(getString(R.string.custom_message_pwd_problem));
                        changeSubmitState(AuthenticationActivity.SUBMIT_STATE_SHOWN);
                        return;
                    }
                    viewModel.setLogin(mLogin.getText().toString());
                    viewModel.setPassword(password);
                    // The return value is discarded; the outcome is handled by the user and error
                    // observers registered above.
                    viewModel.getUser();
                } else {
                    showError(getString(R.string.custom_message_empty_field));
                    changeSubmitState(SUBMIT_STATE_SHOWN);
                }
            }
        });

        // Goto registration page
        this.mCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Views.openURL(AuthenticationActivity.this, "https://pro.service.example/create/account?utm_source=app_android");
            }
        });

        // Goto password lost page
        this.mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Views.openURL(AuthenticationActivity.this, "https://pro.service.example/signin?utm_source=app_android#forgetpwd");
            }
        });

        // Goto presentation page
        this.mKnow_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> ext = new HashMap<>();
                // Opens SlideInfoActivity with the scenario extra set to "1".
                ext.put("scenario", "1");
                Router nav = new Router(AuthenticationActivity.this);
                nav.changeActivity(SlideInfoActivity.class, false, false, ext, false);
            }
        });

        // Show password value button
        this.mShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPassword != null) {
                    // The shared HideReturnsTransformationMethod instance marks the revealed
                    // state. If it is in use, the password is masked again and the eye icon is
                    // shown; otherwise the text is revealed and the eye-off icon is shown.
                    if (mPassword.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mShowPassword.setImageResource(R.drawable.v2bb_ic_eye);
                    } else {
                        mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mShowPassword.setImageResource(R.drawable.v2bb_ic_eye_off);
                    }
                    // Puts the cursor back at the end of the text after the transformation
                    // changes.
                    mPassword.setSelection(mPassword.getText().length());
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) view = new View(this);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Any touch that reaches the activity closes the keyboard. With no focused view,
     * getCurrentFocus returns null and the resulting NullPointerException is swallowed. Returning
     * true marks the event as consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        InputMethodManager imm = (InputMethodManager)AuthenticationActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try{
            imm.hideSoftInputFromWindow(AuthenticationActivity.this.getCurrentFocus().getWindowToken(), 0);
        } catch(NullPointerException e){
            //nothing to be done
        }
        return true;
    }

    /**
     * Change the state of submit button
     *
     * @param state SUBMIT_STATE_SHOWN or SUBMIT_STATE_HIDDEN
     */
    public void changeSubmitState(int state){
        if(state == SUBMIT_STATE_HIDDEN){
            mSubmitForm.setVisibility(View.GONE);
            mLoader.setVisibility(View.VISIBLE);
        } else if(state == SUBMIT_STATE_SHOWN){
            mSubmitForm.setVisibility(View.VISIBLE);
            mLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Show error Field with message
     *
     * @param message message d'erreur à afficher
     */
    public void showError(String message){
        mErrorField.setText(message);
        // alpha(1L) widens to 1f, fading the message in over 250 ms.
        mErrorField.animate().alpha(1L).setDuration(250);

        // Each call schedules its own fade-out 2500 ms later, and runOnUiThread makes the fade run
        // on the UI thread. Example: an error at 0 ms and another at 2000 ms means the first timer
        // fades the second message at 2500 ms, after only 500 ms on screen.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run()
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorField.animate().alpha(0L).setDuration(250);
                    }
                });
            }
        };

        handler.postDelayed(r, 2500);
    }
}
