/*
 * Exercises the comment tracker end to end against a StubServer built from data/cfp.json, which
 * holds 12 unread comments with ids 1 to 12. Row 0 starts as comment 12 and moves down the ids as
 * rows are removed. Each test signs in, opens the tracker, acts through rows and the action bar,
 * then checks both the screen and the server's "comments" array through comment and
 * commentWithText. main and yes are static, so CommentTrackerRulesTest and FeedsTest reuse the
 * sign-in and dialog confirmation.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.profile.MediaV2Activity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The comment tracker from the left menu, against the server stand-in with data/cfp.json. */
@RunWith(RobolectricTestRunner.class)
public class CommentTrackerTest {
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

    /** Signs in to the main screen. */
    static Activity main(AppHost host) {
        // Both other test classes sign in through this same account.
        return host.signIn("demo@example.com", "demo");
    }

    /** Opens the tracker from the menu; returns once the first page is shown. */
    private void openTracker() {
        main = main(host);
        main.findViewById(R.id.link_commenttracker).performClick();
        list = host.waitFor(() -> main.findViewById(R.id.recyclerview));
        // Ten of the twelve unread comments come in the first page; the rest load on scroll.
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
    }

    /**
     * Scrolls before reading the holder, which is null for a row that is not laid out.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        host.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position) {
        return ((TextView) row(position).findViewById(R.id.comment)).getText().toString();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.title_bar).findViewById(R.id.title)).getText().toString();
    }

    /** Confirms the latest dialog. */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A linear search of the server's array; it returns null once the comment is gone, which the
     * delete test relies on.
     */
    private JsonObject comment(long id) {
        for (JsonElement e : server.arr("comments"))
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /**
     * Exact text match; the first matching comment is returned, or null while none has arrived
     * yet.
     */
    private JsonObject commentWithText(String text) {
        for (JsonElement e : server.arr("comments"))
            if (StubServer.s(e.getAsJsonObject(), "text").equals(text)) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void commentsPageAsTheListScrollsAndAreMarkedRead() {
        openTracker();
        // The title counts unread comments held by the server, not just the ten rows shown.
        assertEquals("12 unread comments", title());
        assertEquals("bob Magnifique", text(0));
        // Scrolling 3000 pixels reaches the end of the first page and loads the second, bringing
        // the list to 12 with comment 1 last.
        list.scrollBy(0, 3000);
        host.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("alice Lovely light", text(11));

        // Marking one comment read removes its row: 12 becomes 11, and comment 11 moves up to row
        // 0.
        row(0).findViewById(R.id.cta).performClick();
        host.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(comment(12).get("read").getAsBoolean());
        assertEquals("11 unread comments", title());
        assertEquals("alice Perfect", text(0));

        // Mark-all goes through a confirmation dialog and reaches every comment on the server, not
        // just the rows loaded.
        main.findViewById(R.id.cta_mark_all).performClick();
        yes();
        host.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("0 unread comments", title());
        for (long id = 1; id <= 12; id++) assertTrue(comment(id).get("read").getAsBoolean());
    }

    @Test
    public void aSelectionIsMarkedReadThenOneIsDeleted() {
        openTracker();
        // Selects rows 0 and 1, which are comments 12 and 11.
        row(0).findViewById(R.id.container).performLongClick();
        row(1).findViewById(R.id.container).performClick();
        main.findViewById(R.id.cta_check).performClick();
        yes();
        // Two rows go, and the list refills from the next page.
        host.waitFor(() -> comment(11).get("read").getAsBoolean() && list.getAdapter().getItemCount() == 10);
        assertTrue(comment(12).get("read").getAsBoolean());
        // Row 0 is now comment 10, and a completed action closes the selection bar.
        assertEquals("bob Amazing", text(0));
        assertEquals(View.GONE, main.findViewById(R.id.action_bar).getVisibility());

        // Deleting comment 10 removes it from the server and leaves 9 rows, with comment 9 on top.
        row(0).findViewById(R.id.container).performLongClick();
        main.findViewById(R.id.cta_delete).performClick();
        yes();
        host.waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertNull(comment(10));
        assertEquals("alice Stunning view", text(0));
    }

    @Test
    public void aReplyAndAGeneralCommentArePosted() {
        openTracker();
        row(0).findViewById(R.id.container).performLongClick();
        main.findViewById(R.id.cta_reply).performClick();
        host.idle();
        // Reply mode opens an answer field inside row 0, prefilled with "@bob ", the author of
        // comment 12.
        View reply = row(0).findViewById(R.id.answer);
        assertEquals(View.VISIBLE, reply.getVisibility());
        TextView field = reply.findViewById(R.id.answer_text);
        assertEquals("@bob ", field.getText().toString());
        field.append("Thank you");
        reply.findViewById(R.id.cta_send).performClick();
        host.waitFor(() -> commentWithText("@bob Thank you"));
        JsonObject posted = commentWithText("@bob Thank you");
        // The posted reply carries the id of the comment it answers and the media that comment
        // belongs to.
        assertEquals("12", StubServer.s(posted, "reply_to"));
        assertEquals("m2", StubServer.s(posted, "media_id"));
        assertEquals("Reply posted", ShadowToast.getTextOfLatestToast());

        // The general field posts with no reply_to, under the signed-in account's user name.
        View general = main.findViewById(R.id.general_comment);
        ((TextView) general.findViewById(R.id.answer)).setText("Thanks everyone");
        general.findViewById(R.id.cta_send).performClick();
        host.waitFor(() -> commentWithText("Thanks everyone"));
        assertFalse(commentWithText("Thanks everyone").has("reply_to"));
        assertEquals("demo.photos", StubServer.s(commentWithText("Thanks everyone"), "user"));
    }

    @Test
    public void twoCommentsSentBeforeTheFirstAnswerAreBothPosted() {
        openTracker();
        // Two sends before either answer arrives must both be posted, so the test waits for two
        // new toasts, not one.
        int toasts = ShadowToast.shownToastCount();
        View general = main.findViewById(R.id.general_comment);
        ((TextView) general.findViewById(R.id.answer)).setText("First");
        general.findViewById(R.id.cta_send).performClick();
        ((TextView) general.findViewById(R.id.answer)).setText("Second");
        general.findViewById(R.id.cta_send).performClick();
        host.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("Reply posted", ShadowToast.getTextOfLatestToast());
        assertTrue(commentWithText("First") != null && commentWithText("Second") != null);
    }

    @Test
    public void selectedCommentsAreTranslated() {
        openTracker();
        row(0).findViewById(R.id.container).performLongClick();
        row(1).findViewById(R.id.container).performClick();
        main.findViewById(R.id.cta_translate).performClick();
        // Row 1 is awaited first because the translations may arrive in either order. Row 3 was
        // not selected and keeps its original text.
        host.waitFor(() -> text(1).equals("alice [en] Perfect"));
        assertEquals("bob [en] Magnifique", text(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.translated).getVisibility());
        assertEquals("alice Stunning view", text(3));
    }

    @Test
    public void aCommentsThumbnailOpensItsMediaWithCommentsAndStats() {
        openTracker();
        // The thumbnail opens the comment's media, here the post of comment 12.
        row(0).findViewById(R.id.media_img_container).performClick();
        MediaV2Activity media = (MediaV2Activity) host.follow();
        RecyclerView detail = media.findViewById(R.id.recycler_comments);
        host.waitFor(() -> detail.getAdapter().getItemCount() == 7);
        List<String> texts = AppHost.visibleTexts(media);
        assertTrue(texts.toString(), texts.contains("Sunset number 2 #sunset"));
        assertTrue(texts.toString(), texts.contains("demo.photos's post"));
        // Position 6 is the last of the seven items, where comment 12's text appears.
        detail.scrollToPosition(6);
        host.idle();
        assertTrue(AppHost.visibleTexts(media).contains("Magnifique"));

        assertEquals(View.VISIBLE, media.findViewById(R.id.tab3).getVisibility());
        media.findViewById(R.id.tab3).performClick();
        host.idle();
        detail.scrollToPosition(1);
        host.idle();
        // The stats tab shows its figures in the item at position 1.
        View stats = detail.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("6", ((TextView) stats.findViewById(R.id.numb_comms)).getText().toString());
        assertEquals("250", ((TextView) stats.findViewById(R.id.numb_reach)).getText().toString());
        assertEquals("20%", ((TextView) stats.findViewById(R.id.numb_reach_rate)).getText().toString());
    }
}
