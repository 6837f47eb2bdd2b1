/*
 * Holds one feed whose user and hashtag lists are each packed into a single string. Entries are
 * separated by SEPARATOR, and the fields inside an entry by ";;". listFeedToString packs a list
 * this way, and usersToArraylist and hashsToArraylist unpack the stored strings back into lists of
 * maps.
 */
package com.fentalor.iconosquare.library.models.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Feed {
    /**
     * This field is static but not final, so reassigning it changes both packing and unpacking for
     * every Feed. String.split reads it as a regular expression, which is harmless for these
     * characters.
     */
    public static String SEPARATOR = "/!!/";

    private long id;
    private String idIco;
    private String name;
    private long nbUsers;
    private String users;
    private long nbHashs;
    private String hashs;
    private long idCompte;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdIco() {
        return idIco;
    }

    public void setIdIco(String idIco) {
        this.idIco = idIco;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getNbUsers() {
        return nbUsers;
    }

    public void setNbUsers(long nbUsers) {
        this.nbUsers = nbUsers;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public long getNbHashs() {
        return nbHashs;
    }

    public void setNbHashs(long nbHashs) {
        this.nbHashs = nbHashs;
    }

    public String getHashs() {
        return hashs;
    }

    public void setHashs(String hashs) {
        this.hashs = hashs;
    }

    public long getIdCompte() {
        return idCompte;
    }

    public void setIdCompte(long idCompte) {
        this.idCompte = idCompte;
    }

    /**
     * Joins each element's string form with SEPARATOR, so ["a", "b"] gives "a/!!/b" and an empty
     * list gives "". A separator is added only once res is non-empty, so ["", "b"] gives "b" with
     * no leading separator.
     */
    public static String listFeedToString(List list) {
        String res = "";
        for(int i = 0; i < list.size(); i++) {
            if(!res.equals("")) {
                res += Feed.SEPARATOR;
            }
            res += list.get(i);
        }
        return res;
    }

    /**
     * Each entry must be id;;name;;avatar, so "1;;bob;;p.jpg/!!/2;;ann;;a.png" gives two maps. An
     * entry with fewer than three parts, including the one entry that an empty users string
     * produces, throws ArrayIndexOutOfBoundsException, and a null users throws
     * NullPointerException.
     */
    public ArrayList<Map<String, String>> usersToArraylist() {
        String[] usersTab = users.split(SEPARATOR);
        String[] usersTabEntry;
        ArrayList<Map<String, String>> listAccounts = new ArrayList<Map<String, String>>();
        Map<String, String> mapTmp;
        for(int i = 0; i < usersTab.length; i++) {
            usersTabEntry = usersTab[i].split(";;");
            mapTmp = new HashMap<String, String>();
            mapTmp.put("id", usersTabEntry[0]);
            mapTmp.put("name", usersTabEntry[1]);
            mapTmp.put("avatar", usersTabEntry[2]);
            listAccounts.add(mapTmp);
        }
        return listAccounts;
    }

    /**
     * Each entry must be id;;name; a third part is ignored. An entry without ";;", such as the one
     * that an empty string produces, throws ArrayIndexOutOfBoundsException.
     */
    public ArrayList<Map<String, String>> hashsToArraylist() {
        String[] hashsTab = hashs.split(SEPARATOR);
        String[] hashsTabEntry;
        ArrayList<Map<String, String>> listHashtags = new ArrayList<Map<String, String>>();
        Map<String, String> mapTmp;
        for(int i = 0; i < hashsTab.length; i++) {
            hashsTabEntry = hashsTab[i].split(";;");
            mapTmp = new HashMap<String, String>();
            mapTmp.put("id", hashsTabEntry[0]);
            mapTmp.put("name", hashsTabEntry[1]);
            listHashtags.add(mapTmp);
        }
        return listHashtags;
    }
}
