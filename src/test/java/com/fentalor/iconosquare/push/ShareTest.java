/*
 * Simulates an image shared from the gallery. Each test builds an ACTION_SEND intent whose stream
 * is a media store URI ending in an item id, starts the share screen with it and checks where the
 * app goes next. A content provider registered under the media store authority answers the app's
 * query with the file path mapped to that id. Permissions and the path decide the outcome. With
 * storage granted and a real file, the account list leads to the post editor. An id with no path
 * gives an error toast, and a refused permission request gives a reason toast; both then return to
 * the main screen.
 */
package com.fentalor.iconosquare.push;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.schedule.SchedulerPostEditActivity;
import com.fentalor.iconosquare.app.share.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image shared from another app (the gallery, through the system's media store). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final AppHost host = new AppHost();
    private Application app;

    /** The system's media store as the gallery's share hands it on: the file path of each item, by id. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static so the test and the provider instance Robolectric builds see the same map.
         * Entries survive between tests unless tearDown clears them.
         */
        static final Map<String, String> paths = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row with only the DATA column, whatever projection is asked.
            // An unknown id yields a row holding null, which is what the no-file test relies on.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{paths.get(uri.getLastPathSegment())});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        host.startServer("/data/push.json");
        host.signIn("demo@example.com", "demo");
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under the media store authority, so content resolver queries on
        // media store URIs reach it.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        MediaStoreStandIn.paths.clear();
        host.stop();
    }

    private Activity share(String id) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))
                .setClassName(app, ShareActivity.class.getName());
        return host.start(send);
    }

    private Intent nextStarted(Class<?> cls) {
        return host.waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
        });
    }

    @Test
    public void aSharedImageGoesToTheEditorOfTheChosenAccount() throws Exception {
        // Writes a real 8x8 PNG into the app's external files directory, so the path the provider
        // returns points to a readable file.
        File png = new File(app.getExternalFilesDir(null), "shared.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreStandIn.paths.put("1", png.getAbsolutePath());
        // Both storage permissions are granted up front, so the screen goes to the account list
        // instead of asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity share = share("1");
        RecyclerView list = share.findViewById(R.id.recyclerview);
        // The photo-network account only, not the page.
        assertTrue(AppHost.visibleTexts(share).contains("demo.photos"));
        assertTrue(!AppHost.visibleTexts(share).contains("Demo Page"));
        View row = list.getChildAt(0);
        ImageView avatar = row.findViewById(R.id.menu_right_compte_avatar);
        // Waits until the avatar has loaded as a bitmap before tapping the row.
        host.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

        AppHost.tapRow(list, row);

        Intent editor = nextStarted(SchedulerPostEditActivity.class);
        assertEquals("create", editor.getStringExtra("mode"));
        // The params string joins three parts with ";;": loc, the absolute file path and pho.
        assertEquals("loc;;" + png.getAbsolutePath() + ";;pho", editor.getStringExtra("params"));
        // Picking the row made that account current, and it is one that can autopost.
        assertTrue(IconosquareApplication.from(app).getCompte().getCanAutopost());
    }

    @Test
    public void mediaWithoutALocalFileShowsTheErrorAndReturnsToTheMainScreen() {
        // Only write permission is granted, and id 2 has no entry in the map, so the provider
        // returns a null path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share("2");
        assertEquals(app.getString(R.string.share_media_error), ShadowToast.getTextOfLatestToast());
        nextStarted(MainActivity.class);
    }

    @Test
    public void refusingStorageShowsTheReasonAndReturnsToTheMainScreen() {
        Activity share = share("1");
        // The screen requests two permissions, with write storage as the second.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[1]);
        // Answers request code 1 with both permissions denied, as the system dialog would.
        share.onRequestPermissionsResult(1, shadowOf(share).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.need_write_perms), ShadowToast.getTextOfLatestToast());
        nextStarted(MainActivity.class);
    }
}
