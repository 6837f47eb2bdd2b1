/*
 * Opens the post editor through AddPostTest's media-library route and checks four rules. Publish
 * now shares the media after creating the post, the plan's monthly quota in schedplus.json blocks
 * a regular post but not a draft, the server's too-many-posts error is shown with sched.json, and
 * unreadable params send the editor back to the main screen. Server results are read from the post
 * count and the state of the new post 6.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.schedule.SchedulerPostEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The post editor's rules: publish now, the plan's monthly quota, the server's limit error, drafts. */
@RunWith(RobolectricTestRunner.class)
public class PostEditorTest extends SchedHost {

    Activity editor(String data) throws Exception {
        phoneWithCamera();
        Activity main = open(data, R.id.link_postplaner);
        // Some data makes the planner show a dialog on open and some does not, so one is dismissed
        // only if present.
        host.idle();
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        return AddPostTest.editorFromMediaLibrary(this, main);
    }

    @Test
    public void publishNowSchedulesThenHandsTheMediaOver() throws Exception {
        Activity editor = editor("/data/schedplus.json");
        editor.findViewById(R.id.publish).performClick();
        // Publish now must create post 6 in state "normal" and start a chooser whose stream comes
        // from the app's file provider.
        Intent chooser = host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fentalor.iconosquare.fileprovider", stream.getAuthority());
        assertEquals("normal", StubServer.s(item("posts", 6), "state"));
    }

    @Test
    public void monthlyQuotaReachedStopsAPostButNotADraft() throws Exception {
        Activity editor = editor("/data/schedplus.json");
        // January 2030 already has 4 regular posts, the plan's quota
        ((TextView) editor.findViewById(R.id.date)).setText("2030-01-12");
        editor.findViewById(R.id.schedule).performClick();
        // The toast text is formatted with the quota of 4. The count stays at 5, so no post was
        // created.
        String full = editor.getString(R.string.plus_too_much_post, 4);
        host.waitFor(() -> full.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, count("posts"));
        // The same date is accepted as a draft, which creates post 6 in state "draft".
        editor.findViewById(R.id.draft).performClick();
        host.follow();
        assertEquals("draft", StubServer.s(item("posts", 6), "state"));
    }

    @Test
    public void serverLimitErrorIsShown() throws Exception {
        Activity editor = editor("/data/sched.json");
        ((TextView) editor.findViewById(R.id.date)).setText("2030-01-12");
        editor.findViewById(R.id.schedule).performClick();
        String limit = editor.getString(R.string.error_schedule_too_many_post);
        // With sched.json there is no local quota, so the server's refusal is what shows the limit
        // text in text_action. The count stays at 5.
        host.waitFor(() -> limit.contentEquals(((TextView) editor.findViewById(R.id.text_action)).getText()));
        assertEquals(5, count("posts"));
    }

    @Test
    public void editorOpenedWithParamsItCannotReadGoesBackToTheMainScreen() throws Exception {
        // After opening the planner, the following loop empties the started-activities queue, so
        // the next intent read is the one the editor starts.
        open("/data/sched.json", R.id.link_postplaner);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // a phone photo whose file name holds the params' separator
        Intent create = new Intent(RuntimeEnvironment.getApplication(), SchedulerPostEditActivity.class)
                .putExtra("mode", "create")
                .putExtra("params", "loc;;/sdcard/DCIM/party;;night.jpg;;pho");
        // The folder "party;;night.jpg" holds ";;", so the params split into more fields than
        // expected. The editor must then start MainActivity.
        host.start(create);
        Intent next = host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
