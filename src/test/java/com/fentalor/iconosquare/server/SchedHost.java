package com.fentalor.iconosquare.server;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.AppHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the post planner and media library tests share: sign-in to a menu entry, taps, dialogs, server data. */
public abstract class SchedHost {
    final AppHost host = new AppHost();
    StubServer server;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs in and opens the left menu entry (post_planer, media_library, post_validate). */
    Activity open(String data, int link) throws Exception {
        server = host.startServer(data);
        Activity main = host.signIn("demo@example.com", "demo");
        main.findViewById(link).performClick();
        host.idle();
        return main;
    }

    /** Storage permission granted, a camera app installed, public folders under external storage as on a device. */
    static void phoneWithCamera() {
        try { // FileProvider keeps the roots of an earlier test's folders
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera app: writes a photo into the capture's EXTRA_OUTPUT, answers OK to the asker; the photo's file. */
    File takePhoto(Activity asker, int color) throws Exception {
        Intent capture = host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(asker.getPackageName() + ".fileprovider", out.getAuthority());
        // the app made the file in its external pictures folder (the provider's file descriptors need java.io opened)
        File photo = new File(asker.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        try (OutputStream o = new FileOutputStream(photo)) {
            o.write(StubServer.png(color));
        }
        shadowOf(asker).receiveResult(capture, Activity.RESULT_OK, new Intent());
        host.idle();
        return photo;
    }

    /** The first view under root whose tag starts with prefix. */
    static View tagged(View root, String prefix) {
        if (String.valueOf(root.getTag()).startsWith(prefix)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = tagged(((ViewGroup) root).getChildAt(i), prefix);
                if (v != null) return v;
            }
        return null;
    }

    /** Presses the positive button of the dialog on screen. */
    void confirm() {
        Dialog d = host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    /** The stored post or media with that id. */
    JsonObject item(String collection, long id) {
        synchronized (server) {
            for (JsonElement e : server.arr(collection))
                if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    int count(String collection) {
        synchronized (server) {
            return server.arr(collection).size();
        }
    }
}
