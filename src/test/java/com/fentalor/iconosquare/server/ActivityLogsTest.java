/*
 * Signs in, then switches back and forth between two menu screens until the server stores a weblog
 * batch holding the line for the feeds screen. Each switch adds a line. The test expects that
 * batch to carry 20 lines, account 101, platform android and a launchScreen action, and the
 * Analytics log tag to show the screen name.
 */
package com.fentalor.iconosquare.server;


import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.feeds.FeedsFragment;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Screen changes are logged to the server in batches of 20 and tracked for analytics. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogsTest {
    private final AppHost host = new AppHost();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = host.startServer("/data/shell.json");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The batch of weblogs the server stored with a line for that screen, or null. */
    private JsonObject batchWith(String line) {
        // Scans the weblogs while holding the server's monitor, so the array is not read while a
        // batch is being stored under the same lock.
        synchronized (server) {
            for (JsonElement e : server.arr("weblogs"))
                if (e.getAsJsonObject().getAsJsonArray("lines").toString().contains(line)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void screenChangesReachTheServerInBatchesOfTwenty() {
        MainActivity main = (MainActivity) host.signIn("demo@example.com", "demo");
        int[] links = {R.id.link_my_feeds, R.id.link_media_library};
        Class<?>[] screens = {FeedsFragment.class, MediaLibraryFragment.class};
        // each change adds a line to the pool; the 20th line sends it
        for (int i = 0; i < 20 && batchWith("controller=instagram-my_feeds") == null; i++) {
            main.findViewById(R.id.menu_top_burger).performClick();
            main.findViewById(links[i % 2]).performClick();
            host.idle();
            // Each click must land on the expected fragment; otherwise later lines would name
            // other screens.
            assertTrue(screens[i % 2].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        }
        JsonObject batch = host.waitFor(() -> batchWith("controller=instagram-my_feeds"));
        assertEquals(20, batch.getAsJsonArray("lines").size());
        assertEquals("101", batch.get("acc").getAsString());
        assertEquals("android", batch.get("platform").getAsString());
        assertTrue(batch.getAsJsonArray("lines").toString().contains("action=launchScreen"));
        // Analytics tracking is checked through Robolectric's captured log under the tag
        // Analytics.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("screen=Image~Instagram - my_feeds")));
    }
}
