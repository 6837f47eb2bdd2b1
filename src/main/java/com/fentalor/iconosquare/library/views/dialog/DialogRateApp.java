/*
 * Shows a rate prompt and acts on the user's answer. The constructor stores the context and builds
 * the dialog, and show displays it. Rating logs an event, stops future prompts, posts a "feedback"
 * request with choice "1" and opens the store page. "Not really" hands over to
 * DialogRateAppSendFeedback, "never" logs and stops future prompts, and "later" only logs.
 * markPopupToNeverShowAgain writes the two shared-preference keys named by the constants,
 * resetting the count and moving the last date far into the future.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.DefaultCallback;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.HashMap;
import java.util.Map;

/**
 * Rate prompt with four choices: love (rate), not really (the feedback dialog), never ask again,
 * and later.
 */
public class DialogRateApp {

    private Dialog mDialog;
    public static int DISPLAY_INTERVAL    = 86400;
    public static int DISPLAY_COUNT_LIMIT = 15;
    /**
     * These are keys inside the IconosquareApplication.PREFS_NAME preferences that
     * markPopupToNeverShowAgain writes.
     */
    public static String PREFS_NAME_DIALOG_RATE_LAST_DATE = "dialog_rate_last_date";
    public static String PREFS_NAME_DIALOG_RATE_COUNT     = "dialog_rate_count";

    private Context mContext;
    private TextViewCustom mDismissButton;
    private TextViewCustom mNeverAgainButton;
    private TextViewCustom mNotReallyButton;
    private Button mPositiveButton;

    public void initDialog() {
        // Needs mContext to be set first, which the constructor does; calling this again replaces
        // mDialog and every button reference.
        mDialog = new Dialog(mContext);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setContentView(R.layout.dialog_rate_app);
        // The layout size is set after setContentView, so the prompt spans the window width while
        // its height follows the content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mPositiveButton    = (Button) getDialog().findViewById(R.id.cta_love);
        mDismissButton     = (TextViewCustom) getDialog().findViewById(R.id.cta_dismiss);
        mNeverAgainButton  = (TextViewCustom) getDialog().findViewById(R.id.cta_never);
        mNotReallyButton   = (TextViewCustom) getDialog().findViewById(R.id.cta_not_really);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the prompt before the log, the network request and the
                // store launch.
                getDialog().dismiss();
                // WebLogs
                Weblogs w = IconosquareApplication.from(getContext()).getWeblogs();
                w.addLog(w.createFullLog("RateApp", "LoveApp", null));

                // Marked before the request, so a failed request still stops the prompt from
                // returning.
                DialogRateApp.markPopupToNeverShowAgain(mContext);

                String tok = IconosquareApplication.from(mContext).getUser_2().getToken();
                Map<String, String> params = new HashMap<>();
                params.put("acc", String.valueOf(IconosquareApplication.from(mContext).getCompte().getIdIco()));
                params.put("tok", tok);
                params.put("source", "android");
                // The love button sends choice "1"; DialogRateAppSendFeedback sends "0" on both of
                // its paths.
                params.put("choice", "1");

                Requester r = new Requester(new DefaultCallback(), mContext);
                // Any exception from the request is swallowed, so the store link below still
                // opens.
                try {
                    r.run("feedback", params, tok, Requester.METHOD_POST);
                } catch (Exception e) {

                }

                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName())));
                }
                catch (ActivityNotFoundException anfe) {

                }
            }
        });
        // Not really: the feedback dialog takes a comment and sends choice "0".
        mNotReallyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                new DialogRateAppSendFeedback(mContext).show();
            }
        });
        mNeverAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // WebLogs
                Weblogs w = IconosquareApplication.from(mContext).getWeblogs();
                w.addLog(w.createFullLog("RateApp","NeverAskAgain",null));

                DialogRateApp.markPopupToNeverShowAgain(mContext);
                getDialog().dismiss();
            }
        });
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // WebLogs
                Weblogs w = IconosquareApplication.from(mContext).getWeblogs();
                // Later only logs and dismisses, leaving the rate preferences as they are.
                w.addLog(w.createFullLog("RateApp","LaterRateApp", null));
                getDialog().dismiss();
            }
        });
    }

    /**
     * Constructor
     * @param context
     */
    public DialogRateApp(Context context) {
        // The context must be set before initDialog, which reads it.
        setContext(context);
        initDialog();
    }

    /**
     * @return the mDialog
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * @return the mContext
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @param context the mContext to set
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    public void show() {
        if (getDialog() != null) {
            try {
                getDialog().show();
            } catch (WindowManager.BadTokenException e) {
                // Window token no longer valid, nothing to show
            }
        }
    }

    public static void markPopupToNeverShowAgain(Context context)
    {
        // commit writes synchronously, so both values are stored before this returns; 94608000 is
        // 3 × 365 × 86400 and is added in whatever unit Date.getCurrentTimestamp returns.
        context.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt (DialogRateApp.PREFS_NAME_DIALOG_RATE_COUNT, 0)
                .putLong(DialogRateApp.PREFS_NAME_DIALOG_RATE_LAST_DATE, Date.getCurrentTimestamp() + 94608000L) // 3 years ahead
                .commit();
    }
}
