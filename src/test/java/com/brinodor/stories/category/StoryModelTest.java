/*
 * Robolectric tests on the application context for parsing a WordPress-style post, caching it and
 * managing the adapter's footer row. A post JSON built from one template, with or without featured
 * media, goes into StoryModel, which is expected to pull the author and both image sizes out of
 * _embedded. It must also write itself to the cache and come back with the same fields. The
 * adapter tests follow one list as a spinner row is added at its end and later replaced by new
 * stories or by a no-more row.
 */
package com.brinodor.stories.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StoryModel's parser and cache, and StoriesAdapter's footer rows. */
@RunWith(RobolectricTestRunner.class)
public class StoryModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The %s sits inside _embedded right after the author array, so formatting with MEDIA (which
     * starts with a comma) adds featured media, and formatting with "" leaves only the author.
     */
    private static final String POST = "{\"id\":9,\"date_gmt\":\"2026-01-02T03:04:05\",\"title\":{\"rendered\":\"T\"},"
            + "\"content\":{\"rendered\":\"<p>C</p>\"},\"excerpt\":{\"rendered\":\"E\"},\"_embedded\":{"
            + "\"author\":[{\"name\":\"Sara Haddad\"}]%s}}";
    /**
     * One featured-media entry with two sizes: the test expects thumbnail to become image_url and
     * full to become full_image_url.
     */
    private static final String MEDIA = ",\"wp:featuredmedia\":[{\"media_details\":{\"sizes\":{"
            + "\"thumbnail\":{\"source_url\":\"https://h/t.png\"},\"full\":{\"source_url\":\"https://h/f.jpg\"}}}}]";

    @Test
    public void parserReadsTheEmbeddedAuthorAndImageSizes() throws Exception {
        StoryModel story = new StoryModel(new JSONObject(String.format(POST, MEDIA)));
        assertEquals(9, story.id);
        assertEquals("<p>C</p>", story.content);
        assertEquals("Sara Haddad", story.author);
        assertEquals("https://h/t.png", story.image_url);
        assertEquals("https://h/f.jpg", story.full_image_url);
        // The cache name is built from the id, so id 9 gives thumb_9.jpg.
        assertEquals("thumb_9.jpg", story.getFullImageCacheName());
    }

    @Test
    public void postWithoutFeaturedMediaKeepsItsAuthorAndHasNoImage() throws Exception {
        StoryModel story = new StoryModel(new JSONObject(String.format(POST, "")));
        assertEquals("Sara Haddad", story.author);
        assertNull(story.image_url);
        // Without an image, the thumbnail cache name is null as well, not a name for a file that
        // never exists.
        assertNull(story.getThumbImageCacheName());
    }

    @Test
    public void cacheRoundTripsAStoryWithOrWithoutAnImageAndAnyOtherMissingKeyReadsAsNull() throws Exception {
        StoryModel story = new StoryModel(new JSONObject(String.format(POST, MEDIA)));
        story.cache(context);
        // The cache is keyed by the id as a string, so the story with id 9 is read back with "9".
        StoryModel cached = StoryModel.fromCache(context, "9");
        assertEquals(story.title, cached.title);
        assertEquals(story.content, cached.content);
        assertEquals(story.date_gmt, cached.date_gmt);
        assertEquals(story.author, cached.author);
        assertEquals(story.image_url, cached.image_url);
        assertEquals(story.full_image_url, cached.full_image_url);

        StoryModel noImage = new StoryModel(new JSONObject(String.format(POST, "")));
        // Caching a story with the same id replaces the earlier entry, so the image fields read
        // back as null this time.
        noImage.cache(context);
        cached = StoryModel.fromCache(context, "9");
        assertEquals("Sara Haddad", cached.author);
        assertNull(cached.image_url);
        assertNull(cached.full_image_url);

        noImage.author = null;
        // A cached entry without an author makes fromCache return null as a whole, whereas missing
        // image keys only leave those fields null.
        noImage.cache(context);
        assertNull(StoryModel.fromCache(context, "9"));
    }

    @Test
    public void footerSpinnerGivesWayToTheNextPageOrToTheNoMoreDataRow() {
        List<Object> rows = new ArrayList<>(Arrays.asList(new StoryModel(), new StoryModel()));
        StoriesAdapter adapter = new StoriesAdapter(context, rows, false);
        // The spinner is appended as a ProgressView row at index 2, with view type -1.
        adapter.showBottomProgress();
        assertTrue(rows.get(2) instanceof ProgressView);
        assertEquals(-1, adapter.getItemViewType(2));
        // addItemsBottom takes the spinner out before appending, so two stories plus one new story
        // give 3 rows, not 4.
        adapter.addItemsBottom(new ArrayList<Object>(Arrays.asList(new StoryModel())));
        assertEquals(3, rows.size());
        assertTrue(rows.get(2) instanceof StoryModel);

        adapter.showBottomProgress();
        // endBottomProgress swaps the spinner for a NoMoreTextView: 3 stories plus that row make
        // 4.
        adapter.endBottomProgress();
        assertEquals(4, rows.size());
        assertTrue(rows.get(3) instanceof NoMoreTextView);

        List<Object> full = new ArrayList<>(Arrays.asList(new StoryModel()));
        // Even with no spinner shown, endBottomProgress still appends the no-more row.
        new StoriesAdapter(context, full, false).endBottomProgress();
        assertEquals(2, full.size());
        assertTrue(full.get(1) instanceof View);

        List<Object> empty = new ArrayList<>();
        // On an empty list without a spinner, addItemsBottom simply adds the new row.
        new StoriesAdapter(context, empty, false).addItemsBottom(new ArrayList<Object>(Arrays.asList(new StoryModel())));
        assertEquals(1, empty.size());
    }
}
