/*
 * Feeds push messages straight into the messaging service the manifest registers and reads the
 * resulting notifications through Robolectric's notification manager shadow. A message is a flat
 * list of key/value data pairs. Tests check the title, the text, the action buttons and the
 * intents saved behind the content and action pending intents. Notifications are found by tag (the
 * post id) and id: 1 for time-to-post and failed posts, 2 for published, 3 for confirm, 4 for
 * custom and 0 for the deliverability test. Reports the app sends back land in the server's
 * notification_returns array.
 */
package com.fentalor.iconosquare.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.schedule.SchedulerPostDetailActivity;
import com.fentalor.iconosquare.server.StubServer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages of each type the app knows, for the signed-in user and for another one. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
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

    /** The service the manifest registers for push messages and new tokens. */
    @SuppressWarnings("unchecked")
    static FirebaseMessagingService registeredService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolves whichever service in this package handles the messaging event, so the tests
        // drive the class the manifest names. If none is registered, resolveService returns null
        // and this line throws.
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        // setupService creates the service and runs its onCreate, so every delivered message gets
        // a fresh instance.
        return Robolectric.setupService((Class<FirebaseMessagingService>) Class.forName(name));
    }

    static void deliver(String... keyValues) throws Exception {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Reads the arguments two at a time as key then value; for example,
        // "notif_type","custom","user_id","1" adds notif_type=custom and user_id=1. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) b.addData(keyValues[i], keyValues[i + 1]);
        // The handler is called directly, and callers then poll for the notification instead of
        // reading it at once.
        registeredService().onMessageReceived(b.build());
    }

    static Notification waitForNotification(AppHost host, NotificationManager nm, String tag, int id) {
        // Polls until the shadow holds a notification with this exact tag and id; a null result
        // counts as not ready yet.
        return host.waitFor(() -> shadowOf(nm).getNotification(tag, id));
    }

    static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // failed assertion shows what was absent.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    static Intent target(android.app.PendingIntent p) {
        // Reads the intent stored in a PendingIntent through its shadow, without sending it.
        return shadowOf(p).getSavedIntent();
    }

    private JsonObject reported() {
        JsonArray returns = server.data.getAsJsonArray("notification_returns");
        // Waits for at least one report and returns the first, so each test that calls this
        // delivers only the message it checks.
        host.waitFor(() -> returns.size() > 0);
        return returns.get(0).getAsJsonObject();
    }

    @Test
    public void confirmAutopostShowsAllowAndDenyOnTheNamedAccount() throws Exception {
        // The _fb type names a page account, 102, and its compte_name must appear in the
        // notification text.
        deliver("notif_type", "confirm_auto_post_fb", "post_id", "9", "user_id", "1", "compte_id", "102",
                "compte_name", "Demo Page", "url_image", server.baseUrl() + "media/9.png");

        Notification n = waitForNotification(host, nm, "9", 3);
        assertEquals(app.getString(R.string.notification_title_scheduler_fb), text(n, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_confirm_auto_post_fb, "Demo Page"), text(n, Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.autopost_validate_action_notification_allow), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.autopost_validate_action_notification_deny), n.actions[1].title.toString());
        Intent open = target(n.contentIntent);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("post_validate", open.getStringExtra("fragment"));

        // Handling the confirm message made 102 both the current account and the stored default
        // account of the signed-in user.
        IconosquareApplication a = IconosquareApplication.from(app);
        assertEquals(102, a.getCompte().getIdIco());
        assertEquals(102, a.getDatabase().getCompteDAO().findDefaultCompteForUser(a.getUser_2().getId()).getIdIco());

        JsonObject r = reported();
        assertEquals("9", r.get("id").getAsString());
        assertEquals("1", r.get("user_id").getAsString());
        // The status joins the arrival and the display with a pipe.
        assertEquals("arrived|displayed", r.get("status").getAsString());
    }

    @Test
    public void anotherUsersMessageIsNotShownAndReportedAsBadUser() throws Exception {
        // user_id 2 is not the signed-in user, so nothing is shown, the report says bad_user and
        // the current account stays 101.
        deliver("notif_type", "scheduler_time_to_post", "post_id", "1", "user_id", "2", "compte_id", "102");

        assertEquals("arrived|bad_user", reported().get("status").getAsString());
        assertEquals(0, shadowOf(nm).size());
        assertEquals(101, IconosquareApplication.from(app).getCompte().getIdIco());
    }

    @Test
    public void timeToPostOpensThePostAndOffersToPostNow() throws Exception {
        // Subtype sto selects the story wording of the time-to-post text, filled with compte_name.
        deliver("notif_type", "scheduler_time_to_post", "notif_subtype", "sto", "post_id", "1", "user_id", "1",
                "compte_id", "101", "compte_name", "demo.photos");

        Notification n = waitForNotification(host, nm, "1", 1);
        assertEquals(app.getString(R.string.notification_new_post_story, "demo.photos"), text(n, Notification.EXTRA_TEXT));
        Intent open = target(n.contentIntent);
        assertEquals(SchedulerPostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));
        // Action 0 is post-now: its intent carries the post id and autopost=1.
        Intent now = target(n.actions[0].actionIntent);
        assertEquals("1", now.getStringExtra("id"));
        assertEquals("1", now.getStringExtra("autopost"));
    }

    @Test
    public void failedPagePostOpensThePostWithoutPostNow() throws Exception {
        deliver("notif_type", "scheduler_post_not_posted_fb", "post_id", "7", "user_id", "1", "compte_id", "102");

        Notification n = waitForNotification(host, nm, "7", 1);
        assertEquals(app.getString(R.string.notification_autopost_fb_error_default), text(n, Notification.EXTRA_TEXT));
        // A failed page post gets no buttons, so the actions array is null.
        assertNull(n.actions);
        assertEquals("7", target(n.contentIntent).getStringExtra("id"));
    }

    @Test
    public void publishedPostOpensThePostAsDone() throws Exception {
        deliver("notif_type", "scheduler_post_posted", "post_id", "1", "user_id", "1", "compte_id", "101");

        Notification n = waitForNotification(host, nm, "1", 2);
        assertEquals(app.getString(R.string.notification_autopost_done_default), text(n, Notification.EXTRA_TEXT));
        Intent open = target(n.contentIntent);
        assertEquals(SchedulerPostDetailActivity.class.getName(), open.getComponent().getClassName());
        // The published case opens the same detail screen, marked with post_done=1.
        assertEquals("1", open.getStringExtra("post_done"));
    }

    @Test
    public void customMessagesReachTheirUserOnlyAndTestMessagesEveryone() throws Exception {
        deliver("notif_type", "custom", "user_id", "2", "title", "Not for you", "message", "-");
        deliver("notif_type", "custom", "user_id", "1", "title", "Hello", "message", "News for you");
        deliver("notif_type", "test_notifications_deliverability");

        // Three deliveries leave two notifications, because the custom message for user 2 is
        // dropped.
        assertEquals(2, shadowOf(nm).size());
        Notification custom = null;
        // The custom notification is picked among the active ones by id 4 alone, whatever its tag.
        for (StatusBarNotification s : shadowOf(nm).getActiveNotifications()) if (s.getId() == 4) custom = s.getNotification();
        assertEquals("Hello", text(custom, Notification.EXTRA_TITLE));
        assertEquals("News for you", text(custom, Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), target(custom.contentIntent).getComponent().getClassName());
        // getNotification(0) looks up id 0 with no tag, which is where the deliverability test is
        // posted.
        Notification test = shadowOf(nm).getNotification(0);
        assertEquals(app.getString(R.string.notification_test_deliverability), text(test, Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), target(test.contentIntent).getComponent().getClassName());
    }
}
