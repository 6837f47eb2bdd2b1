package com.fentalor.iconosquare.library.api;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A scheduled post as the server lists it (GET scheduler): id, timestamp date, type ("pho", "vid",
 * "sli", "sto"), image and video URLs, caption, minified image, autopost and validated flags, and
 * for carousels and stories the extra media (maps with t = img|vid and u = URL).
 */
public class SchedulerPostAPI {

    private boolean draft;
    private String idIco;
    private String date;
    private String type;
    private String img;
    private String video;
    private String caption;
    private String minified;
    private String autopost;
    private String validated;
    private ArrayList<HashMap<String, String>> suppURLs;

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public String getIdIco() {
        return idIco;
    }

    public void setIdIco(String idIco) {
        this.idIco = idIco;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getMinified() {
        return minified;
    }

    public void setMinified(String minified) {
        this.minified = minified;
    }

    public String getAutopost() {
        return autopost;
    }

    public void setAutopost(String autopost) {
        this.autopost = autopost;
    }

    public String getValidated() {
        return validated;
    }

    public void setValidated(String validated) {
        this.validated = validated;
    }

    public ArrayList<HashMap<String, String>> getSuppURLs() {
        return suppURLs;
    }

    public void setSuppURLs(ArrayList<HashMap<String, String>> suppURLs) {
        this.suppURLs = suppURLs;
    }
}
