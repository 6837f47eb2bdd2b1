/*
 * Runs the stats screens with the media list of account 101 removed, so that account has no posts
 * to count.
 */
package com.fentalor.iconosquare.igstats;

import com.fentalor.iconosquare.R;

import org.junit.Test;

import java.util.Set;

import static org.junit.Assert.assertTrue;

/** An account that posted nothing: the cards show the code's no-data texts. */
public class StatsNoMediaTest extends StatsScreensBase {

    @Override
    protected void startServer() throws Exception {
        // The lambda receives the loaded JSON and deletes the "media" entry under stats, then
        // under 101.
        host.startServer("/data/igstats.json", data -> data.getAsJsonObject("stats").getAsJsonObject("101").remove("media"));
    }

    @Test
    public void cardsWithoutDataShowTheNoDataTexts() {
        // Scrolls the overview cards until the best-time no-data text shows, then expects a bare
        // "0" among the collected texts.
        Set<String> t = cards(main, R.id.recycler_overview, main.getString(R.string.best_time_to_post_nodata));
        assertTrue(t.toString(), t.contains("0"));
    }
}
