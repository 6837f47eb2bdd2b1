/*
 * Runs the page statistics screens of the app under Robolectric, the way a user reaches them. Each
 * test signs in through FbStats.openMain and waits until the expected texts are shown. It then
 * checks what the refresh stored in the local database and stats cache, or the cards, pie charts
 * and detail or list activities the screens open. Before each test the host starts its server on
 * the fbstats.json data, and after each test it stops it, so the worked figures in the assertions
 * come from that file. The 6000dp-high screen qualifier lets the lists lay out many more cards at
 * once, which matters because FbStats only finds texts of views that are shown.
 */
package com.fentalor.iconosquare.fbstats;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.statistics.facebook.GraphDetailActivity;
import com.fentalor.iconosquare.app.statistics.facebook.LocationRecyclerActivity;
import com.fentalor.iconosquare.app.statistics.facebook.MediaRecyclerActivity;
import com.fentalor.iconosquare.library.utils.Date;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The page-network statistics jobs, from sign-in, against the server stand-in (data fbstats.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h6000dp")
public class FacebookStatsTest {
    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startServer("/data/fbstats.json");
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, failed ones included, so no server is left running into
        // the next test.
        host.stop();
    }

    @Test
    public void refreshFillsTheTablesAndTheOverviewShows() {
        Activity main = FbStats.openMain(host);
        // Total fans; fans gained over the last 30 days (the fans_growth gains of that window).
        FbStats.waitTexts(host, main, "Overview", "Key figures", "Fans", "840", "Gained fans", "65", "Fans growth", "Most recent media");
        assertEquals(View.GONE, main.findViewById(R.id.stats_progress_container).getVisibility());

        // FbStats.count always adds the signed-in account's id_compte to the filter, so rows of
        // other accounts are never counted here.
        assertEquals(12, FbStats.count(main, "statsfans_facebook", "graph = 'fans_growth'"));
        assertTrue(FbStats.count(main, "statspage_facebook", "graph = 'kpis'") > 0);
        assertTrue(FbStats.count(main, "statsmedia_facebook", "graph = 'kpis'") > 0);
        // An empty filter makes count drop the AND clause, so this counts every engagement row of
        // the account.
        assertTrue(FbStats.count(main, "statsengagement_facebook", "") > 0);
        assertTrue(FbStats.count(main, "statsreach_facebook", "graph = 'reach_history'") > 0);
        assertTrue(FbStats.count(main, "statsmedia_besttime_facebook", "type = 'frequency'") > 0);
        long now = Date.getCurrentTimestamp();
        // Each kind's cache entry is a crawl time. Its distance from now, in the units
        // Date.getCurrentTimestamp uses, must be under 120, so the entry was written by this run's
        // refresh. A missing entry makes parseLong throw, and the test fails on it.
        for (String kind : new String[]{"fans", "page", "media", "engagement", "reach"})
            assertTrue(kind, now - Long.parseLong(FbStats.cache(main, kind)) < 120);
        // The overview doesn't need page performance.
        assertNull(FbStats.cache(main, "page_performance"));
    }

    @Test
    public void eachScreenShowsTheCardsOfItsDisplayedStats() {
        Activity main = FbStats.openMain(host);
        FbStats.waitTexts(host, main, "840");
        // menu taps the left-menu entry by its tag and then waits for every text after it, so each
        // call both switches screen and asserts the cards shown.
        FbStats.menu(host, main, "community", "Community", "Gained and lost fans", "Age of fans", "Languages",
                "Top countries", "France", "41.5%", "Top cities", "Paris", "Fans online");
        FbStats.menu(host, main, "content", "Content", "Types", "History", "Post density by hour", "Posts by month",
                "Best time to post", "Most engaging media");
        FbStats.menu(host, main, "reach", "Reach", "Reach figures", "Reach rate", "Impressions", "Reach history",
                "Page reach", "Reach by source", "Reach by fans", "Reach per post type");
        // Each slice's text is its share: fans and non-fans of the reach of the last 30 days' posts.
        PieDataSet slices = ((PieChart) FbStats.row(main, "Reach by fans").findViewById(R.id.block_chart)).getData().getDataSet();
        // row climbs from the card's title to its recycler row, so the chart read is the one
        // inside that card. Fans and non-fans give two entries.
        assertEquals(2, slices.getEntryCount());
        double total = 0;
        // The percent sign is stripped before parsing. For example, 62.30% and 37.70% add to 100,
        // and the 0.01 tolerance absorbs the rounding of each share.
        for (int i = 0; i < 2; i++) total += Double.parseDouble(slices.getEntryForIndex(i).getLabel().replace("%", ""));
        assertEquals(100, total, 0.01);
        FbStats.menu(host, main, "engagement", "Engagement", "Engagement figures", "Post engagement", "189", "Clicks", "46",
                "Engagement history", "Clicks history", "Engagement distribution", "Reactions", "Engagement per post type",
                "Clicks per post type", "Page engagement");
        FbStats.menu(host, main, "page_perf", "Page performance", "Page views", "Likes and unlikes", "Tab views",
                "Call-to-action clicks", "Top tabs", "Call-to-action distribution");
        // Opening the page performance screen is what stores this cache entry, which the overview
        // refresh in the first test leaves unset.
        assertTrue(FbStats.cache(main, "page_performance") != null);
        assertTrue(FbStats.count(main, "statspageperf_facebook", "graph = 'page_views_history'") > 0);
    }

    @Test
    public void thePagePiesShowEachSliceShareOfTheTotal() {
        Activity main = FbStats.openMain(host);
        FbStats.waitTexts(host, main, "840");
        FbStats.menu(host, main, "page_perf", "Top tabs", "Call-to-action distribution");
        // Tab views and call-to-action clicks come as counts; a slice's text is its share of their sum.
        for (String card : new String[]{"Top tabs", "Call-to-action distribution"}) {
            // The chart's data is set only after the screen's stats load, so the lookup is polled
            // through waitFor.
            PieDataSet slices = host.waitFor(() -> ((PieChart) FbStats.row(main, card).findViewById(R.id.block_chart)).getData()).getDataSet();
            float total = 0;
            for (int i = 0; i < slices.getEntryCount(); i++) total += slices.getEntryForIndex(i).getValue();
            // Each label must be the slice value's share of the total, with two decimals and a
            // percent sign. For example, counts 3 and 1 give a total of 4 and labels 75.00% and
            // 25.00%.
            for (int i = 0; i < slices.getEntryCount(); i++)
                assertEquals(card, String.format("%.2f", slices.getEntryForIndex(i).getValue() * 100f / total) + "%",
                        slices.getEntryForIndex(i).getLabel());
        }
    }

    @Test
    public void aCardsTapOpensItsChartPeriodsAndTable() {
        Activity main = FbStats.openMain(host);
        FbStats.waitTexts(host, main, "840", "Fans growth");
        // card returns the first view with a click listener inside the row holding the Fans growth
        // text.
        FbStats.card(main, "Fans growth").performClick();
        Activity detail = host.follow();
        assertTrue(detail instanceof GraphDetailActivity);
        FbStats.waitTexts(host, detail, "Fans growth");
        GridView periods = detail.findViewById(R.id.periods);
        // The grid has one cell for each entry of the shared period list.
        assertEquals(Date.GLOBAL_DATE_PICKER_DATES.length, periods.getAdapter().getCount());
        // The table is added to wrapper_table only once its data is loaded, so its first child is
        // polled for.
        RecyclerView table = host.waitFor(() -> (RecyclerView) ((LinearLayout) detail.findViewById(R.id.wrapper_table)).getChildAt(0));
        // A header row, then one row a day of the last 30 days.
        assertEquals(31, table.getAdapter().getItemCount());

        // The 7-day period is found by its index in the shared list, which is also its cell
        // position in the grid.
        int sevenDays = java.util.Arrays.asList(Date.GLOBAL_DATE_PICKER_DATES).indexOf(Date.PERIOD_7D);
        periods.performItemClick(periods.getChildAt(sevenDays), sevenDays, 0);
        // With 7 days the table drops to a header plus 7 rows, 8 in all. The table is fetched
        // afresh from wrapper_table on each poll instead of reusing the earlier reference.
        host.waitFor(() -> {
            RecyclerView t = (RecyclerView) ((LinearLayout) detail.findViewById(R.id.wrapper_table)).getChildAt(0);
            return t.getAdapter().getItemCount() == 8;
        });
    }

    @Test
    public void theListsShowEveryCountryAndTheMedia() {
        Activity main = FbStats.openMain(host);
        FbStats.waitTexts(host, main, "840");
        FbStats.menu(host, main, "community", "Top countries", "Italy");
        // The card shows the first five countries; its full list shows them all.
        assertFalse(AppHost.visibleTexts(main).contains("Belgium"));
        FbStats.row(main, "Top countries").findViewById(R.id.seefull).performClick();
        Activity countries = host.follow();
        assertTrue(countries instanceof LocationRecyclerActivity);
        FbStats.waitTexts(host, countries, "Top countries", "France", "41.5%", "Belgium", "3.2%");

        FbStats.menu(host, main, "overview", "Most recent media");
        FbStats.row(main, "Most recent media").findViewById(R.id.mostrecent_seefull).performClick();
        Activity list = host.follow();
        assertTrue(list instanceof MediaRecyclerActivity);
        RecyclerView grid = list.findViewById(R.id.recycler_media);
        // The posts of the last 30 days, newest first.
        host.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        FbStats.waitTexts(host, list, "Most recent media", "420");
    }
}
