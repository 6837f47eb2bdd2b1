/*
 * Exercises the media library over sched.json through the shared SchedHost helpers: the all, used
 * and unused filters, deleting a long-pressed media after a confirm dialog, and uploading a phone
 * file or a camera photo. Each step is checked both on the visible cells and in the stub server's
 * media collection.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.fentalor.iconosquare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNull;

/** The media library: browse, filter used/unused, delete a selection, upload phone files. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest extends SchedHost {

    /**
     * Counts only attached cells whose view tree holds a tag starting with "mdlib;;". The add cell
     * is left out, so after a deletion media() gives 2 while the adapter still holds 3 items.
     */
    static int media(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (tagged(list.getChildAt(i), "mdlib;;") != null) n++;
        return n;
    }

    /** The add cell, the storage notice: the chooser of phone files or camera. */
    Dialog chooser(RecyclerView list) {
        // Child 0 is the add cell. Its phone-media button first brings up the storage notice,
        // which confirm() accepts before the chooser opens.
        list.getChildAt(0).findViewById(R.id.recyclerview_phone_media).performClick();
        confirm();
        // Waits for a dialog that has the phone button, so the storage notice shown just before is
        // not taken for the chooser.
        return host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cta_phone) != null ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void browseFilterAndDelete() throws Exception {
        Activity main = open("/data/sched.json", R.id.link_media_library);
        RecyclerView list = main.findViewById(R.id.recycler_media);
        // sched.json holds 3 media: 1 unused and 2 used. Each filter click reloads the list, so
        // every count is waited for.
        host.waitFor(() -> media(list) == 3);
        main.findViewById(R.id.selectorUnused).performClick();
        host.waitFor(() -> media(list) == 1);
        main.findViewById(R.id.selectorUsed).performClick();
        host.waitFor(() -> media(list) == 2);
        main.findViewById(R.id.selectorAll).performClick();
        host.waitFor(() -> media(list) == 3);

        // A long press on the first media cell selects it and makes the delete action available.
        tagged(list, "mdlib;;").performLongClick();
        host.idle();
        main.findViewById(R.id.cta_delete).performClick();
        confirm();
        // The server count drops from 3 to 2 and media 3 is gone, so the asserts expect the
        // long-pressed cell to be media 3.
        host.waitFor(() -> count("media") == 2);
        assertNull(item("media", 3));
        // the add cell and the two media left
        host.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void phoneFilesAreUploaded() throws Exception {
        phoneWithCamera();
        // The photo is written under the app's external files folder. Its path goes to the
        // PhoneMedia provider, registered under the "media" authority, so the local picker can
        // list it.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "boat.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(StubServer.png(0x22aa44));
        }
        AddPostTest.PhoneMedia.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(AddPostTest.PhoneMedia.class, "media");
        Activity main = open("/data/sched.json", R.id.link_media_library);
        RecyclerView list = main.findViewById(R.id.recycler_media);
        host.waitFor(() -> media(list) == 3);
        chooser(list).findViewById(R.id.cta_phone).performClick();
        // The local picker is told apart from earlier dialogs by its ok action.
        Dialog local = host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_action) != null ? ShadowDialog.getLatestDialog() : null);
        // Local phone files carry tags starting with "loc;;".
        host.waitFor(() -> tagged(local.findViewById(R.id.recycler_media), "loc;;")).performClick();
        local.findViewById(R.id.ok_action).performClick();
        // The server must receive the fourth media first; the library list then reloads to show 4.
        host.waitFor(() -> count("media") == 4);
        host.waitFor(() -> media(list) == 4);
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        phoneWithCamera();
        Activity main = open("/data/sched.json", R.id.link_media_library);
        RecyclerView list = main.findViewById(R.id.recycler_media);
        host.waitFor(() -> media(list) == 3);
        chooser(list).findViewById(R.id.cta_photo).performClick();
        // takePhoto plays the camera app: it writes the PNG into the capture's output file and
        // answers OK.
        takePhoto(main, 0xaa2244);
        host.waitFor(() -> count("media") == 4);
        host.waitFor(() -> media(list) == 4);
    }
}
