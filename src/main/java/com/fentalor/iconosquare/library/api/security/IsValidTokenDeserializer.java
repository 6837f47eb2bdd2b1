/*
 * Turns a check-token response into a GenericObjectDeserializer whose state is true only when
 * ok.data is the string "valid". createGson wraps this adapter in a new Gson instance bound to
 * GenericObjectDeserializer.
 */
package com.fentalor.iconosquare.library.api.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fentalor.iconosquare.library.api.Deserializer;
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;

import java.lang.reflect.Type;

/**
 * Parse the JSON answer for the api call check-token
 */
public class IsValidTokenDeserializer extends Deserializer implements JsonDeserializer<GenericObjectDeserializer> {


    @Override
    public GenericObjectDeserializer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();

        GenericObjectDeserializer obj = new GenericObjectDeserializer();
        // For {"ok":{"data":"valid"}} the state becomes true, and "invalid" or any other string
        // gives false. A body without an ok object or a data value throws instead of yielding
        // false.
        obj.setState(jsonObject.getAsJsonObject("ok").get("data").getAsString().equals("valid"));
        return obj;
    }

    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(GenericObjectDeserializer.class, new IsValidTokenDeserializer())
                .create();
    }
}
