/*
 * Checks that a new device token handed to the registered messaging service is kept in three
 * places: the static DEVICE_TOKEN field, the app params table under device_token, and the
 * signed-in user's device_tokens object on the stub server.
 */
package com.fentalor.iconosquare.push;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aNewTokenIsKeptAndRegisteredForTheSignedInUser() throws Exception {
        StubServer server = host.startServer("/data/push.json");
        host.signIn("demo@example.com", "demo");

        PushMessageTest.registeredService().onNewToken("device-token-2");

        IconosquareApplication app = IconosquareApplication.from(RuntimeEnvironment.getApplication());
        assertEquals("device-token-2", IconosquareApplication.DEVICE_TOKEN);
        assertEquals("device-token-2", app.getDatabase().getAppParamsDAO().getById("device_token").getValue());
        JsonObject user = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
        // The two local copies are asserted at once, while the server copy is polled because its
        // update can arrive after onNewToken returns.
        host.waitFor(() -> user.has("device_tokens") && user.getAsJsonObject("device_tokens").has("device-token-2"));
    }
}
