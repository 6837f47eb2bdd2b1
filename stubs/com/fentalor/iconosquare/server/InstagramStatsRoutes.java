/*
 * Part of the server stand-in (see StubServer): the endpoints of one area of the app.
 * Photo-network statistics: the data file's "stats" section holds, per account id (or "c<id>" for
 * a competitor), daily rows ("days", with "ago" = days before today), media, stories (each with a
 * type code "pho", "vid" or "sli"), follower locations and audience figures. Every answer is worked
 * out from those rows: sums, averages and evolutions over each period window, per-day series, lists
 * filtered by period and paged.
 */
package com.fentalor.iconosquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import static com.fentalor.iconosquare.server.StubServer.s;

/**
 * Each route that register binds first resolves its rows through stats, which answers 403 when the
 * competitor parameter names no competitor owned by one of the user's accounts, and otherwise
 * gives an empty object when the data has no entry for the key. Row dates are always today in UTC
 * minus "ago", so window, before and in pick rows relative to the current day rather than to fixed
 * dates. kpi reports, for every period in PERIODS, the value over the window ("nb") and over the
 * equally long window just before it ("past"), plus "te", the change from past to nb as a
 * percentage of |past|, which is 0 whenever past is 0. The media and story list routes filter rows
 * by period, with every row when no period is given. They sort by the codeStat key in ORDER,
 * highest first, then most recent, or only most recent when codeStat is not in ORDER, before
 * StubServer.page cuts a page of 20.
 */
class InstagramStatsRoutes {
    /** Periods the app stores per stat (kpis, best time, tag usage). */
    static final String[] PERIODS = {"LW", "7D", "LM", "30D", "3M", "W", "M"};
    static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    /** Media and story type codes of the data (as the media lists read them), by the name of their string. */
    static final Map<String, String> TYPE_NAMES = new LinkedHashMap<>();

    static {
        TYPE_NAMES.put("pho", "photo");
        TYPE_NAMES.put("vid", "video");
        TYPE_NAMES.put("sli", "carousel");
    }

    static void register(StubServer s) {
        s.route("GET", "stats/media", true, r -> media(s, stats(s, r)));
        s.route("GET", "stats/followers", true, r -> followers(stats(s, r)));
        s.route("GET", "stats/followings", true, r -> followings(stats(s, r)));
        s.route("GET", "stats/profil", true, r -> profil(stats(s, r)));
        s.route("GET", "stats/stories-stats", true, r -> storiesStats(stats(s, r)));
        s.route("GET", "stats/media/igbusiness", true, r -> mediaIGB(stats(s, r)));
        s.route("GET", "stats/followers/igbusiness", true, r -> followersIGB(stats(s, r)));
        s.route("GET", "stats/reach", true, r -> reach(stats(s, r)));
        s.route("GET", "stats/media/list", true, r -> mediaList(s, r, stats(s, r)));
        s.route("GET", "stats/stories", true, r -> storiesList(s, r, stats(s, r)));
        s.route("GET", "stats/followers/countries", true, r -> countries(r, stats(s, r)));
        s.route("GET", "stats/followers/cities", true, r -> shares(arr(stats(s, r), "cities")));
        s.route("GET", "stats/followers/followersonline", true, r -> online(r, stats(s, r)));
    }

    // ---- data ----------------------------------------------------------------------------------

    /** The stats of the account (acc) or of one of its competitors (competitor), {} if none. */
    static JsonObject stats(StubServer s, StubServer.Req r) throws StubServer.ApiError {
        String key;
        if (r.p("competitor") != null) {
            boolean mine = false;
            for (JsonObject a : s.accounts(r.user))
                for (JsonObject c : s.owned("competitors", a)) mine |= s(c, "id").equals(r.p("competitor"));
            if (!mine) throw new StubServer.ApiError(403, "unknown_competitor", "No such competitor for this user");
            key = "c" + r.p("competitor");
        } else {
            key = s(s.account(r), "id");
        }
        JsonObject all = StubServer.obj(s.data, "stats");
        return all.has(key) ? all.getAsJsonObject(key) : new JsonObject();
    }

    static List<JsonObject> arr(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    static double n(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    static LocalDate day(JsonObject o) {
        return today().minusDays(o.get("ago").getAsLong());
    }

    /** First and last day of a period, as the app counts them (rolling periods end today). */
    static LocalDate[] window(String period) {
        LocalDate t = today();
        switch (period) {
            case "7D": return new LocalDate[]{t.minusDays(6), t};
            case "3M": return new LocalDate[]{t.minusMonths(3), t};
            case "LW": {
                LocalDate end = t.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusDays(1);
                return new LocalDate[]{end.minusDays(6), end};
            }
            case "LM": {
                LocalDate start = t.withDayOfMonth(1).minusMonths(1);
                return new LocalDate[]{start, start.with(TemporalAdjusters.lastDayOfMonth())};
            }
            case "W": return new LocalDate[]{t.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), t};
            case "M": return new LocalDate[]{t.withDayOfMonth(1), t};
            case "E": return new LocalDate[]{LocalDate.MIN, t};
            default: return new LocalDate[]{t.minusDays(29), t};
        }
    }

    /** The window of the same length just before. */
    static LocalDate[] before(LocalDate[] w) {
        long len = w[1].toEpochDay() - w[0].toEpochDay() + 1;
        return new LocalDate[]{w[0].minusDays(len), w[0].minusDays(1)};
    }

    static List<JsonObject> in(List<JsonObject> rows, LocalDate[] w) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) if (!day(o).isBefore(w[0]) && !day(o).isAfter(w[1])) out.add(o);
        return out;
    }

    static double sum(List<JsonObject> rows, String key) {
        double t = 0;
        for (JsonObject o : rows) t += n(o, key);
        return t;
    }

    static double avg(List<JsonObject> rows, String key) {
        return rows.isEmpty() ? 0 : sum(rows, key) / rows.size();
    }

    static double rate(double part, double whole) {
        return whole == 0 ? 0 : Math.round(part / whole * 10000) / 100.0;
    }

    /** Followers on the last day of the rows, or the latest known. */
    static double lastFollowers(JsonObject st) {
        double f = 0;
        long ago = Long.MAX_VALUE;
        for (JsonObject d : arr(st, "days"))
            if (d.get("ago").getAsLong() < ago) {
                ago = d.get("ago").getAsLong();
                f = n(d, "followers");
            }
        return f;
    }

    /** One kpi: {c, d{period{nb, te, past}}}, the value of each period window and the one before. */
    static JsonObject kpi(String code, List<JsonObject> rows, Function<List<JsonObject>, Double> value) {
        JsonObject d = new JsonObject();
        for (String p : PERIODS) {
            LocalDate[] w = window(p);
            double nb = Math.round(value.apply(in(rows, w)) * 100) / 100.0;
            double past = Math.round(value.apply(in(rows, before(w))) * 100) / 100.0;
            JsonObject o = new JsonObject();
            o.addProperty("nb", nb);
            o.addProperty("past", past);
            o.addProperty("te", past == 0 ? 0 : Math.round((nb - past) / Math.abs(past) * 10000) / 100.0);
            d.add(p, o);
        }
        JsonObject k = new JsonObject();
        k.addProperty("c", code);
        k.add("d", d);
        return k;
    }

    /** Per-day series: one object per day with rows, keys from the row sums. */
    static JsonArray daily(List<JsonObject> rows, String dateKey, String[][] keys) {
        TreeMap<LocalDate, List<JsonObject>> byDay = new TreeMap<>();
        for (JsonObject o : rows) byDay.computeIfAbsent(day(o), k -> new ArrayList<>()).add(o);
        JsonArray out = new JsonArray();
        for (Map.Entry<LocalDate, List<JsonObject>> e : byDay.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty(dateKey, e.getKey().toString());
            for (String[] k : keys)
                o.addProperty(k[0], k[1].equals("#") ? e.getValue().size() : (long) sum(e.getValue(), k[1]));
            out.add(o);
        }
        return out;
    }

    /** {period: [{type, m}]} of a value per media type, type named as its string plus the suffix. */
    static JsonObject byType(List<JsonObject> rows, String suffix, Function<List<JsonObject>, Double> value) {
        JsonObject out = new JsonObject();
        for (String p : PERIODS) {
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject o : in(rows, window(p))) groups.computeIfAbsent(s(o, "type"), k -> new ArrayList<>()).add(o);
            JsonArray a = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("type", TYPE_NAMES.get(g.getKey()) + suffix);
                o.addProperty("m", Math.round(value.apply(g.getValue()) * 100) / 100.0);
                a.add(o);
            }
            out.add(p, a);
        }
        return out;
    }

    /** {frequency:[{"Mon-10":{period:n}}], <rateType>:[...]}: posts and mean rate per slot. */
    static JsonObject bestTime(List<JsonObject> rows, String rateType, ToDoubleFunction<JsonObject> engagement) {
        Map<String, JsonObject> freq = new TreeMap<>(), eng = new TreeMap<>();
        String[] codes = {"3M", "30D", "M", "7D", "W", "LW", "LM"};
        for (String p : codes) {
            Map<String, List<JsonObject>> slots = new TreeMap<>();
            for (JsonObject o : in(rows, window(p)))
                slots.computeIfAbsent(DAYS[day(o).getDayOfWeek().getValue() - 1] + "-" + o.get("hour").getAsInt(), k -> new ArrayList<>()).add(o);
            for (Map.Entry<String, List<JsonObject>> e : slots.entrySet()) {
                double t = 0;
                for (JsonObject o : e.getValue()) t += engagement.applyAsDouble(o);
                freq.computeIfAbsent(e.getKey(), k -> new JsonObject()).addProperty(p, e.getValue().size());
                eng.computeIfAbsent(e.getKey(), k -> new JsonObject()).addProperty(p, Math.round(t / e.getValue().size() * 100) / 100.0);
            }
        }
        JsonObject out = new JsonObject();
        out.add("frequency", slots(freq));
        out.add(rateType, slots(eng));
        return out;
    }

    static JsonArray slots(Map<String, JsonObject> m) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> e : m.entrySet()) {
            JsonObject o = new JsonObject();
            o.add(e.getKey(), e.getValue());
            a.add(o);
        }
        return a;
    }

    // ---- refresh endpoints ---------------------------------------------------------------------

    static JsonElement media(StubServer s, JsonObject st) {
        List<JsonObject> media = arr(st, "media");
        double fo = lastFollowers(st);
        JsonObject out = new JsonObject();
        JsonObject history = new JsonObject();
        history.add("e", daily(media, "x", new String[][]{{"p", "#"}}));
        history.add("d", daily(media, "d", new String[][]{{"m", "#"}}));
        JsonObject last = null;
        for (JsonObject m : media) if (last == null || m.get("ago").getAsLong() < last.get("ago").getAsLong()) last = m;
        if (last != null) {
            JsonObject l = new JsonObject();
            l.addProperty("id", s(last, "id"));
            l.addProperty("urlMedia", s.url(s(last, "url")));
            l.addProperty("tsMedia", day(last).atTime(last.get("hour").getAsInt(), 0).toEpochSecond(ZoneOffset.UTC));
            history.add("last_media_post", l);
        }
        out.add("post_history", history);

        JsonObject density = new JsonObject();
        for (String unit : new String[]{"day", "hour"}) {
            Map<String, JsonObject> buckets = new LinkedHashMap<>();
            if (unit.equals("day")) for (String d : DAYS) buckets.put(d, new JsonObject());
            else for (int h = 0; h < 24; h++) buckets.put(String.valueOf(h), new JsonObject());
            for (String p : PERIODS)
                for (JsonObject m : in(media, window(p))) {
                    String b = unit.equals("day") ? DAYS[day(m).getDayOfWeek().getValue() - 1] : String.valueOf(m.get("hour").getAsInt());
                    JsonObject o = buckets.get(b);
                    o.addProperty(p, (o.has(p) ? o.get(p).getAsLong() : 0) + 1);
                }
            JsonArray a = new JsonArray();
            for (Map.Entry<String, JsonObject> e : buckets.entrySet()) {
                JsonObject o = new JsonObject();
                o.add(e.getKey(), e.getValue());
                a.add(o);
            }
            density.add(unit, a);
        }
        density.addProperty("avh", media.size() / 24.0);
        density.addProperty("avd", media.size() / 7.0);
        out.add("post_density", density);

        Map<String, Long> weeks = new TreeMap<>(), months = new TreeMap<>();
        for (JsonObject m : media) {
            weeks.merge(DAYS[day(m).getDayOfWeek().getValue() - 1], 1L, Long::sum);
            months.merge(String.format("%02d", day(m).getMonthValue()), 1L, Long::sum);
        }
        JsonObject dist = new JsonObject();
        dist.add("week", buckets(weeks));
        dist.add("month", buckets(months));
        JsonObject e = new JsonObject();
        e.add("e", dist);
        out.add("post_distribution", e);

        JsonArray kpis = new JsonArray();
        kpis.add(kpi("Total_media_posted", media, l -> (double) l.size()));
        kpis.add(kpi("Media_posted_date", media, l -> (double) l.size()));
        kpis.add(kpi("Likes_received_date", media, l -> sum(l, "l")));
        kpis.add(kpi("Comments_received_date", media, l -> sum(l, "c")));
        kpis.add(kpi("Average_likes_received_date", media, l -> avg(l, "l")));
        kpis.add(kpi("Average_comments_received_date", media, l -> avg(l, "c")));
        kpis.add(kpi("Engagement_rate_date", media, l -> l.isEmpty() ? 0 : rate(sum(l, "l") + sum(l, "c"), fo * l.size())));
        kpis.add(kpi("Love_rate_date", media, l -> l.isEmpty() ? 0 : rate(sum(l, "l"), fo * l.size())));
        kpis.add(kpi("Talk_rate_date", media, l -> l.isEmpty() ? 0 : rate(sum(l, "c"), fo * l.size())));
        kpis.add(kpi("Percentage_tagged_date", media, l -> {
            double t = 0;
            for (JsonObject m : l) if (m.has("tags") && m.getAsJsonArray("tags").size() > 0) t++;
            return rate(t, l.size());
        }));
        kpis.add(kpi("Percentage_geolocated_date", media, l -> {
            double t = 0;
            for (JsonObject m : l) if (m.has("geo")) t++;
            return rate(t, l.size());
        }));
        JsonObject totalLikes = new JsonObject(), totalComments = new JsonObject();
        totalLikes.addProperty("c", "Total_likes_received");
        totalLikes.add("d", nb(sum(media, "l")));
        totalComments.addProperty("c", "Total_comments_received");
        totalComments.add("d", nb(sum(media, "c")));
        kpis.add(totalLikes);
        kpis.add(totalComments);
        JsonObject tagMost = new JsonObject(), tagD = new JsonObject(), tagUsage = new JsonObject();
        for (String p : PERIODS) {
            Map<String, Long> tags = new TreeMap<>();
            for (JsonObject m : in(media, window(p)))
                if (m.has("tags")) for (JsonElement t : m.getAsJsonArray("tags")) tags.merge(t.getAsString(), 1L, Long::sum);
            JsonObject u = new JsonObject();
            String most = "null";
            for (Map.Entry<String, Long> t : tags.entrySet()) {
                u.addProperty(t.getKey(), t.getValue());
                if (most.equals("null") || t.getValue() > tags.get(most)) most = t.getKey();
            }
            tagUsage.add(p, u);
            JsonObject o = new JsonObject();
            o.addProperty("t", most);
            tagD.add(p, o);
        }
        tagMost.addProperty("c", "Tag_most_used_date");
        tagMost.add("d", tagD);
        kpis.add(tagMost);
        // The day and hour ("Mon-18") with the most media of the last 30 days, "-" if none.
        Map<String, Long> postSlots = new TreeMap<>();
        for (JsonObject m : in(media, window("30D")))
            postSlots.merge(DAYS[day(m).getDayOfWeek().getValue() - 1] + "-" + m.get("hour").getAsInt(), 1L, Long::sum);
        String mostOn = "-";
        for (Map.Entry<String, Long> t : postSlots.entrySet())
            if (mostOn.equals("-") || t.getValue() > postSlots.get(mostOn)) mostOn = t.getKey();
        JsonObject postMostOn = new JsonObject(), mostOnD = new JsonObject(), mostOn30 = new JsonObject();
        mostOn30.addProperty("t", mostOn);
        mostOnD.add("30D", mostOn30);
        postMostOn.addProperty("c", "Post_most_on_date");
        postMostOn.add("d", mostOnD);
        kpis.add(postMostOn);
        out.add("kpis", kpis);
        out.add("tag_usage", tagUsage);

        JsonObject filters = new JsonObject();
        String[][] impacts = {{"Filter_impact_likes", "l"}, {"Filter_impact_comments", "c"}, {"Filter_usage", "#"}};
        for (String[] f : impacts) {
            JsonObject byPeriod = new JsonObject();
            for (String p : PERIODS) {
                Map<String, List<JsonObject>> groups = new TreeMap<>();
                for (JsonObject m : in(media, window(p))) groups.computeIfAbsent(s(m, "filter"), k -> new ArrayList<>()).add(m);
                JsonArray a = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", g.getKey());
                    o.addProperty("m", f[1].equals("#") ? g.getValue().size() : Math.round(avg(g.getValue(), f[1])));
                    a.add(o);
                }
                byPeriod.add(p, a);
            }
            filters.add(f[0], byPeriod);
        }
        out.add("filters_usages", filters);
        out.add("media_history", daily(media, "d", new String[][]{{"m", "#"}, {"l", "l"}, {"c", "c"}}));
        JsonArray cumul = new JsonArray();
        long total = 0;
        for (JsonElement d : daily(media, "d", new String[][]{{"m", "#"}})) {
            total += d.getAsJsonObject().get("m").getAsLong();
            JsonObject o = new JsonObject();
            o.add("d", d.getAsJsonObject().get("d"));
            o.addProperty("mc", total);
            cumul.add(o);
        }
        out.add("media_history_cumul", cumul);
        out.add("best_time", bestTime(media, "engagement", m -> rate(n(m, "l") + n(m, "c"), fo)));
        return out;
    }

    static JsonObject nb(double v) {
        JsonObject o = new JsonObject();
        o.addProperty("nb", v);
        return o;
    }

    static JsonArray buckets(Map<String, Long> m) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Long> e : m.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("d", e.getKey());
            o.addProperty("m", e.getValue());
            a.add(o);
        }
        return a;
    }

    static JsonElement followers(JsonObject st) {
        List<JsonObject> days = arr(st, "days");
        JsonObject out = new JsonObject();
        out.addProperty("total_followers", String.valueOf((long) lastFollowers(st)));
        JsonArray g = new JsonArray();
        for (JsonObject d : days) {
            JsonObject o = new JsonObject();
            o.addProperty("d", day(d).toString());
            o.addProperty("fo", String.valueOf((long) n(d, "followers")));
            o.addProperty("fol", -(long) n(d, "lost"));
            o.addProperty("fog", (long) n(d, "gained"));
            o.addProperty("growth", (long) (n(d, "gained") - n(d, "lost")));
            g.add(o);
        }
        out.add("fgrwth", g);
        out.add("gained_followers_date", kpi("Gained", days, l -> sum(l, "gained")));
        out.add("lost_followers_date", kpi("Lost", days, l -> -sum(l, "lost")));
        out.add("follower_growth_date", kpi("Growth", days, l -> sum(l, "gained") - sum(l, "lost")));
        if (st.has("community")) {
            JsonObject c = st.getAsJsonObject("community");
            JsonObject cmstr = new JsonObject();
            cmstr.add("publ", c.get("public"));
            cmstr.addProperty("priv", 100 - c.get("public").getAsDouble());
            cmstr.add("struFr", c.get("structure"));
            out.add("cmstr", cmstr);
        }
        for (String graph : new String[]{"activity_followers", "ratio_followers", "reachability_followers"})
            if (st.has(graph)) out.add(graph, st.get(graph));
        return out;
    }

    static JsonElement followings(JsonObject st) {
        JsonObject out = new JsonObject();
        long last = 0, ago = Long.MAX_VALUE;
        JsonArray d = new JsonArray();
        for (JsonObject o : arr(st, "days")) {
            JsonObject x = new JsonObject();
            x.addProperty("d", day(o).toString());
            x.addProperty("fi", (long) n(o, "followings"));
            d.add(x);
            if (o.get("ago").getAsLong() < ago) {
                ago = o.get("ago").getAsLong();
                last = (long) n(o, "followings");
            }
        }
        out.addProperty("total_followings", last);
        out.add("d", d);
        return out;
    }

    static JsonElement profil(JsonObject st) {
        List<JsonObject> days = arr(st, "days");
        double fo = lastFollowers(st);
        JsonArray kpis = new JsonArray();
        kpis.add(kpi("Impressions_profil_date", days, l -> sum(l, "impressions")));
        kpis.add(kpi("Reach_profil_date", days, l -> sum(l, "reach")));
        kpis.add(kpi("Average_reach_profil_date", days, l -> avg(l, "reach")));
        kpis.add(kpi("Followers_profil_date", days, l -> l.isEmpty() ? 0 : n(l.get(l.size() - 1), "followers")));
        kpis.add(kpi("Reach_rate_profil_date", days, l -> rate(avg(l, "reach"), fo)));
        List<JsonObject> media = arr(st, "media");
        kpis.add(kpi("Engagement_rate_profil_date", media, l -> l.isEmpty() ? 0 : rate(sum(l, "l") + sum(l, "c"), fo * l.size())));
        JsonObject out = new JsonObject();
        out.add("kpis", kpis);
        return out;
    }

    static JsonElement mediaIGB(JsonObject st) {
        List<JsonObject> media = arr(st, "media");
        double fo = lastFollowers(st);
        ToDoubleFunction<JsonObject> er = m -> rate(n(m, "l") + n(m, "c") + n(m, "saves"), n(m, "rea"));
        JsonArray kpis = new JsonArray();
        kpis.add(kpi("Impressions_date", media, l -> sum(l, "impressions")));
        kpis.add(kpi("Reach_date", media, l -> sum(l, "rea")));
        kpis.add(kpi("Engagement_on_reach_date", media, l -> rate(sum(l, "l") + sum(l, "c") + sum(l, "saves"), sum(l, "rea"))));
        kpis.add(kpi("Average_er_on_reach_per_post_date", media, l -> l.stream().mapToDouble(er).average().orElse(0)));
        kpis.add(kpi("Average_reach_date", media, l -> avg(l, "rea")));
        kpis.add(kpi("Average_reach_rate_date", media, l -> rate(avg(l, "rea"), fo)));
        kpis.add(kpi("Views_date", media, l -> sum(l, "v")));
        kpis.add(kpi("Average_views_received_date", media, l -> avg(l, "v")));
        kpis.add(kpi("Saves_received_date", media, l -> sum(l, "saves")));
        kpis.add(kpi("Average_saves_received_date", media, l -> avg(l, "saves")));
        JsonObject out = new JsonObject();
        out.add("kpis", kpis);
        out.add("average_reach_per_post_type_igbusiness", byType(media, "", l -> avg(l, "rea")));
        out.add("reach_history", daily(media, "d", new String[][]{{"saves", "saves"}, {"views", "v"}}));
        return out;
    }

    static JsonElement followersIGB(JsonObject st) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"age_followers", "languages_followers"})
            if (st.has(k)) out.add(k, st.get(k));
        JsonArray avg = new JsonArray();
        avg.add(nb(Math.round(avg(arr(st, "days"), "followers"))));
        out.add("average_followers", avg);
        return out;
    }

    static final String[] REACH_KEYS = {"impressions", "reach", "follower_count", "email_contacts", "phone_call_clicks",
            "text_message_clicks", "get_directions_clicks", "website_clicks", "profile_views"};

    static JsonElement reach(JsonObject st) {
        List<JsonObject> days = arr(st, "days");
        String[][] keys = new String[REACH_KEYS.length][];
        for (int i = 0; i < keys.length; i++)
            keys[i] = new String[]{REACH_KEYS[i], REACH_KEYS[i].equals("follower_count") ? "gained" : REACH_KEYS[i]};
        JsonObject out = new JsonObject();
        out.add("reach_history_igbusiness", daily(days, "d", keys));
        JsonArray kpis = new JsonArray();
        kpis.add(kpi("Profile_views_date", days, l -> sum(l, "profile_views")));
        kpis.add(kpi("Website_clicks_date", days, l -> sum(l, "website_clicks")));
        kpis.add(kpi("Email_contacts_date", days, l -> sum(l, "email_contacts")));
        kpis.add(kpi("Get_directions_clicks_date", days, l -> sum(l, "get_directions_clicks")));
        kpis.add(kpi("Website_click_rate_date", days, l -> rate(sum(l, "website_clicks"), sum(l, "profile_views"))));
        kpis.add(kpi("Email_click_rate_date", days, l -> rate(sum(l, "email_contacts"), sum(l, "profile_views"))));
        kpis.add(kpi("Get_directions_click_rate_date", days, l -> rate(sum(l, "get_directions_clicks"), sum(l, "profile_views"))));
        out.add("kpis", kpis);
        return out;
    }

    static JsonElement storiesStats(JsonObject st) {
        List<JsonObject> stories = arr(st, "stories");
        double fo = lastFollowers(st);
        JsonObject out = new JsonObject();
        out.add("best_time", bestTime(stories, "reach", o -> rate(n(o, "reach"), fo)));
        TreeMap<LocalDate, long[]> byDay = new TreeMap<>();
        for (JsonObject o : stories) {
            long[] v = byDay.computeIfAbsent(day(o), k -> new long[4]);
            v[s(o, "type").equals("vid") ? 1 : 0]++;
            v[2] += (long) n(o, "impressions");
            v[3] += (long) n(o, "reach");
        }
        JsonArray history = new JsonArray(), reachImp = new JsonArray();
        for (Map.Entry<LocalDate, long[]> e : byDay.entrySet()) {
            JsonObject h = new JsonObject();
            h.addProperty("d", e.getKey().toString());
            h.addProperty("p", e.getValue()[0]);
            h.addProperty("v", e.getValue()[1]);
            history.add(h);
            JsonObject r = new JsonObject();
            r.addProperty("d", e.getKey().toString());
            r.addProperty("i", e.getValue()[2]);
            r.addProperty("r", e.getValue()[3]);
            reachImp.add(r);
        }
        out.add("stories_history", history);
        out.add("reach_impression_history", reachImp);
        out.add("stories_repartition", byType(stories, "s", l -> (double) l.size()));
        JsonObject rir = new JsonObject();
        for (String p : PERIODS) {
            Map<String, List<JsonObject>> groups = new TreeMap<>();
            for (JsonObject o : in(stories, window(p))) groups.computeIfAbsent(s(o, "type"), k -> new ArrayList<>()).add(o);
            JsonArray a = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
                JsonObject stat = new JsonObject();
                stat.addProperty("impressions", avg(g.getValue(), "impressions"));
                stat.addProperty("reach", avg(g.getValue(), "reach"));
                JsonObject o = new JsonObject();
                o.addProperty("type", TYPE_NAMES.get(g.getKey()) + "s");
                o.add("stat", stat);
                a.add(o);
            }
            rir.add(p, a);
        }
        out.add("reach_impression_repartition", rir);
        JsonArray kpis = new JsonArray();
        kpis.add(kpi("Total_stories_date", stories, l -> (double) l.size()));
        kpis.add(kpi("Total_photos_date", stories, l -> (double) ofType(l, "pho").size()));
        kpis.add(kpi("Total_videos_date", stories, l -> (double) ofType(l, "vid").size()));
        kpis.add(kpi("Average_stories_per_day_date", stories, l -> l.isEmpty() ? 0 : l.size() / (double) l.stream().map(InstagramStatsRoutes::day).distinct().count()));
        kpis.add(kpi("Total_impressions_date", stories, l -> sum(l, "impressions")));
        kpis.add(kpi("Average_impressions_date", stories, l -> avg(l, "impressions")));
        kpis.add(kpi("Completion_rate_photos_date", stories, l -> rate(sum(ofType(l, "pho"), "completions"), sum(ofType(l, "pho"), "impressions"))));
        kpis.add(kpi("Completion_rate_videos_date", stories, l -> rate(sum(ofType(l, "vid"), "completions"), sum(ofType(l, "vid"), "impressions"))));
        kpis.add(kpi("Average_completion_rate_date", stories, l -> rate(sum(l, "completions"), sum(l, "impressions"))));
        kpis.add(kpi("Total_replies_date", stories, l -> sum(l, "replies")));
        kpis.add(kpi("Average_replies_date", stories, l -> avg(l, "replies")));
        kpis.add(kpi("Average_reach_stories_date", stories, l -> avg(l, "reach")));
        kpis.add(kpi("Average_reach_rate_stories_date", stories, l -> rate(avg(l, "reach"), fo)));
        out.add("kpis", kpis);
        return out;
    }

    static List<JsonObject> ofType(List<JsonObject> rows, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) if (s(o, "type").equals(type)) out.add(o);
        return out;
    }

    // ---- lists ---------------------------------------------------------------------------------

    /** Sort keys of the "most ..." lists; anything else is most recent first. */
    static final Map<String, ToDoubleFunction<JsonObject>> ORDER = new LinkedHashMap<>();

    static {
        ORDER.put("Most_liked_media", m -> n(m, "l"));
        ORDER.put("Most_commented_on_media", m -> n(m, "c"));
        ORDER.put("Most_engaging_media", m -> n(m, "l") + n(m, "c"));
        ORDER.put("Most_Love_rate_dated_media", m -> n(m, "l"));
        ORDER.put("Most_Talk_rate_dated_media", m -> n(m, "c"));
        ORDER.put("Most_reached_media", m -> n(m, "rea"));
        ORDER.put("Most_impressions_media", m -> n(m, "impressions"));
        ORDER.put("Most_viewed_media", m -> n(m, "v"));
        ORDER.put("Most_saved_media", m -> n(m, "saves"));
    }

    /** The rows of the period (all for E), sorted by codeStat, then the page (start is a page index). */
    static List<JsonObject> page(StubServer.Req r, List<JsonObject> rows) {
        String period = r.p("period") == null ? "E" : r.p("period");
        List<JsonObject> list = new ArrayList<>(in(rows, window(period)));
        ToDoubleFunction<JsonObject> order = ORDER.get(String.valueOf(r.p("codeStat")));
        Comparator<JsonObject> recent = Comparator.comparingLong(o -> o.get("ago").getAsLong() * 24 - (long) n(o, "hour"));
        list.sort(order == null ? recent : Comparator.comparingDouble(order).reversed().thenComparing(recent));
        return StubServer.page(r, list, 20);
    }

    static JsonElement mediaList(StubServer s, StubServer.Req r, JsonObject st) {
        JsonArray out = new JsonArray();
        for (JsonObject m : page(r, arr(st, "media"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(m, "id"));
            o.addProperty("u", s.url(s(m, "url")));
            o.addProperty("type", s(m, "type"));
            o.addProperty("l", (long) n(m, "l"));
            o.addProperty("c", (long) n(m, "c"));
            o.addProperty("rea", (long) n(m, "rea"));
            o.addProperty("v", (long) n(m, "v"));
            out.add(o);
        }
        return out;
    }

    static JsonElement storiesList(StubServer s, StubServer.Req r, JsonObject st) {
        JsonArray out = new JsonArray();
        double fo = lastFollowers(st);
        for (JsonObject m : page(r, arr(st, "stories"))) {
            double imp = n(m, "impressions");
            JsonObject o = new JsonObject();
            o.addProperty("url", s.url(s(m, "url")));
            o.addProperty("type", s(m, "type"));
            o.addProperty("created_time", String.valueOf(day(m).atTime(m.get("hour").getAsInt(), 0).toEpochSecond(ZoneOffset.UTC)));
            for (String k : new String[]{"impressions", "completions", "reach", "taps_back", "taps_forward", "exits", "replies"})
                o.addProperty(k, (long) n(m, k));
            o.addProperty("avg_impression", imp);
            o.addProperty("completion_rate", rate(n(m, "completions"), imp));
            o.addProperty("reach_rate", rate(n(m, "reach"), fo));
            o.addProperty("exit_rate", rate(n(m, "exits"), imp));
            o.addProperty("thumbnail", s.url(s(m, "url")));
            out.add(o);
        }
        return out;
    }

    /** Countries [{c: name, id: code, n}], or with cou (a code) the one country with its states in s. */
    static JsonElement countries(StubServer.Req r, JsonObject st) {
        List<JsonObject> list = arr(st, "countries");
        if (r.p("cou") != null)
            for (JsonObject c : list)
                if (s(c, "id").equals(r.p("cou"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("c", s(c, "id"));
                    o.add("s", shares(arr(c, "states")));
                    JsonArray a = new JsonArray();
                    a.add(o);
                    return a;
                }
        JsonArray out = shares(list);
        for (int i = 0; i < out.size(); i++) out.get(i).getAsJsonObject().addProperty("id", idOf(list, s(out.get(i).getAsJsonObject(), "c")));
        return out;
    }

    static String idOf(List<JsonObject> rows, String name) {
        for (JsonObject o : rows) if (s(o, "c").equals(name)) return s(o, "id");
        return "";
    }

    /** [{c: name, n: percent of followers}], largest first, from follower counts in "f". */
    static JsonArray shares(List<JsonObject> rows) {
        double total = sum(rows, "f");
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingDouble((JsonObject o) -> n(o, "f")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : sorted) {
            JsonObject x = new JsonObject();
            x.addProperty("c", s(o, "c"));
            x.addProperty("n", rate(n(o, "f"), total));
            out.add(x);
        }
        return out;
    }

    /** {followersOnline: {"<day 0=Mon>-<hour>": mean followers online}} over the period's days. */
    static JsonElement online(StubServer.Req r, JsonObject st) {
        Map<String, double[]> slots = new TreeMap<>();
        for (JsonObject d : in(arr(st, "online"), window(r.p("period") == null ? "30D" : r.p("period"))))
            for (Map.Entry<String, JsonElement> h : d.getAsJsonObject("h").entrySet()) {
                double[] v = slots.computeIfAbsent((day(d).getDayOfWeek().getValue() - 1) + "-" + h.getKey(), k -> new double[2]);
                v[0] += h.getValue().getAsDouble();
                v[1]++;
            }
        JsonObject map = new JsonObject();
        for (Map.Entry<String, double[]> e : slots.entrySet()) map.addProperty(e.getKey(), Math.round(e.getValue()[0] / e.getValue()[1]));
        JsonObject out = new JsonObject();
        out.add("followersOnline", map);
        return out;
    }
}
