/*
 * Shares one image or video by handing a local file to the system share chooser. The file sits in
 * an Iconosquare folder under the public Pictures directory, named by the filename given at
 * construction. download fetches mediaUrl into that same path on the pooled AsyncTask executor,
 * and isDownloadOK reports whether the file exists yet. share builds a FileProvider content URI
 * for the file and does not wait for any download, so callers should share only after the download
 * has finished.
 */
package com.fentalor.iconosquare.library.icono;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.library.tasks.AsyncDownloader;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.io.File;

public class InstagramShare {

	public enum MediaType {IMAGE, VIDEO}

	MediaType type;
	String mediaUrl;
	String filename, caption;
	Context ctx;

	public MediaType getType() {
		return type;
	}

	public InstagramShare(Context ctx, MediaType type, String filename, String mediaUrl, String caption) {
		this.ctx = ctx;
		this.type = type;
		this.filename = filename;
		this.mediaUrl = mediaUrl;
		this.caption = caption;
	}

	/**
	 * Returns true once the chooser has been started for either media type.
	 */
	public boolean share() {
		switch (type) {
			case IMAGE:
				createInstagramIntentImage();
				break;
			case VIDEO:
				createInstagramIntentVideo();
				break;
			default:
				return false;
		}

		return true;
	}

	private void createInstagramIntentImage() {

		//Create the intent and set the content type to image
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");

		File media = getFile();

		// The authority is the package name plus .fileprovider, which must match a FileProvider
		// declared in the manifest; otherwise getUriForFile throws IllegalArgumentException.
		share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx,
				ctx.getApplicationContext().getPackageName() + ".fileprovider",
				media));
		ctx.startActivity(Intent.createChooser(share, "Share to"));
	}



	private void createInstagramIntentVideo() {

		//Create the intent and set the content type to video
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/*");

		share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx,
				ctx.getApplicationContext().getPackageName() + ".fileprovider",
				getFile()));
		ctx.startActivity(Intent.createChooser(share, "Share to"));
	}


	public void download(ProgressBar progress, TextViewCustom text) {
		new AsyncDownloader(ctx, mediaUrl, getFile(), progress, text).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void download() {
		new AsyncDownloader(ctx, mediaUrl, getFile()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	private File getFile() {
		return new File(getFilePath(), filename);
	}

	/**
	 * Creates the folder when it is missing, without checking whether mkdirs succeeds, and returns
	 * the path with a trailing slash.
	 */
	public static String getFilePath() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/Iconosquare/");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/Iconosquare/";
	}

	public boolean isDownloadOK() {
		return getFile().exists();
	}
}
