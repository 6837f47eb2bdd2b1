/*
 * Parses the to-validate list response into one map per post. The JSON fields id, ts, t, i and
 * type become the keys id, date, caption, img and type. createGson registers the deserializer for
 * the raw ArrayList type, so a Gson built here applies it to every ArrayList result.
 */
package com.fentalor.iconosquare.library.api.scheduler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fentalor.iconosquare.library.api.Deserializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ValidatePostDeserializer extends Deserializer implements JsonDeserializer<ArrayList> {
    @Override
    public ArrayList<HashMap<String, String>> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonData = json.getAsJsonObject().getAsJsonObject("ok");

        // A missing data array throws a NullPointerException at size(). An empty array yields an
        // empty list.
        JsonArray itemsToBeValidate = jsonData.getAsJsonArray("data");
        ArrayList<HashMap<String, String>> itemsList = new ArrayList<>();

        for (int itemIndex = 0; itemIndex < itemsToBeValidate.size(); itemIndex++) {
            HashMap<String, String> item = new HashMap<>();

            // Renames the keys for callers. For example,
            // {"id":"7","ts":"1500000000","t":"Hi","i":"a.jpg","type":"img"} becomes id=7,
            // date=1500000000, caption=Hi, img=a.jpg, type=img. All five JSON keys must exist, or
            // the call throws.
            item.put("id", itemsToBeValidate.get(itemIndex).getAsJsonObject().get("id").getAsString());
            item.put("date", itemsToBeValidate.get(itemIndex).getAsJsonObject().get("ts").getAsString());
            item.put("caption", itemsToBeValidate.get(itemIndex).getAsJsonObject().get("t").getAsString());
            item.put("img", itemsToBeValidate.get(itemIndex).getAsJsonObject().get("i").getAsString());
            item.put("type", itemsToBeValidate.get(itemIndex).getAsJsonObject().get("type").getAsString());

            itemsList.add(item);
        }

        return itemsList;
    }

    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(ArrayList.class, new ValidatePostDeserializer())
                .create();
    }
}
