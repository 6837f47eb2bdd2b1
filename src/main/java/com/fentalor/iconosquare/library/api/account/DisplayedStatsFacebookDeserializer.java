/*
 * Reads the Facebook stats layout from ok.data, saves one group row per view and returns a flat
 * list of display entries wrapped in a GenericListDeserializer. The data array holds pages, each
 * with a code under c and views under v. A page or view with an empty code is skipped. Each view
 * is stored as a GroupStatsFacebook typed Slider, GroupKpis or Default, and the row id from that
 * insert links every DisplayedStatsFacebook entry made from the view. Slider and GroupKpis views
 * expand into one entry per item in their stats array, while any other view yields one entry of
 * its own.
 */
package com.fentalor.iconosquare.library.api.account;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.api.Deserializer;
import com.fentalor.iconosquare.library.api.GenericListDeserializer;
import com.fentalor.iconosquare.library.models.base.DisplayedStatsFacebook;
import com.fentalor.iconosquare.library.models.base.GroupStatsFacebook;
import com.fentalor.iconosquare.library.models.dao.GroupStatsFacebookDAO;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DisplayedStatsFacebookDeserializer extends Deserializer implements JsonDeserializer<GenericListDeserializer> {
    private Context mContext;

    public DisplayedStatsFacebookDeserializer(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public GenericListDeserializer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Str.Log("Import authorized stats FB");
        Date.getCurrentTimestamp(false);
        JsonArray data = json.getAsJsonObject().getAsJsonObject(KEY_OK).getAsJsonArray(KEY_DATA);
        GroupStatsFacebookDAO groupStatsFacebookDAO = IconosquareApplication.from(mContext).getDatabase().getGroupStatsFacebookDAO();
        List<DisplayedStatsFacebook> finalData = new ArrayList<>();
        String page = "";
        for (int i = 0; i < data.size(); i++) {
            page = data.get(i).getAsJsonObject().get("c").getAsString();
            if (page != null && !page.equals("")) {

                // Views are read only for pages with a non-empty code; each view's code chooses
                // both the stored group type and how its entries are produced.
                JsonArray views = data.get(i).getAsJsonObject().get("v").getAsJsonArray();
                if (views != null && views.size() > 0) {
                    for (int j = 0; j < views.size(); j++) {
                        String codeGroup = views.get(j).getAsJsonObject().get("c").getAsString();
                        if (codeGroup != null && !codeGroup.equals("")) {
                            GroupStatsFacebook groupStatsFacebook = new GroupStatsFacebook();
                            if (codeGroup.equals("Slider")) {
                                groupStatsFacebook.setType("Slider");
                            } else {
                                if (codeGroup.equals("GroupKpis"))
                                    groupStatsFacebook.setType("GroupKpis");
                                else
                                    groupStatsFacebook.setType("Default");
                            }
                            groupStatsFacebook.setTitle(views.get(j).getAsJsonObject().has("n") ? views.get(j).getAsJsonObject().get("n").getAsString() : "");
                            groupStatsFacebook.setPage(page);
                            Map<String, String> config = new HashMap<>();
                            // The date flag is "1" only when da is present and true, otherwise
                            // "0".
                            config.put("date", (views.get(j).getAsJsonObject().has("da") && views.get(j).getAsJsonObject().get("da").getAsBoolean()) ? "1" : "0");
                            if (config.size() > 0) {
                                try {
                                    // The map prints as {date=1} or {date=0}, so the text parsed
                                    // here is, for example, [{date=1}]; JSONArray re-emits it as
                                    // JSON text, and a parse error stores an empty array instead.
                                    String configJson = "[" + config.toString() + "]";
                                    groupStatsFacebook.setConfig(new JSONArray(configJson).toString());
                                } catch (JSONException e) {
                                    groupStatsFacebook.setConfig("[]");
                                }
                            } else
                                groupStatsFacebook.setConfig("[]");

                            // The group is inserted before its entries are built, because each
                            // entry carries the returned id.
                            long idGroup = groupStatsFacebookDAO.add(groupStatsFacebook);
                            // The switch uses the view code read above; reassigning codeGroup
                            // inside the stats loop does not change the branch already chosen.
                            switch (codeGroup) {
                                case "Slider":
                                case "GroupKpis":
                                    JsonArray stats = views.get(j).getAsJsonObject().get("stats").getAsJsonArray();
                                    if (stats != null && stats.size() > 0) {
                                        String title = "";
                                        String type = "";
                                        for (int k = 0; k < stats.size(); k++) {
                                            title = stats.get(k).getAsJsonObject().has("n") ? stats.get(k).getAsJsonObject().get("n").getAsString() : "";
                                            type = stats.get(k).getAsJsonObject().has("t") ? stats.get(k).getAsJsonObject().get("t").getAsString() : "";
                                            // Each stat entry takes its own c, n and t, with ""
                                            // for any absent key; e.g. a Slider view with stats
                                            // [{c:a},{c:b}] on page p1 yields (p1, a, "", "", id)
                                            // and (p1, b, "", "", id), both with the same group
                                            // id.
                                            codeGroup = stats.get(k).getAsJsonObject().has("c") ? stats.get(k).getAsJsonObject().get("c").getAsString() : "";
                                            finalData.add(new DisplayedStatsFacebook(page, codeGroup, title, type, idGroup));

                                        }
                                    }
                                    break;
                                default:
                                    // Any other view gives a single entry using the view's own
                                    // code, with n as title and t as type.
                                    String title = views.get(j).getAsJsonObject().has("n") ? views.get(j).getAsJsonObject().get("n").getAsString() : "";
                                    String type = views.get(j).getAsJsonObject().has("t") ? views.get(j).getAsJsonObject().get("t").getAsString() : "";
                                    finalData.add(new DisplayedStatsFacebook(page, codeGroup, title, type, idGroup));
                                    break;
                            }
                        }
                    }
                }
            }

        }

        GenericListDeserializer genericListDeserializer = new GenericListDeserializer();
        genericListDeserializer.setData(finalData);
        return genericListDeserializer;
    }

    /**
     * Registers a new deserializer for GenericListDeserializer, so fromJson to that type both
     * inserts the groups and returns the entry list.
     */
    public static Gson createGson(Context context) {
        return new GsonBuilder().registerTypeAdapter(GenericListDeserializer.class, new DisplayedStatsFacebookDeserializer(context)).create();
    }

}
