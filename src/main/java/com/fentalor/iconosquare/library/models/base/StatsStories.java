/*
 * Holds one stories statistics row with an id, id_compte, graph, label, date and three doubles
 * (nb, nb2 and nb3), and converts it to a string map through toMap. The accessors store and return
 * values unchanged. The field set matches StatsMediaIGB, with nb3 in place of evol and past.
 */
package com.fentalor.iconosquare.library.models.base;

import java.util.HashMap;
import java.util.Map;

public class StatsStories {
    private long id;
    private int id_compte;
    private String graph;
    private String label;
    private String date;
    private double nb;
    private double nb2;
    private double nb3;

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

    /**
     * Writes eight entries into a new HashMap. Entries come back in no fixed order, because
     * HashMap does not keep insertion order. Doubles become text like "7.0", and a null label or
     * date stays a null value.
     */
    public Map<String, String> toMap(){
        Map<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(this.getId()));
        result.put("id_compte", String.valueOf(this.getIdCompte()));
        result.put("graph", this.getGraph());
        result.put("date", this.getDate());
        result.put("label", this.getLabel());
        result.put("nb", String.valueOf(this.getNb()));
        result.put("nb2", String.valueOf(this.getNb2()));
        result.put("nb3", String.valueOf(this.getNb3()));

        return result;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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
