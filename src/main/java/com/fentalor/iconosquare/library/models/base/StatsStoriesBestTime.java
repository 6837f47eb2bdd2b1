/*
 * Holds one row of seven doubles (M3, D30, M, D7, W, LW and LM), tagged with an id, an idCompte, a
 * type and a date. It only stores and returns values through plain getters and setters. Unlike the
 * other row types in this package, it has no toMap.
 */
package com.fentalor.iconosquare.library.models.base;

public class StatsStoriesBestTime {

    private long id;
    /**
     * Declared as long here, while the other row types in this package keep id_compte as an int.
     * Copying this value into them therefore needs a narrowing cast.
     */
    private long idCompte;
    private String type;
    private String date;

    private double M3;
    private double D30;
    private double M;
    private double D7;
    private double W;
    private double LW;
    private double LM;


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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getM3() {
        return M3;
    }

    public void setM3(double m3) {
        M3 = m3;
    }

    public double getD30() {
        return D30;
    }

    public void setD30(double d30) {
        D30 = d30;
    }

    public double getM() {
        return M;
    }

    public void setM(double m) {
        M = m;
    }

    public double getD7() {
        return D7;
    }

    public void setD7(double d7) {
        D7 = d7;
    }

    public double getW() {
        return W;
    }

    public void setW(double w) {
        W = w;
    }

    public double getLW() {
        return LW;
    }

    public void setLW(double LW) {
        this.LW = LW;
    }

    public double getLM() {
        return LM;
    }

    public void setLM(double LM) {
        this.LM = LM;
    }
}
