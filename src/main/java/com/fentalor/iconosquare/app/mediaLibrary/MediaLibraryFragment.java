/*
 * Shows the account's media library as a three-column grid, lets the user filter it by used status
 * and by labels, add media from the camera or from local files, and delete selected media.
 * loadContent requests one page from the "media-library" endpoint. mediaLoad then takes a fetched
 * page and appends it to mDatasetOriginal. The part that passes the selector is forwarded to
 * displayMedia, which appends it to mDataset, the list the adapter shows. refreshDisplayedMedia
 * rebuilds mDataset from mDatasetOriginal whenever selectorOption or mSelectedLabel changes.
 * Uploads and deletions show a banner and end in successSubmit, errorSubmit,
 * checkAllUploadFinished or removeSelectionFromRecycler, which reset or trim the lists.
 * setEditMode and setType must be called before the view is created, because onCreateView and
 * initLayoutManager read them once.
 */
package com.fentalor.iconosquare.app.mediaLibrary;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.library.activity.GenericFragment;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewMediaLibraryAdapter;
import com.fentalor.iconosquare.library.callbacks.MediaLibraryCallback;
import com.fentalor.iconosquare.library.callbacks.MediaLibraryDeleteCallback;
import com.fentalor.iconosquare.library.callbacks.MediaLibraryMultipleUploadCallback;
import com.fentalor.iconosquare.library.callbacks.MediaLibraryUploadCallback;
import com.fentalor.iconosquare.library.icono.Permissions;
import com.fentalor.iconosquare.library.listener.EndlessRecyclerOnScrollListener;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.models.base.AppParams;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.okhttp.CountingFileRequestBody;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Requester;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.dialog.DialogMediaLabels;
import com.fentalor.iconosquare.library.views.dialog.DialogMediaLibraryChooser;
import com.fentalor.iconosquare.library.views.dialog.DialogMediaLibraryLocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each media entry is a string map read through keys such as "ico_id", "used" ("1" or "0") and
 * "labels" (comma-separated label ids). In edit mode the grid's first cell is a synthetic entry
 * with type "specif" and subtype "add_button".
 */
public class MediaLibraryFragment extends GenericFragment {

    // --- INSTANCE

    public static final int STATE_DIALOG = 1;
    public static final int STATE_API = 2;

    // --- CONST VALUES

    static final int MAX_FILE_NUMBER = 5;
    /**
     * Compared with selectorOption by equals; set by the three selector views in initSelector.
     */
    public static final String SELECTOR_ALL = "1";
    public static final String SELECTOR_USED = "2";
    public static final String SELECTOR_UNUSED = "3";

    // --- INTENT

    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_DELETE_MEDIA = 2;

    // --- UI

    View mInflated;
    RecyclerView mRecyclerView;
    GridLayoutManager mGlm;
    RecyclerViewMediaLibraryAdapter mAdapter;
    RelativeLayout mContainer, mNoData, mLayoutAction, mMultipleLayout;
    TextViewCustom mErrorMsg, mTips, mActionText, mLabelsSelected, mMultipleAction;
    LinearLayout mGroupLabel, mMultipleRow1, mMultipleRow2;
    ProgressBar mProgressRecycler;
    View mSelector;

    // --- PAGINATION
    public int mPage = 0; // default : 0
    /**
     * Sent as "limit" with each page request.
     */
    int mLimit = 200; // default 200
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    // --- DATA

    public ArrayList<HashMap<String, String>> mDataset, mDatasetOriginal;
    /**
     * Known labels, each a map with "ico_id" and "label". displayMedia adds only maps not already
     * present.
     */
    ArrayList<HashMap<String, String>> mLabels;
    /**
     * Ids of the labels chosen in the label dialog. While it is non-empty, loadContent fetches
     * nothing and filtering works only on what is already loaded.
     */
    ArrayList<String> mSelectedLabel;
    /**
     * Maps each multiple-upload id to whether its upload has finished.
     */
    HashMap<String, Boolean> mMultipleState;

    // --- MODES

    boolean isInEditMode = false;
    /**
     * Handed to the adapter only when it is created.
     */
    private int mType = STATE_DIALOG;
    /**
     * It starts as SELECTOR_ALL, so every media shows until another option is chosen.
     */
    String selectorOption = SELECTOR_ALL;

    // --- IMAGE INTENT

    String mCurrentPhotoPath;
    List<String> imagesEncodedList;
    String imageEncoded;

    // --- DIALOG

    DialogMediaLabels mDialogLabels;

    // ------------------------- GENERIC

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated once, and all later lookups go through mInflated.
        mInflated = inflater.inflate(R.layout.fragment_add_post_media_library, container, false);

        // The cast throws if the host is not a MainActivity; that exception is swallowed, so the
        // date picker is simply left alone.
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.hideGlobalDatePicker();
            }
        } catch (Exception e) {
        }

        // --- OTHERS VIEWS DEFINITIONS
        if (isInEditMode) {
            ((MainActivity) getActivity()).setTopBarTitle(getResources().getString(R.string.title_media_library));
        } else {
            // Outside edit mode the tips view stays invisible. In edit mode the host's title is
            // set instead, which requires the host to be a MainActivity.
            mTips = (TextViewCustom) mInflated.findViewById(R.id.tips);
            mTips.setVisibility(View.INVISIBLE);
        }

        mLabelsSelected = (TextViewCustom) mInflated.findViewById(R.id.labelsSelected);
        mErrorMsg = (TextViewCustom) mInflated.findViewById(R.id.error_msg);
        mRecyclerView = (RecyclerView) mInflated.findViewById(R.id.recycler_media);
        mGroupLabel = (LinearLayout) mInflated.findViewById(R.id.group_label);
        mLayoutAction = (RelativeLayout) mInflated.findViewById(R.id.layout_action);
        mNoData = (RelativeLayout) mInflated.findViewById(R.id.no_data);
        mContainer = (RelativeLayout) mInflated.findViewById(R.id.container);
        mActionText = (TextViewCustom) mInflated.findViewById(R.id.text_action);
        mSelector = mInflated.findViewById(R.id.selector);

        mMultipleLayout = (RelativeLayout) mInflated.findViewById(R.id.layout_multiple_upl);
        mMultipleAction = (TextViewCustom) mInflated.findViewById(R.id.text_multiple);
        mMultipleRow1 = (LinearLayout) mInflated.findViewById(R.id.items_multiple_row_1);
        // Created here rather than at declaration, so refreshLabelsSelectedTV and loadContent
        // depend on onCreateView having run first.
        mSelectedLabel = new ArrayList<>();

        mMultipleRow2 = (LinearLayout) mInflated.findViewById(R.id.items_multiple_row_2);
        mProgressRecycler = (ProgressBar) mInflated.findViewById(R.id.progess_recycler);
        // Returning true consumes every touch on the multiple-upload overlay, so the grid
        // underneath cannot be tapped while the overlay is shown.
        mMultipleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // Set touch listener for labels selection
        mGroupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLabelsSelection();
            }
        });

        // Wires the All/Used/Unused selector before the first load, so a tap on it filters
        // whatever has arrived.
        initSelector();

        // Posting the first load, instead of calling it here, makes it run only after onCreateView
        // has returned the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        }, 25);

        return mInflated;
    }

    /**
     * Refreshes the filter caption, then either logs the user out when the application object, its
     * user or the token is missing, or requests page mPage. No request is sent while labels are
     * selected. The spinner appears only for the very first load, when mDatasetOriginal is still
     * null.
     */
    public void loadContent() {
        refreshLabelsSelectedTV();
        if (IconosquareApplication.from(this.getContext()) == null
                || IconosquareApplication.from(this.getContext()).getUser_2() == null
                || IconosquareApplication.from(this.getContext()).getUser_2().getToken() == null) {
            if (this.getActivity() != null) {
                User.logout(this.getActivity());
            }
        } else {
            if (mSelectedLabel.size() == 0) {
                if (mDatasetOriginal == null) {
                    mProgressRecycler.setVisibility(View.VISIBLE);
                }
                String token = IconosquareApplication.from(getActivity()).getUser_2().getToken();
                Map<String, String> params = new HashMap<>();
                params.put("acc", String.valueOf(IconosquareApplication.from(getActivity()).getCompte().getIdIco()));
                params.put("tok", token);
                params.put("start", String.valueOf(mPage));
                params.put("limit", String.valueOf(mLimit));
                Requester r = new Requester(new MediaLibraryCallback(this), getActivity());
                try {
                    // Any exception while starting the request is ignored, so a first load that
                    // fails to start leaves the spinner visible.
                    r.run("media-library", params, token);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Appends the whole page to mDatasetOriginal but displays only the entries passing the
     * selector. For example, with selectorOption "2", entries whose "used" is "1" or "0", and one
     * without "used", the first and the third are shown. Label filtering is not applied here,
     * since loadContent only fetches while no label is selected.
     */
    public void mediaLoad(ArrayList<HashMap<String, String>> media, ArrayList<HashMap<String, String>> labels) {
        mProgressRecycler.setVisibility(View.GONE);
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Create dataset backup if needed
        if (mDatasetOriginal == null) {
            mDatasetOriginal = new ArrayList<>();
            if (isInEditMode) {
                HashMap<String, String> buttonS = new HashMap<>();
                buttonS.put("type", "specif");
                buttonS.put("subtype", "add_button");
                mDatasetOriginal.add(buttonS);
            }
        }

        // Add data to original dataset and display
        mDatasetOriginal.addAll(media);
        ArrayList<HashMap<String, String>> shown = new ArrayList<>();
        for (HashMap<String, String> entry : media) {
            // An entry without "used" is always shown. The entry.get("used") calls are therefore
            // reached only when the key exists.
            if (!entry.containsKey("used") || selectorOption.equals(SELECTOR_ALL)
                    || (selectorOption.equals(SELECTOR_USED) && entry.get("used").equals("1"))
                    || (selectorOption.equals(SELECTOR_UNUSED) && entry.get("used").equals("0"))) {
                shown.add(entry);
            }
        }
        displayMedia(shown, labels);
    }

    /**
     * Appends the given media to mDataset and merges new labels into mLabels. It then creates the
     * adapter on the first call or refreshes it on later ones. A banner still visible is hidden
     * half a second later.
     */
    public void displayMedia(ArrayList<HashMap<String, String>> media, ArrayList<HashMap<String, String>> labels) {
        // Create dataset if needed
        if (mDataset == null) {
            mDataset = new ArrayList<>();
            mLabels = new ArrayList<>();
            if (isInEditMode) {
                HashMap<String, String> buttonS = new HashMap<>();
                buttonS.put("type", "specif");
                buttonS.put("subtype", "add_button");
                mDataset.add(buttonS);
            }
        }

        mDataset.addAll(media);
        if (labels != null && labels.size() > 0) {
            // HashMap equality compares every key and value, so this drops incoming labels
            // identical to known ones and mLabels gains only new maps. The caller's list is
            // modified in place.
            labels.removeAll(mLabels);
            if (labels.size() > 0) {
                mLabels.addAll(labels);
            }
        }
        // In edit mode the add-button cell keeps the size at one or more. The error view can
        // therefore appear only outside edit mode when the result is empty.
        if (mDataset.size() > 0) {
            if (mAdapter == null) {
                initLayoutManager();
            } else {
                mAdapter.setDataset(mDataset);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mErrorMsg.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mGroupLabel.setVisibility(View.GONE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears any banner, such as "deleting", once the new data has been shown.
                hideActionLayout();
            }

        }, 500);
    }

    /**
     * Runs only while no adapter exists. The adapter is given the current mDataset reference, so
     * mDataset must be non-null before this call.
     */
    public void initLayoutManager() {
        if (mAdapter == null) {

            mGlm = new GridLayoutManager(getContext(), 3);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setVerticalScrollBarEnabled(true);
            mRecyclerView.setLayoutManager(mGlm);
            mAdapter = new RecyclerViewMediaLibraryAdapter(mDataset, this);
            mAdapter.setIsEdit(isInEditMode);
            mAdapter.setType(mType);
            mRecyclerView.setAdapter(mAdapter);
            // Each time the scroll listener asks for more, the next page number is requested
            // through loadContent. loadContent sends nothing while labels are selected.
            endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGlm) {
                @Override
                public void onLoadMore(int current_page) {
                    mPage++;
                    loadContent();
                }
            };
            // Six items is two rows of three, so the next page is requested when about two rows
            // remain below the visible ones.
            endlessRecyclerOnScrollListener.setVisibleThreshold(6);
            mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        }
    }

    /**
     * Builds the filter caption from at most the first two selected label names, looked up by
     * "ico_id" in mLabels. For selected ids whose names are A, B and C, it gives the plural
     * "filters" string, then "A, B and 1 more". With no selection it shows the "all" string, or an
     * empty text when detached from an activity.
     */
    public void refreshLabelsSelectedTV() {
        String label = "";
        if (mSelectedLabel.size() > 0) {
            label = getActivity().getString(R.string.filter) + " ";
            if (mSelectedLabel.size() > 1) {
                label = getActivity().getString(R.string.filters) + " ";
            }
            for (int i = 0; i < mSelectedLabel.size(); i++) {
                if (i <= 1) {
                    if (i > 0) {
                        label += ", ";
                    }
                    // An id with no matching label adds no name, though the comma before it is
                    // still added.
                    for (HashMap<String, String> l : mLabels) {
                        if (l.get("ico_id") != null && l.get("ico_id").equals(mSelectedLabel.get(i))) {
                            label += l.get("label");
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            if (mSelectedLabel.size() > 2) {
                label += " and " + (mSelectedLabel.size() - 2) + " more";
            }
        } else {
            label += (getActivity() != null ? getActivity().getString(R.string.label_all) : "");
        }

        mLabelsSelected.setText(label);
    }

    /**
     * Builds the label dialog from the known labels and the current selection. Its callback logs a
     * "filter" event, then takes the dialog's selection, refreshing the caption and the grid.
     */
    public void displayLabelsSelection() {
        mDialogLabels = new DialogMediaLabels(getContext(), mLabels, mSelectedLabel);
        mDialogLabels.setCallback(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                Weblogs weblogs = IconosquareApplication.from(getContext()).getWeblogs();
                weblogs.addLog(weblogs.createFullLog("mediaLibrary", "filter", null));

                // The selection list is replaced rather than copied into, so the new list becomes
                // the one loadContent and refreshDisplayedMedia consult.
                mSelectedLabel = mDialogLabels.getSelected();
                refreshLabelsSelectedTV();
                refreshDisplayedMedia();
                return true;
            }
        });
    }

    /**
     * Rebuilds mDataset from mDatasetOriginal using both filters. With labels selected, an entry
     * must pass the selector and list at least one selected id in "labels". For selected
     * ["4","9"], an entry with labels "2,9" is kept and one with "2,3" is dropped. Entries without
     * "labels", the add-button cell included, are dropped then. With no labels selected, only the
     * selector applies.
     */
    public void refreshDisplayedMedia() {
        ArrayList<HashMap<String, String>> dataLabeled = new ArrayList<>();
        if (mSelectedLabel.size() > 0) {
            // Create displayed dataset depending on label selection
            for (HashMap<String, String> entry : mDatasetOriginal) {
                boolean isSelected = false;

                // check matching used media status and medias labels
                if ((!entry.containsKey("used") || selectorOption.equals(SELECTOR_ALL)
                        || (selectorOption.equals(SELECTOR_USED) && entry.get("used").equals("1")) || (selectorOption
                        .equals(SELECTOR_UNUSED) && entry.get("used").equals("0")))
                        && entry.get("labels") != null && entry.get("labels").split(",").length > 0) {
                    String[] labels = entry.get("labels").split(",");
                    for (int pos = 0; pos < labels.length; pos++) {
                        if (mSelectedLabel.contains(labels[pos])) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                if (isSelected) {
                    dataLabeled.add(entry);
                }
            }
        } else {
            // Create displayed dataset depending on medias used status
            if (mDatasetOriginal != null && mDatasetOriginal instanceof ArrayList && mDatasetOriginal.size() > 0) {
                for (HashMap<String, String> entry : mDatasetOriginal) {
                    if (!entry.containsKey("used") || selectorOption.equals(SELECTOR_ALL)
                            || (selectorOption.equals(SELECTOR_USED) && entry.get("used").equals("1"))
                            || (selectorOption.equals(SELECTOR_UNUSED) && entry.get("used").equals("0"))) {
                        dataLabeled.add(entry);
                    }
                }
            }
        }
        // mDataset now points to a new list, so the adapter has to be handed it with setDataset.
        // Otherwise it would keep showing the old one.
        mDataset = dataLabeled;
        if (mAdapter == null) {
            initLayoutManager();
        }

        // Refresh data in adapter
        if (mDataset == null || mDataset.size() == 0) {
            mNoData.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        } else {
            mNoData.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.VISIBLE);
        }
        mAdapter.setDataset(mDataset);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before onCreateView so the view, the adapter and the add-button cell use the
     * mode.
     */
    public void setEditMode(boolean isEdit) {
        isInEditMode = isEdit;
    }

    /**
     * In edit mode, shows an informational alert about the per-upload file limit on the first use
     * only. Pressing OK stores "mediaLib_maxFilAlert" with value "shown" in the app params, then
     * goes on to the permission check. Later clicks find that value and go straight to
     * checkWritePerms.
     */
    public void addButtonOnClick() {
        if (isInEditMode) {
            boolean showAlertInfo = true;
            AppParams paramAlertInfo = IconosquareApplication.from(getContext()).getDatabase().getAppParamsDAO()
                    .getById("mediaLib_maxFilAlert");
            // The stored parameter counts only when it has a non-empty name and the value "shown";
            // anything else shows the alert again.
            if (paramAlertInfo != null && paramAlertInfo.getName() != null && !paramAlertInfo.getName().equals("")) {
                if (paramAlertInfo.getValue() != null && paramAlertInfo.getValue().equals("shown")) {
                    showAlertInfo = false;
                }
            }

            if (showAlertInfo) {
                new AlertDialog.Builder(getContext()).setIcon(null).setTitle(getString(R.string.information))
                        .setMessage(getString(R.string.media_library_alert_limit, MAX_FILE_NUMBER)).setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_long), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppParams param = new AppParams();
                                param.setName("mediaLib_maxFilAlert");
                                param.setValue("shown");
                                IconosquareApplication.from(getContext()).getDatabase().getAppParamsDAO().add(param);
                                checkWritePerms();
                            }
                        }).show();
            } else {
                checkWritePerms();
            }
        }
    }

    /**
     * Creates an empty uniquely named "JPEG_<timestamp>_….jpg" file in the app's external pictures
     * directory and records its absolute path. On IOException it returns null, which
     * startPhotoIntent treats as a reason not to launch the camera.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = "JPEG_" + Date.getCurrentTimestamp() + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(timeStamp, ".jpg", storageDir);
            mCurrentPhotoPath = image.getAbsolutePath();
        } catch (IOException ex) {
            // Error occurred while creating the File
        }
        return image;
    }

    /**
     * Logs an "addMedia" event and opens the chooser dialog, which receives this fragment.
     */
    private void displayChooserIntent() {
        Weblogs weblogs = IconosquareApplication.from(getContext()).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("mediaLibrary", "addMedia", null));

        DialogMediaLibraryChooser dialog = new DialogMediaLibraryChooser(this);
        dialog.show();
    }

    /**
     * Launches the camera only when some activity can handle the capture intent and the target
     * file was created. The file is exposed through the FileProvider whose authority is the
     * package name plus ".fileprovider", which must match the provider the app declares.
     */
    public void startPhotoIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(this.getContext().getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext()
                        .getPackageName() + ".fileprovider", photoFile);

                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The grant flags apply to URIs in the intent's data and ClipData. Putting the
                // output URI in ClipData makes the read and write grants reach the camera app.
                takePictureIntent.setClipData(ClipData.newRawUri(null, photoURI));
                // With EXTRA_OUTPUT the camera writes the full image into the file.
                // onActivityResult then reads mCurrentPhotoPath instead of the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful photo is uploaded at once. Every failure on this path, from a missing user
        // to a rejected extension, ends in errorSubmit through the catch.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            showActionLayout(getString(R.string.upload_in_progress, "0%"));
            try {

                String token = IconosquareApplication.from(getContext()).getUser_2().getToken();
                HashMap<String, String> params = new HashMap<>();
                params.put("acc", String.valueOf(IconosquareApplication.from(getContext()).getCompte().getIdIco()));
                params.put("tok", token);

                Requester r = new Requester(new MediaLibraryUploadCallback(this), getContext());

                File file = new File(mCurrentPhotoPath);

                CountingFileRequestBody.ProgressListener progressListener = new CountingFileRequestBody.ProgressListener() {
                    @Override
                    public void transferred(long total, long num) {
                        // For total 2,000,000 and num 500,000 this gives 25.0, shown as "25%".
                        // When num equals total it gives exactly 100, and the "upload over" text
                        // appears.
                        final double percent = 100 * ((double) num / total);
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Posting to the UI thread keeps the text update on the main thread
                        // whatever thread reports progress. A detached fragment skips it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (percent < 100) {
                                    mActionText.setText(getString(R.string.upload_in_progress,
                                            String.valueOf(((int) percent)) + "%"));
                                } else if ((int) percent == 100) {
                                    mActionText.setText(getString(R.string.upload_over));
                                }
                            }
                        });

                    }
                };

                // Check ext
                String ext = file.getName().substring(file.getName().lastIndexOf(".")).replace(".", "");
                if (Requester.AUTHORIZED_EXT_UPLOAD.contains(ext)) {

                    final Uri uri = Uri.fromFile(file);

                    // Make request
                    if (!r.uploadFile(new File(uri.getPath()), "media-library", params, token, progressListener)) {
                        // A false result from uploadFile is turned into an exception so that all
                        // failures share the single errorSubmit path.
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }

            } catch (Exception e) {
                errorSubmit();
            }
        } else if (requestCode == REQUEST_DELETE_MEDIA && resultCode == Activity.RESULT_OK) {
            // Check we have correct id param
            if (data != null && data.getStringExtra("media_id") != null && !data.getStringExtra("media_id").equals("")) {
                // Log event
                Weblogs weblogs = IconosquareApplication.from(getContext()).getWeblogs();
                HashMap<String, String> extraParams = new HashMap<>();
                extraParams.put("nb", "1");
                weblogs.addLog(weblogs.createFullLog("mediaLibrary", "deleteMedia", extraParams));
                // Launch deleting request
                IconosquareApplication iconosquareApplication = IconosquareApplication.from(getContext());
                showActionLayout(getString(R.string.media_library_deleting));
                String token = iconosquareApplication.getUser_2().getToken();
                HashMap<String, String> params = new HashMap<>();
                params.put("acc", String.valueOf(iconosquareApplication.getCompte().getIdIco()));
                params.put("tok", token);
                params.put("media_id", data.getStringExtra("media_id"));

                Requester r = new Requester(new MediaLibraryDeleteCallback(this), getContext());
                try {
                    r.run("media-library", params, token, Requester.METHOD_DELETE);
                } catch (Exception e) {
                    hideActionLayout();
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only in edit mode and waits 100 ms before checking storage permission. The chooser
     * opens when the check returns true. After a grant, onRequestPermissionsResult calls this
     * method again, so the chooser opens then.
     */
    public void checkWritePerms() {
        if (isInEditMode) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Permissions.verifyStoragePermissionsInFragment(MediaLibraryFragment.this)) {
                        displayChooserIntent();
                    }

                }
            }, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            case Permissions.REQUEST_EXTERNAL_STORAGE:
                // Only the first result is read; an empty result array counts as a denial and
                // shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWritePerms();
                } else {
                    Toast.makeText(getContext(), getString(R.string.need_write_perms), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Swaps the action bars to match the adapter's selection. When items are selected, the
     * fragment's own bar is hidden and made unclickable, and the host adds a media library bar
     * whose close clears the selection and whose delete asks for confirmation. With no selection,
     * the host bar is removed and the fragment's bar restored. Nothing happens before the adapter
     * exists.
     */
    public void updateUI() {
        if (mAdapter != null) {
            if (mAdapter.getSelectedItemCount() > 0) {
                ((LinearLayout) mInflated.findViewById(R.id.action_bar)).setVisibility(View.INVISIBLE);
                ((LinearLayout) mInflated.findViewById(R.id.action_bar)).setClickable(false);

                LinearLayout actionBar = (LinearLayout) ((MainActivity) getActivity())
                        .addActionBar(R.layout.action_bar_media_library);
                if (actionBar != null) {
                    actionBar.findViewById(R.id.cta_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapter.clearSelections(true);
                        }
                    });

                    actionBar.findViewById(R.id.cta_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteSelection(STATE_DIALOG);
                        }
                    });
                }
            } else {

                if (this.getActivity() != null) {
                    ((MainActivity) getActivity()).removeActionBar();
                }

                ((LinearLayout) mInflated.findViewById(R.id.action_bar)).setVisibility(View.VISIBLE);
                ((LinearLayout) mInflated.findViewById(R.id.action_bar)).setClickable(true);

            }
        }
    }

    /**
     * Deleting is two-step: STATE_DIALOG asks for confirmation with the selected count, and its
     * Yes calls back with STATE_API. That second call logs the count, shows the "deleting" banner
     * and sends one DELETE with every selected "ico_id" joined by commas. For selected cells
     * holding ids "12" and "30", "media_id" is "12,30".
     */
    public void deleteSelection(int state) {

        if (state == STATE_API) {

            // Log event
            Weblogs weblogs = IconosquareApplication.from(getContext()).getWeblogs();
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("nb", String.valueOf(mAdapter.getSelectedItemCount()));
            weblogs.addLog(weblogs.createFullLog("mediaLibrary", "deleteMedia", extraParams));
            // Start deletion
            IconosquareApplication iconosquareApplication = IconosquareApplication.from(getContext());
            showActionLayout(getString(R.string.media_library_deleting));

            // Compute ids to send
            String id = "";
            ArrayList<Integer> items = (ArrayList<Integer>) mAdapter.getSelectedItems();
            for (int i = 0; i < items.size(); i++) {
                // Each position comes from the adapter's selectedItems keys, read by index, while
                // items only sets how many ids are read.
                id += (i > 0 ? "," : "") + mDataset.get(mAdapter.selectedItems.keyAt(i)).get("ico_id");
            }
            String token = iconosquareApplication.getUser_2().getToken();
            HashMap<String, String> params = new HashMap<>();
            params.put("acc", String.valueOf(iconosquareApplication.getCompte().getIdIco()));
            params.put("tok", token);
            params.put("media_id", id);

            Requester r = new Requester(new MediaLibraryDeleteCallback(this), getContext());
            try {
                r.run("media-library", params, token, Requester.METHOD_DELETE);
            } catch (Exception e) {
                hideActionLayout();
            }

        } else if (mAdapter.getSelectedItemCount() > 0 && getContext() != null) {
            new AlertDialog.Builder(getContext()).setIcon(null).setTitle(getString(R.string.media_library_delete_title))
                    .setMessage(getString(R.string.media_library_delete_descrip, mAdapter.getSelectedItemCount()))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelection(STATE_API);
                        }
                    }).setNegativeButton("No", null).show();
        }
    }

    /**
     * Changes the text only when the banner is not already visible. A second call while it shows
     * keeps the first message; errorSubmit sets its text directly to get past this.
     */
    public void showActionLayout(String msg) {
        if (mLayoutAction != null && mLayoutAction.getVisibility() != View.VISIBLE) {
            mActionText.setText(msg);
            mLayoutAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the text as it hides the banner, so a later showActionLayout always starts from fresh
     * text.
     */
    public void hideActionLayout() {
        if (mLayoutAction != null && mLayoutAction.getVisibility() != View.GONE) {
            mLayoutAction.setVisibility(View.GONE);
            mActionText.setText("");
        }
    }

    /**
     * Removes the deleted entries from both lists, clears the selection, rebuilds the grid,
     * removes the host action bar and hides the banner. Walking the selected positions from the
     * end removes higher positions first when the list is ascending, which keeps the remaining
     * positions valid. The (int) cast selects remove by index, not remove by object.
     */
    public void removeSelectionFromRecycler() {

        // Get id list
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Integer> items = (ArrayList<Integer>) mAdapter.getSelectedItems();
        for (int i = items.size() - 1; i > -1; i--) {
            ids.add(mDataset.get(items.get(i)).get("ico_id"));
            mDataset.remove((int) items.get(i));
        }

        // Remove from original
        for (int i = mDatasetOriginal.size() - 1; i > -1; i--) {
            if (ids.contains(mDatasetOriginal.get(i).get("ico_id"))) {
                mDatasetOriginal.remove(i);
            }
        }

        mAdapter.setDataset(mDataset);
        mAdapter.clearSelections(false);
        // Runs after mDatasetOriginal is trimmed and rebuilds mDataset from it, so the current
        // filters still apply.
        refreshDisplayedMedia();
        ((MainActivity) getActivity()).removeActionBar();
        hideActionLayout();
    }

    /**
     * Logs the completion, shows the success text and reloads, keeping the banner up for two
     * seconds.
     */
    public void successSubmit() {

        // Log success event
        Weblogs weblogs = IconosquareApplication.from(getContext()).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("mediaLibrary", "addMediaCompleted", null));

        mActionText.setText(getString(R.string.media_library_success_upload));
        mSelectedLabel.clear();
        // Paging restarts at 0 and both lists are reset to null, as in the other reloads, so the
        // reload replaces the library (with its "add" cell) rather than appending to it.
        mPage = 0;
        mDatasetOriginal = null;
        mDataset = null;
        loadContent();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideActionLayout();
            }

        }, 2000);
    }

    /**
     * Logs the error and hides the multiple-upload overlay. It shows the error text directly,
     * replacing any message already in the banner, and hides the banner after three seconds.
     */
    public void errorSubmit() {

        // Log error
        Weblogs weblogs = IconosquareApplication.from(getContext()).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("mediaLibrary", "addMediaUploadError", null));

        mMultipleLayout.setVisibility(View.GONE);
        mLayoutAction.setVisibility(View.VISIBLE);
        mActionText.setText(getString(R.string.error_schedule));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideActionLayout();
            }
        }, 3000);
    }

    /**
     * Opens the local media picker, which receives this fragment and the per-upload file limit.
     */
    public void startLocalMediaDialog() {
        DialogMediaLibraryLocalMedia dialog = new DialogMediaLibraryLocalMedia(this, MAX_FILE_NUMBER);
        dialog.show();
    }

    /**
     * Starts one upload per path. Each gets an id "upl_<index>_<timestamp>", marked unfinished in
     * mMultipleState, and a tile with a circle-cropped thumbnail, a loader and a percent text
     * handed to the upload callback. A path whose upload cannot start is removed from the map and
     * reported through errorSubmit. The overlay appears only if some upload is still registered.
     */
    public void startMultipleUpload(List<String> imagesEncodedList) {
        if (imagesEncodedList.size() > 0) {
            mMultipleState = new HashMap<>();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            mMultipleAction.setText(getString(R.string.uploading));
            int added = 1;
            for (int i = 0; i < imagesEncodedList.size(); i++) {
                // The loop index keeps ids distinct even when several share one timestamp.
                String upload_id = "upl_" + i + "_" + Date.getCurrentTimestamp();
                String media = imagesEncodedList.get(i);
                File file = new File(media);
                // Marked before the request starts, so checkAllUploadFinished sees this upload as
                // pending until its callback reports it.
                mMultipleState.put(upload_id, false);
                final FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.media_library_multiple_upload,
                        null);
                Glide.with(getContext()).load(file).apply(new RequestOptions().centerCrop().circleCrop())
                        .into(((ImageView) layout.findViewById(R.id.items_multiple_img)));

                try {

                    String token = IconosquareApplication.from(getContext()).getUser_2().getToken();
                    Map<String, String> params = new HashMap<>();
                    params.put("acc", String.valueOf(IconosquareApplication.from(getContext()).getCompte().getIdIco()));
                    params.put("tok", token);

                    Requester r = new Requester(new MediaLibraryMultipleUploadCallback(this, upload_id,
                            (ProgressBar) layout.findViewById(R.id.loader), (TextViewCustom) layout
                                    .findViewById(R.id.items_multiple_txt)), getContext());

                    CountingFileRequestBody.ProgressListener progressListener = new CountingFileRequestBody.ProgressListener() {
                        @Override
                        public void transferred(long total, long num) {
                            // Same arithmetic as the single upload: 750 of 1,000 bytes gives
                            // "75%", and the final call shows "100%".
                            final double percent = 100 * ((double) num / total);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (percent < 100) {
                                            ((TextViewCustom) layout.findViewById(R.id.items_multiple_txt))
                                                    .setText(((int) percent) + "%");
                                        } else {
                                            ((TextViewCustom) layout.findViewById(R.id.items_multiple_txt))
                                                    .setText("100%");
                                        }
                                    }
                                });
                            }

                        }
                    };

                    // The extension is cut from the path; a path without a dot throws here and
                    // lands in the catch.
                    String ext = media.substring(media.lastIndexOf(".")).replace(".", "");
                    if (Requester.AUTHORIZED_EXT_UPLOAD.contains(ext)) {

                        if (!r.uploadFile(file, "media-library", params, token, progressListener)) {
                            throw new Exception();
                        }
                    } else {
                        throw new Exception();
                    }

                    // Only tiles whose upload started are counted. With five files, tiles 1 and 2
                    // go to row one, and tiles 3 to 5 pass both tests (3 > 2, 3 > 5/2 = 2) and go
                    // to row two. With three files, tiles 1 and 2 fill row one and tile 3 goes to
                    // row two.
                    if (added > 2 && added > imagesEncodedList.size() / 2) {
                        mMultipleRow2.addView(layout);
                    } else {
                        mMultipleRow1.addView(layout);
                    }
                    added++;
                } catch (Exception e) {
                    mMultipleState.remove(upload_id);
                    errorSubmit();
                }
            }

            if (!mMultipleState.isEmpty()) {
                mMultipleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks one upload as finished, then scans every entry; any false one stops the scan. When
     * none is pending it shows "upload over", clears the map, the label selection, both lists and
     * the page, and reloads. Two seconds later it hides the overlay and removes all tiles.
     */
    public void checkAllUploadFinished(String upload_id) {
        // Mark as finished
        mMultipleState.put(upload_id, true);

        // Get state
        boolean allFinished = true;
        Iterator it = mMultipleState.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            // The raw entry's value is unboxed to the Boolean stored by startMultipleUpload.
            if (!((boolean) pair.getValue())) {
                allFinished = false;
                break;
            }
        }

        // Reload the library once every upload has finished
        if (allFinished) {

            mMultipleAction.setText(getString(R.string.upload_over));
            mMultipleState.clear();
            mSelectedLabel.clear();
            mDatasetOriginal = null;
            mDataset = null;
            mPage = 0;
            loadContent();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMultipleLayout.setVisibility(View.GONE);
                    mMultipleRow1.removeAllViews();
                    mMultipleRow2.removeAllViews();
                }

            }, 2000);
        }
    }

    /**
     * With a selection, the press only clears it and returns false; otherwise it returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (mAdapter != null && mAdapter.getSelectedItemCount() > 0) {
            mAdapter.clearSelections(true);
            return false;
        }
        return true;
    }

    /**
     * Reads straight from the adapter, so it may only be called once the adapter exists.
     */
    public int getSelectedItemCount() {
        return mAdapter.getSelectedItemCount();
    }

    /**
     * Sizes and moves the sliding indicator under the All/Used/Unused options, and switches
     * selectorOption when one is tapped.
     */
    private void initSelector() {
        ViewTreeObserver vto = mSelector.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // MATCH_PARENT and WRAP_CONTENT are negative constants, so this passes only once
                // the "all" option has an explicit width. The listener then copies that width to
                // the indicator and removes itself so it runs once.
                if (mInflated.findViewById(R.id.selectorAll).getLayoutParams().width > 0) {
                    mSelector.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = mSelector.getLayoutParams();
                    params.width = mInflated.findViewById(R.id.selectorAll).getLayoutParams().width;
                    mSelector.setLayoutParams(params);
                }
            }

        });
        // The tapped option moves the indicator to the end (unused), centre (used) or start
        // (anything else). It turns that option's text accent-coloured, greys the other two and
        // sets selectorOption.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSelector.getLayoutParams();
                // Each option clears the other two position rules before adding its own, so only
                // one alignment applies.
                switch (v.getId()) {
                case R.id.selectorUnused:
                    params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    mSelector.setLayoutParams(params);
                    ((TextViewCustom) v).setTextColor(ContextCompat.getColor(v.getContext(), R.color.colorAccent));
                    ((TextViewCustom) mInflated.findViewById(R.id.selectorUsed)).setTextColor(ContextCompat.getColor(
                            v.getContext(), R.color.v2bb_dark_grey_darker));
                    ((TextViewCustom) mInflated.findViewById(R.id.selectorAll)).setTextColor(ContextCompat.getColor(
                            v.getContext(), R.color.v2bb_dark_grey_darker));
                    selectorOption = SELECTOR_UNUSED;
                    break;
                case R.id.selectorUsed:
                    params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    mSelector.setLayoutParams(params);
                    ((TextViewCustom) v).setTextColor(ContextCompat.getColor(v.getContext(), R.color.colorAccent));
                    ((TextViewCustom) mInflated.findViewById(R.id.selectorAll)).setTextColor(ContextCompat.getColor(
                            v.getContext(), R.color.v2bb_dark_grey_darker));
                    ((TextViewCustom) mInflated.findViewById(R.id.selectorUnused)).setTextColor(ContextCompat.getColor(
                            v.getContext(), R.color.v2bb_dark_grey_darker));
                    selectorOption = SELECTOR_USED;
                    break;
                default:
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                    mSelector.setLayoutParams(params);
                    ((TextViewCustom) v).setTextColor(ContextCompat.getColor(v.getContext(), R.color.colorAccent));
                    ((TextViewCustom) mInflated.findViewById(R.id.selectorUsed)).setTextColor(ContextCompat.getColor(
                            v.getContext(), R.color.v2bb_dark_grey_darker));
                    ((TextViewCustom) mInflated.findViewById(R.id.selectorUnused)).setTextColor(ContextCompat.getColor(
                            v.getContext(), R.color.v2bb_dark_grey_darker));
                    selectorOption = SELECTOR_ALL;
                }
                // Refiltering from mDatasetOriginal shows the new option at once without a
                // request, and any label selection is applied again.
                refreshDisplayedMedia();
            }
        };

        // The three options share one listener; selectorAll is handled by the default branch.
        mInflated.findViewById(R.id.selectorAll).setOnClickListener(listener);
        mInflated.findViewById(R.id.selectorUsed).setOnClickListener(listener);
        mInflated.findViewById(R.id.selectorUnused).setOnClickListener(listener);
    }

    /**
     * Must be called before the adapter is created, since initLayoutManager passes mType to it
     * only once.
     */
    public void setType(int state) {
        mType = state;
    }
}
