/*
 * Part of the server stand-in (see StubServer): the endpoints of one area of the app, the
 * competitors and hashtags. A hashtag of the data holds the media posted with it ("media"), each
 * with its time ("ts", or "month" 0 this month / -1 last month and "day" of that month, so data
 * files keep their meaning whatever the date), "type" (pho, vid, sli), likes, comments,
 * "country" (code) and "country_name", username and image; the stats are worked out from them.
 */
package com.fentalor.iconosquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.fentalor.iconosquare.server.StubServer.s;

class CompetitorHashtagRoutes {
    static void register(StubServer s) {
        s.route("GET", "stats/hashtag", true, r -> hashtagStats(r, hashtag(s, r)));
        s.route("GET", "stats/hashtag/list", true, r -> {
            JsonObject h = hashtag(s, r);
            ZonedDateTime[] p = month(r, "LM".equals(r.p("period")) ? -1 : 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : media(h)) if (in(r, m, p)) list.add(m);
            list.sort((a, b) -> Long.compare(n(b, "likes"), n(a, "likes")));
            JsonArray out = new JsonArray();
            for (JsonObject m : StubServer.page(r, list, 20)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s(m, "id"));
                o.addProperty("u", s.url(s(m, "image")));
                o.addProperty("type", s(m, "type"));
                o.addProperty("username", s(m, "username"));
                o.addProperty("l", n(m, "likes"));
                o.addProperty("c", n(m, "comments"));
                o.addProperty("v", s(m, "type").equals("vid"));
                out.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("media_list", out);
            return data;
        });
    }

    /** The hashtag named by "hashtag", which must belong to the account named by acc. */
    static JsonObject hashtag(StubServer s, StubServer.Req r) throws StubServer.ApiError {
        JsonObject acc = s.account(r);
        for (JsonObject h : s.owned("hashtags", acc)) if (s(h, "id").equals(r.need("hashtag"))) return h;
        throw new StubServer.ApiError(404, "not_found", "No such hashtag");
    }

    /** thismonth and lastmonth figures, the daily media count and the daily history of two months. */
    static JsonElement hashtagStats(StubServer.Req r, JsonObject h) {
        JsonObject data = new JsonObject();
        String[] keys = {"thismonth", "lastmonth"};
        for (int k = 0; k < 2; k++) {
            ZonedDateTime[] p = month(r, -k);
            long[] t = new long[9];
            Map<String, Long> byCountry = new LinkedHashMap<>();
            Map<String, String> names = new LinkedHashMap<>();
            for (JsonObject m : media(h)) {
                if (!in(r, m, p)) continue;
                t[0]++;
                t[s(m, "type").equals("vid") ? 2 : s(m, "type").equals("sli") ? 3 : 1]++;
                t[5] += n(m, "likes");
                t[6] += n(m, "comments");
                if (!s(m, "country").isEmpty()) {
                    t[4]++;
                    byCountry.merge(s(m, "country"), 1L, Long::sum);
                    names.put(s(m, "country"), s(m, "country_name"));
                }
            }
            String[] codes = {"Hashtag_Total_media_posted", "Hashtag_Total_photos_posted", "Hashtag_Total_videos_posted",
                    "Hashtag_Total_carousels_posted", "Hashtag_Total_geolocated", "Hashtag_Total_likes_received",
                    "Hashtag_Total_comments_received", "Average_likes_received", "Average_comments_received"};
            double[] values = {t[0], t[1], t[2], t[3], t[4], t[5], t[6],
                    t[0] == 0 ? 0 : (double) t[5] / t[0], t[0] == 0 ? 0 : (double) t[6] / t[0]};
            JsonArray kpis = new JsonArray();
            for (int i = 0; i < codes.length; i++) {
                JsonObject nb = new JsonObject();
                nb.addProperty("nb", Math.round(values[i] * 10) / 10.0);
                JsonObject d = new JsonObject();
                d.add(k == 0 ? "M" : "LM", nb);
                JsonObject o = new JsonObject();
                o.addProperty("c", codes[i]);
                o.add("d", d);
                kpis.add(o);
            }
            JsonArray countries = new JsonArray();
            String most = "";
            long max = 0;
            for (Map.Entry<String, Long> e : byCountry.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", e.getKey());
                o.addProperty("c", names.get(e.getKey()));
                o.addProperty("n", Math.round(e.getValue() * 1000.0 / t[4]) / 10.0);
                countries.add(o);
                if (e.getValue() > max) {
                    max = e.getValue();
                    most = names.get(e.getKey());
                }
            }
            JsonObject o = new JsonObject();
            o.add("kpis", kpis);
            o.add("countries", countries);
            o.addProperty("most_used_country", most);
            data.add(keys[k], o);
        }
        // Per day of the two months: media count so far (growth) and what was posted (history).
        ZoneId zone = zone(r);
        LocalDate first = month(r, -1)[0].toLocalDate();
        LocalDate today = LocalDate.now(zone);
        TreeMap<LocalDate, long[]> days = new TreeMap<>();
        long total = n(h, "media_count");
        for (JsonObject m : media(h)) {
            LocalDate d = Instant.ofEpochSecond(when(r, m)).atZone(zone).toLocalDate();
            if (d.isBefore(first) || d.isAfter(today)) continue;
            long[] v = days.computeIfAbsent(d, x -> new long[10]);
            int type = s(m, "type").equals("vid") ? 2 : s(m, "type").equals("sli") ? 3 : 1;
            v[0]++;
            v[type]++;
            v[4] += n(m, "likes");
            v[5] += n(m, "comments");
            v[type == 2 ? 7 : 6] += n(m, "likes");
            v[type == 2 ? 9 : 8] += n(m, "comments");
        }
        JsonArray growth = new JsonArray();
        for (LocalDate d = today; !d.isBefore(first); d = d.minusDays(1)) {
            JsonObject o = new JsonObject();
            o.addProperty("d", d.toString());
            o.addProperty("h", total);
            growth.add(o);
            if (days.containsKey(d)) total -= days.get(d)[0];
        }
        JsonArray history = new JsonArray();
        String[] fields = {"m", "p", "v", "car", "l", "c", "tlp", "tlv", "tcp", "tcv"};
        for (Map.Entry<LocalDate, long[]> e : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("d", e.getKey().toString());
            for (int i = 0; i < fields.length; i++) o.addProperty(fields[i], e.getValue()[i]);
            history.add(o);
        }
        data.add("hashtag_growth", growth);
        data.add("hashtag_history", history);
        return data;
    }

    static List<JsonObject> media(JsonObject h) {
        List<JsonObject> out = new ArrayList<>();
        if (h.has("media")) for (JsonElement e : h.getAsJsonArray("media")) out.add(e.getAsJsonObject());
        return out;
    }

    static long n(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    static ZoneId zone(StubServer.Req r) {
        String tz = r.user == null ? "" : s(r.user, "timezone");
        return ZoneId.of(tz.isEmpty() ? "UTC" : tz);
    }

    /** Start and end of the calendar month offset months from now, in the user's time zone. */
    static ZonedDateTime[] month(StubServer.Req r, int offset) {
        ZonedDateTime start = LocalDate.now(zone(r)).withDayOfMonth(1).plusMonths(offset).atStartOfDay(zone(r));
        return new ZonedDateTime[]{start, start.plusMonths(1)};
    }

    /** The unix time of a dated item: "ts", else noon on "day" of the month "month" from now. */
    static long when(StubServer.Req r, JsonObject m) {
        if (m.has("ts")) return m.get("ts").getAsLong();
        return month(r, (int) n(m, "month"))[0].plusDays(n(m, "day") - 1).plusHours(12).toEpochSecond();
    }

    static boolean in(StubServer.Req r, JsonObject m, ZonedDateTime[] period) {
        long t = when(r, m);
        return t >= period[0].toEpochSecond() && t < period[1].toEpochSecond();
    }
}
