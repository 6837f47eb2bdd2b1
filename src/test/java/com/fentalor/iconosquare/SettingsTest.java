/*
 * Robolectric tests of the settings screen and what it opens. Each test starts with a fresh
 * StubServer and a fixed ANDROID_ID, and signs in as the demo user. Tests tap views, follow the
 * activities or intents the app starts, then read the screen, the latest dialog or toast, or
 * server.data. server.data records what the app sends: the per-device options and the feedback
 * entries. Checks on server results go through AppHost.waitFor, because server calls finish on
 * background threads while the looper runs.
 */
package com.fentalor.iconosquare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.authentication.AuthenticationActivity;
import com.fentalor.iconosquare.app.main.SlideInfo.SlideInfoActivity;
import com.fentalor.iconosquare.app.settings.SettingsActivity;
import com.fentalor.iconosquare.app.user.UserAndRoleActivity;
import com.fentalor.iconosquare.library.adapter.spinner.SecurityOptionSpinnerAdapter;
import com.fentalor.iconosquare.library.views.dialog.DialogRateApp;
import com.fentalor.iconosquare.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and what opens from it: autopost security, pages, sign out, users and roles, rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppHost host = new AppHost();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so options and feedback written by one test never reach the next.
        server = host.startServer("/data/core.json");
        // A device has an ANDROID_ID; the app sends it as device_id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The ID is stored first, then refreshed into the app, so device-1 is the key under which
        // the server keeps this device's options.
        IconosquareApplication.from(RuntimeEnvironment.getApplication()).refreshDeviceID();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Signs in, opens the burger menu, taps its settings link and returns the started activity
     * cast to SettingsActivity.
     */
    private SettingsActivity openSettings() {
        Activity main = RefreshDataTest.signIn(host);
        main.findViewById(R.id.menu_top_burger).performClick();
        main.findViewById(R.id.link_settings).performClick();
        return (SettingsActivity) host.follow();
    }

    /**
     * Robolectric pops the intent without starting its activity, so each call consumes one started
     * intent.
     */
    private Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads limitAuthForAutoPost from the first user's device-1 options on the server. It returns
     * null when the device has no entry or no such key, so a waitFor comparing it keeps polling.
     */
    private String serverOption() {
        JsonObject options = server.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("options");
        JsonObject device = options.getAsJsonObject("device-1");
        return device == null || !device.has("limitAuthForAutoPost") ? null : device.get("limitAuthForAutoPost").getAsString();
    }

    /** A user's choice in the spinner: the touch, then the selection. */
    private void choose(SettingsActivity settings, int value) {
        Spinner spinner = settings.findViewById(R.id.app_option_autopost_security);
        // A touch at (1, 1) before setSelection mirrors a real pick, and idle then lets the
        // selection and the server call it starts run.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // getPositionFromValue maps a security level such as 5 to its row in the spinner's
        // adapter.
        spinner.setSelection(((SecurityOptionSpinnerAdapter) spinner.getAdapter()).getPositionFromValue(value));
        host.idle();
    }

    @Test
    public void autopostSecurityLevelIsSavedOnTheServer() {
        SettingsActivity settings = openSettings();
        // Waits for the 10 that the server holds once settings are open, so that earlier write
        // can't be mistaken for the change to 5.
        host.waitFor(() -> "10".equals(serverOption()));
        choose(settings, 5);
        host.waitFor(() -> "5".equals(serverOption()));
    }

    @Test
    public void neverAskingThePasswordNeedsItOnceMore() {
        SettingsActivity settings = openSettings();
        // Level 0, never asking for the password, opens a dialog that asks for it once more.
        choose(settings, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("wrong");
        dialog.findViewById(R.id.btn_login).performClick();
        TextView error = dialog.findViewById(R.id.error);
        // A wrong password makes the dialog show its error text; the wait covers the server round
        // trip.
        host.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(settings.getString(R.string.error_schedule_relogin_password), error.getText().toString());
        // The server can't be reached: the dialog says so, and its button can be pressed again.
        String url = System.getProperty("iconosquare.api.url");
        // Port 1 on the loopback address takes no connection, so the next call fails.
        System.setProperty("iconosquare.api.url", "http://127.0.0.1:1/");
        dialog.findViewById(R.id.btn_login).performClick();
        host.waitFor(() -> settings.getString(R.string.authentication_error_unknown).contentEquals(error.getText()));
        // After the failed call the button can be clicked again, so the user can retry.
        assertTrue(dialog.findViewById(R.id.btn_login).isClickable());
        // Restores the stub's address before the last attempt, so the right password reaches the
        // server.
        System.setProperty("iconosquare.api.url", url);

        ((EditText) dialog.findViewById(R.id.password)).setText("demo");
        dialog.findViewById(R.id.btn_login).performClick();
        // A correct password closes the dialog, shows the confirmation toast and stores 0 on the
        // server.
        host.waitFor(() -> !dialog.isShowing());
        assertEquals(settings.getString(R.string.autopost_security_option_deactivate_confirm), ShadowToast.getTextOfLatestToast());
        host.waitFor(() -> "0".equals(serverOption()));
    }

    @Test
    public void newsHelpPagesVersionAndClearCache() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.news).performClick();
        // The news entry starts the slideshow, whose first slide's title is checked among the
        // visible texts.
        Activity slides = host.follow();
        assertEquals(SlideInfoActivity.class, slides.getClass());
        assertTrue(AppHost.visibleTexts(slides).contains(slides.getString(R.string.slide_news_competitors_title)));

        RecyclerView links = settings.findViewById(R.id.settings_recyclerview);
        // Waits for three bound rows in the links list; the first is the help-centre link.
        host.waitFor(() -> links.getChildCount() == 3);
        links.getChildAt(0).findViewById(R.id.settings_item_layout).performClick();
        // The help link is a view intent on a URL ending in /hc, not an activity of the app.
        Intent faq = nextIntent();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertTrue(faq.getDataString().endsWith("/hc"));

        // The server's current version (2.8.0) is newer: the version row offers the store page.
        RecyclerView fixed = settings.findViewById(R.id.settings_recyclerview_fixed);
        host.waitFor(() -> fixed.getChildCount() == 2 && fixed.getChildAt(1).findViewById(R.id.icon2).getVisibility() == View.VISIBLE);
        // The store page opens as a market: intent for the app's package.
        fixed.getChildAt(1).findViewById(R.id.icon2).performClick();
        assertTrue(nextIntent().getDataString().startsWith("market://details?id="));

        // Clearing the cache needs the link and then its confirmation; the toast is checked right
        // after the click, with no idle in between.
        settings.findViewById(R.id.clearcachelink).performClick();
        settings.findViewById(R.id.confirm_clear_cache).performClick();
        assertEquals(settings.getString(R.string.toast_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutReturnsToSignInWithTheUsersDataCleared() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.logoutlink).performClick();
        settings.findViewById(R.id.confirm_logout).performClick();
        // Confirming sign-out starts the sign-in screen, which is followed here.
        Activity auth = host.follow();
        assertEquals(AuthenticationActivity.class, auth.getClass());
        // The signed-out user's email comes back as the lastLogin extra, so the sign-in form can
        // offer it again.
        assertEquals("demo@example.com", auth.getIntent().getStringExtra("lastLogin"));
        IconosquareApplication app = IconosquareApplication.from(auth);
        assertEquals(0, app.getDatabase().getUserDAO().getNbUser());
        // User 1 also has no accounts left in the local database.
        assertEquals(0, app.getDatabase().getCompteDAO().getComptesForUser(1, "plan_version DESC").size());
    }

    @Test
    public void usersAndRolesListAndDetail() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.users_roles).performClick();
        Activity users = host.follow();
        assertEquals(UserAndRoleActivity.class, users.getClass());
        RecyclerView list = users.findViewById(R.id.recycler);
        // One row each for the owner, the admin and the member, with names and role labels checked
        // among the visible texts.
        host.waitFor(() -> list.getChildCount() == 3);
        List<String> texts = AppHost.visibleTexts(users);
        assertTrue(texts.containsAll(java.util.Arrays.asList("Demo User", "Ada Admin", "Max Member",
                users.getString(R.string.user_role_owner), users.getString(R.string.user_role_admin), users.getString(R.string.user_role_member))));

        // A touch is dispatched rather than performClick because the list reacts to touch events;
        // the third row is the member's.
        AppHost.tapRow(list, list.getChildAt(2));
        host.idle();
        // The tap opens the detail view with the member's name and role.
        assertEquals(View.VISIBLE, users.findViewById(R.id.display_container).getVisibility());
        assertEquals("Max Member", ((TextView) users.findViewById(R.id.name)).getText().toString());
        assertEquals(users.getString(R.string.user_role_member), ((TextView) users.findViewById(R.id.button2)).getText().toString());
        // The manager's accounts (the owner's two), each marked whether this member has it.
        RecyclerView detail = users.findViewById(R.id.recyclerview);
        host.waitFor(() -> detail.getChildCount() == 2);

        // Back leaves the detail view and shows the list again.
        users.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** The feedback the server has stored once it holds count of them. */
    private JsonObject feedback(int count) {
        // Waits until the server holds exactly count entries, then returns the last one; count
        // must be at least 1.
        host.waitFor(() -> server.data.getAsJsonArray("feedback").size() == count);
        return server.data.getAsJsonArray("feedback").get(count - 1).getAsJsonObject();
    }

    /** Signs in, then opens the settings once the app has come to the foreground often enough: the rate prompt. */
    private Dialog ratePrompt() {
        Activity main = RefreshDataTest.signIn(host);
        // The rate counter is set to 15 and written with commit before settings open, so the
        // prompt shows on that opening.
        main.getSharedPreferences(IconosquareApplication.PREFS_NAME, 0).edit().putInt(DialogRateApp.PREFS_NAME_DIALOG_RATE_COUNT, 15).commit();
        main.findViewById(R.id.link_settings).performClick();
        host.follow();
        // The dialog shown once settings open is the rate prompt.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratePromptLoveSendsItsChoiceAndOpensTheStore() {
        ratePrompt().findViewById(R.id.cta_love).performClick();
        JsonObject love = feedback(1);
        // Choice 1 is sent for the love button, with the android source and 101, the id of the
        // account open after sign-in.
        assertEquals("1", love.get("choice").getAsString());
        assertEquals("android", love.get("source").getAsString());
        assertEquals(101, love.get("account").getAsInt());
        // After sending its choice, the love button opens the store page.
        assertTrue(nextIntent().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void ratePromptNotReallyOpensTheFeedbackDialogThatSendsTheComment() {
        Dialog prompt = ratePrompt();
        prompt.findViewById(R.id.cta_not_really).performClick();
        // The not-really button closes the prompt, so the latest dialog is now the feedback
        // dialog.
        assertFalse(prompt.isShowing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("More charts please");
        feedback.findViewById(R.id.cta_send).performClick();
        JsonObject comment = feedback(1);
        // The feedback dialog sends choice 0 together with the typed comment.
        assertEquals("0", comment.get("choice").getAsString());
        assertEquals("More charts please", comment.get("comment").getAsString());
    }
}
