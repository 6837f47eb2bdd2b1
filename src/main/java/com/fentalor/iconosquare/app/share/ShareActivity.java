/*
 * Receives a single image or video shared from another app, resolves it to a local file path and
 * lets the user pick which Instagram-type account to prepare a scheduled post for. onCreate goes
 * on to displayContent only when verifyStoragePermissions returns true; otherwise
 * onRequestPermissionsResult re-enters checkWritePerms after a grant. displayContent checks the
 * user, the current account and the intent action, stores the path in mediaPath, shows a blurred
 * preview and fills the account list. A tap makes that account current and calls
 * checkAutopostPerms, which asks the scheduler API whether autopost is on, saves the flag to the
 * compte table and opens SchedulerPostEditActivity.
 */
package com.fentalor.iconosquare.app.share;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.schedule.SchedulerPostEditActivity;
import com.fentalor.iconosquare.library.adapter.recyclerview.RecyclerViewShareSelectAccountAdapter;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.api.scheduler.AutopostActivatedDeserializer;
import com.fentalor.iconosquare.library.api.scheduler.SchedulerAPI;
import com.fentalor.iconosquare.library.icono.API;
import com.fentalor.iconosquare.library.icono.Permissions;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.listener.RecyclerItemClickListener;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.dao.CompteDAO;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ShareActivity extends AppCompatActivity {

    /**
     * Local file path of the shared media; written by displayContent before the account list
     * exists and read later in the autopost callback to build the editor parameters.
     */
    String mediaPath;

    private RecyclerView mRecyclerView;
    private RecyclerViewShareSelectAccountAdapter mAdapter;
    private LinearLayoutManager mLLM;

    private ImageView mAvatar;
    /**
     * Holds only accounts of the two Instagram types, in the order the DAO query returns them.
     */
    private ArrayList<Compte> mDataset;

    /**
     * Overlay shown after an account tap while the autopost request runs; onError hides it again
     * so another account can be tried.
     */
    private LinearLayout mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        mLoader = findViewById(R.id.loader);
        mAvatar = findViewById(R.id.avatar);

        checkWritePerms();
    }

    /**
     * Queries the content URI for the MediaStore DATA column and returns the first row's value, or
     * null when the resolver gives no cursor or the column is absent. loadInBackground runs
     * synchronously on the calling thread, here the main thread.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result;
        Cursor cursor = null;
        try{
            String[] proj = {MediaStore.Images.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(this, contentUri, proj, null, null, null);
            cursor = cursorLoader.loadInBackground();
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch(IllegalArgumentException ie){
            // the URI has no local file path column
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * mediaType is the "vid" or "pho" value from displayContent. The request uses the token and
     * idIco of whatever account is current, so that account must be set before this call, as the
     * item click does.
     */
    private void checkAutopostPerms(final Activity activity, final String mediaType)
    {
        final IconosquareApplication app = IconosquareApplication.from(this);
        // The request runs on the IO scheduler and its result arrives on the main thread, where
        // the view, database and Router calls below run.
        new API(this).getRetrofit(AutopostActivatedDeserializer.createGson()).create(SchedulerAPI.class)
                .autopostActivated(app.getUser_2().getToken(), app.getCompte().getIdIco())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GenericObjectDeserializer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GenericObjectDeserializer o) {
                        Compte c = app.getCompte();
                        if (o.isState()) {
                            c.setCanAutopost(true);
                        } else {
                            c.setCanAutopost(false);
                        }

                        CompteDAO cDAO = app.getDatabase().getCompteDAO();
                        try {
                            // Writes the flag as 1 or 0; for example, autopost on for account id 7
                            // gives UPDATE compte SET can_autopost=1 WHERE id=7. On
                            // IllegalArgumentException the account is logged to Crashlytics and
                            // the exception rethrown, so the crash report carries the row data.
                            cDAO.execSQL("UPDATE compte SET can_autopost=" + (c.getCanAutopost() ? "1" : "0") + " WHERE id=" + c.getId());
                        } catch(IllegalArgumentException exception) {
                            Crashlytics.log("Query data : " + c.toString());
                            throw exception;
                        }

                        HashMap<String, String> datas = new HashMap<>();
                        datas.put("mode", "create");
                        // The editor gets a ;;-separated string, e.g. loc;;/sdcard/DCIM/a.jpg;;pho
                        // for a shared photo.
                        datas.put("params", "loc;;" + mediaPath + ";;" + mediaType);
                        new Router(activity).changeActivity(SchedulerPostEditActivity.class, true, true, datas);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoader.setVisibility(View.GONE);
                        Toast.makeText(ShareActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void checkWritePerms()
    {
        if (Permissions.verifyStoragePermissions(this)) {
            displayContent();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Permissions.REQUEST_EXTERNAL_STORAGE:
                // An empty grantResults, as when the request is cancelled, counts as a denial and
                // sends the user to MainActivity; a grant runs the permission check again.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWritePerms();
                } else {
                    Toast.makeText(this, getString(R.string.need_write_perms), Toast.LENGTH_LONG).show();
                    new Router(this).changeActivity(MainActivity.class, true, true);
                }
                break;
        }
    }

    private void displayContent()
    {
        final IconosquareApplication app = IconosquareApplication.from(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Any MIME type containing video, such as video/mp4, gives "vid"; anything else, including
        // image/jpeg or a missing type, gives "pho".
        final String finalType = (type != null && type.contains("video") ? "vid" : "pho");

        View content = findViewById(R.id.content);
        content.setVisibility(View.VISIBLE);

        // Without a user email, a named current account and an ACTION_SEND intent there is nothing
        // to share, so the activity hands over to MainActivity and stops.
        if (app.getUser_2() == null || app.getUser_2().getEmail() == null || app.getUser_2().getEmail().equals("") ||
                app.getCompte() == null || app.getCompte().getName() == null || app.getCompte().getName().equals("") ||
                !Intent.ACTION_SEND.equals(action)) {
            new Router(this).changeActivity(MainActivity.class, true, true);
            return;
        }

        Uri streamUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        mediaPath = getRealPathFromURI(streamUri);
        if (mediaPath == null || mediaPath.equals("")) {
            Toast.makeText(this, getString(R.string.share_media_error), Toast.LENGTH_LONG).show();
            new Router(this).changeActivity(MainActivity.class, true, true);
            return;
        }

        // The preview is centre-cropped first and then blurred with radius 30.
        Glide.with(this).load(mediaPath).apply(new RequestOptions().transforms(new CenterCrop(), new BlurTransformation(30))).into((ImageView) findViewById(R.id.image));

        mDataset = new ArrayList<>();
        // Accounts arrive sorted by plan_version, highest first, and the filter below keeps that
        // order.
        ArrayList<Compte> comptes = app.getDatabase().getCompteDAO().getComptesForUser(app.getUser_2().getId(), "plan_version DESC");
        // only account types 1 and 3 can receive a shared media
        for (int i = 0; i < comptes.size(); i++) {
            if (comptes.get(i).getTypeAccount() == Compte.TYPE_INSTAGRAM || comptes.get(i).getTypeAccount() == Compte.TYPE_INSTAGRAM_BUSINESS) {
                mDataset.add(comptes.get(i));
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mAdapter = new RecyclerViewShareSelectAccountAdapter(mDataset, this);
        mLLM = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLLM);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                final IconosquareApplication app = IconosquareApplication.from(view.getContext());
                // Each row's tag holds the account id; joining it with an empty string turns the
                // tag into text for parseInt, which throws if the tag is not a number. This inner
                // app shadows the outer one.
                app.setCompte(app.getDatabase().getCompteDAO().getById(Integer.parseInt("" + view.getTag())));

                mLoader.setVisibility(View.VISIBLE);
                // Copies the row's avatar bitmap into the loader, so that image's drawable must be
                // a BitmapDrawable or the cast fails.
                mAvatar.setImageBitmap(((BitmapDrawable) ((ImageView) view.findViewById(R.id.menu_right_compte_avatar)).getDrawable()).getBitmap());

                mLoader.animate().alpha(1).setDuration(250);

                checkAutopostPerms(ShareActivity.this, finalType);
            }

            @Override
            public void onItemLongClick(View view, int pos) {
            }
        }));
    }
}
