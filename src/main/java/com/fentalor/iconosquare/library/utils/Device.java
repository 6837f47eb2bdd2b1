package com.fentalor.iconosquare.library.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Device {

    /**
     * Manufacturer and model, e.g. "Google Pixel 3"; the model alone when it already starts with
     * the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Removes the file's entry from the media store images and, when there was one, the file.
     * Returns false when the file is not a known image.
     */
    public static boolean deleteImage(Context context, File file) {
        if (deleteEntry(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file) > 0) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Removes the file's entry from the media store videos, if any, and the file.
     */
    public static boolean deleteVideo(Context context, File file) {
        int rows = deleteEntry(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
        return file.delete() || rows > 0;
    }

    private static int deleteEntry(Context context, Uri table, File file) {
        return context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{file.getAbsolutePath()});
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * The phone's photos and videos from the media store, newest first. Each item has "path" (the
     * file path) and "ty" ("pho" for a photo, "vid" for a video).
     */
    public static ArrayList<HashMap<String, String>> getImagesPath(Context context) {
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE},
                MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                HashMap<String, String> item = new HashMap<>();
                item.put("path", cursor.getString(0));
                item.put("ty", cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? "vid" : "pho");
                items.add(item);
            }
        }
        return items;
    }

    /**
     * True for a path on the device, false for a web (http or https) address.
     */
    public static boolean isLocalFile(String uri) {
        return !uri.startsWith("http://") && !uri.startsWith("https://");
    }

    /**
     * Copies src to dst, replacing dst.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
