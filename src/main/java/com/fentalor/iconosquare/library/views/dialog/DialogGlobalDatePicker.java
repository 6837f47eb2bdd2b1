/*
 * Lets the user pick a period from a list shown in a dialog and reports the choice back through a
 * callback. The constructor only stores the context, the option list and the current period; run
 * builds the list, preselects the current period and shows the dialog. Tapping a row records that
 * row's tag as the adapter's selection and closes the dialog. The dismiss listener then posts an
 * empty message to the callback, which reads the choice with getSelectedValue.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewGlobalDatePickerAdapter;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.List;
import java.util.Map;

/**
 * Dialog avec globalDatePicker recycler
 */
public class DialogGlobalDatePicker extends DialogFromRecycler {

        private List<Map<String,String>> mDataset;
	private RecyclerViewGlobalDatePickerAdapter mAdapter;
	private LinearLayoutManager mLlm;

	private RecyclerView mRecyclerView;
        /**
         * The callback is posted to on every dismissal, whether the dialog closes from a row tap
         * or in any other way.
         */
        Handler.Callback mCallback;
        /**
         * Holds the period passed in at construction. Row taps update the adapter, not this field,
         * so it keeps the starting value unless setSelectedOption is called.
         */
        private String mSelectedOption;

	public DialogGlobalDatePicker(Context context, List<Map<String,String>> dataset, String currentPeriod){
		mContext = context;
		mDataset = dataset;
                mSelectedOption = currentPeriod;
	}

        /**
         * Ajoute un callback au dialog
         * @param callback
         */
        public void setCallback(Handler.Callback callback){
            mCallback = callback;
        }

	public void run(){
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_generic);
		mDialog.setTitle(mContext.getResources().getString(R.string.change_period_title));

		final TextViewCustom title = (TextViewCustom) mDialog.findViewById(R.id.title);
		title.setText(mContext.getResources().getString(R.string.change_period_title));
                title.setStyle(Typeface.NORMAL);

                title.setTextColor(ContextCompat.getColor(mContext,R.color.v2bb_dark_grey_darker));

		// Actions
		mDialog.findViewById(R.id.ok_action).setVisibility(View.GONE);
		// Both buttons are hidden, so the dialog closes through a row tap or by being dismissed.
		mDialog.findViewById(R.id.cancel_action).setVisibility(View.GONE);

		// LayoutManager
		mLlm = new LinearLayoutManager(mContext);

		mRecyclerView = (RecyclerView) mDialog.findViewById(R.id.recyclerview);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(mLlm);

		// Init
		mAdapter = new RecyclerViewGlobalDatePickerAdapter(mContext, mDataset);

                // A null or empty period leaves the adapter with its own default selection.
                if(mSelectedOption != null && !mSelectedOption.equals(""))
                    mAdapter.setSelectedOption(mSelectedOption);

		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addOnItemTouchListener(
				new RecyclerItemClickListener(mContext, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The row's view tag carries the option value, and it is stored before
						// dismiss so the dismiss callback can already read it.
						mAdapter.setSelectedOption(view.getTag().toString());
						mDialog.dismiss();
					}

					@Override
					public void onItemLongClick(View view, int position) {
					}
				})
		);

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(mCallback != null){
                            // The message carries no data and arrives later through the calling
                            // thread's looper; the receiver pulls the choice from this object.
                            Handler handler = new Handler(mCallback);
                            Message message = new Message();
                            handler.sendMessage(message);
                        }
                    }
                });

		mDialog.show();
	}

        /**
         * Valid only after run, which creates mAdapter; it returns the adapter's current
         * selection, including one made by a tap.
         */
        public String getSelectedValue(){
            return mAdapter.getSelectedOption();
        }

        public String getSelectedOption() {
            return mSelectedOption;
        }

        public void setSelectedOption(String mSelectedOption) {
            this.mSelectedOption = mSelectedOption;
        }
}
