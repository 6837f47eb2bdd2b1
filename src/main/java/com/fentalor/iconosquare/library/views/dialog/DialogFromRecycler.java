/*
 * Holds the context, dialog and recycler adapter that the dialogs share; notifyRecyclerItemChanged
 * refreshes the row at mItemPosition only when an adapter has been set.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Classe contenant des objets partagé pour les dialogs
 */
public class DialogFromRecycler {

	public Context mContext;
	public String mPage;
	public String mWidget;
	public RecyclerView.Adapter mRvAdapter;
	public Dialog mDialog;
    int mItemPosition;

	public void notifyRecyclerItemChanged(){
		if(mRvAdapter != null){
			mRvAdapter.notifyItemChanged(mItemPosition);
		}
	}
}
