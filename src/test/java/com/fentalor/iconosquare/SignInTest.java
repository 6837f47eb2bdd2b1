/*
 * Drives the sign-in flow end to end against a local server loaded with /data/pro.json, which is
 * started before each test and stopped after it. signInScreen walks from the launcher intent to
 * the authentication screen and opens its form. submit fills in both fields and taps the log-in
 * button. The tests check that signing in stores the token and accounts and opens the main screen,
 * that the form and info panels swap, that errors show the right messages, and that the two links
 * start browser intents.
 */
package com.fentalor.iconosquare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startServer("/data/pro.json");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The first follow leaves the splash for the main screen, and the second reaches the sign-in
     * screen, in the order StartTest asserts; the form is then opened on that same activity, which
     * is returned.
     */
    private Activity signInScreen() {
        host.start(host.launcherIntent());
        host.follow();
        Activity auth = host.follow();
        host.openSignInForm(auth);
        return auth;
    }

    private void submit(Activity auth, String login, String password) {
        ((EditText) auth.findViewById(R.id.login)).setText(login);
        ((EditText) auth.findViewById(R.id.password)).setText(password);
        // The click runs the screen's own validation and, when that passes, its sign-in request.
        auth.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInRefreshesTheDataAndOpensTheMainScreen() {
        Activity main = host.signIn("demo@example.com", "demo");
        assertTrue(main instanceof MainActivity);

        IconosquareApplication app = IconosquareApplication.from(main);
        assertEquals("demo-token-1", app.getUser_2().getToken());
        assertEquals("demo.photos", app.getCompte().getName());
        // The data holds two accounts for this user; the ordering argument only sorts them and
        // doesn't change the count.
        assertEquals(2, app.getDatabase().getCompteDAO().getComptesForUser(app.getUser_2().getId(), "plan_version DESC").size());
    }

    @Test
    public void logInAndTheBackArrowSlideBetweenTheTwoSteps() {
        Activity auth = signInScreen();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.form).getVisibility());
        auth.findViewById(R.id.arrow_back).performClick();
        // The panels swap after the click rather than at once, so the test waits for the form to
        // be GONE before checking that the info panel shows.
        host.waitFor(() -> auth.findViewById(R.id.form).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.info).getVisibility());
        host.openSignInForm(auth);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.form).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheCodesMessage() {
        Activity auth = signInScreen();
        submit(auth, "demo@example.com", "wrong");
        TextView error = auth.findViewById(R.id.auth_error);
        String expected = auth.getString(R.string.authentication_error_generic);
        // The refusal comes back from the server after a delay, so the test waits for the text
        // instead of asserting straight away.
        host.waitFor(() -> expected.contentEquals(error.getText()));
    }

    @Test
    public void emptyFieldShowsTheCodesMessage() {
        Activity auth = signInScreen();
        submit(auth, "demo@example.com", "");
        // No wait here: an empty field is caught on the click itself, before any request.
        assertEquals(auth.getString(R.string.custom_message_empty_field), ((TextView) auth.findViewById(R.id.auth_error)).getText().toString());
    }

    @Test
    public void forgottenPasswordAndCreateAccountOpenTheirPages() {
        Activity auth = signInScreen();
        auth.findViewById(R.id.forgot_pwd).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so the
        // later call sees only the create-account intent.
        Intent forgot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertTrue(forgot.getDataString().endsWith("#forgetpwd"));
        auth.findViewById(R.id.create_acc).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().contains("/create/account"));
    }
}
