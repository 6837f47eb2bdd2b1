/*
 * Previews one photo or video described by a ";;"-separated string from the launching intent. The
 * user can continue to post creation or, in edit mode, ask the caller to delete the media.
 * onCreate reads the extras, parseInfos splits the string into source, URI, media type and
 * optional id, and loadContent sets the buttons and then shows an image through Glide or starts
 * the video player. onPause releases the player and clears video. onResume, after 100 ms, either
 * looks up the view again and reruns loadContent, or restarts the player it still holds.
 */
package com.fentalor.iconosquare.app.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.activity.GenericActivity;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.logs.Tracking;
import com.fentalor.iconosquare.library.logs.Weblogs;
import com.fentalor.iconosquare.library.views.customViews.VideoPlayerCustomView;

import java.io.File;
import java.util.HashMap;

public class SchedulerPreviewActivity extends GenericActivity {

    private boolean isEditMode = false;
    /**
     * Stays 1 unless the type extra says otherwise; the value 2 hides the create button in
     * loadContent.
     */
    private int mType = 1;

    private String mBasicInfos;

    public static final String INTENT_KEY_EDIT = "edit";
    public static final String INTENT_KEY_DATA = "data";
    public static final String INTENT_KEY_TYPE = "type";


    private ImageView image;
    private VideoPlayerCustomView video;
    private Button create, delete;
    private ProgressBar loader;

    /**
     * Filled by parseInfos. All of them stay null when the data string is empty or has the wrong
     * number of parts for its source.
     */
    private String from, type, idIco, uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduler_preview);

        // Init views
        loader = findViewById(R.id.loader);
        video = findViewById(R.id.video);
        image = findViewById(R.id.image);
        create = findViewById(R.id.create);
        delete = findViewById(R.id.delete);

        // Handle intent
        Intent intent = getIntent();
        // A missing data extra becomes the empty string, which skips parsing and loading below.
        mBasicInfos = intent.hasExtra(INTENT_KEY_DATA) ? intent.getStringExtra(INTENT_KEY_DATA) : "";
        // Edit mode depends only on whether the extra is present, not on its value.
        isEditMode = intent.hasExtra(INTENT_KEY_EDIT);
        // The extra is read as a String and parsed, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        mType = intent.hasExtra(INTENT_KEY_TYPE) ? Integer.parseInt(intent.getStringExtra(INTENT_KEY_TYPE)) : 1;

        // Handle view
        if(!mBasicInfos.equals("")){
            parseInfos();
            loadContent();
        }

        // Listener
        findViewById(R.id.returnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("mode", "create");
                // Forwards the received descriptor unchanged, so the edit screen gets the same
                // "source;;uri;;type[;;id]" string.
                params.put("params", mBasicInfos);
                new Router(SchedulerPreviewActivity.this).changeActivity(SchedulerPostEditActivity.class, params);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
            }
        });

        Tracking.doScreenTracking(this,"schedulerPreview");

        Weblogs weblogs = IconosquareApplication.from(this).getWeblogs();
        weblogs.addLog(weblogs.createFullLog("PostScheduler", "preview", null));

        overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);

    }

    private void loadContent(){

        //clean old view
        System.gc();

        //check mode
        if(isEditMode){
            create.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // idIco is set only for four-part media-library descriptors, so deleting a
                    // local file shows the error toast. The caller receives RESULT_OK with the id
                    // under "media_id".
                    if(idIco != null){
                        final Intent i = new Intent();
                        i.putExtra("media_id",idIco);
                        setResult(RESULT_OK, i);
                        finish();
                        overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
                    }else{
                        Toast.makeText(SchedulerPreviewActivity.this,getString(R.string.unknown_error),Toast.LENGTH_LONG).show();
                    }

                }
            });
        }else{
            create.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        }
        // Type 2 removes the create action whether or not edit mode is on.
        if(mType == 2){
            create.setVisibility(View.GONE);
            create.setOnClickListener(null);
        }

        //load content
        loader.setVisibility(View.GONE);
        // A null type, as after a skipped or failed parse, matches no case. Then nothing is shown
        // and only the loader is hidden.
        switch (type == null ? "" : type){
            case "pho":
                video.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);

                // Glide refuses a destroyed activity, so the load is skipped in that case.
                if(!isDestroyed()) {
                    Glide.with(this)
                            .load(from.equals(AddPostActivity.TYPE_LOCAL) ? (Object) new File(uri) : (Object) uri)
                            .apply(new RequestOptions().fitCenter().skipMemoryCache(true))
                            .into(image);
                }
                break;
            case "vid":
                loader.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                // Starting is deferred 100 ms, and video is checked again because onPause may have
                // released and cleared it in the meantime.
                Handler handler = new Handler(); //wait until view is loaded
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if(video == null) return;
                        video.setDatasourceUrl(uri);
                        video.start();
                    }
                }, 100);
                break;
        }

    }

    private void parseInfos(){
        //init with empty if no params are setup
        if(!mBasicInfos.equals("")){
            // "loc;;/x/a.jpg;;pho" sets from to "loc", uri to "/x/a.jpg" and type to "pho", while
            // "mdlib;;u;;vid;;7" also sets idIco to "7". Another source, or a part count other
            // than 3 for loc or 4 for mdlib, leaves type, uri and idIco null.
            String[] params = mBasicInfos.split(";;");
            from = params[0];
            switch (from){
                case AddPostActivity.TYPE_LOCAL:
                    if(params.length == 3){
                        type = params[2];
                        uri = params[1];
                    }
                    break;
                case AddPostActivity.TYPE_MEDIA_LIBRARY:
                    if(params.length == 4){
                        idIco = params[3];
                        type = params[2];
                        uri = params[1];
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //stop player
        if(video != null){
            // Setting video to null after release is the signal onResume uses to rebuild the
            // content.
            video.release();
            video = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        //start video (hooked to back)
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // After a pause, the view is looked up again and loadContent runs once more, which
                // reapplies the button state and reloads the media. On the first resume after
                // onCreate video is still set, so start() is called on it directly.
                if(video == null){
                    video = findViewById(R.id.video);
                    loadContent();
                }else{
                    video.start();
                }
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the closing animation replaces the default one.
        overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
    }
}
