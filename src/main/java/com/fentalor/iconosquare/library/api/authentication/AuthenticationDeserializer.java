/*
 * Builds a User from an authentication response. Only the id and the token come from the JSON; the
 * other fields are set locally. The login is taken at construction because deserialize reads the
 * email from that field, so createGson needs the login that is being authenticated.
 */
package com.fentalor.iconosquare.library.api.authentication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fentalor.iconosquare.library.api.Deserializer;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.utils.Date;

import java.lang.reflect.Type;

public class AuthenticationDeserializer extends Deserializer implements JsonDeserializer<User> {

    protected static final String KEY_TOKEN = "token";
    protected static final String KEY_ID_ICO = "id";

    private String mLogin;

    public AuthenticationDeserializer(String login) {
        mLogin = login;
    }

    @Override
    public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Uses the same ok.data envelope as the other responses. Both id and token must be
        // present, or the getAsString call throws.
        JsonObject jsonData = json.getAsJsonObject().getAsJsonObject("ok").getAsJsonObject("data");
        User user = new User();
        user.setIdIco(jsonData.get(KEY_ID_ICO).getAsString());
        user.setToken(jsonData.get(KEY_TOKEN).getAsString());
        // The email is the login passed to createGson, not a value from the response.
        user.setEmail(mLogin);
        user.setIsValid(1);
        user.setIsDefault(1L);
        // Stores the whole raw response, envelope included, as a string. dateCall is stamped at
        // parse time, so it records when the response was decoded.
        user.setAuthData(json.toString());
        user.setDateCall(Date.getCurrentTimestamp());
        user.setLastUpdate(1L);

        return user;
    }

    public static Gson createGson(String login){
        return new GsonBuilder()
                .registerTypeAdapter(User.class, new AuthenticationDeserializer(login))
                .create();
    }
}
