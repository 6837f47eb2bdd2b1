package com.fentalor.iconosquare.igstats;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.statistics.instagram.GraphDetailActivity;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the cards rest on: period windows, series keys and indexes, the stories best-time detail. */
public class StatsRulesTest extends StatsScreensBase {

    private List<Float> values(View card, int index, boolean x) {
        Chart<?> chart = StatsJobsTest.find(card, Chart.class);
        DataSet<?> set = chart.getData().getDataSetByIndex(index);
        List<Float> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            out.add(x ? e.getX() : e.getY());
        }
        return out;
    }

    private void pickPeriod(String code) {
        main.getDatePicker().performClick();
        host.idle();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        int row = 0;
        while (!code.equals(options.getLayoutManager().findViewByPosition(row).getTag())) row++;
        tapRow(options, row);
    }

    @Test
    public void lastWeekPeriodCoversTheWeekBeforeThisOne() {
        // the video posted 7 days ago (300 views) is always in the last full week
        pickPeriod("LW");
        open("reach");
        assertTrue(values(card(R.id.recyclerview, "Views history"), 0, false).contains(300f));
    }

    @Test
    public void seriesKeepOneIndexAndTheirOwnValues() {
        // reach history: one packed index for points, labels and table rows (days 0..9 of a 30-day window)
        open("reach");
        assertEquals(Arrays.asList(0f, 1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f), values(card(R.id.recyclerview, "Reach history"), 0, true));
        // the likes sparkline plots likes (120 yesterday), not comments (14)
        open("engagement");
        List<Float> likes = values(card(R.id.recyclerview, "Total likes"), 0, false);
        assertTrue(likes.toString(), likes.contains(120f) && !likes.contains(14f));
        // follower activity shares are stored by the followers refresh and drawn, one slice each
        open("community");
        assertEquals(5, values(card(R.id.recyclerview, "Followers activity"), 0, false).size());
    }

    @Test
    public void storiesBestTimeOpensTheStoriesDetail() {
        open("stories");
        card(R.id.recyclerview, "Best time to post stories").findViewById(R.id.besttime).performClick();
        Activity detail = host.follow();
        assertTrue(detail instanceof GraphDetailActivity);
        assertEquals("Best_time_to_post_stories", detail.getIntent().getStringExtra("graph"));
        host.idle();
        List<String> t = AppHost.visibleTexts(detail);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Best time to post stories", "Best time to post: " + StatsJobsTest.dayName(1) + " at 10am")));
    }
}
