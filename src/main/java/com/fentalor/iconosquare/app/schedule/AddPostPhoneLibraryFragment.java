/*
 * Shows the device's images in a three-column grid when storage permission is available, or a
 * permission error when it is not. Loading runs each time the tab becomes visible, 100 ms later so
 * that the views from onCreateView exist. It runs again when the activity forwards a storage
 * permission grant. Each load re-reads the image list through Device.getImagesPath and builds a
 * new adapter.
 */
package com.fentalor.iconosquare.app.schedule;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMediaPhoneAdapter;
import com.fentalor.iconosquare.library.icono.Permissions;
import com.fentalor.iconosquare.library.utils.Device;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.util.ArrayList;
import java.util.HashMap;

public class AddPostPhoneLibraryFragment extends Fragment {

    View mInflated;
    GridLayoutManager mGlm;
    RecyclerView mRecyclerView;
    TextViewCustom mPermsError;
    RecyclerViewMediaPhoneAdapter mAdapter;
    ArrayList<HashMap<String, String>> mDataset;
    /**
     * Starts as false and changes only through setIsEditMode.
     */
    boolean isEditMode = false;
    public AddPostPhoneLibraryFragment() {
        isEditMode = false;
    }

    public void setIsEditMode(boolean value){
        isEditMode = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflated = inflater.inflate(R.layout.fragment_add_post_phone_library, container, false);

        mPermsError = mInflated.findViewById(R.id.perms_error);
        mRecyclerView = mInflated.findViewById(R.id.recycler_media);

        return mInflated;
    }

    public void loadMediaFromStorage(){
        // Media
        final boolean readPerm = Permissions.verifyStoragePermissions(getActivity());
        // The dataset, layout manager and adapter are all replaced on every successful call, so
        // the grid reflects the gallery as it is at that moment.
        if(readPerm){
            mPermsError.setVisibility(View.GONE);
            mDataset = Device.getImagesPath(getActivity());
            mRecyclerView.setVisibility(View.VISIBLE);

            // Three columns per row.
            mGlm = new GridLayoutManager(getContext(), 3);
            // Tells the RecyclerView that item changes never alter its own size, which lets it
            // skip full relayouts.
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setVerticalScrollBarEnabled(true);
            mRecyclerView.setLayoutManager(mGlm);

            mAdapter = new RecyclerViewMediaPhoneAdapter(mDataset, getContext());
            mRecyclerView.setAdapter(mAdapter);
        }else{
            mPermsError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Deferred by 100 ms because the pager can set the hint before onCreateView has
            // assigned mPermsError and mRecyclerView.
            Handler handler = new Handler(); //wait until fragment is loaded
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadMediaFromStorage();
                }
            }, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Same filter as the camera tab: the first result for the storage request code must be a
        // grant, and anything else is ignored.
        final boolean granted = requestCode == Permissions.REQUEST_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            loadMediaFromStorage();
        }
    }

}
