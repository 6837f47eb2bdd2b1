package com.fentalor.iconosquare.igstats;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.app.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
        Activity a = host.signIn("demo@example.com", "demo");
        for (Activity next = a; next != null; next = host.followIfAny(2000)) a = next;
        main = (MainActivity) a;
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
                    if (texts(rv.getChildAt(c)).contains(title)) return rv.getChildAt(c);
            }
            return null;
        });
    }

    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** A tap on a list row, as the row touch listeners of the app read it. */
    protected void tapRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        host.idle();
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
    }

    /** The main screen opened on a screen by name, as the data refresh reopens it (extra "fragment"). */
    protected MainActivity mainWithFragment(String name) {
        return host.start(new Intent(main, MainActivity.class).putExtra("fragment", name));
    }
}
