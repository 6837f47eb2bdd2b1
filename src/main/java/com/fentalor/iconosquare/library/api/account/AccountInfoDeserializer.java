/*
 * Turns the account-info response into database rows and reports success through a
 * GenericObjectDeserializer whose state is set to true. deserialize unwraps ok.data, copies its
 * timezone onto the application's current user, falling back to UTC when it is empty, and saves
 * that user. It then walks the accounts array: each account is built by getCompte and inserted,
 * and its new row id is passed to getHashtag and getCompetitor for that account's nested hashtags
 * and competitors. The user field must be set by deserialize before any getCompte call, because
 * getCompte reads the user's id as the account owner. createGson wires an instance into a Gson, so
 * parsing to GenericObjectDeserializer runs all of this.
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
import com.fentalor.iconosquare.library.api.GenericObjectDeserializer;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.models.base.Compte;
import com.fentalor.iconosquare.library.models.base.Hashtag;
import com.fentalor.iconosquare.library.models.base.User;
import com.fentalor.iconosquare.library.models.dao.CompetitorDAO;
import com.fentalor.iconosquare.library.models.dao.CompteDAO;
import com.fentalor.iconosquare.library.models.dao.HashtagDAO;

import java.lang.reflect.Type;

public class AccountInfoDeserializer extends Deserializer implements JsonDeserializer<GenericObjectDeserializer> {
    private Context mContext;
    /**
     * Current user, set at the start of deserialize and read by getCompte to fill each account's
     * owner id.
     */
    private User user;

    private static final String KEY_NAME = "n";
    private static final String KEY_TIMEZONE = "timezone";
    protected static final String KEY_IS_DEFAULT = "a";
    private static final String KEY_AVATAR = "u";
    private static final String KEY_HASHTAGS_LIST = "h";
    private static final String KEY_COMPETITORS_LIST = "c";
    /**
     * Same key text as KEY_IS_DEFAULT: this one names the accounts array at the data level, while
     * KEY_IS_DEFAULT is read inside each account object.
     */
    private static final String KEY_ACCOUNTS_LIST = "a";
    private static final String KEY_ID_ICO = "i";
    protected static final String KEY_IS_TRIAL = "trial";
    protected static final String KEY_CREATED_TIME = "d";
    protected static final String KEY_NB_MEDIA = "m";
    protected static final String KEY_NB_FR = "f";
    protected static final String KEY_PLAN = "p";
    protected static final String KEY_PLAN_VERSION = "sp";
    protected static final String KEY_BUSINESS = "is_business";
    protected static final String KEY_BLOCKED_CODE = "blocked";
    protected static final String KEY_ID_IG = "ig";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_IS_BAD_TOKEN = "bad_token";
    protected static final String KEY_MAX_POSTS = "scheduler_max";


    public AccountInfoDeserializer(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public GenericObjectDeserializer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Unwraps the envelope to ok.data; the literals match KEY_OK and KEY_DATA.
        jsonObject = jsonObject.getAsJsonObject("ok");
        jsonObject = jsonObject.getAsJsonObject("data");

        IconosquareApplication application = IconosquareApplication.from(mContext);
        user = application.getUser_2();
        user.setTimezoneISO(jsonObject.get(KEY_TIMEZONE).getAsString());

        // An empty or absent timezone becomes UTC before the user is stored in the application and
        // updated in the database.
        if (user.getTimezoneISO() == null || user.getTimezoneISO().equals(""))
            user.setTimezoneISO("UTC");
        if (user.getTimezoneISO() != null && !user.getTimezoneISO().equals("")) {
            application.setUser(user);
            IconosquareApplication.from(mContext).getDatabase().getUserDAO().update(user);
        }
        // Accounts are read only after the user is saved, since getCompte stamps each account with
        // that user's id.
        JsonArray listCompte = jsonObject.get(KEY_ACCOUNTS_LIST).getAsJsonArray();
        Compte compte;
        if (listCompte != null && listCompte.size() > 0) {
            CompteDAO compteDAO = application.getDatabase().getCompteDAO();
            for (int i = 0; i < listCompte.size(); i++) {
                JsonObject object = listCompte.get(i).getAsJsonObject();
                compte = getCompte(object);
                // The id returned by the insert is set on the account so the hashtag and
                // competitor rows that follow can point to it; e.g. if add returns 42, every
                // hashtag and competitor of this account gets idCompte 42.
                compte.setId(compteDAO.add(compte));

                // Hashtags and competitors are nested inside each account object and are inserted
                // right after that account.
                JsonArray listHashtag = object.get(KEY_HASHTAGS_LIST).getAsJsonArray();
                if (listHashtag != null && listHashtag.size() > 0) {
                    HashtagDAO hashtagDAO = application.getDatabase().getHashtagDAO();
                    for (int j = 0; j < listHashtag.size(); j++) {
                        hashtagDAO.add(getHashtag(listHashtag.get(j).getAsJsonObject(), compte.getId()));
                    }
                }

                JsonArray listCompetitor = object.get(KEY_COMPETITORS_LIST).getAsJsonArray();
                if (listCompetitor != null && listCompetitor.size() > 0) {
                    CompetitorDAO competitorDAO = application.getDatabase().getCompetitorDAO();
                    for (int j = 0; j < listCompetitor.size(); j++) {
                        competitorDAO.add(getCompetitor(listCompetitor.get(j).getAsJsonObject(), compte.getId()));
                    }
                }
            }
        }
        // Success is signalled only by state true; the parsed rows go to the database, not into
        // the returned object.
        GenericObjectDeserializer o = new GenericObjectDeserializer();
        o.setState(true);
        return o;
    }

    /**
     * Registers a fresh deserializer bound to the context, so fromJson to
     * GenericObjectDeserializer writes to the database as a side effect.
     */
    public static Gson createGson(Context context) {
        return new GsonBuilder().registerTypeAdapter(GenericObjectDeserializer.class, new AccountInfoDeserializer(context)).create();
    }

    /**
     * Maps one account object to a Compte; every key read here must be present, since
     * JsonObject.get returns null for a missing key and the chained getAs call then throws.
     */
    private Compte getCompte(JsonObject jsonObject) {
        Compte compte = new Compte();
        compte.setIdIco(jsonObject.get(KEY_ID_ICO).getAsLong());
        compte.setName(jsonObject.get(KEY_NAME).getAsString());
        compte.setPhoto(jsonObject.get(KEY_AVATAR).getAsString());
        compte.setNbFollowers(jsonObject.get(KEY_NB_FR).getAsLong());

        // type "2" is a Facebook account; any other type is Instagram, business when flagged
        switch (jsonObject.get(KEY_TYPE).getAsString()) {
            case "2":
                compte.setTypeAccount(Compte.TYPE_FACEBOOK);
                break;
            default:
                compte.setTypeAccount(Compte.TYPE_INSTAGRAM);
                // The flag is compared as text, so both 1 and "1" mark an Instagram account as
                // business, which gives TYPE_INSTAGRAM_BUSINESS.
                if (jsonObject.get(KEY_BUSINESS).getAsString().equals("1")) {
                    compte.setTypeAccount(Compte.TYPE_INSTAGRAM_BUSINESS);
                }
                break;
        }


        compte.setPlan(jsonObject.get(KEY_PLAN).getAsString());
        compte.setLastUpdate(1L);
        compte.setIdUser(user.getId());
        compte.setIsDefault(jsonObject.get(KEY_IS_DEFAULT).getAsInt());
        compte.setMaxPosts(jsonObject.get(KEY_MAX_POSTS).getAsLong());
        compte.setPlanVersion(jsonObject.get(KEY_PLAN_VERSION).getAsString());
        // The business flag is also stored as a number for every type, Facebook included; e.g.
        // type "2" with is_business 1 keeps TYPE_FACEBOOK but still gets setIsBusiness(1).
        compte.setIsBusiness(jsonObject.get(KEY_BUSINESS).getAsLong());
        compte.setIsTrial(jsonObject.get(KEY_IS_TRIAL).getAsLong());
        compte.setBadToken(jsonObject.get(KEY_IS_BAD_TOKEN).getAsInt());
        compte.setBlockedCode(jsonObject.get(KEY_BLOCKED_CODE).getAsInt());
        return compte;
    }

    /**
     * Builds a hashtag row for the given account id, using the keys n, i and d, which competitors
     * share, plus m for the media count; lastUpdate starts at 0.
     */
    private Hashtag getHashtag(JsonObject jsonObject, long idCompte) {
        Hashtag h = new Hashtag();
        h.setIdCompte(idCompte);
        h.setName(jsonObject.get(KEY_NAME).getAsString());
        h.setNbMedia(jsonObject.get(KEY_NB_MEDIA).getAsLong());
        h.setCreatedTime(jsonObject.get(KEY_CREATED_TIME).getAsLong());
        h.setIdIco(jsonObject.get(KEY_ID_ICO).getAsLong());
        h.setLastUpdate(0L);
        return h;
    }

    /**
     * Builds a competitor row for the given account id; the ig value is kept as text while i is
     * read as a long, and lastUpdate starts at 0.
     */
    private Competitor getCompetitor(JsonObject jsonObject, long idCompte) {
        Competitor c = new Competitor();
        c.setIdCompte(idCompte);
        c.setName(jsonObject.get(KEY_NAME).getAsString());
        c.setAvatar(jsonObject.get(KEY_AVATAR).getAsString());
        c.setIdIco(jsonObject.get(KEY_ID_ICO).getAsLong());
        c.setNbFr(jsonObject.get(KEY_NB_FR).getAsLong());
        c.setIdIg(jsonObject.get(KEY_ID_IG).getAsString());
        c.setCreatedTime(jsonObject.get(KEY_CREATED_TIME).getAsLong());
        c.setLastUpdate(0L);
        return c;
    }
}
