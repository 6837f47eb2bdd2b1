/*
 * Drives the signed-in main screen against a stub server loaded from shell.json. It checks which
 * fragment each left menu entry puts in the fragment container, how tapping an account in the
 * avatar's list changes the current account and the gated menu entries, and how refresh and stale
 * data pass through RefreshDataActivity back to the screen that was asked for. Each test starts
 * the server in setUp and stops it in tearDown. The helpers sign in, open a menu and look up an
 * account row by its shown name.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.account.RefreshDataActivity;
import com.fentalor.iconosquare.app.feeds.FeedsFragment;
import com.fentalor.iconosquare.app.main.MainActivity;
import com.fentalor.iconosquare.app.mediaLibrary.MediaLibraryFragment;
import com.fentalor.iconosquare.app.schedule.SchedulerFragment;
import com.fentalor.iconosquare.app.schedule.ValidatePostFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main shell: left menu by tags with the plan gates, right menu accounts, top bar, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    /**
     * JUnit creates a new instance of the class for each test, so every test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the sign-in in mainScreen always has server data to load.
        host.startServer("/data/shell.json");
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so the next test starts again from the same data
        // file.
        host.stop();
    }

    /** Signs in to the main screen. */
    private MainActivity mainScreen() {
        // The cast holds only if the sign-in ends on MainActivity; if it lands on any other
        // screen, this throws ClassCastException.
        return (MainActivity) host.signIn("demo@example.com", "demo");
    }

    private Fragment shown(MainActivity main) {
        // Returns the fragment that currently fills the container, or null if none is attached
        // yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the left menu with the burger and clicks the entry. */
    private void menu(MainActivity main, int link) {
        // The burger must open the left menu before the entry is clicked. The idle call after the
        // click lets the fragment change finish before shown() reads the container.
        main.findViewById(R.id.menu_top_burger).performClick();
        main.findViewById(link).performClick();
        host.idle();
    }

    /** Opens the right menu with the avatar and taps the row of the account; returns the row. */
    private View switchTo(MainActivity main, String name) {
        main.findViewById(R.id.menu_top_avatar).performClick();
        RecyclerView list = main.findViewById(R.id.right_menu_recycler);
        // Polls because the account rows are bound some time after the avatar click. It returns
        // the first row whose account name text equals name exactly, and null until such a row
        // appears.
        View row = host.waitFor(() -> {
            // Only attached children are scanned, so an account whose row is scrolled out of view
            // is never found.
            for (int i = 0; i < list.getChildCount(); i++)
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.menu_right_compte_name)).getText().toString()))
                    return list.getChildAt(i);
            return null;
        });
        // The idle call after the tap lets the account switch finish before callers read the
        // current account or the menu's visibility.
        row.performClick();
        host.idle();
        return row;
    }

    @Test
    public void menuOpensEachScreenByTagAndTheAvatarSwitchesAccounts() {
        MainActivity main = mainScreen();
        TextView updated = main.findViewById(R.id.compte_updated_time);
        // Waits until the updated-time label starts with the "updated on" text plus a space. The
        // test takes that as a sign the account data has loaded before it uses the menu.
        host.waitFor(() -> updated.getText().toString().startsWith(main.getString(R.string.updated_on) + " "));
        menu(main, R.id.link_media_library);
        assertTrue(shown(main) instanceof MediaLibraryFragment);
        menu(main, R.id.link_postplaner);
        assertTrue(shown(main) instanceof SchedulerFragment);
        View badge = main.findViewById(R.id.new_comment);
        // The new-comment badge becomes visible only after an asynchronous load, so the test waits
        // for it rather than asserting at once.
        host.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        // Switching to "Demo Page" must make account 102 current and show the page performance
        // entry; the feeds entry must still open FeedsFragment.
        switchTo(main, "Demo Page");
        IconosquareApplication app = IconosquareApplication.from(main);
        assertEquals(102, app.getCompte().getIdIco());
        assertEquals(View.VISIBLE, main.findViewById(R.id.link_page_perf).getVisibility());
        menu(main, R.id.link_my_feeds);
        assertTrue(shown(main) instanceof FeedsFragment);
    }

    @Test
    public void lowerPlanHidesGatedEntriesAndBadTokenShowsTheBanner() {
        MainActivity main = mainScreen();
        // On the first account the gated reach and stories entries are shown and the bad-token
        // banner is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.link_reach).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.space_stories).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bad_token).getVisibility());

        // The demo.plus row in the account list carries its own bad-token marker.
        View row = switchTo(main, "demo.plus");
        assertEquals(View.VISIBLE, row.findViewById(R.id.menu_right_bad_token).getVisibility());
        // After the switch account 103 is current. Its plan hides reach, profile activity and
        // stories but keeps hashtags, and the top bar's bad-token banner now shows.
        assertEquals(103, IconosquareApplication.from(main).getCompte().getIdIco());
        assertEquals(View.GONE, main.findViewById(R.id.link_reach).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.link_profilactivity).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.space_stories).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.link_hashtags).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bad_token).getVisibility());
    }

    @Test
    public void refreshButtonRerunsTheDataRefreshBackToTheSameScreen() {
        MainActivity main = mainScreen();
        menu(main, R.id.link_media_library);
        // The refresh click starts RefreshDataActivity, which in turn starts a new MainActivity.
        // That new instance must come back to the media library, the screen that was open before
        // the refresh.
        main.findViewById(R.id.refreshStatsBtn).performClick();
        Activity refresh = host.follow();
        assertTrue(refresh instanceof RefreshDataActivity);
        MainActivity again = (MainActivity) host.follow();
        host.waitFor(() -> shown(again) instanceof MediaLibraryFragment);
    }

    @Test
    public void staleDataKeepsTheRequestedScreenThroughTheRefresh() {
        MainActivity main = mainScreen();
        // Setting the last update to zero marks the data as stale. Starting main with the
        // "post_validate" fragment extra must then go through the refresh first, and the extra
        // must survive it so the new main shows ValidatePostFragment.
        IconosquareApplication.from(main).getUser_2().setLastUpdate(0);
        Intent tap = new Intent(main, MainActivity.class).putExtra("fragment", "post_validate");
        host.start(tap);
        assertTrue(host.follow() instanceof RefreshDataActivity);
        MainActivity again = (MainActivity) host.follow();
        host.waitFor(() -> shown(again) instanceof ValidatePostFragment);
    }
}
