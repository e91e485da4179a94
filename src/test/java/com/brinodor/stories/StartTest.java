/*
 * Checks the launcher path through the splash screen. A plain start opens home and leaves the all
 * topic subscribed. A start carrying notification data opens the story and fetches it, and back
 * from there restarts the splash in a new task, which then opens home.
 */
package com.brinodor.stories;

import static com.brinodor.stories.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinodor.stories.home.MainActivity;
import com.brinodor.stories.story.StoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.FirebaseSubscribeTopic;
import wordpress.StoriesSite;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static Intent launcher() {
        // The launcher intent comes from the package manager, so the test follows the launcher
        // activity the manifest declares.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    @Test
    public void launcherOpensHomeAndSubscribesToAllOnFirstStart() {
        Activity splash = AppHost.launch(launcher());
        assertTrue(splash.isFinishing());
        Activity home = AppHost.next();
        assertTrue(home instanceof MainActivity);
        AppHost.idle();
        // The looper is drained first, since the subscription state settles only after posted work
        // runs.
        assertTrue(FirebaseSubscribeTopic.isSubscribeGlobal(home));
    }

    @Test
    public void notificationDataOpensAndFetchesTheStoryAndBackGoesHome() {
        AppHost.site();
        // from_notification is the key SplashActivity checks; the other extras are the story
        // fields handed on to StoryActivity.
        Intent tray = launcher().putExtra("from_notification", "1").putExtra("id", "102")
                .putExtra("title", "The Old Lion").putExtra("author", "Omar Khalil")
                .putExtra("date_gmt", "2026-01-01T00:00:00").putExtra("full_image_url", "https://www.tale-hub.example/images/102-full.png");
        AppHost.launch(tray);
        StoryActivity story = (StoryActivity) AppHost.next();
        AppHost.waitFor(() -> story.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(StoriesSite.requests().contains("/wp-json/wp/v2/posts/102?_embed"));

        story.onBackPressed();
        assertTrue(story.isFinishing());
        Intent splash = shadowOf(app()).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Back from a story opened this way starts the splash in a cleared new task, and the
        // splash then opens home as the next started activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        AppHost.next();
        assertTrue(AppHost.next() instanceof MainActivity);
    }
}
