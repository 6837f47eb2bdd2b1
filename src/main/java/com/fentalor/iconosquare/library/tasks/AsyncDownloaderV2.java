/*
 * Variant of the downloader that runs the same streamed OkHttp download into destFile, followed by
 * a media scan, but reports to a list of AsyncDownloadListener objects instead of views. Listeners
 * are added before the task runs. onProgressUpdate forwards at most one progress value per
 * logInterval, timed with Date.getCurrentTimestamp(false). onPostExecute passes the result to
 * every non-null listener without throttling.
 */
package com.fentalor.iconosquare.library.tasks;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AsyncDownloaderV2 extends AsyncTask<Void, Long, Boolean> {

    public final static int DOWNLOAD_CHUNK_SIZE = 2048;

    private Context context;
    private String url;
    private File destFile;

    /**
     * Time of the last forwarded progress update, set at construction, so even the first update
     * waits logInterval after the task is created.
     */
    private long lastTimestampLog;
    /**
     * Minimum gap between forwarded progress updates, in the units returned by
     * Date.getCurrentTimestamp(false).
     */
    private int logInterval = 200;

    /**
     * Starts as an empty list; setAsyncDownloaderListners can replace it, and the callbacks
     * tolerate a null list.
     */
    private ArrayList<AsyncDownloadListener> listners;

    public AsyncDownloaderV2(Context _context, String _url, File _destFile) {
        context = _context;
        url = _url;
        destFile = _destFile;

        listners = new ArrayList<>();

        lastTimestampLog = Date.getCurrentTimestamp(false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try{
            Str.Log("Async download start");

            OkHttpClient client = IconosquareApplication.from(context).getOkClient();

            Request request = new Request.Builder()
                    .url(this.url)
                    .build();

            Response response = client.newCall(request).execute();
            BufferedSink sink = null;
            // The finally closes the response, and the sink if it was opened, on every exit,
            // including the early false return and any IOException, which then reaches the outer
            // catch.
            try {
            if (!response.isSuccessful()) {
                return false;
            }

            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();
            BufferedSource source = responseBody.source();

            sink = Okio.buffer(Okio.sink(destFile));

            Buffer sinkBuffer = sink.buffer();

            long totalBytesRead = 0;
            int bufferSize = 8 * 1024;
            long bytesRead;
            while ((bytesRead = source.read(sinkBuffer, bufferSize)) != -1) {
                sink.emit();
                totalBytesRead += bytesRead;
                // Integer percent of bytes written, for example 4,096 of 16,384 bytes gives
                // 409,600 / 16,384 = 25.
                Long newValue = (100 * totalBytesRead/contentLength);
                publishProgress(newValue);
            }
            sink.flush();
            sink.close();

            source.close();

            response.close();
            } finally {
                response.close();
                if (sink != null) {
                    sink.close();
                }
            }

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

            return false;
        }
    }

    @Override
    protected void onProgressUpdate(final Long... values) {
        // With no listeners there is nothing to notify, and the throttle timestamp is left
        // unchanged.
        if(listners == null || listners.size() <= 0){
            return;
        }

        long curentTimestamp = Date.getCurrentTimestamp(false);

        // Throttle listener notifications to one per logInterval
        if(curentTimestamp - lastTimestampLog < logInterval){
            return;
        }

        lastTimestampLog = curentTimestamp;

        // Null entries in the list are skipped here and in onPostExecute.
        for(AsyncDownloadListener listener: listners) {
            if(listener != null) {
                listener.onProgressUpdate(values);
            }
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        Str.Log("Async download v2 ended : " + (result ? "Downloaded" : "Failed"));

        if(listners == null || listners.size() <= 0){
            return;
        }

        for(AsyncDownloadListener listener: listners) {
            if(listener != null) {
                listener.onPostExecute(result);
            }
        }
    }

    public ArrayList<AsyncDownloadListener> getListners() {
        return listners;
    }

    public void setAsyncDownloaderListners(ArrayList<AsyncDownloadListener> listners) {
        this.listners = listners;
    }

    /**
     * Appends to whatever list is current, so it throws if the list was set to null.
     */
    public void addAsyncDownloaderListner(AsyncDownloadListener listner) {
        this.listners.add(listner);
    }

    public int getLogInterval() {
        return logInterval;
    }

    public void setLogInterval(int logInterval) {
        this.logInterval = logInterval;
    }

    /**
     * AsyncTask delivers both callbacks on the UI thread; values is the array passed to
     * publishProgress, holding one percent.
     */
    public interface AsyncDownloadListener{
        void onProgressUpdate(final Long... values);
        void onPostExecute(final Boolean result);
    }
}
