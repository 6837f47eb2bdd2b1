/*
 * Checks the account statistics screens after sign-in. It uses the main activity, the host and the
 * open, cards, card and tapRow helpers it inherits from StatsScreensBase. The tests cover what the
 * refresh stored in the local tables and the card texts of each menu screen, worked out from the
 * data over the last 30 days. They also cover the global period picker and its sliding as the list
 * scrolls, the graph detail screen with its period grid and table, and the see-full lists. The
 * local helpers count an account's rows, search view trees by type, wait for a filled recycler and
 * name a past weekday.
 */
package com.fentalor.iconosquare.igstats;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.statistics.instagram.FollowersLocationActivity;
import com.fentalor.iconosquare.app.statistics.instagram.GraphDetailActivity;
import com.fentalor.iconosquare.app.statistics.instagram.MediaRecyclerActivity;
import com.fentalor.iconosquare.app.statistics.instagram.StoriesRecyclerActivity;
import com.fentalor.iconosquare.app.statistics.instagram.TagUsageActivity;
import com.fentalor.iconosquare.library.stats.chart.LineChartDetail;
import com.github.mikephil.charting.charts.Chart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatsJobsTest extends StatsScreensBase {

    /**
     * Counts the signed-in account's rows of any table through the stats media DAO's writable
     * handle; the table name is spliced into the SQL text.
     */
    private long rows(String table) {
        IconosquareApplication app = IconosquareApplication.from(main);
        android.database.Cursor c = app.getDatabase().getStatsMediaDAO().mDbWrite.rawQuery(
                "SELECT COUNT(*) FROM " + table + " WHERE id_compte = ?", new String[]{String.valueOf(app.getCompte().getId())});
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void refreshFillsTheStatsTablesThenShowsTheOverviewCards() {
        // Each table must hold at least one row for the account. Passing the name as the message
        // makes a failure say which table was empty.
        for (String table : Arrays.asList("statsmedia", "statsmedia_besttime", "statsfollowers", "statsfollowers_cmstr", "statsfollowings",
                "statsprofil", "statsstories", "statsmediaIGB", "statsfollowersIGB", "statsreachIGB"))
            assertTrue(table, rows(table) > 0);
        Set<String> t = cards(main, R.id.recycler_overview, "Best time to post - Engagement rate");
        // followers on the last day, media of the last 30 days, followings
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Followers", "1,326", "Media posted", "6", "Followings", "300",
                "Follower growth", "Most recent media")));
    }

    @Test
    public void refreshEndsWhenTheStatsRequestsFail() {
        // the connection is lost before the next refresh: each stats request fails, the overlay still goes
        IconosquareApplication.from(main).getCompte().setLastUpdate(0);
        System.setProperty("iconosquare.api.url", "http://127.0.0.1:1/");
        open("engagement");
        // The refresh counts as ended only when the overlay is hidden, the running flag is cleared
        // and a last update above 0 is stored again, even though its requests failed.
        host.waitFor(() -> main.findViewById(R.id.stats_progress_container).getVisibility() == View.GONE
                && !main.refreshStatsIsRunnng && IconosquareApplication.from(main).getCompte().getLastUpdate() > 0);
    }

    @Test
    public void eachStatsScreenShowsTheCardsItsDisplayedStatsName() {
        // menu entry, then texts of its cards: titles and values worked out from the data (last 30 days)
        String[][] screens = {
                {"community", "Followers location", "France", "60.0%", "Followers cities", "Paris", "62.5%", "Community structure", "82.5%", "Followers activity"},
                {"engagement", "Comments received", "81", "Engagement rate", "7.87%", "Total likes", "545", "Like history", "Most liked media"},
                {"reach", "5,225", "Impressions", "8,450", "Views history", "Reach history"},
                {"profile_activity", "Profile views", "445", "Website clicks", "49", "Profile views history"},
                {"stories", "Story impressions", "760", "Most recent stories", "Stories history", "Best time to post stories", "Best time to post: "
                        + dayName(1) + " at 10am"},
                {"content", "Tag usage", "sunset", "3", "sea", "2", "beach", "city", "Post density by day"}};
        // s[0] is the menu tag and the rest are the texts its cards must show; the last text is
        // also what cards is given.
        for (String[] s : screens) {
            open(s[0]);
            Set<String> t = cards(main, R.id.recyclerview, s[s.length - 1]);
            assertTrue(s[0] + ": " + t, t.containsAll(Arrays.asList(s).subList(1, s.length)));
        }
        // a photo, a video and a carousel in the last 30 days: one bar each, labelled by its type
        open("reach");
        // Reads each bar's label through the chart's own x-axis formatter at indexes 0 to
        // entryCount - 1, so the order of the types is checked as well.
        Chart<?> chart = find(card(R.id.recyclerview, "Reach per post type"), Chart.class);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < chart.getData().getEntryCount(); i++)
            labels.add(chart.getXAxis().getValueFormatter().getFormattedValue(i, chart.getXAxis()));
        assertEquals(Arrays.asList("Photo", "Video", "Carousel"), labels);
    }

    @Test
    public void periodPickerChangesThePeriodAndTheCardsRedrawForIt() {
        // 545 likes under the default 30-day period, before the picker is touched.
        assertTrue(cards(main, R.id.recycler_overview, "Likes received").contains("545"));
        main.getDatePicker().performClick();
        host.idle();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        int row = 0;
        while (!"7D".equals(options.getLayoutManager().findViewByPosition(row).getTag())) row++;
        tapRow(options, row);
        // The tap stores the choice as the app's global period, which the overview cards then
        // redraw for.
        assertEquals("7D", IconosquareApplication.from(main).getSelectedGlobalPeriod());
        // likes of the media of the last 7 days (today included), against the 7 days before
        Set<String> t = cards(main, R.id.recycler_overview, "295");
        // The card now shows the last seven days label and the change against the 7 days before;
        // for example, 295 likes against 250 would read 18.0%.
        assertTrue(t.toString(), t.containsAll(Arrays.asList(main.getString(R.string.last_seven_days), "18.0%")));
    }

    @Test
    public void thePeriodPickerSlidesUpAsTheListScrollsDown() {
        RecyclerView list = main.findViewById(R.id.recycler_overview);
        // Waits until the overview has more than three cards, so there is content to scroll.
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        View picker = main.getDatePicker();
        // 150 px of the 300 that hide it: the picker is half out of sight, then back in place
        list.scrollBy(0, 150);
        host.idle();
        // With a 300 px picker, scrolling down 150 px gives a top margin of -150, minus half its
        // height. Integer division rounds toward zero for odd heights.
        assertEquals(-picker.getHeight() / 2, ((ViewGroup.MarginLayoutParams) picker.getLayoutParams()).topMargin);
        list.scrollBy(0, -150);
        host.idle();
        // Scrolling back up by the same amount puts the margin back to 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) picker.getLayoutParams()).topMargin);
    }

    @Test
    public void cardTapOpensItsGraphDetailWithChartPeriodsAndTable() {
        // The tap goes to the card's chart wrapper, which opens the graph detail.
        card(R.id.recycler_overview, "Follower growth").findViewById(R.id.wrapper_block_chart).performClick();
        Activity detail = host.follow();
        assertTrue(detail instanceof GraphDetailActivity);
        host.idle();
        List<String> t = AppHost.visibleTexts(detail);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Follower growth", "LW", "7D", "LM", "30D", "3M", "Date", "Followers", "Change", "Growth")));
        ViewGroup table = detail.findViewById(R.id.wrapper_table);
        RecyclerView rows = (RecyclerView) table.getChildAt(0);
        assertEquals(31, rows.getAdapter().getItemCount()); // header and 30 days
        // a period of the grid redraws the chart and table for it
        GridView periods = detail.findViewById(R.id.periods);
        // Grid position 1 is a 7-day period: the table shrinks to 8 rows, a header and 7 days, and
        // the chart's first data set to 7 points.
        periods.performItemClick(periods.getChildAt(1), 1, periods.getAdapter().getItemId(1));
        host.idle();
        // The table is fetched again from wrapper_table after the period change instead of reusing
        // the earlier reference.
        rows = (RecyclerView) table.getChildAt(0);
        assertEquals(8, rows.getAdapter().getItemCount());
        LineChartDetail chart = host.waitFor(() -> find(detail.findViewById(R.id.wrapper_graph), LineChartDetail.class));
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    private RecyclerView filled(Activity a, int id) {
        // Returns the recycler once its adapter holds at least one item; returning null keeps
        // waitFor polling.
        return host.waitFor(() -> {
            RecyclerView rv = a.findViewById(id);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
    }

    @Test
    public void seeFullOpensTheMediaStoriesLocationAndTagLists() {
        card(R.id.recycler_overview, "Most recent media").findViewById(R.id.mostrecent_seefull).performClick();
        Activity media = host.follow();
        assertTrue(media instanceof MediaRecyclerActivity);
        // The full list shows the same six media of the last 30 days as the card.
        assertEquals(6, filled(media, R.id.recycler_media).getAdapter().getItemCount());
        // newest first: likes and comments of the media posted yesterday, then two days ago
        List<String> t = AppHost.visibleTexts(media);
        // Takes four texts starting at the first 120: the likes and comments of the newest media,
        // then those of the next.
        assertEquals(Arrays.asList("120", "14", "80", "20"), t.subList(t.indexOf("120"), t.indexOf("120") + 4));

        open("stories");
        card(R.id.recyclerview, "Most recent stories").findViewById(R.id.mostrecent_seefull).performClick();
        Activity stories = host.follow();
        assertTrue(stories instanceof StoriesRecyclerActivity);
        // The stories list holds three stories.
        assertEquals(3, filled(stories, R.id.recycler_media).getAdapter().getItemCount());

        open("community");
        card(R.id.recyclerview, "Followers location").findViewById(R.id.seefull).performClick();
        Activity location = host.follow();
        assertTrue(location instanceof FollowersLocationActivity);
        // Polls until the country shares of the followers are all shown in the full list.
        host.waitFor(() -> AppHost.visibleTexts(location).containsAll(Arrays.asList("France", "60.0%", "United States", "30.0%", "Germany", "10.0%")));

        open("content");
        card(R.id.recyclerview, "Tag usage").findViewById(R.id.seefull).performClick();
        Activity tags = host.follow();
        assertTrue(tags instanceof TagUsageActivity);
        host.waitFor(() -> AppHost.visibleTexts(tags).containsAll(Arrays.asList("sunset", "3", "sea", "2", "beach", "city")));
    }

    @Test
    public void mostRecentMediaCardShowsTheMediaOfItsRequest() {
        RecyclerView grid = card(R.id.recycler_overview, "Most recent media").findViewById(R.id.recycler_media);
        // Takes the grid only once its adapter has items; idle then lets all six cells lay out
        // before the children are counted.
        host.waitFor(() -> grid.getAdapter().getItemCount() > 0 ? grid : null);
        host.idle();
        // the six media of the last 30 days, newest first: likes and comments of yesterday's, then two days ago
        assertEquals(6, grid.getChildCount());
        List<String> t = AppHost.visibleTexts(grid);
        assertEquals(Arrays.asList("120", "14", "80", "20"), t.subList(0, 4));
    }

    /** The weekday name of the day so many days ago. */
    static String dayName(int ago) {
        // Takes today's date in UTC minus ago days and returns its full English weekday name. For
        // example, ago 1 on a UTC Wednesday gives Tuesday. The stories screen check uses it for
        // yesterday's best time to post.
        return java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(ago).getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US);
    }
}
