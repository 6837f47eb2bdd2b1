/*
 * Starts profile, media detail and story screens directly from intents over a signed-in main
 * screen from CommentTrackerTest.main, using cfp.json. It checks the profile header texts and
 * media grid, the detail opened from a grid cell, the private-profile panel, and a story's stats
 * opened from the stories list.
 */
package com.fentalor.iconosquare.server;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentalor.iconosquare.AppHost;
import com.fentalor.iconosquare.R;
import com.fentalor.iconosquare.app.profile.MediaV2Activity;
import com.fentalor.iconosquare.app.profile.ProfileActivity;
import com.fentalor.iconosquare.app.profile.StoryActivity;
import com.fentalor.iconosquare.app.statistics.instagram.StoriesRecyclerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A profile opened by its intent, its media, and a story from the stories list (data/cfp.json). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * JUnit creates a new instance per test, so each test has its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // The server is loaded from cfp.json before each test.
        host.startServer("/data/cfp.json");
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test starts again from the same data.
        host.stop();
    }

    private ProfileActivity profile(String userName) {
        // The main screen provides the context for the profile intent. The profile's user is
        // picked only by the "user_name" extra.
        Activity main = CommentTrackerTest.main(host);
        return host.start(new Intent(main, ProfileActivity.class).putExtra("user_name", userName));
    }

    @Test
    public void aProfileShowsItsHeaderAndMediaWhichOpenTheirDetail() {
        ProfileActivity profile = profile("alice");
        RecyclerView grid = profile.findViewById(R.id.recycler_media);
        // alice has 2 media in the data. Her header shows her name, her bio and the counts 2, 300
        // and 150.
        host.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        List<String> texts = AppHost.visibleTexts(profile);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("alice", "Travel and light", "2", "300", "150")));

        // The adapter can report 2 before the cells are attached, so the test also waits for the
        // children.
        host.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.recyclerview_profile_media).performClick();
        MediaV2Activity media = (MediaV2Activity) host.follow();
        host.waitFor(() -> AppHost.visibleTexts(media).contains("Morning #beach"));
        assertTrue(AppHost.visibleTexts(media).contains("alice's post"));
        // Another user's post: no stats tab, so no tab bar.
        assertEquals(View.GONE, media.findViewById(R.id.navigation).getVisibility());
    }

    @Test
    public void aPrivateProfileShowsThePrivatePanel() {
        ProfileActivity profile = profile("carol");
        host.waitFor(() -> profile.findViewById(R.id.profil_private).getVisibility() == View.VISIBLE);
        // A private profile shows its panel and loads no media, so the adapter stays at 0 items.
        assertEquals(0, ((RecyclerView) profile.findViewById(R.id.recycler_media)).getAdapter().getItemCount());
    }

    @Test
    public void aStoryOpensFromTheStoriesList() {
        Activity main = CommentTrackerTest.main(host);
        // The "code" extra picks the most recent stories list.
        Activity stories = host.start(new Intent(main, StoriesRecyclerActivity.class)
                .putExtra("title", "Stories").putExtra("code", "Most_recent_stories"));
        RecyclerView list = stories.findViewById(R.id.recycler_media);
        host.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.recyclerview_most_recent_media).performClick();
        StoryActivity story = (StoryActivity) host.follow();
        List<String> texts = AppHost.visibleTexts(story);
        // The story screen shows its figures and the account name, and its image view is visible.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("300", "250", "demo.photos", "80%", "4%")));
        assertEquals(View.VISIBLE, story.findViewById(R.id.media_img).getVisibility());
    }
}
