package com.fentalor.iconosquare.library.models.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A group of stats cards on a page. type is "Slider", "GroupKpis" or "Default"; config is a JSON
 * array holding one object of options, such as [{"date":"1"}].
 */
public class GroupStats {
    private long id;
    private String page;
    private String title;
    private String type;
    private String config;

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getPage() {
        return page;
    }
    public void setPage(String page) {
        this.page = page;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getConfig() {
        return config;
    }
    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Reads the options of the first object of config, every value as text (a number 1 gives "1").
     * A null, empty or malformed config gives an empty map.
     */
    public Map<String, String> parseConfig() {
        Map<String, String> result = new HashMap<>();
        if (config == null || config.equals("")) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(config);
            if (array.length() > 0) {
                JSONObject options = array.getJSONObject(0);
                Iterator<String> keys = options.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, options.getString(key));
                }
            }
        } catch (JSONException e) {
            result.clear();
        }
        return result;
    }
}
