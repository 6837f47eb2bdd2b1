/*
 * Reads whether autopost is on from a response of the form {ok:{data:...}} and wraps the answer as
 * a boolean state in a GenericObjectDeserializer. createGson registers this deserializer for that
 * type.
 */
package com.fentalor.iconosquare.library.api.scheduler;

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

public class AutopostActivatedDeserializer extends Deserializer implements JsonDeserializer<GenericObjectDeserializer> {
    @Override
    public GenericObjectDeserializer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonData = json.getAsJsonObject().getAsJsonObject("ok");

        // data is read as a string, so either a JSON boolean true or the string "true" gives true.
        // Any other value, such as "TRUE" or "1", gives false.
        String strStateAutopost = jsonData.get("data").getAsString();

        GenericObjectDeserializer result = new GenericObjectDeserializer();
        if (strStateAutopost != null && strStateAutopost.equals("true")) {
            result.setState(true);
        } else {
            result.setState(false);
        }

        return result;
    }

    public static Gson createGson(){
        return new GsonBuilder()
                .registerTypeAdapter(GenericObjectDeserializer.class, new AutopostActivatedDeserializer())
                .create();
    }
}
