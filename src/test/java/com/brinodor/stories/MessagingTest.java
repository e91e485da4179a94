/*
 * Checks push messages by building, from a synthetic intent, the service the manifest registers
 * for the messaging action. A message with story data must post a notification whose id comes from
 * that data, and whose tap intent opens the story and fetches it from the site. A message with
 * only notification fields posts nothing.
 */
package com.brinodor.stories;

import static com.brinodor.stories.AppHost.app;
import static com.brinodor.stories.CategoryTest.apiRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brinodor.stories.story.StoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands a message to the service that the manifest declares for messaging events. */
    private static void receive(Intent message) throws Exception {
        // The service class is looked up from the manifest, so the test follows whichever class is
        // registered for the action.
        String service = app().getPackageManager().resolveService(message, 0).serviceInfo.name;
        // Runs onCreate and then onStartCommand with the message, as the system would on delivery.
        Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), message).create().startCommand(0, 1);
    }

    private static Intent message() {
        // The package is set so that resolveService matches this app's own service.
        return new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName())
                .putExtra("gcm.notification.title", "A new story")
                .putExtra("gcm.notification.body", "The Patient Shepherd is here");
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheStory() throws Exception {
        AppHost.site();
        receive(message().putExtra("id", "103").putExtra("title", "The Patient Shepherd")
                .putExtra("author", "Lina Nasser").putExtra("date_gmt", "2026-01-01T00:00:00")
                .putExtra("full_image_url", "https://www.tale-hub.example/images/103-full.png"));
        // Notification id 103 matches the story id sent in the data.
        Notification notification = shadowOf(notifications()).getNotification(103);
        assertEquals(app().getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("A new story", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Patient Shepherd is here", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // The saved intent of the content PendingIntent is launched, as a tap on the notification
        // would do.
        StoryActivity story = (StoryActivity) AppHost.launch(shadowOf(notification.contentIntent).getSavedIntent());
        AppHost.waitFor(() -> story.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(apiRequests().contains("/wp-json/wp/v2/posts/103?_embed"));
    }

    @Test
    public void messageWithoutDataShowsNoNotification() throws Exception {
        receive(message());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
