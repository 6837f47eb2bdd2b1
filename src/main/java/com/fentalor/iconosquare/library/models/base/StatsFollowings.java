/*
 * Plain data holder for one point of the followings history, with a getter and setter per field
 * and no checks.
 */
package com.fentalor.iconosquare.library.models.base;

/**
 * One point of the followings history: nb accounts followed on date.
 */
public class StatsFollowings {
    private long id;
    private long idCompte;
    private String graph;
    /**
     * Text, not a date type, so sorting or comparing dates needs parsing first.
     */
    private String date;
    /**
     * A whole count held as a long.
     */
    private long nb;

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
    public String getGraph() {
        return graph;
    }
    public void setGraph(String graph) {
        this.graph = graph;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public long getNb() {
        return nb;
    }
    public void setNb(long nb) {
        this.nb = nb;
    }
}
