/*
 * Converts the settings/users response into a list of UserRole, each carrying its own list of
 * Compte built from the nested listAccounts array. The outer loop walks ok.data and copies each
 * user's scalar fields. The inner loop then builds one Compte per account entry, and that list is
 * attached before the user is appended. createGson returns a Gson with this adapter registered
 * against the raw ArrayList class.
 */
package com.fentalor.iconosquare.library.api.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fentalor.iconosquare.library.api.Deserializer;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.UserRole;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserAndRoleDeserializer extends Deserializer implements JsonDeserializer<ArrayList<UserRole>> {

    /**
     * Key names read from each user object in ok.data.
     */
    protected static final String NAME = "name";
    protected static final String EMAIL = "email";
    protected static final String ID_ROLE = "idRole";
    protected static final String DATE_ADDED = "dateAdded";
    protected static final String ID_USER = "idUser";

    protected static final String LIST_ACCOUNTS = "listAccounts";

    /**
     * Key names inside each listAccounts entry: ID_ICO reads idAccount, PHOTO reads url and
     * ACCOUNT_NAME reads slug.
     */
    protected static final String CODE_ROLE = "codeRole";
    protected static final String ID_TYPE = "idType";
    protected static final String ID_ICO = "idAccount";
    protected static final String PHOTO = "url";
    protected static final String ACCOUNT_NAME = "slug";



    @Override
    public ArrayList<UserRole> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();
        // The response must have the shape {"ok":{"data":[...]}}. A missing ok or data throws, and
        // an empty array yields an empty list.
        final JsonArray jsonTagsArray = jsonObject.getAsJsonObject("ok").getAsJsonArray("data");
        ArrayList<UserRole> userRole = new ArrayList<>();

        for (int i=0; i < jsonTagsArray.size(); i++)
        {
            final UserRole current = new UserRole();
            JsonObject data = jsonTagsArray.get(i).getAsJsonObject();

            current.setName(data.get(NAME).getAsString());
            current.setEmail(data.get(EMAIL).getAsString());
            current.setIdRole(data.get(ID_ROLE).getAsInt());
            current.setDateAdded(data.get(DATE_ADDED).getAsString());
            // Every key is required: a missing field or a JSON null makes the getAs call throw, so
            // one malformed user fails the whole response.
            current.setIdUser(data.get(ID_USER).getAsLong());


            JsonArray array = data.get(LIST_ACCOUNTS).getAsJsonArray();

            ArrayList<Compte> comptes = new ArrayList<>();
            for (int j=0; j < array.size(); j++)
            {
                JsonObject accounts = array.get(j).getAsJsonObject();
                Compte compte = new Compte();
                compte.setId(accounts.get(ID_ICO).getAsLong());

                // Example: {"idAccount":42,"idType":1,"url":"...","slug":"shop"} becomes a Compte
                // with id 42, typeAccount 1 and name "shop".
                compte.setTypeAccount(accounts.get(ID_TYPE).getAsInt());
                compte.setPhoto(accounts.get(PHOTO).getAsString());
                compte.setName(accounts.get(ACCOUNT_NAME).getAsString());
                comptes.add(compte);
            }

            current.setListAccount(comptes);

            userRole.add(current);
        }

        return userRole;
    }
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(ArrayList.class, new UserAndRoleDeserializer())
                .create();
    }
}
