/*
 * Covers the post planner over sched.json: the autopost alert on the first open and the stored
 * count that keeps it from showing again, the calendar's slide open and closed, January 2030's
 * list with one header per day, and the validation list, where allowing a post marks it validated
 * on the stub server.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.IconosquareApplication;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The post planner's month list with the autopost alert, and the posts to validate. */
@RunWith(RobolectricTestRunner.class)
public class PostPlannerTest extends SchedHost {

    @Test
    public void monthListGroupsPostsByDayAndAutopostAlertShowsOnce() throws Exception {
        Activity main = open("/data/sched.json", R.id.link_postplaner);
        // The alert shows on the first open, and the preference under this key records 1 showing
        // for the current account.
        Dialog alert = host.waitFor(ShadowDialog::getLatestDialog);
        assertTrue(alert.isShowing());
        assertEquals(1, main.getSharedPreferences(IconosquareApplication.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("dialog_scheduler_autopost_alert_1_101", 0));
        assertTrue(IconosquareApplication.from(main).getCompte().getCanAutopost());
        alert.dismiss();
        // Once the alert is dismissed, the current month shows the empty-data view.
        host.waitFor(() -> main.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        // The title opens the calendar, then closes it, each with its slide run to the end
        View calendar = main.findViewById(R.id.calendarView);
        host.waitFor(() -> calendar.getVisibility() == View.GONE);
        main.findViewById(R.id.title_text).performClick();
        // Each wait also needs the animation to be cleared, so the next title click never starts
        // while the slide is still running.
        host.waitFor(() -> calendar.getVisibility() == View.VISIBLE && calendar.getAnimation() == null);
        main.findViewById(R.id.title_text).performClick();
        host.waitFor(() -> calendar.getVisibility() == View.GONE && calendar.getAnimation() == null);

        ((MaterialCalendarView) main.findViewById(R.id.calendarView)).setCurrentDate(CalendarDay.from(2030, 0, 15));
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // 4 posts on 3 days: a header per day
        host.waitFor(() -> list.getAdapter().getItemCount() == 7);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("January 2030"));
        // The texts come in screen order, so index comparisons check that each day header comes
        // before its posts and that posts keep their order.
        assertTrue(texts.toString(), texts.indexOf("Thursday, 10 January") < texts.indexOf("Beach at dawn #sunset"));
        assertTrue(texts.toString(), texts.indexOf("Beach at dawn #sunset") < texts.indexOf("Evening walk"));

        // Clears the recorded dialogs, so a null below shows the alert was not shown again on the
        // second opening.
        ShadowDialog.reset();
        main.findViewById(R.id.link_postplaner).performClick();
        host.idle();
        host.waitFor(() -> main.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void postsToValidateAreListedThenValidated() throws Exception {
        Activity main = open("/data/sched.json", R.id.link_validate_post);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // The adapter can be null until the fragment's first load, hence the null check.
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(AppHost.visibleTexts(main).contains("Waiting for approval"));
        // Tapping the row selects the post, and the allow action then asks for confirmation.
        list.getChildAt(0).findViewById(R.id.main_layout).performClick();
        host.idle();
        main.findViewById(R.id.cta_allow).performClick();
        confirm();
        // The server must mark post 3 as validated "1". With no post left to validate, the screen
        // then shows its error view.
        host.waitFor(() -> "1".equals(StubServer.s(item("posts", 3), "validated")));
        host.waitFor(() -> main.findViewById(R.id.error).getVisibility() == View.VISIBLE);
    }
}
