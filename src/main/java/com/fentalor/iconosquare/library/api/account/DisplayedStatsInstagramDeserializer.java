/*
 * Turns the displayed-stats response into a list of DisplayedStats, and stores one GroupStats row
 * per group in the database while it parses. The root holds ok.data, an array of tabs. Each tab's
 * "v" array holds groups, and each group is written through GroupStatsDAO before its stats so that
 * the returned row id can link them. Slider and GroupKpis groups expand into one DisplayedStats
 * per entry of their "stats" array, and any other group becomes a single DisplayedStats. The list
 * is wrapped in a GenericListDeserializer, and createGson registers this class with Gson for
 * Retrofit to use.
 */
package com.fentalor.iconosquare.library.api.account;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.api.Deserializer;
import com.fentalor.iconosquare.library.api.GenericListDeserializer;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.library.models.base.GroupStats;
import com.fentalor.iconosquare.library.models.dao.GroupStatsDAO;
import com.fentalor.iconosquare.library.utils.Date;
import com.fentalor.iconosquare.library.utils.Str;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Needs a Context because deserialize reaches the app database during parsing, so any Gson built
 * with this adapter writes GroupStats rows as a side effect of reading a response.
 */
public class  DisplayedStatsInstagramDeserializer extends Deserializer implements JsonDeserializer<GenericListDeserializer>
{
    private Context mContext;

    public DisplayedStatsInstagramDeserializer(Context context)
    {
        mContext = context;
    }

    @Override
    public GenericListDeserializer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException
    {
        Str.Log("Import authorized stats IG");
        Date.getCurrentTimestamp(false);
        // Assumes the shape {"ok":{"data":[...]}}; the tab loop reads ok.data directly, and no
        // branch here handles any other shape.
        JsonObject rootObject = json.getAsJsonObject();
        JsonObject objectOk = rootObject.getAsJsonObject("ok");
        JsonArray jsonArray = objectOk.getAsJsonArray("data");
        GroupStatsDAO groupStatsDAO = IconosquareApplication.from(mContext).getDatabase().getGroupStatsDAO();
        List<DisplayedStats> list = new ArrayList<DisplayedStats>();
        String currentTab = "";
        String currentKey = "";
        // Each data entry is one tab; its "c" value becomes the page of every group and stat built
        // beneath it.
        for (int i = 0; i < jsonArray.size(); i++) {
            currentTab = jsonArray.get(i).getAsJsonObject().get("c").getAsString();
            // A tab with an empty "c" is skipped together with all its groups, so none of them
            // gets a GroupStats row.
            if (currentTab != null && !currentTab.equals("")) {
                JsonArray jsonSliderArray = jsonArray.get(i).getAsJsonObject().get("v").getAsJsonArray();
                if (jsonSliderArray != null && jsonSliderArray.size() > 0) {
                    for (int p = 0; p < jsonSliderArray.size(); p++) {
                        JsonArray jsonTmpTblStatsArray = null;
                        // The group's "c" key chooses the group type and the branch in the switch
                        // below; an empty key skips the group and writes no row.
                        currentKey = jsonSliderArray.get(p).getAsJsonObject().get("c").getAsString();
                        if (currentKey != null && !currentKey.equals("")) {
                            GroupStats groupStats = new GroupStats();
                            // Only the exact strings Slider and GroupKpis keep their name as the
                            // type; any other key, for example "Reach", is stored as Default.
                            if (currentKey.equals("Slider")) {
                                groupStats.setType("Slider");
                            } else if (currentKey.equals("GroupKpis")) {
                                groupStats.setType("GroupKpis");
                            } else {
                                groupStats.setType("Default");
                            }

                            // A missing "n" gives an empty title instead of skipping the group.
                            groupStats.setTitle((jsonSliderArray.get(p).getAsJsonObject().has("n")) ? jsonSliderArray.get(p).getAsJsonObject().get("n").getAsString() : "");
                            groupStats.setPage(currentTab);

                            Map<String, String> config = new HashMap<String, String>();
                            // "da" present and true gives "1"; "da" missing or false gives "0".
                            config.put("date", (jsonSliderArray.get(p).getAsJsonObject().has("da") && jsonSliderArray.get(p).getAsJsonObject().get("da").getAsBoolean()) ? "1" : "0");

                            if(config.size() > 0) {
                                try {
                                    // Wraps the map's text form in brackets and parses it with
                                    // org.json JSONArray, so the stored config is JSON array text;
                                    // if parsing throws, "[]" is stored instead.
                                    String configPrep = "[" + config.toString() + "]";
                                    JSONArray jsonArrayConfig = new JSONArray(configPrep);
                                    groupStats.setConfig(jsonArrayConfig.toString());
                                } catch (JSONException e) {
                                    groupStats.setConfig("[]");
                                }
                            } else {
                                groupStats.setConfig("[]");
                            }


                            // The insert happens before the stats are read so that newId exists;
                            // every DisplayedStats built for this group carries it as its link to
                            // the group row.
                            long newId = groupStatsDAO.add(groupStats);
                            switch (currentKey) {
                                case "Slider":
                                case "GroupKpis":
                                    // Example: a group
                                    // {"c":"Slider","n":"Top","stats":[{"n":"k1","t":"T1","c":"L1"}]}
                                    // in tab "Overview" yields a Slider GroupStats titled "Top"
                                    // and one DisplayedStats("Overview","L1","k1","T1",newId).
                                    jsonTmpTblStatsArray = jsonSliderArray.get(p).getAsJsonObject().get("stats").getAsJsonArray();
                                    if (jsonTmpTblStatsArray != null && jsonTmpTblStatsArray.size() > 0) {
                                        for (int k = 0; k < jsonTmpTblStatsArray.size(); k++) {
                                            // A missing "n", "t" or "c" in a stat entry becomes an
                                            // empty string, and the entry is still added.
                                            String key = (jsonTmpTblStatsArray.get(k).getAsJsonObject().has("n"))?jsonTmpTblStatsArray.get(k).getAsJsonObject().get("n").getAsString():"";
                                            String text = (jsonTmpTblStatsArray.get(k).getAsJsonObject().has("t"))?jsonTmpTblStatsArray.get(k).getAsJsonObject().get("t").getAsString():"";
                                            String tabLabel = (jsonTmpTblStatsArray.get(k).getAsJsonObject().has("c"))?jsonTmpTblStatsArray.get(k).getAsJsonObject().get("c").getAsString():"";
                                            list.add(new DisplayedStats(currentTab, tabLabel, key, text, newId));
                                        }
                                    }
                                    break;
                                default:
                                    // Other groups carry no stats array; the group's own "n" and
                                    // "t" become key and text, and the group key itself is the tab
                                    // label, so {"c":"Reach","n":"r1","t":"Reach"} in "Overview"
                                    // gives DisplayedStats("Overview","Reach","r1","Reach",newId).
                                    String key = (jsonSliderArray.get(p).getAsJsonObject().has("n"))?jsonSliderArray.get(p).getAsJsonObject().get("n").getAsString():"";
                                    String text = (jsonSliderArray.get(p).getAsJsonObject().has("t"))?jsonSliderArray.get(p).getAsJsonObject().get("t").getAsString():"";
                                    list.add(new DisplayedStats(currentTab, currentKey, key, text, newId));
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // The list can be empty when no tab or group qualifies; an empty result is still returned,
        // not null.
        GenericListDeserializer result = new GenericListDeserializer();
        result.setData(list);
        return result;
    }

    public static Gson createGson(Context context)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Any Gson built here routes every GenericListDeserializer target through this class, with
        // the given context used for database access.
        gsonBuilder.registerTypeAdapter(GenericListDeserializer.class, new DisplayedStatsInstagramDeserializer(context));
        return gsonBuilder.create();
    }
}
