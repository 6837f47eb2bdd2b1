/*
 * Holds one row of statistics for an id_compte: an id, a graph name, a label, a date and four
 * doubles. toMap flattens the row into a string map. Setters store values unchanged and toMap
 * reads every field through its getter, so a field that was never set comes out as 0 or null.
 */
package com.fentalor.iconosquare.library.models.base;

import java.util.HashMap;
import java.util.Map;

public class StatsMediaIGB {
    private long id;
    private int id_compte;
    private String graph;
    private String label;
    private String date;
    private double nb;
    private double nb2;
    private double evol;
    private double past;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public int getIdCompte() {
        return id_compte;
    }
    public void setIdCompte(int idCompte) {
        id_compte = idCompte;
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
    public double getNb() {
        return nb;
    }
    public void setNb(double nb) {
        this.nb = nb;
    }
    public double getNb2() {
        return nb2;
    }
    public void setNb2(double nb2) {
        this.nb2 = nb2;
    }

    public double getEvol() {
        return evol;
    }
    public void setEvol(double evol) {
        this.evol = evol;
    }
    public double getPast() {
        return past;
    }
    public void setPast(double past) {
        this.past = past;
    }

    /**
     * Builds a new HashMap with nine keys named after the fields on each call. Numbers go through
     * String.valueOf, so nb set to 3 becomes "3.0" and id 42 becomes "42". Graph, label and date
     * are stored as they are, so an unset one maps to a null value.
     */
    public Map<String, String> toMap() {
        Map<String, String> result = new HashMap<>();

        result.put("id", String.valueOf(this.getId()));
        result.put("id_compte", String.valueOf(this.getIdCompte()));
        result.put("graph", this.getGraph());
        result.put("label", this.getLabel());
        result.put("date", this.getDate());
        result.put("nb", String.valueOf(this.getNb()));
        result.put("nb2", String.valueOf(this.getNb2()));
        result.put("evol", String.valueOf(this.getEvol()));
        result.put("past", String.valueOf(this.getPast()));

        return result;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
