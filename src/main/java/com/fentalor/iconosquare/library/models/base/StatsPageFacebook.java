/*
 * Holds one statistics row with an id, id_compte, graph, label, date and three doubles, and turns
 * it into a string-keyed map through toMap. It carries the same fields as StatsMediaIGB except
 * nb2. Its getters and setters store and return values unchanged.
 */
package com.fentalor.iconosquare.library.models.base;

import java.util.HashMap;
import java.util.Map;

public class StatsPageFacebook {
    private long id;
    private int id_compte;
    private String graph;
    private String date;
    private double nb;
    private double evol;
    private double past;
    private String label;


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
    //fb
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }


    /**
     * Fills a fresh HashMap with eight entries, with no nb2 key. The three doubles are rendered by
     * String.valueOf, so evol -1.5 gives "-1.5" and past 0 gives "0.0". Null strings stay null
     * values.
     */
    public Map<String, String> toMap() {
        Map<String,String> result = new HashMap<>();

        result.put("id", String.valueOf(this.getId()));
        result.put("id_compte", String.valueOf(this.getIdCompte()));
        result.put("graph", this.getGraph());
        result.put("label", this.getLabel());
        result.put("date", this.getDate());
        result.put("nb", String.valueOf(this.getNb()));
        result.put("evol", String.valueOf(this.getEvol()));
        result.put("past", String.valueOf(this.getPast()));

        return result;
    }


}
