/*
 * Holds one competitor record and converts account ids to and from a form that has the decimal
 * digits of ICO_ID_STAT_PREFIX in front of them. getStatId adds the prefix, and
 * getIdCompteNoPrefix removes it when the id's decimal text starts with those digits.
 */
package com.fentalor.iconosquare.library.models.base;

public class Competitor {
    /**
     * Its decimal digits are glued in front of an id as text, so changing this value changes every
     * id made by getStatId and every id that getIdCompteNoPrefix recognises.
     */
    public static final long ICO_ID_STAT_PREFIX = 99999;
    private long id;
    private long idIco;
    private String name;
    private long idCompte;
    private String avatar;
    private long nbFr;
    private String idIg;
    private long createdTime;
    private long lastUpdate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIdIco() {
        return idIco;
    }

    public void setIdIco(long idIco) {
        this.idIco = idIco;
    }

    public long getIdCompte() {
        return idCompte;
    }

    public void setIdCompte(long idCompte) {
        this.idCompte = idCompte;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getNbFr() {
        return nbFr;
    }

    public void setNbFr(long nbFr) {
        this.nbFr = nbFr;
    }

    public String getIdIg() {
        return idIg;
    }

    public void setIdIg(String idIg) {
        this.idIg = idIg;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Compares decimal text, so 9999942 becomes 42, and any id whose digits merely begin with
     * 99999 is also stripped (999991 gives 1); exactly 99999 leaves an empty string and parseLong
     * throws NumberFormatException.
     */
    public static long getIdCompteNoPrefix(long fakeIdCompte) {
        long res = fakeIdCompte;
        if(String.valueOf(fakeIdCompte).startsWith(String.valueOf(ICO_ID_STAT_PREFIX))) {
            res = Long.parseLong(String.valueOf(fakeIdCompte).substring(String.valueOf(ICO_ID_STAT_PREFIX).length()));
        }
        return res;
    }

    /**
     * Concatenates the two decimal texts, so 42 becomes 9999942; a negative idCompte or one of 14
     * or more digits makes parseLong throw NumberFormatException.
     */
    public static long getStatId(long idCompte) {
        return Long.parseLong(ICO_ID_STAT_PREFIX + "" + idCompte);
    }
}
