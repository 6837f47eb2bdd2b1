/*
 * Builds a full-width, title-less alert as soon as it is constructed; show() displays it, and its
 * close button dismisses it and records a "Scheduler"/"AutoPostAlert" entry in the application's
 * web logs.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.logs.Weblogs;

public class DialogSchedulerAutopostAlert {

/* ATTRIBUTES */

    private Dialog mDialog;
    private Context mContext;
    private Button mCloseButton;

    public static String PREFS_NAME = "dialog_scheduler_autopost_alert";

/* CONSTRUCTOR */

    public DialogSchedulerAutopostAlert(Context c) {
        // The context must be stored before initDialog(), which creates the Dialog from it.
        setContext(c);
        initDialog();
    }

    public void initDialog() {
        mDialog = new Dialog(mContext);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setContentView(R.layout.dialog_scheduler_autopost_alert);
        getDialog().getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mCloseButton = (Button)getDialog().findViewById(R.id.close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then the close is logged.
                getDialog().dismiss();
                IconosquareApplication app = IconosquareApplication.from(getContext());
                Weblogs weblogs = app.getWeblogs();
                weblogs.addLog(weblogs.createFullLog("Scheduler", "AutoPostAlert", null));
            }
        });
    }

/* GETTERS */

    public Dialog getDialog(){
        return mDialog;
    }

/* GETTERS & SETTERS */

    public Context getContext(){
        return mContext;
    }

    public void setContext(Context c){
        mContext = c;
    }

/* METHODS */

    public void show()
    {
        // A BadTokenException, raised when the window token is no longer valid, is swallowed so a
        // late show() does not crash.
        if (getDialog() != null)
        {
            try
            {
                getDialog().show();
            }
            catch (WindowManager.BadTokenException e)
            {
            }
        }
    }
}
