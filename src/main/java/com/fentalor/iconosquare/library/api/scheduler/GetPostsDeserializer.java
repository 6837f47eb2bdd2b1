/*
 * Converts the scheduler's post-list response into SchedulerPostAPI objects. deserialize walks the
 * ok.data array and hands each entry to getMediaAPIFromJSON, which is public and static so it can
 * map a single post object on its own. Posts of type sli or sto also get a list of media maps with
 * keys t (img or vid) and u (a URL). That list comes from the entry's media array or, when the
 * array is absent, from the post's main image. createGson registers the deserializer for the raw
 * ArrayList type, so that Gson applies it to every ArrayList it decodes.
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
import com.fentalor.iconosquare.library.api.SchedulerPostAPI;
import com.fentalor.iconosquare.library.icono.API;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GetPostsDeserializer extends Deserializer implements JsonDeserializer<ArrayList> {

    @Override
    public ArrayList<SchedulerPostAPI> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonData = json.getAsJsonObject().getAsJsonObject("ok");

        JsonArray jsonArray = jsonData.getAsJsonArray("data");

        ArrayList<SchedulerPostAPI> postAPIS = new ArrayList<>();

        // A missing or empty data array yields an empty list rather than an error. An entry that
        // is not a JSON object makes getAsJsonObject throw.
        if (jsonArray != null && jsonArray.size() > 0) {
            for(int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObj = jsonArray.get(i).getAsJsonObject();

                SchedulerPostAPI postApi = getMediaAPIFromJSON(jsonObj);

                if (postApi != null) {
                    postAPIS.add(postApi);
                }
            }
        }

        return postAPIS;
    }

    public static Gson createGson(){
        return new GsonBuilder()
                .registerTypeAdapter(ArrayList.class, new GetPostsDeserializer())
                .create();
    }

    public static SchedulerPostAPI getMediaAPIFromJSON(JsonObject jsonObj) {
        SchedulerPostAPI post = new SchedulerPostAPI();

        // Every key read below must be present. A missing key makes get return null and the call
        // throws, and a JSON null throws from getAsString.
        String state = jsonObj.get("state").getAsString();

        // Only a state equal to API.SCHEDULER_STATE_DRAFT marks the post as a draft. Any other
        // value, including an empty one, gives a regular post.
        if (state != null && !state.equals("") && state.equals(API.SCHEDULER_STATE_DRAFT)) {
            post.setDraft(true);
        } else {
            post.setDraft(false);
        }

        post.setIdIco(jsonObj.get("id").getAsString());
        post.setDate(jsonObj.get("ts").getAsString());
        post.setType(jsonObj.get("type").getAsString());
        post.setImg(jsonObj.get("i").getAsString());
        // Prefers the transcoded video URL. The v key is read only when transcode is empty, and
        // then it must exist.
        post.setVideo(jsonObj.get("transcode").getAsString());
        if (post.getVideo() == null || post.getVideo().equals("")) {
            post.setVideo(jsonObj.get("v").getAsString());
        }
        post.setCaption(jsonObj.get("t").getAsString());
        post.setMinified(jsonObj.get("minmob").getAsString());
        post.setAutopost(jsonObj.get("autopost").getAsString());
        post.setValidated(jsonObj.get("validated").getAsString());

        // Only sli and sto posts get suppURLs; other types leave it unset.
        switch (post.getType()) {
            case "sli":
            case "sto":
                ArrayList<HashMap<String,String>> medias = new ArrayList<>();
                JsonArray jsonMedias = jsonObj.getAsJsonArray("media");

                if (jsonMedias != null) {
                    for(int j = 0; j < jsonMedias.size(); j++) {
                        HashMap<String, String> media = new HashMap<>();

                        // Each media entry needs a type key. A type other than img or vid leaves
                        // stringType empty, and the entry is dropped below.
                        String type = jsonMedias.get(j).getAsJsonObject().get("type").getAsString();
                        String url = "";
                        String stringType = "";

                        if (type != null) {
                            switch (type) {
                                case "img":
                                    stringType = type;
                                    url = jsonMedias.get(j).getAsJsonObject().get("u").getAsString();
                                    break;
                                // A video whose v is empty is downgraded to its u image. For
                                // example, {type:vid, v:"", u:"a.jpg"} becomes {t:img, u:a.jpg}.
                                case "vid":
                                    stringType = type;
                                    url = jsonMedias.get(j).getAsJsonObject().get("v").getAsString();
                                    if (url == null || url.equals("")) {
                                        stringType = "img";
                                        url = jsonMedias.get(j).getAsJsonObject().get("u").getAsString();
                                    }
                                    break;
                            }
                        }

                        // Entries whose resolved URL is empty are skipped, so medias can end up
                        // shorter than the media array, or empty.
                        if (!stringType.equals("") && url != null && !url.equals("")) {
                            media.put("t", stringType);
                            media.put("u", url);

                            medias.add(media);
                        }
                    }
                } else {
                    // Without a media array, the post's main image becomes the only item, even
                    // when that URL is empty.
                    HashMap<String, String> media = new HashMap<>();
                    media.put("t", "img");
                    media.put("u", post.getImg());

                    medias.add(media);
                }

                post.setSuppURLs(medias);
                break;
        }

        return post;
    }
}
