/*
 * Shows a titled HTML message with clickable links and a single OK button, and on every dismissal
 * records the current timestamp for the active account. The constructor only stores the texts;
 * run() builds, sizes and shows the dialog, so nothing appears until run() is called. The dismiss
 * listener writes an AppParams row keyed by KEY_DIALOG_BLOCKED_ACCOUNT plus the account's idIco,
 * then notifies the optional callback with an empty Message.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class DialogMessage extends DialogFromRecycler {
    /**
     * A prefix only: the stored key appends the account's idIco, so account 42 gives
     * "dial_blocked_42".
     */
    public static String KEY_DIALOG_BLOCKED_ACCOUNT = "dial_blocked_";

    String mTitle, mMessage;
    Handler.Callback mCallback;
    
    public DialogMessage (Context context, String title, String message) {
        mContext = context;
        mTitle = title;
        mMessage = message;
    }

    public void setCallback (Handler.Callback callback) {
        mCallback = callback;
    }
    
    public void run() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_message);
        mDialog.setTitle(mTitle);

        // Copies the current window attributes and changes only the width, to full screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(mDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(params);

        ((TextViewCustom)mDialog.findViewById(R.id.title)).setText(mTitle);
        ((TextViewCustom)mDialog.findViewById(R.id.message)).setText(Html.fromHtml(mMessage));
        ((TextViewCustom)mDialog.findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        mDialog.findViewById(R.id.ok_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Remember when the dialog was last shown for this account
                IconosquareApplication application = IconosquareApplication.from(mContext);
                AppParams newValue = new AppParams();
                String key = KEY_DIALOG_BLOCKED_ACCOUNT + application.getCompte().getIdIco();
                newValue.setName(key);
                newValue.setValue(Date.getCurrentTimestamp()+"");
                // Deleting the key first replaces any earlier value instead of adding a row beside
                // it.
                application.getDatabase().getAppParamsDAO().delete(key);
                application.getDatabase().getAppParamsDAO().add(newValue);

                // Fires after the timestamp is stored, whatever closed the dialog.
                if (mCallback != null) {
                    Handler handler = new Handler (mCallback);
                    Message message = new Message();
                    handler.sendMessage(message);
                }
            }
        });
        mDialog.show();
    }
}
