/*
 * Opens scheduled posts' detail screens in three ways: from the planner list, from a
 * notification-style intent, and as a new intent to an open screen. It checks what sharing hands
 * to other apps: a chooser whose stream comes from the app's file provider, the caption on the
 * clipboard, and carousel files written to the share folder. It also checks the post's state or
 * deletion on the stub server. When the planner is opened, its first dialog is dismissed before
 * the calendar is moved.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.notification.HandleNotifications;
import com.fentalor.iconosquare.app.schedule.SchedulerPostDetailActivity;
import com.fentalor.iconosquare.library.icono.InstagramShare;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's detail: share a draft (it turns regular), edit it; share from the notification, delete; share a carousel. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends SchedHost {

    @Test
    public void draftIsSharedAsRegularPostThenEdited() throws Exception {
        // Clears the FileProvider cache and sets up storage, so the provider's roots point at this
        // test's folders.
        phoneWithCamera();
        Activity main = open("/data/sched.json", R.id.link_postplaner);
        // Dismisses the first dialog the planner shows, so later taps reach the list.
        host.waitFor(ShadowDialog::getLatestDialog).dismiss();
        ((MaterialCalendarView) main.findViewById(R.id.calendarView)).setCurrentDate(CalendarDay.from(2030, 1, 15));
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // CalendarDay months count from 0 (month 0 is shown as January 2030 elsewhere), so this is
        // February. There, 2 rows are expected: one day header and post 2.
        host.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // tagged matches by prefix, so it returns the first view whose tag starts with "2".
        AppHost.tapRow(list, host.waitFor(() -> tagged(list, "2")));
        Activity detail = host.follow();
        host.waitFor(() -> AppHost.visibleTexts(detail).contains("Draft for later"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.draft_label).getVisibility());

        // Submitting starts a chooser. Its inner intent carries the media as EXTRA_STREAM from the
        // app's file provider, and reading one byte shows the URI opens a file that has content.
        detail.findViewById(R.id.post_submit).performClick();
        Intent chooser = host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fentalor.iconosquare.fileprovider", stream.getAuthority());
        assertTrue(detail.getContentResolver().openInputStream(stream).read() >= 0);
        ClipboardManager cb = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The caption is put on the clipboard.
        assertEquals("Draft for later", cb.getPrimaryClip().getItemAt(0).getText().toString());
        // Sharing a draft turns its server state to "normal" and leaves its caption unchanged.
        host.waitFor(() -> "normal".equals(StubServer.s(item("posts", 2), "state")));
        assertEquals("Draft for later", StubServer.s(item("posts", 2), "caption"));

        ((SchedulerPostDetailActivity) detail).onMenuItemClick(new RoboMenuItem(R.id.edit));
        // The edit menu item opens the editor. Scheduling sends the new caption, and the follow
        // after the click takes the screen started once the save is done.
        Activity editor = host.follow();
        ((EditText) editor.findViewById(R.id.post_caption)).setText("Ready now");
        editor.findViewById(R.id.schedule).performClick();
        host.follow();
        host.waitFor(() -> "Ready now".equals(StubServer.s(item("posts", 2), "caption")));
    }

    @Test
    public void postSharedFromItsNotificationThenDeleted() throws Exception {
        phoneWithCamera();
        open("/data/sched.json", R.id.link_postplaner);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification with tag "1" under the scheduler post id, so the test can check
        // that opening post 1 removes it.
        nm.notify("1", HandleNotifications.NOTIFICATION_ID_SCHEDULER_POST, new Notification());
        // the notification's "do it now" action
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), SchedulerPostDetailActivity.class);
        fromNotification.putExtra("id", "1");
        fromNotification.putExtra("autopost", "1");
        fromNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Like the notification action, this intent carries the post id and autopost "1" and uses
        // clear-top and single-top flags.
        Activity detail = host.start(fromNotification);
        host.waitFor(() -> AppHost.visibleTexts(detail).contains("Beach at dawn #sunset"));
        // Opening the post has removed the notification.
        assertEquals(0, shadowOf(nm).size());
        // Waits for the share started by the autopost extra, which also takes it off the
        // started-activities queue before the deletion.
        host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((SchedulerPostDetailActivity) detail).onMenuItemClick(new RoboMenuItem(R.id.delete));
        // Confirms the delete dialog. Post 1 must be gone from the server, the screen must show
        // the deleted message, and the count must fall from 5 to 4.
        confirm();
        host.waitFor(() -> item("posts", 1) == null);
        host.waitFor(() -> AppHost.visibleTexts(detail).contains(detail.getString(R.string.post_deleted)));
        assertEquals(5 - 1, count("posts"));
    }

    @Test
    public void carouselFilesAreDownloadedInTheirOrder() throws Exception {
        phoneWithCamera();
        Activity main = open("/data/sched.json", R.id.link_postplaner);
        host.waitFor(ShadowDialog::getLatestDialog).dismiss();
        ((MaterialCalendarView) main.findViewById(R.id.calendarView)).setCurrentDate(CalendarDay.from(2030, 0, 15));
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // January 2030 has 4 posts on 3 days, so 3 headers plus 4 posts make 7 rows. Scrolling to
        // position 6 attaches the last row so post 4 can be found.
        host.waitFor(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(6);
        AppHost.tapRow(list, host.waitFor(() -> tagged(list, "4")));
        Activity detail = host.follow();
        host.waitFor(() -> AppHost.visibleTexts(detail).contains("Carousel of the week"));
        detail.findViewById(R.id.post_submit).performClick();
        // Submitting a carousel shows the multi-download dialog. Its title is formatted with the
        // lowercased carousel word, and the test waits for that title before reading the folder.
        String title = detail.getString(R.string.multi_dl_dialog_title, detail.getString(R.string.carousel).toLowerCase());
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString().equals(title));
        // file i is the carousel's media i (the server's placeholder of media/<4+i>.png)
        File[] files = new File(InstagramShare.getFilePath()).listFiles();
        // Sorting the files by name makes index i line up with the carousel's media i.
        Arrays.sort(files);
        assertEquals(2, files.length);
        for (int i = 0; i < 2; i++)
            assertArrayEquals(StubServer.png(0x404040 | (("media/" + (4 + i) + ".png").hashCode() & 0xbfbfbf)), Files.readAllBytes(files[i].toPath()));
    }

    @Test
    public void postDeletedSinceItsNotificationStillLetsTheNextPostShow() throws Exception {
        open("/data/sched.json", R.id.link_postplaner);
        // Post 99 is not in the data, so loading it does not give a post.
        Intent deleted = new Intent(RuntimeEnvironment.getApplication(), SchedulerPostDetailActivity.class).putExtra("id", "99");
        Activity detail = host.start(deleted);
        okhttp3.Dispatcher calls = IconosquareApplication.from(detail).getOkClient().dispatcher();
        // Waits until the app's OkHttp dispatcher has no running or queued call, so the load of
        // post 99 has ended before the next intent arrives.
        host.waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        host.idle();
        // the notification of another post, to the same screen
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SchedulerPostDetailActivity.class).putExtra("id", "1");
        // Delivers the intent through onNewIntent to the same activity instance, which must still
        // go on to load and show post 1's caption.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(detail, next);
        host.waitFor(() -> AppHost.visibleTexts(detail).contains("Beach at dawn #sunset"));
    }
}
