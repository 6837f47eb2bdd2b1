/*
 * Turns a response into a GenericObjectDeserializer whose state is true only when ok.data reads as
 * the string "true". createGson binds this adapter to GenericObjectDeserializer in a new Gson
 * instance.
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
 * Parse a JSON answer whose data is "true" when the check passed
 */
public class ValidationDeserializer extends Deserializer implements JsonDeserializer<GenericObjectDeserializer> {


    @Override
    public GenericObjectDeserializer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();

        GenericObjectDeserializer obj = new GenericObjectDeserializer();
        // The comparison is exact and case-sensitive. A JSON string "true" or a JSON boolean true,
        // which getAsString renders as "true", gives true, while "TRUE" or "1" give false. A
        // missing ok object or data value throws.
        obj.setState(jsonObject.getAsJsonObject("ok").get("data").getAsString().equals("true"));
        return obj;
    }

    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(GenericObjectDeserializer.class, new ValidationDeserializer())
                .create();
    }
}
