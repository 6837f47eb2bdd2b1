/*
 * Checks the comment tracker's selection rules and its handling of failed requests, against a
 * StubServer loaded from data/cfp.json. The server starts before each test and stops after it.
 * openTracker signs in through CommentTrackerTest.main, opens the tracker and waits for an
 * expected row count. row scrolls before it reads a holder. deleteOnServer edits the server's
 * "comments" array in place, so the app's later requests for that comment fail while the app still
 * shows it.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;

/** The comment tracker's selection rules and error answers (data/cfp.json). */
@RunWith(RobolectricTestRunner.class)
public class CommentTrackerRulesTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();
    private StubServer server;
    private Activity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = host.startServer("/data/cfp.json");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * rows is the count the list must reach after loading; 0 is allowed, and the wait then stops
     * once the adapter exists and is empty.
     */
    private void openTracker(int rows) {
        main = CommentTrackerTest.main(host);
        main.findViewById(R.id.link_commenttracker).performClick();
        list = host.waitFor(() -> main.findViewById(R.id.recyclerview));
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out. Scrolling and
     * idling first makes the row bound.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        host.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Removes a comment from the server, as if it had been deleted elsewhere. */
    private void deleteOnServer(long id) {
        // Removing through the iterator avoids the ConcurrentModificationException a for-each loop
        // would throw. Every entry with a matching id goes.
        for (Iterator<JsonElement> it = server.arr("comments").iterator(); it.hasNext(); )
            if (it.next().getAsJsonObject().get("id").getAsLong() == id) it.remove();
    }

    @Test
    public void replyIsForOneCommentAndTranslationForUpToFive() {
        // Ten rows is the first page of unread comments.
        openTracker(10);
        // A long click starts a selection with row 0. That row's own button is hidden, and reply
        // is offered while exactly one comment is selected.
        row(0).findViewById(R.id.container).performLongClick();
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.cta).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cta_reply).getVisibility());
        // Rows 1 to 5 are added, so six are selected: one too many for reply and also above the
        // translation limit of five.
        for (int i = 1; i < 6; i++) row(i).findViewById(R.id.container).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.cta_reply).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cta_translate).getVisibility());
        // Clicking row 5 again removes it from the selection, leaving five (rows 0 to 4), so
        // translate returns.
        row(5).findViewById(R.id.container).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cta_translate).getVisibility());

        // Closing the selection hides the action bar and restores each row's own button.
        main.findViewById(R.id.cta_close).performClick();
        host.idle();
        assertEquals(View.GONE, main.findViewById(R.id.action_bar).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.cta).getVisibility());
    }

    @Test
    public void failedMarkAndReplyShowTheirMessagesAndKeepTheRow() {
        openTracker(10);
        // Comment 12 is the one in row 0, so row 0's next requests fail.
        deleteOnServer(12);
        row(0).findViewById(R.id.cta).performClick();
        host.waitFor(() -> "The comment could not be marked as read.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed mark keeps the row; the count stays at 10.
        assertEquals(10, list.getAdapter().getItemCount());

        // Marking it as part of a selection fails too, and the overlay goes with the message.
        int toasts = ShadowToast.shownToastCount();
        row(0).findViewById(R.id.container).performLongClick();
        main.findViewById(R.id.cta_check).performClick();
        CommentTrackerTest.yes();
        host.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        // The action overlay closes along with the error, but the row is still kept.
        assertEquals(View.GONE, main.findViewById(R.id.layout_action).getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());
        main.findViewById(R.id.cta_close).performClick();
        host.idle();

        // A reply to the same deleted comment fails with its own message.
        row(0).findViewById(R.id.container).performLongClick();
        main.findViewById(R.id.cta_reply).performClick();
        host.idle();
        row(0).findViewById(R.id.cta_send).performClick();
        host.waitFor(() -> "The reply could not be posted.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noUnreadCommentShowsThePlaceholder() {
        // Every comment is marked read on the server before the app loads, so the tracker gets no
        // rows.
        for (JsonElement e : server.arr("comments")) e.getAsJsonObject().addProperty("read", true);
        openTracker(0);
        host.waitFor(() -> main.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
        assertEquals("0 unread comments", ((TextView) main.findViewById(R.id.title_bar).findViewById(R.id.title)).getText().toString());
    }
}
