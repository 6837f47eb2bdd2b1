/*
 * Tests the rules behind the page-network statistics against /data/fbstats.json on a 480dp by
 * 6000dp screen. start serves the data, opens the main screen through FbStats and waits until the
 * fans figure 840 shows. The tests then change the stored data or the cache stamps through
 * RefreshStatsFacebook and the DAOs, move through the menus and check the rows or texts that
 * follow. Some tests edit the JSON before it is served to create short pages, missing data or a
 * moved first day.
 */
package com.fentalor.iconosquare.fbstats;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.stats.RefreshStatsFacebook;
import com.github.mikephil.charting.charts.LineChart;
import com.fentalor.iconosquare.library.utils.Date;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the page-network jobs rest on: the 15-minute cache, imports, detail charts, paging, no data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h6000dp")
public class FacebookStatsRulesTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Seeing "840" on screen is taken as the sign that the first load is done, so tests can read
     * or change the stored data after it.
     */
    private Activity start() throws Exception {
        host.startServer("/data/fbstats.json");
        Activity main = FbStats.openMain(host);
        FbStats.waitTexts(host, main, "840");
        return main;
    }

    /**
     * Runs the host's idle step several times in a row, so background work started by each step
     * can finish.
     */
    private void idle(int times) {
        for (int i = 0; i < times; i++) host.idle();
    }

    @Test
    public void eachKindIsKeptFifteenMinutesThenFetchedAgain() throws Exception {
        Activity main = start();
        long id = FbStats.accountId(main);
        RefreshStatsFacebook refresh = new RefreshStatsFacebook(main);
        IconosquareApplication.from(main).getDatabase().getStatsFansFacebookDAO().removeCompteData(id);

        // Stamped 14 minutes ago (840 s), so the fans data is still inside the 900 s window and
        // the screen doesn't fetch it again; the emptied table stays at 0 rows.
        refresh.setStatsDateCrawl(id, RefreshStatsFacebook.STATS_CACHE_FANS, String.valueOf(Date.getCurrentTimestamp() - 14 * 60));
        FbStats.menu(host, main, "community", "Gained and lost fans", "France");
        idle(10);
        assertEquals(0, FbStats.count(main, "statsfans_facebook", ""));

        // Stamped 15 minutes and 1 second ago (901 s), so the fans data is out of date; the next
        // screen fetches it again and stores its 12 fans_growth rows.
        refresh.setStatsDateCrawl(id, RefreshStatsFacebook.STATS_CACHE_FANS, String.valueOf(Date.getCurrentTimestamp() - 15 * 60 - 1));
        FbStats.menu(host, main, "overview", "Fans growth");
        host.waitFor(() -> FbStats.count(main, "statsfans_facebook", "graph = 'fans_growth'") == 12);
    }

    @Test
    public void theRefreshButtonResetsEveryPageCache() throws Exception {
        Activity main = start();
        FbStats.menu(host, main, "page_perf", "Page views");
        // Waits until visiting the page-performance screen has given that kind a stamp, so the
        // reset below has something to clear.
        host.waitFor(() -> FbStats.cache(main, "page_performance") != null);
        main.findViewById(R.id.refreshStatsBtn).performClick();
        // The refresh button must set the stamp of each of the six kinds back to "0".
        for (String kind : new String[]{"fans", "page", "media", "engagement", "reach", "page_performance"})
            assertEquals(kind, "0", FbStats.cache(main, kind));
    }

    @Test
    public void theBestTimeImportReplacesOnlyItsOwnRows() throws Exception {
        Activity main = start();
        long id = FbStats.accountId(main);
        int rows = FbStats.count(main, "statsmedia_besttime_facebook", "");
        assertTrue(rows > 0);
        // Adds one row to statsmedia_besttime, not the page-network table, to check that the
        // import keeps it.
        IconosquareApplication.from(main).getDatabase().getStatsMediaBestTimeDAO().execSQL(
                "INSERT INTO statsmedia_besttime(id_compte, type, date, M3, D30, M, D7, W, LW, LM) VALUES (" + id + ", 'frequency', 'Mon-9', 1, 1, 1, 1, 1, 1, 1)");
        // The stamp "0" makes the media data out of date, so opening the content screen imports it
        // again.
        new RefreshStatsFacebook(main).setStatsDateCrawl(id, RefreshStatsFacebook.STATS_CACHE_MEDIA, "0");

        FbStats.menu(host, main, "content", "Best time to post");
        // A stamp other than "0" means the import has run.
        host.waitFor(() -> !"0".equals(FbStats.cache(main, "media")));
        // The page-network table ends with the same number of rows as before, and the other table
        // still holds its one added row.
        assertEquals(rows, FbStats.count(main, "statsmedia_besttime_facebook", ""));
        assertEquals(1, FbStats.count(main, "statsmedia_besttime", ""));
        // Engagement per post by day and hour over the last 30 days: the post of 20 days ago, at noon.
        String day = LocalDate.now(ZoneOffset.UTC).minusDays(20).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        // The post dated 20 days ago gives the weekday, and its noon time gives "12pm".
        host.waitFor(() -> AppHost.visibleTexts(main).stream().anyMatch(t -> t.startsWith("Best time to post") && t.endsWith(day + " at 12pm")));
    }

    @Test
    public void graphDetailTitlesPostDensityAndKeepsOneClicksMarker() throws Exception {
        Activity main = start();
        FbStats.menu(host, main, "content", "Post density by hour");
        FbStats.card(main, "Post density by hour").performClick();
        Activity density = host.follow();
        host.waitFor(() -> "Post density by hour".contentEquals(((TextView) density.findViewById(R.id.title)).getText()));

        FbStats.menu(host, main, "engagement", "Clicks history");
        FbStats.card(main, "Clicks history").performClick();
        Activity clicks = host.follow();
        FbStats.waitTexts(host, clicks, "Clicks history");
        LineChart chart = host.waitFor(() -> find(clicks.findViewById(R.id.wrapper_graph), LineChart.class));
        host.waitFor(() -> chart.getData() != null);
        // Highlights x 0 and then x 1 of the first data set, calling the listener each time; the
        // chart must still hold exactly its two data sets afterwards.
        chart.highlightValue(0, 0, true);
        chart.highlightValue(1, 0, true);
        assertEquals(2, chart.getData().getDataSetCount());
    }

    @Test
    public void mediaPagesEndWithAShortPageAndCardsWithoutDataSaySo() throws Exception {
        // Adds 20 copies of the first post with ids 9100 to 9119, dated 2 days ago, and removes
        // "online" from every day so the fans-online card has no data.
        host.startServer("/data/fbstats.json", data -> {
            JsonObject stats = data.getAsJsonObject("stats").getAsJsonObject("102");
            JsonArray posts = stats.getAsJsonArray("posts");
            for (int i = 0; i < 20; i++) {
                JsonObject p = posts.get(0).getAsJsonObject().deepCopy();
                p.addProperty("id", String.valueOf(9100 + i));
                p.addProperty("ago", 2);
                posts.add(p);
            }
            for (JsonElement d : stats.getAsJsonArray("days")) d.getAsJsonObject().remove("online");
        });
        Activity main = FbStats.openMain(host);
        FbStats.waitTexts(host, main, "840");

        // With no online figures, the card must show the no-data text.
        FbStats.menu(host, main, "community", "Fans online", main.getString(R.string.fans_online_nodata));

        FbStats.menu(host, main, "overview", "Most recent media");
        FbStats.row(main, "Most recent media").findViewById(R.id.mostrecent_seefull).performClick();
        Activity list = host.follow();
        RecyclerView grid = list.findViewById(R.id.recycler_media);
        // 24 posts in the last 30 days: a full first page of 20 asks for the next, a page of 4 ends it.
        host.waitFor(() -> grid.getAdapter().getItemCount() == 24);
        // Scrolling to the last item, index 23, reaches the end after the short page; the count
        // must still be 24 after ten idles.
        grid.scrollToPosition(23);
        idle(10);
        assertEquals(24, grid.getAdapter().getItemCount());
    }

    @Test
    public void aPostTypeWithNoNameOfItsOwnShowsItsLabel() throws Exception {
        Activity main = start();
        // Stores a type_distribution row labelled "reel"; the Types card must show that label as
        // it is.
        IconosquareApplication.from(main).getDatabase().getStatsMediaFacebookDAO().execSQL(
                "INSERT INTO statsmedia_facebook(id_compte, graph, label, period, nb1) VALUES (" + FbStats.accountId(main) + ", 'type_distribution', 'reel', '30D', 2)");
        FbStats.menu(host, main, "content", "Types", "reel");
    }

    @Test
    public void aScreenLeftBeforeItsStoredStatsAreReadClosesQuietly() throws Exception {
        Activity main = start();
        // The content screen's stored stats are read in the background, here only once back is pressed.
        List<Runnable> reads = new ArrayList<>();
        // Background tasks are collected here instead of run, so the stored stats are read only
        // after the screen has been left.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        main.findViewById(R.id.menu_content).findViewWithTag("content").performClick();
        host.waitFor(() -> !reads.isEmpty());
        main.onBackPressed();
        idle(2);
        // The executor is restored before the collected reads run, so tasks started from then on
        // run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        reads.forEach(Runnable::run);
        // Once the late reads finish, the main screen must still show the overview and its 840
        // figure.
        FbStats.waitTexts(host, main, "Overview", "840");
    }

    @Test
    public void theFansEvolutionEndsAtTheLastDayWithData() throws Exception {
        // Yesterday isn't counted yet; the period's first day has 808 fans, the last counted day 837.
        host.startServer("/data/fbstats.json", data -> {
            JsonArray days = data.getAsJsonObject("stats").getAsJsonObject("102").getAsJsonArray("days");
            JsonObject first = days.get(0).getAsJsonObject().deepCopy();
            // Moves the first day to 30 days ago with 808 fans, so the evolution is 837 - 808 =
            // +29.
            days.remove(0);
            first.addProperty("ago", 30);
            first.addProperty("fans", 808);
            days.add(first);
        });
        Activity main = FbStats.openMain(host);
        FbStats.waitTexts(host, main, "Fans growth");
        FbStats.card(main, "Fans growth").performClick();
        Activity detail = host.follow();
        TextView evol = detail.findViewById(R.id.evol);
        host.waitFor(() -> evol.getText().length() > 0);
        assertEquals("+29", evol.getText().toString());
    }

    /**
     * Depth-first search that returns the first view of the given type in child order, or null if
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }
}
