/*
 * Walks the hashtag screens of the app under Robolectric, against the host's server started on the
 * comphash.json data. One test goes from the hashtag list to a hashtag's detail, its full growth
 * chart, its country list and its paged top media. The other opens the comparison of two hashtags
 * and switches its period through a dialog. Each step clicks a view and takes the started activity
 * from host.follow(). It then polls with waitFor until the loaded figures are shown, since the
 * screens fill in after their requests return.
 */
package com.fentalor.iconosquare.hashtag;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.hashtag.HashtagCompareActivity;
import com.fentalor.iconosquare.app.hashtag.HashtagDetailActivity;
import com.fentalor.iconosquare.app.hashtag.HashtagLocationActivity;
import com.fentalor.iconosquare.app.hashtag.HashtagMediaRecyclerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Hashtags: list, detail, countries, top media and compare, from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class HashtagsTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Every count, percentage and country asserted below comes from this data file.
        host.startServer("/data/comphash.json");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs in and returns the main screen. */
    public static Activity mainScreen(AppHost host) {
        return host.signIn("demo@example.com", "demo");
    }

    public static String text(Activity a, int id) {
        // Fails the test with an exception if the id is not in the activity's current layout or is
        // not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger tap on the row of the list that shows the text. */
    public static void tapRow(AppHost host, RecyclerView list, String text) {
        // waitFor keeps polling until a laid-out child of the list shows the text; returning null
        // means no such row yet. Only rows already laid out are searched, so the row must be on
        // screen.
        View row = host.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            return null;
        });
        AppHost.tapRow(list, row);
    }

    @Test
    public void listDetailCountriesAndTopMedia() {
        Activity main = mainScreen(host);
        // The hashtag link is polled for until the main screen has created it.
        host.waitFor(() -> main.<View>findViewById(R.id.link_hashtags)).performClick();
        // Lets pending work run so the hashtag list is bound before tapRow searches it.
        host.idle();
        tapRow(host, main.findViewById(R.id.recyclerview), "#sunset");
        Activity detail = host.follow();
        assertEquals(HashtagDetailActivity.class, detail.getClass());
        host.waitFor(() -> detail.findViewById(R.id.loader).getVisibility() == View.GONE);
        // This month: 22 media of #sunset, 18 of them geolocated (9 in France).
        host.waitFor(() -> AppHost.visibleTexts(detail).contains("22"));

        // The growth chart in full marks the current period in its period grid.
        detail.findViewById(R.id.wrapper_block_chart).performClick();
        Activity growth = host.follow();
        GridView periods = growth.findViewById(R.id.periods);
        host.idle();
        // The full chart's grid has four period cells. Only the cell labelled 30D shows its
        // selected mark; the others keep it INVISIBLE rather than GONE.
        assertEquals(4, periods.getChildCount());
        for (int i = 0; i < periods.getChildCount(); i++) {
            View cell = periods.getChildAt(i);
            assertEquals(AppHost.visibleTexts(cell).contains("30D") ? View.VISIBLE : View.INVISIBLE, cell.findViewById(R.id.selected).getVisibility());
        }

        RecyclerView cards = detail.findViewById(R.id.recyclerview);
        // Brings the card at position 2 into layout so its see-full link exists; that link opens
        // the country list.
        cards.scrollToPosition(2);
        host.waitFor(() -> detail.<View>findViewById(R.id.seefull)).performClick();
        Activity countries = host.follow();
        assertEquals(HashtagLocationActivity.class, countries.getClass());
        List<String> shown = AppHost.visibleTexts(countries);
        // visibleTexts lists a country name just before its share, so the entry before 50.0% must
        // be France. 9 of the 18 geolocated media gives that 50.0%.
        assertEquals("France", shown.get(shown.indexOf("50.0%") - 1));
        assertEquals("Italy", shown.get(shown.indexOf("22.2%") - 1));

        // The top media card is the last of the detail's cards, so it is scrolled to and then
        // fetched by that position.
        int last = cards.getAdapter().getItemCount() - 1;
        cards.scrollToPosition(last);
        // The top media card fills its grid and hides its loader.
        View card = host.waitFor(() -> cards.getLayoutManager().findViewByPosition(last));
        host.waitFor(() -> card.findViewById(R.id.media_loader).getVisibility() == View.GONE);
        // Once the loader is gone, the card's grid holds six media.
        assertEquals(6, card.<RecyclerView>findViewById(R.id.recycler_media).getAdapter().getItemCount());
        card.findViewById(R.id.mostrecent_seefull).performClick();
        Activity top = host.follow();
        assertEquals(HashtagMediaRecyclerActivity.class, top.getClass());
        RecyclerView media = top.findViewById(R.id.recycler_media);
        // The first page of the full list holds 20 media. Scrolling to the last of them, index 19,
        // loads the second page and brings the count to 22.
        host.waitFor(() -> media.getAdapter().getItemCount() == 20);
        // The most liked first; scrolling down brings the second page.
        host.waitFor(() -> AppHost.visibleTexts(top).contains("122"));
        media.scrollToPosition(19);
        host.waitFor(() -> media.getAdapter().getItemCount() == 22);
    }

    @Test
    public void compareTwoHashtagsAndChangeThePeriod() {
        Activity main = mainScreen(host);
        host.waitFor(() -> main.<View>findViewById(R.id.link_hashtags)).performClick();
        // The compare button only gets its listener once the hashtag screen is ready, so the click
        // waits for it.
        host.waitFor(() -> main.findViewById(R.id.compare).hasOnClickListeners());
        main.findViewById(R.id.compare).performClick();
        Activity compare = host.follow();
        assertEquals(HashtagCompareActivity.class, compare.getClass());
        // The comparison block turns visible only after both hashtags' data is in.
        host.waitFor(() -> compare.findViewById(R.id.compared_data).getVisibility() == View.VISIBLE);
        // Last month first: 3 media of #sunset against 1 of #beach; the larger one stands out.
        assertEquals("3", text(compare, R.id.hash_comp_numb_1_1));
        assertEquals("1", text(compare, R.id.hash_comp_numb_1_2));
        assertEquals("United States", text(compare, R.id.hash_comp_numb_3_2));
        // The larger of two figures is drawn in colorPrimaryDark; with 3 against 1, that is the
        // first hashtag's.
        int big = ContextCompat.getColor(compare, R.color.colorPrimaryDark);
        assertEquals(big, ((TextView) compare.findViewById(R.id.hash_comp_numb_1_1)).getCurrentTextColor());

        compare.findViewById(R.id.cta_period).performClick();
        // Returns the period dialog that the tap just showed.
        Dialog periods = ShadowDialog.getLatestDialog();
        RecyclerView rows = periods.findViewById(R.id.recyclerview);
        host.idle();
        // Clicks the row whose texts include This month. The idle calls before and after let the
        // dialog's list lay out and the screen redraw.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppHost.visibleTexts(rows.getChildAt(i)).contains("This month")) rows.getChildAt(i).performClick();
        host.idle();
        assertEquals("This month", text(compare, R.id.period1));
        // After the switch, the first figure reads 22, the same month count the detail test shows
        // for #sunset.
        assertEquals("22", text(compare, R.id.hash_comp_numb_1_1));
        assertEquals("400", text(compare, R.id.hash_comp_numb_6_2));
    }
}
