/*
 * Walks through the search screen against the test site. Each non-empty edit sends a search
 * request, and an empty field clears the results without one. A reply to an edit that has since
 * been replaced is dropped. Tapping a result opens that story and fetches it. settle waits for a
 * given request count, then one more second so that late replies have time to arrive.
 */
package com.brinodor.stories;

import static com.brinodor.stories.AppHost.app;
import static com.brinodor.stories.CategoryTest.apiRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodor.stories.home.MainActivity;
import com.brinodor.stories.search.SearchActivity;
import com.brinodor.stories.story.StoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchListsTitlesClearsOnAnEmptyFieldAndOpensTheStory() {
        AppHost.site();
        MainActivity home = AppHost.launch(MainActivity.class, new Intent(app(), MainActivity.class));
        home.findViewById(R.id.search_bar).performClick();
        SearchActivity search = (SearchActivity) AppHost.next();
        EditText field = search.findViewById(R.id.edit_text_search);
        LinearLayout list = search.findViewById(R.id.list);

        field.setText("lion");
        AppHost.waitFor(() -> list.getChildCount() == 3);
        assertTrue(apiRequests().contains("/wp-json/wp/v2/search?search=lion&per_page=20"));
        assertEquals("The Old Lion", ((TextView) list.getChildAt(1)).getText().toString());

        int requests = apiRequests().size();
        // Empty text clears the list at once and sends nothing.
        field.setText("");
        AppHost.idle();
        assertEquals(0, list.getChildCount());
        assertEquals(requests, apiRequests().size());

        // A reply to an earlier edit that comes after a later one is dropped.
        field.setText("lion");
        field.setText("shepherd");
        // Two edits send two requests, and the single child left belongs to the later search.
        settle(requests + 2);
        assertEquals(1, list.getChildCount());
        field.setText("lion");
        field.setText("");
        // Only the lion edit sends a request, since the empty edit sends none, and its late reply
        // must not refill the cleared list.
        settle(requests + 3);
        assertEquals(0, list.getChildCount());
        assertEquals(View.GONE, search.findViewById(R.id.loading).getVisibility());

        field.setText("old lion");
        AppHost.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        StoryActivity story = (StoryActivity) AppHost.next();
        AppHost.waitFor(() -> story.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(apiRequests().contains("/wp-json/wp/v2/posts/102?_embed"));
        assertEquals("Omar Khalil", ((TextView) story.findViewById(R.id.author)).getText().toString());

        search.findViewById(R.id.icon_back).performClick();
        assertTrue(search.isFinishing());
    }

    /** Waits until the site has seen that many requests, then a second more for their replies. */
    private static void settle(int requests) {
        AppHost.waitFor(() -> apiRequests().size() == requests);
        long end = System.currentTimeMillis() + 1000;
        // waitFor serves as a one second pause that keeps the looper running.
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
    }
}
