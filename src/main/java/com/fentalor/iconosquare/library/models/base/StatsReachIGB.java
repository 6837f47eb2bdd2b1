/*
 * Holds one statistics row: an id, an id_compte, a graph name, a date and nine numbered doubles,
 * nb1 to nb9. toMap flattens all of them into a string map. The getters and setters store and
 * return each value unchanged. toMap reads every field through its getter, so a value that was
 * never set comes out as "0.0" or null.
 */
package com.fentalor.iconosquare.library.models.base;

import java.util.HashMap;
import java.util.Map;

public class StatsReachIGB {
    private long id;
    private int id_compte;
    private String graph;
    private String date;

    /**
     * The nine values are told apart only by their number, and toMap writes each under a key with
     * the same name.
     */
    private double nb1;
    private double nb2;
    private double nb3;
    private double nb4;
    private double nb5;
    private double nb6;
    private double nb7;
    private double nb8;
    private double nb9;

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

    /**
     * Returns a new HashMap of thirteen entries: four identity keys plus nb1 through nb9. Each
     * double passes through String.valueOf, so nb4 set to 12 yields "12.0". A value of 1e7 or
     * more, such as 10000000, yields scientific text like "1.0E7" rather than plain digits.
     */
    public Map<String, String> toMap() {
        Map<String,String> result = new HashMap<>();

        result.put("id", String.valueOf(this.getId()));
        result.put("id_compte", String.valueOf(this.getIdCompte()));
        result.put("graph", this.getGraph());
        result.put("date", this.getDate());
        result.put("nb1", String.valueOf(this.getNb1()));
        result.put("nb2", String.valueOf(this.getNb2()));
        result.put("nb3", String.valueOf(this.getNb3()));
        result.put("nb4", String.valueOf(this.getNb4()));
        result.put("nb5", String.valueOf(this.getNb5()));
        result.put("nb6", String.valueOf(this.getNb6()));
        result.put("nb7", String.valueOf(this.getNb7()));
        result.put("nb8", String.valueOf(this.getNb8()));
        result.put("nb9", String.valueOf(this.getNb9()));

        return result;
    }

    public double getNb3() {
        return nb3;
    }

    public void setNb3(double nb3) {
        this.nb3 = nb3;
    }

    public double getNb4() {
        return nb4;
    }

    public void setNb4(double nb4) {
        this.nb4 = nb4;
    }

    public double getNb5() {
        return nb5;
    }

    public void setNb5(double nb5) {
        this.nb5 = nb5;
    }

    public double getNb6() {
        return nb6;
    }

    public void setNb6(double nb6) {
        this.nb6 = nb6;
    }

    public double getNb7() {
        return nb7;
    }

    public void setNb7(double nb7) {
        this.nb7 = nb7;
    }

    public double getNb8() {
        return nb8;
    }

    public void setNb8(double nb8) {
        this.nb8 = nb8;
    }

    public double getNb9() {
        return nb9;
    }

    public void setNb9(double nb9) {
        this.nb9 = nb9;
    }
}
