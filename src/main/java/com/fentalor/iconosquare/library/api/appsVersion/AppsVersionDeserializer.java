/*
 * Turns an apps-version response into an AppsVersion that holds the current and minimum version
 * strings for Android and iOS. createGson builds a Gson with this deserializer registered, so a
 * Retrofit instance using that Gson can decode the type.
 */
package com.fentalor.iconosquare.library.api.appsVersion;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fentalor.iconosquare.library.api.Deserializer;
import com.fentalor.iconosquare.library.models.generic.AppsVersion;

import java.lang.reflect.Type;

public class AppsVersionDeserializer extends Deserializer implements JsonDeserializer<AppsVersion> {

    private Context mContext;

    public AppsVersionDeserializer(Context context) {
        mContext = context;
    }

    @Override
    public AppsVersion deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Expects the payload wrapped as {ok:{data:{...}}}. If ok or data is missing,
        // getAsJsonObject returns null and the next call throws a NullPointerException.
        JsonObject jsonData = json.getAsJsonObject().getAsJsonObject("ok").getAsJsonObject("data");
        AppsVersion appsVersion = new AppsVersion();
        // Reads the current block first and then min. Each block must hold both android and ios
        // keys; a missing key gives null and the getAsString call throws.
        JsonObject current = jsonData.get("current").getAsJsonObject();
        appsVersion.setCurrentAndroidVersion(current.get("android").getAsString());
        appsVersion.setCurrentIosVersion(current.get("ios").getAsString());
        JsonObject min = jsonData.get("min").getAsJsonObject();
        appsVersion.setMinAndroidVersion(min.get("android").getAsString());
        appsVersion.setMinIosVersion(min.get("ios").getAsString());
        return appsVersion;
    }

    /**
     * The Gson routes only AppsVersion through this deserializer. The context is handed straight
     * to the new instance.
     */
    public static Gson createGson(Context context){
        return new GsonBuilder()
                .registerTypeAdapter(AppsVersion.class, new AppsVersionDeserializer(context))
                .create();
    }
}
