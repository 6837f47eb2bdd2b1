/*
 * Holds one page performance stats row as plain mutable fields. Each field is read and written
 * only through its own getter and setter, with no checks or conversion.
 */
package com.fentalor.iconosquare.library.models.base;

/**
 * Page performance stats row with a label and three numbered values.
 */
public class StatsPagePerfFacebook {
    /**
     * Every field keeps the Java default (0, 0.0 or null) until its setter is called.
     */
    private long id;
    private int idCompte;
    private String graph;
    private String label;
    /**
     * Kept as text exactly as set; nothing here parses or checks its format.
     */
    private String date;
    /**
     * An unset value reads as 0.0, so it cannot be told apart from a real zero.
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
    public double getNb1() {
        return nb1;
    }
    public void setNb1(double nb1) {
        this.nb1 = nb1;
    }
    public double getNb2() {
        return nb2;
    }
    public void setNb2(double nb2) {
        this.nb2 = nb2;
    }
    public double getNb3() {
        return nb3;
    }
    public void setNb3(double nb3) {
        this.nb3 = nb3;
    }
}
