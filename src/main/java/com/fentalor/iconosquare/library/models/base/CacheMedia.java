package com.fentalor.iconosquare.library.models.base;

/**
 * One row of cache_media: the last media of an account kept for the post history card.
 * created is the posting time in unix seconds, as text.
 */
public class CacheMedia {
    private long id;
    private String idMedia;
    private String photo;
    private long l;
    private long c;
    private String url;
    private String created;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getIdMedia() {
        return idMedia;
    }
    public void setIdMedia(String idMedia) {
        this.idMedia = idMedia;
    }
    public String getPhoto() {
        return photo;
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }
    public long getL() {
        return l;
    }
    public void setL(long l) {
        this.l = l;
    }
    public long getC() {
        return c;
    }
    public void setC(long c) {
        this.c = c;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getCreated() {
        return created;
    }
    public void setCreated(String created) {
        this.created = created;
    }
}
