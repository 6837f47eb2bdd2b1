package com.fentalor.iconosquare.library.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class Video {

    /**
     * Grabs a frame of the video at the url (the one nearest to the start). May block on the network.
     */
    public static Bitmap retrieveVideoFrameFromVideo(String url) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
    }
}
