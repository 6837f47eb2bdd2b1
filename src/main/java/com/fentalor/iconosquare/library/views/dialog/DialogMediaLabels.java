/*
 * Shows a dialog that lists label entries in a vertical RecyclerView so the user can pick labels,
 * then reports confirmation to an optional callback. Each constructor builds and shows the dialog
 * before returning. The adapter is handed the same mSelected list that getSelected returns.
 * Pressing OK sets callToAction, sends an empty Message to the callback and dismisses. Any other
 * dismissal points mSelected back at the initial copy, so a caller reading getSelected afterwards
 * sees the starting selection.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMediaLabelAdapter;
import com.fentalor.iconosquare.library.utils.Utils;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogMediaLabels extends DialogFromRecycler {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLlm;
    
    /**
     * Set through setCallback. When present, it receives an empty Message after the user presses
     * OK.
     */
    Handler.Callback mCallback;
    private RecyclerViewMediaLabelAdapter mAdapter;
    private ArrayList<HashMap<String, String>> mDataset;
    /**
     * The list shared with the adapter and returned by getSelected.
     */
    private ArrayList<String> mSelected;
    /**
     * A separate copy of the starting selection, used when the dialog closes without OK.
     */
    private ArrayList<String> mInitSelected;

    /**
     * Becomes true only in the OK handler. The dismiss listener reads it to decide whether to keep
     * the edits.
     */
    boolean callToAction = false;

    /**
     * Without an initial selection, both lists start empty.
     */
    public DialogMediaLabels (Context context, ArrayList<HashMap<String, String>> basicInfos) {
        mContext = context;
        mDataset = basicInfos;
        mSelected = new ArrayList<>();
        mInitSelected = new ArrayList<>();
        initDialog();
    }
    public DialogMediaLabels (Context context, ArrayList<HashMap<String, String>> basicInfos, ArrayList<String> initItemSelected) {
        mContext = context;
        mDataset = basicInfos;
        // Two copies keep edits to mSelected from reaching mInitSelected or the caller's list.
        mSelected = new ArrayList<>(initItemSelected);
        mInitSelected = new ArrayList<>(initItemSelected);
        initDialog();
    }

    public void setCallback (Handler.Callback callback) {
        mCallback = callback;
    }

    /**
     * Returns the live list. After a cancel, this is the mInitSelected object rather than the list
     * the adapter edited.
     */
    public ArrayList<String> getSelected () {
        return mSelected;
    }

    private void initDialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.dialog_generic);
        mDialog.setTitle(mContext.getResources().getString(R.string.labels));

        TextViewCustom title = ((TextViewCustom)mDialog.findViewById(R.id.title));
        title.setText(mContext.getResources().getString(R.string.labels));

        mLlm = new LinearLayoutManager(mContext);

        mRecyclerView = (RecyclerView) mDialog.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLlm);
        mRecyclerView.setVerticalScrollBarEnabled(true);

        mAdapter = new RecyclerViewMediaLabelAdapter (mContext, mDataset, mSelected, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissed without confirming: restore the initial selection
                if (!callToAction) {
                    mSelected = mInitSelected;
                }
            }
        });
        RelativeLayout actions = ((RelativeLayout)mDialog.findViewById(R.id.actions));
        actions.setVisibility(View.VISIBLE);
        ((TextViewCustom)mDialog.findViewById(R.id.cancel_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        ((Button)mDialog.findViewById(R.id.ok_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before dismiss(), because the dismiss listener reads it to keep the
                // current selection.
                callToAction = true;

                if (mCallback != null) {
                    // The Handler is bound to the calling thread's looper, so the callback
                    // receives the message asynchronously rather than inside this click.
                    Handler handler = new Handler (mCallback);
                    Message message = new Message();
                    handler.sendMessage(message);
                }

                mDialog.dismiss();
            }
        });
        mDialog.show();

        // Sized after show() from the display point: 80% of x by 70% of y. For example, 1080x1920
        // gives an 864x1344 dialog.
        Point xy = Utils.getDisplayHeight(mContext);
        mDialog.getWindow().setLayout((int)(xy.x * 0.8), (int)(xy.y * 0.7));
    }
}
