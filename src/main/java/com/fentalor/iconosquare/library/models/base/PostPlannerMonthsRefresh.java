/*
 * Records, for one account, a month number with the time it was last updated; month is accepted
 * unchecked, and updateTime stays as unparsed text.
 */
package com.fentalor.iconosquare.library.models.base;

public class PostPlannerMonthsRefresh {
    private long id;
    private long idCompte;
    private int month;
    /**
     * Kept as a String and not compared or parsed here, so ordering by this field depends on the
     * format that callers store.
     */
    private String updateTime;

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

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
