/*
 * Lets the user take a new photo with the device camera and pass it on to post creation. Tapping
 * the photo button creates an empty JPEG in the app's external pictures folder, records its path
 * in mCurrentPhotoPath, and launches the camera with a FileProvider URI to write into. When the
 * camera returns OK, the file is shown and the confirm and cancel actions replace the photo
 * button; Next then sends a local-photo descriptor to SchedulerPostEditActivity. Each time the tab
 * becomes visible, and after a storage permission grant, the photo button is shown or hidden
 * according to write permission. Without a camera, the whole group is replaced by an error
 * message.
 */
package com.fentalor.iconosquare.app.schedule;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.library.icono.Permissions;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AddPostDirectPhotoFragment extends Fragment {

    View mInflated;

    Button actionNext;
    RelativeLayout actions;
    ImageView actionPhoto;
    TextViewCustom actionCancel;
    TextViewCustom message;
    LinearLayout group;

    /**
     * Absolute path of the file the camera was told to write into. createImageFile sets it before
     * the camera starts, and onActivityResult and the Next button read it back.
     */
    String mCurrentPhotoPath;
    ImageView mImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The path is restored here because the fragment may be recreated while the camera app
            // is in front. Without this, onActivityResult would build a File from a null path.
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflated = inflater.inflate(R.layout.fragment_add_post_direct_photo, container, false);

        //init views
        group = mInflated.findViewById(R.id.group);
        message = mInflated.findViewById(R.id.message);
        mImageView = mInflated.findViewById(R.id.photo);
        actions = mInflated.findViewById(R.id.action_confirm);
        actionPhoto = mInflated.findViewById(R.id.action_photo);
        actionCancel = mInflated.findViewById(R.id.action_cancel);
        actionNext = mInflated.findViewById(R.id.action_next);
        // Without a camera no listeners are attached, so the action views never react to taps.
        if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) == false){
            group.setVisibility(View.GONE);
            mInflated.findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
        }else {

            //listeners
            actionPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        dispatchTakePictureIntent();
                    } catch(IOException e){
                        Toast.makeText(getContext(),getContext().getString(R.string.cant_save),Toast.LENGTH_LONG).show();
                    }
                }
            });
            actionCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPhoto.setVisibility(View.VISIBLE);
                    actions.setVisibility(View.GONE);
                    // Resource id 0 clears the preview. The photo file and mCurrentPhotoPath are
                    // left as they are, and the next photo replaces the path.
                    mImageView.setImageResource(0);
                }
            });
            actionNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mode", "create");
                    // Builds the same descriptor that SchedulerPreviewActivity.parseInfos reads
                    // for local media. A path /x/JPEG_42_7.jpg gives "loc;;/x/JPEG_42_7.jpg;;pho".
                    // The cast assumes the button's context is the hosting Activity.
                    params.put("params",AddPostActivity.TYPE_LOCAL+";;"+mCurrentPhotoPath+";;"+"pho");
                    new Router((Activity) v.getContext()).changeActivity(SchedulerPostEditActivity.class, params);
                }
            });
        }
        return mInflated;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera writes to the URI given in EXTRA_OUTPUT, so data is not read; the image comes
        // from the file at mCurrentPhotoPath. Any other result, including a cancel, brings back
        // the photo button.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            Glide.with(getContext())
                    .load(new File(mCurrentPhotoPath))
                    .apply(new RequestOptions().placeholder(R.drawable.v2bb_ic_placeholder_media).fitCenter())
                    .into(mImageView);

            actionPhoto.setVisibility(View.GONE);
            actions.setVisibility(View.VISIBLE);
        } else {
            actionPhoto.setVisibility(View.VISIBLE);
            actions.setVisibility(View.GONE);
        }

    }

    //--------------------------------------------------------------------------------------------------------------------------
    //
    // Below is specified code to handle photo taken from scheduler
    //
    //--------------------------------------------------------------------------------------------------------------------------

    //request code to pass to onActivityResult()
    static final int REQUEST_TAKE_PHOTO = 1;

    // Create an image file name
    private File createImageFile() throws IOException {
        // createTempFile inserts a unique number between prefix and suffix. A timestamp of 42
        // gives a name like JPEG_42_<digits>.jpg, so two photos taken in the same instant do not
        // collide.
        String timeStamp = String.valueOf(Date.getCurrentTimestamp());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Keep the file path for loading and posting the photo
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for this package with the
                // ".fileprovider" suffix, and the file must lie inside one of its configured
                // paths. Otherwise getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        getContext().getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);
                // The grants apply to URIs carried in the intent's data or ClipData. Setting the
                // ClipData below is what lets the camera app write to photoURI.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.setClipData(ClipData.newRawUri(null, photoURI));
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // It is started from the fragment, so the result comes back to this fragment's
                // onActivityResult with REQUEST_TAKE_PHOTO.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this when the tab becomes the current page, which can happen before
        // onCreateView has run.
        if (isVisibleToUser) {
            checkWritePerms();
        }
    }

    public void checkWritePerms(){
        // The 100 ms delay gives the views time to exist, because the runnable uses message and
        // actionPhoto, which stay null until onCreateView assigns them.
        Handler handler = new Handler(); //wait until fragment is loaded
        handler.postDelayed(new Runnable() {
            public void run() {
                // With permission, the user sees the no-photo message and the photo button.
                // Without it, they see a permission message and no button.
                final boolean isWritePermissionGranted = Permissions.verifyStoragePermissions(getActivity());
                if(isWritePermissionGranted){
                    message.setText(R.string.no_photo_taken);
                    actionPhoto.setVisibility(View.VISIBLE);
                }else{
                    message.setText(R.string.need_write_perms);
                    actionPhoto.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for the storage request code triggers a recheck; denials and other codes
        // leave the screen as it is. The activity forwards every permission result here.
        final boolean granted = requestCode == Permissions.REQUEST_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            checkWritePerms();
        }
    }
}
