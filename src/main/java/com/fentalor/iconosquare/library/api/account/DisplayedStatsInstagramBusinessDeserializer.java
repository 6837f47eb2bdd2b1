/*
 * Parses the Instagram business stats layout from ok.data into GroupStats rows and a list of
 * DisplayedStats entries returned inside a GenericListDeserializer. The data array holds pages
 * with a code under c and a views array under v. Pages and views with an empty code are skipped.
 * Every remaining view is inserted as a group typed Slider, GroupKpis or Default, and the id
 * returned by the insert is copied into each entry derived from it. A Slider or GroupKpis view
 * produces one entry per element of its stats array, and any other view produces exactly one entry
 * from its own fields.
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
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.GroupStats;
import com.fentalor.iconosquare.library.models.dao.GroupStatsInstagramBusinessDAO;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DisplayedStatsInstagramBusinessDeserializer extends Deserializer implements JsonDeserializer<GenericListDeserializer> {
    private Context mContext;

    public DisplayedStatsInstagramBusinessDeserializer(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public GenericListDeserializer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Str.Log("Import authorized stats IGB");
        Date.getCurrentTimestamp(false);
        JsonArray data = json.getAsJsonObject().getAsJsonObject(KEY_OK).getAsJsonArray(KEY_DATA);
        GroupStatsInstagramBusinessDAO groupStatsInstagramBusinessDAO = IconosquareApplication.from(mContext).getDatabase().getGroupStatsInstagramBusinessDAO();
        List<DisplayedStats> finalData = new ArrayList<>();
        String page = "";
        for (int i = 0; i < data.size(); i++) {
            page = data.get(i).getAsJsonObject().get("c").getAsString();
            if (page != null && !page.equals("")) {

                // The views array is read only for a page whose code is non-empty, and each view's
                // code decides the group type and the way entries are built.
                JsonArray views = data.get(i).getAsJsonObject().get("v").getAsJsonArray();
                if (views != null && views.size() > 0) {
                    for (int j = 0; j < views.size(); j++) {
                        String codeGroup = views.get(j).getAsJsonObject().get("c").getAsString();
                        if (codeGroup != null && !codeGroup.equals("")) {
                            GroupStats groupStatsInstagramBusiness = new GroupStats();
                            if (codeGroup.equals("Slider")) {
                                groupStatsInstagramBusiness.setType("Slider");
                            } else {
                                if (codeGroup.equals("GroupKpis"))
                                    groupStatsInstagramBusiness.setType("GroupKpis");
                                else
                                    groupStatsInstagramBusiness.setType("Default");
                            }
                            groupStatsInstagramBusiness.setTitle(views.get(j).getAsJsonObject().has("n") ? views.get(j).getAsJsonObject().get("n").getAsString() : "");
                            groupStatsInstagramBusiness.setPage(page);
                            Map<String, String> config = new HashMap<>();
                            // Stores "1" when da exists and is true, otherwise "0".
                            config.put("date", (views.get(j).getAsJsonObject().has("da") && views.get(j).getAsJsonObject().get("da").getAsBoolean()) ? "1" : "0");
                            if (config.size() > 0) {
                                try {
                                    // A HashMap prints as {date=0} or {date=1}, so the parsed text
                                    // is, for example, [{date=0}]; the JSONArray round trip yields
                                    // JSON text, and on a parse error the config falls back to an
                                    // empty array.
                                    String configJson = "[" + config.toString() + "]";
                                    groupStatsInstagramBusiness.setConfig(new JSONArray(configJson).toString());
                                } catch (JSONException e) {
                                    groupStatsInstagramBusiness.setConfig("[]");
                                }
                            } else
                                groupStatsInstagramBusiness.setConfig("[]");

                            // The insert must happen first, because its returned id is the link
                            // carried by every entry built from this view.
                            long idGroup = groupStatsInstagramBusinessDAO.add(groupStatsInstagramBusiness);
                            // The branch is fixed by the view code at this point; the later
                            // reassignment of codeGroup from each stat only changes the code
                            // stored in the entries.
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
                                            // Absent c, n or t on a stat become ""; e.g. a
                                            // GroupKpis view with stats [{c:x,n:Reach}] on page
                                            // home gives one entry (home, x, Reach, "", id).
                                            codeGroup = stats.get(k).getAsJsonObject().has("c") ? stats.get(k).getAsJsonObject().get("c").getAsString() : "";
                                            finalData.add(new DisplayedStats(page, codeGroup, title, type, idGroup));

                                        }
                                    }
                                    break;
                                default:
                                    // Views that are neither Slider nor GroupKpis become one entry
                                    // with the view's own code, its n as title and its t as type.
                                    String title = views.get(j).getAsJsonObject().has("n") ? views.get(j).getAsJsonObject().get("n").getAsString() : "";
                                    String type = views.get(j).getAsJsonObject().has("t") ? views.get(j).getAsJsonObject().get("t").getAsString() : "";
                                    finalData.add(new DisplayedStats(page, codeGroup, title, type, idGroup));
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
     * Registers a new deserializer for GenericListDeserializer, so fromJson to that type inserts
     * the groups and returns the entries.
     */
    public static Gson createGson(Context context) {
        return new GsonBuilder().registerTypeAdapter(GenericListDeserializer.class, new DisplayedStatsInstagramBusinessDeserializer(context)).create();
    }

}
