/*
 * Streams a file as an OkHttp request body, copying it to the sink in chunks of up to 2048 bytes
 * and flushing after each chunk. It reports the running byte count to an optional listener, no
 * more often than the time throttle allows.
 */
package com.fentalor.iconosquare.library.okhttp;

import com.fentalor.iconosquare.library.utils.Date;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {

    /**
     * Time of the last progress report; starting at zero lets the first chunk report at once, and
     * the value is kept between writeTo calls on the same instance.
     */
    private long lastUpdate = 0L;
    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final ProgressListener listener;
    private final String contentType;

    public CountingFileRequestBody(final String contentType, final File file, final ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;

            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                // Progress is reported at most every 150 ms
                if (this.listener != null){
                    long currentTime = Date.getCurrentTimestamp(false);
                    // Because reports are throttled, the last chunk may go unreported, so the
                    // listener is not guaranteed to see uploadedBytes equal to totalBytes.
                    if(currentTime - lastUpdate > 150l){
                        lastUpdate = currentTime;
                        this.listener.transferred(this.contentLength(), total);
                    }
                }
            }
        } finally {
            // Runs even when read or flush throws, so the file source is closed either way.
            Util.closeQuietly(source);
        }
    }


    public interface ProgressListener {
        void transferred(long totalBytes, long uploadedBytes);
    }

}
