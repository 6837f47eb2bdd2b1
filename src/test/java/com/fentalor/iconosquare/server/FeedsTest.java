/*
 * Covers the feeds screens against a StubServer from data/cfp.json: the list of two feed cards, a
 * feed's paged post grid, and the detail screen's user and hashtag filter. openFeed signs in,
 * opens the feeds and taps a card through tap, which sends a touch because these lists react to
 * touches, not clicks. posts waits for an exact grid count. Tests that change server data or
 * routes do so before openFeed, so the app's first requests see the change.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.feeds.FeedDetailActivity;
import com.fentalor.iconosquare.library.models.base.Feed;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Feeds from the left menu, against the server stand-in with data/cfp.json. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    private final AppHost host = new AppHost();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = host.startServer("/data/cfp.json");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A finger tap on the row of the list that shows the text (the lists listen to touches). */
    private void tap(RecyclerView list, String text) {
        // Only laid-out children are searched, so the wanted row must be on screen. If several
        // match, the last one is used.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) row = list.getChildAt(i);
        AppHost.tapRow(list, row);
        host.idle();
    }

    /** Signs in, opens the feeds from the menu and one feed from its card. */
    private FeedDetailActivity openFeed(String card) {
        Activity main = CommentTrackerTest.main(host);
        main.findViewById(R.id.link_my_feeds).performClick();
        RecyclerView feeds = host.waitFor(() -> main.findViewById(R.id.recycler));
        // Both the adapter count and the laid-out children must reach two, because tap searches
        // the children.
        host.waitFor(() -> feeds.getAdapter().getItemCount() == 2 && feeds.getChildCount() == 2);
        tap(feeds, card);
        return (FeedDetailActivity) host.follow();
    }

    /**
     * Returns once the grid's adapter exists and holds exactly count posts.
     */
    private RecyclerView posts(Activity detail, int count) {
        RecyclerView grid = detail.findViewById(R.id.recycler);
        host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return grid;
    }

    @Test
    public void feedsAreStoredAndAFeedsPostsPageAsTheyScroll() {
        FeedDetailActivity detail = openFeed("My media");
        // Opening the feeds stores every feed in the local database, including "Friends", although
        // "My media" was opened. Users and hashtags are saved as strings joined with ";;".
        Feed friends = IconosquareApplication.from(detail).getDatabase().getFeedDAO().getByIdIcoAndCompte("7", 101);
        assertEquals("Friends", friends.getName());
        assertEquals(2, friends.getNbUsers());
        assertTrue(friends.getUsers(), friends.getUsers().startsWith("201;;alice;;http"));
        assertEquals("beach;;beach", friends.getHashs());

        assertEquals("My media", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        RecyclerView grid = detail.findViewById(R.id.recycler);
        // The first page holds at least ten posts; scrolling 5000 pixels loads the rest, for
        // twelve in all.
        host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 10);
        grid.scrollBy(0, 5000);
        posts(detail, 12);
        // The "My media" feed shows no filter bar.
        assertEquals(View.GONE, detail.findViewById(R.id.search_bar).getVisibility());
    }

    @Test
    public void aFeedIsFilteredByUserThenHashtag() {
        FeedDetailActivity detail = openFeed("Friends");
        posts(detail, 4);
        TextView filter = detail.findViewById(R.id.searchTxt);
        // A feed with users opens unfiltered.
        assertEquals("All users", filter.getText().toString());

        filter.performClick();
        RecyclerView choices = detail.findViewById(R.id.recycler_search);
        // The choices list is awaited until all six entries are laid out, so tap can find them.
        host.waitFor(() -> choices.getChildCount() == 6);
        tap(choices, "alice");
        posts(detail, 2);
        assertEquals("@alice", filter.getText().toString());
        // With alice chosen, two posts remain and no text mentions bob.
        assertTrue(AppHost.visibleTexts(detail).toString(), !AppHost.visibleTexts(detail).contains("bob"));

        filter.performClick();
        host.waitFor(() -> choices.getChildCount() == 6);
        tap(choices, "beach");
        // The hashtag filter gives two posts, one by each of alice and bob.
        host.waitFor(() -> "#beach".contentEquals(filter.getText()));
        RecyclerView grid = posts(detail, 2);
        host.waitFor(() -> AppHost.visibleTexts(grid).containsAll(java.util.Arrays.asList("alice", "bob")));
    }

    @Test
    public void anAnswerForTheFilterLeftBeforeItCameIsDropped() {
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        // Replaces the feed detail route. Requests for a feed_id starting with "u-" wait for the
        // latch, for at most 20 seconds, while other requests answer at once. Every answer is
        // counted.
        server.route("GET", "feed/detail", true, r -> {
            try {
                if (r.need("feed_id").startsWith("u-")) release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The answer itself is the normal feed detail page, so only its timing changes.
            JsonElement page = CommentFeedProfileRoutes.feedDetail(server, r);
            answered.incrementAndGet();
            return page;
        });
        FeedDetailActivity detail = openFeed("Friends");
        posts(detail, 4);
        TextView filter = detail.findViewById(R.id.searchTxt);
        RecyclerView choices = detail.findViewById(R.id.recycler_search);
        filter.performClick();
        host.waitFor(() -> choices.getChildCount() == 6);
        tap(choices, "alice");
        filter.performClick();
        host.waitFor(() -> choices.getChildCount() == 6);
        tap(choices, "beach");
        release.countDown();
        // The three answers are the unfiltered first page, the held alice page and the beach page;
        // the alice page is released after beach was chosen.
        host.waitFor(() -> answered.get() == 3);
        RecyclerView grid = posts(detail, 2);
        // The alice page would not contain bob, so seeing both names shows the beach answer is on
        // screen. The idle and count check then show the late alice answer did not replace it.
        host.waitFor(() -> AppHost.visibleTexts(grid).containsAll(Arrays.asList("alice", "bob")));
        host.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void theNoMediaTextGoesWhenTheNextFilterHasPosts() {
        // Carol is added as a profile and as a member of feed 7, but has no posts, so filtering by
        // her shows the no-media text.
        JsonObject carol = new JsonObject();
        carol.addProperty("id", "203");
        carol.addProperty("username", "carol");
        server.arr("profiles").add(carol);
        for (JsonElement f : server.arr("feeds"))
            if (StubServer.s(f.getAsJsonObject(), "id").equals("7")) f.getAsJsonObject().getAsJsonArray("users").add("203");
        FeedDetailActivity detail = openFeed("Friends");
        posts(detail, 4);
        TextView filter = detail.findViewById(R.id.searchTxt);
        RecyclerView choices = detail.findViewById(R.id.recycler_search);
        View noMedia = detail.findViewById(R.id.error_msg);
        filter.performClick();
        host.waitFor(() -> AppHost.visibleTexts(choices).contains("carol"));
        tap(choices, "carol");
        host.waitFor(() -> noMedia.getVisibility() == View.VISIBLE);
        filter.performClick();
        host.waitFor(() -> AppHost.visibleTexts(choices).contains("alice"));
        tap(choices, "alice");
        posts(detail, 2);
        // After switching to alice, who has two posts, the no-media text must be hidden again.
        assertEquals(View.GONE, noMedia.getVisibility());
    }

    @Test
    public void aFilterTextMatchingNothingEmptiesTheChoices() {
        FeedDetailActivity detail = openFeed("Friends");
        posts(detail, 4);
        detail.findViewById(R.id.searchTxt).performClick();
        RecyclerView choices = detail.findViewById(R.id.recycler_search);
        host.waitFor(() -> choices.getChildCount() == 6);
        ((TextView) detail.findViewById(R.id.search)).setText("zzz");
        host.waitFor(() -> detail.findViewById(R.id.search_no_result).getVisibility() == View.VISIBLE);
        host.idle();
        assertEquals(0, choices.getChildCount());
    }
}
