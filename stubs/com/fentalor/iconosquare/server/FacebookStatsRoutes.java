/*
 * Part of the server stand-in (see StubServer): the page-network statistics endpoints.
 * Their data is the page's stored series under data.stats.<account id>: "days" (one object a day,
 * "ago" = days before today: fans, gain, lost, organic, viral, paid, impressions, engaged, login,
 * logout, like, unlike, tabs{code:views}, phone, directions, clicks, online{hour:fans}), "posts"
 * (ago, hour, type, text, image, video, reactions{kind:n}, comments, shares, clicks, reach,
 * fan_reach, views), "age", "languages", "countries", "cities". Each answer works out its
 * figures from these, per period window ending yesterday in the user's time zone, as the app
 * reads them (Date.getPeriodTimestamps with yesterday_today).
 */
package com.fentalor.iconosquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import static com.fentalor.iconosquare.server.StubServer.obj;
import static com.fentalor.iconosquare.server.StubServer.s;

class FacebookStatsRoutes {
    /** The period keys the app's widgets read ("W", "M" only by the best-time grid). */
    static final String[] PERIODS = {"LW", "7D", "LM", "30D", "3M", "M", "W"};
    static final String[] TYPES = {"added_photos", "added_video", "shared_story", "mobile_status_update"};
    /** Call-to-action labels of the distribution, by the day field they count. */
    static final Map<String, String> CTA = new LinkedHashMap<>();

    static {
        CTA.put("call_phone_clicks", "phone");
        CTA.put("get_directions_clicks", "directions");
        CTA.put("website_clicks", "clicks");
    }
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static void register(StubServer s) {
        s.route("GET", "stats-facebook/fans", true, r -> new Page(s, r).fans());
        s.route("GET", "stats-facebook/page", true, r -> new Page(s, r).page());
        s.route("GET", "stats-facebook/media", true, r -> new Page(s, r).media());
        s.route("GET", "stats-facebook/engagement", true, r -> new Page(s, r).engagement());
        s.route("GET", "stats-facebook/reach", true, r -> new Page(s, r).reach());
        s.route("GET", "stats-facebook/page-performance", true, r -> new Page(s, r).pagePerformance());
        s.route("GET", "stats-facebook/fans/countries", true, r -> wrap("countries_fans", new Page(s, r).st.get("countries")));
        s.route("GET", "stats-facebook/fans/cities", true, r -> wrap("cities_fans", new Page(s, r).st.get("cities")));
        s.route("GET", "stats-facebook/fans/fansonline", true, r -> wrap("fansOnline", new Page(s, r).fansOnline(r.p("period"))));
        s.route("GET", "stats-facebook/media/list", true, r -> new Page(s, r).mediaList(r));
    }

    static JsonObject wrap(String key, JsonElement e) {
        JsonObject o = new JsonObject();
        o.add(key, e);
        return o;
    }

    /** One page account's (or competitor's) stored stats, seen from today in the user's zone. */
    static class Page {
        final StubServer s;
        final JsonObject st;
        final ZoneId zone;
        final LocalDate today;
        final long fans;

        Page(StubServer s, StubServer.Req r) throws StubServer.ApiError {
            this.s = s;
            String id;
            if (r.p("competitor") != null) {
                id = r.need("competitor");
                boolean mine = false;
                for (JsonElement e : s.arr("competitors"))
                    if (s(e.getAsJsonObject(), "id").equals(id) && StubServer.owns(r.user, s(e.getAsJsonObject(), "account"))) mine = true;
                if (!mine) throw new StubServer.ApiError(403, "unknown_competitor", "No such competitor for this user");
            } else {
                id = s(s.account(r), "id");
            }
            st = obj(obj(s.data, "stats"), id);
            String tz = s(r.user, "timezone");
            zone = ZoneId.of(tz.isEmpty() ? "UTC" : tz);
            today = LocalDate.now(zone);
            List<JsonObject> d = days();
            fans = d.isEmpty() ? 0 : d.get(d.size() - 1).get("fans").getAsLong();
        }

        List<JsonObject> list(String key) {
            List<JsonObject> out = new ArrayList<>();
            if (st.has(key)) for (JsonElement e : st.getAsJsonArray(key)) out.add(e.getAsJsonObject());
            return out;
        }

        JsonArray json(List<JsonObject> l) {
            JsonArray a = new JsonArray();
            for (JsonObject o : l) a.add(o);
            return a;
        }

        /** Days oldest first. */
        List<JsonObject> days() {
            List<JsonObject> l = list("days");
            l.sort(Comparator.comparingLong((JsonObject o) -> -o.get("ago").getAsLong()));
            return l;
        }

        LocalDate date(JsonObject o) {
            return today.minusDays(o.get("ago").getAsLong());
        }

        /** {first, last} day of a period, both included; "E" is everything up to yesterday. */
        LocalDate[] window(String p) {
            LocalDate y = today.minusDays(1);
            WeekFields wf = WeekFields.of(Locale.getDefault());
            switch (p) {
                case "7D": return new LocalDate[]{y.minusDays(6), y};
                case "3M": return new LocalDate[]{y.minusMonths(3), y};
                case "LM": return new LocalDate[]{today.withDayOfMonth(1).minusMonths(1), today.withDayOfMonth(1).minusDays(1)};
                case "M": return new LocalDate[]{today.withDayOfMonth(1), today};
                case "W": return new LocalDate[]{today.with(wf.dayOfWeek(), 1), today};
                case "LW": return new LocalDate[]{today.with(wf.dayOfWeek(), 1).minusDays(7), today.with(wf.dayOfWeek(), 1).minusDays(1)};
                case "E": return new LocalDate[]{LocalDate.MIN, y};
                default: return new LocalDate[]{y.minusDays(29), y};
            }
        }

        /** The window of the same length just before. */
        static LocalDate[] before(LocalDate[] w) {
            long len = ChronoUnit.DAYS.between(w[0], w[1]) + 1;
            return new LocalDate[]{w[0].minusDays(len), w[0].minusDays(1)};
        }

        boolean in(JsonObject o, LocalDate[] w) {
            LocalDate d = date(o);
            return !d.isBefore(w[0]) && !d.isAfter(w[1]);
        }

        List<JsonObject> within(String key, LocalDate[] w) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : list(key)) if (in(o, w)) out.add(o);
            return out;
        }

        static double sum(List<JsonObject> l, ToDoubleFunction<JsonObject> f) {
            double t = 0;
            for (JsonObject o : l) t += f.applyAsDouble(o);
            return t;
        }

        static double n(JsonObject o, String key) {
            return o.has(key) ? o.get(key).getAsDouble() : 0;
        }

        /** The sum of an object's numbers. */
        static double total(JsonObject o, String key) {
            double t = 0;
            if (o.has(key)) for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet()) t += e.getValue().getAsDouble();
            return t;
        }

        static double reactions(JsonObject post) {
            return total(post, "reactions");
        }

        static double engagement(JsonObject post) {
            return reactions(post) + n(post, "comments") + n(post, "shares");
        }

        static double ratio(double a, double b, double scale) {
            return b == 0 ? 0 : Math.round(a / b * scale * 100) / 100.0;
        }

        long ts(LocalDate d) {
            return d.atStartOfDay(zone).toEpochSecond();
        }

        /** A KPI entry {c, d:{period:{nb, te, past}}}: f gives the figure of a list of items. */
        JsonObject kpi(String code, String key, Function<List<JsonObject>, Double> f) {
            JsonObject d = new JsonObject();
            for (String p : PERIODS) {
                LocalDate[] w = window(p);
                double nb = f.apply(within(key, w)), past = f.apply(within(key, before(w)));
                JsonObject v = new JsonObject();
                v.addProperty("nb", nb);
                v.addProperty("te", ratio(nb - past, past, 100));
                v.addProperty("past", past);
                d.add(p, v);
            }
            JsonObject o = new JsonObject();
            o.addProperty("c", code);
            o.add("d", d);
            return o;
        }

        /** {period:[{type, m}]} with m from f over the posts of each period, one entry a label. */
        JsonObject byPeriod(String key, String[] labels, Function<String, ToDoubleFunction<List<JsonObject>>> f) {
            JsonObject out = new JsonObject();
            for (String p : PERIODS) {
                List<JsonObject> items = within(key, window(p));
                JsonArray a = new JsonArray();
                for (String label : labels) {
                    double m = f.apply(label).applyAsDouble(items);
                    if (m == 0) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("type", label);
                    o.addProperty("m", m);
                    a.add(o);
                }
                out.add(p, a);
            }
            return out;
        }

        static List<JsonObject> ofType(List<JsonObject> posts, String type) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : posts) if (s(p, "type").equals(type)) out.add(p);
            return out;
        }

        /** One entry a day: d (yyyy-MM-dd), then the named fields (name, day field, ...). */
        JsonArray series(String... fields) {
            JsonArray a = new JsonArray();
            for (JsonObject day : days()) {
                JsonObject o = new JsonObject();
                o.addProperty("d", date(day).format(DAY));
                for (int i = 0; i < fields.length; i += 2) o.addProperty(fields[i], (long) n(day, fields[i + 1]));
                a.add(o);
            }
            return a;
        }

        JsonObject fans() {
            JsonObject o = new JsonObject();
            JsonArray growth = new JsonArray();
            for (JsonObject day : days()) {
                JsonObject g = new JsonObject();
                g.addProperty("d", date(day).format(DAY));
                g.addProperty("fo", (long) n(day, "fans"));
                g.addProperty("fol", (long) n(day, "lost"));
                g.addProperty("fog", (long) n(day, "gain"));
                g.addProperty("growth", (long) (n(day, "gain") - n(day, "lost")));
                growth.add(g);
            }
            o.add("fans_growth", growth);
            o.addProperty("total_fans", fans);
            o.add("gained_fans_date", kpi("Gained_fans_date", "days", l -> sum(l, d -> n(d, "gain"))));
            o.add("lost_fans_date", kpi("Lost_fans_date", "days", l -> sum(l, d -> n(d, "lost"))));
            o.add("fan_growth_date", kpi("Fan_growth_date", "days", l -> sum(l, d -> n(d, "gain") - n(d, "lost"))));
            o.add("age_fans", json(list("age")));
            o.add("languages_fans", json(list("languages")));
            o.addProperty("variation_fans", (long) sum(within("days", window("30D")), d -> n(d, "gain") - n(d, "lost")));
            return o;
        }

        JsonObject page() {
            JsonArray k = new JsonArray();
            k.add(kpi("Impressions_date", "days", l -> sum(l, d -> n(d, "impressions"))));
            k.add(kpi("Reach_date", "days", l -> sum(l, Page::reach)));
            k.add(kpi("Page_engagement_date", "days", l -> sum(l, d -> n(d, "engaged"))));
            // Rates of fans: a day's mean over the period.
            k.add(kpi("Reach_rate_date", "days", l -> ratio(sum(l, Page::reach), l.size() * (double) fans, 100)));
            k.add(kpi("Page_fan_engagement_rate_date", "days", l -> ratio(sum(l, d -> n(d, "engaged")), l.size() * (double) fans, 100)));
            k.add(kpi("Page_overall_engagement_rate_date", "days", l -> ratio(sum(l, d -> n(d, "engaged")), sum(l, Page::reach), 100)));
            return wrap("kpis", k);
        }

        static double reach(JsonObject day) {
            return n(day, "organic") + n(day, "viral") + n(day, "paid");
        }

        JsonObject media() {
            JsonObject o = new JsonObject();
            o.add("type_distribution", byPeriod("posts", TYPES, t -> l -> ofType(l, t).size()));
            List<JsonObject> posts = within("posts", window("E"));
            Map<String, JsonArray> dist = new LinkedHashMap<>();
            dist.put("month", new JsonArray());
            dist.put("week", new JsonArray());
            Map<String, Integer> counts = new LinkedHashMap<>();
            posts.sort(Comparator.comparing(this::date));
            for (JsonObject p : posts) {
                LocalDate d = date(p);
                counts.merge("month|" + d.format(DateTimeFormatter.ofPattern("yyyyMM")) + "|" + d.getMonth().getDisplayName(TextStyle.SHORT, Locale.US) + "-" + d.getYear(), 1, Integer::sum);
                int week = d.get(WeekFields.ISO.weekOfWeekBasedYear());
                counts.merge("week|" + d.get(WeekFields.ISO.weekBasedYear()) + String.format("%02d", week) + "|" + String.format("%02d", week) + "-" + d.get(WeekFields.ISO.weekBasedYear()), 1, Integer::sum);
            }
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                String[] k = e.getKey().split("\\|");
                JsonObject x = new JsonObject();
                x.addProperty("sort", k[1]);
                x.addProperty("d", k[2]);
                x.addProperty("m", e.getValue());
                dist.get(k[0]).add(x);
            }
            JsonObject pd = new JsonObject();
            for (Map.Entry<String, JsonArray> e : dist.entrySet()) pd.add(e.getKey(), e.getValue());
            o.add("post_distribution", pd);
            JsonArray k = new JsonArray();
            k.add(kpi("Media_posted_date", "posts", l -> (double) l.size()));
            k.add(kpi("Links_posted_date", "posts", l -> (double) ofType(l, "shared_story").size()));
            k.add(kpi("Photos_posted_date", "posts", l -> (double) ofType(l, "added_photos").size()));
            k.add(kpi("Videos_posted_date", "posts", l -> (double) ofType(l, "added_video").size()));
            k.add(kpi("Average_reach_per_post_date", "posts", l -> ratio(sum(l, p -> n(p, "reach")), l.size(), 1)));
            k.add(kpi("Average_reach_rate_per_post_date", "posts", l -> ratio(sum(l, p -> n(p, "reach")), l.size() * (double) fans, 100)));
            k.add(kpi("Post_engagement_date", "posts", l -> sum(l, Page::engagement)));
            k.add(kpi("Average_engagement_per_post_date", "posts", l -> ratio(sum(l, Page::engagement), l.size(), 1)));
            k.add(kpi("Clicks_date", "posts", l -> sum(l, p -> n(p, "clicks"))));
            k.add(kpi("Average_clicks_per_post_date", "posts", l -> ratio(sum(l, p -> n(p, "clicks")), l.size(), 1)));
            k.add(kpi("Post_engagement_rate_fan_date", "posts", l -> ratio(sum(l, Page::engagement), l.size() * (double) fans, 100)));
            k.add(kpi("Post_engagement_rate_all_date", "posts", l -> ratio(sum(l, Page::engagement), sum(l, p -> n(p, "reach")), 100)));
            k.add(kpi("Click_rate_date", "posts", l -> ratio(sum(l, p -> n(p, "clicks")), sum(l, p -> n(p, "reach")), 100)));
            k.add(kpi("Total_reactions_received_date", "posts", l -> sum(l, Page::reactions)));
            k.add(kpi("Total_comments_received_date", "posts", l -> sum(l, p -> n(p, "comments"))));
            k.add(kpi("Average_reactions_received_date", "posts", l -> ratio(sum(l, Page::reactions), l.size(), 1)));
            k.add(kpi("Average_comments_received_date", "posts", l -> ratio(sum(l, p -> n(p, "comments")), l.size(), 1)));
            k.add(kpi("Fan_engagement_rate_date", "posts", l -> ratio(sum(l, Page::engagement), fans, 100)));
            o.add("kpis", k);
            o.add("best_time", bestTime());
            o.add("post_density", postDensity());
            if (!posts.isEmpty()) {
                JsonObject last = posts.get(posts.size() - 1);
                o.addProperty("first_media", date(posts.get(0)).format(DAY));
                o.addProperty("latest_media", date(last).format(DAY));
                JsonObject lmp = new JsonObject();
                lmp.addProperty("urlMedia", s.url(s(last, "image")));
                lmp.addProperty("tsMedia", String.valueOf(ts(date(last)) + (long) n(last, "hour") * 3600));
                lmp.addProperty("id", s(last, "id"));
                JsonObject ph = new JsonObject();
                ph.add("last_media_post", lmp);
                JsonArray e = new JsonArray();
                Map<LocalDate, Integer> perDay = new LinkedHashMap<>();
                for (JsonObject p : posts) perDay.merge(date(p), 1, Integer::sum);
                for (Map.Entry<LocalDate, Integer> x : perDay.entrySet()) {
                    JsonObject v = new JsonObject();
                    v.addProperty("x", x.getKey().format(DAY));
                    v.addProperty("p", x.getValue());
                    e.add(v);
                }
                ph.add("e", e);
                o.add("post_history", ph);
            }
            JsonArray cumul = new JsonArray(), history = new JsonArray();
            for (JsonObject day : days()) {
                List<JsonObject> upTo = within("posts", new LocalDate[]{LocalDate.MIN, date(day)});
                List<JsonObject> that = within("posts", new LocalDate[]{date(day), date(day)});
                JsonObject c = new JsonObject();
                c.addProperty("d", date(day).format(DAY));
                c.addProperty("mc", upTo.size());
                cumul.add(c);
                JsonObject h = new JsonObject();
                h.addProperty("d", date(day).format(DAY));
                h.addProperty("m", that.size());
                h.addProperty("l", (long) sum(that, Page::reactions));
                h.addProperty("c", (long) sum(that, p -> n(p, "comments")));
                history.add(h);
            }
            o.add("media_history_cumul", cumul);
            o.add("media_history", history);
            return o;
        }

        static String dayHour(LocalDate d, long hour) {
            return d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US) + "-" + hour;
        }

        /** {frequency|engagement: [{"Mon-14": {period: posts | total engagement}}]}. */
        JsonObject bestTime() {
            Map<String, JsonObject> freq = new LinkedHashMap<>(), eng = new LinkedHashMap<>();
            String[] keys = {"3M", "30D", "M", "7D", "W", "LW", "LM"};
            for (String p : keys)
                for (JsonObject post : within("posts", window(p))) {
                    String k = dayHour(date(post), (long) n(post, "hour"));
                    JsonObject f = freq.computeIfAbsent(k, x -> new JsonObject()), e = eng.computeIfAbsent(k, x -> new JsonObject());
                    f.addProperty(p, n(f, p) + 1);
                    e.addProperty(p, n(e, p) + engagement(post));
                }
            JsonObject o = new JsonObject();
            o.add("frequency", wrapEach(freq));
            o.add("engagement", wrapEach(eng));
            return o;
        }

        static JsonArray wrapEach(Map<String, JsonObject> m) {
            JsonArray a = new JsonArray();
            for (Map.Entry<String, JsonObject> e : m.entrySet()) a.add(wrap(e.getKey(), e.getValue()));
            return a;
        }

        /** {day:[{Sunday:{period:n}}, ... Saturday], hour:[{"0":{period:n}}, ... "23"]}. */
        JsonObject postDensity() {
            JsonArray days = new JsonArray(), hours = new JsonArray();
            for (int i = 0; i < 7; i++) {
                DayOfWeek dow = DayOfWeek.SUNDAY.plus(i);
                days.add(wrap(dow.getDisplayName(TextStyle.FULL, Locale.US), counts(p -> date(p).getDayOfWeek() == dow)));
            }
            for (int h = 0; h < 24; h++) {
                final int hour = h;
                hours.add(wrap(String.valueOf(h), counts(p -> (long) n(p, "hour") == hour)));
            }
            JsonObject o = new JsonObject();
            o.add("day", days);
            o.add("hour", hours);
            return o;
        }

        JsonObject counts(java.util.function.Predicate<JsonObject> f) {
            JsonObject o = new JsonObject();
            for (String p : PERIODS) {
                int c = 0;
                for (JsonObject post : within("posts", window(p))) if (f.test(post)) c++;
                o.addProperty(p, c);
            }
            return o;
        }

        JsonObject engagement() {
            JsonObject o = new JsonObject();
            o.add("clicks_per_post_type", byPeriod("posts", TYPES, t -> l -> sum(ofType(l, t), p -> n(p, "clicks"))));
            o.add("post_engagement_distribution", byPeriod("posts", new String[]{"rea", "c", "sha"},
                    k -> l -> sum(l, p -> k.equals("rea") ? reactions(p) : n(p, k.equals("c") ? "comments" : "shares"))));
            List<String> kinds = new ArrayList<>();
            for (JsonObject p : list("posts"))
                if (p.has("reactions")) for (String k : p.getAsJsonObject("reactions").keySet()) if (!kinds.contains(k)) kinds.add(k);
            o.add("post_reactions_distribution", byPeriod("posts", kinds.toArray(new String[0]),
                    k -> l -> sum(l, p -> p.has("reactions") ? n(p.getAsJsonObject("reactions"), k) : 0)));
            JsonObject ept = new JsonObject();
            for (String p : PERIODS) {
                List<JsonObject> items = within("posts", window(p));
                JsonArray a = new JsonArray();
                for (String t : TYPES) {
                    List<JsonObject> of = ofType(items, t);
                    if (of.isEmpty()) continue;
                    JsonObject stat = new JsonObject();
                    stat.addProperty("rea", (long) sum(of, Page::reactions));
                    stat.addProperty("c", (long) sum(of, x -> n(x, "comments")));
                    stat.addProperty("sha", (long) sum(of, x -> n(x, "shares")));
                    JsonObject x = new JsonObject();
                    x.addProperty("type", t);
                    x.add("stat", stat);
                    a.add(x);
                }
                ept.add(p, a);
            }
            o.add("engagement_per_post_type", ept);
            JsonArray clicks = new JsonArray(), hist = new JsonArray();
            for (JsonObject day : days()) {
                List<JsonObject> that = within("posts", new LocalDate[]{date(day), date(day)});
                String d = date(day).format(DAY);
                JsonObject c = new JsonObject();
                c.addProperty("d", d);
                c.addProperty("cl", (long) sum(that, p -> n(p, "clicks")));
                clicks.add(c);
                JsonObject h = new JsonObject();
                h.addProperty("d", d);
                h.addProperty("rea", (long) sum(that, Page::reactions));
                h.addProperty("c", (long) sum(that, p -> n(p, "comments")));
                h.addProperty("sha", (long) sum(that, p -> n(p, "shares")));
                hist.add(h);
            }
            o.add("post_clicks_history", clicks);
            o.add("post_engagement_history", hist);
            o.add("page_engagement_evolution", series("ee", "engaged"));
            return o;
        }

        JsonObject reach() {
            JsonObject o = new JsonObject();
            o.add("reach_history", series("orr", "organic", "vir", "viral", "par", "paid", "pvr", "impressions"));
            JsonArray evo = new JsonArray();
            for (JsonObject day : days()) {
                JsonObject e = new JsonObject();
                e.addProperty("d", date(day).format(DAY));
                e.addProperty("re", (long) reach(day));
                evo.add(e);
            }
            o.add("page_reach_evolution", evo);
            o.add("reach_distribution_by_source", byPeriod("days", new String[]{"orr", "vir", "par"},
                    k -> l -> sum(l, d -> n(d, k.equals("orr") ? "organic" : k.equals("vir") ? "viral" : "paid"))));
            // Shares of the posts' reach in percent.
            o.add("reach_distribution_fans", byPeriod("posts", new String[]{"fan", "nofan"},
                    k -> l -> ratio(sum(l, p -> k.equals("fan") ? n(p, "fan_reach") : n(p, "reach") - n(p, "fan_reach")), sum(l, p -> n(p, "reach")), 100)));
            o.add("average_reach_per_post_type", byPeriod("posts", TYPES,
                    t -> l -> ratio(sum(ofType(l, t), p -> n(p, "reach")), ofType(l, t).size(), 1)));
            return o;
        }

        JsonObject pagePerformance() {
            JsonObject o = new JsonObject();
            o.add("page_views_history", series("login", "login", "logout", "logout"));
            o.add("page_like_unlike_history", series("like", "like", "unlike", "unlike"));
            JsonArray tabs = new JsonArray();
            List<String> codes = new ArrayList<>();
            for (JsonObject day : days()) {
                if (day.has("tabs")) for (String c : day.getAsJsonObject("tabs").keySet()) if (!codes.contains(c)) codes.add(c);
                JsonObject v = new JsonObject();
                v.addProperty("d", date(day).format(DAY));
                v.addProperty("v", (long) total(day, "tabs"));
                tabs.add(v);
            }
            o.add("tabs_views_history", tabs);
            o.add("cta_clicks_history", series("phone", "phone", "directions", "directions", "clicks", "clicks"));
            String[] labels = new String[codes.size()];
            for (int i = 0; i < labels.length; i++) labels[i] = "nw_pvp_" + codes.get(i);
            o.add("page_views_distribution", byPeriod("days", labels,
                    k -> l -> sum(l, d -> d.has("tabs") ? n(d.getAsJsonObject("tabs"), k.substring(7)) : 0)));
            o.add("cta_clicks_distribution", byPeriod("days", CTA.keySet().toArray(new String[0]), k -> l -> sum(l, d -> n(d, CTA.get(k)))));
            return o;
        }

        /** Mean fans online by "Mon-14" over the days of the period. */
        JsonObject fansOnline(String period) {
            Map<String, double[]> acc = new LinkedHashMap<>();
            for (JsonObject day : within("days", window(period == null ? "30D" : period))) {
                if (!day.has("online")) continue;
                for (Map.Entry<String, JsonElement> e : day.getAsJsonObject("online").entrySet()) {
                    double[] a = acc.computeIfAbsent(dayHour(date(day), Long.parseLong(e.getKey())), k -> new double[2]);
                    a[0] += e.getValue().getAsDouble();
                    a[1]++;
                }
            }
            JsonObject o = new JsonObject();
            for (Map.Entry<String, double[]> e : acc.entrySet()) o.addProperty(e.getKey(), Math.round(e.getValue()[0] / e.getValue()[1]));
            return o;
        }

        /** The period's posts ranked by codeStat, page "start" of "limit". */
        JsonArray mediaList(StubServer.Req r) {
            List<JsonObject> posts = within("posts", window(r.p("period") == null ? "E" : r.p("period")));
            String code = r.p("codeStat") == null ? "Most_recent_media" : r.p("codeStat");
            ToDoubleFunction<JsonObject> rank;
            switch (code) {
                case "Most_liked_media": rank = p -> p.has("reactions") ? n(p.getAsJsonObject("reactions"), "like") : 0; break;
                case "Most_reactions_on_media": rank = Page::reactions; break;
                case "Most_commented_on_media": rank = p -> n(p, "comments"); break;
                case "Most_engaging_media": rank = Page::engagement; break;
                case "Most_ignored_media": rank = p -> -engagement(p); break;
                case "Most_clicked_media": rank = p -> n(p, "clicks"); break;
                case "Most_reach_media": rank = p -> n(p, "reach"); break;
                default: rank = p -> ts(date(p)) + n(p, "hour") * 3600;
            }
            posts.sort(Comparator.comparingDouble(rank).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject p : StubServer.page(r, posts, 20)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s(p, "id"));
                o.addProperty("u", s.url(s(p, "image")));
                o.addProperty("t", s(p, "text"));
                o.addProperty("type", s(p, "type"));
                o.addProperty("clicks", (long) n(p, "clicks"));
                o.addProperty("reactions", (long) reactions(p));
                o.addProperty("reach", (long) n(p, "reach"));
                o.addProperty("views", (long) n(p, "views"));
                o.addProperty("v", s(p, "type").equals("added_video"));
                out.add(o);
            }
            return out;
        }
    }
}
