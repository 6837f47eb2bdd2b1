/*
 * Shows a full-screen grid of images found on the device and lets the user select several of them
 * for upload through MediaLibraryFragment. The constructor only builds the dialog. show() displays
 * a loader, and after a short delay loadContent reads Device.getImagesPath, fills mDataset and
 * installs a three-column grid adapter. Each toggle rewrites the title with the limit and the
 * current selected count. OK maps the adapter's selected positions back to mDataset entries and
 * passes their "path" values to startMultipleUpload.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMediaPhoneAdapter;
import com.fentalor.iconosquare.library.adapter.recyclerview.SelectableRecyclerView;
import com.fentalor.iconosquare.library.utils.Device;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogMediaLibraryLocalMedia extends DialogFromRecycler {
    FrameLayout mContainer;
    RecyclerView mRecyclerView;
    ProgressBar mLoader;
    TextViewCustom mTitle;

    GridLayoutManager mGlm;
    RecyclerViewMediaPhoneAdapter mAdapter;
    ArrayList<HashMap<String,String>> mDataset;

    /**
     * The constructor overwrites this default. In this class the value only feeds the title text.
     */
    int mLimit = 5;

    MediaLibraryFragment mFragment;

    Handler.Callback mCallback;

    public DialogMediaLibraryLocalMedia (MediaLibraryFragment fragment, int limit) {
        mFragment = fragment;
        mContext = fragment.getContext();

        mLimit = limit;
        initDialog();
    }

    public void setCallback (Handler.Callback callback) {
        mCallback = callback;
    }

    private void initDialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_media_library_local_media, null);

        mDialog.setContentView(view);
        mDialog.setTitle(mContext.getResources().getString(R.string.media_library_title_local_media));

        mDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        mTitle = (TextViewCustom)mDialog.findViewById(R.id.title);
        // The title format receives the limit and a count of 0, since nothing is selected yet.
        mTitle.setText(mContext.getResources().getString(R.string.media_library_title_local_media, mLimit,0));
        mLoader = (ProgressBar) mDialog.findViewById(R.id.loader);
        mRecyclerView = (RecyclerView) mDialog.findViewById(R.id.recycler_media);

        ((Button)mDialog.findViewById(R.id.ok_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> datas = new ArrayList<>();
                // Reads the adapter and dataset that loadContent set up. Positions index into
                // mDataset: selected [0, 2] yields the paths of the first and third entries, in
                // that order.
                List<Integer> selected = mAdapter.getSelectedItems();
                HashMap<String, String> media;
                for (int i = 0; i < selected.size(); i ++) {
                    media = mDataset.get(selected.get(i));
                    datas.add(media.get("path"));
                }

                mFragment.startMultipleUpload(datas);

                mDialog.dismiss();
            }
        });
        
        ((TextViewCustom) mDialog.findViewById(R.id.cancel_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    public void show () {
        // The loader shows and the grid stays hidden until loadContent swaps them.
        mRecyclerView.setVisibility(View.GONE);
        mLoader.setVisibility(View.VISIBLE);
        mDialog.show();

        // This Handler uses the calling thread's looper, so loadContent runs on that thread 100 ms
        // later, after the dialog and loader are already on screen.
        Handler h = new Handler ();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadContent ();
            }
        }, 100);
    }

    public void loadContent () {
        mLoader.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        // Rebuilt on every call, so each show() reloads the image list with a new, empty
        // selection.
        mDataset = Device.getImagesPath(mContext);
        mRecyclerView.setVisibility(View.VISIBLE);

        mGlm = new GridLayoutManager (mContext, 3);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setLayoutManager(mGlm);

        // A new adapter is created for each load, and its selection is what the OK handler reads.
        mAdapter = new RecyclerViewMediaPhoneAdapter (mDataset, mContext);
        mAdapter.setIsEdit(true);
        mAdapter.setItemToggleListener(new SelectableRecyclerView.OnItemToggle() {
            @Override
            public void onToggle(int pos) {
                refreshTitleText ();
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * With a limit of 5 and 2 items selected, the format receives (5, 2).
     */
    public void refreshTitleText () {
        mTitle.setText(mContext.getResources().getString(R.string.media_library_title_local_media, mLimit, mAdapter.getSelectedItemCount()));
    }
}
