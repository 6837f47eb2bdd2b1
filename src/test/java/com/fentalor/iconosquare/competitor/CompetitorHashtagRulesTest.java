/*
 * Tests the plan gate and paging rules that the competitor and hashtag screens follow, against
 * /data/comphash.json, sometimes edited before it is served. The main screen is reached through
 * HashtagsTest.mainScreen. Request counting hooks the mock server's java.util.logging output and
 * unhooks it in a finally block, so later tests aren't counted.
 */
package com.fentalor.iconosquare.competitor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.hashtag.HashtagDetailActivity;
import com.fentalor.iconosquare.app.hashtag.HashtagMediaRecyclerActivity;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static com.fentalor.iconosquare.hashtag.HashtagsTest.mainScreen;
import static org.junit.Assert.assertEquals;

/** The rules the competitor and hashtag screens rest on: the plan gate and the end of paging. */
@RunWith(RobolectricTestRunner.class)
public class CompetitorHashtagRulesTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aLowerPlanHidesBothAndRefusesTheScreens() throws Exception {
        // The lambda changes the parsed data before it is served; here it sets the plan of every
        // account to "trial".
        host.startServer("/data/comphash.json", data -> {
            for (JsonElement a : data.getAsJsonArray("accounts")) a.getAsJsonObject().addProperty("plan", "trial");
        });

        Activity main = mainScreen(host);
        // waitFor keeps asking until the lookup returns the view, then hands that view back.
        View link = host.waitFor(() -> main.<View>findViewById(R.id.link_hashtags));
        assertEquals(View.GONE, link.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.link_competitors).getVisibility());
        // Opened anyway (as the list would open it), the detail sends the user back home.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HashtagDetailActivity.class).putExtra("id", "1");
        // The detail is started directly with id "1", skipping the hidden list; the next activity
        // it starts must be the main screen.
        host.start(open);
        assertEquals(MainActivity.class, host.follow().getClass());
    }

    @Test
    public void aCompetitorWithAOneLetterNameIsListed() throws Exception {
        // Renames the third competitor in the data, index 2, to the one-letter name "x".
        host.startServer("/data/comphash.json", data -> data.getAsJsonArray("competitors").get(2).getAsJsonObject().addProperty("name", "x"));
        Activity main = mainScreen(host);
        host.waitFor(() -> main.<View>findViewById(R.id.link_competitors)).performClick();
        // The avatar shows the name's first letters, here the one letter, capitalised.
        host.waitFor(() -> AppHost.visibleTexts(main).containsAll(Arrays.asList("x", "X")));
    }

    @Test
    public void topMediaStopsAskingAfterAShortPage() throws Exception {
        host.startServer("/data/comphash.json");
        AtomicInteger pages = new AtomicInteger();
        // Counts list requests by matching the request line in each record the mock server logs,
        // not by hooking the app.
        Handler counter = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (String.valueOf(r.getMessage()).contains("GET /stats/hashtag/list")) pages.incrementAndGet();
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Handlers on this logger stay after the test unless they are removed, hence the removal
        // in the finally block.
        Logger log = Logger.getLogger("okhttp3.mockwebserver.MockWebServer");
        log.addHandler(counter);
        try {
            mainScreen(host);
            Intent open = new Intent(RuntimeEnvironment.getApplication(), HashtagMediaRecyclerActivity.class)
                    .putExtra("hashId", "501").putExtra("period", "thismonth").putExtra("title", "Top media");
            Activity top = host.start(open);
            RecyclerView media = top.findViewById(R.id.recycler_media);
            // A full first page holds 20 items; scrolling to the last one, index 19, asks for the
            // next page, which holds 2 (20 + 2 = 22).
            host.waitFor(() -> media.getAdapter().getItemCount() == 20);
            media.scrollToPosition(19);
            host.waitFor(() -> media.getAdapter().getItemCount() == 22);
            media.scrollToPosition(0);
            host.idle();
            // After scrolling back to the top and then to the new end at index 21, a third request
            // would only come if the short page had not ended the paging; the extra idles give
            // such a request time to show up.
            media.scrollToPosition(21);
            host.idle();
            host.idle();
            // Two requests are expected: the first page and the short second page, and nothing
            // after.
            assertEquals(2, pages.get());
        } finally {
            log.removeHandler(counter);
        }
    }
}
