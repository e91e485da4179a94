/*
 * Shows a Firebase message as a system notification that opens StoryActivity with story extras
 * taken from the message data. If createChanel() was not called on this instance, show() creates
 * the default channel first. It then builds the notification on the stored channel id and posts it
 * under the numeric "id" from the data. getBitmapfromUrl downloads an image separately, and show()
 * does not use it.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.brinodor.stories.R;
import com.brinodor.stories.category.StoryModel;
import com.brinodor.stories.story.StoryActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NotificationHelper {

    /**
     * Stays empty until createChanel() runs, and show() treats "" as not yet set.
     */
    private String CHANNEL_ID = "";
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public static NotificationHelper With(Context context) {
        return new NotificationHelper(context);
    }

    /**
     * Records the id even below Android O, where channels do not exist.
     */
    public void createChanel(String chanel_id) {

        CHANNEL_ID = chanel_id;

        // Create channel to show notifications.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creation is skipped when the channel already exists, so its current settings are
            // kept.
            if (notificationManager != null && notificationManager.getNotificationChannel(chanel_id) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        chanel_id,
                        chanel_id,
                        NotificationManager.IMPORTANCE_DEFAULT);
                // The channel has no sound. On Android O and later the channel decides the sound,
                // so the builder's setSound below takes effect only on older versions.
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private PendingIntent get_pending_intent(Map <String, String> data) {
        Intent intent = new Intent(context, StoryActivity.class);
        intent.putExtras(StoryModel.getBundleFromNotification(data));

        // The request code is the current time cut down to an int, so successive notifications
        // usually get separate PendingIntents. Without this, FLAG_UPDATE_CURRENT would overwrite
        // the extras of one shared intent.
        return PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void show(RemoteMessage.Notification notification, Map <String, String> data) {

        if (CHANNEL_ID.equals(""))
            createChanel(context.getString(R.string.default_notification_channel_id));

        PendingIntent pendingIntent = get_pending_intent(data);

        // When no PendingIntent is available, nothing is shown.
        if (pendingIntent == null) return;

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context, CHANNEL_ID);

        // Build the notification.
        mBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis());


        mBuilder.setContentTitle(notification.getTitle())
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setSound(soundUri);


        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Big-text style lets a long body expand past one line.
        bigTextStyle.bigText(notification.getBody());
        mBuilder.setStyle(bigTextStyle);
        Notification no = mBuilder.build();


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message without an "id" entry is built but never posted. The parsed value becomes the
        // notification id, so a later message with the same id replaces the earlier one. A
        // non-numeric id throws NumberFormatException.
        if (notificationManager != null && data.containsKey("id"))
            notificationManager.notify(Integer.parseInt(data.get("id")), no);


    }

    /**
     * Blocks until the download finishes. On the main thread Android throws
     * NetworkOnMainThreadException, and the catch turns that, like any other failure, into null.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                // The disconnect runs after the stream closes, whether or not decoding succeeds.
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
