/*
 * Plain data holder for one media stats row, with getters and setters only. Counts are longs and
 * rates are doubles. graph, type and subtype together pick what a row measures.
 */
package com.fentalor.iconosquare.library.models.base;

/**
 * Stats row about media: m media, l likes and c comments for a graph, type and subtype.
 * nb and evol keep decimals (rates, averages).
 */
public class StatsMedia {
    private long id;
    private long idCompte;
    private String graph;
    private String type;
    private String subtype;
    private String date;
    /**
     * m, l and c are whole counts held as longs, so a fraction given through a cast is cut.
     */
    private long m;
    private long l;
    private long c;
    /**
     * A double, so a rate such as 3.25 keeps its decimals.
     */
    private double nb;
    /**
     * A long, unlike nb and evol, so it holds no decimals: a value such as 12.7 has to be rounded
     * or cut by the caller before setAvg.
     */
    private long avg;
    /**
     * A double, so a change such as -4.5 keeps its sign and decimals.
     */
    private double evol;
    /**
     * Text, kept as given.
     */
    private String period;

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
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public long getM() {
        return m;
    }
    public void setM(long m) {
        this.m = m;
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
    public double getNb() {
        return nb;
    }
    public void setNb(double nb) {
        this.nb = nb;
    }
    public long getAvg() {
        return avg;
    }
    public void setAvg(long avg) {
        this.avg = avg;
    }
    public double getEvol() {
        return evol;
    }
    public void setEvol(double evol) {
        this.evol = evol;
    }
    public String getPeriod() {
        return period;
    }
    public void setPeriod(String period) {
        this.period = period;
    }
}
