package com.fentalor.iconosquare.fbstats;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;

import java.util.Arrays;
import java.util.List;

/** What the page-network tests share: reaching the screens as a user does, finding cards. */
final class FbStats {
    private FbStats() {
    }

    /** Signs in (the page account 102 is the default account of the fbstats data) to the main screen. */
    static Activity openMain(AppHost host) {
        return host.signIn("demo@example.com", "demo");
    }

    /** Opens a left-menu entry by its tag and waits until the screen shows all the texts. */
    static void menu(AppHost host, Activity main, String tag, String... texts) {
        main.findViewById(R.id.menu_content).findViewWithTag(tag).performClick();
        waitTexts(host, main, texts);
    }

    static void waitTexts(AppHost host, Activity a, String... texts) {
        List<String> want = Arrays.asList(texts);
        try {
            host.waitFor(() -> AppHost.visibleTexts(a).containsAll(want));
        } catch (AssertionError e) {
            throw new AssertionError("missing " + want + " in " + AppHost.visibleTexts(a), e);
        }
    }

    /** Rows of a table for the current account ("graph = x" and the like may narrow it). */
    static int count(Activity a, String table, String where) {
        android.database.Cursor c = IconosquareApplication.from(a).getDatabase().getAppParamsDAO().rawQuery(
                "SELECT COUNT(*) FROM " + table + " WHERE id_compte = ?" + (where.isEmpty() ? "" : " AND " + where),
                new String[]{String.valueOf(accountId(a))});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The crawl time stored for a kind of stats, or null. */
    static String cache(Activity a, String kind) {
        com.fentalor.iconosquare.library.models.base.AppParams p = IconosquareApplication.from(a).getDatabase()
                .getAppParamsDAO().getById(accountId(a) + "_stats_cache_facebook_" + kind);
        return p == null ? null : p.getValue();
    }

    static long accountId(Activity a) {
        return IconosquareApplication.from(a).getCompte().getId();
    }

    /** The card (the row of the stats list) whose text is shown (the card's title or its value). */
    static View row(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The clickable view of the card whose text is shown (the card's title or its value). */
    static View card(Activity a, String text) {
        View c = clickable(row(a, text));
        if (c == null) throw new AssertionError("no clickable view in the card " + text);
        return c;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }
}
