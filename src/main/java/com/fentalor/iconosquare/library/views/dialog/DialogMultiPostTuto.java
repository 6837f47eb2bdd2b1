/*
 * Explains a multi-post download for either a story or a carousel. When the app named by pName is
 * installed, it offers a button that launches that app. Unlike the sibling dialogs, it keeps its
 * own Dialog and Context instead of extending DialogFromRecycler. The constructor stores context
 * and type before calling initDialog, which reads both to fill the title and text. It then checks
 * the package and either wires the button or hides it and shows the error view. show() is called
 * separately.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class DialogMultiPostTuto {
    /**
     * pName is the package that is both looked up and launched.
     */
    private String type, pName = "com.instagram.android";

    private Dialog mDialog;
    private Button mCTA;

    private Context mContext;

    public DialogMultiPostTuto (Context context, String type) {
        setContext(context);
        setType(type);

        initDialog ();
    }

    /**
     * Public, so a second call replaces mDialog with a freshly built dialog.
     */
    public void initDialog () {
        mDialog = new Dialog(mContext);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().setContentView(R.layout.dialog_multi_post_tuto);
        getDialog().getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

        // "sto" selects the story texts, and any other value falls through to the carousel texts.
        // The title format takes the lowercased noun string as its argument.
        switch (type) {
            case "sto":
                ((TextViewCustom) getDialog().findViewById(R.id.title)).setText(mContext.getString(R.string.multi_dl_dialog_title, mContext.getString(R.string.story).toLowerCase()));
                ((TextViewCustom) getDialog().findViewById(R.id.text)).setText(mContext.getString(R.string.multi_dl_dialog_text_story));
                break;
            default:
                ((TextViewCustom) getDialog().findViewById(R.id.title)).setText(mContext.getString(R.string.multi_dl_dialog_title, mContext.getString(R.string.carousel).toLowerCase()));
                ((TextViewCustom) getDialog().findViewById(R.id.text)).setText(mContext.getString(R.string.multi_dl_dialog_text_carousel));
                break;
        }

        mCTA = (Button) getDialog().findViewById(R.id.cta);

        Boolean isInstalled;
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, which lands in
            // the catch. The null check covers a null return.
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(pName, 0);
            if (pinfo != null) {
                isInstalled = true;
            } else {
                isInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        // Without the package, the button is hidden, the error view is shown, and no click handler
        // is set.
        if (!isInstalled) {
            mCTA.setVisibility(View.GONE);
            getDialog().findViewById(R.id.error).setVisibility(View.VISIBLE);
        } else {
            mCTA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before launching. If there is no launch intent, the click only
                    // closes the dialog.
                    getDialog().dismiss();

                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pName);
                    if (intent != null)
                    {
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    public Dialog getDialog () {
        return mDialog;
    }

    public Context getContext () {
        return  mContext;
    }

    public void setContext (Context context) {
        mContext = context;
    }

    /**
     * A BadTokenException from the window manager, thrown when the context's window can no longer
     * host a dialog, is swallowed here, leaving the dialog unshown.
     */
    public void show () {
        if (getDialog() != null) {
            try {
                getDialog().show();
            } catch (WindowManager.BadTokenException ignored) {

            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
