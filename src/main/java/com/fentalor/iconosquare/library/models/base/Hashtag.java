/*
 * Plain data holder for one tracked hashtag: private fields with one getter and setter each, no
 * checks and no derived values. Every field defaults to 0 or null until set.
 */
package com.fentalor.iconosquare.library.models.base;

/**
 * A tracked hashtag of an account. idIco is its server id, also the key of its rows in
 * hashtag_stats; createdTime and lastUpdate are unix seconds.
 */
public class Hashtag {
    private long id;
    private long idCompte;
    private String name;
    /**
     * A whole count held as a long, so it has no decimals.
     */
    private long nbMedia;
    private long createdTime;
    /**
     * Two ids live side by side: id and the server id idIco. Rows in hashtag_stats are keyed by
     * idIco, so a lookup there with id finds the wrong rows or none.
     */
    private long idIco;
    private long lastUpdate;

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
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public long getNbMedia() {
        return nbMedia;
    }
    public void setNbMedia(long nbMedia) {
        this.nbMedia = nbMedia;
    }
    public long getCreatedTime() {
        return createdTime;
    }
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
    public long getIdIco() {
        return idIco;
    }
    public void setIdIco(long idIco) {
        this.idIco = idIco;
    }
    public long getLastUpdate() {
        return lastUpdate;
    }
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
