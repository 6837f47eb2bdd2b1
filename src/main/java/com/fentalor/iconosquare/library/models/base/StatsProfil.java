/*
 * Holds one statistics row (id, id_compte, graph, date and three doubles) and exposes it as a
 * string map through toMap. Unlike the other row types in this package, it has no label field.
 */
package com.fentalor.iconosquare.library.models.base;

import java.util.HashMap;
import java.util.Map;

public class StatsProfil {
    private long id;
    private int id_compte;
    private String graph;
    private String date;
    private double nb;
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
     * Produces a new HashMap of seven entries, with no label key. Each call returns a separate
     * map, so changing it does not touch the object. Doubles are formatted by String.valueOf, so
     * nb 1500 becomes "1500.0". A null graph or date is kept as a null value.
     */
    public Map<String, String> toMap() {
        Map<String,String> result = new HashMap<>();

        result.put("id", String.valueOf(this.getId()));
        result.put("id_compte", String.valueOf(this.getIdCompte()));
        result.put("graph", this.getGraph());
        result.put("date", this.getDate());
        result.put("nb", String.valueOf(this.getNb()));
        result.put("evol", String.valueOf(this.getEvol()));
        result.put("past", String.valueOf(this.getPast()));

        return result;
    }


}
