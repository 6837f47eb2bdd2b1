/*
 * Part of the server stand-in (see StubServer): the endpoints of one area of the app. A comment
 * of the data has its "account", the commented post ("media_id", "media_url"), its "date" and
 * whether it was "read"; replies the app posts are added with "reply_to" and read already.
 * "profiles" are users of the network (id, username, name, avatar, bio, followers, follows,
 * private), "network_media" their posts (id, owner, image, video, caption, date, likes = liker
 * ids, saves, impressions, reach), "feeds" an account's feeds (id, name for custom ones, users =
 * profile ids, hashtags). Also a stand-in for the comment translator's outside service.
 */
package com.fentalor.iconosquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.fentalor.iconosquare.server.StubServer.s;

class CommentFeedProfileRoutes {
    static final int FEED_PAGE = 10;
    static final int PROFILE_PAGE = 12;
    /** Newest first; the id breaks ties. */
    static final Comparator<JsonObject> NEWEST = Comparator.comparingLong((JsonObject x) -> x.get("date").getAsLong())
            .thenComparingLong(x -> x.get("id").getAsLong()).reversed();
    static final Comparator<JsonObject> NEWEST_MEDIA = Comparator.comparingLong((JsonObject x) -> x.get("date").getAsLong())
            .thenComparing(x -> s(x, "id")).reversed();

    static void register(StubServer s) {
        s.route("GET", "comments-tracker-v2", true, r -> unreadComments(s, r));
        // One path for two acts: with comment_text a reply (or, without comment_id, a general
        // comment) is posted; otherwise the listed comments are marked read.
        s.route("POST", "comments-tracker-v2", true, r -> {
            JsonObject acc = s.account(r);
            if (r.p("comment_text") == null) {
                for (JsonObject c : listed(s, acc, r)) c.addProperty("read", true);
                return new JsonPrimitive("true");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", Long.parseLong(s.nextId("comments")));
            c.add("account", acc.get("id"));
            String to = r.p("comment_id");
            if (to != null && !to.isEmpty()) {
                JsonObject parent = comment(s, acc, to);
                if (parent == null) throw new StubServer.ApiError(404, "not_found", "No such comment");
                c.addProperty("reply_to", to);
                c.addProperty("media_id", s(parent, "media_id"));
                c.addProperty("media_url", s(parent, "media_url"));
            }
            c.addProperty("user", s(acc, "name"));
            c.addProperty("text", r.need("comment_text"));
            c.addProperty("date", System.currentTimeMillis() / 1000);
            c.addProperty("read", true);
            s.arr("comments").add(c);
            return new JsonPrimitive(s(c, "id"));
        });
        s.route("DELETE", "comments-tracker-v2", true, r -> {
            List<JsonObject> gone = listed(s, s.account(r), r);
            for (Iterator<JsonElement> it = s.arr("comments").iterator(); it.hasNext(); )
                if (gone.contains(it.next())) it.remove();
            return new JsonPrimitive("true");
        });
        // The account's posts with unread comments: their count and the newest comment's time.
        s.route("GET", "comments-tracker/media", true, r -> {
            Map<String, JsonObject> byMedia = new LinkedHashMap<>();
            for (JsonObject c : s.owned("comments", s.account(r))) {
                if (c.has("read") && c.get("read").getAsBoolean()) continue;
                JsonObject m = byMedia.get(s(c, "media_id"));
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty("id", s(c, "media_id"));
                    m.addProperty("url", s.url(s(c, "media_url")));
                    m.addProperty("created_time", 0L);
                    m.addProperty("nbUnread", 0);
                    byMedia.put(s(c, "media_id"), m);
                }
                m.addProperty("created_time", Math.max(m.get("created_time").getAsLong(), c.get("date").getAsLong()));
                m.addProperty("nbUnread", m.get("nbUnread").getAsInt() + 1);
            }
            JsonArray out = new JsonArray();
            for (JsonObject m : byMedia.values()) out.add(m);
            return out;
        });
        s.route("GET", "feed", true, r -> feeds(s, r));
        s.route("GET", "feed/detail", true, r -> feedDetail(s, r));
        s.route("GET", "user", true, r -> {
            s.account(r);
            JsonObject p = r.p("user_id") != null && !r.p("user_id").isEmpty() ? profile(s, r.p("user_id")) : null;
            for (JsonElement e : s.arr("profiles"))
                if (p == null && s(e.getAsJsonObject(), "username").equalsIgnoreCase(String.valueOf(r.p("user_name")))) p = e.getAsJsonObject();
            if (p == null) throw new StubServer.ApiError(404, "not_found", "No such user");
            if (p.has("private") && p.get("private").getAsBoolean()) throw new StubServer.ApiError(403, "private", "This account is private");
            JsonObject o = new JsonObject();
            o.addProperty("id", s(p, "id"));
            o.addProperty("a", s.url(s(p, "avatar")));
            o.addProperty("u", s(p, "username"));
            o.addProperty("b", s(p, "bio"));
            o.addProperty("nm", mediaOf(s, p).size());
            o.add("nfr", p.get("followers"));
            o.add("nfg", p.get("follows"));
            return o;
        });
        s.route("GET", "user/media/list", true, r -> {
            s.account(r);
            JsonObject p = profile(s, r.need("user_id"));
            if (p == null) throw new StubServer.ApiError(404, "not_found", "No such user");
            JsonArray m = new JsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("nmid", page(mediaOf(s, p), r.p("next_max_id"), PROFILE_PAGE, x -> {
                JsonObject i = new JsonObject();
                i.addProperty("id", s(x, "id"));
                i.addProperty("u", s.url(s(x, "image")));
                i.addProperty("v", !s(x, "video").isEmpty());
                m.add(i);
            }));
            o.add("m", m);
            return o;
        });
        s.route("GET", "user/media", true, r -> mediaDetail(s, r));
        // Stand-in for the comment translator's service (v2 "translations.list"): it does not
        // translate, it tags each text with the target language. No key is checked.
        s.rawRoute("GET", "language/translate/v2", r -> {
            JsonArray list = new JsonArray();
            for (String q : r.url.queryParameterValues("q")) {
                JsonObject t = new JsonObject();
                // Unlike the real Cloud Translation v2 service, which also returns a
                // detectedSourceLanguage for each text when no source language is given, each
                // entry here carries only translatedText, and the source parameter is never read.
                t.addProperty("translatedText", "[" + r.need("target") + "] " + q);
                list.add(t);
            }
            JsonObject data = new JsonObject();
            data.add("translations", list);
            JsonObject o = new JsonObject();
            o.add("data", data);
            return o;
        });
    }

    /** Unread comments of the account, newest first, a page after the cursor "next" (date:id of the last one sent). */
    static JsonElement unreadComments(StubServer s, StubServer.Req r) throws StubServer.ApiError {
        List<JsonObject> unread = new ArrayList<>();
        for (JsonObject c : s.owned("comments", s.account(r)))
            if (!(c.has("read") && c.get("read").getAsBoolean())) unread.add(c);
        unread.sort(NEWEST);
        int size = r.p("page_size") == null ? 10 : Integer.parseInt(r.p("page_size"));
        String next = r.p("next") == null ? "" : r.p("next");
        JsonArray list = new JsonArray();
        String last = "";
        boolean more = false;
        for (JsonObject c : unread) {
            if (!next.isEmpty() && NEWEST.compare(c, cursor(next)) <= 0) continue;
            if (list.size() == size) {
                more = true;
                break;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id_comment", s(c, "id"));
            o.addProperty("id_media", s(c, "media_id"));
            o.addProperty("img_media", s(c, "media_url").isEmpty() ? "false" : s.url(s(c, "media_url")));
            o.addProperty("date_comment", s(c, "date"));
            JsonObject author = new JsonObject();
            author.addProperty("u", s(c, "user"));
            JsonObject data = new JsonObject();
            data.add("a", author);
            data.addProperty("t", s(c, "text"));
            o.add("data_comment", data);
            list.add(o);
            last = s(c, "date") + ":" + s(c, "id");
        }
        JsonObject out = new JsonObject();
        out.addProperty("next", more ? last : "");
        out.addProperty("count", unread.size());
        out.add("comments", list);
        return out;
    }

    static JsonObject cursor(String next) {
        JsonObject c = new JsonObject();
        c.addProperty("date", Long.parseLong(next.split(":")[0]));
        c.addProperty("id", Long.parseLong(next.split(":")[1]));
        return c;
    }

    static JsonObject comment(StubServer s, JsonObject acc, String id) {
        for (JsonObject c : s.owned("comments", acc)) if (s(c, "id").equals(id)) return c;
        return null;
    }

    /** The account's comments named in "comments", a JSON array of {id, date, media_id}; none found is an error. */
    static List<JsonObject> listed(StubServer s, JsonObject acc, StubServer.Req r) throws StubServer.ApiError {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(r.need("comments")).getAsJsonArray()) {
            JsonObject c = comment(s, acc, s(e.getAsJsonObject(), "id"));
            if (c != null) out.add(c);
        }
        if (out.isEmpty()) throw new StubServer.ApiError(404, "not_found", "No such comment");
        return out;
    }

    static JsonObject profile(StubServer s, String id) {
        for (JsonElement e : s.arr("profiles")) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static List<JsonObject> mediaOf(StubServer s, JsonObject profile) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.arr("network_media"))
            if (s(e.getAsJsonObject(), "owner").equals(s(profile, "id"))) out.add(e.getAsJsonObject());
        return out;
    }

    interface Each {
        void add(JsonObject x);
    }

    /** Newest first, up to size items after the one with id after; gives the last id sent when more remain, else "". */
    static String page(List<JsonObject> media, String after, int size, Each each) {
        media.sort(NEWEST_MEDIA);
        int from = 0;
        for (int i = 0; i < media.size(); i++) if (s(media.get(i), "id").equals(after)) from = i + 1;
        int to = Math.min(from + size, media.size());
        for (JsonObject m : media.subList(from, to)) each.add(m);
        return to < media.size() ? s(media.get(to - 1), "id") : "";
    }

    static Set<String> strings(JsonObject o, String key) {
        Set<String> out = new LinkedHashSet<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    /** The media of any of the users, or whose caption has any of the hashtags. */
    static List<JsonObject> matching(StubServer s, Set<String> users, Set<String> hashtags) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.arr("network_media")) {
            JsonObject m = e.getAsJsonObject();
            boolean tagged = false;
            for (String h : hashtags) tagged |= s(m, "caption").toLowerCase().matches("(?s).*#" + h.toLowerCase() + "\\b.*");
            if (users.contains(s(m, "owner")) || tagged) out.add(m);
        }
        return out;
    }

    static JsonObject feed(StubServer s, JsonObject acc, String id) throws StubServer.ApiError {
        for (JsonObject f : s.owned("feeds", acc)) if (s(f, "id").equals(id)) return f;
        throw new StubServer.ApiError(404, "not_found", "No such feed");
    }

    /** Each feed under its id: users, hashtags and up to 4 previews; custom feeds with their name. */
    static JsonElement feeds(StubServer s, StubServer.Req r) throws StubServer.ApiError {
        JsonObject out = new JsonObject();
        for (JsonObject f : s.owned("feeds", s.account(r))) {
            JsonObject o = new JsonObject();
            if (f.has("name")) o.addProperty("name", s(f, "name"));
            JsonObject users = new JsonObject();
            for (String id : strings(f, "users")) {
                JsonObject p = profile(s, id);
                JsonObject data = new JsonObject();
                data.addProperty("username", s(p, "username"));
                data.addProperty("profilePicture", s.url(s(p, "avatar")));
                JsonObject u = new JsonObject();
                u.addProperty("name", s(p, "name"));
                u.add("data", data);
                users.add(id, u);
            }
            o.addProperty("nb_user_follow", String.valueOf(users.size()));
            o.add("user", users);
            JsonObject hashs = new JsonObject();
            for (String h : strings(f, "hashtags")) {
                JsonObject x = new JsonObject();
                x.addProperty("name", h);
                hashs.add(h, x);
            }
            o.addProperty("nb_hash_follow", String.valueOf(hashs.size()));
            o.add("hash", hashs);
            JsonArray previews = new JsonArray();
            page(matching(s, strings(f, "users"), strings(f, "hashtags")), null, 4, m -> {
                JsonObject url = new JsonObject();
                url.addProperty("url", s.url(s(m, "image")));
                JsonObject x = new JsonObject();
                x.add("low_resolution", url);
                x.add("thumbnail", url);
                previews.add(x);
            });
            o.add("preview", previews);
            out.add(s(f, "id"), o);
        }
        return out;
    }

    /**
     * feed_id: a feed's id (its users and hashtags), cfu-/cft-&lt;id&gt; (only its users / hashtags),
     * u-&lt;profile id&gt; or h-&lt;hashtag&gt;; a page after maxid.
     */
    static JsonElement feedDetail(StubServer s, StubServer.Req r) throws StubServer.ApiError {
        JsonObject acc = s.account(r);
        String id = r.need("feed_id");
        Set<String> users = new HashSet<>();
        Set<String> hashtags = new HashSet<>();
        if (id.startsWith("u-")) users.add(id.substring(2));
        else if (id.startsWith("h-")) hashtags.add(id.substring(2));
        else if (id.startsWith("cfu-")) users = strings(feed(s, acc, id.substring(4)), "users");
        else if (id.startsWith("cft-")) hashtags = strings(feed(s, acc, id.substring(4)), "hashtags");
        else {
            users = strings(feed(s, acc, id), "users");
            hashtags = strings(feed(s, acc, id), "hashtags");
        }
        JsonArray media = new JsonArray();
        JsonObject out = new JsonObject();
        out.addProperty("maxid", page(matching(s, users, hashtags), r.p("maxid"), FEED_PAGE, m -> {
            JsonObject img = new JsonObject();
            img.addProperty("url", s.url(s(m, "image")));
            JsonObject images = new JsonObject();
            images.add("low_resolution", img);
            JsonObject owner = profile(s, s(m, "owner"));
            JsonObject user = new JsonObject();
            user.addProperty("id", s(owner, "id"));
            user.addProperty("username", s(owner, "username"));
            user.addProperty("profile_picture", s.url(s(owner, "avatar")));
            JsonObject o = new JsonObject();
            o.addProperty("id", s(m, "id"));
            o.add("images", images);
            o.add("likes", count(strings(m, "likes").size()));
            o.add("comments", count(commentsOn(s, m).size()));
            o.add("user", user);
            o.addProperty("m_cap", s(m, "caption").isEmpty() ? "0" : "1");
            media.add(o);
        }));
        out.add("media", media);
        return out;
    }

    static JsonObject count(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        return o;
    }

    static List<JsonObject> commentsOn(StubServer s, JsonObject media) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.arr("comments"))
            if (s(e.getAsJsonObject(), "media_id").equals(s(media, "id"))) out.add(e.getAsJsonObject());
        return out;
    }

    /** One post: media, author, caption, counts, its insights (rates in % of the owner's followers or reach), comments and likers. */
    static JsonElement mediaDetail(StubServer s, StubServer.Req r) throws StubServer.ApiError {
        s.account(r);
        JsonObject m = null;
        for (JsonElement e : s.arr("network_media")) if (s(e.getAsJsonObject(), "id").equals(r.need("media_id"))) m = e.getAsJsonObject();
        if (m == null) throw new StubServer.ApiError(404, "not_found", "No such media");
        JsonObject owner = profile(s, s(m, "owner"));
        List<JsonObject> comments = commentsOn(s, m);
        comments.sort(NEWEST.reversed());
        Set<String> likers = strings(m, "likes");
        long saves = m.has("saves") ? m.get("saves").getAsLong() : 0;
        long reach = m.has("reach") ? m.get("reach").getAsLong() : 0;
        long followers = owner.has("followers") ? owner.get("followers").getAsLong() : 0;
        long engagement = likers.size() + comments.size() + saves;
        JsonObject o = new JsonObject();
        o.addProperty("u", s.url(s(m, "image")));
        o.addProperty("uv", s.url(s(m, "video")));
        JsonObject user = new JsonObject();
        user.addProperty("a", s.url(s(owner, "avatar")));
        user.addProperty("u", s(owner, "username"));
        o.add("user", user);
        o.addProperty("t", s(m, "caption"));
        o.add("d", m.get("date"));
        o.addProperty("nl", likers.size());
        o.addProperty("nc", comments.size());
        o.addProperty("s", saves);
        o.add("i", m.get("impressions"));
        o.addProperty("r", reach);
        o.addProperty("rr", followers == 0 ? 0 : 100.0 * reach / followers);
        o.addProperty("er", followers == 0 ? 0 : 100.0 * engagement / followers);
        o.addProperty("eor", reach == 0 ? 0 : 100.0 * engagement / reach);
        JsonArray c = new JsonArray();
        for (JsonObject x : comments) {
            JsonObject i = new JsonObject();
            i.addProperty("id", s(x, "id"));
            i.addProperty("t", s(x, "text"));
            i.add("d", x.get("date"));
            i.addProperty("u", s(x, "user"));
            i.addProperty("a", s.url("media/avatar-" + s(x, "user") + ".png"));
            c.add(i);
        }
        o.add("c", c);
        JsonArray l = new JsonArray();
        for (String id : likers) {
            JsonObject p = profile(s, id);
            JsonObject i = new JsonObject();
            i.addProperty("id", id);
            i.addProperty("u", s(p, "username"));
            i.addProperty("a", s.url(s(p, "avatar")));
            l.add(i);
        }
        o.add("l", l);
        return o;
    }
}
