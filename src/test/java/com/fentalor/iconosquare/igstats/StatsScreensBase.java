package com.fentalor.iconosquare.igstats;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.Set;

/** Signs in with the statistics test data and waits for the stats refresh; helpers for the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class StatsScreensBase {
    protected final AppHost host = new AppHost();
    protected MainActivity main;

    protected void startServer() throws Exception {
        host.startServer("/data/igstats.json");
    }

    @Before
    public void setUp() throws Exception {
        startServer();
        main = (MainActivity) host.signIn("demo@example.com", "demo");
        // the first stats screen runs the stats refresh behind its progress overlay
        host.waitFor(() -> main.findViewById(R.id.stats_progress_container).getVisibility() == View.GONE
                && !main.refreshStatsIsRunnng && IconosquareApplication.from(main).getCompte().getLastUpdate() > 1);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens a screen through the left menu entry tagged with its name. */
    protected void open(String screen) {
        main.findViewById(R.id.menu_content).findViewWithTag(screen).performClick();
        host.idle();
    }

    /** The texts of every card of the screen's list, scrolling through it, once the expected one shows. */
    protected Set<String> cards(Activity activity, int listId, String expected) {
        return host.waitFor(() -> {
            RecyclerView rv = activity.findViewById(listId);
            Set<String> texts = new LinkedHashSet<>();
            if (rv == null || rv.getAdapter() == null) return null;
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                rv.scrollToPosition(i);
                host.idle();
                texts.addAll(AppHost.visibleTexts(activity));
            }

            return texts.contains(expected) ? texts : null;
        });
    }

    /** The card (a row of the stats list) whose texts include the title, scrolled into view. */
    protected View card(int listId, String title) {
        return host.waitFor(() -> {
            RecyclerView rv = main.findViewById(listId);
            for (int i = 0; rv != null && rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
                rv.scrollToPosition(i);
                host.idle();
                for (int c = 0; c < rv.getChildCount(); c++)
                    if (AppHost.visibleTexts(rv.getChildAt(c)).contains(title)) return rv.getChildAt(c);
            }
            return null;
        });
    }

    /** A tap on a list row, as the row touch listeners of the app read it. */
    protected void tapRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        host.idle();
        AppHost.tapRow(rv, rv.getLayoutManager().findViewByPosition(position));
        host.idle();
    }
}
