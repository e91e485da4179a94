/*
 * Robolectric tests that drive the story screen through its views, much as a user would. Each test
 * reaches story 101 by opening the first category and tapping its first row, then checks what the
 * screen renders. They also check how the love and read-later buttons keep the "loves" and
 * "read_later" sets in the "story" preferences file and the cached copy under stories/101.txt in
 * step with each other. The last test covers the banner row and going back.
 */
package com.brinodor.stories;

import static com.brinodor.stories.CategoryTest.rows;
import static com.brinodor.stories.CategoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brinodor.stories.category.CategoryActivity;
import com.brinodor.stories.story.StoryActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.KV;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    @Before
    public void site() {
        AppHost.site();
    }

    /** Opens the first category from home, then its first story. */
    private static StoryActivity openStory() {
        CategoryActivity category = CategoryTest.open(0);
        // Tapping the item view of adapter position 0 starts the story screen, and AppHost.next()
        // returns the activity that was started, so the cast fails if that row opens anything
        // else.
        rows(category, 15).findViewHolderForAdapterPosition(0).itemView.performClick();
        return (StoryActivity) AppHost.next();
    }

    private static int icon(ImageView view) {
        // Robolectric's drawable shadow records the resource the drawable was built from, so the
        // tests can compare the button's current icon with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void storyShowsItsPostAndSimilarStoriesThatOpen() {
        StoryActivity story = openStory();
        View screen = story.getWindow().getDecorView();
        assertEquals("The Lion and the Mouse", text(screen, R.id.title));
        // The date row is expected to show an elapsed period, the same wording that PeriodTest
        // checks, rather than a timestamp.
        assertEquals("3 days", text(screen, R.id.date));
        assertEquals("Sara Haddad", text(screen, R.id.author));
        // Only the story's paragraph is searched for inside the HTML last passed to
        // loadDataWithBaseURL, so any markup around it does not affect the check.
        assertTrue(shadowOf((WebView) story.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("<p>Story 101: a short tale told for the reader.</p>"));
        // The image is set after the text, so the test polls until the ImageView holds a drawable
        // instead of checking it at once.
        AppHost.waitFor(() -> ((ImageView) story.findViewById(R.id.imageView)).getDrawable() != null);

        ViewGroup similar = story.findViewById(R.id.similar);
        // Six similar stories are expected; the third one's name is read before its inner
        // linearLayout is tapped, and the screen it opens must show that name as its title.
        assertEquals(6, similar.getChildCount());
        String name = text(similar.getChildAt(2), R.id.name);
        similar.getChildAt(2).findViewById(R.id.linearLayout).performClick();
        Activity next = AppHost.next();
        assertEquals(name, text(next.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void loveCachesTheStoryAndASecondTapRemovesIt() {
        StoryActivity story = openStory();
        ImageView fab = story.findViewById(R.id.fab);
        File cached = new File(story.getFilesDir(), "stories/101.txt");
        // Love is a toggle. The first tap puts "101" in the loves set, writes the cache file and
        // switches to the close icon. The second tap undoes all three.
        assertEquals(R.drawable.ic_open_love, icon(fab));
        fab.performClick();
        assertTrue(KV.With(story).file("story").isStringSetHas("loves", "101"));
        assertTrue(cached.exists());
        assertEquals(R.drawable.ic_close_love, icon(fab));
        fab.performClick();
        assertFalse(KV.With(story).file("story").isStringSetHas("loves", "101"));
        assertFalse(cached.exists());
        assertEquals(R.drawable.ic_open_love, icon(fab));
    }

    @Test
    public void readLaterCachesTheStoryAndKeepsTheCacheWhileItIsLoved() {
        StoryActivity story = openStory();
        ImageView bookmark = story.findViewById(R.id.icon_read_later);
        File cached = new File(story.getFilesDir(), "stories/101.txt");
        assertEquals(R.drawable.bookmark_gray, icon(bookmark));
        bookmark.performClick();
        assertTrue(KV.With(story).file("story").isStringSetHas("read_later", "101"));
        assertTrue(cached.exists());
        assertEquals(R.drawable.bookmark_blue, icon(bookmark));
        // Loving the story after bookmarking it means that removing the bookmark must leave the
        // cache file in place. Only when the love is also removed does the file go, so the file
        // exists while either set still holds the story.
        story.findViewById(R.id.fab).performClick();
        bookmark.performClick();
        assertFalse(KV.With(story).file("story").isStringSetHas("read_later", "101"));
        assertEquals(R.drawable.bookmark_gray, icon(bookmark));
        assertTrue(cached.exists());
        story.findViewById(R.id.fab).performClick();
        assertFalse(cached.exists());
    }

    @Test
    public void bannersHideAndEveryInterstitialNavigationStillHappens() {
        StoryActivity story = openStory();
        // Idling first lets pending main-looper work run, so by the check the banner row has
        // already been set to GONE.
        AppHost.idle();
        assertEquals(View.GONE, story.findViewById(R.id.up_ad).getVisibility());
        story.onBackPressed();
        assertTrue(story.isFinishing());
    }
}
