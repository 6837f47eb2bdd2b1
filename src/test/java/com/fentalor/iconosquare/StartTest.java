/*
 * Checks the cold start with no stored user and no server: the launcher opens the splash, which
 * leads to the main screen, which then sends the user on to sign-in.
 */
package com.fentalor.iconosquare;

import android.app.Activity;

import com.fentalor.iconosquare.app.authentication.AuthenticationActivity;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.main.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherShowsSplashThenMainThenSignInWhenNoUserIsStored() {
        Activity splash = host.start(host.launcherIntent());
        assertTrue(splash instanceof SplashActivity);

        Activity main = host.follow();
        assertTrue(main instanceof MainActivity);

        Activity signIn = host.follow();
        // The class is compared exactly rather than with instanceof, so a subclass of the sign-in
        // activity would fail this check.
        assertEquals(AuthenticationActivity.class, signIn.getClass());
    }
}
