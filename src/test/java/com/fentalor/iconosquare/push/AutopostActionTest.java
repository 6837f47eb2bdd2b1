/*
 * Tests the allow and deny buttons of the confirm-autopost notification. Each test delivers a
 * confirm push for a post and waits for the notification tagged with that post id and id 3. It
 * then fires one action's pending intent and runs, by hand, the intent service that the send
 * started. Results are read back from the stub server's posts array and from the notification
 * manager's shadow.
 */
package com.fentalor.iconosquare.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.notification.NotificationIntentService;
import com.fentalor.iconosquare.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The allow and deny buttons of the confirm-autopost notification. */
@RunWith(RobolectricTestRunner.class)
public class AutopostActionTest {
    private final AppHost host = new AppHost();
    private StubServer server;
    private Context app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        server = host.startServer("/data/push.json");
        host.signIn("demo@example.com", "demo");
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps button 0 (allow) or 1 (deny) of the confirm notification for the post; runs the service it starts. */
    private void tap(String postId, int button) throws Exception {
        PushMessageTest.deliver("notif_type", "confirm_auto_post", "post_id", postId, "user_id", "1", "compte_id", "101");
        Notification n = PushMessageTest.waitForNotification(host, nm, postId, 3);
        // actions[0] is allow and actions[1] is deny. Under Robolectric the send records the
        // service start instead of running it, so the next two lines pick up that intent and run
        // handleIntent directly.
        n.actions[button].actionIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(NotificationIntentService.class, started).create().handleIntent();
    }

    /**
     * Reads the validated field of the first entry in the server's posts array as a string. The
     * allow test waits for "1", and the deny test expects it to stay "0".
     */
    private String post1Validated() {
        return server.data.getAsJsonArray("posts").get(0).getAsJsonObject().get("validated").getAsString();
    }

    @Test
    public void allowValidatesThePostAndClearsTheNotification() throws Exception {
        tap("1", 0);
        host.waitFor(() -> post1Validated().equals("1"));
        host.waitFor(() -> shadowOf(nm).getNotification("1", 3) == null);
    }

    @Test
    public void denyOfAPostTheServerDoesNotKnowShowsTheError() throws Exception {
        // Post 99 is not in the server data, so the deny call fails and the notification tagged 99
        // is reposted with the error text.
        tap("99", 1);
        host.waitFor(() -> app.getString(R.string.autopost_validate_action_notification_error)
                .equals(PushMessageTest.text(shadowOf(nm).getNotification("99", 3), Notification.EXTRA_TEXT)));
        assertEquals("0", post1Validated());
    }
}
