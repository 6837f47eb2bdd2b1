/*
 * Data holder for one page engagement stats row. The values are stored as doubles but handed out
 * as longs, so a caller never sees a fraction.
 */
package com.fentalor.iconosquare.library.models.base;

/**
 * Page engagement stats row with a label and three numbered values. The values are counts: they
 * are read back as doubles and handed out as whole numbers.
 */
public class StatsEngagementFacebook {
    private long id;
    /**
     * An int here, while most other rows keep idCompte as a long.
     */
    private int idCompte;
    private String graph;
    private String label;
    private String date;
    private String period;
    /**
     * Setters take doubles, so a value read back as a double from storage fits with no conversion.
     */
    private double nb1;
    private double nb2;
    private double nb3;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public int getIdCompte() {
        return idCompte;
    }
    public void setIdCompte(int idCompte) {
        this.idCompte = idCompte;
    }
    public String getGraph() {
        return graph;
    }
    public void setGraph(String graph) {
        this.graph = graph;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getPeriod() {
        return period;
    }
    public void setPeriod(String period) {
        this.period = period;
    }
    /**
     * The cast cuts toward zero: 2.9 gives 2 and -1.5 gives -1. NaN gives 0, and a value past the
     * long range gives Long.MAX_VALUE or Long.MIN_VALUE, so a set then get round trip can lose the
     * fraction.
     */
    public long getNb1() {
        return (long) nb1;
    }
    public void setNb1(double nb1) {
        this.nb1 = nb1;
    }
    public long getNb2() {
        return (long) nb2;
    }
    public void setNb2(double nb2) {
        this.nb2 = nb2;
    }
    public long getNb3() {
        return (long) nb3;
    }
    public void setNb3(double nb3) {
        this.nb3 = nb3;
    }
}
