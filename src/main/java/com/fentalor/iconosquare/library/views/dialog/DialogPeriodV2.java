/*
 * Shows a list of period options and records which one the user taps. The caller passes ready-made
 * maps to the constructor, may preset a choice with setSelectedOption, registers a dismiss
 * callback, and then calls run to build and show the dialog. Tapping a row stores that row view's
 * tag in the adapter and dismisses the dialog. The dismiss listener then posts an empty Message to
 * the callback, from which getSelectedValue can read the choice.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewPeriodV2Adapter;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.List;
import java.util.Map;

public class DialogPeriodV2 extends DialogFromRecycler
{
    // Special period set
    public static final String PERIOD_SPECIAL_HASHTAG = "hashtag";

    // Views
    private RecyclerView mRecyclerView;
    // Adapter
    private RecyclerViewPeriodV2Adapter mAdapter;
    // Layout Manager
    private LinearLayoutManager mLlm;
    // Dataset
    private List<Map<String, String>> mDataset;
    // Callback
    Handler.Callback          mCallback;

    /**
     * Selected Option
     * */
    private String selectedOption;

    /**
     * Constructor
     * @param context (Context)
     */
    public DialogPeriodV2(Context context, List<Map<String, String>> data, int itemPosition)
    {
        // Nothing is built here; the dialog exists only once run is called. The caller's list
        // reference is kept and later passed to the adapter.
        mContext = context;
        mDataset = data;
        mItemPosition = itemPosition;
    }

    /**
     * setCallback
     * @param callback
     */
    public void setCallback(Handler.Callback callback)
    {
        mCallback = callback;
    }

    /**
     * Each call creates a new Dialog and adapter, so a selection from an earlier run is not
     * carried over unless it is set again through setSelectedOption.
     */
    public void run() {

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_generic);
        mDialog.setTitle(mContext.getResources().getString(R.string.change_period_title));
        ((TextViewCustom) mDialog.findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.change_period_title));
        ((TextViewCustom) mDialog.findViewById(R.id.title)).setTextColor(ContextCompat.getColor(mContext, R.color.v2bb_dark_grey_darker));

        // Recycler View
        mLlm          = new LinearLayoutManager(mContext);
        mRecyclerView = (RecyclerView) mDialog.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLlm);
        mAdapter = new RecyclerViewPeriodV2Adapter(mContext, mDataset);
        // A null or empty preset leaves the adapter's own default selection.
        if (this.selectedOption != null && ! this.selectedOption.equals("")) {
            mAdapter.setSelectedOption(this.selectedOption);
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row's tag is taken as the option value, so every row view needs a non-null
                // tag, otherwise toString throws.
                mAdapter.setSelectedOption(view.getTag().toString());
                // Dismissing triggers the dismiss listener below, so the callback fires after the
                // selection has been stored.
                mDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCallback != null) {
                    Handler handler = new Handler(mCallback);
                    handler.sendMessage(new Message());
                }
            }
        });
        mDialog.show();
    }

    /**
     * Gets the selected value
     * */
    public String getSelectedValue() {
        // Reads the adapter's current selection, so it is valid only after run; before run,
        // mAdapter is null.
        return mAdapter.getSelectedOption();
    }

    /**
     * Getters & Setters
     * */

    public String getSelectedOption() {
        // Returns the preset given to setSelectedOption, not the user's tap; getSelectedValue
        // returns the tap.
        return selectedOption;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }
}
