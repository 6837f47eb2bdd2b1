/*
 * Holds a user's id, email, token and related fields, and provides static steps for logging out,
 * moving to the refresh screen and storing the user as JSON. logout resets application state
 * through clearAppContext. It then starts AuthenticationActivity in a cleared task, passing the
 * last email and any extra parameters as extras. storeFormat and restoreFromString are a Gson
 * round trip over the instance fields.
 */
package com.fentalor.iconosquare.library.models.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.account.RefreshDataActivity;
import com.fentalor.iconosquare.app.authentication.AuthenticationActivity;
import com.fentalor.iconosquare.library.database.Database;
import com.fentalor.iconosquare.library.icono.Router;
import com.fentalor.iconosquare.library.models.dao.CompteDAO;

import java.util.HashMap;
import java.util.Map;

public class User {
    private long id;
    private long date_call;
    private long is_valid;
    private long is_default;
    private long last_update;
    private String email;
    private String token;
    private String auth_data;
    private String idIco;
    private String timezoneISO;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public long getDateCall() {
        return date_call;
    }
    public void setDateCall(long date_call) {
        this.date_call = date_call;
    }

    public long getIsValid() {
        return is_valid;
    }

    /**
     * Takes an int while the field and getter use long, so the value is widened when stored.
     */
    public void setIsValid(int is_valid) {
        this.is_valid = is_valid;
    }

    public String getAuthData() {
        return auth_data;
    }

    public void setAuthData(String auth_data) {
        this.auth_data = auth_data;
    }

    public long getIsDefault() {
        return is_default;
    }

    public void setIsDefault(long is_default) {
        this.is_default = is_default;
    }

    public long getLastUpdate() {
        return last_update;
    }

    public void setLastUpdate(long last_update) {
        this.last_update = last_update;
    }

    /**
     * Joins id, idIco, email and token on four lines separated by CRLF. Null fields print as
     * "null".
     */
    @Override
    public String toString(){
        return "User ID : " + this.getId() + "\r\n"
            + "ID ico : " + this.getIdIco() + "\r\n"
            + "Email : " + this.getEmail() + "\r\n"
            + "Token : " + this.getToken();
    }

    public static final int updateInterval = 1800;

    public String getIdIco() {
        return idIco;
    }

    public void setIdIco(String idIco) {
        this.idIco = idIco;
    }

    public String getTimezoneISO() {
        return timezoneISO;
    }

    public void setTimezoneISO(String timezoneISO) {
        this.timezoneISO = timezoneISO;
    }


    public static void logout(Context context) {
        logout(context, new HashMap<String, String>());
    }

    /**
     * Passing null params throws at params.size(). The one-argument overload passes an empty map
     * instead.
     */
    public static void logout(Context context, Map<String, String> params) {
        IconosquareApplication application = IconosquareApplication.from(context);

        Intent logOut = new Intent();
        logOut.setClass(context, AuthenticationActivity.class);
        logOut.setAction(AuthenticationActivity.class.getName());
        // CLEAR_TASK together with NEW_TASK clears any existing task for this activity before it
        // starts, so back navigation cannot return to earlier screens.
        logOut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Stays empty when there is no user or no user email, so lastLogin is then "". Without an
        // application, lastLogin is not put at all.
        String email = "";
        if (application != null) {
            application.logOutRequested = true;

            clearAppContext(application);

            if (application.getUser_2() != null && application.getUser_2().getEmail() != null) {
                email = application.getUser_2().getEmail();
            }

            application.reinitValues();
            logOut.putExtra("lastLogin", email);
        }

        // Extras from params are put after lastLogin, so a params key named lastLogin replaces the
        // captured email.
        if (params.size() > 0) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                logOut.putExtra(e.getKey(), e.getValue());
            }
        }

        context.startActivity(logOut);
    }

    public static void gotoRefreshAccount(Activity languageChangeActivity) {
        Router router = new Router(languageChangeActivity);
        router.changeActivity(RefreshDataActivity.class, true, false, new HashMap<String, String>(), false);
    }

    /**
     * Export de l'objet User sous forme de chaine
     * @return chaine correspondante
     */
    public String storeFormat() {
        // Gson writes every non-static field under its Java field name, so updateInterval is left
        // out. Renaming a field means restoreFromString can no longer fill it from strings stored
        // earlier.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Import de l'objet User depuis une chaine
     * @param storedString chaine a restaurer
     * @return User restauré
     */
    public static User restoreFromString(String storedString) {
        // Fields missing from the JSON keep their Java defaults: 0 for the longs and null for the
        // strings.
        Gson gson = new Gson();
        return gson.fromJson(storedString, User.class);
    }

    /**
     * Unlike logout, this does not check the application for null, so the context must yield an
     * IconosquareApplication. It resets shared preferences, deletes the app_params rows matching
     * the two name patterns, then runs cleanDb on the same database.
     */
    public static void clearAppContext(Context context){
        IconosquareApplication application = IconosquareApplication.from(context);

        application.resetSharedPreferences();
        Database db = application.getDatabase();

        CompteDAO compteDAO = db.getCompteDAO();
        compteDAO.execSQL("DELETE FROM app_params WHERE name LIKE 'hash_%_%';");
        compteDAO.execSQL("DELETE FROM app_params WHERE name LIKE 'compet_%_%';");

        db.cleanDb();
    }
}
