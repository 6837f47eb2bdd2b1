/*
 * Plain data holder for one cached planner post, with getters and setters only. isDraft() is the
 * one derived value, read from the int isDraft.
 */
package com.fentalor.iconosquare.library.models.base;

/**
 * One cached post of the planner. date is the posting time in unix seconds, as text;
 * isDraft is 1 for a draft and 0 otherwise; autopost is "1" or "0".
 */
public class PostPlannerPostsCache {
    private long id;
    private long idCompte;
    private String type;
    /**
     * Text, not a number: parse it, for instance "1700000000" as a long, before comparing or
     * adding times.
     */
    private String date;
    private String img;
    private String video;
    private String caption;
    /**
     * A string here, while Hashtag keeps its idIco as a long.
     */
    private String idIco;
    private String minified;
    /**
     * Kept as an int, where SchedulerPostAPI keeps draft as a boolean; a copy between them has to
     * store true as 1 for isDraft() to be true.
     */
    private int isDraft;
    /**
     * Text, so compare it with "1".equals(...), not as a boolean.
     */
    private String autopost;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public long getIdCompte() {
        return idCompte;
    }
    public void setIdCompte(long idCompte) {
        this.idCompte = idCompte;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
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
    public String getIdIco() {
        return idIco;
    }
    public void setIdIco(String idIco) {
        this.idIco = idIco;
    }
    public String getMinified() {
        return minified;
    }
    public void setMinified(String minified) {
        this.minified = minified;
    }
    public int getIsDraft() {
        return isDraft;
    }
    public void setIsDraft(int isDraft) {
        this.isDraft = isDraft;
    }
    public String getAutopost() {
        return autopost;
    }
    public void setAutopost(String autopost) {
        this.autopost = autopost;
    }

    /**
     * True only for exactly 1; 0 and any other value, such as 2 or -1, count as not a draft.
     */
    public boolean isDraft() {
        return isDraft == 1;
    }
}
