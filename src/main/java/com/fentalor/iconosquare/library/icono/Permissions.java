package com.fentalor.iconosquare.library.icono;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime storage permission helpers shared by activities and fragments.
 */
public class Permissions {


	public static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};


	/**
	 * Checks if the app has permission to write to device storage
	 *
	 * If the app does not has permission then the user will be prompted to grant permissions
	 *
	 * @param activity the activity from which the permission check is going to be performed
	 */
	public static boolean verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		try {
			// Only write access is checked, but both read and write are requested. The answer
			// arrives in onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
			int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(
						activity,
						PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE
				);
				// False means the prompt is showing; callers must retry once the result comes
				// back.
				return false;
			}
		} catch ( NullPointerException e ) {
			// A null activity ends up here and reports false without any prompt.
			return false;
		}
		return true;
	}

	/**
	 * Same check as verifyStoragePermissions, from a Fragment
	 */
	public static boolean verifyStoragePermissionsInFragment(Fragment fragment) {
		// Check if we have write permission
		try {
			int permission = ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				// We don't have permission so prompt the user
				fragment.requestPermissions(
						PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE
				);
				return false;
			}
		} catch ( NullPointerException e ) {
			// Reached when the fragment has no context, for example before attach; no prompt is
			// shown.
			return false;
		}
		return true;
	}

}
