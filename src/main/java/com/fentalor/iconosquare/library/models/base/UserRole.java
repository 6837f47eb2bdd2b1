package com.fentalor.iconosquare.library.models.base;

import com.fentalor.iconosquare.R;

import java.util.ArrayList;

/**
 * A team member of the signed-in user, with a role and the accounts they reach. A smaller idRole
 * gives more rights: ROLE_OWNER, then ROLE_ADMIN, then every other id as a member.
 */
public class UserRole {

    public static final int ROLE_OWNER = 100;
    public static final int ROLE_ADMIN = 200;

    private String name;
    private String email;
    private int idRole;
    private String dateAdded;
    private long idUser;
    private ArrayList<Compte> listAccount = new ArrayList<>();

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public int getIdRole() {
        return idRole;
    }
    public void setIdRole(int idRole) {
        this.idRole = idRole;
    }
    public String getDateAdded() {
        return dateAdded;
    }
    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }
    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }
    public ArrayList<Compte> getListAccount() {
        return listAccount;
    }
    public void setListAccount(ArrayList<Compte> listAccount) {
        this.listAccount = listAccount;
    }

    /**
     * Owners and admins, the roles that manage the team (the same 200 bound the users screen uses
     * to find the manager).
     */
    public static boolean isAdmin(int idRole) {
        return idRole <= ROLE_ADMIN;
    }

    /**
     * The label of a role, as a string resource id.
     */
    public static int getRoleStringId(int idRole) {
        if (idRole <= ROLE_OWNER) {
            return R.string.user_role_owner;
        }
        if (idRole <= ROLE_ADMIN) {
            return R.string.user_role_admin;
        }
        return R.string.user_role_member;
    }
}
