/*
 * Previews one photo or video described by a ";;"-separated info string, then lets the user delete
 * it, close the preview, or go on to schedule a post. Both constructors call parseInfos, which
 * fills from, uri, type and idIco, before initDialog uses type to choose the image or video view
 * and shows the dialog. Photos load through Glide: from a File when the source is "loc", and from
 * the uri string otherwise. Videos start in the player after a 100 ms delay. Dismissal releases
 * the player or clears Glide's hold on the image.
 */
package com.fentalor.iconosquare.library.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.schedule.SchedulerPostEditActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;
import com.fentalor.iconosquare.library.views.customViews.VideoPlayerCustomView;

import java.io.File;
import java.util.HashMap;

public class DialogMediaPreview extends DialogFromRecycler {
    String type;
    String uri;
    String idIco;
    /**
     * Either "loc" or "mdlib" after a successful parse. It decides whether the photo uri is loaded
     * as a File.
     */
    String from;

    ImageView image;
    VideoPlayerCustomView video;

    TextViewCustom mCTACancel, mCTADelete;

    /**
     * When true, the delete action replaces the cancel action.
     */
    boolean mIsEdit = false;

    Handler.Callback mDeleteCallback;

    /**
     * Kept whole because the OK action forwards it unchanged.
     */
    String mBasicInfos;

    public DialogMediaPreview (Context context, String basicInfos) {
        mContext = context;
        mBasicInfos = basicInfos;
        
        parseInfos ();
        initDialog();
    }

    public DialogMediaPreview (Context context, String basicInfos, boolean isEdit) {
        mIsEdit = isEdit;
        mContext = context;
        mBasicInfos = basicInfos;

        parseInfos ();
        initDialog();
    }

    public void setDeleteCallback (Handler.Callback callback) {
        mDeleteCallback = callback;
    }

    // Format: from;;uri;;type[;;idIco]
    private void parseInfos () {
        // For example, "loc;;/sdcard/a.jpg;;pho" splits into three parts, giving a local photo. A
        // wrong part count or an unknown source leaves uri and type null, and an empty string
        // leaves from null as well.
        if (!mBasicInfos.equals("")) {
            String[] infos = mBasicInfos.split(";;");
            from = infos[0];
            switch (from) {
                case "loc":
                    if (infos.length == 3) {
                        type = infos[2];
                        uri = infos[1];
                    }
                    break;
                case "mdlib":
                    if (infos.length == 4) {
                        idIco = infos[3];
                        type = infos[2];
                        uri = infos[1];
                    }
                    break;
            }
        }
    }

    private void initDialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_media_preview, null);

        mDialog.setContentView(view);
        mDialog.setTitle(null);

        TextViewCustom title = ((TextViewCustom)mDialog.findViewById(R.id.title));
        title.setText(mContext.getResources().getString(R.string.preview));

        video = (VideoPlayerCustomView)mDialog.findViewById(R.id.video);
        image = (ImageView)mDialog.findViewById(R.id.image);
        mCTADelete = (TextViewCustom) mDialog.findViewById(R.id.cta_delete);
        mCTACancel = (TextViewCustom) mDialog.findViewById(R.id.cancel_action);

        if (mIsEdit) {
            mCTADelete.setVisibility(View.VISIBLE);
            mCTACancel.setVisibility(View.GONE);
        } else {
            mCTADelete.setVisibility(View.GONE);
            mCTACancel.setVisibility(View.VISIBLE);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(mDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(params);
        System.gc();

        // A null type maps to "", which matches no case, so neither view is prepared.
        switch (type == null ? "" : type) {
            case "pho":
                video.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                // skipMemoryCache keeps the preview out of Glide's memory cache, and fitCenter
                // scales the image to fit inside the view.
                Glide.with(mContext)
                        .load(from.equals("loc") ? new File(uri) : uri)
                        .apply(new RequestOptions().fitCenter().skipMemoryCache(true))
                        .into(image);

                break;
            case "vid":
                mDialog.findViewById(R.id.loader).setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                // Posted before show() at the end of this method, so the player starts once the
                // dialog is up.
                Handler h = new Handler ();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        video.setDatasourceUrl (uri);
                        video.start();
                    }
                }, 100);
                break;
        }

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The video path releases the player and drops its reference. Every other case,
                // including an unknown type, clears Glide's request on the image and its memory
                // cache.
                if (video != null && "vid".equals(type)) {
                    video.release();
                    video = null;
                } else {
                    Glide.with(mContext).clear(image);
                    Glide.get(mContext).clearMemory();

                    image = null;
                }
            }
        });
        RelativeLayout actions = ((RelativeLayout)mDialog.findViewById(R.id.actions));
        actions.setVisibility(View.VISIBLE);
        mCTACancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mCTADelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends an empty Message through a Handler on this thread, then closes the dialog.
                if (mDeleteCallback != null) {
                    Handler handler = new Handler (mDeleteCallback);
                    Message message = new Message();

                    handler.sendMessage(message);
                }

                mDialog.dismiss();
            }
        });

        ((TextViewCustom)mDialog.findViewById(R.id.ok_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first, then relies on mContext being an Activity, since it is cast for
                // Router.
                mDialog.dismiss ();

                HashMap<String, String> params = new HashMap<>();
                params.put("mode", "create");
                // The untouched info string goes to the edit screen under "params", alongside mode
                // "create".
                params.put("params", mBasicInfos);

                Router router = new Router((Activity)mContext);
                router.changeActivity(SchedulerPostEditActivity.class, params);
            }
        });

        mDialog.show();
    }
}
