/*
 * Checks the category screen against the test site: opening it from a home card, the first page of
 * stories, paging on scroll, retry after a failed page, pull to refresh, reading from the cache
 * while offline, and the menu links. open launches home, clicks a card and launches the activity
 * that card started. rows polls until the list's adapter holds the given count. apiRequests keeps
 * only the recorded paths under /wp-json/, so image fetches do not shift the indexes the tests
 * compare.
 */
package com.brinodor.stories;

import static com.brinodor.stories.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinodor.stories.category.CategoryActivity;
import com.brinodor.stories.category.NoMoreTextView;
import com.brinodor.stories.home.MainActivity;
import com.android.volley.NetworkDispatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wordpress.StoriesSite;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * String.format fills in the page number; 15 per page matches the first counts the tests wait
     * for.
     */
    static final String PAGE = "/wp-json/wp/v2/posts?_embed&page=%d&per_page=15&categories=45";

    @Before
    public void site() {
        AppHost.site();
    }

    /** Taps the home card at that position and opens the category it starts. */
    static CategoryActivity open(int position) {
        MainActivity home = AppHost.launch(MainActivity.class, new Intent(app(), MainActivity.class));
        RecyclerView cards = home.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition finds only holders that are laid out, so the list is
        // scrolled to the position first.
        cards.scrollToPosition(position);
        AppHost.idle();
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main).performClick();
        return (CategoryActivity) AppHost.next();
    }

    static RecyclerView rows(CategoryActivity category, int count) {
        RecyclerView rows = category.findViewById(R.id.recyclerView);
        // The adapter can be set only after the network reply, so the poll checks for null before
        // counting.
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> apiRequests() {
        List<String> api = new ArrayList<>();
        for (String request : StoriesSite.requests()) if (request.startsWith("/wp-json/")) api.add(request);
        return api;
    }

    @Test
    public void categoryShowsPageOneOfItsStoriesFromTheSite() {
        CategoryActivity category = open(0);
        assertEquals("قصص الأنبياء", text(category.getWindow().getDecorView(), R.id.title));
        View row = rows(category, 15).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(apiRequests().contains(String.format(PAGE, 1)));
        assertEquals("The Lion and the Mouse", text(row, R.id.category_name));
        assertEquals("Sara Haddad", text(row, R.id.author));
        assertEquals("3 days", text(row, R.id.date));
        // The image loads asynchronously, so the test waits for the drawable instead of asserting
        // at once.
        AppHost.waitFor(() -> ((ImageView) row.findViewById(R.id.category_image)).getDrawable() != null);
    }

    @Test
    public void tagEntryShowsItsTagsStoriesThenTheNoMoreDataRow() {
        CategoryActivity category = open(11);
        RecyclerView rows = rows(category, 4);
        assertTrue(apiRequests().contains("/wp-json/wp/v2/posts?_embed&page=1&per_page=15&tags=147"));
        assertEquals("The ten companions, part 1", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.category_name));
        ViewGroup last = rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.main);
        // The fourth and last row holds the end marker instead of a story.
        assertTrue(last.getChildAt(0) instanceof NoMoreTextView);
    }

    @Test
    public void scrollingToTheEndAppendsPagesUntilAShortOne() {
        CategoryActivity category = open(0);
        RecyclerView rows = rows(category, 15);
        // A scroll far past the end reaches the last row, which starts the load of the next page.
        rows.scrollBy(0, 100000);
        rows(category, 30);
        rows.scrollBy(0, 100000);
        // The third page comes back short, so the count stops at 35 rather than 45.
        rows(category, 35);
        assertEquals(String.format(PAGE, 3), apiRequests().get(apiRequests().size() - 1));
        assertTrue(rows.getAdapter().getItemViewType(34) == -1);
        // Scrolling away and back after the short page must not send another request.
        int requests = apiRequests().size();
        rows.scrollBy(0, -500);
        rows.scrollBy(0, 100000);
        AppHost.idle();
        assertEquals(requests, apiRequests().size());
        // A Volley request queue starts four network dispatchers by default, so at most four live
        // dispatcher threads means no second queue's threads are running.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        assertTrue(String.valueOf(dispatchers), dispatchers <= 4);
    }

    @Test
    public void aFailedNextPageDropsItsSpinnerAndTheNextScrollAsksAgain() {
        // Category 71 holds exactly 15 stories, so the site refuses page 2 as past the last page.
        String page2 = "/wp-json/wp/v2/posts?_embed&page=2&per_page=15&categories=71";
        CategoryActivity category = open(1);
        RecyclerView rows = rows(category, 15);
        rows.scrollBy(0, 100000);
        // The request for the refused page 2 is awaited, and the count then drops back to 15,
        // which shows the loading row was removed.
        AppHost.waitFor(() -> apiRequests().contains(page2));
        rows(category, 15);
        int requests = apiRequests().size();
        rows.scrollBy(0, -500);
        rows.scrollBy(0, 100000);
        // Scrolling to the end again sends page 2 as the very next API request.
        AppHost.waitFor(() -> apiRequests().size() > requests);
        assertEquals(page2, apiRequests().get(requests));
    }

    @Test
    public void pullToRefreshFetchesPageOneAgain() throws Exception {
        CategoryActivity category = open(0);
        RecyclerView rows = rows(category, 15);
        rows.scrollBy(0, 100000);
        rows(category, 30);
        RecyclerView.Adapter<?> before = rows.getAdapter();
        // The refresh listener is read from the private field and called directly, as a pull
        // gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(category.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        rows(category, 15);
        // Refresh puts in a new adapter, and paging then starts again from page 1.
        assertNotSame(before, rows.getAdapter());
        assertEquals(String.format(PAGE, 1), apiRequests().get(apiRequests().size() - 1));
        rows.scrollBy(0, 100000);
        rows(category, 30);
    }

    @Test
    public void offlineCategoryShowsTheCachedPageOneWithoutARequest() {
        // The first visit fills the cache with page 1.
        rows(open(0), 15);
        // Only the shadow networks are cleared while the site keeps running, so an unchanged
        // request count shows the cache was used.
        AppHost.offline();
        int requests = apiRequests().size();
        CategoryActivity offline = open(0);
        View row = rows(offline, 15).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The Lion and the Mouse", text(row, R.id.category_name));
        assertEquals(requests, apiRequests().size());
        assertFalse(offline.findViewById(R.id.loading).isShown());
    }

    @Test
    public void websiteAndStorePageOpenFromTheMenu() {
        CategoryActivity category = open(0);
        // Earlier started intents are cleared so that assertView reads the ones the menu starts.
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(category).clickMenuItem(R.id.visit_website);
        AppHost.idle();
        HomeTest.assertView("https://www.tale-hub.example");
        shadowOf(category).clickMenuItem(R.id.rate_app);
        AppHost.idle();
        HomeTest.assertView("market://details?id=com.brinodor.stories");
    }
}
