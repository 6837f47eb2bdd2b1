/*
 * Drives the post planner's add-post flow under Robolectric against a StubServer loaded from
 * data/sched.json, through the three pager tabs: the phone's photos (tab 0), the media library
 * (tab 1) and the camera (tab 2). addPostTab is the shared entry point: it taps the add button,
 * switches the pager and returns the fragment of the requested class. editorFromMediaLibrary
 * builds on it to reach the editor through the preview screen. The tests then check the screens,
 * the post the server stored as item 6 of "posts", or the "params" extra handed to the editor.
 * PhoneMedia serves the phone tab's media query, so its static path must be set before the
 * provider is registered.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.schedule.AddPostDirectPhotoFragment;
import com.fentalor.iconosquare.app.schedule.SchedulerPostEditActivity;
import com.fentalor.iconosquare.app.schedule.SchedulerPreviewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding a post: the three tabs, the preview, and scheduling from the editor. */
@RunWith(RobolectricTestRunner.class)
public class AddPostTest extends SchedHost {

    /** The phone's media store with one photo. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Static, so every provider instance reads the same value; the phone test sets it to the
         * written PNG before registering the provider.
         */
        static String path;

        /**
         * Returning true reports the provider as ready; there is nothing to open.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection, arguments and order, so every query gets the same single
         * row. MatrixCursor.addRow throws IllegalArgumentException unless the projection has
         * exactly two columns, which take the path and then the image media type.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{path, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
            return c;
        }
        /**
         * Type lookups and writes return null or zero and change nothing, so only reads see the
         * photo.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** From the post planner's add button to the add-post tabs, on the given tab. */
    static <T extends Fragment> T addPostTab(SchedHost t, Activity main, int tab, Class<T> type) {
        // Callers arrive with the planner's dialog showing, because they wait for it after open.
        // It is dismissed first so the flow continues without a dialog on top.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        // The add button starts the add-post screen, which must be a FragmentActivity for the
        // fragment lookup below.
        main.findViewById(R.id.floatingAddButton).performClick();
        FragmentActivity add = (FragmentActivity) t.host.follow();
        ((ViewPager) add.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Idling after the tab switch lets the pager create the chosen page before the search
        // starts.
        t.host.idle();
        // Retried while it yields null. The manager can also hold pages of other classes, so only
        // an instance of the requested type is returned, already cast.
        return t.host.waitFor(() -> {
            for (Fragment f : add.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
            return null;
        });
    }

    /** Media library tab, first media, preview, create: the post editor. */
    static Activity editorFromMediaLibrary(SchedHost t, Activity main) {
        // Index 1 of the pager is the media library.
        Fragment lib = addPostTab(t, main, 1, com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment.class);
        // Waits until the library's view has an entry found by the "mdlib;;" key, then clicks it
        // to open the preview.
        t.host.waitFor(() -> tagged(lib.getView(), "mdlib;;")).performClick();
        Activity preview = t.host.follow();
        // These type checks fail at the step that went wrong, instead of later on a missing view.
        assertTrue(preview instanceof SchedulerPreviewActivity);
        preview.findViewById(R.id.create).performClick();
        Activity editor = t.host.follow();
        assertTrue(editor instanceof SchedulerPostEditActivity);
        return editor;
    }

    @Test
    public void mediaLibraryTabThenScheduleShowsTheConfirmation() throws Exception {
        // Opens the planner screen, with the server loaded from the schedule data.
        Activity main = open("/data/sched.json", R.id.link_postplaner);
        host.waitFor(ShadowDialog::getLatestDialog);
        Activity editor = editorFromMediaLibrary(this, main);
        ((EditText) editor.findViewById(R.id.post_caption)).setText("Lunch by the sea");
        // what the screens before started (none of them the next screen) is not followed
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The schedule button sends the post; the activity followed after it is the screen that
        // shows the result.
        editor.findViewById(R.id.schedule).performClick();
        Activity back = host.follow();
        // The confirmation appears only after the server answers, so the test polls instead of
        // checking once.
        host.waitFor(() -> back.findViewById(R.id.confirm_layout).getVisibility() == View.VISIBLE);
        List<String> texts = AppHost.visibleTexts(back);
        assertTrue(texts.toString(), texts.contains("Lunch by the sea"));
        // Scheduling stores the state "normal", unlike the draft button in the next test. The
        // media_lib_id of 3 ties the post to the first library media clicked above.
        JsonObject post = item("posts", 6);
        assertEquals("Lunch by the sea", StubServer.s(post, "caption"));
        assertEquals("3", StubServer.s(post, "media_lib_id"));
        assertEquals("normal", StubServer.s(post, "state"));
    }

    @Test
    public void phoneImageIsPreviewedThenUploadedWithThePost() throws Exception {
        phoneWithCamera();
        // A real PNG is written so that the preview has an image it can decode. The parent folders
        // are created first because the pictures directory may not exist yet.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "beach.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(StubServer.png(0x3366cc));
        }
        // The path must be set before registration. "media" is the MediaStore authority, so the
        // phone tab's queries reach PhoneMedia.
        PhoneMedia.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        Activity main = open("/data/sched.json", R.id.link_postplaner);
        host.waitFor(ShadowDialog::getLatestDialog);
        Fragment phone = addPostTab(this, main, 0, com.fentalor.iconosquare.app.schedule.AddPostPhoneLibraryFragment.class);
        // The phone tab marks rows of local files with the "loc;;" key.
        host.waitFor(() -> tagged(phone.getView(), "loc;;")).performClick();
        Activity preview = host.follow();
        // A visible image view shows that the written file was loaded in the preview.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.image).getVisibility());
        preview.findViewById(R.id.create).performClick();
        Activity editor = host.follow();
        // This time the post is saved as a draft, not scheduled.
        editor.findViewById(R.id.draft).performClick();
        Activity back = host.follow();
        host.waitFor(() -> back.findViewById(R.id.confirm_layout).getVisibility() == View.VISIBLE);
        assertTrue(AppHost.visibleTexts(back).contains(back.getString(R.string.post_successfully_drafted)));
        JsonObject post = item("posts", 6);
        assertEquals("draft", StubServer.s(post, "state"));
        // The server keeps the uploaded image under a name built from the post's number, which
        // shows the upload went with post 6.
        assertEquals("media/post6.png", StubServer.s(post, "image"));
    }

    @Test
    public void cameraTabPhotoIsPreviewedThenEdited() throws Exception {
        phoneWithCamera();
        Activity main = open("/data/sched.json", R.id.link_postplaner);
        host.waitFor(ShadowDialog::getLatestDialog);
        Fragment camera = addPostTab(this, main, 2, com.fentalor.iconosquare.app.schedule.AddPostDirectPhotoFragment.class);
        View take = camera.getView().findViewById(R.id.action_photo);
        // Starting the capture comes before takePhoto, which then delivers a picture in the given
        // colour to the add-post screen.
        take.performClick();
        File photo = takePhoto(camera.getActivity(), 0xcc6633);
        assertTrue(photo.length() > 0);
        // After a capture the take button hides and the confirm controls show.
        assertEquals(View.GONE, take.getVisibility());
        assertEquals(View.VISIBLE, camera.getView().findViewById(R.id.action_confirm).getVisibility());
        camera.getView().findViewById(R.id.action_next).performClick();
        Activity editor = host.follow();
        assertTrue(editor instanceof SchedulerPostEditActivity);
        // The editor receives the photo as "loc;;" + absolute path + ";;pho", the same "loc;;" key
        // that phone rows use.
        assertEquals("loc;;" + photo.getAbsolutePath() + ";;pho", editor.getIntent().getStringExtra("params"));
    }

    @Test
    public void cameraTabPhotoIsKeptWhenTheAppIsClosedDuringTheCapture() throws Exception {
        phoneWithCamera();
        Activity main = open("/data/sched.json", R.id.link_postplaner);
        host.waitFor(ShadowDialog::getLatestDialog);
        Fragment camera = addPostTab(this, main, 2, AddPostDirectPhotoFragment.class);
        camera.getView().findViewById(R.id.action_photo).performClick();
        // the system closes the app while the camera is in front, then rebuilds the tabs from their saved state
        FragmentActivity add = camera.getActivity();
        // Saving through Instrumentation collects the fragments' state into the Bundle. The
        // rebuilt activity then goes through the full lifecycle with the same intent and Bundle,
        // as after the system has closed the app.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(add, state);
        ActivityController<? extends FragmentActivity> again = Robolectric.buildActivity(add.getClass(), add.getIntent())
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible();
        try {
            // The photo is delivered only to the rebuilt activity, so the restored camera fragment
            // must take over the pending capture.
            host.idle();
            File photo = takePhoto(again.get(), 0x33cc66);
            // The restored fragment can be listed before its view exists, so the wait also needs a
            // non-null view.
            Fragment restored = host.waitFor(() -> {
                for (Fragment f : again.get().getSupportFragmentManager().getFragments())
                    if (f instanceof AddPostDirectPhotoFragment && f.getView() != null) return f;
                return null;
            });
            assertEquals(View.VISIBLE, restored.getView().findViewById(R.id.action_confirm).getVisibility());
            restored.getView().findViewById(R.id.action_next).performClick();
            Activity editor = host.follow();
            // The editor must get the path of the photo taken after the rebuild, in the same
            // "loc;;…;;pho" form.
            assertEquals("loc;;" + photo.getAbsolutePath() + ";;pho", editor.getIntent().getStringExtra("params"));
        } finally {
            // In finally, so the rebuilt activity is torn down even when an assertion fails.
            again.pause().stop().destroy();
        }
    }
}
