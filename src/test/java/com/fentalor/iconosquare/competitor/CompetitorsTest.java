/*
 * Walks through competitors on both networks against /data/comphash.json: open the list from the
 * main screen, open a competitor's detail, then compare the current account with it.
 * detailThenCompare does this shared path for any competitor name and detail class. The
 * photo-network test checks the stored series, the compare figures and the period of the full
 * growth chart. The page-network test first switches the current account from the avatar menu,
 * then checks the page figures and which avatar opens a detail.
 */
package com.fentalor.iconosquare.competitor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.competitor.facebook.CompetitorCompareActivity;
import com.fentalor.iconosquare.app.competitor.facebook.CompetitorDetailActivity;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;

import static com.fentalor.iconosquare.hashtag.HashtagsTest.mainScreen;
import static com.fentalor.iconosquare.hashtag.HashtagsTest.tapRow;
import static com.fentalor.iconosquare.hashtag.HashtagsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Competitors of both networks: list, detail (refreshed from their own series) and compare. */
@RunWith(RobolectricTestRunner.class)
public class CompetitorsTest {
    /**
     * A new host is built for each test; setUp and tearDown start and stop its server around every
     * test.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startServer("/data/comphash.json");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** From the list: detail of the competitor, then the compare screen of the account against it. */
    private Activity detailThenCompare(Activity main, String name, Class<?> detailClass) {
        host.waitFor(() -> main.<View>findViewById(R.id.link_competitors)).performClick();
        host.idle();
        tapRow(host, main.findViewById(R.id.recyclerview), name);
        Activity detail = host.follow();
        assertEquals(detailClass, detail.getClass());
        // The loader going away marks the end of the detail's refresh, after which the name can be
        // checked.
        host.waitFor(() -> detail.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(name, text(detail, R.id.name));

        // The compare button is found on the main screen, not on the detail just opened.
        main.findViewById(R.id.compare).performClick();
        Activity compare = host.follow();
        host.idle();
        // Tapping the second slot brings up the competitor list, where the same name is picked.
        compare.findViewById(R.id.comp_section_2).performClick();
        tapRow(host, compare.findViewById(R.id.recycler_competlist), name);
        host.waitFor(() -> compare.findViewById(R.id.compared_data).getVisibility() == View.VISIBLE);
        assertEquals(name, text(compare, R.id.comp_name_2));
        return compare;
    }

    @Test
    public void photoNetworkListDetailAndCompare() {
        Activity main = mainScreen(host);
        Activity compare = detailThenCompare(main, "other.photos",
                com.fentalor.iconosquare.app.competitor.instagram.CompetitorDetailActivity.class);
        IconosquareApplication app = IconosquareApplication.from(compare);
        // The detail stored the competitor's own series, apart from the account's.
        assertEquals(3397, app.getDatabase().getStatsFollowersDAO()
                .getByGraphAndCompte("total_followers", Competitor.getStatId(601)).get(0).getNb());
        assertEquals("demo.photos", text(compare, R.id.comp_name_1));
        // Counts are shown with a thousands separator: 1250 appears as "1,250".
        assertEquals("1,250", text(compare, R.id.compet_comp_numb_1_1));
        assertEquals("3,400", text(compare, R.id.compet_comp_numb_1_2));
        assertEquals(2, ((LineChart) compare.findViewById(R.id.block_chart_compet_growth)).getData().getDataSetCount());
        // Each posted twice in the last 30 days, a week apart, both at 6pm on yesterday's weekday.
        String mostOn = LocalDate.now(ZoneOffset.UTC).minusDays(1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) + " at 6pm";
        assertEquals(mostOn, text(compare, R.id.compet_comp_numb_4_1));
        assertEquals(mostOn, text(compare, R.id.compet_comp_numb_4_2));

        // The growth chart in full follows the period chosen in the global date picker.
        app.setSelectedGlobalPeriod("7D");
        compare.findViewById(R.id.compet_comp_wrapper_1).performClick();
        Activity graph = host.follow();
        // The chart is found by searching the whole window, and waitFor returns it once it exists.
        LineChart chart = host.waitFor(() -> chart(graph.getWindow().getDecorView()));
        host.waitFor(() -> chart.getData() != null);
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
    }

    /**
     * Depth-first search that returns the first LineChart in child order, or null if the tree has
     * none.
     */
    static LineChart chart(View v) {
        if (v instanceof LineChart) return (LineChart) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                LineChart c = chart(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }

    @Test
    public void pageNetworkListDetailAndCompare() {
        Activity first = mainScreen(host);
        // The avatar opens the right-hand account menu; picking "Demo Page" makes account 102 the
        // current one.
        first.findViewById(R.id.menu_top_avatar).performClick();
        host.idle();
        tapRow(host, first.findViewById(R.id.right_menu_recycler), "Demo Page");
        host.idle();
        assertEquals(102, IconosquareApplication.from(first).getCompte().getIdIco());
        Activity compare = detailThenCompare(first, "Other Page", CompetitorDetailActivity.class);
        assertEquals(CompetitorCompareActivity.class, compare.getClass());
        assertEquals("Demo Page", text(compare, R.id.comp_name_1));
        assertEquals("840", text(compare, R.id.compet_comp_numb_1_1));
        assertEquals("2,100", text(compare, R.id.compet_comp_numb_1_2));
        assertEquals("45", text(compare, R.id.compet_comp_numb_5_1));
        assertEquals("135", text(compare, R.id.compet_comp_numb_5_2));
        // Reactions and comments received by the posts of the last 30 days.
        assertEquals("90", text(compare, R.id.compet_comp_numb_8_1));
        assertEquals("270", text(compare, R.id.compet_comp_numb_8_2));
        assertEquals("9", text(compare, R.id.compet_comp_numb_9_1));
        assertEquals("11", text(compare, R.id.compet_comp_numb_9_2));

        // The account's own avatar opens nothing; the competitor's opens its detail, fresh from the
        // database this time.
        compare.findViewById(R.id.cta_comp_1_letters).performClick();
        // Nothing should start within the 500 timeout, so followIfAny returns null.
        assertNull(host.followIfAny(500));
        compare.findViewById(R.id.cta_comp_2_letters).performClick();
        Activity again = host.follow();
        assertEquals(CompetitorDetailActivity.class, again.getClass());
        // The test waits for the stored figure "2,098" and then checks that the loader is not
        // showing.
        host.waitFor(() -> AppHost.visibleTexts(again).contains("2,098"));
        assertTrue(again.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
    }
}
