/*
 * Plain data holder for one community structure row, with getters and setters only. Each row
 * splits followers into a public and a private share for one type.
 */
package com.fentalor.iconosquare.library.models.base;

/**
 * Community structure row: the public and private share of followers for one type,
 * "global" or one bucket.
 */
public class StatsFollowersCmstr {
    private long id;
    private String type;
    /**
     * Floats, so a share such as 62.5 keeps its fraction. Nothing here checks that nbPublic and
     * nbPrivate add up to a whole.
     */
    private float nbPublic;
    private float nbPrivate;
    private long idCompte;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public float getNbPublic() {
        return nbPublic;
    }
    public void setNbPublic(float nbPublic) {
        this.nbPublic = nbPublic;
    }
    public float getNbPrivate() {
        return nbPrivate;
    }
    public void setNbPrivate(float nbPrivate) {
        this.nbPrivate = nbPrivate;
    }
    public long getIdCompte() {
        return idCompte;
    }
    public void setIdCompte(long idCompte) {
        this.idCompte = idCompte;
    }
}
