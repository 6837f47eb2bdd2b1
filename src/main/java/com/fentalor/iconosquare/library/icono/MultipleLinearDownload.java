/*
 * Downloads a list of URLs one at a time into the folder InstagramShare uses, and reports progress
 * to registered listeners. download starts the file at currentDownloadIndex with
 * AsyncDownloaderV2. When that file completes, the index advances and download runs again 250 ms
 * later through a Handler. Once the index reaches the end of the list, onFinished reports how many
 * files succeeded and resets the counters. Overall progress divides 100 into equal integer steps
 * per file. isInProgress is set only through its setter, not by the download cycle.
 */
package com.fentalor.iconosquare.library.icono;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.fentalor.iconosquare.library.tasks.AsyncDownloaderV2;
import com.fentalor.iconosquare.library.utils.Date;

import java.io.File;
import java.util.ArrayList;

public class MultipleLinearDownload {

	/**
	 * Callbacks receive the file index, the per-file percent and the overall percent, then a
	 * per-file completion, then the final count of successful files.
	 */
	public interface DownloadListener {

		void onProgressUpdate(int index, long progress, long    totalprogress);
		void onFileFinished(int index);
		void onAllFinished(int totalfiles);

	}

	private ArrayList<String> filesList;
	private ArrayList<DownloadListener> listeners;
	private boolean isInProgress;
	private int currentDownloadIndex;
	private Context mContext;
	private int countDownloadedFiles;

	public MultipleLinearDownload(Context mContext) {
		this.mContext = mContext;
		this.listeners = new ArrayList<>();
		this.filesList = new ArrayList<>();
		this.isInProgress = false;
		this.currentDownloadIndex = 0;
		this.countDownloadedFiles = 0;
	}

	public MultipleLinearDownload(Context mContext, ArrayList<String> filesList) {
		this.mContext = mContext;
		this.listeners = new ArrayList<>();
		this.filesList = filesList;
		this.isInProgress = false;
		this.currentDownloadIndex = 0;
		this.countDownloadedFiles = 0;
	}

	public ArrayList<String> getFilesList() {
		return filesList;
	}

	public void setFilesList(ArrayList<String> filesList) {
		this.filesList = filesList;
	}

	public void addFileToFileslist(String file) {
		if (filesList == null) {
			filesList = new ArrayList<>();
		}
		filesList.add(file);
	}


	public boolean isInProgress() {
		return isInProgress;
	}

	public void setInProgress(boolean inProgress) {
		isInProgress = inProgress;
	}

	/**
	 * Sends a last 100/100 update, then the success count. When reached from download,
	 * currentDownloadIndex equals the list size, or 0 for an empty list. Resetting both counters
	 * lets the same list be downloaded again.
	 */
	public void onFinished() {

		if (listeners != null && listeners.size() > 0) {
			for (DownloadListener listener : listeners) {
				if ( listener != null ) {
					listener.onProgressUpdate(currentDownloadIndex, 100, 100);
					listener.onAllFinished(countDownloadedFiles);
				}
			}
		}
		currentDownloadIndex = 0;
		countDownloadedFiles = 0;
	}

	public void addOnFinishedListener(DownloadListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		this.listeners.add(listener);
	}


	public void download() {

		// This check also ends the chain: once the index reaches the list size, the else branch
		// finishes.
		if (filesList != null && filesList.size() > 0 && currentDownloadIndex < filesList.size()) {
			String str_url = filesList.get(currentDownloadIndex);
			// URLs whose last path segment has no dot are saved as .jpg; otherwise everything
			// from that last dot on becomes the extension.
			String extension = ".jpg";
			String path = Uri.parse(str_url).getPath();
			// For /a/b.png the last dot comes after the last slash, giving .png; for /a.b/c the
			// dot comes before it, so .jpg stays.
			if (path != null && path.lastIndexOf(".") > path.lastIndexOf("/")) {
				int pos = path.lastIndexOf(".");
				extension = path.substring(pos);
			}
			// The index in the name keeps files from the same run apart, and the timestamp and
			// extension follow it.
			AsyncDownloaderV2 downloader = new AsyncDownloaderV2(
					mContext,
					filesList.get(currentDownloadIndex),
					getFile( "downloaded-ico-" + currentDownloadIndex + "-" + Date.getCurrentTimestamp() + extension)
			);
			downloader.addAsyncDownloaderListner(new AsyncDownloaderV2.AsyncDownloadListener() {
				@Override
				public void onProgressUpdate(Long... values) {
					if ( listeners != null && listeners.size() > 0) {
						// Integer division: with 3 files each step is 33, so file 1 at 50 percent
						// gives 33*1 + 33*0.5 = 49.5, cast to 49. The overall value peaks at 99
						// until onFinished sends 100.
						long each_file_step = 100 / filesList.size();
						long partialprogress = values[0];
						float since = partialprogress / 100f;
						// A negative progress value is reported as a finished file: 100 percent
						// and the full step.
						if ( partialprogress < 0 ) {
							since = 1;
							partialprogress = 100;
						}
						for (DownloadListener listener : listeners) {
							listener.onProgressUpdate(currentDownloadIndex, partialprogress, (long) (each_file_step * currentDownloadIndex + each_file_step * since));
						}
					}
				}

				@Override
				public void onPostExecute(Boolean success) {

					if (listeners != null && listeners.size() > 0) {
						long each_file_step = 100 / filesList.size();
						for (DownloadListener listener : listeners) {
							// Every file is reported complete at its full step whether or not it
							// succeeded; a failure differs only in leaving countDownloadedFiles
							// unchanged.
							listener.onProgressUpdate(currentDownloadIndex, 100, each_file_step * currentDownloadIndex + each_file_step * 1);
							listener.onFileFinished(currentDownloadIndex);
						}
					}

					if ( success ) countDownloadedFiles++;

					// Incremented after the listeners are notified, so they receive the finished
					// file's index.
					currentDownloadIndex++;

					// download the next file after a short delay
					Handler handler = new Handler();
					// new Handler() binds to the calling thread's Looper, so this callback must
					// run on a thread that has one.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							download();
						}
					}, 250L);
				}
			});
			downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			onFinished();
		}
	}


	private File getFile(String fileName) {
		return new File(InstagramShare.getFilePath(), fileName);
	}

}
