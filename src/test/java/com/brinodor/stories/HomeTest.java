/*
 * Checks the home screen: the toolbar, drawer, search bar and 23 category cards; the dark theme
 * switch and how each screen picks it up; the about screen; the website and store links; back with
 * the drawer open; the notification topic dialog; and the favourites and read later lists.
 * Preferences go through KV: isDarkTheme in the global store, and the loves and read_later string
 * sets in the story file. drawer fires a navigation item through its menu and drains the looper.
 * assertView reads the next started intent, and CategoryTest uses it too.
 */
package com.brinodor.stories;

import static com.brinodor.stories.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodor.stories.category.CategoryActivity;
import com.brinodor.stories.category.StoryModel;
import com.brinodor.stories.home.CategoryModel;
import com.brinodor.stories.home.MainActivity;
import com.brinodor.stories.search.SearchActivity;
import com.brinodor.stories.story.StoryActivity;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.hdodenhof.circleimageview.CircleImageView;
import util.FirebaseSubscribeTopic;
import util.KV;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static MainActivity home() {
        return AppHost.launch(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    private static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppHost.idle();
    }

    private static RecyclerView.ViewHolder card(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void homeShowsToolbarDrawerSearchAndTheCategoryCards() {
        MainActivity home = home();
        assertNotNull(home.getSupportActionBar());
        assertNotNull(home.findViewById(R.id.nav_view));
        assertTrue(home.findViewById(R.id.search_bar).isShown());
        assertEquals(23, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View first = card(home, 0).itemView;
        assertEquals("قصص الأنبياء", ((TextView) first.findViewById(R.id.category_name)).getText().toString());
        // The first card takes its background from the first item colour resource.
        assertEquals(ContextCompat.getColor(home, R.color.bg_item1),
                ((CardView) first.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
        // The card image loads asynchronously, so the test waits for its drawable.
        AppHost.waitFor(() -> ((CircleImageView) first.findViewById(R.id.circleImageView)).getDrawable() != null);
    }

    @Test
    public void darkModeRecreatesInTheDarkThemeWithTheMatchingToggle() {
        // The controller is kept so the activity can be fetched again after the theme switch
        // recreates it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(controller.get(), R.id.dark_mode);
        assertTrue(KV.With(controller.get()).global().getBoolean("isDarkTheme", false));
        // Moving the clock 300 ms lets the posted recreation run before the activity is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainActivity dark = controller.get();
        AppHost.idle();
        NavigationView navigation = dark.findViewById(R.id.nav_view);
        // In the dark theme, the drawer menu shows the undo item in place of the dark mode item.
        assertNull(navigation.getMenu().findItem(R.id.dark_mode));
        assertNotNull(navigation.getMenu().findItem(R.id.undo_dark_mode));
        assertEquals(ContextCompat.getColor(dark, R.color.colorPrimary_DarkMode),
                ((CardView) card(dark, 0).itemView.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());

        drawer(dark, R.id.undo_dark_mode);
        // Reading with a default of true proves the flag was written as false.
        assertFalse(KV.With(dark).global().getBoolean("isDarkTheme", true));
    }

    @Test
    public void everyScreenOpensInTheDarkTheme() {
        MainActivity home = home();
        // The flag is set once, and each screen's theme reads it at launch.
        KV.With(home).global().put("isDarkTheme", true);
        StoryModel story = new StoryModel();
        story.title = "Dark";
        story.content = "<p>dark</p>";
        story.date_gmt = "2026-01-01T00:00:00";
        // A card that already holds a story gives CategoryActivity a ready list under the key it
        // reads from the bundle.
        CategoryModel favourites = new CategoryModel();
        favourites.add(story);
        Intent[] screens = {
                new Intent(app(), CategoryActivity.class).putExtras(favourites.toBundle("categoryModelWithStoryModels")),
                new Intent(app(), StoryActivity.class).putExtras(story.getBundle()),
                new Intent(app(), SearchActivity.class),
                new Intent(app(), AboutUsActivity.class)};
        for (Intent screen : screens) {
            TypedValue text = new TypedValue();
            // The theme is checked through the resolved mainTextColor attribute, with the class
            // name as the failure message.
            AppHost.launch(screen).getTheme().resolveAttribute(R.attr.mainTextColor, text, true);
            assertEquals(screen.getComponent().getClassName(), 0xFFEFEFEF, text.data);
        }
    }

    @Test
    public void aboutUsOpensFromTheDrawerAndItsBackIconGoesBack() {
        drawer(home(), R.id.nav_about_us);
        Activity about = AppHost.next();
        assertTrue(about instanceof AboutUsActivity);
        about.findViewById(R.id.icon_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void websiteAndStorePageOpenFromTheMenuAndTheDrawer() {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.visit_website);
        AppHost.idle();
        assertView("https://www.tales-portal.example");
        drawer(home, R.id.nav_visit_website);
        assertView("https://www.tales-portal.example");
        shadowOf(home).clickMenuItem(R.id.rate_app);
        AppHost.idle();
        assertView("market://details?id=com.brinodor.stories");
        drawer(home, R.id.nav_rate_app);
        assertView("market://details?id=com.brinodor.stories");
    }

    /**
     * Each call takes one started intent, so calls must follow the order of the clicks.
     */
    static void assertView(String url) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opening without animation opens the drawer at once.
        drawer.openDrawer(Gravity.START, false);
        // The first back must close the drawer and leave the activity running.
        home.onBackPressed();
        for (int frame = 0; frame < 60; frame++) {
            // Robolectric draws no frames here, so the drawer's settling is driven as a draw would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer's settle animation on by one step per frame; 60
            // frames of 16 ms is about a second.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void notificationSettingsToggleTheAllTopic() {
        MainActivity home = home();
        // The first pass finds Subscribe and the second Subscribed. Right after a click the old
        // state still holds, and it flips only once the looper runs.
        for (String label : new String[]{"Subscribe", "Subscribed"}) {
            shadowOf(home).clickMenuItem(R.id.action_notification);
            AppHost.idle();
            Button button = ShadowDialog.getLatestDialog().findViewById(R.id.subscribe);
            assertEquals(label, button.getText().toString());
            button.performClick();
            assertEquals(label.equals("Subscribed"), FirebaseSubscribeTopic.isSubscribeGlobal(home));
            AppHost.idle();
            assertEquals(label.equals("Subscribe"), FirebaseSubscribeTopic.isSubscribeGlobal(home));
        }
    }

    @Test
    public void favouritesAndReadLaterListTheirCachedStories() {
        AppHost.site();
        MainActivity home = home();
        StoryModel story = new StoryModel();
        story.id = 7;
        story.title = "A kept story";
        story.content = "<p>kept</p>";
        story.date_gmt = "2026-01-01T00:00:00";
        story.image_url = "https://www.tale-hub.example/images/7-thumbnail.png";
        story.full_image_url = "https://www.tale-hub.example/images/7-full.png";
        story.author = "Sara Haddad";
        // cache keeps the story where the lists look it up by id, and the two string sets mark id
        // 7 as both loved and saved for later.
        story.cache(home);
        KV.With(home).file("story").putToStringSet("loves", "7");
        KV.With(home).file("story").putToStringSet("read_later", "7");

        for (int item : new int[]{R.id.favorite, R.id.read_later}) {
            drawer(home, item);
            AppHost.idle();
            CategoryActivity list = (CategoryActivity) AppHost.next();
            assertEquals(home.getString(item == R.id.favorite ? R.string.favorite : R.string.read_later),
                    ((TextView) list.findViewById(R.id.title)).getText().toString());
            // A fixed list has nothing to refresh, so pull to refresh is turned off.
            assertFalse(list.findViewById(R.id.swipeRefreshLayout).isEnabled());
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            assertEquals(1, rows.getAdapter().getItemCount());
            View row = rows.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("A kept story", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
            row.performClick();
            Activity opened = AppHost.next();
            // Tapping the row passes the story in the intent, and StoryModel.getFromIntent reads
            // it back.
            assertEquals(7, ((StoryModel) StoryModel.getFromIntent(opened.getIntent())).id);
        }
    }
}
