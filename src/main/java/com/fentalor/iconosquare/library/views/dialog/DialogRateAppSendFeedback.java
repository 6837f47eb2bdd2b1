/*
 * Collects a written comment after the user declines to rate, and reports choice "0" to the
 * "feedback" endpoint whichever way the dialog closes. Send posts the comment, stops future rate
 * prompts, dismisses the dialog and shows a toast. Any other dismissal, the dismiss button
 * included, makes the dismiss listener post choice "0" without a comment and stop future prompts.
 * The mSent flag links the two paths, so a sent comment is not followed by a second request.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.callbacks.DefaultCallback;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.EditTextCustom;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.HashMap;
import java.util.Map;

public class DialogRateAppSendFeedback {

    private Dialog mDialog;
    private Context mContext;
    private TextViewCustom mDismissButton;
    private TextViewCustom mSendButton;
    private boolean mSent = false;

    public void initDialog() {
        // Requires mContext, which the constructor sets before calling this.
        mDialog = new Dialog(mContext);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setContentView(R.layout.dialog_rate_app_send_feedback);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mSendButton            = (TextViewCustom) getDialog().findViewById(R.id.cta_send);
        mDismissButton         = (TextViewCustom) getDialog().findViewById(R.id.cta_dismiss);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tok = IconosquareApplication.from(mContext).getUser_2().getToken();
                Map<String, String> params = new HashMap<>();
                params.put("acc", String.valueOf(IconosquareApplication.from(mContext).getCompte().getIdIco()));
                params.put("tok", tok);
                params.put("source", "android");
                params.put("choice", "0");
                // The comment is read at click time and may be empty; it is sent as typed.
                params.put("comment", ((EditTextCustom) mDialog.findViewById(R.id.feedback)).getText().toString());

                Requester r = new Requester(new DefaultCallback(), mContext);
                try {
                    // Set before the request so that, even if run throws, the dismiss listener
                    // below sends no second report.
                    mSent = true;
                    r.run("feedback", params, tok, Requester.METHOD_POST);
                } catch (Exception e) {

                }

                // Done whatever the request outcome, because exceptions from run are swallowed
                // above.
                DialogRateApp.markPopupToNeverShowAgain(mContext);
                getDialog().dismiss();
                // The toast appears right after dismiss, without waiting for the request's result.
                Toast.makeText(mContext, mContext.getString(R.string.rate_popup_feedback_sent), Toast.LENGTH_LONG).show();
            }
        });
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing here leaves mSent false, so the dismiss listener sends the report
                // without a comment.
                getDialog().dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Covers every close other than Send, such as the back key or the dismiss button.
                if (! mSent) {

                    // Same parameters as Send, without the comment.
                    String tok = IconosquareApplication.from(mContext).getUser_2().getToken();
                    Map<String, String> params = new HashMap<>();
                    params.put("acc", String.valueOf(IconosquareApplication.from(mContext).getCompte().getIdIco()));
                    params.put("tok", tok);
                    params.put("source", "android");
                    params.put("choice", "0");

                    Requester r = new Requester(new DefaultCallback(), mContext);
                    try {
                        r.run("feedback", params, tok, Requester.METHOD_POST);
                    } catch (Exception e) {

                    }

                    DialogRateApp.markPopupToNeverShowAgain(mContext);
                }
            }
        });
    }

    /**
     * Constructor
     * @param context
     */
    public DialogRateAppSendFeedback(Context context) {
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
        // The dialog is built in the constructor, so show can be called straight away, as
        // DialogRateApp's not-really button does right after construction.
        getDialog().show();
    }
}
