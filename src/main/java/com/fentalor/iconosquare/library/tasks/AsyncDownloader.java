/*
 * Downloads a URL into a local file on a background thread with the application's OkHttp client,
 * streaming the body straight to disk and reporting percent progress. Each percent goes from
 * doInBackground through publishProgress to onProgressUpdate, which writes it to an optional
 * progress bar and/or text view. onPostExecute then shows "Downloaded" or "Failed" and, if the
 * context is a DownloadActivity, calls its afterDownload. Both UI callbacks cast the context to
 * Activity, so it must be one. A successful file is also handed to the media scanner.
 */
package com.fentalor.iconosquare.library.tasks;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.DownloadActivity;
import com.fentalor.iconosquare.library.utils.Str;
import com.fentalor.iconosquare.library.views.customViews.TextViewCustom;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AsyncDownloader extends AsyncTask<Void, Long, Boolean> {

    public final static int DOWNLOAD_CHUNK_SIZE = 2048;

    /**
     * Used for the OkHttp client lookup, the media scan and the Activity casts in the UI
     * callbacks.
     */
    private Context context;
    private String url;
    private File destFile;
    /**
     * Both progress views are optional: the shorter constructors leave one or both null, and every
     * UI update checks for null before touching them.
     */
    private ProgressBar progressBar;
    private TextViewCustom progressText;

    public AsyncDownloader(Context _context, String _url, File _destFile, ProgressBar _progressBar, TextViewCustom _progressText) {
        context = _context;
        url = _url;
        destFile = _destFile;

        progressBar = _progressBar;
        progressText = _progressText;
    }

    public AsyncDownloader(Context _context, String _url, File _destFile, TextViewCustom _progressText) {
        context = _context;
        url = _url;
        destFile = _destFile;

        progressText = _progressText;
    }

    public AsyncDownloader(Context _context, String _url, File _destFile, ProgressBar _progressBar) {
        context = _context;
        url = _url;
        destFile = _destFile;

        progressBar = _progressBar;
    }

    public AsyncDownloader(Context _context, String _url, File _destFile) {
        context = _context;
        url = _url;
        destFile = _destFile;
    }

    @Override
    protected void onProgressUpdate(final Long... values) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressBar != null){
                    // The percent becomes an int measured against the bar's maximum, which is 100
                    // on a default ProgressBar.
                    progressBar.setProgress(values[0].intValue());
                }
                if(progressText != null){
                    // Shows the value with a percent sign, for example "37%".
                    progressText.setText(String.valueOf(values[0]) + "%");
                }
            }
        });
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Declared outside the try so the catch block can close whichever of the two was opened
        // before an IOException.
        Response response = null;
        BufferedSink sink = null;
        try{
            Str.Log("Async download start");

            OkHttpClient client = IconosquareApplication.from(context).getOkClient();

            Request request = new Request.Builder()
                    .url(this.url)
                    .build();

            response = client.newCall(request).execute();
            // A non-2xx response writes no file and makes the task report false.
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }

            ResponseBody responseBody = response.body();
            // The length is -1 when the server sends none, which the progress guard below handles
            // by skipping updates.
            long contentLength = responseBody.contentLength();
            BufferedSource source = responseBody.source();

            // Opens destFile through a FileOutputStream, which replaces any existing contents.
            sink = Okio.buffer(Okio.sink(destFile));

            Buffer sinkBuffer = sink.buffer();

            long totalBytesRead = 0;
            int bufferSize = 8 * 1024;
            long bytesRead;
            // Reads up to 8 KiB at a time directly into the sink's own buffer, so no extra copy is
            // needed; read returns -1 at the end of the body.
            while ((bytesRead = source.read(sinkBuffer, bufferSize)) != -1) {
                // Pushes the buffered bytes to the file after every read, so memory use stays near
                // one chunk whatever the file size.
                sink.emit();
                totalBytesRead += bytesRead;
                // Only a known positive length gives a percent. Multiplying by 100 before the
                // integer division keeps precision: 3,000 of 8,000 bytes gives 300,000 / 8,000 =
                // 37.
                if (contentLength > 0) {
                    Long newValue = (100 * totalBytesRead/contentLength);
                    publishProgress(newValue);
                }
            }
            // The file is flushed and closed before the scan, so the scanner sees the complete
            // file.
            sink.flush();
            sink.close();

            source.close();

            response.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(context, new String[] { destFile.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Str.Log("ExternalStorage", "Scanned " + path + ":");
                            Str.Log("ExternalStorage", "-> uri=" + uri);
                        }
                    });

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Closes both without raising further exceptions, so the original failure just becomes
            // a false result.
            Util.closeQuietly(sink);
            Util.closeQuietly(response);
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        Str.Log("Async download ended : " + (result ? "Downloaded" : "Failed"));

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressText != null){
                    progressText.setText((result ? "Downloaded" : "Failed"));
                }

                // Only a DownloadActivity host gets the completion call; any other Activity only
                // sees the text update.
                if(context instanceof DownloadActivity){
                    ((DownloadActivity) context).afterDownload();
                }
            }
        });
    }
}
