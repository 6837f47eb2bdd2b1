/*
 * Holds one hashtag statistics record, keyed by account id, hashtag id, period, type and subtype,
 * together with a text payload and several numeric columns. It has no logic: every setter stores
 * its argument unchecked, and unset fields stay 0 or null.
 */
package com.fentalor.iconosquare.library.models.base;

public class HashtagStats {
    private long id;
    private long idCompte;
    private long idHashtag;
    private String period;
    private String type;
    private String subtype;
    /**
     * Stored as text and never parsed here; its format is whatever the code that sets it chooses.
     */
    private String data;
    /**
     * nb is the only double among the numeric fields, so it alone can hold a fractional value; the
     * long fields need whole numbers from callers.
     */
    private double nb;
    /**
     * Single-letter field kept as it is named; it is a long that defaults to 0.
     */
    private long m;
    private long pho;
    private long vid;
    private long lik;
    private long com;
    private long car;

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

    public long getIdHashtag() {
        return idHashtag;
    }

    public void setIdHashtag(long idHashtag) {
        this.idHashtag = idHashtag;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public double getNb() {
        return nb;
    }

    public void setNb(double nb) {
        this.nb = nb;
    }

    public long getM() {
        return m;
    }

    public void setM(long m) {
        this.m = m;
    }

    public long getPho() {
        return pho;
    }

    public void setPho(long pho) {
        this.pho = pho;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public long getLik() {
        return lik;
    }

    public void setLik(long lik) {
        this.lik = lik;
    }

    public long getCom() {
        return com;
    }

    public void setCom(long com) {
        this.com = com;
    }

    public long getCar() {
        return car;
    }

    public void setCar(long car) {
        this.car = car;
    }
}
