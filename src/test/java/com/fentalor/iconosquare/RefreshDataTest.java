/*
 * Robolectric tests that sign in against a StubServer loaded from /data/core.json and check what
 * the app makes of the refreshed data. Most tests edit server.data before signing in, so the
 * edited values are what the app receives. AppHost drives the launcher-to-sign-in flow and follows
 * each activity the app starts. Assertions read the app's database, the latest toast, or the
 * activity left open.
 */
package com.fentalor.iconosquare;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.authentication.AuthenticationActivity;
import com.fentalor.iconosquare.app.main.BlockedFragment;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.settings.UpdateAppActivity;
import com.fentalor.iconosquare.library.models.base.DisplayedStats;
import com.fentalor.iconosquare.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Data refresh after sign-in: displayed stats, plan check, version check, blocked accounts. */
@RunWith(RobolectricTestRunner.class)
public class RefreshDataTest {
    private final AppHost host = new AppHost();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, loaded again from the resource, so edits to server.data
        // never carry over.
        server = host.startServer("/data/core.json");
    }

    @After
    public void tearDown() {
        // Stopping the host lets pending calls end and destroys the followed activities before the
        // next test starts.
        host.stop();
    }

    /**
     * The i-th object of the server's accounts array; changing it changes what the server answers.
     */
    private JsonObject account(int i) {
        return server.data.getAsJsonArray("accounts").get(i).getAsJsonObject();
    }

    /**
     * Shared with SettingsTest, which signs in the same user.
     */
    static Activity signIn(AppHost host) {
        return host.signIn("demo@example.com", "demo");
    }

    @Test
    public void photoNetworkDisplayedStatsFillTheirTables() {
        Activity main = signIn(host);
        assertTrue(main instanceof MainActivity);
        IconosquareApplication app = IconosquareApplication.from(main);
        // The displayed-stats DAO maps a stats key to the text shown for it.
        assertEquals("Followers", app.getDatabase().getDisplayedStatsDAO().getTextFromKey("Total_followers"));
        assertEquals("Followers evolution", app.getDatabase().getDisplayedStatsDAO().getTextFromKey("Followers_evolution_date"));
        assertEquals(2, app.getDatabase().getGroupStatsDAO().getByPage(DisplayedStats.PAGE_OVERVIEW).size());
    }

    @Test
    public void noValidPlanSignsOutOnceWithTheCodesMessage() {
        // Every account gets the igfeed plan, so none keeps a plan that lets the main screen open.
        for (JsonElement a : server.data.getAsJsonArray("accounts")) a.getAsJsonObject().addProperty("plan", "igfeed");
        Activity auth = host.signIn("demo@example.com", "demo");
        assertEquals(AuthenticationActivity.class, auth.getClass());
        assertEquals(auth.getString(R.string.custom_message_noaccounts_noplanigfeed), ShadowToast.getTextOfLatestToast());
        // No further activity within 1.5 s shows that the sign-out happens once, not in a loop.
        assertNull(host.followIfAny(1500));
        // The signed-out user is removed from the local database.
        assertEquals(0, IconosquareApplication.from(auth).getDatabase().getUserDAO().getNbUser());
    }

    @Test
    public void noAccountGivesTheNoPlanMessage() {
        // Replaces the first user's account list with an empty array.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().add("accounts", new JsonArray());
        Activity auth = host.signIn("demo@example.com", "demo");
        assertEquals(AuthenticationActivity.class, auth.getClass());
        assertEquals(auth.getString(R.string.custom_message_noaccounts_noplan), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountInfoFailureSignsOutWithTheUnknownError() {
        // Without the followers field, the first account's data is enough to make the refresh
        // fail.
        account(0).remove("followers");
        Activity auth = host.signIn("demo@example.com", "demo");
        assertEquals(AuthenticationActivity.class, auth.getClass());
        assertEquals(auth.getString(R.string.authentication_error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appBelowTheServersMinimumOpensTheUpdateScreen() {
        // A minimum of 2.7.1 puts the installed app under the server's minimum.
        server.data.getAsJsonObject("app_version").getAsJsonObject("min").addProperty("android", "2.7.1");
        Activity shown = host.signIn("demo@example.com", "demo");
        // The calls run in parallel: the main screen may open before the version answer.
        while (!(shown instanceof UpdateAppActivity)) shown = host.follow();
    }

    /** On the page-network account, whose screens need no stats refresh before they show. */
    private void assertBlocked(int code, int title) {
        // Account 102 is made the default, so sign-in opens the second account, whose blocked code
        // is set next.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("default_account", 102);
        account(1).addProperty("blocked", code);
        MainActivity main = (MainActivity) signIn(host);
        // Returns the fragment only once it is a BlockedFragment with its view created; a null
        // result makes waitFor keep polling.
        Fragment f = host.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return shown instanceof BlockedFragment && shown.getView() != null ? shown : null;
        });
        assertEquals(main.getString(title), ((TextView) f.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void notBusinessAccountIsBlocked() {
        // Code 1 stands for a non-business account.
        assertBlocked(1, R.string.blocked_by_none_business_title);
    }

    @Test
    public void notVerifiedAccountIsBlocked() {
        // Code 2 stands for a non-verified account.
        assertBlocked(2, R.string.blocked_by_not_verified_title);
    }
}
