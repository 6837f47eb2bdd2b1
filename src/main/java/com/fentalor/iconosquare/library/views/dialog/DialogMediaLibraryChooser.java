/*
 * Offers two ways of adding media to the media library and hands the user's choice back to the
 * owning MediaLibraryFragment. The constructor only builds the dialog, so callers must call
 * show(). Each choice dismisses the dialog before calling the fragment: one starts the photo
 * intent and the other opens the local media dialog. Cancel just dismisses.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

public class DialogMediaLibraryChooser extends DialogFromRecycler {
    MediaLibraryFragment mFragment;

    Handler.Callback mCallback;

    /**
     * The fragment supplies both the context for the dialog and the targets of the two choices.
     */
    public DialogMediaLibraryChooser (MediaLibraryFragment fragment) {
        mFragment = fragment;
        mContext = mFragment.getContext();

        initDialog();
    }

    public void setCallback (Handler.Callback callback) {
        mCallback = callback;
    }

    private void initDialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_media_library_chooser, null);

        mDialog.setContentView(view);
        mDialog.setTitle(mContext.getResources().getString(R.string.media_library_add_media_chooser_title));

        // Full width, with height wrapped to the content.
        mDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

        mDialog.findViewById(R.id.cta_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first so the dialog is gone before the fragment starts the next step.
                mDialog.dismiss();

                mFragment.startPhotoIntent();
            }
        });

        mDialog.findViewById(R.id.cta_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                mFragment.startLocalMediaDialog();
            }
        });

        ((TextViewCustom)mDialog.findViewById(R.id.cancel_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    public void show () {
        mDialog.show();
    }

}
